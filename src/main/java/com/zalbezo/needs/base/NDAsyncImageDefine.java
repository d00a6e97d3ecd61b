/*
 * Names the shapes an image handler can produce, as passed to
 * NDImageHandleInterface.handleBitmapShape.
 */
package com.zalbezo.needs.base;

public class NDAsyncImageDefine {

	public enum ImageType {
		RECTANGULAR_IMAGE,
		CICLE_IMAGE
	}
}
