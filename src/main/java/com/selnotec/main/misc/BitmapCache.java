/*
 * Shows video thumbnails in ImageViews and caches them in a key-to-SoftReference map. A hit is
 * shown at once. A miss shows a placeholder and queues one loader thread per key on a stack. A
 * single dispatcher thread, started by processQueue while loading is false, pops the newest key
 * and starts its loader, pausing 300 ms between starts and waiting while two loaders run. Each
 * loader caches its bitmap and posts the callback to the Handler created with this cache.
 */
package com.selnotec.main.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.webdisk.FileSelectVideoAlbumActivity;
import com.selnotec.main.core.MainApp;

import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class BitmapCache
{
	public final String logTag = getClass().getSimpleName();

	private Handler handler = new Handler();

	/**
	 * Soft references let the system reclaim bitmaps; a cleared reference counts as a miss and the
	 * thumbnail is loaded again.
	 */
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private boolean loading = false;
	private int activeLoads = 0;
	private Stack<String> pendingKeys = new Stack<String>();
	private HashMap<String, Thread> pendingThreads = new HashMap<String, Thread>();

	private synchronized void putCache(String key, Bitmap bmp)
	{
		if (TextUtils.isEmpty(key) || bmp == null)
			return;

		cache.put(key, new SoftReference<>(bmp));
	}

	public synchronized void clearCache()
	{
		if (cache != null)
			cache.clear();
	}

	public interface ImageLoadCallback {
		void onImageLoaded(ImageView imageView, Bitmap bmp, Object... objs);
	}

	public void loadImage(final ImageView imageView, final MainApp app, final String key, final ImageLoadCallback callback)
	{
		if (app == null || key == null || key.equals(""))
			return;

		AppLogger.logDebug("BitmapCache, videoID=" + key);

		SoftReference<Bitmap> imgRef;
		synchronized (this) {
			imgRef = cache.get(key);
		}
		if (imgRef != null) {
			Bitmap bmp = imgRef.get();
			if (bmp != null) {
				// On a hit, the callback runs on the caller's thread and the view is then set. On
				// a load, the callback runs later through the handler, possibly with a null
				// bitmap, and the view is not set here.
				if (callback != null)
					callback.onImageLoaded(imageView, bmp, key);

                imageView.setImageBitmap(bmp);
				return;
			}
		}
		imageView.setImageResource(R.drawable.icon_list_image);

		Thread loadThread = new Thread() {

            Bitmap thumbnail;
			@Override
			public void run()
			{
				synchronized (BitmapCache.this) { activeLoads++; }
				thumbnail =  MediaQueryUtil.createVideoThumbnail(app, key);
                if (thumbnail == null)
                    thumbnail = FileSelectVideoAlbumActivity.showProhibitDialog();
				if (thumbnail != null)
					putCache(key, thumbnail);

				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							callback.onImageLoaded(imageView, thumbnail, key);
						}
					});
				}

				synchronized (BitmapCache.this) { activeLoads--; }
			}
		};

		synchronized (this) {
		// If another key is on top, any older entry for this key is removed so that the push below
		// moves it to the top. For example, stack [a, b] with key a becomes [b, a]. If the key is
		// already on top, the earlier queued thread is kept and this new one is dropped.
		if (pendingKeys.size() != 0 && !pendingKeys.peek().equals(key)) {
			pendingKeys.remove(key);
			pendingThreads.remove(key);
		}

		if (pendingKeys.size() == 0 || !pendingKeys.contains(key)) {
			pendingKeys.push(key);
			pendingThreads.put(key, loadThread);
		}
		}

		processQueue();
	}
	
	private synchronized void processQueue()
	{
		if (!loading) {
			loading = true;
			new Thread() {
				@Override
				public void run()
				{
					// start at most two loads at a time, most recently requested first
					while (true) {
						boolean busy;
						synchronized (BitmapCache.this) {
							if (pendingKeys.isEmpty()) {
								// Clearing loading under the same lock as the empty check means
								// the next processQueue call starts a fresh dispatcher.
								loading = false;
								break;
							}
							// While two loaders are active, the dispatcher polls again every 300
							// ms.
							busy = activeLoads == 2;
						}
						if (busy) {
							SystemClock.sleep(300);
							continue;
						}

						String id = null;
						Thread thread;
						synchronized (BitmapCache.this) {
						try {
							id = pendingKeys.pop();
						} catch (EmptyStackException ex) {
							ex.printStackTrace();
							return;
						}

						// The loader is removed together with its key, so each queued loader is
						// started at most once.
						thread = pendingThreads.get(id);
						pendingThreads.remove(id);
						}
						if (thread != null)
							thread.start();

						SystemClock.sleep(300);
					}
				}
			}.start();
		}
	}
}
