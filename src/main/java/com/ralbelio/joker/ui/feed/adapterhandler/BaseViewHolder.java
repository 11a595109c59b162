/*
 * Holds the row views shared by every feed kind: content text, like button, like icon and count,
 * and share button; subclasses add their own.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder {
    public TextView txtContent = null;
    public View btnLike = null;
    public ImageView imgLike = null;
    public TextView txtLikeCount = null;
    public View btnShare = null;
}
