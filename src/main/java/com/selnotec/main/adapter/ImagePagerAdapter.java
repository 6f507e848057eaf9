/*
 * Feeds a ViewPager with one page per entry of imageUrls, where each page shows a local thumbnail
 * first and then loads the full image through xUtils BitmapUtils. A loaded image is shown either
 * as a zoomable PhotoView bitmap or, when the disk-cached file is a GIF, in a GifView advanced by
 * a background sleep thread posting to a Handler. PageHolder inflates and wires each page once.
 * Destroyed pages go back to recycledHolders for reuse, and holderMap maps each page view to its
 * holder so destroyItem and finishUpdate can reach it. Clicks, long clicks and image events are
 * forwarded to the UploadCallback listener or open PhotoPreviewMenu. localPaths, and largeUrls
 * when not null, are indexed by the same position as imageUrls.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraVik.widget.GifView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.widget.menu.optionmenu.PhotoPreviewMenu;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.text.MessageFormat;
import java.util.LinkedList;

/**
 * Suppresses the lint warning raised for the anonymous Handler subclass that bind creates for
 * every page.
 */
@SuppressLint("HandlerLeak")
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Passed unchanged to every BitmapUtils.display call made by bind.
     */
    private BitmapDisplayConfig displayConfig;
    private BitmapUtils bitmapUtils;
    private String[] imageUrls;
    private String[] localPaths;
    private String[] largeUrls;
    private UploadCallback listener;
    private BaseActivity activity;
    private String fingerprint;
    private String ownerId;
    private int menuType;
    /**
     * Static bitmaps whose width or height exceeds this value are scaled down before display; GIFs
     * are not checked against it.
     */
    private int maxBitmapSize;
    /**
     * Last page index seen by finishUpdate, so that zoom is reset once per page change rather than
     * on every update pass.
     */
    private int currentPage;

    /**
     * Keyed by the page view that instantiateItem returns, so destroyItem can recover the holder
     * from the pager's object, and read by index in finishUpdate.
     */
    private HashList<View, PageHolder> holderMap;
    /**
     * Filled at the tail by destroyItem and popped from the head by instantiateItem, so holders
     * are reused in the order their pages were destroyed.
     */
    private LinkedList<PageHolder> recycledHolders;
    private LayoutInflater inflater;

    /**
     * Static, so one flag controls the frame threads of every adapter instance. Each thread reads
     * it after every sleep and exits as soon as it is false or its GIF view left the window.
     */
    private static boolean isAnimating = false;
    /**
     * One field shared by every page's frame thread; onLoadCompleted sets it to 33 ms before
     * starting a thread.
     */
    private int frameDelay;

    @Override
    public int getCount() {
        // The page count comes from imageUrls alone, so localPaths must be at least as long or
        // instantiateItem fails on the higher positions.
        return imageUrls.length;
    }

    @Override
    public void startUpdate(View view) {
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        AppLogger.logInfo("ImagePagerAdapter, instantiateItem, availableSize=" + recycledHolders.size());
        PageHolder holder;
        // A recycled holder keeps the listeners and visibility from its last page; bind resets
        // both before the new load starts.
        if (recycledHolders.size() > 0) {
            holder = recycledHolders.pop();
        } else {
            holder = new PageHolder(view);
        }

        View imageLayout = holder.view;
        // The view is both the holderMap key and the object returned to the pager, which is what
        // isViewFromObject compares.
        holderMap.putLast(imageLayout, holder);
        holder.position = position;

        String url = imageUrls[position];
        String localPath = localPaths[position];
        // A null largeUrls array becomes an empty string, which makes bind fall back to the normal
        // url.
        String largeUrl = largeUrls == null ? "" : largeUrls[position];
        holder.bind(url, localPath, largeUrl);
        // Added here because PageHolder inflates with attachToRoot false.
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View imageLayout = (View) object;
        container.removeView(imageLayout);
        // The view leaves the container, but its holder is queued for the next instantiateItem
        // rather than dropped.
        recycledHolders.addLast(holderMap.get(imageLayout));
    }

    @Override
    public void finishUpdate(@NonNull View container) {
        // 翻页后，重置所有PhotoView
        int page = ((ViewPager) container).getCurrentItem();
        // While the current item is unchanged (including the first pass, when it still equals
        // currentPage's initial value), zoom is left alone.
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        for (int i=0; i<holderMap.size(); ++i) {
            PageHolder holder = holderMap.getAt(i);
            // Resets every holder in holderMap, not only the page that was left.
            holder.photoView.resetScale();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input, so pages are rebuilt from the
        // arrays after a restore.
        return null;
    }

    private class PageHolder {
        PhotoView photoView;
        View view;
        ProgressBar progressBar;
        TextView loadingText;
        RelativeLayout gifContainer;
        GifView gifView;
        RelativeLayout thumbContainer;
        ImageView thumbView;
        int position;

        PageHolder(ViewGroup parent) {
            // The parent is passed only for layout parameters; instantiateItem attaches the view
            // itself.
            view = inflater.inflate(R.layout.item_pager_image, parent, false);
            photoView = (PhotoView) view.findViewById(R.id.image);
            gifContainer = (RelativeLayout) view.findViewById(R.id.rl_gifview_image);
            gifView = (GifView) view.findViewById(R.id.gifview_image);
            thumbContainer = (RelativeLayout) view.findViewById(R.id.rl_thum_photo);
            thumbView = (ImageView) view.findViewById(R.id.imageView_thum_photo);

            // Sets the PhotoView zoom levels to 2x and 5x.
            photoView.setMidScale(2);
            photoView.setMaxScale(5);
            progressBar = null;
            progressBar = (ProgressBar) view.findViewById(R.id.loading);
            loadingText = (TextView) view.findViewById(R.id.textView_loading);
            // Matches the 0–100 percent value that onLoading computes.
            progressBar.setMax(100);
        }

        void bind(String url, String localPath, String largeUrl) {
            // Created on the thread that calls bind; every message, whatever its contents, redraws
            // the GIF and advances it one frame.
            Handler handler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    gifView.invalidate();
                    gifView.nextFrame();
                }
            };

            // The large URL is used only if it names an existing file; for example, an empty or
            // missing path makes the full load use url.
            if (largeUrl == null || "".equals(largeUrl) || !FileUtil.fileExists(largeUrl)) {
                largeUrl = url;
            }

            Bitmap bitmap = null;
            // Decoded synchronously at full size on the calling thread; a missing or undecodable
            // file leaves bitmap null.
            if (localPath != null && !"".equals(localPath) && FileUtil.fileExists(localPath)) {
                bitmap = BitmapFactory.decodeFile(localPath);
            }

            if (bitmap == null) {
                AppLogger.logInfo("不存在图片 :" + localPath);
                // Listeners are cleared as well, because a recycled holder would otherwise keep
                // the ones set for its previous page.
                thumbView.setImageResource(R.drawable.image_black_default_loading);
                thumbContainer.setOnClickListener(null);
                thumbView.setOnClickListener(null);
            } else {
                thumbView.setImageBitmap(bitmap);
                thumbContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                });
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                });
            }
            // 初始状态，大图隐藏
            gifContainer.setVisibility(View.GONE);
            thumbContainer.setVisibility(View.VISIBLE);
            thumbView.setVisibility(View.VISIBLE);

            // Tags the view with the page URL before the load starts.
            photoView.setTag(url);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);

            // All callbacks below close over this holder's views, so a holder reused before its
            // load finishes has those views updated by the older load.
            bitmapUtils.display(photoView, largeUrl, displayConfig, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadStarted(View view, String uri, BitmapDisplayConfig config) {
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom loadFrom) {
                    // The type check reads the cached file. Without one the image is shown as a
                    // static bitmap.
                    File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    // Only a cached GIF takes the animated branch; a missing cache file falls to
                    // the static bitmap branch.
                    if (file != null && FileUtil.isGifFile(file)) {
                        try {
                            gifView.setGifImage(file.getAbsolutePath());
                        } catch (OutOfMemoryError oom) {
                            AppLogger.logError("加载gif的时候OOM异常, onLoadCompleted");
                            gifContainer.setVisibility(View.GONE);
                            thumbView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            return;
                        }

                        gifView.setPause(false);
                        gifView.play();
                        frameDelay = 33;

                        // Sleeps between frames and posts to handler, so nextFrame always runs on the
                        // handler's thread and never on this one.
                        Thread animate = new Thread() {
                            @Override
                            public void run() {
                                while (true) {
                                    SystemClock.sleep(frameDelay);

                                    // Each pass checks the shared static flag and whether its own
                                    // view is still attached, so a detached page ends its thread
                                    // after at most one more sleep.
                                    if (!isAnimating || !gifView.isAttachedToWindow()) {
                                        return;
                                    }

                                    // Sends the frame step to the Handler rather than touching the
                                    // view from this thread.
                                    handler.sendMessage(handler.obtainMessage());
                                }
                            }
                        };
                        gifContainer.setVisibility(View.VISIBLE);
                        float scale;
                        // Small GIFs are enlarged to a third of the screen width, for example a
                        // width of 200 with thirdWidth 360 gives a scale of 1.8. Oversized ones
                        // shrink to the screen width: 2160 on a 1080 screen gives 0.5. A zero
                        // width or one between the two bounds gets the default 0.5 times
                        // getPicScale.
                        if (gifView.getFirstWidth() > 0 && gifView.getFirstWidth() < ScreenInfo.thirdWidth) {
                            scale = ScreenInfo.thirdWidth / (float) gifView.getFirstWidth();
                        } else if (gifView.getFirstWidth() > ScreenInfo.getScreenWidth()) {
                            scale = ScreenInfo.getScreenWidth() / (float) gifView.getFirstWidth();
                        } else {
                            scale = 0.5f * ScreenInfo.getPicScale();
                        }
                        gifView.setScale(scale);
                        // Set before start so the new thread's first check does not exit; it also
                        // lets threads on other pages keep running.
                        isAnimating = true;
                        animate.start();
                        // INVISIBLE keeps the photo view's layout space while the GIF is shown
                        // above it.
                        photoView.setVisibility(View.INVISIBLE);
                        View.OnLongClickListener longListener = new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // file is non-null here because this branch is entered only after
                                // the null check.
                                PhotoPreviewMenu.create(activity, 0, ownerId, fingerprint, url, file.getAbsolutePath(), menuType);
                                return true;
                            }
                        };
                        gifContainer.setOnLongClickListener(longListener);
                        gifView.setOnLongClickListener(longListener);
                        gifView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPause();
                                }
                            }
                        });
                        gifContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPause();
                                }
                            }
                        });
                    } else {
                        gifContainer.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);
                        // Scale down bitmaps larger than maxBitmapSize
                        if (bitmap.getWidth() > maxBitmapSize || bitmap.getHeight() > maxBitmapSize) {
                            bitmap = FileUtil.scaleToMaxSide(bitmap, maxBitmapSize);
                            // The inherited setBitmap puts the bitmap on the view, replacing the
                            // default display the callback would otherwise perform.
                            super.setBitmap(view, bitmap);
                        } else {
                            super.setBitmap(view, bitmap);
                        }
                        photoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (listener != null) {
                                    listener.onCancel();
                                }
                                AppLogger.logError("ImagePagerAdapter, photoView, onLongItemClick, fp=" + fingerprint);
                                // listener.onCancel has already run, so an empty fingerprint still
                                // cancels but opens no menu.
                                if (fingerprint == null || fingerprint.equals("")) {
                                    return true;
                                }
                                // Falls back to the load URI when the disk cache holds no file.
                                PhotoPreviewMenu.create(activity, 0, ownerId, fingerprint, url, file != null ? file.getAbsolutePath() : uri, menuType);
                                return true;
                            }
                        });
                        // Zoom and tap events on the photo view go straight to the same
                        // UploadCallback.
                        photoView.setOnImageEventOccurListener(listener);
                    }

                    // 隐藏背后缩略图
                    thumbView.setVisibility(View.GONE);
                    thumbContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }

                @Override
                public void onLoading(View view, String uri, BitmapDisplayConfig config, long total, long current) {
                    // A total of zero means the size is unknown, so the bar is hidden instead of
                    // dividing by it; otherwise current 512 of 2048 gives 25 and the text "25%".
                    if (total == 0) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        int percent = (int) ((current / (double) total) * 100);
                        progressBar.setProgress(percent);
                        loadingText.setText(MessageFormat.format("{0}%", percent));
                    }
                }

                @Override
                public void onLoadFailed(View view, String uri, Drawable drawable) {
                    File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    // A failed decode can still leave a GIF file in the disk cache, which is then
                    // played instead of showing the failure image.
                    if (file == null || !FileUtil.isGifFile(file)) {
                        thumbContainer.setVisibility(View.VISIBLE);
                        thumbView.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                        thumbView.setImageResource(R.drawable.image_black_default_load_fail);
                    } else {
                        thumbView.setVisibility(View.GONE);
                        try {
                            gifView.setGifImage(file.getAbsolutePath());
                        } catch (OutOfMemoryError oom) {
                            AppLogger.logError("加载gif的时候OOM异常, onLoadFailed.");
                            gifContainer.setVisibility(View.GONE);
                            thumbContainer.setVisibility(View.VISIBLE);
                            thumbView.setVisibility(View.VISIBLE);
                            thumbView.setImageResource(R.drawable.image_black_default_load_fail);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            return;
                        }
                        gifView.setPause(false);
                        gifView.play();
                        Thread animate = new Thread() {
                            @Override
                            public void run() {
                                while (true) {
                                    // Steps frames every 66 ms, half the rate of the animation
                                    // started in onLoadCompleted.
                                    SystemClock.sleep(66);

                                    if (!isAnimating || !gifView.isAttachedToWindow()) {
                                        return;
                                    }

                                    handler.sendMessage(handler.obtainMessage());
                                }
                            }
                        };
                        gifContainer.setVisibility(View.VISIBLE);
                        // This path always uses the default scale, unlike onLoadCompleted, which
                        // sizes by the GIF's first-frame width.
                        float scale = 0.5f * ScreenInfo.getPicScale();
                        gifView.setScale(scale);
                        isAnimating = true;
                        animate.start();
                        // GONE here, unlike INVISIBLE in onLoadCompleted, so the photo view takes
                        // no layout space.
                        photoView.setVisibility(View.GONE);
                        gifView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                PhotoPreviewMenu.create(activity, 0, ownerId, fingerprint, url, file.getAbsolutePath(), menuType);
                                return true;
                            }
                        });
                        gifView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPause();
                                }
                            }
                        });
                        gifContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPause();
                                }
                            }
                        });
                    }
                    // Runs on both the failure image path and the GIF path; the OOM path hides
                    // them before it returns.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
            });
        }
    }
}
