/*
 * Fetches remote app parameters, either from a locally built fake JSON in debug mode or by an
 * asynchronous OkHttp GET. The version fields are parsed into mParams, and the outcome is reported
 * through notifySuccess or notifyFail. Callers read the results through getParams after success;
 * entries from an earlier request stay until they are overwritten.
 */
package com.ralbelio.joker.data.file;

import android.util.Log;

import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.util.DebugUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineParameterFileStore extends Store {

	@Override
	public void request() {
		// The fake path runs synchronously, so success is notified before request returns.
		if (DebugUtil.isFakeResult()) {
			try {
				parseBody(createFakeResult());
				notifySuccess();
			} catch (JSONException e) {
				notifyFail(ErrorMessage.Data);
			}
			return;
		}
		String url = buildUrl();
		Log.v("joker", "REQ get " + url);
		Request request = new Request.Builder().url(url).build();
		internalRequest(request);
	}

	/**
	 * Returns the live internal map, not a copy; "newVersion" holds a Map of code, name, content
	 * and url, and "minVersion" holds an int.
	 */
	public Map<String, Object> getParams() {
		return mParams;
	}

	private String buildUrl() {
		// The system property overrides the default endpoint when it is set.
		return System.getProperty("joker.params", "http://api.example/p");
	}

	private void internalRequest(Request request) {
		mHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				Log.e("joker", "网络请求失败");
				notifyFail(ErrorMessage.Net);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-success response closes the body here, because the finally block in the
				// else branch does not run for it.
				if (!response.isSuccessful()) {
					Log.e("joker", "Unexpected code " + response);
					response.body().close();
					notifyFail(ErrorMessage.Net);
				} else {
					try {
						String body = response.body().string();
						parseBody(body);
						notifySuccess();
					} catch (Exception e) {
						e.printStackTrace();
						notifyFail(ErrorMessage.Data);
					} finally {
						response.body().close();
					}
				}
			}
		});
	}

	private void parseBody(String body) throws JSONException {
		final JSONObject obj = new JSONObject(body);
		// The dotted names are read as literal top-level keys, not nested paths; a missing key
		// yields 0 or an empty string instead of throwing.
		Map<String, Object> newVersion = new HashMap<String, Object>() {
			{
				put("code", obj.optInt("newVersion.android.code"));
				put("name", obj.optString("newVersion.android.name"));
				put("content", obj.optString("newVersion.android.content"));
				put("url", obj.optString("newVersion.android.url"));
			}
		};
		mParams.put("newVersion", newVersion); // newVersion 值是一个 Map
		mParams.put("minVersion", obj.optInt("minVersion.android.code"));
	}

	private String createFakeResult() {
		String json = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("newVersion.android.code", 1);
			obj.put("newVersion.android.name", "2.0.0");
			obj.put("newVersion.android.content", "1 新鲜的版本");
			obj.put("newVersion.android.url", "http://cdn.example/app-android.apk");
			obj.put("minVersion.android.code", 1);
			json = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	private static OkHttpClient mHttpClient = new OkHttpClient();
	private Map<String, Object> mParams = new HashMap<>();
}
