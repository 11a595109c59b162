/*
 * Logs in by first binding an account through the SNS service and then verifying it with the
 * server through LoginApiStore. Each attempt takes a number, and callbacks check it so results
 * from an older or cancelled attempt are dropped. Server verification posts a LoginEvent, true or
 * false, before telling the presenter. A failed SNS step reports to the presenter without posting
 * an event.
 */
package com.ralbelio.joker.controller;

import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.LoginApiStore;
import com.ralbelio.joker.event.LoginEvent;
import com.ralbelio.joker.model.SnsAccount;
import com.ralbelio.joker.service.ServiceFactory;
import com.ralbelio.joker.service.SnsService;
import com.ralbelio.joker.ui.user.ILoginPresenter;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginController {
    private ILoginPresenter mPresenter;
    // Each login gets a number; results of any but the latest, uncancelled one are dropped.
    private int mAttempt = 0;

    public LoginController(ILoginPresenter presenter) {
        mPresenter = presenter;
    }

    public void login(SnsPlatform platform) {
        // Example: login makes attempt 1 and a second login makes 2; callbacks from attempt 1 then
        // see mAttempt 2 and do nothing.
        final int attempt = ++mAttempt;
        SnsService service = (SnsService) ServiceFactory.getIns().getService(SnsService.class);
        service.bind(platform, mPresenter.getActivity(), new SnsService.OnBindAccountListener() {
            @Override
            public void onSuccess(SnsAccount account, Map<String, String> extra) {
                if (attempt == mAttempt) {
                    verify(attempt, account, extra);
                }
            }

            @Override
            public void onFail() {
                if (attempt == mAttempt) {
                    // Code -1 with a fixed message, and no LoginEvent, unlike a server failure.
                    mPresenter.onFail(new ErrorMessage(-1, "登录失败"), "login", null);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void verify(final int attempt, SnsAccount account, Map<String, String> extra) {
        new LoginApiStore().setSnsAccount(account).setExtra(extra).setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
                // Checked again because cancel or a new login may happen while the server request
                // is pending.
                if (attempt == mAttempt) {
                    EventBus.getDefault().post(new LoginEvent(true));
                    mPresenter.onLoginSuccess();
                }
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store store) {
                if (attempt == mAttempt) {
                    EventBus.getDefault().post(new LoginEvent(false));
                    mPresenter.onFail(error, "login", null);
                }
            }
        }).request();
    }

    public void cancel() {
        // Makes pending callbacks stale; it does not stop the SNS step or the server request.
        mAttempt++;
    }
}
