/*
 * Inflates the about layout, titles its header and shows the installed version read from the
 * package manager.
 */
package com.ralbelio.joker.ui.common;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.ralbelio.joker.R;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.component.HeadBar;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		HeadBar headBar = new HeadBar(findViewById(R.id.header));
		headBar.setTitle("关于");

		// Stays empty if the lookup fails, so the label shows only its prefix.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.txt_version)).setText("版本 " + versionName);
	}
}
