/*
 * Returns FeedType.Image when the FeedFragment base asks for a type.
 */
package com.ralbelio.joker.ui.feed;

import com.ralbelio.joker.constants.FeedType;

public class ImageFeedFragment extends FeedFragment {
	@Override
	protected FeedType getFeedType() {
		return FeedType.Image;
	}
}
