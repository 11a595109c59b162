/*
 * Asks which feeds the user has liked. setFeeds adds one feedIds entry per feed to the GET
 * request, and parseResult reads an array of id and liked objects into the map exposed by
 * getLiked.
 */
package com.ralbelio.joker.data.api;

import android.util.Pair;

import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.model.Feed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedsLikedApiStore extends BaseApiStore {

    public FeedsLikedApiStore setFeeds(List<Feed> feeds) {
        for(Feed feed : feeds) {
            // An empty list adds no feedIds entries at all.
            addData("feedIds", String.valueOf(feed.getId()));
        }
        return this;
    }

    public FeedsLikedApiStore() {
        setUrl("/user/liked").setMethod("GET");
    }

    /**
     * The map is keyed by feed id, and a repeated id keeps the last value. It is never cleared, so
     * entries from earlier parses remain.
     */
    private Map<Integer, Boolean> mLiked = new HashMap<>();

    public Map<Integer, Boolean> getLiked() {
        return mLiked;
    }

    @Override
    protected void parseResult(JsonElement dataElement) {
        if(dataElement.isJsonArray()){
            JsonArray jsonArray = dataElement.getAsJsonArray();
            for(JsonElement jsonElement : jsonArray) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                mLiked.put(jsonObject.get("id").getAsInt(), jsonObject.get("liked").getAsBoolean());
            }
        }
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues datas, NameValues extra) {
        JsonArray data = new JsonArray();
        // Every data pair becomes an entry marked liked, so each value must parse as an integer or
        // parseInt throws NumberFormatException.
        for(Pair<String, String> pair : datas) {
            JsonObject liked = new JsonObject();
            liked.addProperty("id", Integer.parseInt(pair.second));
            liked.addProperty("liked", true);
            data.add(liked);
        }
        return Util.wrapperFakeSuccessResult(data);
    }
}
