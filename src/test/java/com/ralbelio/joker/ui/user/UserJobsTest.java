/*
 * Covers the user screens against the stub: the Me tab opening login while signed out, Weibo and
 * QQ login, back on a pending login, and the cache size with clearing. It also covers logout,
 * binding social accounts and a phone number with a code countdown, and the About screen. The test
 * object subscribes to LoginEvent on the EventBus during one login and collects each event's
 * success flag in mLogins.
 */
package com.ralbelio.joker.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.Constants;
import com.ralbelio.joker.data.api.BaseApiStore;
import com.ralbelio.joker.event.LoginEvent;
import com.ralbelio.joker.ui.common.AboutActivity;
import com.ralbelio.joker.ui.main.MainActivity;
import com.ralbelio.joker.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserJobsTest extends AppTestBase {
	/**
	 * Success flags in the order the LoginEvents arrive.
	 */
	private final List<Boolean> mLogins = new ArrayList<>();

	@Subscribe
	public void onLogin(LoginEvent event) {
		mLogins.add(event.isSuccess());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the Me tab signed out: the login screen is started and the cache size shown. */
	private static void openMeSignedOut(MainActivity main) {
		// Waits for both the pending login start and a non-empty cache label, since either may
		// still be missing after run(2).
		main.findViewById(R.id.btn_me).performClick();
		run(2);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null && !text(main.getWindow().getDecorView(), R.id.txt_cache).isEmpty());
	}

	@Test
	public void meTabWhileSignedOutOpensLoginThatKeepsTheSession() {
		MainActivity main = startMain();
		openMeSignedOut(main);
		LoginActivity login = launchNext(LoginActivity.class);

		// Registered only around the Weibo click and unregistered in finally, so a failed wait
		// does not leave the test subscribed to the default bus, which is shared across tests.
		EventBus.getDefault().register(this);
		try {
			login.findViewById(R.id.btn_weibo).performClick();
			waitFor(login::isFinishing);
		} finally {
			EventBus.getDefault().unregister(this);
		}
		// Login returns RESULT_OK, posts exactly one successful LoginEvent and leaves a session.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(List.of(true), mLogins);
		assertTrue(BaseApiStore.everLogin());
		// Switching to Home and back to Me makes the tab show the signed-in user; the extra steps
		// give its profile request time to finish.
		main.findViewById(R.id.btn_home).performClick();
		main.findViewById(R.id.btn_me).performClick();
		run(2);
		run(2);
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.txt_name).startsWith("本机用户")
				&& !text(main.getWindow().getDecorView(), R.id.txt_cache).isEmpty());
	}

	@Test
	public void backDropsThePendingLogin() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_qq).performClick();
		// Back right after the QQ click finishes the screen, and ten steps later there is still no
		// session.
		login.onBackPressed();
		assertTrue(login.isFinishing());
		run(10);
		assertFalse(BaseApiStore.everLogin());
	}

	@Test
	public void meTabShowsUserClearsCacheAndLogsOut() throws Exception {
		login();
		// Empties Constants.CACHE_FOLDER and puts one 3 KiB file in it, so the Me tab must show
		// exactly 3KB.
		File cache = new File(Constants.CACHE_FOLDER);
		FileUtil.remove(cache);
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "a"))) {
			out.write(new byte[3 * 1024]);
		}
		MainActivity main = startMain();
		main.findViewById(R.id.btn_me).performClick();
		run(2);
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.txt_name).startsWith("本机用户") && text(main.getWindow().getDecorView(), R.id.txt_cache).equals("3KB")
				&& ((android.widget.ImageView) main.findViewById(R.id.img_head)).getDrawable() != null); // the avatar, cached


		// Clearing shows a toast, sets the label to 0KB and leaves the folder at size 0.
		main.findViewById(R.id.layout_clear_cache).performClick();
		waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0KB", text(main.getWindow().getDecorView(), R.id.txt_cache));
		assertEquals(0, FileUtil.getSize(cache));

		// The fav row opens LikedFeedActivity.
		main.findViewById(R.id.layout_fav).performClick();
		assertEquals(com.ralbelio.joker.ui.feed.LikedFeedActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logout switches back to the Home tab and ends the session.
		main.findViewById(R.id.layout_logout).performClick();
		waitFor(() -> main.findViewById(R.id.btn_home).isSelected());
		assertFalse(BaseApiStore.everLogin());
	}

	@Test
	public void accountsBindSocialAccountsAndPhone() {
		login();
		SnsAccountsActivity accounts = launch(SnsAccountsActivity.class, new Intent());
		ListView list = (ListView) accounts.findViewById(R.id.list);
		// Rows run phone, Weixin, Weibo, QQ; the QQ login made by login shows as bound in row 3
		// with its nickname, and the phone row shows the bind icon.
		waitFor(() -> text(row(list, 3), R.id.txt_name).startsWith("QQ(本机用户"));
		assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.img_binded).getVisibility());
		assertEquals("手机", text(row(list, 0), R.id.txt_name));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_bind).getVisibility());

		// Clicking the Weibo row binds it, and the row then shows the Weibo nickname.
		row(list, 2).performClick();
		waitFor(() -> text(row(list, 2), R.id.txt_name).startsWith("微博(本机用户"));
		// the sign-in SDK's Weixin answer is not read, so the server refuses an empty account
		row(list, 1).performClick();
		waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("微信", text(row(list, 1), R.id.txt_name));

		// back posts BindPhoneEvent(false): the list stops listening, so it may listen again
		row(list, 0).performClick();
		launchNext(BindPhoneActivity.class).onBackPressed();
		row(list, 0).performClick();
		BindPhoneActivity bind = launchNext(BindPhoneActivity.class);

		EditText phone = (EditText) bind.findViewById(R.id.edit_phone);
		EditText code = (EditText) bind.findViewById(R.id.edit_code);
		TextView send = (TextView) bind.findViewById(R.id.btn_send_code);
		// Checks run in order: a bad phone number first, then a missing code, each reported by a
		// toast.
		bind.findViewById(R.id.btn_bind).performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000000");
		bind.findViewById(R.id.btn_bind).performClick();
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

		// Sending starts a 60-second countdown with the button disabled, and the stub records a
		// code for the number.
		send.performClick();
		assertEquals("重新发送(60)", send.getText().toString());
		assertFalse(send.isEnabled());
		waitFor(() -> mServer.getCode("13800000000") != null);
		List<String> labels = new ArrayList<>();
		// Idles the looper one second at a time, up to 70, and keeps each label until the button
		// is enabled; the last three labels show the count going 1, 0 and then back to the send
		// label.
		for (int second = 0; second < 70 && !send.isEnabled(); second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			labels.add(send.getText().toString());
		}
		assertEquals(List.of("重新发送(1)", "重新发送(0)", "发送验证码"), labels.subList(labels.size() - 3, labels.size()));
		assertTrue(send.isEnabled());

		String right = mServer.getCode("13800000000");
		// Picks a code that must be wrong: 111111 when the right one is 000000, otherwise 000000.
		code.setText(right.equals("000000") ? "111111" : "000000");
		bind.findViewById(R.id.btn_bind).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(right);
		bind.findViewById(R.id.btn_bind).performClick();
		waitFor(bind::isFinishing);
		// After a successful bind, the phone row shows the bound number.
		assertEquals("手机(13800000000)", text(row(list, 0), R.id.txt_name));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity main = startMain();
		openMeSignedOut(main);
		// openMeSignedOut leaves the login start pending, so it is cleared before About is clicked
		// and the next start read is About's.
		shadowOf(app()).clearNextStartedActivities(); // the login screen
		main.findViewById(R.id.layout_about).performClick();
		AboutActivity about = launch(AboutActivity.class, shadowOf(main).getNextStartedActivity());
		View root = about.getWindow().getDecorView();
		assertEquals("关于", text(root, R.id.txt_header));
		assertEquals("版本 1.0", text(root, R.id.txt_version));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
