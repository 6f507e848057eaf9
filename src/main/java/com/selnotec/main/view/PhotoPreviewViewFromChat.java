/*
 * A full-screen, swipeable preview of chat images. In mode 1 it sends a chat request for the
 * original image addresses and builds the pager when the reply arrives. In modes 4 and 5 it builds
 * the pager straight from a given URL array. The factories fill the fields and attach the
 * activity, onCreateView finds the views and wires the listeners, onResumeView starts loading, and
 * release drops everything. The fields currentIndex, pageScrolling and loadingOriginal are shared
 * between listeners and decide when a pause in image loading closes the screen. In snap mode a
 * timer ticks every second to drive a progress view and close the screen when time runs out.
 */
package com.selnotec.main.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatPhotoPreviewViewActivity;
import com.selnotec.main.adapter.NewImagePagerAdapter;
import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.utils.ScreenshotObserver;
import com.selnotec.main.viewData.LabelViewData;
import com.selnotec.main.widget.PhotoProgressView;
import com.viewpagerindicator.CirclePageIndicator;
import com.selnotec.main.widget.com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;
import com.selnotec.main.widget.uk.co.senab.photoview.DragFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoPreviewViewFromChat extends BaseView implements ScreenshotObserver.ScreenshotListener {
    /**
     * Marks that the current page has no entry in originalSizeIndexes, in which case onScreenshot
     * sends nothing.
     */
    private static final int SCREENSHOT_UPLOAD_INVALID = -1;

    /**
     * Mode 1 loads addresses through a chat request, 4 and 5 use sourceUrls, and any other value
     * makes onResumeView build no adapter.
     */
    private int mode = 1;
    private BaseActivity baseActivity = null;
    private HackyViewPager viewPager;
    private NewImagePagerAdapter adapter = null;
    private PageIndicator pageIndicator;
    private int currentIndex = 0;
    private TextView indexText = null;
    private DragFrameLayout dragLayout;
    private TextView originalButton = null;
    private String sessionId = "";
    private String chatId = "";
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<Integer> imageSizes = new ArrayList<>();
    /**
     * Compared against TimeUtil.getElapsedSeconds() together with snapDuration; a start greater
     * than zero turns snap mode on.
     */
    private long snapStartTime = -1L;
    private long snapDuration = -1L;
    private boolean snapEnabled = false;
    /**
     * True while the pager is being dragged or settling, so that a loading pause during a swipe
     * does not schedule a close.
     */
    private boolean pageScrolling = false;
    /**
     * Set by the adapter's start and cancel callbacks; the close handler skips closing while it is
     * true, then resets it.
     */
    private boolean loadingOriginal = false;
    private Runnable hideRunnable = null;
    private Handler hideHandler = null;
    private Timer snapTimer = null;
    private Handler snapHandler = null;
    private PhotoProgressView snapProgress = null;
    private RelativeLayout snapLayout = null;
    /**
     * Holds one value per page, sent as the screenshot uid for the page showing when a screenshot
     * is taken.
     */
    private ArrayList<Integer> originalSizeIndexes;

    /**
     * Only read by onResumeView in modes 4 and 5.
     */
    private String[] sourceUrls = null;

    public PhotoPreviewViewFromChat() {
        setLayoutRes(R.layout.photo_preview_from_chat);
    }

    /**
     * Uses mode 1 and registers for screenshot callbacks; onReleaseView removes the registration
     * again.
     */
    public static PhotoPreviewViewFromChat createFromChat(ChatPhotoPreviewViewActivity c, String sessionId, String chatId, int currentIndex) {
        PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
        view.mode = 1;
        view.sessionId = sessionId;
        view.chatId = chatId;
        view.currentIndex = currentIndex;
        view.attachActivity(c);
        ScreenshotObserver.getInstance().addListener(view);
        return view;
    }

    public void setOriginalSizeIndexes(ArrayList<Integer> originalSizeIndexes) {
        this.originalSizeIndexes = originalSizeIndexes;
    }

    /**
     * Registers no screenshot listener, so views made here send no screenshot request unless
     * registered elsewhere.
     */
    public static PhotoPreviewViewFromChat createFromUrls(ChatPhotoPreviewViewActivity c, int currentIndex, String[] imageUrls, int mode) {
        PhotoPreviewViewFromChat view = new PhotoPreviewViewFromChat();
        view.mode = mode;
        view.currentIndex = currentIndex;
        view.sourceUrls = imageUrls;
        view.attachActivity(c);
        return view;
    }

    /**
     * Keeps the activity typed as BaseActivity for its app-specific calls; release later sets this
     * to null.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.baseActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indexText = (TextView) rootView.findViewById(R.id.textview_index);
        originalButton = (TextView) rootView.findViewById(R.id.tvReadOriginalImage);
        snapProgress = (PhotoProgressView) rootView.findViewById(R.id.snapProgress);
        snapLayout = (RelativeLayout) rootView.findViewById(R.id.snapchatRl);
        // The snap bar is shown only if setSnapChat has already run before the view is created.
        snapLayout.setVisibility(snapEnabled ? View.VISIBLE : View.GONE);
        dragLayout = (DragFrameLayout) rootView.findViewById(R.id.drag);
        setListeners();
        // Runs only on API level 17 exactly.
        if (Build.VERSION.SDK_INT == 17) {
            baseActivity.resetAccessibilityState();
        }
        return rootView;
    }

    private void setListeners() {
        // Only drags that start on the pager count, and a finished drag closes the activity with
        // the push animations.
        dragLayout.setListener(new DragFrameLayout.DragListener(){
            @Override
            public boolean isDragTarget(View touchView) {
                return touchView instanceof HackyViewPager;
            }
            @Override
            public void onDragFinish() {
                baseActivity.closeActivity();
                activity.overridePendingTransition(R.anim.push_enter, R.anim.push_exit);
            }
            @Override
            public void onDragCancel() {}
        });
        // The listener goes on the indicator because, once the indicator is bound to the pager, it
        // forwards the pager's page events.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                pageScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                AppLogger.logVerbose("test1, onPageSelected");
                currentIndex = position;
                getHeadLoader(position);
                dragLayout.setDragScale(currentIndex == position);
            }

        });
        // Does nothing until the adapter exists, which in mode 1 is only after the reply to the
        // address request.
        originalButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.reloadItem(currentIndex, true);
                }
            }
        });
    }

    /**
     * Updates the header for a page. The original button and optional size label appear only where
     * the adapter reports an original. Below that sits the "n of all" text, e.g. position 2 with 5
     * pages formats 3 and 5. It needs the adapter set, and imageSizes, when non-null, must have an
     * entry for the position.
     */
    private void getHeadLoader(int position) {
        if (adapter.hasOriginal(position)) {
            originalButton.setVisibility(View.VISIBLE);
            String size = null;
            if (imageSizes != null) {
                Integer imageSize = imageSizes.get(position);
                if (imageSize > 0) {
                    size = SizeUtils.formatSize(imageSize);
                }
            }
            // A missing or non-positive size falls back to the plain label without a size.
            if (TextUtils.isEmpty(size)) {
                originalButton.setText(baseActivity.getStringRes(R.string.view_original));
            } else {
                originalButton.setText(String.format(baseActivity.getStringRes(R.string.view_original_image_and_size), size));
            }
        } else {
            originalButton.setVisibility(View.GONE);
        }
        indexText.setText(String.format(baseActivity.getStringRes(R.string.n_of_all), (position + 1), adapter.getCount()));
    }

    @Override
    protected void registerCallbacks() {
        // Sub-command 12 carries the address reply. Each URL becomes a LabelViewData with its
        // thumb size, original size and, when imageUrls has a matching index, its thumb file name.
        // thumbSizes and originalSizes are indexed like urls, so they must be at least as long.
        registerHandler(7, new CmdRouter.CmdListener(){
            @Override
            public void onMessage(Message msg) {
                ChatRequest request = ChatRequest.fromBundle(msg.getData());
                switch (request.getSubCMD()) {
                    case 12: // 消息：获取聊天附件所有图片的原始地址
                        if (viewPager != null) {
                            LabelViewData[] viewData = null;
                            String[] urls = request.getUrls();
                            String[] thumbSizes = request.getThumbSizes();
                            String[] originalSizes = request.getOriginalSizes();
                            if (urls != null) {
                                viewData = new LabelViewData[urls.length];
                                for (int i = 0; i < urls.length; i ++) {
                                    viewData[i] = new LabelViewData(urls[i]);
                                    viewData[i].setFirstLine(thumbSizes[i]);
                                    viewData[i].setSecondLine(originalSizes[i]);
                                    if (imageUrls != null && i < imageUrls.size()) {
                                        viewData[i].setThirdLine(ThumbImageDownloadTask.thumbFileName(imageUrls.get(i)));
                                    }
                                }
                            }
                            // Snap-mode messages use adapter mode 5 and others mode 1.
                            initAdapter(viewData, snapEnabled ? 5 : 1);
                            viewPager.setAdapter(adapter);
                            // The adapter must be attached before selecting the item and before
                            // getHeadLoader reads its count; the pager hidden in onResumeView is
                            // shown again only here.
                            viewPager.setCurrentItem(currentIndex);
                            getHeadLoader(currentIndex);
                            pageIndicator.setViewPager(viewPager);
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Memo results. Sub 1 toasts only on success with the CC-add flag, sub 23 only when a
        // toast is requested, and both only while this activity is on top of the stack.
        registerHandler(22, new CmdRouter.CmdListener(){
            @Override
            public void onMessage(Message msg) {
                MemorandumPM processMsg = MemorandumPM.genProcessMsg(msg.getData());
                switch (processMsg.getSubCMD()) {
                case 1:
                    if (!processMsg.getResult()) {
                        return;
                    }
                    if (processMsg.isCCAddMemo()) {
                        if (baseActivity.getMainApp().getActivityStackManager().isTopActivity(baseActivity)) {
                            baseActivity.showMemoSuccessToast(processMsg.getMemoID(0));
                        }
                    }
                    break;

                case 23:
                    if (processMsg.isNeedToast() && baseActivity.getMainApp().getActivityStackManager().isTopActivity(baseActivity)) {
                        baseActivity.showMemoSuccessToast(processMsg.getMemoID(0));
                    }
                    break;
                }
            }
        });
        // A QR scan result opens the adapter's option menu with the label and uid, and is ignored
        // when the uid is empty or no adapter exists yet.
        registerHandler(46, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                QrCodeMessage processMsg = QrCodeMessage.fromBundle(msg.getData());
                if (processMsg.getSubCMD() == 1) {
                    String myLabel = processMsg.getContent();
                    String scanUid = processMsg.getSecondary();
                    if (adapter != null && !TextUtils.isEmpty(scanUid)) {
                        adapter.showOptionMenu(myLabel, scanUid);
                    }
                }
            }
        });
    }

    /**
     * Each call replaces the close handler and the adapter and wires the adapter's callbacks. The
     * chat id and session id are passed as the menu title and description.
     */
    private void initAdapter(LabelViewData[] viewData, int mode) {
        hideHandler = new Handler(baseActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message mesg) {
                if (baseActivity != null) {
                    if (!loadingOriginal) {
                        baseActivity.closeActivity();
                    }
                }
                // Cleared after every close check, so a later pause can close the screen again.
                loadingOriginal = false;
            }
        };
        adapter = new NewImagePagerAdapter(baseActivity, viewData, mode);
        adapter.setMenuTitle(chatId);
        adapter.setMenuDesc(sessionId);
        adapter.setOnImageEventListener(new UploadCallback() {
            @Override
            public void onStart() {
                loadingOriginal = true;
            }

            @Override
            public void onFinished(int index, String fullName, File file) {}

            @Override
            public void onCancel() {
                loadingOriginal = true;
            }

            // Schedules one close 500 ms later, unless a swipe is in progress or a close is
            // already pending. The runnable clears hideRunnable so later pauses can schedule
            // again, and the handler still skips closing if loading of an original has started in
            // the meantime.
            @Override
            public void onPause() {
                if (!pageScrolling && hideRunnable == null) {
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            hideRunnable = null;
                            if (hideHandler != null) {
                                hideHandler.sendEmptyMessage(0);
                            }
                        }
                    };
                    baseActivity.postDelayedOnView(hideRunnable, 500L);
                }

            }
        });
        // Hides the original button only if the page that finished is the one on screen.
        adapter.setEndLoadingOriginalCallback(new NewImagePagerAdapter.EndLoadingOriginalCallback() {
            @Override
            public void endLoadingOriginalCallback(int position) {
                if (position == currentIndex) {
                    originalButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Loading starts only when isReusable() is true.
        if (isReusable()) {
            switch (mode) {
                case 1:
                    // Sends imageUrls with the request and keeps the pager hidden until the
                    // sub-command 12 reply is handled.
                    ChatRequest request = ChatRequest.newType12Request(chatId);
                    request.setImageFnList(imageUrls);
                    baseActivity.addTask(request);
                    viewPager.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                    LabelViewData[] viewData = null;
                    if (sourceUrls != null) {
                        viewData = new LabelViewData[sourceUrls.length];
                        for (int i = 0; i < sourceUrls.length; i ++) {
                            viewData[i] = new LabelViewData(sourceUrls[i]);
                        }
                    }
                    // URL-based modes always build the adapter in mode 3, whatever mode the view
                    // was created with.
                    initAdapter(viewData, 3);
                    if (viewPager != null) {
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(currentIndex);
                        getHeadLoader(currentIndex);
                        pageIndicator.setViewPager(viewPager);
                    }
                    break;
            }
            // The main-thread handler turns elapsed time into a fraction. For example, start 100,
            // duration 10 and elapsed 105 give 0.5; elapsed 111 gives 1.1, which is drawn as 1.0
            // and closes the activity and stops the timer. At exactly 1.0 the screen stays until
            // the next tick.
            if (snapEnabled) {
                snapHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (baseActivity == null) {
                            return;
                        }
                        double d = (double)(TimeUtil.getElapsedSeconds() - snapStartTime) / (double)snapDuration;
                        snapProgress.setProgress(d > 1.0 ? 1.0 : d);
                        if (d > 1.0) {
                            baseActivity.closeActivity();
                            snapHandler.removeCallbacksAndMessages(null);
                            snapTimer.cancel();
                        }
                    }
                };
                // The TimerTask runs on the timer's own thread, starting at once and repeating
                // every 1000 ms. It reads snapHandler once into a local so the null check and the
                // send use the same reference.
                snapTimer = new Timer();
                snapTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Handler handler = snapHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }, 0, 1000);
            }
        }
    }

    /**
     * Stores the caller's lists by reference, so release clearing them also empties the caller's
     * lists. In mode 1 this must run before resume because imageUrls goes out with the request.
     */
    public void setImageInfo(ArrayList<String> imageUrls, ArrayList<Integer> imageSizes) {
        this.imageUrls = imageUrls;
        this.imageSizes = imageSizes;
    }

    /**
     * Snap mode depends only on the start time being greater than zero; the duration is stored as
     * given.
     */
    public void setSnapChat(long startTime, long duration) {
        snapStartTime = startTime;
        snapDuration = duration;
        snapEnabled = snapStartTime > 0;
        AppLogger.logInfo("snapChat", "PhotoPreviewViewFromChat setSnapChat  mSnapDuration="+snapDuration+", mSnapStartTime="+snapStartTime);
    }

    /**
     * Detaches the adapter, stops the snap timer and its pending messages, drops the activity and
     * empties the image lists. Methods that later read baseActivity, viewPager or adapter find
     * null.
     */
    public void release() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (snapTimer != null) {
            snapTimer.cancel();
            snapTimer = null;
        }
        if (snapHandler != null) {
            snapHandler.removeCallbacksAndMessages(null);
            snapHandler = null;
        }
        baseActivity = null;
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        if (imageSizes != null) {
            imageSizes.clear();
            imageSizes = null;
        }
    }

    /**
     * Does nothing after release or before the adapter exists; otherwise it passes the current
     * display width and height to the adapter.
     */
    public void updateDisplaySize() {
        if (adapter != null && baseActivity != null) {
            int width = baseActivity.getWindowManager().getDefaultDisplay().getWidth();
            int height = baseActivity.getWindowManager().getDefaultDisplay().getHeight();
            adapter.onPageChanged(width, height);
        }
    }

    /**
     * Undoes the screenshot registration made by createFromChat.
     */
    @Override
    public void onReleaseView() {
        super.onReleaseView();
        ScreenshotObserver.getInstance().removeListener(this);
    }

    /**
     * Sends screenshot request 85 only when the current page has a uid and the activity is current
     * and resumed. The request carries the chat id, the user's name, the file path in slot 0, no
     * original upload and a single uid.
     */
    @Override
    public void onScreenshot(final String path) {
        final int originalIndex = originalSizeIndexes != null && originalSizeIndexes.size() > currentIndex?
                originalSizeIndexes.get(currentIndex): SCREENSHOT_UPLOAD_INVALID;
        if (originalIndex != SCREENSHOT_UPLOAD_INVALID && activity.isCurrentActivity() && activity.isResumed()) {
            ChatRequest request = ChatRequest.newBySubCmd(85);
            request.setPlainText(chatId);
            request.setName(baseActivity.getMainApp().getUserViewData().getName());
            request.setPath(0, path);
            request.setUploadOriginal(false);
            request.setScreenshotUidNum(1);
            request.setScreenshotUid(0, originalIndex);
            baseActivity.addTask(request);
        }
    }
}
