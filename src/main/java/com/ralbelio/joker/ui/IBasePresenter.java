/*
 * Callback for a failed operation, given an error, an operation tag and data.
 */
package com.ralbelio.joker.ui;

import com.ralbelio.joker.data.ErrorMessage;

public interface IBasePresenter {
    void onFail(ErrorMessage msg, String op, Object data);
}
