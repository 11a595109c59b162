/*
 * Binds a phone in two steps: request asks the server to send a code, and bind submits the phone
 * with that code. A successful bind posts a BindPhoneEvent carrying the phone and then tells the
 * presenter. cancelBind only posts a failed event. Failures reach the presenter tagged "request"
 * or "bind", and a login error also opens the login screen.
 */
package com.ralbelio.joker.controller;

import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.BindPhoneApiRequest;
import com.ralbelio.joker.data.api.BindPhoneRequestApiStore;
import com.ralbelio.joker.event.BindPhoneEvent;
import com.ralbelio.joker.ui.user.IBindPhonePresenter;

import org.greenrobot.eventbus.EventBus;

public class BindPhoneController {
    private IBindPhonePresenter mPresenter;

    public BindPhoneController(IBindPhonePresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Asks the server to send a code to the phone.
     */
    public void request(String phone) {
        // Success is silent here; the presenter hears from this call only when it fails.
        new BindPhoneRequestApiStore().setPhone(phone).setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store store) {
                mPresenter.onFail(error, "request", null);
            }
        }).request();
    }

    public void bind(final String phone, String code) {
        new BindPhoneApiRequest().setPhone(phone).setCode(code).setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
                // The event goes out before the presenter callback, so subscribers already know
                // the bound phone when the presenter reacts.
                EventBus.getDefault().post(new BindPhoneEvent(true, phone));
                mPresenter.onBindSuccess();
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store store) {
                mPresenter.onFail(error, "bind", null);
            }
        }).request();
    }

    public void cancelBind() {
        // Makes no server call; it only tells subscribers that binding was given up.
        EventBus.getDefault().post(new BindPhoneEvent(false));
    }
}
