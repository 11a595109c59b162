/*
 * POSTs a single "phone" form field to /user/phone_request; parseResult is not overridden, so the
 * store holds no parsed data on success.
 */
package com.ralbelio.joker.data.api;

public class BindPhoneRequestApiStore extends BaseApiStore {
    public BindPhoneRequestApiStore setPhone(String phone) {
        addData("phone", phone);

        return this;
    }

    public BindPhoneRequestApiStore() {
        setUrl("/user/phone_request").setMethod("POST");
    }
}
