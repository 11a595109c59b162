/*
 * Callback pair through which a Store reports a request's outcome; the store passes itself so the
 * listener can read results from it.
 */
package com.ralbelio.joker.data;

public interface OnStoreListener {
    void onSuccess(Store store);
    void onFail(ErrorMessage errorMessage, Store store);
}
