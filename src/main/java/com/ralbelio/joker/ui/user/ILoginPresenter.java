/*
 * Presenter callbacks for login, exposing the host Activity and signalling success.
 */
package com.ralbelio.joker.ui.user;

import android.app.Activity;

import com.ralbelio.joker.ui.IBasePresenter;

public interface ILoginPresenter extends IBasePresenter {
    Activity getActivity();

    void onLoginSuccess();
}
