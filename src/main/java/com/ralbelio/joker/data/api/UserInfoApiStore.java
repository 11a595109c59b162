/*
 * Fetches the current user with GET /user. The data is decoded by Gson into a DtoUser and
 * converted to the User returned by getUser. createFakeResult supplies a sample user with a
 * nickname and avatar.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.data.dto.DtoUser;
import com.ralbelio.joker.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class UserInfoApiStore extends BaseApiStore {


    public UserInfoApiStore() {
        setUrl("/user").setMethod("GET");
    }

    private User mUser;

    public User getUser() {
        return mUser;
    }

    @Override
    protected void parseResult(JsonElement dataElement) {
        Gson gson = new Gson();
        DtoUser dtoUser = gson.fromJson(dataElement, DtoUser.class);
        // Gson returns null for a JSON null data element. The check then leaves mUser unchanged,
        // and it is null before any successful parse.
        if(dtoUser != null) {
            mUser = dtoUser.convert();
        }
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues datas, NameValues extra) {
        DtoUser user = new DtoUser();
        user.nickname = "demouser";
        user.avatar = "https://wwc.alicdn.com/avatar/getAvatar.do?userNick=sampleuser&width=80" +
                "&height=80&type=sns&_input_charset=UTF-8";
        return Util.wrapperFakeSuccessResult(new Gson().toJsonTree(user));
    }
}
