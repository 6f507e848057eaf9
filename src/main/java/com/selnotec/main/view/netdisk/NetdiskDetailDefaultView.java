/*
 * Default detail page for a netdisk file that is not shown as an image. It displays the file's
 * name, icon, size and upload time, a progress panel that can show an error hint, and a separate
 * hint layout. The file ID comes from setDetailId, and the item is read from the netdisk manager
 * again on every refreshContent. On a resume while the view is reusable, it also requests the
 * file's child list and then marks itself not reusable.
 */
package com.selnotec.main.view.netdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskDetailActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.viewData.FileItem;

public class NetdiskDetailDefaultView extends NetdiskDetailViewBase
{
    private NetdiskDetailActivity activity102 = null;
    private NetdiskFileListManager netdiskMgr = null;
    /**
     * "-1" means no file has been set; refreshContent then leaves every view as it is.
     */
    private String fileId = "-1";

    private ProgressPanel progressPanel = null;
    private View hintLayout = null;
    private ImageView thumbnail = null;
    private TextView nameText = null;
    private TextView sizeText = null;
    private TextView timeText = null;

    public NetdiskDetailDefaultView() {
        setLayoutRes(R.layout.netdisk_detail_page_default);
    }

    public static NetdiskDetailDefaultView newInstance(BaseActivity baseActivity) {
        NetdiskDetailDefaultView detailView = new NetdiskDetailDefaultView();
        detailView.attachActivity(baseActivity);

        return detailView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);

        /* 当前的界面 */
        activity102 = (NetdiskDetailActivity) activity;
        netdiskMgr = activity102.getMainApp().getNetdiskManager();

        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The panel finds its views in rootView inside its constructor, so it can only be built
        // after super.onCreateView.
        progressPanel = new ProgressPanel();
        hintLayout = rootView.findViewById(R.id.rl_hint);
        thumbnail = (ImageView) rootView.findViewById(R.id.iv);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        sizeText = (TextView) rootView.findViewById(R.id.tv_file_size);
        timeText = (TextView) rootView.findViewById(R.id.tv_file_time);

        return rootView;
    }

    @Override
    public void setDetailId(String detailId) {
        fileId = detailId;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();

        // The child-list request goes out only while isReusable holds, and markNotReusable stops
        // the following resumes from repeating it.
        if (isReusable()) {
            netdiskMgr.requestChildList(activity102, fileId, true);
            markNotReusable();
        }

        refreshContent();
    }

    @Override
    public void refreshContent() {
        if ("-1".equals(fileId)) {
            return;
        }

        // The item is fetched by fileId through onMemberDelete; the upload time shown comes from
        // item.getCount() formatted as "yyyy-MM-dd HH:mm".
        FileItem item = netdiskMgr.onMemberDelete(fileId);

        int s = item.getState();
        boolean is = item.isStarred();

        nameText.setText(item.getFileName());
        thumbnail.setImageResource(item.getIconResId());
        sizeText.setText(item.getSizeText());
        timeText.setText(TimeUtil.formatSeconds(item.getCount(), "yyyy-MM-dd HH:mm") + activity102.getStringRes(R.string.upload));

        // Panel cases in order: isStarred with isUncheckedInMode hides the panel, and isStarred
        // without it shows the file_is_inexist error. Otherwise, isStateTwoFlag(true) hides it,
        // state 3 shows the download-failed error, any other state except 1 hides it, and state 1
        // leaves it as it was.
        if (is && item.isUncheckedInMode()) {
            progressPanel.hideProgress();
        } else if (is && !item.isUncheckedInMode()) {
            progressPanel.showHint(true, activity102.getStringRes(R.string.file_is_inexist));
        } else if (item.isStateTwoFlag(true)) {
            progressPanel.hideProgress();
        } else if (s != 1) {
            if (s == 3) {
                progressPanel.showHint(true, activity102.getStringRes(R.string.net_down_download_fail));
            } else {
                progressPanel.hideProgress();
            }
        }

        // The hint layout is hidden only when the state is 1 and the item is not both starred and
        // unchecked in mode; for example, isStarred false with state 1 hides it, while state 3
        // shows it.
        boolean visible =  !is || !item.isUncheckedInMode();

        visible = visible && (s == 1);

        hintLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getImagePath() {
        //本身并不是图片文件
        return null;
    }

    /**
     * Holds the progress container, bar and text; showHint hides the bar but shows the container
     * and text, colouring the text red for errors and gray otherwise.
     */
    private class ProgressPanel {
        private View progressContainer = null;
        private ProgressBar progressBar = null;
        private TextView progressText = null;

        ProgressPanel() {
            progressContainer = rootView.findViewById(R.id.rl_progress);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        }

        void hideProgress() {
            progressContainer.setVisibility(View.GONE);
        }

        void showHint(boolean error, String hint) {
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setTextColor(activity102.getColorRes(error ? R.color.red : R.color.gray));
            progressText.setText(hint);
        }
    }
}
