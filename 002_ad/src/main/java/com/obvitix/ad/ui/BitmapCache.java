/*
 * Volley image cache that keeps bitmaps by URL in one LRU cache shared by every instance, created
 * by the first constructor call.
 */
package com.obvitix.ad.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

class BitmapCache implements ImageLoader.ImageCache
{
	private static LruCache sCache;
	private static int maxSize = 10 * 1024 * 1024; // 10M

	public BitmapCache()
	{
		if (sCache == null)
		{
			sCache = new LruCache<String, Bitmap>(maxSize)
			{
				protected int sizeOf(String key, Bitmap value)
				{
					// Entries are weighed in bytes, so the 10M limit caps pixel memory rather than
					// the bitmap count.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return (Bitmap) sCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		if (bitmap != null)
		{
			sCache.put(url, bitmap);
		}
	}

}
