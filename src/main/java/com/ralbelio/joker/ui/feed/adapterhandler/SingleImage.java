/*
 * Binds a feed with exactly one image. It sizes the image container to the small image's width and
 * height and centers it. It shows a placeholder until the asynchronous load completes. Tapping the
 * image opens the gallery on the big images at index 0.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbelio.joker.R;
import com.ralbelio.joker.model.Image;
import com.ralbelio.joker.ui.util.DefaultImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

class SingleImage extends AdapterHandler {
    public int itemViewType() {
        return ItemViewTypeSingleImage;
    }

    public int itemLayoutId() {
        return R.layout.lvitem_single_image;
    }

    public BaseViewHolder _createViewHolder(View root) {
        ViewHolder holder = new ViewHolder();
        holder.container = root.findViewById(R.id.layout_container);
        holder.placeHolder = root.findViewById(R.id.img_place_holder);
        holder.image = (ImageView)root.findViewById(R.id.img_image);
        return holder;
    }

    public void _setViewAction(BaseViewHolder holder, View root, int parentWidth) {
        // Uses the first image's small version; if there is none, the method returns before
        // touching the image views, leaving only the shared text and like/share binding.
        Image image = mFeedWrapper.feed.getImages().get(0).getSmall();
        if (image == null) {
            return;
        }

        final ViewHolder viewHolder = (ViewHolder)holder;

        // The placeholder is shown and the old drawable cleared before loading, so a reused row
        // does not show the previous feed's picture while the new one loads.
        viewHolder.placeHolder.setVisibility(View.VISIBLE);
        viewHolder.image.setImageDrawable(null);

        // The params copy the image view's current params, then take the small image's size. For
        // example, 300 by 200 makes the container 300 wide and 200 tall, centered horizontally.
        // They are applied to the container, not to the image view.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(viewHolder.image.getLayoutParams());
        param.width = image.getWidth();
        param.height = image.getHeight();
        param.gravity = Gravity.CENTER_HORIZONTAL;
        viewHolder.container.setLayoutParams(param);

        ImageLoader.getInstance().displayImage(image.getUrl(), viewHolder.image, new DefaultImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                viewHolder.placeHolder.setVisibility(View.GONE);
            }
        });

        setImageAction(viewHolder.image, mFeedWrapper.feed.getBigImages(), 0);
    }

    private static class ViewHolder extends BaseViewHolder {
        public View container;
        public View placeHolder;
        public ImageView image;
    }
}
