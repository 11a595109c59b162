/*
 * Store that talks to the HTTP API. A subclass sets a path and method in its constructor and adds
 * form data and query extras. request() then builds the URL, sends the call with one shared OkHttp
 * client and parses the JSON envelope. A response with "status" 0 has its "data" handed to the
 * overridable parseResult, and success is notified after that. Any other status becomes an
 * ErrorMessage with that code. Cookies from responses are saved to a static persistent store,
 * replayed on later requests and inspected by everLogin. In fake-result debug mode,
 * createFakeResult's string goes straight to parseBody with no network call.
 */
package com.ralbelio.joker.data.api;

import android.util.Log;
import android.util.Pair;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.Util;
import com.ralbelio.joker.data.api.cookie.PersistentCookieStore;
import com.ralbelio.joker.ui.util.StringUtil;
import com.ralbelio.joker.util.DebugUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BaseApiStore extends Store {
    /**
     * Static and shared by all stores; created in the static initializer below, so it exists
     * before any instance or any everLogin call.
     */
    private static PersistentCookieStore mCookieStore;
    private static OkHttpClient mHttpClient = null;

    private String mUrl = "";
    private String mMethod = "";
    private NameValues mData = new NameValues();
    private NameValues mExtra = new NameValues();

    /**
     * True when any stored cookie is named SESSION, in any letter case, and has a non-empty value;
     * only the local cookie is checked, not whether the server still accepts it.
     */
    public static boolean everLogin() {
        for (Cookie cookie : mCookieStore.getCookies()) {
            if (cookie.name().toUpperCase().equals("SESSION")
                    && cookie.value() != null && !StringUtil.isEmpty(cookie.value())) {
                return true;
            }
        }
        return false;
    }

    static {
        CookieJar cookieJar = new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                for (Cookie cookie : cookies) {
                    DebugUtil.log("save cookie " + cookie.name());

                    // Each cookie is stored under the response URL; loadForRequest returns
                    // whatever the store gives back for the request URL.
                    mCookieStore.add(url, cookie);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return mCookieStore.get(url);
            }
        };

        // Assigned after the jar is created; that order works because the jar reads this field
        // only when a request runs.
        mCookieStore = new PersistentCookieStore(JokerApplication.getApplication());

        mHttpClient = new OkHttpClient.Builder().cookieJar(cookieJar).build();
    }

    public BaseApiStore() {
    }

    protected BaseApiStore setUrl(String url) {
        mUrl = url;
        return this;
    }

    protected BaseApiStore setMethod(String method) {
        mMethod = method;
        return this;
    }

    /**
     * Pairs keep insertion order and duplicates; for POST they go in the form body, otherwise into
     * the query string.
     */
    public BaseApiStore addData(String name, String value) {
        mData.add(Pair.create(name, value));
        return this;
    }

    public BaseApiStore addExtra(String name, String value) {
        mExtra.add(Pair.create(name, value));
        return this;
    }

    /**
     * Receives the envelope's "data" element, which is null when the key is absent; any exception
     * thrown here is reported as a Data error instead of success.
     */
    protected void parseResult(JsonElement element) {
    }

    /**
     * The default fake is a success envelope with no data, so parseResult receives null.
     */
    protected String createFakeResult(String url, String method, NameValues data, NameValues extra) {
        return Util.wrapperFakeSuccessResult(null);
    }

    @Override
    public void request() {
        // Any method other than exactly "POST", including the empty default, is sent as GET.
        if (DebugUtil.isFakeResult()) {
            // In fake mode parsing happens synchronously on the caller's thread, but the listener
            // is still reached through the runOnUiThread hand-off.
            parseBody(createFakeResult(buildUrl(), mMethod, mData, mExtra));
        } else if (mMethod.equals("POST")) {
            post();
        } else {
            get();
        }
    }

    public void get() {
        String url = buildUrl();
        DebugUtil.log("REQ get " + url);

        Request request = new Request.Builder().url(url).build();
        internalRequest(request);
    }

    public void post() {
        String url = buildUrl();

        FormBody.Builder builder = new FormBody.Builder();
        for (Pair<String, String> item : mData) {
            builder.add(item.first, item.second);
        }
        RequestBody formBody = builder.build();

        DebugUtil.log("REQ post " + url + " body " + createBodyString());

        Request request = new Request.Builder().url(url).post(formBody).build();
        internalRequest(request);
    }

    private String buildUrl() {
        // The base comes from the joker.api system property, with a built-in default, and mUrl is
        // appended as is; for example "/user/phone" with the extra ("a","1") gives base +
        // "/user/phone?a=1".
        HttpUrl.Builder builder = HttpUrl.parse(System.getProperty("joker.api", "http://api.sample-host.example") + mUrl).newBuilder();
        for (Pair<String, String> item : mExtra) {
            builder.addQueryParameter(item.first, item.second);
        }
        // For GET, data pairs are added to the query string after the extras; for POST they are
        // left for the form body.
        if (!mMethod.equals("POST")) {
            for (Pair<String, String> item : mData) {
                builder.addQueryParameter(item.first, item.second);
            }
        }
        return builder.build().toString();
    }

    private String createBodyString() {
        if (mMethod.equals("POST")) {
            // Serializes the pair list only for the debug log line; the request itself sends a
            // form body, not JSON.
            return new Gson().toJson(mData);
        }
        return "";
    }

    private void internalRequest(Request request) {
        // enqueue delivers these callbacks on a background thread.
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A transport failure keeps the Net code 1 and its message, with the exception
                // text as data.
                notifyFail(new ErrorMessage(ErrorMessage.Net, "onFailure " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed so the connection is released even though it is not read.
                    response.body().close();
                    notifyFail(new ErrorMessage(ErrorMessage.Net, "Unexpected code " + response.code()));
                } else {
                    try {
                        String body = response.body().string();
                        parseBody(body);
                    } finally {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void parseBody(String body) {
        DebugUtil.log("RES " + body);

        JsonObject obj;
        try {
            obj = new Gson().fromJson(body, JsonObject.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            notifyFail(new ErrorMessage(ErrorMessage.Data, body));
            return;
        }

        // an empty body parses to null
        if (obj == null || !obj.has("status")) {
            notifyFail(new ErrorMessage(ErrorMessage.Data, body));
            return;
        }

        // The status must be a JSON primitive that reads as an int; 0, the Success code, selects
        // the success branch.
        int status = obj.getAsJsonPrimitive("status").getAsInt();
        if (status == ErrorMessage.Success.getCode()) {
            try {
                parseResult(obj.get("data"));
            } catch (Exception e) {
                e.printStackTrace();
                // The error data carries the path and the raw body to help trace which response
                // failed to parse.
                notifyFail(new ErrorMessage(ErrorMessage.Data, mUrl + " " + body));
                return;
            }
            notifySuccess();
        } else {
            String message = "";
            // An absent "message" gives null here, which leaves message empty and leads to the
            // lookup below.
            JsonElement messageElement = obj.getAsJsonPrimitive("message");
            if (messageElement != null) {
                message = messageElement.getAsString();
            }

            // fall back to the message of a predefined error with the same code
            if (StringUtil.isEmpty(message)) {
                try {
                    // Every public field of ErrorMessage is a static ErrorMessage constant, so the
                    // cast holds, and the argument to get is ignored for static fields; for
                    // example, status 401 with no message picks up the Login text.
                    for (Field f : ErrorMessage.class.getFields()) {
                        ErrorMessage e = (ErrorMessage) f.get(ErrorMessage.class);
                        if (e.getCode() == status) {
                            message = e.getMessage();
                            break;
                        }
                    }
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (StringUtil.isEmpty(message)) {
                // A generic text is used when neither the server nor a predefined error supplies
                // one.
                message = "请求失败";
            }

            ErrorMessage error = new ErrorMessage(status, message);
            Log.e("joker", "业务错误 " + error);
            notifyFail(error);
        }
    }

    /**
     * Named list type for the ordered name/value pairs, passed to createFakeResult as data and
     * extras.
     */
    public static class NameValues extends ArrayList<Pair<String, String>> {
    }
}
