// Stand-in for UIL's older DiscCacheUtils (UIL 1.9.3 ships only DiskCacheUtils): hands on to it.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class DiscCacheUtils
{
	private DiscCacheUtils()
	{
	}

	public static boolean removeFromCache(String imageUri, DiskCache diskCache)
	{
		return DiskCacheUtils.removeFromCache(imageUri, diskCache);
	}
}
