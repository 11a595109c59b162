package com.ralbelio.joker.util;

import android.util.Log;

import java.util.Map;

public class DebugUtil {
	private static final String TAG = "joker";

	/**
	 * Debug setting (system property joker.fake, off by default): the stores answer with their
	 * fake results instead of asking the network.
	 */
	public static boolean isFakeResult() {
		return Boolean.getBoolean("joker.fake");
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static String dumpMap(Map<?, ?> map) {
		if (map == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder("{");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (builder.length() > 1) {
				builder.append(", ");
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.append('}').toString();
	}
}
