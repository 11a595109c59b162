/*
 * Posts a like or an unlike for one feed, building the path only when request runs.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.model.Feed;

public class LikeFeedApiStore extends BaseApiStore {

    private boolean isLike = true;
    public LikeFeedApiStore setIsLike(boolean isLike) {
        this.isLike = isLike;
        return this;
    }

    private Feed mFeed;
    public LikeFeedApiStore setFeed(Feed feed) {
        mFeed = feed;
        return this;
    }

    @Override
    public void request() {
        // setFeed must be called first, or mFeed is null here. For example, feed 7 with isLike
        // false gives /feeds/7/unlike.
        String url = String.format("/feeds/%d/%s", mFeed.getId(), isLike ? "like" : "unlike");

        setUrl(url).setMethod("POST");
        super.request();
    }
}
