/*
 * Stand-in for the social sign-in SDK (no registry here serves it, and its platforms can't be
 * reached): it signs the device's one local user in on any platform at once, with no
 * platform's app or page. Its uid is fixed per platform and install; each authorization gets a
 * fresh token. Answers arrive on the main thread, as the SDK's do.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private final SharedPreferences mPrefs;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("sns_stand_in", Context.MODE_PRIVATE);
	}

	public static UMShareAPI get(Context context) {
		return new UMShareAPI(context);
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<>();
		data.put("uid", uid(platform));
		data.put("access_token", UUID.randomUUID().toString());
		data.put("pf", "android");
		answer(platform, 0, data, listener);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String name = "本机用户" + uid(platform).substring(0, 4);
		final Map<String, String> data = new HashMap<>();
		if (platform == SHARE_MEDIA.SINA) {
			try {
				data.put("result", new JSONObject().put("screen_name", name).put("profile_image_url", "").put("gender", "m").toString());
			} catch (JSONException e) {
				mHandler.post(() -> listener.onError(platform, 2, e));
				return;
			}
		} else {
			data.put("screen_name", name);
			data.put("profile_image_url", "");
			data.put("gender", "男");
		}
		answer(platform, 2, data, listener);
	}

	private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data, final UMAuthListener listener) {
		mHandler.post(() -> listener.onComplete(platform, action, data));
	}

	private String uid(SHARE_MEDIA platform) {
		String uid = mPrefs.getString(platform.name(), null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			mPrefs.edit().putString(platform.name(), uid).apply();
		}
		return uid;
	}
}
