/*
 * Presenter callbacks for the phone-binding screen, adding a bind-success signal.
 */
package com.ralbelio.joker.ui.user;

import com.ralbelio.joker.ui.IBasePresenter;

public interface IBindPhonePresenter extends IBasePresenter {
    void onBindSuccess();
}
