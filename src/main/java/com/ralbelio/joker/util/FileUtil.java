package com.ralbelio.joker.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtil {

	/**
	 * Bytes of a file, or of every file under a folder; 0 when it does not exist.
	 */
	public static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * Whole KB below 1 MB ("0KB" for nothing), else MB or GB with two decimals.
	 */
	public static String formatSize(long size) {
		if (size < 1024 * 1024) {
			return (size / 1024) + "KB";
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * Deletes a file, or a folder with everything under it.
	 */
	public static void remove(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				remove(child);
			}
		}
		file.delete();
	}

	/**
	 * Copies a file, making the target's folder first; false when the copy failed.
	 */
	public static boolean copyFile(String from, String to) {
		File target = new File(to);
		File folder = target.getParentFile();
		if (folder != null) {
			folder.mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
