/*
 * Presenter callbacks for linked accounts: host Activity, accounts loaded and bind success.
 */
package com.ralbelio.joker.ui.user;

import android.app.Activity;

import com.ralbelio.joker.ui.IBasePresenter;

public interface ISnsAccountPresenter extends IBasePresenter{
    Activity getActivity();

    void onAccounts();

    void onBindSuccess();
}
