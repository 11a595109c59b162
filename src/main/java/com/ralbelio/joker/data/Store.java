/*
 * Base class for data sources. A caller sets a listener and then calls request(). A subclass later
 * calls notifySuccess or notifyFail, which hand the listener call to the application's
 * runOnUiThread. The request() defined here does nothing and notifies no one.
 */
package com.ralbelio.joker.data;

import com.ralbelio.joker.JokerApplication;

public class Store {
    public Store() {}

    /**
     * Must be set before any notify; the posted runnable calls it without a null check.
     */
    private OnStoreListener mListener = null;

    public Store setListener(OnStoreListener listener) {
        mListener = listener;
        return this;
    }

    public void request() {
    }

    protected void notifySuccess() {
        // Handing off here lets subclasses report results from a network thread while callers
        // receive them through runOnUiThread.
        JokerApplication.getApplication().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(Store.this);
            }
        });
    }

    protected void notifyFail(final ErrorMessage errorMessage) {
        JokerApplication.getApplication().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onFail(errorMessage, Store.this);
            }
        });
    }
}
