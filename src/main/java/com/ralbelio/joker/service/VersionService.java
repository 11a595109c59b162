/*
 * Compares the installed app version with remote version info. It either launches a forced-upgrade
 * screen or offers an optional update dialog once MainActivity is current. Accepting the update
 * enqueues the file with DownloadManager, records its id and registers a completion receiver. When
 * one of those ids finishes as an APK whose package name and signing certificates match the
 * running app, an install prompt starts. The local version code is read once in a static block,
 * which needs JokerApplication.getApplication() to return the application when this class loads.
 */
package com.ralbelio.joker.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.ui.common.ForceUpgradeActivity;
import com.ralbelio.joker.ui.main.MainActivity;
import com.ralbelio.joker.ui.util.StringUtil;
import com.ralbelio.joker.util.DebugUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 客户端版本升级服务
 */
public class VersionService {

	/**
	 * Example: a minimum of 5 against a local 3, with a non-empty url, opens the upgrade screen
	 * and returns true; an empty url returns false even when the local build is too old.
	 */
	public boolean forceUpgrade(int minVersionCode, Version newVersion) {
		boolean result = false;
		if (minVersionCode > mLocalVersionCode) {
			final String url = newVersion.url;
			if (!StringUtil.isEmpty(url)) {
				result = true;
				JokerApplication app = JokerApplication.getApplication();
				app.isForceUpgrading = true;
				Intent intent = new Intent(app, ForceUpgradeActivity.class);
				// Needed because the intent is started from the application context, not from an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", url);
				intent.putExtra("content", (StringUtil.isEmpty(newVersion.content)) ? "" : newVersion.content);
				app.startActivity(intent);
			}
		}
		return result;
	}

	public boolean upgrade(final Version newVersion) {
		boolean result = false;
		// Returns true as soon as the dialog is scheduled, not when it is shown or accepted.
		if (newVersion.code > mLocalVersionCode && !StringUtil.isEmpty(newVersion.url)) {
			result = true;
			waitingMainActivity(new Runnable() {
				@Override
				public void run() {
					Activity activity = JokerApplication.getApplication().getCurrentActivity();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(newVersion.name)
							.setMessage(Html.fromHtml(newVersion.content)).setCancelable(false).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startDownload(newVersion);
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		return result;
	}

	public void startDownload(Version version) {
		DebugUtil.log("start download " + version);
		// register is guarded by a flag, so repeated downloads add only one receiver.
		mInstall.register(JokerApplication.getApplication());
		mDownloads.submit(JokerApplication.getApplication(), version);
	}

	public void cancelDownload() {
		mInstall.unregister(JokerApplication.getApplication());
		mDownloads.destroy(JokerApplication.getApplication());
	}

	/**
	 * Polls for MainActivity by passing checker back to runOnUiThread with 1000, with no attempt
	 * limit, so the dialog waits until that screen is current.
	 */
	private void waitingMainActivity(final Runnable callback) {
		Runnable checker = new Runnable() {
			@Override
			public void run() {
				Activity activity = JokerApplication.getApplication().getCurrentActivity();
				if (activity instanceof MainActivity) {
					callback.run();
				} else {
					JokerApplication.getApplication().runOnUiThread(this, 1000);
				}
			}
		};
		checker.run();
	}

	private Downloads mDownloads = new Downloads();
	private Installations mInstall = new Installations();

	VersionService() {
	}

	public static class Version {

		public int code;
		public String name;
		public String url;
		public String content;

		@Override
		public String toString() {
			return String.format("Version{name:%s, code:%d, content:%s, url:%s}", name, code, content, url);
		}
	}

	// 只删除自己下载的下载，放弃下载时需要删除
	static class Downloads {

		/**
		 * Static, so ids are shared across Downloads instances; only ids in this set are removed
		 * or offered for install.
		 */
		final static Set<Long> KEEPS = new HashSet<>();

		public void destroy(Context context) {
			DownloadManager download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Iterator<Long> iterator = KEEPS.iterator();
			// Removing through the iterator avoids a ConcurrentModificationException while the set
			// is emptied.
			while (iterator.hasNext()) {
				long id = iterator.next();
				download.remove(id);
				iterator.remove();
			}
		}

		public long submit(Context context, Version version) {
			DownloadManager download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri url = Uri.parse(version.url);
			DownloadManager.Request request = new DownloadManager.Request(url);
			request.setTitle(version.name);
			long id = download.enqueue(request);
			KEEPS.add(id);
			return id;
		}
	}

	// 绑定下载更新的接收器
	static class Installations {

		private boolean mRegistered = false;

		public void register(Context context) {
			if (!mRegistered) {
				context.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				mRegistered = true;
			}
		}

		public void unregister(Context context) {
			// The flag is cleared first, and the exception from unregistering a receiver that is
			// not registered is swallowed.
			mRegistered = false;
			try {
				context.getApplicationContext().unregisterReceiver(downloadReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Broadcasts for downloads not submitted through Downloads are ignored.
				if (Downloads.KEEPS.contains(downloadId)) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadId);
					DownloadManager download = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = download.query(query);
					try {
						if (cursor.moveToFirst()) {
							int fileNameIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
							String fileName = cursor.getString(fileNameIdx);
							// Install is offered only for an .apk that passes the package and
							// signature check; any other finished file is left alone.
							if (fileName != null && fileName.endsWith(".apk") && matchesInstalledPackage(context, fileName)) {
								// 提示安装
								Intent install = new Intent(Intent.ACTION_VIEW);
								install.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
								install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(install);
							}
						}
					} finally {
						cursor.close();
					}
				}
			}
		};

		// 安装包须与当前应用包名相同且签名一致
		private static boolean matchesInstalledPackage(Context context, String archivePath) {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			// An unparsable archive, missing signatures or a different package name fails before
			// the installed package is queried.
			if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				Signature[] installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				// Sets make the comparison ignore order: an archive signed {A,B} matches an
				// installed {B,A}, while an extra or missing certificate fails.
				return installed != null && installed.length > 0
						&& new HashSet<>(Arrays.asList(installed)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * The static block below runs after this initializer, so the value it sets is kept. If the
	 * lookup fails the value stays 0, and any positive remote code counts as newer.
	 */
	private static int mLocalVersionCode = 0;

	static {
		Context context = JokerApplication.getApplication();
		try {
			mLocalVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
