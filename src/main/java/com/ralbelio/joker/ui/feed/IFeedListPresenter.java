/*
 * Adds an activity accessor and a data-changed notice to failure callbacks.
 */
package com.ralbelio.joker.ui.feed;

import android.app.Activity;

import com.ralbelio.joker.ui.IBasePresenter;

public interface IFeedListPresenter extends IBasePresenter {
	Activity getActivity();
	void onDataChanged();
}
