package com.welbeno.manga.bookstore;

import android.content.Context;

import java.io.File;

/**
 * The cache root that holds ImageLoader's folders.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	public File getFolder(String folder) {
		File dir = new File(cacheDir, folder);
		dir.mkdirs();
		return dir;
	}

	/** Deletes everything under the cache root. */
	public void clear() {
		delete(cacheDir);
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			delete(f);
			f.delete();
		}
	}
}
