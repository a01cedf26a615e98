/*
 * Captures a directory's total and available byte counts from StatFs when it is created, falling
 * back to zero for both when they cannot be read.
 */
package com.fentenix.storage;

import android.os.StatFs;

import java.io.File;

/**
 * Object which holds a storage directory and its statistics. 
 *
 */
public final class StorageStats {
	private File directory;
	private long availableBytes;
	private long totalBytes;

	public static StorageStats forPath(File dir) {

		StorageStats result = new StorageStats();
		result.directory = dir;

		try {
			StatFs stat = new StatFs(dir.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();

			// Bytes are the block count times the block size; for example, 1000 available blocks
			// of 4096 bytes give 4,096,000.
			result.totalBytes = totalBlocks * blockSize;
			result.availableBytes = availableBlocks * blockSize;
		} catch (Exception e) {
			// Any failure, including a null dir, leaves both counts at 0; directory still holds
			// the argument, so toString prints NULL for a null dir.
			result.availableBytes = 0;
			result.totalBytes = 0;
		}

		return result;
	}

	public final long getAvailableBytes() {
		return availableBytes;
	}

	@Override
	public final String toString() {
		return String.format("[%s : %d / %d]",
				directory == null ? "NULL" : directory.getAbsolutePath(),
				availableBytes, totalBytes);
	}

}
