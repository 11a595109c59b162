/*
 * Fetches a page of feeds over GET. The constructor picks the request path from the feed type and
 * sort, and setCursor adds a cursor value to the request data. parseResult turns the response's
 * data object into Feed models and a next value, which are read back through getFeeds and getNext.
 * Feeds arrive as DtoFeed objects decoded by Gson and converted one by one. createFakeResult
 * builds a canned response with four sample feeds, in the shape parseResult reads, wrapped by
 * Util.wrapperFakeSuccessResult.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.data.dto.DtoFeed;
import com.ralbelio.joker.data.dto.DtoImage;
import com.ralbelio.joker.data.dto.DtoImageSuit;
import com.ralbelio.joker.model.Feed;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedsApiStore extends BaseApiStore {

    public FeedsApiStore setCursor(int cursor) {
        addData("cursor", String.valueOf(cursor));
        return this;
    }

    // Unmatched sorts fall through from text to image to the general paths.
    private String getUrlPath(FeedType type, FeedSort sort) {
        // When an inner switch misses, its case has no break or return, so execution falls into
        // the next case. For example, Text with Like misses both the text and image paths and
        // returns the user likes path; Image with Like does the same.
        switch (type) {
            case Text:
                switch (sort) {
                    case Recommend:
                        return "/feeds/text/recom";
                    case Hot:
                        return "/feeds/text/hot";
                }
            case Image:
                switch(sort){
                    case Recommend:
                        return "/feeds/image/recom";
                    case Hot:
                        return "/feeds/image/hot";
                }
            case All:
                switch (sort){
                    case Recommend:
                        return "/feeds/recom";
                    case Hot:
                        return "/feeds/hot";
                    case Like:
                        return "/user/likes";
                }
                // This is reached when a sort falls through every inner switch without a match,
                // and the method then returns an empty path, as it does for any other feed type.
                break;
            default:
                return "";
        }
        return "";
    }
    public FeedsApiStore(FeedType type, FeedSort sort) {

        // The path is fixed at construction, so one store instance serves one type and sort pair.
        setUrl(getUrlPath(type, sort)).setMethod("GET");
    }

    /**
     * This stays 0 until a response carries a primitive next value, and it keeps its old value
     * when a later response omits the field.
     */
    private int mNext;
    private List<Feed> mFeeds = new ArrayList<>();

    public int getNext() {
        return mNext;
    }

    /**
     * This returns the live list, not a copy, so a caller holding it sees it cleared and refilled
     * by the next parse that carries feeds.
     */
    public List<Feed> getFeeds() {
        return mFeeds;
    }

    @Override
    protected void parseResult(JsonElement dataElement) {
        // Gson's getAsJsonObject throws if the data element is not a JSON object.
        JsonObject jsonObject = dataElement.getAsJsonObject();
        if(jsonObject.has("next") && jsonObject.get("next").isJsonPrimitive())
        {
            mNext = jsonObject.get("next").getAsInt();
        }
        if(jsonObject.has("feeds") && jsonObject.get("feeds").isJsonArray()) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<DtoFeed>>(){}.getType();
            List<DtoFeed> feeds = gson.fromJson(jsonObject.get("feeds"), type);
            // The list is cleared only when a feeds array is present. A response without one
            // leaves the previous feeds in place, and an empty array leaves the list empty.
            mFeeds.clear();
            for(DtoFeed feed : feeds) {
                mFeeds.add(feed.convert());
            }
        }
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues datas, NameValues extra) {
        // The samples differ in image count: the first has two image entries, the second one, the
        // third is type 1 with none, and the fourth five. Next is 100.
        List<DtoFeed> feeds = new ArrayList<>();
        feeds.add(createFeed1());
        feeds.add(createFeed2());
        feeds.add(createFeed3());
        feeds.add(createFeed4());
        JsonObject data = new JsonObject();
        data.addProperty("next", 100);
        data.add("feeds", new Gson().toJsonTree(feeds));
        return Util.wrapperFakeSuccessResult(data);
    }

    private DtoFeed createFeed1() {
        DtoFeed feed = new DtoFeed();
        feed.id = 1;
        feed.title = "titletitle";
        feed.content = "contentcontent";
        feed.likes = 5;
        feed.shares = 10;
        feed.publishedAt = new Date();
        feed.type = 2;
        DtoImage simage = new DtoImage();
        simage.height = 446;
        simage.width = 365;
        simage.url = "http://www.zbjuran.com/uploads/allimg/160518/2-16051Q2004NX.jpg";
        DtoImage bimage = new DtoImage();
        bimage.height = 446;
        bimage.width = 365;
        bimage.url = "http://www.zbjuran.com/uploads/allimg/160518/4-16051Q1013O15.jpg";
        DtoImageSuit suit = new DtoImageSuit();
        suit.s = simage;
        suit.b = bimage;
        // The same DtoImageSuit object is added twice, and Gson writes each entry out separately,
        // so the fake JSON holds two identical image objects.
        feed.images.add(suit);
        feed.images.add(suit);
        return feed;
    }
    private DtoFeed createFeed2() {
        DtoFeed feed = new DtoFeed();
        feed.id = 2;
        feed.title = "titletitle";
        feed.content = "contentcontent";
        feed.likes = 5;
        feed.shares = 10;
        feed.publishedAt = new Date();
        feed.type = 2;
        DtoImage simage = new DtoImage();
        simage.height = 446;
        simage.width = 365;
        simage.url = "http://www.zbjuran.com/uploads/allimg/160518/2-16051Q2004NX.jpg";
        DtoImage bimage = new DtoImage();
        bimage.height = 446;
        bimage.width = 365;
        bimage.url = "http://www.zbjuran.com/uploads/allimg/160518/4-16051Q1013O15.jpg";
        DtoImageSuit suit = new DtoImageSuit();
        suit.s = simage;
        suit.b = bimage;
        feed.images.add(suit);
        return feed;
    }
    private DtoFeed createFeed3() {
        DtoFeed feed = new DtoFeed();
        feed.id = 2;
        feed.title = "titletitle";
        feed.content = "contentcontent";
        feed.likes = 5;
        feed.shares = 10;
        feed.publishedAt = new Date();
        feed.type = 1;
        return feed;
    }
    private DtoFeed createFeed4() {
        DtoFeed feed = new DtoFeed();
        feed.id = 1;
        feed.title = "titletitle";
        feed.content = "contentcontent";
        feed.likes = 5;
        feed.shares = 10;
        feed.publishedAt = new Date();
        feed.type = 2;
        DtoImage simage = new DtoImage();
        simage.height = 446;
        simage.width = 365;
        simage.url = "http://www.zbjuran.com/uploads/allimg/160518/2-16051Q2004NX.jpg";
        DtoImage bimage = new DtoImage();
        bimage.height = 446;
        bimage.width = 365;
        bimage.url = "http://www.zbjuran.com/uploads/allimg/160518/4-16051Q1013O15.jpg";
        DtoImageSuit suit = new DtoImageSuit();
        suit.s = simage;
        suit.b = bimage;
        feed.images.add(suit);
        feed.images.add(suit);
        feed.images.add(suit);
        feed.images.add(suit);
        feed.images.add(suit);
        return feed;
    }
}
