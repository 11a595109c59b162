/*
 * Sets up the app process: on start it stores itself as a static singleton, hooks a lifecycle
 * tracker into every activity, gives the image loader memory and disk caching, and asks for online
 * parameters. The tracker keeps the open activities in creation order plus a current one, which
 * getCurrentActivity and getActivities read. The runOnUiThread methods post work to a handler
 * bound to the main looper. All tracker state is changed from lifecycle callbacks and is not
 * synchronized.
 */
package com.ralbelio.joker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ralbelio.joker.constants.Constants;
import com.ralbelio.joker.controller.OnlineParamController;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JokerApplication extends Application {

	/**
	 * Null until onCreate runs, so getApplication() must not be called before the application is
	 * created.
	 */
	private static JokerApplication sApplication = null;

	public static JokerApplication getApplication() {
		return sApplication;
	}

	public boolean isForceUpgrading = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the later steps so any of them that call getApplication() find this
		// instance.
		sApplication = this;
		// Registered in onCreate, before any activity is created, so the tracked list can start
		// complete.
		registerActivityLifecycleCallbacks(new ActivityTracker());

		// These options become the defaults for each display call that passes none of its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(Constants.CACHE_FOLDER)))
				.defaultDisplayImageOptions(options).build());

		new OnlineParamController().request();
	}

	public void runOnUiThread(Runnable runnable) {
		// Posting queues the task even when called on the main thread, so it runs after the
		// current work finishes.
		mHandler.post(runnable);
	}

	public void runOnUiThread(Runnable runnable, long delayMs) {
		mHandler.postDelayed(runnable, delayMs);
	}

	/**
	 * The activity resumed last; once it is destroyed, the newest one still open.
	 */
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	/**
	 * Every activity created and not yet destroyed, oldest first.
	 */
	public List<Activity> getActivities() {
		// A copy, so a caller looping over it is not disturbed when destroy callbacks remove
		// entries from the live list.
		return new ArrayList<>(mActivities);
	}

	private class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			mActivities.add(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			mCurrentActivity = activity;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			mActivities.remove(activity);
			if (mCurrentActivity == activity) {
				// Falls back to the newest open activity, not the last resumed: with A, B and C
				// open and C current, destroying C makes B current even before B resumes.
				mCurrentActivity = mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}

	/**
	 * Created with the instance, before onCreate, so runOnUiThread works once the application
	 * exists.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Activity> mActivities = new ArrayList<>();
	private Activity mCurrentActivity = null;
}
