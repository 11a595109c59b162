/*
 * Wraps an already inflated header view and fills in its title, back button and action area. Every
 * lookup goes through the parent view given at construction, so the header layout must contain
 * txt_header, btn_back and a ViewGroup with id btn_action.
 */
package com.ralbelio.joker.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.R;

public class HeadBar {

	private View mParent;

	public HeadBar(View parent) {
		mParent = parent;
	}

	/**
	 * Besides the title, this binds the back button to finish whatever activity JokerApplication
	 * reports as current, so the button has no handler until setTitle runs.
	 */
	public void setTitle(String title) {
		TextView txtHeaderTitle = (TextView) mParent.findViewById(R.id.txt_header);
		txtHeaderTitle.setText(title);

		mParent.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JokerApplication.getApplication().getCurrentActivity().finish();
			}
		});
	}

	public void showBackButton(boolean show) {
		mParent.findViewById(R.id.btn_back).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Views are appended to the btn_action container, so repeated calls stack views rather than
	 * replacing earlier ones.
	 */
	public void showActionView(View view, ViewGroup.LayoutParams params) {
		ViewGroup parent = (ViewGroup) mParent.findViewById(R.id.btn_action);
		parent.addView(view, params);
	}

}
