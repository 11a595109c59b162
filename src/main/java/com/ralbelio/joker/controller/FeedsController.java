/*
 * Keeps a paged feed list for a presenter and wraps each Feed with a liked flag. list appends the
 * page at the saved cursor, and reList fetches anew and replaces every row. After each page, a
 * logged-in user's likes for that page are fetched before the presenter is told the data changed.
 * Like and unlike change the row at once and undo it if the server fails. share opens the system
 * chooser and reports the share.
 */
package com.ralbelio.joker.controller;

import android.content.Intent;

import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.BaseApiStore;
import com.ralbelio.joker.data.api.FeedsApiStore;
import com.ralbelio.joker.data.api.FeedsLikedApiStore;
import com.ralbelio.joker.data.api.LikeFeedApiStore;
import com.ralbelio.joker.data.api.ReportShareFeedApiStore;
import com.ralbelio.joker.model.Feed;
import com.ralbelio.joker.ui.feed.IFeedListPresenter;

import java.util.ArrayList;
import java.util.List;

public class FeedsController {
    /**
     * isLike stays false until the liked lookup marks it.
     */
    public static class FeedWrapper {
        public Feed feed;
        public boolean isLike = false;
    }

    private IFeedListPresenter mPresenter;
    private FeedType mFeedType = FeedType.All;
    private FeedSort mFeedSort = FeedSort.Recommend;
    private List<FeedWrapper> mFeeds = new ArrayList<>();
    /**
     * Cursor for the next page, taken from the last successful load; 0 before any load.
     */
    private int mNext = 0;

    public FeedsController(IFeedListPresenter presenter) {
        mPresenter = presenter;
    }

    public FeedsController setFeedType(FeedType type) {
        mFeedType = type;
        return this;
    }

    public FeedsController setFeedSort(FeedSort sort) {
        mFeedSort = sort;
        return this;
    }

    public FeedSort getFeedSort() {
        return mFeedSort;
    }

    public int getFeedsCount() {
        return mFeeds.size();
    }

    public FeedWrapper getFeed(int i) {
        return mFeeds.get(i);
    }

    /**
     * Loads the page after the last one and appends it.
     */
    public void list() {
        load(new FeedsApiStore(mFeedType, mFeedSort).setCursor(mNext), false);
    }

    /**
     * Loads the first page and replaces every row with it.
     */
    public void reList() {
        load(new FeedsApiStore(mFeedType, mFeedSort), true);
    }

    private void load(final FeedsApiStore store, final boolean replace) {
        store.setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store s) {
                // The new page is built apart from mFeeds so the liked lookup touches only the new
                // rows.
                List<FeedWrapper> page = new ArrayList<>();
                for (Feed feed : store.getFeeds()) {
                    FeedWrapper wrapper = new FeedWrapper();
                    wrapper.feed = feed;
                    page.add(wrapper);
                }
                // Rows are cleared only after a successful answer, so a failed reList leaves the
                // old rows in place.
                if (replace) {
                    mFeeds.clear();
                }
                mFeeds.addAll(page);
                // Example: a load answering with next 20 makes the following list() request cursor
                // 20.
                mNext = store.getNext();
                loadLiked(page);
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store s) {
                mPresenter.onFail(error, "list", null);
            }
        }).request();
    }

    private void loadLiked(final List<FeedWrapper> page) {
        // With an empty page or no login ever, no liked request is made and the presenter is
        // notified at once.
        if (page.isEmpty() || !BaseApiStore.everLogin()) {
            mPresenter.onDataChanged();
            return;
        }
        List<Feed> feeds = new ArrayList<>();
        for (FeedWrapper wrapper : page) {
            feeds.add(wrapper.feed);
        }
        final FeedsLikedApiStore store = new FeedsLikedApiStore().setFeeds(feeds);
        store.setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store s) {
                for (FeedWrapper wrapper : page) {
                    // A feed missing from the answer, or mapped to null, counts as not liked.
                    wrapper.isLike = Boolean.TRUE.equals(store.getLiked().get(wrapper.feed.getId()));
                }
                mPresenter.onDataChanged();
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store s) {
                // A failed lookup still notifies, so the page is shown with every row unliked.
                mPresenter.onDataChanged();
            }
        }).request();
    }

    public void like(Feed feed) {
        setLike(feed, true);
    }

    public void unlike(Feed feed) {
        setLike(feed, false);
    }

    private void setLike(final Feed feed, final boolean like) {
        // Changes the row before the request is sent.
        flip(feed, like);
        new LikeFeedApiStore().setFeed(feed).setIsLike(like).setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
            }

            @Override
            protected void onDefaultFail(ErrorMessage error, Store store) {
                // Flips back to the earlier state, redraws, then reports the error tagged "like"
                // or "unlike".
                flip(feed, !like);
                mPresenter.onDataChanged();
                mPresenter.onFail(error, like ? "like" : "unlike", null);
            }
        }).request();
    }

    private void flip(Feed feed, boolean like) {
        for (FeedWrapper wrapper : mFeeds) {
            // Matches the same Feed instance, and the state check keeps a repeat call from
            // counting twice: with 5 likes, like gives 6, a second like leaves 6.
            if (wrapper.feed == feed && wrapper.isLike != like) {
                wrapper.isLike = like;
                feed.setLikeCount(feed.getLikeCount() + (like ? 1 : -1));
            }
        }
    }

    public void share(Feed feed) {
        // Only the text content is shared; images are not attached.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, feed.getContent());
        mPresenter.getActivity().startActivity(Intent.createChooser(intent, "分享到"));

        // Reported as soon as the chooser opens, whether or not a target is picked; only a login
        // error has any effect.
        new ReportShareFeedApiStore().setFeed(feed).setListener(new DefaultStoreListener() {
            @Override
            protected void onDefaultSuccess(Store store) {
            }
        }).request();
    }
}
