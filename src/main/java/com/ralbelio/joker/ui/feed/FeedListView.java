/*
 * Presents a pull-to-refresh list of feeds for one FeedType and FeedSort and acts as the
 * FeedsController's presenter. The controller is built with this object and reports back through
 * onDataChanged and onFail. onDataChanged rebuilds one AdapterHandler per feed, and the adapter
 * reads mHandlers for row count and view type. It also reads the controller for each row's feed,
 * so both must stay index-aligned. create must run before refresh or any controller callback, as
 * those use mListView and mActivity.
 */
package com.ralbelio.joker.ui.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbelio.joker.JokerApplication;
import com.ralbelio.joker.R;
import com.ralbelio.joker.constants.FeedSort;
import com.ralbelio.joker.constants.FeedType;
import com.ralbelio.joker.controller.FeedsController;
import com.ralbelio.joker.data.ErrorMessage;
import com.ralbelio.joker.model.Feed;
import com.ralbelio.joker.ui.feed.adapterhandler.AdapterHandler;
import com.ralbelio.joker.ui.feed.adapterhandler.BaseViewHolder;
import com.ralbelio.joker.ui.feed.adapterhandler.Factory;
import com.ralbelio.joker.util.DebugUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FeedListView implements IFeedListPresenter {

	private Activity mActivity = null;
	private FeedsController mController = new FeedsController(this);
	private ListViewAdapter mListAdapter = new ListViewAdapter();
	/**
	 * One handler per controller feed, in the same order; rebuilt from scratch on every data
	 * change.
	 */
	private List<AdapterHandler> mHandlers = new ArrayList<AdapterHandler>();

	private PullToRefreshListView mListView;

	public FeedListView(FeedType type, FeedSort sort) {
		mController.setFeedType(type).setFeedSort(sort);
	}

	public View create(Activity activity, ViewGroup container) {
		mActivity = activity;

		View root = LayoutInflater.from(mActivity).inflate(R.layout.layout_pull_listview, container, false);

		mListView = (PullToRefreshListView) root.findViewById(R.id.list);
		// BOTH enables pull-down and pull-up, which RefreshListener maps to reList and list
		// respectively.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mListAdapter);
		mListView.setOnRefreshListener(new RefreshListener());

		View emptyView = root.findViewById(R.id.layout_empty_background);
		// Only the Like sort gets a custom empty-list tip; other sorts keep the layout's default
		// text.
		if (mController.getFeedSort() == FeedSort.Like) {
			((TextView)emptyView.findViewById(R.id.txt_empty_tip)).setText("您还没有赞过，快去点个赞吧");
		}
		mListView.setEmptyView(emptyView);

		return root;
	}

	public void refresh() {
		// delay, promise on ui thread
		JokerApplication.getApplication().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loading happens only when no feeds are held yet, so calling refresh again after
				// data has arrived does nothing.
				if (mController.getFeedsCount() == 0) {
					if (mListView != null) {
						mListView.setRefreshing(true);
						// a manual setRefreshing calls no refresh listener: load here
						mController.reList();
					}
				}
			}
		}, 300);
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public void onDataChanged() {
		// The spinner is stopped only if one is showing, because data can also change without a
		// pull.
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}

		mHandlers.clear();

		// Each feed gets a handler chosen by Factory.create, given the activity and controller it
		// needs to bind rows and act on them.
		for (int i = 0; i < mController.getFeedsCount(); i++) {
			FeedsController.FeedWrapper feed = mController.getFeed(i);
			AdapterHandler handler = Factory.create(feed);
			handler.setContext(mActivity);
			handler.setController(mController);

			mHandlers.add(handler);
		}

		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFail(ErrorMessage msg, String op, Object data) {
		// Only a failed "list" operation ends the refresh spinner; failures of other operations
		// just show the toast.
		if ("list".equals(op) && mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}
		Toast.makeText(mActivity, msg.getMessage(), Toast.LENGTH_SHORT).show();
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			// BaseAdapter requires every itemViewType a handler returns to fall in 0..2 for this
			// count of three.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			AdapterHandler handler = mHandlers.get(position);
			return handler.itemViewType();
		}

		@Override
		public int getCount() {
			return mHandlers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedsController.FeedWrapper feedWrapper = mController.getFeed(position);
			final Feed feed = feedWrapper.feed;
			final AdapterHandler handler = mHandlers.get(position);

			BaseViewHolder viewHolder = null;
			// Recycled views keep their holder in the tag; this reuse is sound only because
			// getItemViewType keeps different layouts from being recycled into each other.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(handler.itemLayoutId(), null);
				viewHolder = handler.createViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BaseViewHolder) convertView.getTag();
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugUtil.log(feed.toString());
				}
			});

			// The parent's width is passed so handlers can size row contents to the list's current
			// width.
			handler.setViewAction(viewHolder, convertView, parent.getWidth());
			return convertView;
		}

	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mController.reList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mController.list();
		}
	}
}
