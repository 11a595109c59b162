/*
 * Shows a full-screen upgrade prompt built from the "url" and "content" intent extras. The prompt
 * gives two exits. Cancel stops any download through VersionService and then quits the app through
 * AppExitService. Start hands a Version with the given url to VersionService.startDownload. The
 * back key is swallowed, so the user must pick one of the two buttons.
 */
package com.ralbelio.joker.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.joker.R;
import com.ralbelio.joker.service.AppExitService;
import com.ralbelio.joker.service.ServiceFactory;
import com.ralbelio.joker.service.VersionService;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.util.StringUtil;

public class ForceUpgradeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_upgrade);

		// Only url and a fixed display name are filled in; the Version is captured by the start
		// listener below.
		final VersionService.Version version = new VersionService.Version();
		version.url = getIntent().getStringExtra("url");
		version.name = "逗逼段子新版本下载";

		String content = getIntent().getStringExtra("content");
		TextView contentTextView = (TextView) findViewById(R.id.txt_upgrade_tip);
		contentTextView.setText(content);

		final VersionService service = (VersionService) ServiceFactory.getIns()
				.getService(VersionService.class);

		findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The download is cancelled before exit so no transfer keeps running after
						// the app quits.
						service.cancelDownload();
						((AppExitService) ServiceFactory.getIns()
								.getService(AppExitService.class)).exit();
					}
				}
		);

		findViewById(R.id.btn_start).setOnClickListener(

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A missing or empty "url" extra ends here with a toast instead of
						// starting a download.
						if (StringUtil.isEmpty(version.url)) {
							Toast.makeText(
									getApplication(),
									"下载链接无效，请尝试重新启动",
									Toast.LENGTH_SHORT
							).show();
						} else {
							service.startDownload(version);
						}
					}
				}
		);
	}

	/**
	 * Left empty so the back key cannot dismiss the upgrade screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
