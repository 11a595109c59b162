package com.ralbelio.joker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.BaseApiStore;
import com.ralbelio.joker.data.api.LogoutApiStore;
import com.ralbelio.joker.controller.DefaultStoreListener;
import com.ralbelio.joker.stub.ApiStubServer;
import com.ralbelio.joker.ui.main.MainActivity;
import com.ralbelio.joker.ui.user.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets its own API stand-in on this machine, with the app pointed at it and signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiStubServer mServer;

	protected JsonObject params() {
		return new JsonObject();
	}

	@Before
	public void startServer() throws Exception {
		mServer = new ApiStubServer(0, params());
		System.setProperty("joker.api", mServer.getUrl());
		System.setProperty("joker.params", mServer.getUrl() + "/p");
		if (BaseApiStore.everLogin()) { // the cookie store outlives a test's app
			new LogoutApiStore().setListener(new DefaultStoreListener() {
				@Override
				protected void onDefaultSuccess(Store store) {
				}
			}).request();
			waitFor(() -> !BaseApiStore.everLogin());
		}
		shadowOf(app()).clearNextStartedActivities();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	protected static JokerApplication app() {
		return JokerApplication.getApplication();
	}

	/** Runs the main looper, and the network beside it, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			run(1);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void run(int steps) {
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app started, launched as Android would. */
	protected static <T extends Activity> T launchNext(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started: " + intent,
				intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
		return launch(type, intent);
	}

	/** Signs in through the login screen with QQ. */
	protected void login() {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.btn_qq).performClick();
		waitFor(login::isFinishing);
	}

	/** The app's own adapter of a list, without the list's header and footer rows. */
	protected static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row of a list as its adapter makes it. */
	protected static View row(ListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	protected static int count(ListView list) {
		return adapter(list).getCount();
	}
}
