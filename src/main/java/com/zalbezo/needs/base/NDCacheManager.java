/*
 * Lazily creates one shared instance. init must run before getImageLoader is used, or that returns
 * null. Each call to init builds a new request queue and an empty cache.
 */
package com.zalbezo.needs.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's image loader: a Volley request queue with an in-memory bitmap cache.
 */
public class NDCacheManager {

	public enum CacheType {
		MEMORY
	}

	private static NDCacheManager instance;
	private ImageLoader imageLoader;

	public static synchronized NDCacheManager getInstance() {
		if (instance == null) {
			instance = new NDCacheManager();
		}
		return instance;
	}

	/**
	 * Builds the loader with a memory cache of cacheSize bytes. Only the MEMORY type exists, so
	 * the disk settings (path, format, quality) are not used.
	 */
	public void init(Context context, String path, int cacheSize, Bitmap.CompressFormat format,
			int quality, CacheType type) {
		RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
		// cacheSize counts bytes because sizeOf returns each bitmap's byte size; the least
		// recently used entries are evicted once the total passes it.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height: a 100x100 ARGB_8888 bitmap counts 40,000 bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				// The key string comes from the ImageLoader, so lookups use whatever key it builds
				// for each request.
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
