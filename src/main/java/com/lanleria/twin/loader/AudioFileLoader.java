/*
 * Downloads files by URL into a disc cache and reports progress to a FileLoadingListener. One
 * shared instance is created lazily; its cache and downloader come from universal-image-loader
 * factories. loadFile reports a cache hit at once. Otherwise it starts a DownloaderTask, which
 * streams the URL into the cache's file on a worker thread. On success, the task registers the
 * file in the cache and reports completion.
 */
package com.lanleria.twin.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class AudioFileLoader {

	private static final String TAG = AudioFileLoader.class.getSimpleName();
	
	/**
	 * volatile makes a fully constructed and initialised instance visible to threads that skip the
	 * lock in getInstance.
	 */
	private static volatile AudioFileLoader instance;
	
	
	/** Returns singleton class instance */
	public static AudioFileLoader getInstance(Context context) {
		if (instance == null) {
			// The null check is repeated under the lock, so only one instance is built and init
			// runs once. Only the context from that first call is used.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new AudioFileLoader();
					instance.init(context);
				}
			}
		}
		return instance;
	}

	
	/**
	 * The file count and discCacheSize go to createDiscCache. No code assigns discCacheSize, so it
	 * stays 0.
	 */
	private int discCacheFileCount = 10;
	private int discCacheSize;
	private FileNameGenerator discCacheFileNameGenerator;
	protected static final int BUFFER_SIZE = 8192;

	private DiscCacheAware discCache;
	private ImageDownloader downloader;

	protected AudioFileLoader() {
	}

	/**
	 * A file-name generator and cache are created only when none are set; the downloader is built
	 * from the same context.
	 */
	private void init(Context context) {
		if (discCache == null) {
			if (discCacheFileNameGenerator == null) {
				discCacheFileNameGenerator = DefaultConfigurationFactory
						.createFileNameGenerator();
			}
			discCache = DefaultConfigurationFactory.createDiscCache(context,
					discCacheFileNameGenerator, discCacheSize,
					discCacheFileCount);
		}
		downloader = new BaseImageDownloader(context);
	}


	public void loadFile(String url, FileLoadingListener listener) {
		// file already cached -> report completion, otherwise download it
		File fl = discCache.get(url);
		if (fl != null && fl.exists()) {
			// On a cache hit the listener is called synchronously on the caller's thread, and no
			// task is started.
			if (listener != null) {
				listener.onLoadingComplete(url, fl);
			}
		} else {
			DownloaderTask task = new DownloaderTask(url, fl, listener);
			task.execute(url);

		}
	}

	/**
	 * Carries the URL, target file and listener from loadFile to the worker thread and back to
	 * onPostExecute.
	 */
	class DownloaderTask extends AsyncTask<String, Long, File> {
		FileLoadingListener listener;
		File targetFile;
		String url;

		public DownloaderTask(String url, File fl, FileLoadingListener listener) {
			this.targetFile = fl;
			this.url = url;
			this.listener = listener;
		}

		@Override
		protected File doInBackground(String... params) {
			if (listener != null) {
				// The started callback runs on the background thread, not the UI thread.
				listener.onLoadingStarted(url);
			}
			InputStream is = null;
			try {

				is = downloader.getStream(params[0], null);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
				try {
					IoUtils.copyStream(is, os);
				} finally {
					// Closing the buffered stream flushes its last bytes before the file is
					// returned as complete.
					IoUtils.closeSilently(os);
				}
			} catch (Exception e) {
				Log.e(TAG,
						"cant load file; url=" + params[0] + "; error="
								+ e.getMessage());
				if (listener != null) {
					// An IOException is reported as IO_ERROR; any other exception is reported as
					// UNKNOWN. This callback also runs on the worker thread.
					listener.onLoadingFailed(url, new FailReason(e instanceof IOException ? FailReason.FailType.IO_ERROR : FailReason.FailType.UNKNOWN, e));
				}
				// drop the partial file so it is not taken for a cached one
				if (targetFile != null) {
					targetFile.delete();
				}
				// Returning null makes onPostExecute skip both the cache put and the completion
				// callback.
				return null;
			} finally {
				// The network stream is closed on both the success and the failure paths.
				IoUtils.closeSilently(is);
			}
			return targetFile;
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so completion is reported there, after the file
			// is registered in the cache.
			if (result != null) {
				discCache.put(url, targetFile);
				if (listener != null) {
					listener.onLoadingComplete(url, targetFile);
				}
			}
		}
		
	}

}
