/*
 * Adapts OnStoreListener so that subclasses write only the cases they care about. Success passes
 * straight to onDefaultSuccess. Failure first handles a login error and then passes to
 * onDefaultFail, which does nothing unless overridden.
 */
package com.ralbelio.joker.controller;

import android.app.Activity;
import android.content.Intent;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.OnStoreListener;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.ui.user.LoginActivity;

/**
 * A request that needs a login (status 401) opens the login screen, then fails as usual.
 */
public abstract class DefaultStoreListener implements OnStoreListener {
    @Override
    public void onSuccess(Store store) {
        onDefaultSuccess(store);
    }

    @Override
    public void onFail(ErrorMessage errorMessage, Store store) {
        // Compares codes only, so any ErrorMessage with the login code triggers this, not just the
        // shared instance.
        if (errorMessage.getCode() == ErrorMessage.Login.getCode()) {
            Activity activity = JokerApplication.getApplication().getCurrentActivity();
            // Null when no activity has resumed yet or all have been destroyed; the login screen
            // is then skipped, but the failure still goes on.
            if (activity != null) {
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        }
        onDefaultFail(errorMessage, store);
    }

    protected abstract void onDefaultSuccess(Store store);

    /**
     * Ignores the failure by default; a subclass that must report errors overrides this.
     */
    protected void onDefaultFail(ErrorMessage error, Store store) {
    }
}
