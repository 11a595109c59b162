/*
 * Checks that with the stub API stopped and the joker.fake system property set, the Home list
 * still fills with four feeds, and that each row lays out its images as expected. The property and
 * the image loader's network block are reset in a finally block, so later tests in the same JVM
 * run with the normal settings.
 */
package com.ralbelio.joker.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.R;
import com.ralbelio.joker.ui.main.MainActivity;

import org.junit.Test;

public class FakeResultTest extends AppTestBase {

	@Test
	public void homeShowsTheFakePageWithNoServer() {
		// The stub is stopped before the activity starts, so any rows that appear cannot have come
		// from it.
		mServer.stop();
		System.setProperty("joker.fake", "true");
		ImageLoader.getInstance().denyNetworkDownloads(true); // the fake images are on outside hosts
		try {
			MainActivity main = startMain();
			ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
			// The list fills asynchronously, so the test waits until all four rows are in before
			// reading them.
			waitFor(() -> count(list) == 4);
			assertEquals(2, ((ViewGroup) row(list, 0).findViewById(R.id.layout_images)).getChildCount());
			assertEquals(365, row(list, 1).findViewById(R.id.layout_container).getLayoutParams().width);
			assertNull(row(list, 2).findViewById(R.id.img_image));
			assertEquals(5, ((ViewGroup) row(list, 3).findViewById(R.id.layout_images)).getChildCount());
		} finally {
			System.clearProperty("joker.fake");
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
	}
}
