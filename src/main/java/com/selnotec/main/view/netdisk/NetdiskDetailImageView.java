/*
 * Shows one netdisk image file using one of three views: a GIF view, a plain image view or a
 * zoomable photo view. setDetailId looks up the FileItem and clears any fetched URL. onResumeView
 * requests the image URL once, and the handler for command 39, sub-command 8, stores the returned
 * URL and refreshes. refreshContent updates the percentage overlay and has ImageHolder load from
 * the item's summary path, or from the fetched URL when that is empty. A local GIF is animated by
 * a worker thread that posts a tick about every 66 ms; a main-thread handler turns each tick into
 * the next frame, and onHide and onResumeView stop and restart the thread.
 */
package com.selnotec.main.view.netdisk;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norraVik.widget.GifView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.imageEngine.GlideImageLoader;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.uk.co.senab.photoview.PhotoView;

import java.io.File;

/**
 * 功能：网盘详情页图片处理页面
 */
public class NetdiskDetailImageView extends NetdiskDetailViewBase {
    private NetdiskDetailActivity detailActivity = null;
    private NetdiskFileListManager dataManager = null;

    private FileItem currentFile = null;
    /**
     * URL taken from the sub-command 8 response; refresh uses it only when the file item's summary
     * is empty.
     */
    private String downloadedPath = null;
    /**
     * True from sending a URL request until its response arrives. It keeps onResumeView from
     * sending duplicates, and it makes refresh show the loading placeholder and spinner instead of
     * load-fail.
     */
    private boolean requested = false;

    private ImageHolder imageHolder = null;

    private ProgressOverlay progressOverlay = null;

    public NetdiskDetailImageView() {
        setLayoutRes(R.layout.netdisk_detail_page_image);
    }

    public static NetdiskDetailImageView create(BaseActivity base) {
        NetdiskDetailImageView view = new NetdiskDetailImageView();

        view.attachActivity(base);

        return view;
    }

    @Override
    public void setDetailId(String detailId) {
        // The same id keeps the fetched URL and the request state instead of resetting them.
        if (currentFile != null && currentFile.getKey().equals(detailId)) {
            return;
        }

        // "-1" means no file; refresh then shows the load-fail placeholder and the overlay hides.
        if ("-1".equals(detailId)) {
            currentFile = null;
        } else {
            currentFile = detailActivity.getMainApp().getNetdiskManager().onMemberDelete(detailId);
        }

        // A new file drops the previous URL and any pending request, so the next onResumeView asks
        // again.
        this.downloadedPath = null;
        this.requested = false;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again does nothing, so the layout is not inflated twice.
        if (this.detailActivity == activity) {
            return;
        }

        super.attachActivity(activity);

        this.detailActivity = (NetdiskDetailActivity) activity;

        dataManager = detailActivity.getMainApp().getNetdiskManager();

        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        imageHolder = new ImageHolder();
        progressOverlay = new ProgressOverlay();

        // Runs only after both helpers exist, because refreshContent calls them without null
        // checks.
        refreshContent();

        return rootView;
    }

    @Override
    public String getImagePath() {
        // Null until onCreateView builds the holder. After that it is the local file last shown,
        // or the cached file of a remote image.
        return imageHolder == null ? null : imageHolder.getCurrentPath();
    }

    @Override
    public void refreshContent() {
        // Must not run before onCreateView, since both helpers are created there.
        progressOverlay.update();
        imageHolder.refresh();
    }

    @Override
    public void onResumeView() {
        if (currentFile == null) {
            refreshContent();
            return;
        }

        String id = currentFile.getKey();

        if (isReusable()) {
            // 刷新列表
            dataManager.requestChildList(detailActivity, id, true);
        }

        // Example: on the first resume of an item whose isUncheckedInMode is false and that has no
        // URL yet, needRequest is true. requested then stays true until the reply, so a second
        // resume before the reply sends nothing.
        boolean needRequest = !requested && TextUtils.isEmpty(downloadedPath) && !currentFile.isUncheckedInMode();

        // 请求该图片的地址
        if (needRequest) {
            requested = true;
            dataManager.requestFileUrl(detailActivity, id);
        }

        refreshContent();

        if (imageHolder != null) {
            // Restarts the GIF animation that onHide paused; start returns early unless a GIF has
            // loaded.
            imageHolder.start();
        }
    }

    @Override
    public void onHide() {
        if (imageHolder != null) {
            imageHolder.stop();
        }
    }

    @Override
    protected void registerCallbacks() {
        // Handles only sub-command 8 for the current file's key. Item 0 holds the key, page size
        // carries the error code and owner 0 carries the URL.
        registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());

                if (currentFile == null) {
                    return;
                }

                if (pm.getSubCMD() != 8) {
                    return;
                }

                String key = pm.getItemAt(0);
                int errCode = pm.getPageSize();
                String url = pm.getOwnerAt(0);

                if (!currentFile.getKey().equals(key)) {
                    return;
                }

                // Clearing the flag lets a later resume request the URL again after a failure.
                requested = false;

                // A non-zero code or an empty URL both count as failure. A message is shown, and
                // the placeholder switches from loading to load-fail on the refresh below.
                if (errCode != 0 || TextUtils.isEmpty(url)) {
                    detailActivity.showMessage(detailActivity.getStringRes(R.string.image_load_fail));
                    downloadedPath = null;
                } else {
                    downloadedPath = url;
                }

                refreshContent();
            }
        });
    }

    // 私有类
    private class ProgressOverlay {
        private RelativeLayout container = null;
        private TextView percentText = null;

        ProgressOverlay() {
            container = rootView.findViewById(R.id.rl_progress);
            percentText = rootView.findViewById(R.id.tv_progress);
        }

        void update() {
            if (currentFile == null) {
                container.setVisibility(View.GONE);
                return;
            }

            // The overlay is visible only while the file state is 1, but the text is set either
            // way; progress 42 shows "42%".
            boolean visible = currentFile.getState() == 1;

            container.setVisibility(visible ? View.VISIBLE : View.GONE);
            percentText.setText(currentFile.getProgress() + "%");
        }
    }

    private class ImageHolder {
        private GifView gifView = null; // Gif动图
        private ImageView picView = null; // 普通图片
        private PhotoView photoView = null;
        private ProgressBar loadingBar = null;
        private String currentPath = null;
        private String lastUrl = null;
        private boolean loaded = false;
        /**
         * Starts true so a GIF loaded before the first onResumeView begins animating at once,
         * since showGif checks this flag.
         */
        private boolean running = true;

        private Handler handler = null;
        private Thread thread = null;

        ImageHolder() {
            gifView = rootView.findViewById(R.id.image_gif);
            picView = rootView.findViewById(R.id.image_pic);
            photoView = rootView.findViewById(R.id.image);
            loadingBar = rootView.findViewById(R.id.progress_loading);

            // Bound to the main looper so frame advances run on the UI thread even though the
            // ticks come from the worker thread. Every message advances one frame, whatever it
            // contains.
            handler = new Handler(detailActivity.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    if (gifView == null) {
                        return;
                    }

                    gifView.invalidate();
                    gifView.nextFrame();
                }
            };
        }

        String getCurrentPath() {
            return currentPath;
        }

        void stop() {
            // The worker loop sees running as false on its next pass and ends; dropping the
            // reference lets start create a fresh thread later.
            running = false;
            thread = null;
        }

        void start() {
            running = true;

            // With no GIF loaded yet, only the running flag is recorded; showGif calls start again
            // once a GIF is ready.
            if (!loaded) {
                return;
            }

            // Keeps it to one animation thread at a time.
            if (thread != null) {
                return;
            }

            thread = new Thread() {
                @Override
                public void run() {
                    // Each pass sleeps and then posts one empty message to the handler, until stop
                    // clears running.
                    while (running) {
                        SystemClock.sleep(66); // 每秒最多能显示15帧
                        handler.sendMessage(handler.obtainMessage());
                    }
                }
            };

            thread.start();
        }

        /**
         * Resetting lastUrl forces the next refresh to load again.
         */
        private void clearState() {
            currentPath = null;
            loaded = false;
            lastUrl = null;
        }

        void refresh() {
            if (currentFile == null) {
                clearState();

                gifView.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
                picView.setVisibility(View.VISIBLE);
                picView.setImageResource(R.drawable.image_default_load_fail);
                loadingBar.setVisibility(View.GONE);
                return;
            }

            // The item's summary is tried first as the image path, then the URL this view fetched.
            String path = currentFile.getSummary();

            if (TextUtils.isEmpty(path)) {
                path = downloadedPath;
            }

            // With no path yet, a pending request shows the loading placeholder and spinner;
            // otherwise the load-fail placeholder shows.
            if (TextUtils.isEmpty(path)) {
                clearState();

                gifView.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
                picView.setVisibility(View.VISIBLE);
                picView.setImageResource(requested ? R.drawable.image_default_loading : R.drawable.image_default_load_fail);
                loadingBar.setVisibility(requested ? View.VISIBLE : View.GONE);
                return;
            }

            // If lastUrl matches either source, the image is not reloaded. For example, a refresh
            // that only changes the progress percentage leaves the shown image as it is.
            if (lastUrl != null && (lastUrl.equals(currentFile.getSummary()) || lastUrl.equals(downloadedPath))) {
                return;
            }

            clearState();

            lastUrl = path;

            load(path);
        }

        void load(String path) {
            // Any path starting with "http" is treated as remote, and anything else as a local
            // file path.
            if (path.startsWith("http")) {
                loadRemote(path);
                return;
            }

            currentPath = path;

            File file = new File(path);
            if (!FileUtil.isGifFile(file)) {
                showLocalPicture(path);
                return;
            }

            // A GIF that fails to decode, including on OutOfMemoryError, is shown as a still
            // picture instead.
            if (!showGif(path)) {
                showLocalPicture(path);
            }
        }

        /**
         * Shows the loading placeholder and spinner, then hands the URL to the image engine with
         * photoView as the target. It returns true in every case.
         */
        private boolean loadRemote(String url) {
            gifView.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.GONE);
            picView.setImageResource(R.drawable.image_default_loading);
            loadingBar.setVisibility(View.VISIBLE);

            MainApp app = MainApp.getInstance();
            ImageEngine engine = app.getImageEngine();

            engine.loadStringHeadWithListener(
                    activity, photoView, url,
                    new ImageEngine.LoadListener() {
                        @Override
                        public void onSuccess() {
                            loadingBar.setVisibility(View.GONE);
                            picView.setImageResource(R.drawable.image_default_load_fail);
                            detailActivity.showMessage(detailActivity.getStringRes(R.string.image_load_fail));
                        }

                        @Override
                        public void onFailure() {
                            // The cast requires the app's image engine to be a GlideImageLoader.
                            File file = ((GlideImageLoader) (MainApp.getInstance().getImageEngine())).getHeadFile(url);

                            if (file != null && file.exists()) {
                                // Recorded so getImagePath returns the cached copy, which the
                                // download button can then use.
                                currentPath = file.getAbsolutePath();
                            } else {
                                loadingBar.setVisibility(View.GONE);
                                picView.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);
                                return;
                            }

                            // A cached GIF that plays has already had its views set by showGif, so
                            // nothing is left to do.
                            if (FileUtil.isGifFile(file) && showGif(file.getAbsolutePath())) {
                                return;
                            }

                            loadingBar.setVisibility(View.GONE);
                            picView.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }
            );

            return true;
        }

        /**
         * Returns false when decoding throws, and on OutOfMemoryError also hides the GIF view. On
         * success it sets loaded so start can run, and makes the GIF view the only visible view.
         */
        private boolean showGif(String gifPath) {
            try {
                gifView.setGifImage(gifPath);
            } catch (Exception e) {
                return false;
            } catch (OutOfMemoryError e) {
                gifView.setVisibility(View.GONE);
                return false;
            }

            loaded = true;

            gifView.setPause(false);
            gifView.play();
            gifView.setVisibility(View.VISIBLE);
            picView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);

            // 动画刷新
            if (running) {
                start();
            }

            return true;
        }

        private void showLocalPicture(String path) {
            gifView.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps photoView in the layout while the engine loads into it.
            photoView.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.GONE);
            picView.setImageResource(R.drawable.image_default_loading);

            MainApp mainApp = MainApp.getInstance();
            ImageEngine imageEngine = mainApp.getImageEngine();
            imageEngine.loadUriHeadWithListener(
                    activity, photoView, Uri.fromFile(new File(path)),
                    new ImageEngine.LoadListener() {
                        @Override
                        public void onSuccess() {
                            picView.setImageResource(R.drawable.image_default_load_fail);
                            detailActivity.showMessage(detailActivity.getStringRes(R.string.image_load_fail));
                        }

                        @Override
                        public void onFailure() {
                            picView.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }
    }
}
