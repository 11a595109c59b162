/*
 * Serves version settings to OnlineParamController through the stub's parameter endpoint and
 * checks what the app does with them. Code 1 opens nothing, code 2 with minimum 0 offers a
 * dismissible download dialog, and code 2 with minimum 2 starts ForceUpgradeActivity. Downloads
 * are read through Robolectric's DownloadManager shadow. mParams reaches the stub through the
 * params override, and each test fills it after the server is built and before it requests the
 * parameters.
 */
package com.ralbelio.joker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.R;
import com.ralbelio.joker.controller.OnlineParamController;
import com.ralbelio.joker.ui.common.ForceUpgradeActivity;
import com.ralbelio.joker.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class UpdateJobsTest extends AppTestBase {
	private final JsonObject mParams = new JsonObject();

	@Override
	protected JsonObject params() {
		return mParams;
	}

	private ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/**
	 * Writes flat dotted keys for the newest version's code, name, HTML notes and download URL,
	 * which points at the stub, plus the minimum version code.
	 */
	private void newVersion(int code, int min) {
		mParams.addProperty("newVersion.android.code", code);
		mParams.addProperty("newVersion.android.name", "2.0");
		mParams.addProperty("newVersion.android.content", "<b>修复</b>若干问题");
		mParams.addProperty("newVersion.android.url", mServer.getUrl() + "/joker.apk");
		mParams.addProperty("minVersion.android.code", min);
	}

	/**
	 * Waits until either a dialog shows or an activity start is pending, then returns the latest
	 * dialog; the force-upgrade path returns null and leaves its start pending.
	 */
	private AlertDialog check() {
		new OnlineParamController().request(); // as the app does when it starts
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(app()).peekNextStartedActivity() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void sameVersionOpensNothing() {
		newVersion(1, 1);
		startMain();
		// Nothing is expected to appear, so waitFor would time out; a fixed 30 steps give the
		// request time to come back before the checks.
		new OnlineParamController().request();
		run(30);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersADownload() {
		newVersion(2, 0);
		startMain();
		AlertDialog later = check();
		assertEquals("2.0", shadowOf(later).getTitle().toString());
		// The dialog shows the notes rendered from HTML, so the b tags are gone from the text.
		assertEquals("修复若干问题", shadowOf(later).getMessage().toString().trim());
		assertEquals("稍后再说", later.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(1);
		assertFalse(later.isShowing());
		// The negative button only closes the dialog; no download is queued.
		assertEquals(0, downloads().getRequestCount());

		// Clears the dismissed dialog so check waits for the new one and does not return the old
		// one at once.
		ShadowAlertDialog.reset();
		AlertDialog now = check();
		assertEquals("立即更新", now.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		now.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1);
		assertEquals(1, downloads().getRequestCount());
		android.database.Cursor all = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		assertTrue(all.moveToFirst());
		long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
		// The queued download's id is recorded in VersionService.Downloads.KEEPS.
		assertTrue(VersionService.Downloads.KEEPS.contains(id));
		DownloadManager.Request request = downloads().getRequest(id);
		assertEquals("2.0", shadowOf(request).getTitle().toString());
		assertEquals(mServer.getUrl() + "/joker.apk", shadowOf(request).getUri().toString());

		// a finished download that is no package of this app installs nothing
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Two steps let the completion broadcast be handled before the check that nothing started.
		run(2);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void forceUpgradeDownloadsOrLeaves() {
		newVersion(2, 2);
		MainActivity main = startMain();
		// With a minimum of 2 there is no dialog; ForceUpgradeActivity is started instead and is
		// launched from the pending start.
		assertNull(check());
		ForceUpgradeActivity upgrade = launchNext(ForceUpgradeActivity.class);
		// Unlike the dialog, the upgrade screen shows the notes with their tags as raw text.
		assertEquals("<b>修复</b>若干问题", ((android.widget.TextView) upgrade.findViewById(R.id.txt_upgrade_tip)).getText().toString());
		// Back is ignored on this screen, so the upgrade cannot be skipped that way.
		upgrade.onBackPressed();
		assertFalse(upgrade.isFinishing());

		upgrade.findViewById(R.id.btn_start).performClick();
		assertEquals(1, downloads().getRequestCount());
		// Cancel takes back the queued download, bringing the count to 0, and finishes both the
		// upgrade screen and MainActivity.
		upgrade.findViewById(R.id.btn_cancel).performClick();
		assertEquals(0, downloads().getRequestCount());
		assertTrue(upgrade.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void forceUpgradeWithoutUrlAsksForARestart() {
		// A bare Intent carries no download URL, so the start button only shows a toast and queues
		// nothing.
		ForceUpgradeActivity upgrade = launch(ForceUpgradeActivity.class, new Intent());
		upgrade.findViewById(R.id.btn_start).performClick();
		assertEquals("下载链接无效，请尝试重新启动", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads().getRequestCount());
	}
}
