/*
 * Lists the accounts linked to the user through GET /user/accounts. parseResult turns an optional
 * phone field and an optional accounts array into SnsAccount models in one list. createFakeResult
 * returns two sample accounts in that same shape.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.data.dto.DtoSnsAccount;
import com.ralbelio.joker.model.SnsAccount;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SnsAccountsApiStore extends BaseApiStore {

    public SnsAccountsApiStore() {
        setUrl("/user/accounts").setMethod("GET");
    }

    /**
     * This list is never cleared, so parsing a second response appends to the accounts already
     * held.
     */
    private List<SnsAccount> mSnsAccounts = new ArrayList<>();

    public List<SnsAccount> getSnsAccounts() {
        return mSnsAccounts;
    }


    @Override
    protected void parseResult(JsonElement dataElement) {
        JsonObject jsonObject = dataElement.getAsJsonObject();
        // A phone number becomes a Phone-platform entry whose nickname is the number itself. It is
        // added before the linked accounts, so it comes first in the list.
        if(jsonObject.has("phone") && jsonObject.get("phone").isJsonPrimitive()) {
            SnsAccount snsAccount = new SnsAccount();
            snsAccount.setPlatform(SnsPlatform.Phone);
            snsAccount.setNickname(jsonObject.get("phone").getAsString());
            mSnsAccounts.add(snsAccount);
        }
        if(jsonObject.has("accounts") && jsonObject.get("accounts").isJsonArray()) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the List element type, which erasure would otherwise
            // lose, so Gson can build DtoSnsAccount objects.
            Type type = new TypeToken<List<DtoSnsAccount>>(){}.getType();
            List<DtoSnsAccount> accounts = gson.fromJson(jsonObject.get("accounts"), type);
            for(DtoSnsAccount account : accounts) {
                mSnsAccounts.add(account.convert());
            }
        }
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues datas, NameValues extra) {
        DtoSnsAccount user1 = new DtoSnsAccount();
        user1.platform = 1;
        user1.nickname = "demouser";
        DtoSnsAccount user2 = new DtoSnsAccount();
        user2.platform = 2;
        user2.nickname = "testuser";
        List<DtoSnsAccount> users = new ArrayList<>();
        users.add(user1);
        users.add(user2);
        // The fake data has no phone field, so parsing it yields just the two accounts, with
        // platform values 1 and 2.
        JsonObject data = new JsonObject();
        data.add("accounts", new Gson().toJsonTree(users));
        return Util.wrapperFakeSuccessResult(data);
    }

}
