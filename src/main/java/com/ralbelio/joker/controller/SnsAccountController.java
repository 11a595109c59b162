/*
 * Manages the user's linked social and phone accounts on behalf of a presenter. list replaces the
 * in-memory platform-to-account map with the server's list. bind takes one of two paths. For a
 * phone, it opens the phone-binding screen and waits for a BindPhoneEvent on the EventBus. For any
 * other platform, it asks the SnsService to authorize an account, and that account is confirmed
 * with the server before it goes into the map. Results reach the presenter, and errors carry a tag
 * naming the operation, either "list" or "bind".
 */
package com.ralbelio.joker.controller;

import android.content.Intent;

import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.BindSnsAccountApiStore;
import com.ralbelio.joker.data.api.SnsAccountsApiStore;
import com.ralbelio.joker.event.BindPhoneEvent;
import com.ralbelio.joker.event.LoginEvent;
import com.ralbelio.joker.model.SnsAccount;
import com.ralbelio.joker.service.ServiceFactory;
import com.ralbelio.joker.service.SnsService;
import com.ralbelio.joker.ui.user.BindPhoneActivity;
import com.ralbelio.joker.ui.user.ISnsAccountPresenter;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SnsAccountController {
    private ISnsAccountPresenter mPresenter;
    /**
     * Keyed by platform, so it holds at most one account per platform, and a later put replaces
     * the earlier one.
     */
    private Map<SnsPlatform, SnsAccount> mSnsAccounts = new HashMap<>();
    /**
     * Shared by every non-phone bind; an account that was only authorized is not stored until the
     * server confirms it in verifyBindingSnsAccount.
     */
    private SnsService.OnBindAccountListener mBindAccountListener = new SnsService.OnBindAccountListener() {
        @Override
        public void onSuccess(SnsAccount snsAccount, Map<String, String> extra) {
            verifyBindingSnsAccount(snsAccount, extra);
        }

        @Override
        public void onFail() {
            // Code -1 marks a failure reported by the platform service rather than by the server.
            mPresenter.onFail(new ErrorMessage(-1, "绑定失败"), "bind", null);
        }

        // A cancelled authorization is dropped; the presenter is not notified.
        @Override
        public void onCancel() {
        }
    };

    public SnsAccountController(ISnsAccountPresenter presenter) {
        mPresenter = presenter;
    }

    @Subscribe
    public void onBindPhone(BindPhoneEvent event) {
        // Unregisters first, so only one event is handled for each bind(Phone) call; the
        // registration it undoes happens in bind.
        EventBus.getDefault().unregister(this);

        if (event.isSuccess()) {
            // The phone account is built locally from the event data, with the phone number stored
            // as the nickname; no server call is made here.
            SnsAccount snsAccount = new SnsAccount();
            snsAccount.setPlatform(SnsPlatform.Phone);
            snsAccount.setNickname(event.getPhone());

            mSnsAccounts.put(SnsPlatform.Phone, snsAccount);
            mPresenter.onBindSuccess();
        }
    }

    public SnsAccount getSnsAccount(SnsPlatform platform) {
        // For a platform that is not bound this returns null.
        if (mSnsAccounts.containsKey(platform)) {
            return mSnsAccounts.get(platform);
        }
        return null;
    }

    public void list() {
        final SnsAccountsApiStore snsAccountsApiStore = new SnsAccountsApiStore();
        snsAccountsApiStore.setListener(new DefaultStoreListener() {
            @Override
            public void onDefaultSuccess(Store store) {
                // Cleared before refilling, so accounts the server no longer lists disappear; an
                // empty list leaves the map empty.
                mSnsAccounts.clear();
                for (SnsAccount snsAccount : snsAccountsApiStore.getSnsAccounts()) {
                    mSnsAccounts.put(snsAccount.getPlatform(), snsAccount);
                }

                mPresenter.onAccounts();
            }

            @Override
            public void onDefaultFail(ErrorMessage error, Store store) {
                mPresenter.onFail(error, "list", null);
            }
        }).request();
    }

    public void bind(SnsPlatform platform) {
        if (platform == SnsPlatform.Phone) {
            // Registration comes before the activity starts, so the BindPhoneEvent posted when
            // that screen finishes reaches onBindPhone.
            EventBus.getDefault().register(this);
            mPresenter.getActivity().startActivity(new Intent(mPresenter.getActivity(), BindPhoneActivity.class));
        } else {
            SnsService service = (SnsService) ServiceFactory.getIns().getService(SnsService.class);
            service.bind(platform, mPresenter.getActivity(), mBindAccountListener);
        }
    }

    private void verifyBindingSnsAccount(final SnsAccount snsAccount, Map<String, String> extra) {
        BindSnsAccountApiStore apiStore = new BindSnsAccountApiStore();
        apiStore.setSnsAccount(snsAccount).setExtra(extra).setListener(new DefaultStoreListener() {
            @Override
            public void onDefaultSuccess(Store store) {
                // A LoginEvent is posted on both outcomes, carrying true only on success.
                EventBus.getDefault().post(new LoginEvent(true));
                mSnsAccounts.put(snsAccount.getPlatform(), snsAccount);
                mPresenter.onBindSuccess();
            }

            @Override
            public void onDefaultFail(ErrorMessage error, Store store) {
                EventBus.getDefault().post(new LoginEvent(false));
                mPresenter.onFail(error, "bind", null);
            }
        }).request();
    }
}
