/*
 * Posts a share report for a feed, with the path chosen from the feed's type. The POST method is
 * set in the constructor.
 */
package com.ralbelio.joker.data.api;

import android.util.Log;

import com.ralbelio.joker.model.Feed;

public class ReportShareFeedApiStore extends BaseApiStore {

    public ReportShareFeedApiStore setFeed(Feed feed) {
        switch (feed.getType()) {
            case Text:
                setUrl(String.format("/feeds/text/%d/share", feed.getId()));
                break;
            case Image:
                setUrl(String.format("/feeds/image/%d/share", feed.getId()));
                break;
            default:
                // Any other type only logs an error, so this class sets no URL for it.
                Log.e("joker", "unknown feed type " + feed.getType());
        }
        return this;
    }

    public ReportShareFeedApiStore() {
        setMethod("POST");
    }
}
