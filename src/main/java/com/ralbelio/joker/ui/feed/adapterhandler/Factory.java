/*
 * Picks the row handler for a feed and attaches the wrapper to it. Text feeds get Text; image
 * feeds get SingleImage for exactly one image and MultiImage for two or more. Any other type, or
 * an image feed with no images, yields null, so callers must check the result.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.controller.FeedsController;
import com.ralbelio.joker.model.Feed;

public class Factory {
    public static AdapterHandler create(FeedsController.FeedWrapper feedWrapper) {
        AdapterHandler handler = null;

        Feed feed = feedWrapper.feed;

        if (feed.getType() == FeedType.Text) {
            handler = new Text();
        } else if (feed.getType() == FeedType.Image) {
            // For example, three images select MultiImage and one selects SingleImage.
            int imageCount = feed.getImages().size();
            if (imageCount == 0) {
                // nothing to do;
            } else if (imageCount == 1) {
                handler = new SingleImage();
            } else {
                handler = new MultiImage();
            }
        }

        if (handler != null) {
            handler.setFeedWrapper(feedWrapper);
        }

        return handler;
    }
}
