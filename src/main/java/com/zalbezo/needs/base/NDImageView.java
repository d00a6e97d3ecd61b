/*
 * setImageUrl stores the handler settings and the setImageBitmap override applies them.
 * NetworkImageView delivers loaded images through setImageBitmap, so each bitmap set on this view
 * is scaled and shaped when a handler exists.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView whose loaded bitmap can be reworked (scaled, cut round) by a handler.
 */
public class NDImageView extends NetworkImageView {

	private NDImageHandleInterface handler;
	private NDAsyncImageDefine.ImageType imageType;
	private int width;
	private int height;

	public NDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads url through the loader (which caches every image in memory, so cache has no further
	 * effect); the loaded bitmap goes through handler.scaleBitmap(bitmap, width, height) and
	 * handler.handleBitmapShape(bitmap, imageType) when a handler is given.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, int width, int height,
			boolean cache, NDAsyncImageDefine.ImageType imageType, NDImageHandleInterface handler) {
		this.handler = handler;
		this.imageType = imageType;
		this.width = width;
		this.height = height;
		// The fields are set before loading, so a cached bitmap delivered during this call already
		// goes through the handler.
		setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null && handler != null) {
			// A null result from either step keeps the bitmap from the stage before; a null bitmap
			// skips both steps.
			Bitmap scaled = handler.scaleBitmap(bm, width, height);
			if (scaled != null) {
				bm = scaled;
			}
			Bitmap shaped = handler.handleBitmapShape(bm, imageType);
			if (shaped != null) {
				bm = shaped;
			}
		}
		super.setImageBitmap(bm);
	}
}
