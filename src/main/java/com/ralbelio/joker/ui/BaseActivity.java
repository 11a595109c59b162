package com.ralbelio.joker.ui;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

	private boolean mSelfStat = false;

	/**
	 * Marks a screen that reports its own statistics.
	 */
	protected void setSelfStat(boolean selfStat) {
		mSelfStat = selfStat;
	}
}
