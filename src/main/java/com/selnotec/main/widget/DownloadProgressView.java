/*
 * Controls a progress area that shows, in the same place, either a progress bar with a percentage
 * text or a failure hint. The show methods swap between the two, using INVISIBLE so the hidden
 * part keeps its space. setProgress only updates the bar and the text; it does not make them
 * visible.
 */
package com.selnotec.main.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class DownloadProgressView {

    private BaseActivity activity = null;
    private RelativeLayout progressLayout = null;
    private ProgressBar progressBar = null;
    private TextView progressText = null;
    private TextView failHint = null;

    public DownloadProgressView(View root, BaseActivity act) {
        activity = act;

        progressLayout = (RelativeLayout)root.findViewById(R.id.layout_progress);
        progressBar = (ProgressBar)root.findViewById(R.id.web_file_progress);
        progressText = (TextView)root.findViewById(R.id.web_file_progress_text);
        failHint = (TextView)root.findViewById(R.id.web_file_download_fail_hint);

        setProgressLayoutVisible(false);
    }

    public void setProgressLayoutVisible(boolean visible) {
        // INVISIBLE keeps the area's space in the layout, whereas setProgressLayoutShown uses GONE
        // to remove it. The constructor starts the area with its space kept but nothing shown.
        progressLayout.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    public void setProgressLayoutShown(boolean exists) {
        progressLayout.setVisibility(exists ? View.VISIBLE : View.GONE);
    }

    private void setProgressBarVisible(boolean visible) {
        progressBar.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
        progressText.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    private void setFailHintVisible(boolean visible) {
        failHint.setVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    public void showSendFailed() {
        // The bar and text are hidden before the hint is shown, so the two never appear together.
        setProgressBarVisible(false);
        failHint.setText(activity.getStringRes(R.string.send_fail));
        setFailHintVisible(true);
    }

    public void showNetDownFailed() {
        setProgressBarVisible(false);
        failHint.setText(activity.getStringRes(R.string.net_down_download_fail));
        setFailHintVisible(true);
    }

    public void showProgress() {
        setFailHintVisible(false);
        setProgressBarVisible(true);
    }

    public void setProgress(int value) {
        progressBar.setProgress(value);
        // The text is the raw value plus a percent sign, e.g. 42 shows 42%.
        progressText.setText(value + "%");
    }
}
