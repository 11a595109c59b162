package com.ralbelio.joker.service;

import android.app.Activity;

import com.ralbelio.joker.JokerApplication;

/**
 * Leaves the app by finishing every activity it has open.
 */
public class AppExitService {

	AppExitService() {
	}

	public void exit() {
		for (Activity activity : JokerApplication.getApplication().getActivities()) {
			activity.finish();
		}
	}
}
