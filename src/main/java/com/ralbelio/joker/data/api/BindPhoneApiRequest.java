/*
 * POSTs a phone number and a code as form data to /user/phone; each setter appends a field, so
 * calling one twice sends that field twice.
 */
package com.ralbelio.joker.data.api;

public class BindPhoneApiRequest extends BaseApiStore {
    public BindPhoneApiRequest setPhone(String phone) {
        addData("phone", phone);

        return this;
    }

    public BindPhoneApiRequest setCode(String code) {
        addData("code", code);
        return this;
    }

    public BindPhoneApiRequest() {
        setUrl("/user/phone").setMethod("POST");
    }
}
