package com.welbeno.manga.bookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from one cache folder, downloading those not stored yet. Files are named by the
 * hash of their URL.
 */
public class ImageLoader {
	File folder;
	Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view was last asked to show, so a late download does not replace a newer one. */
	Map<ImageView, String> views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context, String folder) {
		this.folder = new FileCache(context).getFolder(folder);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap bitmap = decode(getFile(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap downloaded = decode(DownloadImage(url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (downloaded != null && url.equals(views.get(imageView))) {
							imageView.setImageBitmap(downloaded);
						}
					}
				});
			}
		}.start();
	}

	/** Downloads the image into the folder at once; callers run it off the UI thread. */
	public File DownloadImage(String url) {
		File file = getFile(url);
		if (file.exists())
			return file;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			// Delete cache may have removed the folder since the constructor made it.
			folder.mkdirs();
			File part = new File(folder, file.getName() + ".part");
			OutputStream os = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
			part.renameTo(file);
		} catch (IOException e) {
			Log.e("ImageLoader", "download failed " + url, e);
		}
		return file;
	}

	static Bitmap decode(File file) {
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	File getFile(String url) {
		return new File(folder, String.valueOf(url.hashCode()));
	}
}
