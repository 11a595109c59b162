/*
 * Returns FeedType.Text when the FeedFragment base asks for a type.
 */
package com.ralbelio.joker.ui.feed;

import com.ralbelio.joker.constants.FeedType;

public class TextFeedFragment extends FeedFragment {
	@Override
	protected FeedType getFeedType() {
		return FeedType.Text;
	}
}
