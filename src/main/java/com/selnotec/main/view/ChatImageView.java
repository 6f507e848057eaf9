/*
 * Shows a chat's images in a sticky-header grid and lets the user pick several of them to save to
 * the phone or forward to other members. The hosting ChatImageActivity owns the shared choosing
 * flag, and ImageListManager owns the image list and the selection. Both are read and changed here
 * through the selection panel, the menu toggle and the grid adapter. Loading starts in
 * onCreateView and continues page by page as the grid scrolls to its end. Results come back
 * through the manager's listeners and through command handlers registered with the router.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatImageActivity;
import com.selnotec.main.adapter.ChatImageAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.objects.ChatImage;
import com.selnotec.main.objmgr.list.ImageListManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.stickygridheaders.StickyGridHeadersGridView;

public class ChatImageView extends BaseView {
    private ChatImageActivity chatActivity = null;
    private TextView saveText = null;
    private TextView transmitText = null;
    private RelativeLayout connectErrorLayout = null;
    private TextView retryButton = null;
    private ProgressBar loadingBar = null;
    private LinearLayout photoSelectRoot = null;
    private RelativeLayout noDataLayout = null;
    private ImageListManager chatImageManager = null;
    private WaitDialog savingDialog = null;
    private StickyGridHeadersGridView gridView = null;
    private ChatImageAdapter imageAdapter = null;
    private TextView tipsText = null;

    /**
     * 构造函数
     */
    public ChatImageView() {
        setLayoutRes(R.layout.chat_img_view);
    }

    /**
     * attachActivity must run before onCreateView, because the manager and the source id it sets
     * up are used there.
     */
    public static ChatImageView create(BaseActivity activity) {
        ChatImageView view = new ChatImageView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException unless the host is a ChatImageActivity.
        chatActivity = (ChatImageActivity) activity;
        chatImageManager = chatActivity.getMainApp().getImageListManager();
        // The source id comes from the "hash_key" intent extra and must be set before refresh,
        // loadMore or either request builder reads it.
        chatImageManager.setSourceId(chatActivity.getIntent().getStringExtra("hash_key"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        saveText = (TextView) rootView.findViewById(R.id.tv_save);
        transmitText = (TextView) rootView.findViewById(R.id.tv_transmit);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        photoSelectRoot = (LinearLayout) rootView.findViewById(R.id.layout_photo_select_root);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gv_content);
        tipsText = (TextView) rootView.findViewById(R.id.tv_tips);
        connectErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_connect_error);
        retryButton = (TextView) rootView.findViewById(R.id.tv_btn_retry);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);

        ImageView noDataIv = (ImageView) rootView.findViewById(R.id.noDataIv);
        noDataIv.setImageResource(R.drawable.ic_no_image);
        TextView noDataTv = (TextView) rootView.findViewById(R.id.noDataTextTv);
        noDataTv.setText(R.string.no_picture);

        imageAdapter =  new ChatImageAdapter(chatActivity);
        // Integer division plus one always gives at least one column. For example, a 1080 px wide
        // screen where 150 dp converts to 450 px gives 1080 / 450 = 2, plus 1, so 3 columns.
        gridView.setNumColumns(chatActivity.getWindowManager().getDefaultDisplay().getWidth() / ScreenInfo.dpToPx(150.0F,chatActivity) + 1);
        gridView.setAdapter(imageAdapter);

        bindListeners();
        // Syncs the selection panel and button labels with the current choosing flag before any
        // data arrives.
        refreshSelectionState();
        // The bar stays visible until command 7 answers with sub-command 70 or 71. A retry shows
        // it again the same way.
        setLoadingVisible(true);
        chatImageManager.refresh(activity);
        return rootView;
    }

    @Override
    protected void registerCallbacks() {
        // The toast is shown only while this activity is on top of the stack, so a response
        // arriving after the user has left shows nothing.
        registerHandler(22,new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {

                // 收藏的响应
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                switch (pm.getSubCMD()) {
                    // Sub-command 1 also needs a successful result and the isCCAddMemo flag.
                    // Sub-command 23 checks only isNeedToast.
                    case 1: {
                        if (pm.getResult() && pm.isCCAddMemo()) {
                            if (chatActivity.getMainApp().getActivityStackManager().isTopActivity(chatActivity)) {
                                chatActivity.showMemoSuccessToast(pm.getMemoID(0));
                            }
                        }
                    }
                    break;

                    case 23:
                        if (pm.isNeedToast()) {
                            if (chatActivity.getMainApp().getActivityStackManager().isTopActivity(chatActivity)) {
                                chatActivity.showMemoSuccessToast(pm.getMemoID(0));
                            }
                        }
                        break;
                }
            }
        });

        registerHandler(7, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                ChatRequest request = ChatRequest.fromBundle(message.getData());
                int subCmd = request.getSubCMD();
                switch (subCmd) {
                    case 33: {
                        // The dialog is dismissed only if it is still showing. Nulling it makes
                        // the next save build a fresh WaitDialog, and a response that arrives
                        // after a cancel shows no count.
                        if (savingDialog != null && savingDialog.isShowing()) {
                            savingDialog.dismiss();
                            // The message joins the success text, the number of images saved as
                            // reported by the request, and the unit text.
                            chatActivity.showMessage(chatActivity.getString(R.string.success_save) + request.getChatImgSuccess() + chatActivity.getString(R.string.image_number));
                            savingDialog = null;
                        }
                    }
                    break;

                    case 70:
                    case 71:
                        setLoadingVisible(false);

                        break;
                }
            }
        });

    }


    private void bindListeners() {
        // Each data change redraws the grid. The noMoreData flag and item progress are not used
        // here.
        chatImageManager.setListener("notify_data_list", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean noMoreData) {
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int total, int count, String url) {

            }
        });

        chatImageManager.setListener(new ImageListManager.Listener() {
            @Override
            public void onLoaded(int error) {
                // The bottom "loading" tip is hidden after every load result, whether or not an
                // error occurred.
                setTipsVisible(false);
                switch (error) {
                    // 连接失败
                    case 1:
                        setConnectErrorVisible(true);
                        setNoDataVisible(false);
                        chatActivity.showMessageRes(R.string.fail_to_connect_net_and_try_again);
                        break;
                    // 没有图片
                    case 2:
                        // Disables menu item 0 (the choose toggle) when there are no images. Case
                        // 3 enables it again, and case 1 leaves it as it was.
                        setConnectErrorVisible(false);
                        setNoDataVisible(true);
                        chatActivity.getMenuHelper().setItemEnabled(0,false);
                        break;

                    case 3:
                        setConnectErrorVisible(false);
                        setNoDataVisible(false);
                        chatActivity.getMenuHelper().setItemEnabled(0,true);
                        break;
                }
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImages();
            }
        });

        transmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected URLs are read here, before refreshSelectionState below clears the
                // selection. Reordering these lines would forward an empty list.
                CCTransmit cctransmit = TransponderMsgItem.getImageTransmit(chatImageManager.getSourceId(), chatImageManager.getSelectedUrls());
                ActivitySwitcher.switchToSelectMember(chatActivity, TransponderMsgItem.getTransponderMsgItem(chatActivity, cctransmit));
                chatActivity.choosing = false;
                chatActivity.getMenuHelper().setItem(0,false,R.string.chat_imgage_choose);
                refreshSelectionState();
                notifyAdapter();
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // 判断是否滚动到底部
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (!chatImageManager.isLoading() && !chatImageManager.isNoMoreData()) {
                        setTipsVisible(true);
                        chatImageManager.loadMore(activity);

                    }
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry hides the error layout and reloads from the start, as the first load
                // does.
                setConnectErrorVisible(false);
                setLoadingVisible(true);
                chatImageManager.refresh(activity);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the menu event is always treated as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                chatActivity.onBackClicked();
                break;

            case R.id.item_first:
                toggleSelectMode();
                break;
        }

        return true;
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Clears the load-result listener so onLoaded no longer touches this view's widgets once
        // they are released.
        chatImageManager.setListener(null);
    }

   /**
    * Flips the shared choosing flag, relabels menu item 0 between cancel and choose, and redraws
    * so that check boxes and the selection panel follow the new mode.
    */
   public void toggleSelectMode(){
        chatActivity.choosing = !chatActivity.choosing;
        chatActivity.getMenuHelper().setItem(0,false,chatActivity.choosing ? R.string.cancel : R.string.chat_imgage_choose);
        refreshSelectionState();
        notifyAdapter();
    }

    /**
     * 保存图片
     */
    private void saveImages() {
        // The request is built from the selected URLs before clearSelected runs further down.
        // Every tap queues a request, even when the dialog is already showing and the method
        // returns early.
        ChatRequest request = ChatRequest.newType33Request(chatImageManager.getSourceId());
        request.setChatImgUrls(chatImageManager.getSelectedUrls());
        chatActivity.addTask(request);
        if (savingDialog != null && savingDialog.isShowing()) {
            return;
        }
        if (savingDialog == null) {
            savingDialog = new WaitDialog(chatActivity);
        }

        savingDialog.show(chatActivity.getStringRes(R.string.image_opt_saving), new WaitDialog.CancelCallback() {
            @Override
            public boolean shouldCancel() {
                ChatRequest request = ChatRequest.newType34Request(chatImageManager.getSourceId());
                chatActivity.addTask(request);
                chatActivity.showMessage(chatActivity.getString(R.string.image_opt_saving_cancel));
                return true;
            }
        });

        // Leaves select mode right away, so the selection is emptied and both buttons become
        // disabled while the save runs in the background.
        chatImageManager.clearSelected();
        chatActivity.choosing = false;
        chatActivity.getMenuHelper().setItem(0,false,R.string.chat_imgage_choose);
        refreshSelectionState();
        notifyAdapter();
    }

    /**
     * 刷新选择状态
     */
    public void refreshSelectionState() {
        photoSelectRoot.setVisibility(chatActivity.choosing ? View.VISIBLE : View.GONE);
        // Leaving select mode unchecks every loaded image and empties the manager's selection, so
        // re-entering starts with nothing chosen.
        if (!chatActivity.choosing) {
            for (ChatImage chatImage : chatImageManager.getImages()) {
                chatImage.setCheck(false);
            }

            chatImageManager.clearSelected();
        }

        // Runs in both modes so the button labels and enabled state always match the current
        // selected count.
        updateButtonText();
    }

    public void updateButtonText() {
        int num = chatImageManager.getSelectedCount();
        // With 3 images selected, the labels read save_to_phone(3) and transmit(3) and both
        // buttons are enabled. With 0, the plain labels show and both buttons are disabled.
        if (num > 0) {
            saveText.setEnabled(true);
            transmitText.setEnabled(true);
            saveText.setText(chatActivity.getString(R.string.save_to_phone) + "(" + num + ")");
            transmitText.setText(chatActivity.getString(R.string.transmit) + "(" + num + ")");
        } else {
            saveText.setEnabled(false);
            transmitText.setEnabled(false);
            saveText.setText(chatActivity.getString(R.string.save_to_phone));
            transmitText.setText(chatActivity.getString(R.string.transmit));
        }
    }

    private void setNoDataVisible(boolean visible) {
        noDataLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setConnectErrorVisible(boolean visible) {
        connectErrorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTipsVisible(boolean visible) {
        // The text is set again every time before the visibility changes.
        tipsText.setText(chatActivity.getString(R.string.wait_until_data_loaded));
        tipsText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void notifyAdapter() {
        // The null check covers calls made before onCreateView has created the adapter.
        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }
}
