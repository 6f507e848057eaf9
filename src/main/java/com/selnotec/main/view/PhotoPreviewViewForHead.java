/*
 * Shows one head image full-screen inside HeadPhotoPreviewActivity. It downloads the big image
 * through xUtils BitmapUtils, decodes the cached file off the main thread, draws a diagonal text
 * watermark on it and shows the result in a PhotoView. If the download fails, it falls back to
 * headInfo.loadHeadImage, whose result comes back through onDrawableReady and gets the same
 * watermark. onPause schedules a delayed exit, and the shared suppressTap flag decides whether
 * that exit runs. Long press and the options menu open a dialog for replacing the user's own head
 * photo or saving the watermarked bitmap. create (or attachActivity) and setHeadInfo must run
 * before the view resumes.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.HeadPhotoPreviewActivity;
import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.MemoryBitmapUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.task.CCImageAsyncTask;
import com.selnotec.main.viewData.actions.PreviewDeleteImageOpt;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ties the preview activity, the xUtils loader, the tap-to-exit handler and the menu dialog
 * together; every field is cleared in onReleaseView, and callbacks that arrive later check
 * previewActivity or photoView for null and stop.
 */
@ViewLayoutId(R.layout.act_photo_view_for_head)
public class PhotoPreviewViewForHead extends BaseView implements View.OnLongClickListener, UploadCallback,
        ImageEngine.DrawableListener {

    /**
     * Set by attachActivity and nulled on release; the load callbacks treat null here as a sign
     * that the view has been released.
     */
    private HeadPhotoPreviewActivity previewActivity = null;

    // 显示图片的photoView
    private PhotoView photoView = null;

    // 加载进度条
    private ProgressBar loadingBar = null;

    // 加载进度
    private TextView loadingText = null;

    // 用于单击退出的延时任务
    private Runnable pendingTapRunnable = null;

    // 消息处理器
    private Handler handler = null;

    // 是否取消单击退出
    private boolean suppressTap = false;

    // 头像信息
    private HeadViewData headInfo = null;

    // 显示的文件路径
    private String localPath = null;

    // 菜单项
    private HashList<Integer, String> menuItems = null;

    // 菜单
    private CommonDialog menuDialog = null;

    //水印图片
    private Bitmap watermarkedBitmap = null;

    /**
     * Taken from the app object rather than created here, so clearing its memory cache on release
     * or after an out-of-memory error affects that shared instance.
     */
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig displayConfig;

    // newInstance构造函数
    public static PhotoPreviewViewForHead create(BaseActivity activity) {
        PhotoPreviewViewForHead newView = new PhotoPreviewViewForHead();
        // Attaching here also runs initManagers, so the loader and config exist before
        // onCreateView or onResumeView use them.
        newView.attachActivity(activity);
        return newView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast requires the host to be a HeadPhotoPreviewActivity; any other BaseActivity
        // throws ClassCastException here.
        previewActivity = (HeadPhotoPreviewActivity) activity;
        // Must come after previewActivity is assigned, because initManagers reads the app through
        // it.
        initManagers();
    }

    /**
     * 设置头像信息
     */
    public void setHeadInfo(HeadViewData headInfo) {
        this.headInfo = headInfo;
    }

    private void initManagers() {
        // Both values come from the app object, so the loader settings match the rest of the app.
        bitmapUtils = previewActivity.getMainApp().getBitmapUtils();
        displayConfig = previewActivity.getMainApp().getBitmapConfig();
    }

    /*
     * 初始化视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 获取PhotoView
        photoView = (PhotoView) rootView.findViewById(R.id.image);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        loadingText = (TextView) rootView.findViewById(R.id.textView_loading);

        // Must run after attachActivity, because the handler is bound to the activity's main
        // looper.
        initHandler();

        return rootView;
    }

    /**
     * 对资源进行再分配，释放内存
     */
    @Override
    public void onReleaseView() {
        super.onReleaseView();

        // The previewed head leaves the app-wide hand-over list.
        previewActivity.getMainApp().getHeadViewList().remove(headInfo); // 清空正在预览的头像信息

        previewActivity = null;
        if(bitmapUtils != null) {
            bitmapUtils.clearMemoryCache();
            bitmapUtils = null;
        }
        displayConfig = null;
        photoView = null;
        loadingBar = null;
        loadingText = null;

        pendingTapRunnable = null;
        if(handler != null) {
            // Drops any queued exit message so goBack cannot fire after release; the runnable
            // posted in onPause is not on this handler, but it checks handler for null and does
            // nothing once it is cleared.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        suppressTap = false;
        headInfo = null;
        localPath = null;
        menuItems = null;
        if(menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }

    /**
     * 捕获开始事件.
     */
    @Override
    public void onStart() {
        // Any onStart, onCancel or long press that sets this flag before the delayed message is
        // handled cancels the exit.
        suppressTap = true;
    }

    /**
     * 捕获暂停事件，启动单击退出延时任务
     */
    @Override
    public void onPause() {
        // Only one exit task is pending at a time; further onPause calls within the 500 ms window
        // are ignored until the runnable clears the field.
        if(pendingTapRunnable == null) {
            pendingTapRunnable = new Runnable() {
                @Override
                public void run() {
                    pendingTapRunnable = null;
                    if(handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            };

            // The runnable does not call goBack itself; it sends message 0 so that the decision is
            // made in handleMessage on the main looper.
            previewActivity.postDelayedOnView(pendingTapRunnable, 500);
        }
    }

    /**
     * 捕获取消事件.
     */
    @Override
    public void onCancel() {
        suppressTap = true;
    }

    /*
     * 初始化消息处理器
     */
    private void initHandler() {
        handler = new Handler(previewActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Leaves the screen only if nothing has set suppressTap since the last message; in
                // both cases the flag is reset so the next delayed exit starts unsuppressed.
                if(!suppressTap) {
                    if(previewActivity != null) {
                        previewActivity.goBack();
                    }
                }

                suppressTap = false;
            }
        };
    }

    /**
     * 图片预览界面长按事件
     */
    @Override
    public boolean onLongClick(View v) {
        // Setting the flag first keeps a pending delayed exit from closing the screen while the
        // menu is open.
        suppressTap = true;
        showMenu(false);

        // Returns true to mark the long press as consumed.
        return true;
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                previewActivity.goBack();
                break;

            case R.id.item_first: {
                // The toolbar item asks for the management entries, while a long press passes
                // false and can only get the save entry.
                showMenu(true);
            }
            break;
        }

        return true;
    }

    /**
     * 显示菜单
     */
    private void showMenu(boolean onlyManage) {
        HashList<Integer, String> menuItems = buildMenuItems(onlyManage);
        // When buildMenuItems returns nothing, no dialog is created, and the old one has already
        // been dismissed inside buildMenuItems.
        if(menuItems.size() < 1) {
            return;
        }
        menuDialog = new CommonDialog.Builder(previewActivity)
                .setCancelType(2)
                .setListItems(menuItems).setIndexListener(new CommonDialog.IndexListener() {
            @Override
            public void onIndexSelected(int index) {
                // The cases use the same numbers as the keys given to the entries in
                // buildMenuItems.
                switch (index) {
                    case 0:
                        //拍照修改头像
                        ActivitySwitcher.switchToTakePhoto((BaseActivity) previewActivity, new PreviewDeleteImageOpt());
                        break;

                    case 1:
                        //从相册修改头像
                        ActivitySwitcher.switchToPhotoAlbum((BaseActivity) previewActivity, new PreviewDeleteImageOpt());
                        break;
                    case 2:
                        //保存到本地
                        saveToPhone();
                        break;

                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * 构建菜单项
     */
    private HashList<Integer, String> buildMenuItems(boolean onlyManage) {
        // Dismisses any dialog left from an earlier call, so only one menu shows at a time.
        if(menuDialog != null) {
            menuDialog.dismiss();
        }

        // The list object is reused and cleared, so the local variable in showMenu refers to this
        // same field.
        if(menuItems == null) {
            menuItems = new HashList<Integer, String>();
        } else {
            menuItems.clear();
        }

        if(headInfo == null) {
            return menuItems;
        }

        if(onlyManage) {
            UserViewData userViewData = previewActivity.getMainApp().getUserViewData();
            // The change-photo entries appear only when the previewed head's index equals the
            // logged-in user's index.
            if(userViewData != null && userViewData.getIndex() == headInfo.getIndex()) {
                //修改自己的头像
                menuItems.putLast(0, previewActivity.getStringRes(R.string.take_photo));
                menuItems.putLast(1, previewActivity.getStringRes(R.string.modify_head_icon_from_album));
            }
        }

        //保存到本地
        if(watermarkedBitmap != null && menuItems.size() <= 0) {
            menuItems.putLast(2, previewActivity.getStringRes(R.string.save_to_phone));
        }
        return menuItems;
    }

    /*
     * 在onResume状态时载入图片
     */
    @Override
    public void onResumeView() {
        // Relies on setHeadInfo having been called already, since loadHeadImage reads headInfo
        // without a null check.
        loadHeadImage();
    }

    /*
     * 载入头像大图
     */
    private void loadHeadImage() {
        String url = headInfo.getBigHeadFileUrl();
        bitmapUtils.display(photoView, url, displayConfig,
                new BitmapLoadCallBack<PhotoView>() {
                    @Override
                    public void onLoadStarted(PhotoView container, String uri,
                                  BitmapDisplayConfig config) {
                        super.onLoadStarted(container, uri, config);
                        // Each callback stops here after onReleaseView, because the download can
                        // finish after the view's references are cleared.
                        if (previewActivity == null) {
                            return;
                        }
                        loadingBar.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.VISIBLE);
                        loadingBar.setMax(100);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onLoading(PhotoView container, String uri,
                                   BitmapDisplayConfig config, long total,
                                   long current) {
                        super.onLoading(container, uri, config, total, current);
                        if (previewActivity == null) {
                            return;
                        }
                        // A zero total means no size is known, so the progress UI is hidden; this
                        // also avoids dividing by zero.
                        if (total == 0) {
                            loadingBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                        } else {
                            // For example, current 512 and total 2048 give 0.25 × 100 = 25, shown
                            // as "25%".
                            int value = (int) ((double) current / (double) total * 100d);
                            loadingBar.setProgress(value);
                            loadingText.setText(String.valueOf(value) + "%");
                        }
                    }

                    @Override
                    public void onLoadCompleted(PhotoView container, String uri,
                                   Bitmap bitmap, BitmapDisplayConfig config,
                                   BitmapLoadFrom loadFrom) {
                        if (previewActivity == null) {
                            return;
                        }
                        // The bitmap handed to this callback is not used; the cached file is
                        // decoded again so that the watermarked copy can be built from it.
                        File file = bitmapUtils.getBitmapFileFromDiskCache(uri);
                        // Without a disk-cache file there is nothing to decode or save, so the
                        // failure image is shown centred.
                        if (file == null) {
                            container.setScaleType(ImageView.ScaleType.CENTER);
                            container
                                    .setImageResource(R.drawable.image_default_load_fail);
                            return;
                        }
                        // Kept so that saveToPhone can reuse the cached file name.
                        localPath = file.getAbsolutePath();
                        loadPreviewBitmap(localPath);
                        // The tap and long-press listeners are attached only once an image path
                        // has been chosen, so gestures during loading do not trigger the exit or
                        // the menu.
                        photoView.setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                        photoView.setOnLongClickListener(PhotoPreviewViewForHead.this);
                    }

                    @Override
                    public void onLoadFailed(PhotoView container, String uri,
                                   Drawable drawable) {
                        if (previewActivity == null) {
                            return;
                        }
                        loadingBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        // Falls back to headInfo's own loader with this view as the listener; its
                        // result arrives in onDrawableReady, which adds the watermark.
                        headInfo.loadHeadImage(previewActivity, photoView, PhotoPreviewViewForHead.this);
                        photoView.setOnImageEventOccurListener(PhotoPreviewViewForHead.this);
                        photoView.setOnLongClickListener(PhotoPreviewViewForHead.this);
                    }
                });
    }

    /*
     * 读取图片
     */
    private void loadPreviewBitmap(final String path) {
        new CCImageAsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    // Decoded with bounds of 2000 by 3000 on the image executor, so large files
                    // are not decoded on the main thread.
                    bitmap = MemoryBitmapUtils.decodeSampledBitmap(path, 2000, 3000);
                } catch (OutOfMemoryError e) {
                    // After an out-of-memory error the shared memory cache is cleared and the
                    // decode is tried once more; a second failure is logged and yields null.
                    bitmapUtils.clearMemoryCache();
                    try {
                        bitmap = MemoryBitmapUtils.decodeSampledBitmap(path, 2000, 3000);
                    } catch (OutOfMemoryError e2) {
                        AppLogger.logError("NewImagePreviewView", "Read picture out of memory error");
                        bitmap = null;
                    }
                }
                if (bitmap != null) {
                    // The watermark is drawn on the same background thread, and addWatermark also
                    // stores the result in watermarkedBitmap.
                    bitmap = addWatermark(bitmap);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null photoView means the view was released while decoding, so the result is
                // discarded.
                if (photoView == null)
                    return;
                if (bitmap != null) {
                    photoView.setVisibility(View.VISIBLE);
                    photoView.setImageBitmap(bitmap);
                } else {
                    photoView.setScaleType(ImageView.ScaleType.CENTER);
                    photoView.setImageResource(R.drawable.image_default_load_fail);
                }
            }

        }.executeOnExecutor(CCImageAsyncTask.IMAGE_EXECUTOR);
        // These run right after the task is queued, not when it finishes, so the progress UI is
        // gone while decoding is still under way.
        loadingBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * 添加水印
     *
     * @return the bitmap
     */
    private Bitmap addWatermark(Bitmap src) {

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        // 高度不足100时使用100x100的画布
        if (srcHeight < 100) {
            srcWidth = 100;
            srcHeight = 100;
        }
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF dst = new RectF(0, 0, srcWidth, srcHeight);
        // A null source rectangle draws the whole source, scaled to fill dst.
        canvas.drawBitmap(src, null, dst, null);

        Paint paintText = new Paint();
        Paint paintText2 = new Paint();

        // 设置字体大小为高度的1/10
        paintText.setTextSize(srcHeight / 10);
        // 设置字体颜色
        paintText.setColor(Color.parseColor("#40ffffff"));

        // 设置字体大小为高度的1/10
        paintText2.setTextSize(srcHeight / 10);
        // 设置字体颜色
        paintText2.setColor(Color.parseColor("#20000000"));

        // The watermark text is headInfo's head URL, so headInfo must still be set when this runs.
        final String textWatermark = headInfo.getHeadUrl();
        float sqrt2 = (float) Math.sqrt(2);
        // Each path segment runs distance along both x and y, so it is distance × √2 = width / 2
        // long; a width of 800 gives a distance of about 282.8.
        float distance = srcWidth / sqrt2 / 2;

        Path path = new Path();
        // 两个文字图层间的微调偏移
        float fix = srcHeight / 150f / sqrt2;
        float x = srcHeight / 20;
        // 沿45度斜线平铺水印文字
        for (float y = 0; y <= srcHeight * 2; y += distance) {
            float startX = x;
            float startY = y;
            float endX = x + distance;
            float endY = y - distance;
            // Segments continue up and to the right until the line has passed both the right edge
            // and the top edge.
            while (startX <= srcWidth || startY >= 0) {
                path.reset(); // 这样可以把以前的path重置掉
                path.moveTo(startX, startY); // TextView里面文字显示的路径取决于这个path的样子
                path.lineTo(endX, endY);
                canvas.drawTextOnPath(textWatermark, path, 0, 0, paintText2);
                path.reset();
                path.moveTo(startX - fix, startY - fix);
                path.lineTo(endX - fix, endY - fix);
                canvas.drawTextOnPath(textWatermark, path, 0, 0, paintText);

                startX = endX;
                startY = endY;
                endX += distance;
                endY -= distance;
            }
        }
        // This assignment is what enables the save entry in buildMenuItems and gives saveToPhone
        // its source.
        watermarkedBitmap = result;
        return result;
    }

    /**
     * 保存到本地
     */
    private void saveToPhone() {
        // Nothing has been watermarked yet, for example while the image is still decoding, so the
        // error message is shown instead.
        if (watermarkedBitmap == null) {
            previewActivity.showMessage(previewActivity.getStringRes(R.string.save_head_error));
            return;
        }

        String dir = previewActivity.getMainApp().getPathConfig().getDirPath("U_IMAGE");

        String imagePath;

        // 如果localPath存在的话，使用其文件名
        if (!TextUtils.isEmpty(this.localPath)) {
            int index = this.localPath.lastIndexOf("/");
            // The directory is joined directly to the name, so it must end with a separator; a
            // cached file named abc123 becomes dir + "pabc123.jpg".
            imagePath = dir + "p"
                    + this.localPath.substring(index + 1) + ".jpg";
        } else {
            // Without a cached path, the elapsed-seconds value gives the file name.
            imagePath = dir + "p" + TimeUtil.getElapsedSeconds()
                    + ".jpg";
        }

        File newFile = new File(imagePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            // Quality 100 writes the watermarked bitmap as JPEG; only a true result counts as
            // success and triggers the media scan of the new file.
            if (watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                previewActivity.showMessage(previewActivity.getResources().getString(R.string.copy_success));
                FileUtils.scanMediaFile(previewActivity, newFile);
            } else {
                previewActivity.showMessage(previewActivity.getResources().getString(R.string.save_fail_unknown));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            previewActivity.showMessage(previewActivity.getResources().getString(R.string.save_fail_unknown));
        } finally {
            // The stream is flushed and closed whatever the outcome; an IOException from closing
            // is only printed.
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinished(int index, String source, File file) {

    }

    @Override
    public boolean onDrawableReady(Bitmap bitmap, Drawable drawable) {
        // Both branches watermark the image before display, so the fallback loader shows the same
        // stamped result as the main path.
        if (null != bitmap) {
            Bitmap result = addWatermark(bitmap);
            photoView.setImageBitmap(result);
        } else if (null != drawable) {
            Bitmap drawableBitmap = drawableToBitmap(drawable);
            Bitmap result = addWatermark(drawableBitmap);
            photoView.setImageBitmap(result);
        }

        // Returns true whichever branch ran, even when both the bitmap and the drawable are null
        // and nothing is shown.
        return true;
    }

    private Bitmap drawableToBitmap(final Drawable drawable) {
        // Uses the drawable's intrinsic size, so the drawable must report a positive width and
        // height; opaque drawables get the smaller RGB_565 format, and all others keep alpha with
        // ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable would paint at whatever bounds it
        // had before.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
