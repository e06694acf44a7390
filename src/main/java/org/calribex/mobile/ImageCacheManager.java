/*
 * Keeps downloaded bitmaps in a synchronized in-memory map backed by PNG files in the app's files
 * directory. Callers queue downloads with downloadImageToCache and read results with
 * getCachedImage, which checks memory first and then disk. A single worker thread drains the
 * queue, fetching each URL, decoding and storing the image, then notifying the listener on that
 * worker thread. The worker clears m_downloadThread and exits when the queue is empty, and the
 * next enqueue starts a fresh one.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class ImageCacheManager {
	public enum DownloadStatus { DOWNLOAD_STATUS_NONE, DOWNLOAD_STATUS_FAILED, DOWNLOAD_STATUS_COMPLETE }
	/**
	 * statusCode is the HTTP status, or 0 when the request threw before a status was read.
	 */
	public interface DownloadListener { public void onDownloadComplete(String name, DownloadStatus status, int statusCode); }
	/**
	 * One HttpClient serves every queued item for the lifetime of this thread.
	 */
	private class DownloadThread extends Thread {
		@Override public void run() {
            // create the client to do the downloading
			HttpClient http = new DefaultHttpClient();
			// The 30000 ms timeout covers opening the connection.
			http.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            // go through the queue of things to download
			while (true) {
				DownloadInformation info;
				// the queue is shared with downloadImageToCache: an empty queue ends this thread
				synchronized (ImageCacheManager.this) {
					// Emptiness is checked and m_downloadThread is cleared under the same lock as
					// downloadImageToCache, so a newly added item is always either taken by this
					// loop or causes a new thread to start.
					if (m_awaitingDownload.isEmpty()) {
						m_downloadThread = null;
						break;
					}
					info = m_awaitingDownload.removeFirst();
				}
				try {
                    // send the download request
					HttpGet request = new HttpGet(info.url);
					HttpResponse response = http.execute(request);
					int code = response.getStatusLine().getStatusCode();
                    // if we got a successful load then cache the image
					if (code == HttpStatus.SC_OK) {
						// Only a 200 response whose body decodes is stored, on disk first and then
						// in memory. A 200 that fails to decode is still reported as COMPLETE.
						Bitmap bmp = BitmapFactory.decodeStream(response.getEntity().getContent());
						if (bmp != null) {
							saveImage(info.name, bmp);
							m_imageCache.put(info.name, bmp);
						}
					}
					// Consuming the entity releases the connection so the next request can reuse
					// it.
					EntityUtils.consume(response.getEntity());
                    // push the status back to the listener
					if (info.listener != null)
						info.listener.onDownloadComplete(info.name, code == HttpStatus.SC_OK ? DownloadStatus.DOWNLOAD_STATUS_COMPLETE : DownloadStatus.DOWNLOAD_STATUS_FAILED, code);
				}
				catch (IllegalArgumentException e) {
					// Invalid URLs from HttpGet, client state errors and I/O failures all report
					// FAILED with status 0 and move on to the next item.
					if (info.listener != null)
                        info.listener.onDownloadComplete(info.name, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
				}
				catch (IllegalStateException e) {
					if (info.listener != null)
						info.listener.onDownloadComplete(info.name, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
				}
				catch (IOException e) {
					if (info.listener != null)
						info.listener.onDownloadComplete(info.name, DownloadStatus.DOWNLOAD_STATUS_FAILED, 0);
				}
                // pause briefly between downloads
				try { Thread.sleep(10); } catch (InterruptedException e) { }
			}		
		}
	}
	
	/**
	 * Written by the worker and read by getCachedImage on other threads, hence the synchronized
	 * map; the queue is guarded by the instance lock instead.
	 */
	private Map<String, Bitmap> m_imageCache;
    private LinkedList<DownloadInformation> m_awaitingDownload;
	private Context m_ctx;
	private DownloadThread m_downloadThread;
	
	protected ImageCacheManager() {
	}
	
	protected ImageCacheManager(Context ctx) {
		m_ctx = ctx;
		m_imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
		m_awaitingDownload = new LinkedList<DownloadInformation>();
		m_downloadThread = null;
	}
	
	private static ImageCacheManager instance = null;
	/**
	 * returns a singular instance of this object
	 */
	public static ImageCacheManager getInstance(Context ctx) {
		// Only the first caller's context is kept, and later ctx arguments are ignored.
		if (instance == null) instance = new ImageCacheManager(ctx);
		return instance;
	}
	
	/**
	 * The name is used directly as the file name, replacing any earlier file, and write failures
	 * are silently dropped.
	 */
	private void saveImage(String name, Bitmap image) {
		File file = new File(m_ctx.getFilesDir(), name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when the file is missing or undecodable, and the result is never added to
	 * m_imageCache, so each miss reads disk again.
	 */
	private Bitmap loadImage(String name) {
		Bitmap out = null;
		File file = new File(m_ctx.getFilesDir(), name);
		try {
			FileInputStream in = new FileInputStream(file);
			out = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
		}
		return out;
	}

    private class DownloadInformation {
        public final DownloadListener listener;
        public final String name;
        public final String url;
        public DownloadInformation(DownloadListener listener, String name, String url) {
            this.listener = listener; this.name =name; this.url = url;
        }
    }
	
	public synchronized void downloadImageToCache(DownloadListener listener, String name, String url) {
        m_awaitingDownload.add(new DownloadInformation(listener, name, url));
		if (m_downloadThread == null || !m_downloadThread.isAlive()) {
			m_downloadThread = new DownloadThread();
			m_downloadThread.start();
		}
	}
	
	public Bitmap getCachedImage(String name) {
		return m_imageCache.get(name) != null ? m_imageCache.get(name) : loadImage(name);
	}
}
