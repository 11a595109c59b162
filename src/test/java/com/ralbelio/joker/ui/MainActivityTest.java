/*
 * Starts MainActivity and checks that it opens with only the Home tab selected and HomeFragment in
 * the content container. It also checks that back must be pressed twice to leave: the first press
 * shows a toast and keeps the activity open.
 */
package com.ralbelio.joker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.R;
import com.ralbelio.joker.ui.feed.HomeFragment;
import com.ralbelio.joker.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void opensOnHomeTabAndLeavesOnSecondBack() {
		MainActivity activity = startMain();
		run(2);

		int[] tabs = {R.id.btn_home, R.id.btn_image, R.id.btn_text, R.id.btn_me};
		for (int tab : tabs) {
			// Each tab's selected state must equal whether it is the Home tab.
			assertEquals(tab == R.id.btn_home, activity.findViewById(tab).isSelected());
		}
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.txt_content) instanceof HomeFragment);

		activity.onBackPressed();
		assertEquals("再次点击返回按键退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
