/*
 * Handler for text-only feeds: it uses the text row layout and an empty holder, so only the shared
 * content, like and share binding applies.
 */
package com.ralbelio.joker.ui.feed.adapterhandler;

import android.view.View;

import com.ralbelio.joker.R;

class Text extends AdapterHandler {
    public int itemViewType() {
        return ItemViewTypeText;
    }

    public int itemLayoutId() {
        return R.layout.lvitem_text;
    }

    public BaseViewHolder _createViewHolder(View root) {
        return new ViewHolder();
    }

    private static class ViewHolder extends BaseViewHolder {
    }
}
