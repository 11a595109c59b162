package com.ralbelio.joker.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.stub.ApiStubServer;
import com.ralbelio.joker.ui.main.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, with Robolectric as the host: brings up the API stand-in on this machine and points
 * the app at it, creates the manifest's JokerApplication, launches MainActivity as the launcher
 * would, lets the main looper run, then prints the texts on screen and writes target/screen.png.
 * Activities the app starts are launched in turn and printed the same way.
 * Environment: JOKER_P, the stand-in's /p values as a JSON object; JOKER_FAKE=1, the stores'
 * fake answers instead of the network.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		String params = System.getenv("JOKER_P");
		ApiStubServer server = new ApiStubServer(0, JsonParser.parseString(params == null ? "{}" : params).getAsJsonObject());
		System.setProperty("joker.api", server.getUrl());
		System.setProperty("joker.params", server.getUrl() + "/p");
		System.setProperty("joker.fake", String.valueOf(System.getenv("JOKER_FAKE") != null));
		Result result = new JUnitCore().run(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Host {
		@Test
		public void run() throws Exception {
			if (Boolean.getBoolean("joker.fake")) {
				ImageLoader.getInstance().denyNetworkDownloads(true); // the fake images are on outside hosts
			}
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			int screen = 0;
			while (activity != null && screen < 5) {
				for (int i = 0; i < 60; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(30);
				}
				String file = screen == 0 ? "target/screen.png" : "target/screen-" + screen + ".png";
				System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
				View root = activity.getWindow().getDecorView();
				print(root);
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("-- dialog");
					print(dialog.getWindow().getDecorView());
				}
				Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bitmap));
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				activity = launchNext();
				screen++;
			}
		}

		private static Activity launchNext() {
			Intent intent = shadowOf(JokerApplication.getApplication()).getNextStartedActivity();
			if (intent == null || intent.getComponent() == null) {
				return null;
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(type, intent).setup().get();
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private static void print(View view) {
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println((view.isSelected() ? "[*] " : "    ") + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
