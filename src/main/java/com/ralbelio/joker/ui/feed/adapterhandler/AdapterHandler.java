/*
 * Binds one feed entry to a list row; subclasses chosen per feed kind supply the layout, extra
 * view lookups and extra binding through the underscore-prefixed hooks. A caller sets the wrapper,
 * controller and context, then calls createViewHolder on an inflated row and setViewAction to fill
 * it. createViewHolder asks _createViewHolder for the holder and then fills the shared fields.
 * setViewAction runs the subclass hook before the shared text, like and share binding. Image taps
 * open the gallery activity with the serialized image list and the tapped index.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.joker.R;
import com.ralbelio.joker.controller.FeedsController;
import com.ralbelio.joker.model.Feed;
import com.ralbelio.joker.model.Image;
import com.ralbelio.joker.ui.common.ImageGalleryActivity;
import com.ralbelio.joker.ui.util.BundleUtil;

import java.util.List;

public class AdapterHandler {

    /**
     * Row type codes reported by itemViewType, one per subclass; the base class reports the text
     * code.
     */
    protected final static int ItemViewTypeText = 0;
    protected final static int ItemViewTypeSingleImage = 1;
    protected final static int ItemViewTypeMultiImage = 2;

	protected FeedsController.FeedWrapper mFeedWrapper = null;
    protected FeedsController mController = null;
    protected Context mContext = null;

    public void setFeedWrapper(FeedsController.FeedWrapper feedWrapper) {
		mFeedWrapper = feedWrapper;
	}

    public void setController(FeedsController controller) {
        mController = controller;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int itemViewType() {
        return ItemViewTypeText;
    }

    /**
     * Returns 0 here, meaning no layout; each subclass returns its own row layout resource.
     */
    public int itemLayoutId() {
        return 0;
    }

    /**
     * The shared fields are assigned after the subclass hook builds the holder, so the hook must
     * return a non-null holder; the base default returns null, which would throw a
     * NullPointerException here.
     */
    public BaseViewHolder createViewHolder(View root) {
        BaseViewHolder holder = _createViewHolder(root);
        holder.txtContent = (TextView)root.findViewById(R.id.txt_content);

        holder.btnLike = root.findViewById(R.id.btn_like);
        holder.imgLike = (ImageView)root.findViewById(R.id.img_like);
        holder.txtLikeCount = (TextView)root.findViewById(R.id.txt_like_count);

        holder.btnShare = root.findViewById(R.id.btn_share);

        return holder;
    }

    public void setViewAction(BaseViewHolder holder, View root, int parentWidth) {
        _setViewAction(holder, root, parentWidth);
        // The feed is captured as final so the listeners act on this feed, while the like state is
        // read from mFeedWrapper at click time.
        final Feed feed = mFeedWrapper.feed;

        holder.txtLikeCount.setText(String.valueOf(feed.getLikeCount()));
        holder.txtContent.setText(feed.getContent());

        setLikeView(holder);

        // Toggles the like through the controller, then redraws the icon and count from the
        // wrapper, so the display shows whatever isLike and the like count hold once the
        // controller call returns.
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFeedWrapper.isLike) {
                    mController.unlike(feed);
                } else {
                    mController.like(feed);
                }
                setLikeView(holder);
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.share(feed);
            }
        });
    }

    protected BaseViewHolder _createViewHolder(View root) {
        return null;
    }

    protected void _setViewAction(BaseViewHolder holder, View root, int parentWidth) {
    }

    /**
     * Picks the filled or empty heart by isLike and refreshes the count; it runs both at bind time
     * and after each toggle.
     */
    private void setLikeView(BaseViewHolder holder) {
        if (mFeedWrapper.isLike) {
            holder.imgLike.setImageResource(R.drawable.ic_fav);
        } else {
            holder.imgLike.setImageResource(R.drawable.ic_fav_un);
        }
        holder.txtLikeCount.setText(String.valueOf(mFeedWrapper.feed.getLikeCount()));
    }

    /**
     * The list is serialized when the tap happens, so the gallery gets its contents at that
     * moment; position is the index to open at, for example 2 for the third thumbnail of a grid.
     */
    protected void setImageAction(View view, final List<Image> images, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String json = BundleUtil.serializeList(images);
                Intent intent = new Intent(mContext, ImageGalleryActivity.class);
                intent.putExtra("images", json);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
    }
}
