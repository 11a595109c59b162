package com.ralbelio.joker.ui.util;

import com.google.gson.Gson;

import java.util.List;

/**
 * Lists handed to another screen in an Intent extra, as JSON.
 */
public class BundleUtil {
	public static String serializeList(List<?> list) {
		return new Gson().toJson(list);
	}
}
