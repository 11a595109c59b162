/*
 * Shows a swipeable full-screen gallery of images passed in as a JSON list, opened at a given
 * page. The intent's "images" extra is parsed into mImages, which drives the pager adapter's page
 * count and the "n/total" index label. Each page loads its image through ImageLoader and finishes
 * the activity when tapped. A long-press context menu, registered only once a page's image has
 * loaded, copies that image's disk-cache file into Constants.IMAGE_FOLDER.
 */
package com.ralbelio.joker.ui.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.Constants;
import com.ralbelio.joker.model.Image;
import com.ralbelio.joker.ui.BaseActivity;
import com.ralbelio.joker.ui.util.DefaultImageLoadingListener;
import com.ralbelio.joker.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity {
	/**
	 * Replaced wholesale in onCreate by the parsed list; the adapter and setIndex both read its
	 * size.
	 */
	private List<Image> mImages = new ArrayList<Image>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);

		// target images and show position
		String json = getIntent().getStringExtra("images");
		mImages = new Gson().fromJson(json, new TypeToken<List<Image>>() {}.getType());
		// Missing "position" defaults to the first page; the same index seeds both the pager and
		// the label.
		int position = getIntent().getIntExtra("position", 0);

		// attach image adapter
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.addOnPageChangeListener(new ImageOnPageChangeListener());
		// The index is set explicitly below because setting the current item before any page
		// change need not fire onPageSelected.
		viewPager.setCurrentItem(position);

		// set index
		setIndex(position);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long-pressed view is attached as the item's action view, so onContextItemSelected
		// can reach the page's Image through its tag.
		menu.add(Menu.NONE, 0, Menu.NONE, "保存到本地").setActionView(v);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				View view = item.getActionView();
				Image image = (Image)view.getTag();
				// The file is looked up by the same URL the pager used to display the image, so it
				// refers to ImageLoader's cached copy.
				File oldFile = ImageLoader.getInstance().getDiskCache().get(image.getUrl());
				// The saved name is the cache file's own name plus ".png", so saving the same
				// image twice targets the same path.
				String target = Constants.IMAGE_FOLDER + "/" + oldFile.getName() + ".png";
				FileUtil.copyFile(oldFile.getAbsolutePath(), target);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Image image = mImages.get(position);
			View root = LayoutInflater.from(ImageGalleryActivity.this).inflate(R.layout.layout_big_image, null);
			final View imagePlaceHolder = root.findViewById(R.id.img_place_holder);
			final ImageView imageView = (ImageView) root.findViewById(R.id.img_image);
			// The tag carries the Image so the context-menu handler can recover which image was
			// long-pressed.
			imageView.setTag(image);

			container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			ImageLoader.getInstance().displayImage(image.getUrl(), imageView, new DefaultImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The context menu is registered only after a successful load, so saving is
					// not offered while the image is still loading.
					imagePlaceHolder.setVisibility(View.GONE);
					registerForContextMenu(imageView);
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			return root;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the inflated root view itself as the
			// page key.
			return view == object;
		}
	}

	private class ImageOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			setIndex(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private void setIndex(int position) {
		TextView txtIndex = (TextView) findViewById(R.id.txt_index);
		// Shows a 1-based position over the total; page 0 of 5 images reads "1/5".
		txtIndex.setText(String.format("%s/%s", position + 1, mImages.size()));
	}
}
