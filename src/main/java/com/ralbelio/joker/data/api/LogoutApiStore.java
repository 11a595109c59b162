/*
 * Posts a logout request.
 */
package com.ralbelio.joker.data.api;

public class LogoutApiStore extends BaseApiStore {

    public LogoutApiStore() {
        setUrl("/user/logout").setMethod("POST");
    }

    @Override
    protected String createFakeResult(String url, String method, NameValues datas, NameValues extra) {
        // The fake reply is a bare status object, not built through Util.wrapperFakeSuccessResult.
        return "{\"status\":0}";
    }
}
