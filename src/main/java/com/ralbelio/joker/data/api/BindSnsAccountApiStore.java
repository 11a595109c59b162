/*
 * Sends a social account's details as POST form fields to /user/accounts/bind. setSnsAccount adds
 * the fixed fields, and setExtra appends provider-specific pairs after them. createFakeResult
 * supplies a sample success payload for fake-result debug mode. Because parseResult is not
 * overridden, that payload is only checked for a valid envelope and never read.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.data.dto.DtoSnsAccount;
import com.ralbelio.joker.model.SnsAccount;
import com.google.gson.JsonObject;

import java.util.Map;

public class BindSnsAccountApiStore extends BaseApiStore {
    public BindSnsAccountApiStore setSnsAccount(SnsAccount snsAccount) {
        // The platform is converted to its transfer form and sent as a string.
        addData("platform", String.valueOf(DtoSnsAccount.convertFromSnsPlatform(snsAccount.getPlatform())));
        addData("accessToken", snsAccount.getAccessToken());
        addData("uid", snsAccount.getUid());
        addData("nickname", snsAccount.getNickname());
        addData("avatar", snsAccount.getAvatar());

        // Gender is added only when it is set.
        if (snsAccount.getGender() != null) {
            addData("gender", snsAccount.getGender().toString());
        }

        return this;
    }

    public BindSnsAccountApiStore setExtra(Map<String, String> data) {
        // Pairs follow the map's iteration order; a key that matches an earlier field is appended
        // again, not replaced.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            addData(entry.getKey(), entry.getValue());
        }

        return this;
    }

    public BindSnsAccountApiStore() {
        setUrl("/user/accounts/bind").setMethod("POST");
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues data, NameValues extra) {
        // Sample fields returned in fake mode only; the body passes parseBody's status check and
        // leads to success.
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("nickname", "haha");
        jsonData.addProperty("avatar", "https://wwc.alicdn.com/avatar/getAvatar.do?userNick=sampleuser&width=80&height=80&type=sns&_input_charset=UTF-8");
        jsonData.addProperty("created", true);

        return Util.wrapperFakeSuccessResult(jsonData);
    }
}
