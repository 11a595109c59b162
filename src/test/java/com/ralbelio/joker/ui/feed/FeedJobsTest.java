/*
 * Runs the feed screens end to end against the stub: tab paging with pull-up and pull-down, liking
 * and unliking, sharing, the image gallery with saving, and the liked list. Pulls are made by
 * calling the pull-to-refresh view's stored listener through reflection, not by touch. The stub's
 * counters (getLikes, getShares) show what reached the server. Its first home page is five feeds,
 * the first a text feed with 7 likes.
 */
package com.ralbelio.joker.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbelio.joker.AppTestBase;
import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.Constants;
import com.ralbelio.joker.data.Store;
import com.ralbelio.joker.data.api.LikeFeedApiStore;
import com.ralbelio.joker.controller.DefaultStoreListener;
import com.ralbelio.joker.model.Feed;
import com.ralbelio.joker.ui.common.ImageGalleryActivity;
import com.ralbelio.joker.ui.main.MainActivity;
import com.ralbelio.joker.ui.user.LoginActivity;
import com.ralbelio.joker.ui.widget.SquaresGridLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FeedJobsTest extends AppTestBase {

	/**
	 * Returns the inner ListView of whichever pull-to-refresh view ptr finds.
	 */
	private static ListView list(android.app.Activity activity) {
		return ptr(activity).getRefreshableView();
	}

	// the liked list's own container has the id of the list it holds
	private static PullToRefreshListView ptr(android.app.Activity activity) {
		// When R.id.list is not itself the pull-to-refresh view, it is the liked screen's
		// container, and the real view is found by the same id inside its first child.
		View view = activity.findViewById(R.id.list);
		return (PullToRefreshListView) (view instanceof PullToRefreshListView ? view
				: ((android.view.ViewGroup) view).getChildAt(0).findViewById(R.id.list));
	}

	@SuppressWarnings("unchecked")
	private static void pull(android.app.Activity activity, boolean up) throws Exception {
		PullToRefreshListView view = ptr(activity);
		// The library keeps its two-way listener in the private field mOnRefreshListener2, read
		// here by reflection; getDeclaredField throws NoSuchFieldException if that field is not
		// there.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view);
		// A pull up asks for the next page; a pull down reloads from the start.
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
	}

	/** The Home tab's list once its first page is in. */
	private static ListView homeList(MainActivity main) {
		ListView list = list(main);
		// Five is the size of the stub's first page.
		waitFor(() -> count(list) == 5);
		return list;
	}

	/**
	 * Reads back the resource id the like icon's drawable was created from, so tests can compare
	 * it with R.drawable ids.
	 */
	private static int favIcon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.img_like)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tabsListTheirFeedsPageByPage() throws Exception {
		MainActivity main = startMain();
		ListView list = homeList(main);
		// newest first: text, one image, text, two images, text
		assertNull(row(list, 0).findViewById(R.id.img_image));
		View single = row(list, 1).findViewById(R.id.layout_container);
		assertEquals(182, single.getLayoutParams().width);
		assertEquals(223, single.getLayoutParams().height);
		assertEquals(2, ((SquaresGridLayout) row(list, 3).findViewById(R.id.layout_images)).getChildCount());

		// A pull up appends the next page, taking the list from 5 to 10 rows; the pull down that
		// follows reloads and drops it back to the first 5.
		pull(main, true);
		waitFor(() -> count(list) == 10);
		pull(main, false);
		waitFor(() -> count(list) == 5);

		main.findViewById(R.id.btn_image).performClick();
		run(2);
		ListView images = list(main);
		waitFor(() -> count(images) == 5);
		// Each Image-tab row must have either a single-image container or an image grid.
		for (int i = 0; i < 5; i++) {
			assertTrue(row(images, i).findViewById(R.id.layout_container) != null
					|| row(images, i).findViewById(R.id.layout_images) != null);
		}

		main.findViewById(R.id.btn_text).performClick();
		run(2);
		ListView texts = list(main);
		waitFor(() -> count(texts) == 5);
		for (int i = 0; i < 5; i++) {
			assertNull(row(texts, i).findViewById(R.id.img_image));
		}

		// With the server stopped, a refresh fails: the toast shows, refreshing stops, and the
		// five text rows already shown stay.
		mServer.stop();
		pull(main, false);
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ptr(main).isRefreshing());
		assertEquals(5, count(texts));
	}

	@Test
	public void likeFlipsAtOnceAndKeepsAfterReload() throws Exception {
		login();
		MainActivity main = startMain();
		ListView list = homeList(main);
		View row = row(list, 0);
		assertEquals(R.drawable.ic_fav_un, favIcon(row));
		assertEquals("7", ((TextView) row.findViewById(R.id.txt_like_count)).getText().toString());

		// The icon and count change at once on click, from 7 to 8, before any answer comes;
		// waitFor then checks that the stub's count reached 8.
		row.findViewById(R.id.btn_like).performClick();
		assertEquals(R.drawable.ic_fav, favIcon(row));
		assertEquals("8", ((TextView) row.findViewById(R.id.txt_like_count)).getText().toString());
		waitFor(() -> mServer.getLikes(1) == 8);

		// After a reload the rebuilt first row still shows the liked icon and 8, so the like
		// survives a fresh page from the server.
		pull(main, false);
		run(5);
		waitFor(() -> count(list) == 5 && favIcon(row(list, 0)) == R.drawable.ic_fav);
		assertEquals("8", ((TextView) row(list, 0).findViewById(R.id.txt_like_count)).getText().toString());

		// A second click unlikes, and the stub's count goes back to 7.
		row(list, 0).findViewById(R.id.btn_like).performClick();
		waitFor(() -> mServer.getLikes(1) == 7);
	}

	@Test
	public void likeWithoutSessionOpensLogin() {
		MainActivity main = startMain();
		ListView list = homeList(main);
		View row = row(list, 0);
		// Signed out, the click starts LoginActivity; the stub count stays 7 and a freshly built
		// row still shows the unliked icon.
		row.findViewById(R.id.btn_like).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		run(2);
		assertEquals(7, mServer.getLikes(1));
		assertEquals(R.drawable.ic_fav_un, favIcon(row(list, 0)));
	}

	@Test
	public void shareOpensChooserAndCounts() {
		MainActivity main = startMain();
		ListView list = homeList(main);
		// Sharing starts a chooser around a send intent carrying the feed's text, and the stub's
		// share count for feed 1 then reaches 2.
		row(list, 0).findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("老师：你为什么上课睡觉？我：因为梦里有答案。", send.getStringExtra(Intent.EXTRA_TEXT));
		waitFor(() -> mServer.getShares(1) == 2);
	}

	@Test
	public void galleryShowsBigImagesAndSavesOne() {
		MainActivity main = startMain();
		ListView list = homeList(main);
		SquaresGridLayout grid = (SquaresGridLayout) row(list, 3).findViewById(R.id.layout_images);
		// Clicking the second image of the two-image grid in row 3 passes position 1; the gallery
		// index shows position plus one over the image count, so 2/2, and moving to page 0 shows
		// 1/2.
		grid.getChildAt(1).findViewById(R.id.img_image).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("position", -1));

		ImageGalleryActivity gallery = launch(ImageGalleryActivity.class, intent);
		TextView index = (TextView) gallery.findViewById(R.id.txt_index);
		assertEquals("2/2", index.getText().toString());
		((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewpager)).setCurrentItem(0);
		assertEquals("1/2", index.getText().toString());

		View page = ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.viewpager)).getChildAt(0);
		ImageView image = (ImageView) page.findViewById(R.id.img_image);
		// Saving waits until the page's placeholder is gone.
		waitFor(() -> page.findViewById(R.id.img_place_holder).getVisibility() == View.GONE);
		assertTrue(image.isLongClickable());
		// A RoboMenuItem with id 0 that carries the image as its action view is passed as the save
		// choice; exactly one non-empty file must then be in Constants.IMAGE_FOLDER.
		RoboMenuItem save = new RoboMenuItem(0);
		save.setActionView(image);
		assertTrue(gallery.onContextItemSelected(save));
		File[] saved = new File(Constants.IMAGE_FOLDER).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// A tap on the image closes the gallery.
		image.performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void likedListShowsLikesOrTip() {
		login();
		// Signed in with no likes, the liked screen shows the empty tip.
		LikedFeedActivity empty = launch(LikedFeedActivity.class, new Intent());
		run(10);
		View tip = empty.findViewById(R.id.txt_empty_tip);
		assertEquals("您还没有赞过，快去点个赞吧", ((TextView) tip).getText().toString());
		assertTrue(tip.isShown());

		Feed feed = new Feed();
		feed.setId(4);
		// Feed 4 is liked directly through LikeFeedApiStore, so a new liked screen must then list
		// that one feed with the liked icon.
		new LikeFeedApiStore().setFeed(feed).setListener(new DefaultStoreListener() {
			@Override
			protected void onDefaultSuccess(Store store) {
			}
		}).request();
		waitFor(() -> mServer.getLikes(4) == 2);

		LikedFeedActivity liked = launch(LikedFeedActivity.class, new Intent());
		assertEquals("我喜欢的", ((TextView) liked.findViewById(R.id.txt_header)).getText().toString());
		ListView list = list(liked);
		waitFor(() -> count(list) == 1);
		assertEquals(R.drawable.ic_fav, favIcon(row(list, 0)));
	}
}
