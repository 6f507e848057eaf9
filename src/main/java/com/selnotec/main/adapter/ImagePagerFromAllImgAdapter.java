/*
 * Pages through a list of image URLs in a ViewPager, one zoomable page per URL. Each page first
 * shows a local thumbnail or a placeholder with a progress bar, then loads the URL through xUtils
 * BitmapUtils into a PhotoView. If the disk-cached file is a GIF, a GifView is shown instead and a
 * background thread posts frame messages to a Handler every 66 ms. Page views live in ItemHolder
 * objects that are pooled in recycledHolders and looked up by view in holderMap. Taps, long
 * presses and load results go to the optional UploadCallback, and the static gifPlaying flag
 * governs every frame thread at once.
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
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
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
 * The lint warning is suppressed for the anonymous Handler subclass that bind creates for each
 * page to advance GIF frames.
 */
@SuppressLint("HandlerLeak")
public class ImagePagerFromAllImgAdapter extends PagerAdapter {


    /**
     * Shared by every frame thread of every adapter instance. It is set true just before a GIF's
     * thread starts, and each thread exits at its first check after the flag turns false.
     */
    private static boolean gifPlaying;
    /**
     * Longest side allowed for a still bitmap; a loaded bitmap wider or taller than this is scaled
     * down before display.
     */
    private int maxSize;
    /**
     * Indexed by page position alongside imageUrls, so it must be at least as long as imageUrls;
     * entries may be null or empty when there is no local thumbnail.
     */
    private String[] localPaths;

    private LayoutInflater inflater;
    private BaseActivity activity;
    private String[] imageUrls;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig displayConfig;

    /**
     * Holders whose pages were destroyed; instantiateItem takes from the front of this list before
     * inflating a new layout.
     */
    private LinkedList<ItemHolder> recycledHolders;

    /**
     * Maps each instantiated page view to its holder so destroyItem can recycle the holder and
     * finishUpdate can reach every PhotoView.
     */
    private HashList<View, ItemHolder> holderMap;

    /**
     * Page last seen by finishUpdate; it is compared with the pager's current item to detect a
     * real page change.
     */
    private int currentPosition;

    private UploadCallback listener;

    /**
     * Clearing the flag makes every running frame thread exit within one 66 ms sleep; the next GIF
     * bound sets it true again.
     */
    public static void stopAnimation() {
        gifPlaying = false;
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no adapter state, so after recreation the pages are built again
        // from the arrays.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The holder keeps its views and listeners while it waits in the pool; the next bind
        // overwrites them.
        View view = (View) object;
        container.removeView(view);
        recycledHolders.addLast(this.holderMap.get(view));
    }

    @Override
    public void finishUpdate(View container) {
        // The container must be the ViewPager itself for this cast to hold. Zoom is reset only
        // when the page actually changes: a swipe from 3 to 4 resets the scale of every held
        // PhotoView, while an update that leaves the pager on 3 returns here.
        int newPosition = ((ViewPager) container).getCurrentItem();
        if (newPosition == this.currentPosition) {
            return;
        }
        this.currentPosition = newPosition;
        for (int i = 0; i < this.holderMap.size(); i++) {
            this.holderMap.getAt(i).photoView.resetScale();
        }
    }

    @Override
    public int getCount() {
        // An empty imageUrls array gives a pager with no pages.
        return imageUrls.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup view, int position) {
        // A pooled holder is reused before a new one is inflated. The holder is registered, bound
        // to this position's URL and local path, and its view is added. That view is returned as
        // the page key, which isViewFromObject matches with equals.
        ItemHolder tempHolder;
        if (this.recycledHolders.size() > 0) {
            tempHolder = this.recycledHolders.pop();
        } else {
            tempHolder = new ItemHolder(view);
        }
        View itemView = tempHolder.itemView;
        this.holderMap.putLast(itemView, tempHolder);
        tempHolder.bind(position, this.imageUrls[position], this.localPaths[position]);
        view.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void startUpdate(@NonNull View container) {

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    /**
     * Holds one page's three layers: the thumbnail container shown while loading or after failure,
     * the PhotoView for still images, and the GIF container. bind switches between them.
     */
    private class ItemHolder {

        View itemView;
        PhotoView photoView;

        RelativeLayout gifContainer;    // gif的容器
        GifView gifView;                // 展示gif的view

        RelativeLayout thumbContainer;  // 缩略图容器
        ImageView thumbView;            // 展示缩略图的view

        ProgressBar progressBar;        // 进度条
        TextView loadingText;           // 进度条上面的字

        // 构造方法
        ItemHolder(ViewGroup view) {

            // 初始化控件
            this.itemView = inflater.inflate(R.layout.item_pager_image, view, false);

            // Double tap zooms to 2x and pinch can go up to 5x.
            this.photoView = (PhotoView) itemView.findViewById(R.id.image);
            this.gifContainer = (RelativeLayout) itemView.findViewById(R.id.rl_gifview_image);
            this.gifView = (GifView) itemView.findViewById(R.id.gifview_image);
            this.thumbContainer = (RelativeLayout) itemView.findViewById(R.id.rl_thum_photo);
            this.thumbView = (ImageView) itemView.findViewById(R.id.imageView_thum_photo);
            this.photoView.setMidScale(2.0f);
            this.photoView.setMaxScale(5.0f);
            progressBar = (ProgressBar) itemView.findViewById(R.id.loading);
            loadingText = (TextView) itemView.findViewById(R.id.textView_loading);

            // Progress is counted in percent, matching the 0–100 value computed in onLoading.
            progressBar.setMax(100);
        }

        // 绑定数据
        void bind(final int position, final String imageUrl, String localPath) {
            // 刷新gif的下一帧
            Handler handler = new Handler() {
                // Every message, whatever it holds, redraws the GifView and advances it one frame.
                // The Handler is created in bind, so it runs on the thread that builds the page.
                @Override
                public void dispatchMessage(Message msg) {
                    gifView.invalidate();
                    gifView.nextFrame();
                }

            };

            final Bitmap bmp;

            // The thumbnail is decoded only for a non-empty path to an existing file; a file that
            // decodes to null is handled like a missing one.
            if (localPath != null && !"".equals(localPath) && new File(localPath).exists()) {
                bmp = BitmapFactory.decodeFile(localPath);
            } else {
                bmp = null;
            }

            // Clearing the listeners here stops a recycled holder from keeping the tap handlers of
            // its previous page.
            if (bmp == null) {
                AppLogger.logInfo("不存在图片 :" + localPath);
                this.thumbContainer.setOnClickListener(null);
                this.thumbView.setOnClickListener(null);
            } else {
                this.thumbView.setImageBitmap(bmp);
                this.thumbContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                });
                this.thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPause();
                        }
                    }
                });
            }
            if (bmp == null) {
                this.thumbView.setImageResource(R.drawable.image_black_default_loading);
            }
            // Visibility is reset to the loading state because the holder may come from a page
            // that was showing a GIF or a finished image.
            this.gifContainer.setVisibility(View.GONE);
            this.thumbContainer.setVisibility(View.VISIBLE);
            this.thumbView.setVisibility(View.VISIBLE);

            this.photoView.setTag(imageUrl);
            this.progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            // BitmapUtils runs these callbacks for the PhotoView; onLoadCompleted and onLoadFailed
            // each pick the GIF or still-image path from the disk-cached file.
            bitmapUtils.display(this.photoView, imageUrl, displayConfig, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadStarted(View container, String uri, BitmapDisplayConfig config) {
                    loadingText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCompleted(final View container, final String uri, final Bitmap bitmap, final BitmapDisplayConfig config, BitmapLoadFrom from) {

                    // The cached file, not the decoded bitmap, decides the GIF path; a null file
                    // always takes the still-image path.
                    File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    if ((file != null) && (FileUtil.isGifFile(file))) {

                        try {
                            // If decoding the GIF runs out of memory, the thumbnail stays up, the
                            // progress bar hides, and returning early means onFinished is never
                            // called.
                            gifView.setGifImage(file.getAbsolutePath());
                        } catch (OutOfMemoryError e) {

                            AppLogger.logError("加载gif的时候 OOM异常 " + e.getMessage());
                            gifContainer.setVisibility(View.GONE);
                            thumbView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            return;
                        }
                        gifView.setPause(false);
                        gifView.play();

                        // 每66ms通知handler刷新一帧，直到停止播放
                        Thread gifThread = new Thread() {

                            @Override
                            public void run() {
                                while (true) {
                                    // Each loop sleeps first and then checks the shared flag, so
                                    // the thread is started only after gifPlaying is set true
                                    // below.
                                    SystemClock.sleep(66);
                                    if (!gifPlaying) {
                                        break;
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        };

                        gifContainer.setVisibility(View.VISIBLE);

                        float picScale;
                        // The scale is chosen from the first frame's width. With thirdWidth 360, a
                        // 120-px GIF gets 360/120 = 3.0. With a 1080-px screen, a 2160-px GIF gets
                        // 0.5. A zero width, or one between those bounds, uses half of
                        // ScreenInfo.getPicScale().
                        if (gifView.getFirstWidth() > 0 && gifView.getFirstWidth() < ScreenInfo.thirdWidth) {
                            picScale = (float) ScreenInfo.thirdWidth / (float) gifView.getFirstWidth();
                        } else if (gifView.getFirstWidth() > ScreenInfo.getScreenWidth()) {
                            picScale = (float) ScreenInfo.getScreenWidth() / (float) gifView.getFirstWidth();
                        } else {
                            picScale = ScreenInfo.getPicScale() * 0.5f;
                        }

                        gifView.setScale(picScale);

                        gifPlaying = true;
                        gifThread.start();

                        // The PhotoView is hidden but keeps its place in the layout, unlike the
                        // failure path, which sets it GONE.
                        photoView.setVisibility(View.INVISIBLE);

                        View.OnLongClickListener longOnClickLister = new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                // Opens the preview menu for the URL and its cached GIF file; the
                                // file is known to be non-null on this path.
                                PhotoPreviewMenu.create(activity, 1, activity.getMainApp().getUserViewData().getKey(), null, imageUrl, file.getAbsolutePath(), 1);
                                return true;
                            }
                        };

                        gifContainer.setOnLongClickListener(longOnClickLister);

                        gifView.setOnLongClickListener(longOnClickLister);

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

                        // Still-image path: the GIF layer is hidden and the bitmap goes to the
                        // PhotoView through the callback's default setter.
                        gifContainer.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);

                        // For example, with maxSize 2048 a 4000×1000 bitmap is downscaled, while a
                        // 2048×2048 one is shown as loaded.
                        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                            super.setBitmap(container, FileUtil.scaleToMaxSide(bitmap, maxSize));
                        } else {
                            super.setBitmap(container, bitmap);
                        }

                        // A long press reports onCancel first and opens the menu only when a
                        // cached file exists.
                        photoView.setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                if (listener != null) {
                                    listener.onCancel();
                                }
                                if (file != null) {
                                    PhotoPreviewMenu.create(activity, 1, activity.getMainApp().getUserViewData().getKey(), null, imageUrl, file.getAbsolutePath(), 1);
                                }
                                return true;
                            }
                        });

                        // The same callback also receives the PhotoView's image events.
                        photoView.setOnImageEventOccurListener(listener);
                    }

                    // Reached on either successful path; the thumbnail and progress views are
                    // hidden whether a GIF or a still is showing.
                    thumbView.setVisibility(View.GONE);
                    thumbContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);

                    // The cache file passed here may be null on the still-image path.
                    if (listener != null) {
                        listener.onFinished(position, uri, file);
                    }
                }

                @Override
                public void onLoading(View container, String uri, BitmapDisplayConfig config, long total, long current) {

                    // A total of zero means the length is unknown, so the bar is hidden while the
                    // text keeps its last value. Otherwise 512 of 2048 bytes gives 25 and the text
                    // shows "25%".
                    if (total == 0L) {

                        progressBar.setVisibility(View.GONE);
                    } else {

                        int progress = (int) ((double) current / (double) total * 100.0D);
                        progressBar.setProgress(progress);
                        loadingText.setText(MessageFormat.format("{0}%", progress));
                    }
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    // Even when display fails, a GIF already in the disk cache is still played.
                    // Its scale is always half of getPicScale(), with no width checks, and
                    // onFinished is not called from this method.
                    File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    if ((file != null) && (FileUtil.isGifFile(file))) {
                        thumbView.setVisibility(View.GONE);
                        try {
                            gifView.setGifImage(file.getAbsolutePath());
                        } catch (OutOfMemoryError e) {

                            AppLogger.logError("加载gif的时候 OOM异常");
                            gifContainer.setVisibility(View.GONE);
                            thumbView.setVisibility(View.VISIBLE);
                            thumbView.setImageResource(R.drawable.image_black_default_load_fail);
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            return;
                        }
                        gifView.setPause(false);
                        gifView.play();

                        // 每66ms通知handler刷新一帧，直到停止播放
                        Thread gifThread = new Thread() {

                            @Override
                            public void run() {
                                while (true) {
                                    SystemClock.sleep(66);
                                    if (!gifPlaying) {
                                        break;
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        };

                        gifContainer.setVisibility(View.VISIBLE);

                        // Unlike onLoadCompleted, this path takes no width bounds into account.
                        gifView.setScale(ScreenInfo.getPicScale() * 0.5f);

                        gifPlaying = true;
                        gifThread.start();

                        photoView.setVisibility(View.GONE);

                        View.OnLongClickListener longOnClickLister = new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {

                                PhotoPreviewMenu.create(activity, 1, activity.getMainApp().getUserViewData().getKey(), null, imageUrl, file.getAbsolutePath(), 1);
                                return true;
                            }
                        };

                        gifContainer.setOnLongClickListener(longOnClickLister);

                        gifView.setOnLongClickListener(longOnClickLister);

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

                        // A failure that is not a GIF shows the failure placeholder in the
                        // thumbnail layer and keeps the PhotoView invisible.
                        thumbContainer.setVisibility(View.VISIBLE);
                        thumbView.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                        thumbView.setImageResource(R.drawable.image_black_default_load_fail);
                    }

                    // Progress views are hidden on both failure paths except the out-of-memory
                    // return above, which hides them itself.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
            });
        }

    }

}
