/*
 * Shows the user's liked feeds in a single list under a titled header. A FeedListView for all feed
 * types, sorted by Like, is inflated into the "list" container and then refreshed.
 */
package com.ralbelio.joker.ui.feed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.component.HeadBar;

public class LikedFeedActivity extends BaseActivity {

	private FeedListView mListView = new FeedListView(FeedType.All, FeedSort.Like);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like_feed);

		HeadBar headBar = new HeadBar(findViewById(R.id.header));
		headBar.setTitle("我喜欢的");

		ViewGroup root = (ViewGroup) findViewById(R.id.list);
		// create must come before refresh, since refresh does nothing while the list view is still
		// null.
		View childView = mListView.create(this, root);
		// The view is inflated without attaching, so it is added here with match-parent size.
		root.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mListView.refresh();
	}
}
