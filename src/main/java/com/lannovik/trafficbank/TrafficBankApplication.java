/*
 * Sets up the image loader singleton once at process start. Its default display options cache
 * images in memory and on disk, so later ImageLoader.getInstance() display calls use them unless
 * they pass their own options.
 */
package com.lannovik.trafficbank;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TrafficBankApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化图片加载
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		ImageLoader.getInstance().init(config);
	}
}
