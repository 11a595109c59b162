/*
 * Drives FeedsApiStore directly against the stub server and waits on a listener that records any
 * error and marks the request done. It then checks the paging cursor, feed types and image sizes,
 * and that the type and sort choose which feeds come back. A Like sort while signed out is
 * expected to fail with the login error.
 */
package com.ralbelio.joker.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.OnStoreListener;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.model.Feed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FeedsApiStoreTest extends AppTestBase {
	private ErrorMessage mError;
	private boolean mDone;

	/**
	 * mDone is reset before each request so an earlier completion cannot end the wait at once;
	 * mError is left as it is, so a caller that checks it clears it first, as the Like check below
	 * does.
	 */
	private FeedsApiStore load(FeedsApiStore store) {
		mDone = false;
		store.setListener(new OnStoreListener() {
			@Override
			public void onSuccess(Store s) {
				mDone = true;
			}

			@Override
			public void onFail(ErrorMessage errorMessage, Store s) {
				mError = errorMessage;
				mDone = true;
			}
		});
		store.request();
		waitFor(() -> mDone);
		return store;
	}

	/**
	 * Keeps the feed ids in list order, so a whole page can be compared in one assertEquals.
	 */
	private static List<Integer> ids(FeedsApiStore store) {
		List<Integer> ids = new ArrayList<>();
		for (Feed feed : store.getFeeds()) {
			ids.add(feed.getId());
		}
		return ids;
	}

	@Test
	public void aPageOfFeedsRoundTrips() {
		FeedsApiStore store = load(new FeedsApiStore(FeedType.All, FeedSort.Recommend));
		// In both pages checked here the next cursor equals the last id returned: 5 after ids 1 to
		// 5, and 16 after the single feed 16.
		assertEquals(5, store.getNext());
		assertEquals(List.of(1, 2, 3, 4, 5), ids(store));
		Feed single = store.getFeeds().get(1);
		assertEquals(FeedType.Image, single.getType());
		assertEquals(1, single.getImages().size());
		assertEquals(182, single.getSmallImages().get(0).getWidth());
		assertEquals(365, single.getBigImages().get(0).getWidth());
		// The big image URL must start with the stub's URL, so image links follow the API host the
		// base class set.
		assertTrue(single.getBigImages().get(0).getUrl().startsWith(mServer.getUrl()));
		assertEquals(FeedType.Text, store.getFeeds().get(0).getType());

		// Cursor 15 asks for the feeds after id 15, and the stub returns only feed 16, so this
		// also covers a short last page.
		FeedsApiStore next = load(new FeedsApiStore(FeedType.All, FeedSort.Recommend).setCursor(15));
		assertEquals(List.of(16), ids(next));
		assertEquals(16, next.getNext());
	}

	@Test
	public void pathsFollowTypeAndSort() {
		List<Feed> hot = load(new FeedsApiStore(FeedType.Text, FeedSort.Hot)).getFeeds();
		for (int i = 0; i < hot.size(); i++) {
			assertEquals(FeedType.Text, hot.get(i).getType());
			// Hot order is checked as non-increasing like counts; i == 0 skips the comparison for
			// the first feed, which has no predecessor.
			assertTrue(i == 0 || hot.get(i - 1).getLikeCount() >= hot.get(i).getLikeCount());
		}
		for (Feed feed : load(new FeedsApiStore(FeedType.Image, FeedSort.Recommend)).getFeeds()) {
			assertEquals(FeedType.Image, feed.getType());
		}

		// every type's Like sort is the user's liked list, which needs a login
		mError = null;
		load(new FeedsApiStore(FeedType.Text, FeedSort.Like));
		assertEquals(ErrorMessage.Login.getCode(), mError.getCode());
	}
}
