/*
 * Shows the current memo's images in a swipeable pager with a circle indicator and an
 * "index/total" label, and closes the preview on two paths. An onPause event from the adapter
 * schedules a close 500 ms later through hideRunnable and hideHandler, and an onStart or onCancel
 * event within that window sets ignoreHide so the pending close is dropped. A command-22 message
 * with sub-command 2 for the memo currently open shows a widget and then closes the screen. The
 * adapter is built from the memo controller fetched in attachActivity, so attachActivity must run
 * before onCreateView.
 */
package com.selnotec.main.view.memorandum;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.memorandum.MemorandumPhotoPreviewActivity;
import com.selnotec.main.activity.memorandum.MemorandumRichEditTextActivity;
import com.selnotec.main.adapter.NewImagePagerAdapter;
import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.LabelViewData;
import com.viewpagerindicator.CirclePageIndicator;
import com.selnotec.main.widget.com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;
import com.selnotec.main.widget.ConfirmDialogs;

import java.io.File;
import java.util.ArrayList;

public class MemorandumPhotoPreviewView extends BaseView
{
    private MemorandumPhotoPreviewActivity previewActivity = null;
    private MemorandumController memoData = null;
    private HackyViewPager viewPager;
    private PageIndicator indicator;

    private NewImagePagerAdapter pagerAdapter = null;
    private TextView indexText = null;
    /**
     * Page to open, then the selected page; newInstance stores the caller's position here before
     * the view is created, and onPageSelected keeps it current.
     */
    private int currentIndex = -1;
    /**
     * True while the pager is dragging or settling; an onPause event that arrives then does not
     * schedule a close.
     */
    private boolean pageScrolling = false;
    /**
     * Set by the onStart and onCancel image events so that a close already queued is skipped; the
     * handler clears it after every message it handles.
     */
    private boolean ignoreHide = false;

    private Handler hideHandler = null;
    private Runnable hideRunnable = null;

    public MemorandumPhotoPreviewView() {
        setLayoutRes(R.layout.memorandum_photo_preview);
    }

    /**
     * Records the starting page before attaching the activity, so onCreateView can open the pager
     * at that position.
     */
    public static MemorandumPhotoPreviewView newInstance(BaseActivity baseActivity,int position, int type) {
        MemorandumPhotoPreviewView mmPhotoView = new MemorandumPhotoPreviewView();
        mmPhotoView.currentIndex = position;
        mmPhotoView.attachActivity(baseActivity);
        return mmPhotoView;
    }

    @Override
    public void attachActivity(BaseActivity act) {
        super.attachActivity(act);

        // The cast requires the host to be a MemorandumPhotoPreviewActivity; memoData is the app's
        // memorandum controller and supplies the image list in initAdapter.
        previewActivity = (MemorandumPhotoPreviewActivity) act;
        memoData = previewActivity.getMainApp().getMemorandumController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        indexText = (TextView)rootView.findViewById(R.id.textview_index);

        // resetAccessibilityState is called only on API 17 (JELLY_BEAN_MR1).
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
            previewActivity.resetAccessibilityState();

        // initAdapter must run before refreshIndex, which reads pagerAdapter.getCount() for the
        // label, and before setAdapter; for example, position 2 of 5 images shows "3/5".
        initAdapter();
        initPageListener();
        refreshIndex();

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        indicator.setViewPager(viewPager);

        return rootView;
    }

    private void initPageListener() {
        // The listener goes on the indicator because setViewPager makes the indicator the pager's
        // own listener, and the indicator relays page events to this one.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                getHeadLoader(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // DRAGGING and SETTLING both count as scrolling; only IDLE clears the flag.
                pageScrolling = state != ViewPager.SCROLL_STATE_IDLE;
            }
        });
    }

    private void initAdapter() {
        // getImageFnList fixes the page order, and each name is looked up in the URL hash list, so
        // page i shows the URL mapped from name i, or null when that name has no entry.
        HashList<String, String> map = memoData.getCurrentMemo().getUrlHashList();
        ArrayList<String> inputInfo = memoData.getCurrentMemo().getImageFnList();

        int count = inputInfo.size();

        LabelViewData[] info = new LabelViewData[count];

        for(int i = 0; i < inputInfo.size(); i++) {
            String key = inputInfo.get(i);

            String thumbUrl = map.get(key);

            if(thumbUrl != null && !thumbUrl.equals("")) {
                // Local file URLs and already encoded http URLs pass through unchanged, and any
                // other non-empty URL goes through UrlUtils.normalizeUrl; null or empty values
                // reach LabelViewData as they are.
                if (!thumbUrl.startsWith("file:///")) {
                    if (!UrlUtils.isEncodedHttpUrl(thumbUrl))
                        thumbUrl = UrlUtils.normalizeUrl(thumbUrl);
                }
            }

            info[i] = new LabelViewData(thumbUrl);
        }

        pagerAdapter = new NewImagePagerAdapter(previewActivity, info, 2);
        // Runs on the main looper, so the close decision is made on the UI thread: a message
        // closes the preview only if no image event set ignoreHide after the delay was posted, and
        // the flag is reset either way for the next cycle.
        hideHandler = new Handler(previewActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!ignoreHide)
                    previewActivity.onBackClicked();
                ignoreHide = false;
            }
        };

        pagerAdapter.setOnImageEventListener(new UploadCallback() {

            @Override
            public void onStart() {
                ignoreHide = true;
            }

            @Override
            public void onFinished(int respCode, String what, File result) {

            }

            @Override
            public void onPause() {
                if (pageScrolling)
                    return;

                // Only one close can be pending, so repeated events within the 500 ms window add
                // nothing.
                if (hideRunnable != null)
                    return;

                /* 延时关闭预览，期间发生的图片事件会取消本次关闭 */
                ignoreHide = false;
                hideRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Cleared before the message is sent so that a later onPause can schedule
                        // a new close.
                        hideRunnable = null;
                        if (hideHandler != null)
                            hideHandler.sendEmptyMessage(0);
                    }
                };

                previewActivity.postDelayedOnView(hideRunnable, 500);
            }

            @Override
            public void onCancel() {
                ignoreHide = true;
            }
        });
    }

    private void refreshIndex() {
        getHeadLoader(currentIndex);
    }

    private void getHeadLoader(int i) {
        // Positions are zero-based, so the label adds one: position 0 of 4 pages shows "1/4".
        indexText.setText((i+1)+"/"+pagerAdapter.getCount());
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

    }

    @Override
    protected void registerCallbacks() {
        // Handles command 22: sub-command 2 closes the preview only when the result is true and
        // the first memo ID in the message equals the controller's current memo ID.
        registerHandler(22, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                final MemorandumPM processObj = MemorandumPM.genProcessMsg(msg.getData());

                switch(processObj.getSubCMD()) {
                    case 2:
                        boolean result = processObj.getResult();
                        int memo_id =  processObj.getMemoID(0);

                        AppLogger.logDebug( "zmk memo current = " + memoData.getCurrentMemoId() +" / "+memo_id);

                        if ( result && memoData.getCurrentMemoId() == memo_id) {
                            // The filter accepts only MemorandumRichEditTextActivity by class
                            // name, with a limit of 2, and it is passed to showWidget before the
                            // preview closes itself.
                            previewActivity.showWidget(new ConfirmDialogs.ActivityFilter() {
                                @Override
                                public boolean accept(String activityClass) {
                                    return MemorandumRichEditTextActivity.class.getName().equals(activityClass);
                                }
                                @Override
                                public int getLimit() {
                                    return 2;
                                }
                            });
                            previewActivity.onBackClicked();
                        }
                        break;
                }
            }
        });
    }
}
