/*
 * Shows a pageable, zoomable viewer over an array of LabelViewData items, one inflated page per
 * position. For each item, instantiateItem or reloadItem calls bindImageView, which picks a source
 * and a placeholder and hands the load to the shared app BitmapUtils. When the load completes, the
 * cached file is routed to a GIF WebView, a large-image WebView, or a background decode into the
 * PhotoView. Pages, WebViews, the touch listener, the display config and the option menu are
 * shared adapter state keyed by position. release() nulls the activity, and every callback checks
 * that before touching views.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.span.ImageCacheSpan;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.MemoryBitmapUtils;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.QRCode.QRCodeData;
import com.selnotec.main.objects.other.QRCode.QRCodeDataHandler;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.task.CCImageAsyncTask;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.viewData.LabelViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.menu.optionmenu.PhotoPreviewMenu;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.text.MessageFormat;

/**
 * Every page is the inflated item_pager_image layout, and the page object handed to ViewPager is
 * that view itself.
 */
public class NewImagePagerAdapter extends PagerAdapter{
     /**
      * Fires with the page position once a downloaded original has been copied into the local
      * image directory, which only happens when displayType is 1.
      */
     public interface EndLoadingOriginalCallback {
          void endLoadingOriginalCallback(int position);
     }

     /**
      * Controls two later branches: displayType 1 copies loaded files into the U_IMG directory,
      * and the values 0, -1 and 5 suppress the long-press option menu.
      */
     private int displayType = 0;
     private String menuTitle = "";
     private String menuDesc = "";
     /**
      * Read by position throughout: getKey is the normal URL, getFirstLine a local file path,
      * getSecondLine the original URL and getThirdLine the preview path.
      */
     private LabelViewData[] items;

     BaseActivity activity;
     /**
      * Caches each inflated page by position so reloadItem can rebind it in place; destroyItem
      * deletes the entry, so a page that comes back is inflated fresh.
      */
     private SparseArray<View> pageViews;
     /**
      * Records the GIF WebView bound at each position so destroyItem can stop its loading when the
      * page leaves the pager.
      */
     private HashList<Integer, WebView> gifWebViews;
     private HashList<Integer, WebView> largeWebViews;
     /**
      * Handed to each PhotoView, and its onCancel is called on a long press.
      */
     private UploadCallback eventListener;
     /**
      * Created only by a long press on a page, so showOptionMenu does nothing until at least one
      * long press has happened; each long press replaces it.
      */
     private PhotoPreviewMenu optionMenu;
     /**
      * Built lazily on the first showOptionMenu call and then reused for every later call.
      */
     private PhotoPreviewMenu.QrCodeCallback optionMenuListener;
     private QRCodeDataHandler qrCodeHandler;
     /**
      * Both come from MainApp, so displayConfig is shared with other users of the app config;
      * bindImageView resets its loading drawable after each display call for that reason.
      */
     private BitmapUtils bitmapUtils;
     private BitmapDisplayConfig displayConfig;
     /**
      * A single instance is attached to the WebViews of every page, so its press and timing state
      * is shared across pages rather than kept per view.
      */
     private View.OnTouchListener touchListener;
     private static final String TAG = "NewImagePagerAdapter";
     private EndLoadingOriginalCallback loadingCallback;


     /**
      * The items array is used as given, and every position passed to later methods indexes into
      * it.
      */
     public NewImagePagerAdapter(BaseActivity activity, LabelViewData[] items, int displayType) {
          this.activity = activity;
          this.items = items;
          this.displayType = displayType;
          init();
     }

     /**
      * Must run before any page is bound, because bindImageView and destroyItem use the
      * collections, bitmap objects and listener set up here.
      */
     private void init() {
          pageViews = new SparseArray<>();
          largeWebViews = new HashList<>();
          gifWebViews = new HashList<>();
          bitmapUtils = activity.getMainApp().getBitmapUtils();
          displayConfig = activity.getMainApp().getBitmapConfig();
          qrCodeHandler = new QRCodeDataHandler(activity);

          // Closes the viewer with onBackClicked on a single tap of a WebView page: a down
          // schedules a delayed check, and moves, cancels or a second down clear the pending flag.
          touchListener = new View.OnTouchListener() {
               // pressed is true between down and up. longPressPending stays true only while the
               // touch still counts as a tap that should close the viewer.
               boolean pressed;
               boolean longPressPending;
               // Starts at 0, so the first touch is always outside the double-tap window and
               // schedules the check.
               long lastDownTime = 0;
               float[] downPosition = new float[2];
               // A new runnable is made on every down, but each one reads the shared flags when it
               // runs, not values captured at post time.
               LongPressRunnable longPressTask;

               @SuppressLint("ClickableViewAccessibility")
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                    // Watching only the actions shown is enough to tell a tap from a drag;
                    // pointer-down and other masked actions fall through unchanged.
                    switch (event.getActionMasked()) {
                         case MotionEvent.ACTION_DOWN:
                              // If the double-tap timeout were 300 ms, a down more than 400 ms
                              // after the previous one posts this runnable to run 400 ms later.
                              longPressTask = new LongPressRunnable(v);
                              pressed = true;
                              // Only a touch outside the double-tap window schedules the delayed check
                              if (System.currentTimeMillis() - lastDownTime > ViewConfiguration.getDoubleTapTimeout() + 100) {
                                   longPressPending = true;
                                   new Handler().postDelayed(longPressTask, ViewConfiguration.getDoubleTapTimeout() + 100);
                              } else {
                                   // A second down inside the window counts as a double tap.
                                   // Clearing the shared flag also makes the runnable posted by
                                   // the first down do nothing, so a double tap never reaches
                                   // the single-tap close.
                                   longPressPending = false;
                              }
                              lastDownTime = System.currentTimeMillis();
                              downPosition[0] = event.getRawX();
                              downPosition[1] = event.getRawY();
                              break;
                         // A cancel, for example when the pager takes over a horizontal swipe,
                         // stops the pending close.
                         case MotionEvent.ACTION_CANCEL:
                              longPressPending = false;
                              break;
                         case MotionEvent.ACTION_MOVE:
                              final float curX = event.getRawX();
                              final float curY = event.getRawY();

                              // Either axis moving more than 5 px clears the flag, so a purely
                              // horizontal or purely vertical drag also cancels the tap.
                              if (Math.abs(downPosition[0] - curX) > 5f || Math.abs(downPosition[1] - curY) > 5f) {
                                   // Scrolling had moved
                                   longPressPending = false;
                              }
                              break;
                         // Only pressed is cleared here. The posted check closes the viewer only
                         // if the finger is already up when it runs, so holding past the delay
                         // does nothing.
                         case MotionEvent.ACTION_UP:
                              pressed = false;
                              break;
                    }
                    // Returning false leaves the event unconsumed, so the WebView still scrolls,
                    // zooms and gets its long click.
                    return false;
               }

               // Despite its name, this only closes the viewer when the touch ended quickly,
               // without movement and without a second down.
               class LongPressRunnable implements Runnable {
                    View view;

                    LongPressRunnable(View view) {
                         this.view = view;
                    }

                    /**
                     * Runs on the Handler created in ACTION_DOWN, on the thread that delivered the
                     * touch.
                     */
                    @Override
                    public void run() {
                         // After release() the activity is null, so a check posted before release
                         // becomes a no-op.
                         if (activity == null) {
                              return;
                         }
                         if (!pressed && longPressPending) {
                              activity.onBackClicked();
                         }
                    }
               }
          };
     }

     /**
      * Holds a single listener; a later call replaces the earlier one.
      */
     public void setEndLoadingOriginalCallback(EndLoadingOriginalCallback loadingCallback) {
          this.loadingCallback = loadingCallback;
     }

     /**
      * Returns an empty string for any out-of-range index, for example -1 or items.length, instead
      * of throwing.
      */
     public String getUrl(int index) {
          return (index >= 0 && index < items.length) ? items[index].getKey() : "";
     }

     /**
      * Callbacks still in flight check activity for null and stop, so views are not touched after
      * this call.
      */
     public void release() {
          items = null;
          activity = null;
     }

     public void setOnImageEventListener(UploadCallback eventListener) {
          this.eventListener = eventListener;
     }

     /**
      * A null title or description becomes an empty string before it is passed to
      * PhotoPreviewMenu.create.
      */
     public void setMenuTitle(String title) {
          this.menuTitle = title == null ? "" : title;
     }

     public void setMenuDesc(String desc) {
          this.menuDesc = desc == null ? "" : desc;
     }

     @Override
     public int getCount() {
          return items.length;
     }

     /**
      * Identity of the view is enough here, since instantiateItem returns the page view itself as
      * the key object.
      */
     @Override
     public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
          return view.equals(o);
     }

     /**
      * Removes the view, forgets the cached page and stops both WebViews tied to this position, so
      * a page scrolled away does not keep loading.
      */
     @Override
     public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
          if (object instanceof ViewGroup) {
               container.removeView((View) object);
          }

          // Deleting the cache entry means reloadItem for this position does nothing until the
          // page is instantiated again.
          pageViews.delete(position);
          WebView webView = gifWebViews.remove(position);
          if (webView != null) {
               webView.stopLoading();
          }
          webView = largeWebViews.remove(position);
          if (webView != null) {
               webView.stopLoading();
          }
     }

     public void onPageChanged(int position, int previousIndex) {
     }

     /**
      * Reuses the cached page view when one exists, then always rebinds it with isDownloadOriginal
      * false, so instantiation never starts an original download.
      */
     @NonNull
     @Override
     public Object instantiateItem(@NonNull ViewGroup container, int position) {
          View imageView = pageViews.get(position);
          if (imageView == null) {
               imageView = activity.getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
               pageViews.put(position, imageView);
          }
          bindImageView(position,false,imageView);
          container.addView(imageView);
          AppLogger.logTrace("TimeCost", "NewImagePagerAdapter(instantiateItem): " + (position + 1));
          return imageView;
     }

     /**
      * Returns true when the item still has a non-empty original URL; after displayType 1 saves an
      * original, that URL is cleared and this turns false.
      */
     public boolean hasOriginal(int position){
          if(items != null && items.length > position){
               AppLogger.logFatal("debugTest", "NewImagePagerAdapter,isCurrentImageHaveOriginal, " + items[position].getSecondLine());
               return !TextUtils.isEmpty(items[position].getSecondLine());
          }
          return false;
     }

     /**
      * Only rebinds a page that is currently instantiated; if destroyItem already removed it, the
      * call does nothing.
      */
     public void reloadItem(int position,boolean isLoadingOriginal){
          if(pageViews == null){
             return;
          }
          View imageView = pageViews.get(position);
          if(imageView == null){
               return;
          }
          bindImageView(position,isLoadingOriginal,imageView);
     }

     /**
      * Chooses the source URL and placeholder for one page, resets its child views, and starts the
      * async load. The completion callback then decides which view shows the file.
      */
     @SuppressLint({"ClickableViewAccessibility", "AddJavascriptInterface"})
     private void bindImageView(final int position, final boolean isDownloadOriginal, View imageView) {
          if (imageView == null) {
               return;
          }
          final PhotoView photoView = (PhotoView) imageView.findViewById(R.id.image);
          // A double tap on the PhotoView zooms to 2x, and pinching can go up to 5x.
          photoView.setMidScale(2.0F);
          photoView.setMaxScale(5.0F);

          // The loading thumbnail is reset on every bind, so a reused page does not show its
          // previous image while the new one loads.
          final ImageView thumPhotoView = (ImageView) imageView.findViewById(R.id.imageView_thum_photo);
          thumPhotoView.setImageResource(R.drawable.image_black_default_loading);
          thumPhotoView.setVisibility(View.VISIBLE);

          final ProgressBar loadingBar = (ProgressBar) imageView.findViewById(R.id.loading);
          loadingBar.setMax(100);

          final TextView loadingTextView = (TextView) imageView.findViewById(R.id.textView_loading);

          final WebView gifWebView = (WebView) imageView.findViewById(R.id.gif);
          gifWebView.setBackgroundColor(activity.getColorRes(R.color.transparent));
          gifWebView.setVisibility(View.GONE);

          final WebView largeWebView = (WebView) imageView.findViewById(R.id.wv_large);
          largeWebView.setBackgroundColor(activity.getColorRes(R.color.transparent));
          largeWebView.setVisibility(View.GONE);
          largeWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

          // Captured as finals because the load callbacks and the long-press menu run later and
          // use these values.
          final String imageNormalUrl = items[position].getKey();
          final String imageOriUrl = items[position].getSecondLine();

          // Source order: a non-empty original when one is requested; otherwise the firstLine path
          // if that file exists, otherwise the normal URL. For example, firstLine "/x/a.jpg" with
          // no file on disk falls back to getKey().
          String imageUrl;
          boolean isReadDownloadedFile;
          //是否显示原图
          if (isDownloadOriginal && !TextUtils.isEmpty(imageOriUrl)) {
               isReadDownloadedFile = false;
               imageUrl = imageOriUrl;
          } else {
               imageUrl = items[position].getFirstLine();
               //图片保存本地先读取
               isReadDownloadedFile = !TextUtils.isEmpty(imageUrl) && FileUtil.fileExists(imageUrl);
               if (!isReadDownloadedFile) {
                    imageUrl = imageNormalUrl;
               }
          }

          // These listeners and the JS bridge are attached on every bind, including when a cached
          // page is rebound by reloadItem.
          photoView.setOnImageEventOccurListener(eventListener);
          gifWebView.setOnTouchListener(touchListener);
          largeWebView.setOnTouchListener(touchListener);
          // One bridge is shared by both WebViews under the name "androidRender", which the
          // generated HTML calls as androidRender.onLoadFinish() to hide this page's progress
          // views.
          final JsLoadingBridge loadingBridge = new JsLoadingBridge(loadingBar, loadingTextView);
          gifWebView.addJavascriptInterface(loadingBridge, "androidRender");
          largeWebView.addJavascriptInterface(loadingBridge, "androidRender");

          // Registered before the load starts, so destroyItem can stop these WebViews even if the
          // load has not finished.
          gifWebViews.putLast(position, gifWebView);
          largeWebViews.putLast(position, largeWebView);

          final MainApp mainApp = activity.getMainApp();
          // Records whether this call changed the shared config's loading drawable, so that it is
          // cleared again right after display is called.
          boolean placeholderSet = false;
          //首先读取原图则加载预览
          if (isDownloadOriginal) {
               //显示  缓存图片 作为预览图加载
               displayConfig.setLoadingDrawable(photoView.getDrawable());
               // When the original is requested, the image the PhotoView is showing now stays
               // visible as the loading drawable until the original arrives.
               placeholderSet = true;
          } else if (!isReadDownloadedFile) {//如果图片没有保存本地先读取预览裁剪图
               // A preview is used only when the main source is remote; a local file skips it and
               // loads directly.
               final String previewUrl = items[position].getThirdLine();
               //显示 预览图地址 不为空
               if (!TextUtils.isEmpty(previewUrl)) {
                    // Looks in the chat message manager's drawable cache first, and on a miss
                    // decodes a scaled bitmap and caches the result only if a drawable was
                    // produced.
                    Drawable drawable = mainApp.getChatMessageManager().getCachedDrawable(previewUrl);
                    if (drawable == null) {
                         drawable = ImageCacheSpan.createDrawable(mainApp, ImageCacheSpan.loadScaledBitmap(mainApp, items[position].getThirdLine(), ImageCacheSpan.getImageScale()));
                         if (drawable != null) {
                              mainApp.getChatMessageManager().addDrawableToCache(previewUrl, drawable);
                         }
                    }
                    //加载预览
                    displayConfig.setLoadingDrawable(drawable);
                    placeholderSet = true;
               }
          }

          // The name passed with the URL comes from ThumbImageDownloadTask.imageNameFromUrl. The
          // callbacks below drive the progress views, handle the loaded file and show the failure
          // image.
          bitmapUtils.display(photoView, imageUrl, ThumbImageDownloadTask.imageNameFromUrl(imageUrl), displayConfig, new BitmapLoadCallBack<PhotoView>() {
               // Stays 0 unless an original is being loaded; it is the start time passed to the
               // download statistics report.
               private long loadStartTime = 0;

               @Override
               public void onPreLoad(PhotoView container, String uri, BitmapDisplayConfig config) {
                    super.onPreLoad(container, uri, config);
                    // Each callback that touches views stops once release() has nulled the
                    // activity.
                    if (activity == null) {
                         return;
                    }
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingTextView.setVisibility(View.VISIBLE);
                    loadingBar.setMax(100);

                    if (isDownloadOriginal) {
                         loadStartTime = System.currentTimeMillis();
                    }
               }

               @Override
               public void onLoadStarted(PhotoView container, String uri, BitmapDisplayConfig config) {
                    super.onLoadStarted(container, uri, config);
               }

               @Override
               public void onLoading(PhotoView container, String uri, BitmapDisplayConfig config, long total, long current) {
                    super.onLoading(container, uri, config, total, current);
                    if (activity == null) {
                         return;
                    }
                    // A total of 0 means the size is unknown, so the progress views are hidden.
                    // Otherwise, for example, current 500 of total 2000 gives (int)(0.25*100) = 25
                    // and the text "25%".
                    if (total == 0) {
                         loadingBar.setVisibility(View.GONE);
                         loadingTextView.setVisibility(View.GONE);
                    } else {
                         int progress = (int) ((current / (double) total) * 100);
                         loadingBar.setProgress(progress);
                         loadingTextView.setText(MessageFormat.format("{0}%", progress));
                    }
               }

               @Override
               public void onLoadCompleted(PhotoView container, final String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    if (activity == null) {
                         return;
                    }
                    // Reports the finished original download only when a current user exists,
                    // passing the byte count of the decoded bitmap.
                    if (isDownloadOriginal) {
                         AppLogger.logTrace("trace_dev", "NewImagePagerAdapter:onLoadCompleted:375:imageOriUrl=" + imageOriUrl + ",uri=" + uri + ",count=" + bitmap.getByteCount());
                         UserViewData ownerViewData = MainApp.getInstance().getUserViewData();
                         if (ownerViewData != null) {
                              StatisticsHelper.reportPicUpload(ownerViewData.getKey(), imageOriUrl,
                                      "download_done", uri, loadStartTime, TimeUtil.getElapsedSeconds(), bitmap.getByteCount());
                         }
                    }
                    // The rest of this method works from the disk-cache file rather than the
                    // decoded bitmap; a null file is treated as a failed load.
                    final File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                    // Consumes the long click (returns true) even after release, so nothing else
                    // handles it then.
                    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                         @Override
                         public boolean onLongClick(View v) {
                              //只有view 未被回收时才处理
                              if (activity == null) {
                                   return true;
                              }
                              //如果调用了长按事件 取消 点击事件
                              if (eventListener != null) {
                                   eventListener.onCancel();
                              }
                              AppLogger.logError("NewImagePagerAdapter, photoView, onLongItemClick, mDisplayType="+displayType);
                              // The menu and the QR-code task are created only when displayType is
                              // not 0, -1 or 5 and the cache file exists, and both use the file's
                              // absolute path.
                              if (!CommonUtils.containsValue(displayType, 0, -1, 5) && file != null) {
                                   optionMenu = PhotoPreviewMenu.create(activity, 0, menuTitle, menuDesc, imageNormalUrl, file.getAbsolutePath(), displayType);
                                   //二维码识别 加入任务列表
                                   activity.addTask(QrCodeMessage.createWithContent(file.getAbsolutePath()));
                              }
                              return true;
                         }
                    };

                    // The long-click listeners are not attached on this path, so a page whose file
                    // is missing offers no menu.
                    if (file == null) {
                         container.setScaleType(ImageView.ScaleType.CENTER);
                         container.setImageResource(R.drawable.image_default_load_fail);
                         AppLogger.logError(TAG, "NewImagePagerAdapter(onLoadCompleted): Load failed(" + uri + ")" + position);
                         return;
                    }

                    // Only http sources are copied; a page already read from a local file skips
                    // this, so the file is not copied again.
                    if (displayType == 1 && uri.startsWith("http")) {
                         String name = ThumbImageDownloadTask.imageNameFromUrl(uri);

                         String dir = activity.getMainApp().getPathConfig().getDirPath("U_IMG");
                         boolean isUpdate=false;
                         // A cache name with the "original-" prefix marks a finished original: the
                         // callback fires and the item's original URL is cleared after the copy.
                         if (name.startsWith("original-")) {//检查原图
                              if (loadingCallback != null) {
                                   loadingCallback.endLoadingOriginalCallback(position);
                              }
                              isUpdate=true;
                         } else {
                              // Other images are saved under the name returned by thumbFileName,
                              // so they do not share a name with originals in the same directory.
                              name = ThumbImageDownloadTask.thumbFileName(name);
                         }

                         // dir is joined directly with the name, so the directory path returned by
                         // getDirPath must already end with a separator.
                         String targetFileName = dir + name;
                         FileUtil.copyFile(file.getAbsolutePath(), targetFileName);
                         //更新对应加载图片 至 本地图片地址
                         if(items!=null){
                              // Pointing firstLine at the saved copy makes the next bind of this
                              // position read it from disk instead of downloading again.
                              items[position].setFirstLine(targetFileName);
                              if(isUpdate){
                                   items[position].setSecondLine("");
                              }
                         }
                    }

                    // GIFs go to a WebView, which animates them; other images go through
                    // loadPicture, which picks a WebView or a sampled decode.
                    if (FileUtil.isGifFile(file)) {
                         showScaledImage(photoView, gifWebView, largeWebView, file.getAbsolutePath());
                    } else {
                         loadPicture(photoView, largeWebView, file.getAbsolutePath(), loadingBar, loadingTextView);
                    }

                    // Attached only after a successful load, so a long press before then does
                    // nothing on this page.
                    photoView.setOnLongClickListener(longClickListener);
                    gifWebView.setOnLongClickListener(longClickListener);
                    largeWebView.setOnLongClickListener(longClickListener);
               }

               @Override
               public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
                    // Shows the failure image centered and hides the progress views; unlike the
                    // other callbacks, it does not check activity first.
                    loadingBar.setVisibility(View.GONE);
                    loadingTextView.setVisibility(View.GONE);
                    container.setScaleType(ImageView.ScaleType.CENTER);
                    container.setImageResource(R.drawable.image_default_load_fail);
                    AppLogger.logError(TAG, "NewImagePagerAdapter(onLoadFailed): Load failed(" + uri + ")" + position);
               }
          });
          // The config comes from MainApp and is shared, so leaving a placeholder set would carry
          // it into the next display call that uses the same config.
          if (placeholderSet) {
               displayConfig.setLoadingDrawable(null);
          }
     }


     /**
      * Needs a prior long press to have created optionMenu. QR results that QRCodeData.parse
      * cannot read fall back to the default scan handling, passing whether displayType is 1.
      */
     public void showOptionMenu(String desc, String imageUrl) {
          if (optionMenu != null) {
               if (optionMenuListener == null) {
                    optionMenuListener = new PhotoPreviewMenu.QrCodeCallback() {
                         @Override
                         public void onQrCodeResult(String result) {
                              QRCodeData qrCodeData = QRCodeData.parse(result);
                              if (qrCodeData == null) {
                                   //默认处理
                                   QRScanBase.defaultDealResultActivity(activity, result, displayType == 1);
                              } else {//消息处理
                                   qrCodeHandler.handle(qrCodeData);
                              }
                         }
                    };
               }
               optionMenu.showWithQrCode(desc, imageUrl, optionMenuListener);
          }
     }


     /**
      * Picks a view for a GIF by its pixel size: smaller than the content area in both directions
      * uses the GIF WebView at a stepped width, and anything else goes to showInWebView.
      */
     @SuppressLint("SetJavaScriptEnabled")
     private void showScaledImage(PhotoView photoView, WebView gifWebView, WebView largeWebView, String path) {
          // Handle gif image
          // 计算图片大小 分别加载 ； 大图（过大）则装在webView 因为webView可进行缩放
          BitmapFactory.Options options = new BitmapFactory.Options();
          // Reads only the header dimensions into options without allocating pixels, so checking
          // the size of a large GIF costs little memory.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(path, options);
          int imageWidth = options.outWidth;
          int imageHeight = options.outHeight;
          // Content width is the screen width minus the GIF WebView's left and right margin
          // dimensions; the height is the full screen height.
          int screenContentWidth = ScreenInfo.getScreenWidth() -
                  activity.getResources().getDimensionPixelOffset(R.dimen.normal_gif_webview_margin_left) -
                  activity.getResources().getDimensionPixelOffset(R.dimen.normal_gif_webview_margin_right);
          int screenContentHeight = ScreenInfo.getScreenHeight();
          float factor;

          //判断图片大小 大图则使用webView进行加载
          if (imageWidth < screenContentWidth && imageHeight < screenContentHeight) {
               //如果加载进来图片高度和宽度都大于屏幕（视窗），则我们不对他进行缩放，超出视窗的我们进行滑动。
               if (imageWidth > screenContentWidth && imageHeight > screenContentHeight) {
                    factor = 100F; // 100%
               } else {
                    // Width is stepped to 25, 50 or 100 percent of the content width. For example,
                    // a content area of 1000x1800: a 200x300 image gives 20 and about 16.7, so
                    // 25%; a 400x300 image gives 40 and about 16.7, so 50%; a 600x300 image gives
                    // 100%.
                    factor = (imageWidth / (float) screenContentWidth) * 100;
                    float factorY = (imageHeight / (float) screenContentHeight) * 100;
                    if (factor < 25 && factorY < 25) {
                         factor = 25F;
                    } else if (factor < 50 && factorY < 50) {
                         factor = 50F;
                    } else factor = 100F;
               }

               // In this branch the PhotoView is hidden and the GIF WebView shown before its page
               // loads.
               photoView.setVisibility(View.GONE);
               gifWebView.setVisibility(View.VISIBLE);
          } else {
               //大图
               //自适应
               showInWebView(photoView, largeWebView, path);

               return;
          }

          // JavaScript is enabled because the generated page measures the image in script and
          // calls the androidRender bridge when done.
          gifWebView.getSettings().setJavaScriptEnabled(true);
          gifWebView.getSettings().setUseWideViewPort(true);
          gifWebView.getSettings().setLoadWithOverviewMode(true);
          gifWebView.getSettings().setBuiltInZoomControls(true);
          gifWebView.getSettings().setDisplayZoomControls(false);

          gifWebView.getSettings().setSavePassword(false);
          gifWebView.setVerticalScrollBarEnabled(false);
          gifWebView.setHorizontalScrollBarEnabled(false);
          final String imgUrl = "file://" + new File(path).getAbsolutePath()
                  .replace("/mnt/sdcard/", "/sdcard/");

          // The script preloads the image to learn its natural size, then shows it and sizes
          // hiddenBar to ceil(30*scale) px with an equal negative top margin. For example, a
          // natural width of 800 shown at 400 gives scale 2 and a 60px bar; the page then reports
          // completion to the bridge.
          gifWebView.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
                  "<head>\n" +
                  "     <style>\n" +
                  "          html,body{background:transparent;margin:0;padding:0;}" +
                  "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                  "     </style>\n" +
                  "     <script type=\"text/javascript\">\n" +
                  "     var imgUrl = \"" + imgUrl + "\";" +
                  "     var objImage = new Image();\n" +
                  "     var realWidth = 0;\n" +
                  "     var realHeight = 0;\n" +
                  "\n" +
                  "     function onLoad() {\n" +
                  "          objImage.onload = function() {\n" +
                  "               realWidth = objImage.width;\n" +
                  "               realHeight = objImage.height;\n" +
                  "\n" +
                  "               document.gagImg.src = imgUrl;\n" +
                  "               onResize();\n" +
                  "          }\n" +
                  "          objImage.src = imgUrl;\n" +
                  "     }\n" +
                  "\n" +
                  "     function onResize() {\n" +
                  "          var scale = 1;\n" +
                  "          var newWidth = document.gagImg.width;\n" +
                  "          if (realWidth > newWidth) {\n" +
                  "               scale = realWidth / newWidth;\n" +
                  "          } else {\n" +
                  "               scale = newWidth / realWidth;\n" +
                  "          }\n" +
                  "\n" +
                  "          hiddenHeight = Math.ceil(30 * scale);\n" +
                  "          document.getElementById('hiddenBar').style.height = hiddenHeight + \"px\";\n" +
                  "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n" +
                  "          androidRender.onLoadFinish();\n" +
                  "     }\n" +
                  "     </script>\n" +
                  "</head>\n" +
                  "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                  "     <table style=\"width: 100%;height:100%;\">\n" +
                  "          <tr style=\"width: 100%;\">\n" +
                  "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n" +
                  "                    <div style=\"display:block\">\n" +
                  "                         <img name=\"gagImg\" src=\"\" width=\"" + factor + "%\" style=\"\" />\n" +
                  "                    </div>\n" +
                  "                    <div id=\"hiddenBar\" style=\"position:absolute; width: 100%; background: transparent;\"></div>\n" +
                  "               </td>\n" +
                  "          </tr>\n" +
                  "     </table>\n" +
                  "</body>\n" +
                  "</html>", "text/html", "utf-8", null);
          gifWebView.setTag(new Object());
     }

     /**
      * Used for any image too large for the other paths: a zoomable, scrollable WebView fills the
      * page with the image at 100% width and hides the PhotoView.
      */
     @SuppressLint("SetJavaScriptEnabled")
     private void showInWebView(PhotoView photoView, WebView largeWebView, String path) {
          largeWebView.getSettings().setJavaScriptEnabled(true);
          largeWebView.getSettings().setUseWideViewPort(true);
          largeWebView.getSettings().setLoadWithOverviewMode(true);
          largeWebView.getSettings().setBuiltInZoomControls(true);
          largeWebView.getSettings().setDisplayZoomControls(false);
          largeWebView.setVerticalScrollBarEnabled(false);
          largeWebView.setHorizontalScrollBarEnabled(false);
          largeWebView.getSettings().setSavePassword(false);
          // Built the same way as the GIF page, but the img element starts on an asset placeholder
          // until the script swaps in the real file.
          final String imgUrl = "file://" + new File(path).getAbsolutePath()
                  .replace("/mnt/sdcard/", "/sdcard/");

          // The progress views stay visible until the page's script calls
          // androidRender.onLoadFinish after the image has loaded and been measured.
          largeWebView.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
                  "<head>\n" +
                  "     <style>\n" +
                  "          html,body{background:transparent;margin:0;padding:0;}" +
                  "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                  "     </style>\n" +
                  "     <script type=\"text/javascript\">\n" +
                  "     var imgUrl = \"" + imgUrl + "\";" +
                  "     var objImage = new Image();\n" +
                  "     var realWidth = 0;\n" +
                  "     var realHeight = 0;\n" +
                  "\n" +
                  "     function onLoad() {\n" +
                  "          objImage.onload = function() {\n" +
                  "               realWidth = objImage.width;\n" +
                  "               realHeight = objImage.height;\n" +
                  "\n" +
                  "               document.gagImg.src = imgUrl;\n" +
                  "               onResize();\n" +
                  "          }\n" +
                  "          objImage.src = imgUrl;\n" +
                  "     }\n" +
                  "\n" +
                  "     function onResize() {\n" +
                  "          var scale = 1;\n" +
                  "          var newWidth = document.gagImg.width;\n" +
                  "          if (realWidth > newWidth) {\n" +
                  "               scale = realWidth / newWidth;\n" +
                  "          } else {\n" +
                  "               scale = newWidth / realWidth;\n" +
                  "          }\n" +
                  "\n" +
                  "          hiddenHeight = Math.ceil(30 * scale);\n" +
                  "          document.getElementById('hiddenBar').style.height = hiddenHeight + \"px\";\n" +
                  "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n" +
                  "          androidRender.onLoadFinish();\n" +
                  "     }\n" +
                  "     </script>\n" +
                  "</head>\n" +
                  "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                  "     <table style=\"width: 100%;height:100%;\">\n" +
                  "          <tr style=\"width: 100%;\">\n" +
                  "               <td valign=\"middle\" align=\"center\" style=\"width: 100%;\">\n" +
                  "                    <div style=\"display:block\">\n" +
                  "                         <img name=\"gagImg\" src=\"file:///android_asset/image/blank_bg.png\" width=\"100%\" style=\"\" />\n" +
                  "                    </div>\n" +
                  "                    <div id=\"hiddenBar\" style=\"position:absolute; width: 100%; background: transparent;\"></div>\n" +
                  "               </td>\n" +
                  "          </tr>\n" +
                  "     </table>\n" +
                  "</body>\n" +
                  "</html>", "text/html", "utf-8", null);

          largeWebView.setVisibility(View.VISIBLE);
          photoView.setVisibility(View.GONE);
          largeWebView.setTag(new Object());

     }

     /**
      * Images that MemoryBitmapUtils reports as large skip bitmap decoding and go to the WebView;
      * the rest are decoded off the main thread into the PhotoView.
      */
     private void loadPicture(final PhotoView photoView, final WebView largeWebView, final String imagePath, final ProgressBar bar, final TextView loadingTextView) {
          boolean isLargeImage = MemoryBitmapUtils.isLargeImage(imagePath);
          AppLogger.logDebug("NewImagePagerAdapter", "readPicture: " + isLargeImage);
          if (isLargeImage) {
               showInWebView(photoView, largeWebView, imagePath);
               return;
          }
          // The decode runs on the task pool, and onPostExecute sets the bitmap or the failure
          // image once it finishes.
          new CCImageAsyncTask<Void, Bitmap, Bitmap>() {
               @Override
               protected Bitmap doInBackground(Void... params) {
                    // On an OutOfMemoryError the bitmap memory cache is cleared and the decode is
                    // tried once more; a second failure leaves the result null, which shows the
                    // failure image.
                    Bitmap image = null;
                    try {
                         //限制解码尺寸，防止解码图片过大造成崩溃
                         image = MemoryBitmapUtils.decodeSampledBitmap(imagePath, 2000, 3000);
                    } catch (OutOfMemoryError e) {
                         //清理防止oom
                         bitmapUtils.clearMemoryCache();
                         try {
                              //重新解码
                              image = MemoryBitmapUtils.decodeSampledBitmap(imagePath, 2000, 3000);
                         } catch (OutOfMemoryError e2) {
                              AppLogger.logError("NewImagePreviewView", "Read picture out of memory error");
                         }
                    }
                    return image;
               }

               @Override
               protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // It sets the PhotoView visible again because an earlier bind of this reused
                    // page may have hidden it in favor of a WebView.
                    if (result != null) {
                         photoView.setVisibility(View.VISIBLE);
                         photoView.setImageBitmap(result);
                    } else {
                         photoView.setScaleType(ImageView.ScaleType.CENTER);
                         photoView.setImageResource(R.drawable.image_default_load_fail);
                    }
               }

          }.executeOnExecutor(CCImageAsyncTask.THREAD_POOL_EXECUTOR);

          // The progress views are hidden as soon as the decode is scheduled, not when it
          // finishes.
          bar.setVisibility(View.GONE);
          loadingTextView.setVisibility(View.GONE);
     }


     /**
      * Passed to the WebViews as "androidRender" so page script can report that the image has been
      * laid out; each bridge holds the progress views of one page.
      */
     class JsLoadingBridge {
          ProgressBar progressBar;
          TextView loadingText;

          JsLoadingBridge(ProgressBar progressBar, TextView loadingText) {
               this.progressBar = progressBar;
               this.loadingText = loadingText;
          }

          @JavascriptInterface
          public void onLoadFinish() {
               AppLogger.logTrace("TimeCost", "JavaScriptInterface(onLoadFinish)");
               // Reads activity into a local once, so the null check and the post use the same
               // reference even if release() runs in between.
               BaseActivity currentActivity = activity;
               if (currentActivity == null) {
                    return;
               }
               // Hides this page's progress views 100 ms after the page reports it has finished
               // loading.
               currentActivity.postDelayedOnView(new Runnable() {
                    @Override
                    public void run() {
                         progressBar.setVisibility(View.GONE);
                         loadingText.setVisibility(View.GONE);
                    }
               }, 100);
          }
     }
}
