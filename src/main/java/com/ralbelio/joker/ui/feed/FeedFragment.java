package com.ralbelio.joker.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;

/**
 * A tab holding one feed list of its type; the list and its rows outlive the tab's views.
 */
public abstract class FeedFragment extends Fragment {

	private FeedListView mListView = new FeedListView(getFeedType(), FeedSort.Recommend);

	protected abstract FeedType getFeedType();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = mListView.create(getActivity(), container);
		mListView.refresh();
		return view;
	}
}
