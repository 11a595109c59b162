/*
 * Verifies a login against /user/verify, taking the rest of its request setup from
 * BindSnsAccountApiStore. It reads back whether an account was created, plus the account itself.
 */
package com.ralbelio.joker.data.api;

import com.ralbelio.joker.data.dto.DtoSnsAccount;
import com.ralbelio.joker.model.SnsAccount;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginApiStore extends BindSnsAccountApiStore  {


    public LoginApiStore() {
        setUrl("/user/verify");
    }

    private boolean mIsRegister = false;
    public boolean isRegister() {
        return mIsRegister;
    }

    private SnsAccount mSnsAccount;
    public SnsAccount getSnsAccount() {
        return mSnsAccount;
    }

    @Override
    protected void parseResult(JsonElement dataElement) {
        JsonObject data = dataElement.getAsJsonObject();
        // The created flag is optional; without it, isRegister stays false.
        if (data.has("created") && data.get("created").isJsonPrimitive()) {
            mIsRegister = data.get("created").getAsBoolean();
        }

        Gson gson = new Gson();
        // The whole data object, not a nested field, is decoded as the account.
        DtoSnsAccount dtoSnsAccount = gson.fromJson(dataElement, DtoSnsAccount.class);
        mSnsAccount = dtoSnsAccount.convert();
    }


}
