/*
 * Binds a social account in two steps through UMShareAPI: an OAuth verify call, then a profile
 * fetch, both answered on one shared UMAuthListener. Each bind call creates a fresh BindProcedure,
 * which fills one SnsAccount and an extra map from both steps. It calls onSuccess only after the
 * profile step; an error or cancel at either step goes straight to onFail or onCancel.
 */
package com.ralbelio.joker.service;

import android.app.Activity;

import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.model.SnsAccount;
import com.ralbelio.joker.util.DebugUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsService {

	/**
	 * Package-private, so instances come from ServiceFactory.
	 */
	SnsService() {
	}

	public void bind(SnsPlatform platform, Activity activity, OnBindAccountListener listener) {
		new BindProcedure().bind(platform, activity, listener);
	}

	public interface OnBindAccountListener {

		/**
		 * The extra map holds platform-specific values; only the QQ branch adds one, under "pf".
		 */
		void onSuccess(SnsAccount account, Map<String, String> extra);

		void onFail();

		void onCancel();
	}

	// 授权后再获取用户信息，两步结果都填入同一个账号
	private static class BindProcedure {

		private Activity mActivity = null;
		private OnBindAccountListener mListener = null;
		private SnsAccount mSnsAccount = new SnsAccount();
		private Map<String, String> mExtra = new HashMap<>();
		/**
		 * The action code tells the two steps apart on the same listener, so order matters: action
		 * 0 starts the profile fetch, which later arrives as action 2.
		 */
		private UMAuthListener mAuthListener = new UMAuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				if (action == 0) { // the user has been authorized
					DebugUtil.log("授权成功 " + platform + " " + DebugUtil.dumpMap(data));
					fillSnsAccount(action, data);
					fetchSnsAccountInfo();
				}
				if (action == 2) { // get user information
					DebugUtil.log("获得用户信息成功 " + DebugUtil.dumpMap(data));
					fillSnsAccount(action, data);
					mListener.onSuccess(mSnsAccount, mExtra);
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				mListener.onFail();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				mListener.onCancel();
			}
		};

		public void bind(SnsPlatform platform, Activity activity, OnBindAccountListener listener) {
			// Reset so that no field from an earlier bind leaks into this account.
			mSnsAccount.clear();
			mExtra.clear();
			mSnsAccount.setPlatform(platform);
			mActivity = activity;
			mListener = listener;
			UMShareAPI.get(mActivity).doOauthVerify(activity, convert(mSnsAccount.getPlatform()), mAuthListener);
		}

		private void fetchSnsAccountInfo() {
			UMShareAPI.get(mActivity).getPlatformInfo(mActivity, convert(mSnsAccount.getPlatform()), mAuthListener);
		}

		/**
		 * Only the QQ and Weibo cases fill fields; for other platforms the account keeps only its
		 * platform.
		 */
		private void fillSnsAccount(int action, Map<String, String> data) {
			switch (mSnsAccount.getPlatform()) {
			case QQ:
				if (action == 0) {
					/* 授权 */
					mSnsAccount.setAccessToken(safeGetMap(data, "access_token"));
					mSnsAccount.setUid(safeGetMap(data, "uid"));
					mExtra.put("pf", safeGetMap(data, "pf"));
				}
				if (action == 2) {
					/* 获取个人信息 */
					mSnsAccount.setNickname(safeGetMap(data, "screen_name"));
					mSnsAccount.setAvatar(safeGetMap(data, "profile_image_url"));
					// Male gives 1 and female gives 0; a missing or unrecognized gender maps to
					// null.
					switch (safeGetMap(data, "gender")) {
					case "男":
						mSnsAccount.setGender(1); // QQ 返回 男/女
						break;
					case "女":
						mSnsAccount.setGender(0);
						break;
					default:
						mSnsAccount.setGender(null);
					}
				}
				break;
			case Weibo:
				if (action == 0) {
					/* 授权 */
					mSnsAccount.setAccessToken(safeGetMap(data, "access_token"));
					mSnsAccount.setUid(safeGetMap(data, "uid"));
				}
				if (action == 2) {
					/* 获取个人信息 */
					try {
						// safeGetMap yields "" when "result" is absent, which makes the JSONObject
						// constructor throw. The catch leaves the profile fields as they were, and
						// onSuccess still fires.
						JSONObject resultObj = new JSONObject(safeGetMap(data, "result"));
						mSnsAccount.setNickname(resultObj.optString("screen_name"));
						mSnsAccount.setAvatar(resultObj.optString("profile_image_url"));
						switch (resultObj.optString("gender")) {
						case "m":
							mSnsAccount.setGender(1); // 微博返回 m/f
							break;
						case "f":
							mSnsAccount.setGender(0);
							break;
						default:
							mSnsAccount.setGender(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

		private static String safeGetMap(Map<String, String> map, String key) {
			// A missing key gives "" rather than null, so the gender switch never receives a null
			// string, which would throw.
			return (map.containsKey(key)) ? map.get(key) : "";
		}

		private static SHARE_MEDIA convert(SnsPlatform value) {
			// Unknown has no case and maps to null.
			SHARE_MEDIA result = null;
			switch (value) {
			case Weixin:
				result = SHARE_MEDIA.WEIXIN;
				break;
			case QQ:
				result = SHARE_MEDIA.QQ;
				break;
			case Weibo:
				result = SHARE_MEDIA.SINA;
				break;
			case QZone:
				result = SHARE_MEDIA.QZONE;
				break;
			case WeixinTimeline:
				result = SHARE_MEDIA.WEIXIN_CIRCLE;
				break;
			}
			return result;
		}
	}
}
