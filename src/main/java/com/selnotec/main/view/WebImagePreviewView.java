/*
 * Shows a swipeable pager of web images that opens at a given page, with a circle indicator and an
 * "n of all" label kept in step with the selected page. create stores the start index and URL
 * array. onCreateView finds the pager, indicator and label and wires the page listener.
 * onResumeView builds the adapter and binds it to the pager when the view is reusable. When the
 * adapter reports onPause and the pager is idle, the activity is closed 500 ms later unless
 * onStart or onCancel arrives first. Two command handlers show a memo toast and an option menu for
 * a scanned code.
 */
package com.selnotec.main.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.WebImagePreviewActivity;
import com.selnotec.main.adapter.NewImagePagerAdapter;
import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.viewData.LabelViewData;
import com.viewpagerindicator.CirclePageIndicator;
import com.selnotec.main.widget.com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import java.io.File;

public class WebImagePreviewView extends BaseView {

    private HackyViewPager pager = null;
    private PageIndicator indicator = null;
    private NewImagePagerAdapter adapter = null;
    private TextView indexText = null;

    /**
     * True while the pager is dragging or settling, so a swipe never schedules the delayed close.
     */
    private boolean scrolling = false;
    /**
     * Set by the adapter's onStart and onCancel callbacks; the hide handler reads it and then
     * resets it to false, so it cancels exactly one pending close.
     */
    private boolean skipAutoHide = false;
    /**
     * Non-null only while a delayed close is pending, which stops a second onPause from queuing
     * another one.
     */
    private Runnable hideRunnable = null;
    private Handler hideHandler = null;

    /**
     * Zero-based current page, updated on each selection so a later onResumeView reopens the same
     * page.
     */
    private int index = 0;
    private String[] urls = null;

    public WebImagePreviewView(){
        setLayoutRes(R.layout.web_photo_preview_from_chat);
    }

    /**
     * The index and URLs are only stored here and used later by onResumeView; a null array gives
     * the adapter null data.
     */
    public static WebImagePreviewView create(WebImagePreviewActivity activity, int index, String[] urls){
        WebImagePreviewView view = new WebImagePreviewView();
        view.index = index;
        view.urls = urls;
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        pager = (HackyViewPager)rootView.findViewById(R.id.pager);
        indicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
        indexText = (TextView)rootView.findViewById(R.id.textview_index);
        initPageListener();

        if(Build.VERSION.SDK_INT == 17){
            activity.resetAccessibilityState();
        }

        return rootView;
    }
    private void initPageListener() {
        // Registered on the indicator rather than the pager because onResumeView binds the
        // indicator to the pager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                AppLogger.logVerbose("test1, onPageSelected");
                WebImagePreviewView.this.index = index;
                updateIndexText(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Both dragging and settling count as scrolling; only the idle state clears it.
                WebImagePreviewView.this.scrolling = state != ViewPager.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * Needs adapter to be non-null, so it runs only after initAdapter.
     */
    private void updateIndexText(int index){
        // The pre-increment turns the zero-based index into a one-based number: page 0 of 5 passes
        // 1 and 5 to the n_of_all format.
        indexText.setText(String.format(activity.getStringRes(R.string.n_of_all), ++index, adapter.getCount()));
    }

    @Override
    protected void registerCallbacks(){
        // On command 22, sub-command 1 shows the toast only for a successful result flagged by
        // isCCAddMemo, and sub-command 23 only when a toast is requested; both use the first memo
        // id.
        registerHandler(22, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message rspMessage) {
                MemorandumPM pm = MemorandumPM.genProcessMsg(rspMessage.getData());

                switch(pm.getSubCMD()){
                    case 1:
                        if(pm.getResult() && pm.isCCAddMemo()){
                            //此处要判断该通知是否在本界面需要展示该通知加入备忘录的Toast
                            if (activity.getMainApp().getActivityStackManager().isTopActivity(activity)) {
                                activity.showMemoSuccessToast(pm.getMemoID(0));
                            }
                        }
                        break;

                    case 23:
                        if(pm.isNeedToast()){
                            //此处要判断该通知是否在本界面需要展示该通知加入备忘录的Toast
                            if (activity.getMainApp().getActivityStackManager().isTopActivity(activity)) {
                                activity.showMemoSuccessToast(pm.getMemoID(0));
                            }
                        }
                        break;
                }
            }
        });

        // On command 46, sub-command 1 carries the URL as content and the title as secondary text;
        // the menu is skipped when the adapter is not yet built or the title is empty.
        registerHandler(46, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message rspMessage) {
                QrCodeMessage pm = QrCodeMessage.fromBundle(rspMessage.getData());

                switch(pm.getSubCMD()){
                    case 1:
                        String url = pm.getContent();
                        String title = pm.getSecondary();
                        if(adapter != null && !TextUtils.isEmpty(title)) {
                            adapter.showOptionMenu(url, title);
                        }
                        break;
                }
            }
        });
    }

    private void initAdapter(String[] urls){
        // Runs on the main looper, so the finish and the reset of skipAutoHide happen on the UI
        // thread whichever thread posts the message.
        hideHandler = new Handler(activity.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                // A single tap closes the viewer.
                if(activity instanceof WebImagePreviewActivity && !skipAutoHide){
                    ((WebImagePreviewActivity) activity).finishActivity();
                }
                skipAutoHide = false;
            }
        };

        // A null URL array leaves viewDatas null; otherwise there is one LabelViewData per URL, in
        // the same order.
        LabelViewData[] viewDatas = null;
        if(urls != null){
            viewDatas = new LabelViewData[urls.length];
            for(int i =0; i < urls.length; i++){
                viewDatas[i] = new LabelViewData(urls[i]);
            }
        }

        adapter = new NewImagePagerAdapter(activity, viewDatas, 3);
        adapter.setOnImageEventListener(new UploadCallback() {
            @Override
            public void onStart() {
                skipAutoHide = true;
            }

            @Override
            public void onCancel() {
                skipAutoHide = true;
            }

            @Override
            public void onPause() {
                // A close is scheduled only when the pager is idle and none is pending; further
                // onPause calls within the 500 ms are ignored.
                if(!scrolling && hideRunnable == null){
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before sending so a later onPause can schedule a new close;
                            // the null check covers a handler that was never created.
                            hideRunnable = null;
                            if(hideHandler != null){
                                hideHandler.sendEmptyMessage(0);
                            }
                        }
                    };
                    activity.postDelayedOnView(hideRunnable, 500);
                }
            }

            @Override
            public void onFinished(int requestId, String ids, File file) {
            }
        });
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Each reusable resume creates a fresh handler and adapter. The pager is null until
        // onCreateView has run, and in that case nothing is bound.
        if(isReusable()){
            initAdapter(urls);
            if(pager != null){
                pager.setAdapter(adapter);
                pager.setCurrentItem(index);
                updateIndexText(index);
                // The indicator is bound with the same index that setCurrentItem used, so both
                // start on the same page.
                indicator.setViewPager(pager, index);
            }
        }
    }
}
