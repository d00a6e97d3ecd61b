/*
 * NDImageView calls these in two steps: scaleBitmap first, then handleBitmapShape on the scaled
 * result.
 */
package com.zalbezo.needs.base;

import android.graphics.Bitmap;

/**
 * Reworks a loaded image; returning null keeps the bitmap as it is.
 */
public interface NDImageHandleInterface {

	Bitmap scaleBitmap(Bitmap bitmap, int width, int height);

	Bitmap handleBitmapShape(Bitmap bitmap, NDAsyncImageDefine.ImageType imageType);
}
