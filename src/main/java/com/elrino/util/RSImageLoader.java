package com.elrino.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.elrino.cache.Cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photos and logos off the main thread. A downloaded image is kept as a file and recorded in
 * the Cache, so the next load reads the file instead of the network.
 */
public class RSImageLoader {

	private static final String TAG = RSImageLoader.class.getSimpleName();
	private static final String IMAGES_DIR = "images";
	/**
	 * At most two downloads run at once; further requests wait in the executor's queue.
	 */
	private static final int NUM_LOAD_THREADS = 2;

	/**
	 * Null until globalInit; loading an image before then throws NullPointerException.
	 */
	private static File imagesDir;
	private static ExecutorService executor;
	private static Handler mainHandler;

	/**
	 * Called once at start, before any image is loaded.
	 */
	public static void globalInit(Context context) {
		// The system may clear the cache dir; loadBitmap then downloads the image again.
		imagesDir = new File(context.getCacheDir(), IMAGES_DIR);
		imagesDir.mkdirs();
		executor = Executors.newFixedThreadPool(NUM_LOAD_THREADS);
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Shows the image of url in imageView once it is loaded, unless the view has been bound to
	 * another url meanwhile (a recycled list row). With keepCopy the image is kept for later
	 * loads. The asset manager is the one of the calling screen.
	 */
	public static void loadSpeakerImage(AssetManager assets, final String url, final ImageView imageView,
			final boolean keepCopy) {
		// The tag marks the url this view now expects; a late result for an earlier url is
		// dropped.
		imageView.setTag(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, keepCopy);
				if (bitmap != null) {
					// Views may only be changed on the main thread.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	private static Bitmap loadBitmap(String url, boolean keepCopy) {
		// The name derives from the url's hash, so the same url always maps to the same file.
		File file = new File(imagesDir, Integer.toHexString(url.hashCode()));
		// Needs both the Cache record and the file; a record whose file has been cleared leads to
		// a new download.
		if (Cache.getInstance().checkImageIsCached(url) && file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			byte[] data = download(url);
			if (keepCopy) {
				FileOutputStream os = new FileOutputStream(file);
				os.write(data);
				os.close();
				Cache.getInstance().markImageIsCached(url);
			}
			// decodeByteArray returns null for data it cannot decode, and then nothing is shown.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.e(TAG, "Failed to load image " + url + ": " + e.getMessage());
			return null;
		}
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200, including redirects that were not followed, counts as a
			// failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Http status code: " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, length);
			}
			is.close();
			return bytes.toByteArray();
		} finally {
			// Runs on failure too, so the connection is always released.
			connection.disconnect();
		}
	}
}
