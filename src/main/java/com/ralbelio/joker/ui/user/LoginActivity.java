/*
 * Offers three social-login buttons, each passing its platform to LoginController. The controller
 * calls back onLoginSuccess, which returns RESULT_OK and closes, or onFail, which shows the error
 * message.
 */
package com.ralbelio.joker.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.controller.LoginController;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements ILoginPresenter {
    /**
     * Maps each button's view id to its platform; click handlers look up the clicked id here, so
     * every id in resIds needs an entry or login receives null.
     */
    private static Map<Integer, SnsPlatform> mResPlatformMap = new HashMap<>();
    static {
        mResPlatformMap.put(R.id.btn_qq, SnsPlatform.QQ);
        mResPlatformMap.put(R.id.btn_weixin, SnsPlatform.Weixin);
        mResPlatformMap.put(R.id.btn_weibo, SnsPlatform.Weibo);
    }

    private LoginController mController = new LoginController(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        int[] resIds = {R.id.btn_qq, R.id.btn_weixin, R.id.btn_weibo};
        // resId is final so each anonymous listener captures its own button's id.
        for (final int resId : resIds) {
            findViewById(resId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.login(mResPlatformMap.get(resId));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Any login in progress is cancelled before the default back handling finishes the
        // activity.
        mController.cancel();
        super.onBackPressed();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onLoginSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFail(ErrorMessage error, String action, Object data) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
