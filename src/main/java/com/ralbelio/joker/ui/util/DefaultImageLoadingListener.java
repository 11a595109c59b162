package com.ralbelio.joker.ui.util;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * An image loading listener that does nothing unless a step is overridden.
 */
public class DefaultImageLoadingListener extends SimpleImageLoadingListener {
}
