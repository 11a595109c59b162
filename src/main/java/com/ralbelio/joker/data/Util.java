/*
 * Builds a JSON string shaped like a successful API response, {"status":0,"data":...}, and leaves
 * out "data" when the argument is null; BaseApiStore uses it for faked results.
 */
package com.ralbelio.joker.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Util {
    public static String wrapperFakeSuccessResult(JsonElement data) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", 0);
        if (data != null) {
            obj.add("data", data);
        }
        return new Gson().toJson(obj);
    }
}
