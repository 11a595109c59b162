/*
 * Lets the user enter a phone number, request a verification code and bind the number through
 * BindPhoneController, which answers through onBindSuccess or onFail. Sending a code locks the
 * send button for a countdown run by mHandler. A successful bind returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.ralbelio.joker.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.joker.R;
import com.ralbelio.joker.controller.BindPhoneController;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.component.HeadBar;

import java.util.concurrent.atomic.AtomicInteger;

public class BindPhoneActivity extends BaseActivity implements IBindPhonePresenter {
    private BindPhoneController mController = new BindPhoneController(this);
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * activity, and every countdown tick updates the button on that thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bind_phone);
        HeadBar headBar = new HeadBar(findViewById(R.id.header));
        headBar.setTitle("绑定手机号");

        final EditText phone = (EditText) findViewById(R.id.edit_phone);
        final EditText code = (EditText) findViewById(R.id.edit_code);
        findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected; any other text, including spaces,
                // goes to the controller unchanged.
                if ("".equals(phone.getText().toString())){
                    Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    mController.request(phone.getText().toString());
                    // The countdown starts as soon as the request is issued, without waiting for
                    // the controller's result.
                    disableSendCode();
                }
            }
        });

        findViewById(R.id.btn_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked before the code, so with both fields empty only the phone
                // prompt appears.
                if ("".equals(phone.getText().toString())){
                    Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
                } else if ("".equals(code.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
                } else {
                    mController.bind(phone.getText().toString(), code.getText().toString());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pending bind is cancelled after the default back handling has run.
        mController.cancelBind();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including a
        // countdown Runnable that still refers to the button.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void disableSendCode() {
        final TextView button = (TextView) findViewById(R.id.btn_send_code);
        button.setEnabled(false);

        // The label shows 60 at once, 59 after one second, and 0 after 60 seconds; the tick at 61
        // seconds sees 0, restores the label and re-enables the button. AtomicInteger gives the
        // anonymous Runnable a counter it can change.
        final AtomicInteger delaySecond = new AtomicInteger(60);
        button.setText(String.format("重新发送(%d)", delaySecond.get()));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (delaySecond.get() == 0) {
                    button.setText("发送验证码");
                    button.setEnabled(true);
                } else {
                    button.setText(String.format("重新发送(%d)", delaySecond.decrementAndGet()));
                    // The Runnable reposts itself each second and stops once the count reaches
                    // 0 or the screen is destroyed.
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    public void onBindSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFail(ErrorMessage error, String action, Object data) {
        if ("bind".equals(action)) {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
