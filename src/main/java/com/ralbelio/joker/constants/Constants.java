package com.ralbelio.joker.constants;

import android.os.Environment;

public class Constants {
	private static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/joker";

	// ImageLoader's disk cache
	public static final String CACHE_FOLDER = APP_FOLDER + "/cache";
	// images saved from the gallery
	public static final String IMAGE_FOLDER = APP_FOLDER + "/images";
}
