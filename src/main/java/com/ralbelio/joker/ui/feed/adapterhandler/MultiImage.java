/*
 * Binds a feed with two or more images as a grid of thumbnails. _createViewHolder finds the grid
 * layout. Each bind resets and refills the grid with one inflated image cell per small image. Each
 * cell loads asynchronously and hides its placeholder when loading completes. Tapping cell i opens
 * the gallery on the big-image list at index i, so the small and big lists are paired by position.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralbelio.joker.R;
import com.ralbelio.joker.model.Image;
import com.ralbelio.joker.ui.util.DefaultImageLoadingListener;
import com.ralbelio.joker.ui.widget.SquaresGridLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MultiImage extends AdapterHandler {
    public int itemViewType() {
        return ItemViewTypeMultiImage;
    }

    public int itemLayoutId() {
        return R.layout.lvitem_multi_image;
    }

    public BaseViewHolder _createViewHolder(View root) {
        ViewHolder holder = new ViewHolder();
        holder.images = (SquaresGridLayout)root.findViewById(R.id.layout_images);
        return holder;
    }

    public void _setViewAction(BaseViewHolder holder, View root, int parentWidth) {
        ViewHolder viewHolder = (ViewHolder)holder;
        initGridLayout(root, parentWidth, viewHolder.images, mFeedWrapper.feed.getSmallImages(), mFeedWrapper.feed.getBigImages());
    }

    private static class ViewHolder extends BaseViewHolder {
        public SquaresGridLayout images;
    }

    private void initGridLayout(View parent, int parentWidth, SquaresGridLayout layout, List<Image> smallImages, List<Image> bigImages) {
        // The grid is reset and given the row and its width before any cells are added, because
        // the same holder is bound again for each feed it shows.
        layout.reset();
        layout.setParent(parent);
        layout.setParentWidth(parentWidth);

        for (int i = 0; i < smallImages.size(); i++) {
            final Image image = smallImages.get(i);

            View container = LayoutInflater.from(mContext).inflate(R.layout.layout_image, null);
            layout.addView(container);

            final View imagePlaceHolder = container.findViewById(R.id.img_place_holder);
            ImageView imageView = (ImageView)container.findViewById(R.id.img_image);
            // The placeholder is captured per cell, so each load completion hides only its own
            // cell's placeholder.
            ImageLoader.getInstance().displayImage(image.getUrl(), imageView, new DefaultImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imagePlaceHolder.setVisibility(View.GONE);
                }
            });

            // Index i pairs this thumbnail with the big image at the same position in bigImages.
            setImageAction(imageView, bigImages, i);
        }
    }
}
