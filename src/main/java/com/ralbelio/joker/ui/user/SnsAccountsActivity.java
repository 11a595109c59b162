/*
 * Lists four sign-in platforms and shows for each whether SnsAccountController holds a bound
 * account. onCreate asks the controller for the accounts; when they arrive, or after a successful
 * bind, the adapter redraws and each row queries the controller again for its platform. Tapping an
 * unbound row starts binding for that platform.
 */
package com.ralbelio.joker.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.controller.SnsAccountController;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.model.SnsAccount;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.component.HeadBar;

import java.util.ArrayList;
import java.util.List;

public class SnsAccountsActivity extends BaseActivity implements ISnsAccountPresenter {
    /**
     * Display record for one platform; the defaults are overwritten for each entry built in the
     * static block below.
     */
    private static class Platform {
        public SnsPlatform id = SnsPlatform.Unknown;
        public String name = "";
        public int iconRes = 0;
    }

    private static List<Platform> sPlatforms = new ArrayList<>();

    static {
        // The three arrays are parallel: index i pairs a platform with its icon and label, and the
        // loop runs over platforms.length, so the other two must be at least as long and in the
        // same order. Index 2, for example, yields Weibo with ic_weibo.
        SnsPlatform[] platforms = new SnsPlatform[]{SnsPlatform.Phone, SnsPlatform.Weixin, SnsPlatform.Weibo, SnsPlatform.QQ};
        int[] resIds = new int[]{R.drawable.ic_bind_phone, R.drawable.ic_weixin, R.drawable.ic_weibo, R.drawable.ic_qq};
        String[] names = new String[]{"手机", "微信", "微博", "QQ"};
        for (int i = 0; i < platforms.length; i++) {
            Platform obj = new Platform();
            obj.id = platforms[i];
            obj.iconRes = resIds[i];
            obj.name = names[i];
            sPlatforms.add(obj);
        }
    }

    private Adapter mAdapter = new Adapter();

    private SnsAccountController mController = new SnsAccountController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sns_accounts);
        HeadBar headBar = new HeadBar(findViewById(R.id.header));
        headBar.setTitle("账号绑定");

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);
        // Rows drawn before the controller answers show whatever getSnsAccount returns at that
        // moment; onAccounts redraws them.
        mController.list();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBindSuccess() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAccounts() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(ErrorMessage error, String action, Object data) {
        // Only failed bind attempts are reported; failures of any other action pass silently.
        if ("bind".equals(action)) {
            Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row per entry of sPlatforms, so the list always has four rows.
            return sPlatforms.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and both branches below set both image
            // visibilities and the click listener explicitly.
            View view = LayoutInflater.from(SnsAccountsActivity.this).inflate(R.layout.lvitem_sns_account, null);
            ImageView imageIcon = (ImageView) view.findViewById(R.id.img_icon);
            TextView txtName = (TextView) view.findViewById(R.id.txt_name);
            View imageBind = view.findViewById(R.id.img_bind);
            View imageBinded = view.findViewById(R.id.img_binded);

            final Platform platform = sPlatforms.get(position);
            imageIcon.setImageResource(platform.iconRes);
            // A non-null account means the platform is bound: the row reads name(nickname), so QQ
            // with nickname abc shows QQ(abc), shows img_binded and has no click handler;
            // otherwise it shows the bare name and img_bind and binds on tap.
            SnsAccount snsAccount = mController.getSnsAccount(platform.id);
            if (snsAccount != null) {
                txtName.setText(String.format("%s(%s)", platform.name, snsAccount.getNickname()));
                imageBind.setVisibility(View.GONE);
                imageBinded.setVisibility(View.VISIBLE);
                view.setOnClickListener(null);
            } else {
                txtName.setText(platform.name);
                imageBind.setVisibility(View.VISIBLE);
                imageBinded.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // platform is final so each row's listener binds the platform of its own
                        // position.
                        mController.bind(platform.id);
                    }
                });
            }

            return view;
        }
    }
}
