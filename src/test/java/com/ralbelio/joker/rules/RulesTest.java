/*
 * Groups checks of shared rules. DefaultStoreListener opens the login screen only for a login
 * error, PersistentCookieStore matches cookies by host and path and persists them across
 * instances, and FileUtil sizes, formats, copies and removes files. SquaresGridLayout lays out
 * square children three to a row, and the QQ and Weibo SNS bindings map onto SnsAccount. Each
 * check runs with the base class's stub server and in the signed-out state.
 */
package com.ralbelio.joker.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.constants.SnsPlatform;
import com.ralbelio.joker.controller.DefaultStoreListener;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.cookie.PersistentCookieStore;
import com.ralbelio.joker.model.SnsAccount;
import com.ralbelio.joker.service.ServiceFactory;
import com.ralbelio.joker.service.SnsService;
import com.ralbelio.joker.ui.main.MainActivity;
import com.ralbelio.joker.ui.user.LoginActivity;
import com.ralbelio.joker.ui.widget.SquaresGridLayout;
import com.ralbelio.joker.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;

public class RulesTest extends AppTestBase {

	@Test
	public void onlyALoginErrorOpensTheLoginScreen() {
		MainActivity main = startMain();
		List<Integer> failed = new ArrayList<>();
		DefaultStoreListener listener = new DefaultStoreListener() {
			@Override
			protected void onDefaultSuccess(Store store) {
			}

			@Override
			protected void onDefaultFail(ErrorMessage error, Store store) {
				failed.add(error.getCode());
			}
		};
		// Clears the starts made while MainActivity was set up, so the checks below see only what
		// the listener opens.
		shadowOf(main).clearNextStartedActivities();
		// A network error must start nothing but still reach onDefaultFail; the list at the end
		// shows that ErrorMessage.Net carries code 1.
		listener.onFail(ErrorMessage.Net, null);
		assertNull(shadowOf(main).getNextStartedActivity());
		// A freshly built ErrorMessage with code 401 still starts LoginActivity, so the choice
		// does not depend on a shared constant instance.
		listener.onFail(new ErrorMessage(401, "请求需要验证"), null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(List.of(1, 401), failed);
	}

	@Test
	public void cookiesMatchTheirUrlPersistAndExpire() {
		HttpUrl url = HttpUrl.get("http://api.sample-host.example/user");
		PersistentCookieStore store = new PersistentCookieStore(app());
		long now = System.currentTimeMillis();
		// Two host-only cookies on one host, SESSION on path / and feeds on path /feeds, both
		// expiring a minute ahead so neither is dropped as stale.
		store.add(url, new Cookie.Builder().name("SESSION").value("s1").hostOnlyDomain("api.sample-host.example")
				.path("/").expiresAt(now + 60_000).build());
		store.add(url, new Cookie.Builder().name("feeds").value("f").hostOnlyDomain("api.sample-host.example")
				.path("/feeds").expiresAt(now + 60_000).build());

		// A new store on the same app context reads both cookies back, which shows that add writes
		// them out and does not only keep them in memory.
		PersistentCookieStore restarted = new PersistentCookieStore(app());
		assertEquals(2, restarted.getCookies().size());
		// The /user path matches only the / cookie, /feeds/recom matches both because /feeds is a
		// prefix of it, and another host matches none.
		assertEquals(1, restarted.get(url).size());
		assertEquals("s1", restarted.get(url).get(0).value());
		assertEquals(2, restarted.get(HttpUrl.get("http://api.sample-host.example/feeds/recom")).size());
		assertTrue(restarted.get(HttpUrl.get("http://other.example/user")).isEmpty());

		// a cookie that comes expired removes the one it replaces
		restarted.add(url, Cookie.parse(url, "SESSION=; Path=/; Max-Age=0"));
		// The count drops from 2 to 1 both here and in a further fresh store, so the removal is
		// written out too.
		assertEquals(1, restarted.getCookies().size());
		assertEquals(1, new PersistentCookieStore(app()).getCookies().size());
	}

	@Test
	public void fileSizesFormatsRemovalAndCopy() throws Exception {
		// Builds a tree with a/b/c of 3000 bytes and d of 100 bytes, so getSize must sum nested
		// files to 3100 and give 0 for a path that does not exist.
		File root = new File(app().getCacheDir(), "tree");
		new File(root, "a/b").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(root, "a/b/c"))) {
			out.write(new byte[3000]);
		}
		try (FileOutputStream out = new FileOutputStream(new File(root, "d"))) {
			out.write(new byte[100]);
		}
		assertEquals(3100, FileUtil.getSize(root));
		assertEquals(0, FileUtil.getSize(new File(root, "none")));

		// Worked cases: 0 bytes is 0KB; 1024*1024-1 bytes stays in KB as 1023KB, so the figure is
		// cut down, not rounded up to 1024; 1536 KiB is 1.50MB with two decimals; 2 GiB is 2.00GB,
		// built with a long because 2*1024^3 overflows int.
		assertEquals("0KB", FileUtil.formatSize(0));
		assertEquals("1023KB", FileUtil.formatSize(1024 * 1024 - 1));
		assertEquals("1.50MB", FileUtil.formatSize(1536 * 1024));
		assertEquals("2.00GB", FileUtil.formatSize(2L * 1024 * 1024 * 1024));

		// The test does not create the copies/x folders, so copyFile returning true with a
		// 3000-byte copy shows that it makes the parent folders.
		File copy = new File(app().getCacheDir(), "copies/x/c");
		assertTrue(FileUtil.copyFile(new File(root, "a/b/c").getPath(), copy.getPath()));
		assertEquals(3000, copy.length());
		// remove deletes the whole tree, including folders that are not empty.
		FileUtil.remove(root);
		assertFalse(root.exists());
	}

	@Test
	public void gridLaysSquaresThreeToARowAcrossTheList() {
		// The row's padding of 10 and 20 comes off the 330 parent width, leaving 300, which splits
		// into three squares of 100. Four children therefore take two rows, 200 high, with the
		// fourth at (0, 100) and the third at left 200.
		SquaresGridLayout grid = new SquaresGridLayout(app());
		View row = new View(app());
		row.setPadding(10, 0, 20, 0);
		grid.setParent(row);
		grid.setParentWidth(330);
		for (int i = 0; i < 4; i++) {
			grid.addView(new View(app()));
		}
		// UNSPECIFIED specs leave the size to the grid, so the measured size comes from the parent
		// width and the child count alone.
		grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		assertEquals(300, grid.getMeasuredWidth());
		assertEquals(200, grid.getMeasuredHeight());
		View last = grid.getChildAt(3);
		assertEquals(0, last.getLeft());
		assertEquals(100, last.getTop());
		assertEquals(100, last.getWidth());
		assertEquals(100, last.getHeight());
		assertEquals(200, grid.getChildAt(2).getLeft());

		// reset removes every child view from the grid.
		grid.reset();
		assertEquals(0, grid.getChildCount());
	}

	/**
	 * Runs SnsService.bind from a started MainActivity and waits until onSuccess fills the
	 * one-slot array. onFail and onCancel do nothing, so a failed bind ends in the waitFor
	 * timeout. The platform data is copied into extra for the caller to check.
	 */
	private SnsAccount bind(SnsPlatform platform, Map<String, String> extra) {
		SnsAccount[] result = new SnsAccount[1];
		SnsService service = (SnsService) ServiceFactory.getIns().getService(SnsService.class);
		service.bind(platform, startMain(), new SnsService.OnBindAccountListener() {
			@Override
			public void onSuccess(SnsAccount account, Map<String, String> data) {
				result[0] = account;
				extra.putAll(data);
			}

			@Override
			public void onFail() {
			}

			@Override
			public void onCancel() {
			}
		});
		waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void qqAndWeiboProfilesMapToTheAccount() {
		Map<String, String> extra = new java.util.HashMap<>();
		SnsAccount qq = bind(SnsPlatform.QQ, extra);
		assertEquals(SnsPlatform.QQ, qq.getPlatform());
		assertFalse(qq.getUid().isEmpty());
		assertFalse(qq.getAccessToken().isEmpty());
		assertTrue(qq.getNickname().startsWith("本机用户"));
		assertEquals(Integer.valueOf(1), qq.getGender()); // 男
		// Only QQ's answer carries extra data here: the pf entry.
		assertEquals("android", extra.get("pf"));

		extra.clear();
		SnsAccount weibo = bind(SnsPlatform.Weibo, extra);
		assertTrue(weibo.getNickname().startsWith("本机用户")); // from the "result" JSON
		assertEquals(Integer.valueOf(1), weibo.getGender()); // m
		// Weibo must give a uid of its own and no extra data, unlike QQ's pf entry.
		assertFalse(weibo.getUid().equals(qq.getUid()));
		assertTrue(extra.isEmpty());
	}
}
