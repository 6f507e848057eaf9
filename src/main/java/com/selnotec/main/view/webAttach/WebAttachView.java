/*
 * Shows one web attachment's name, icon, size and download progress, and offers the action-bar
 * commands for it. The caller stores a file id and data holder with setFileData. onResumeView then
 * queues a sub-command 5 request through the activity. Replies arrive at the command-37 handler,
 * which ignores other file ids, hides the spinner, keeps the returned attachment and redraws.
 * Clicks on the action bar are routed by each item's Integer tag and queue further WebFileMessage
 * tasks, or open the file directly.
 */
package com.selnotec.main.view.webAttach;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webAttach.WebAttachActivity;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ActionBar2;
import com.selnotec.main.widget.DownloadProgressView;

import java.io.File;

public class WebAttachView extends BaseView {
	private WebAttachActivity webAttachActivity = null;

	/**
	 * Stays null until the first matching reply arrives; until then refreshFileInfo and the click
	 * handler do nothing.
	 */
	private WebAttachment attachment = null;

	/**
	 * Set by setFileData and compared with each reply's id, so replies for other files are
	 * dropped.
	 */
	private String fileId = null;
	private WebDataHolder dataHolder = null;

	private ActionBar2 stateBar = null;

	private DownloadProgressView progressPanel = null;
	private ImageView imageView = null;
	private TextView nameView = null;
	private TextView sizeView = null;
	private ProgressBar loadingView = null;

	public WebAttachView() {
		setLayoutRes(R.layout.file_view_page);
	}

	public static WebAttachView newInstance(BaseActivity activity) {
		WebAttachView ins = new WebAttachView();
		ins.attachActivity(activity);
		return ins;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		this.webAttachActivity = (WebAttachActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		loadingView = (ProgressBar) rootView.findViewById(R.id.progress_loading);

		stateBar = new ActionBar2(rootView, webAttachActivity);

		progressPanel = new DownloadProgressView(rootView, webAttachActivity);

		imageView = (ImageView) rootView.findViewById(R.id.web_file_image);
		nameView = (TextView) rootView.findViewById(R.id.web_file_name);
		sizeView = (TextView) rootView.findViewById(R.id.web_file_size);
		View stateView = rootView.findViewById(R.id.web_file_state);

		// This page has no use for the save-state text, so its view is hidden for good.
		stateView.setVisibility(View.GONE);

		// The spinner stays up until a reply with the matching id arrives in the command-37
		// handler.
		setLoading(true);

		bindClickListener();

		return rootView;
	}

	private void bindClickListener() {

		stateBar.setItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				// Taps on items whose tag is not an Integer, or any tap made before the attachment
				// has loaded, are ignored.
				if (!(obj instanceof Integer) || null == attachment) {
					return;
				}

				int type = (Integer) obj;
				AppLogger.logTrace("\u6d4b\u8bd5", "WebAttachView, onClick, type=" + type);

				switch (type) {
				case 0:
					// save to web disk
					if (null != dataHolder) {
						WebFileMessage msg = WebFileMessage.ofWebData(dataHolder);
						webAttachActivity.addTask(msg);
					}
					break;

				case 2:
					// start download
					WebFileMessage msg = WebFileMessage.ofSubCmd(3);
					msg.setId(attachment.getFileID());
					webAttachActivity.addTask(msg);
					break;

				case 20:
					// open the downloaded file
					String filePath = attachment.getFilePath();

					// A missing path or deleted file shows a notice and sends the same sub-command
					// 5 info request that onResumeView uses, so the stored state can be read
					// again.
					if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
						webAttachActivity.showMessage(webAttachActivity.getStringRes(R.string.file_is_inexist));

						WebFileMessage fileMsg = WebFileMessage.ofSubCmd(5);
						fileMsg.setId(attachment.getFileID());
						webAttachActivity.addTask(fileMsg);
					} else {
						FileUtils.openFile(webAttachActivity, filePath);
					}
					break;
				}
			}
		});
	}

	/**
	 * Must be called before onResumeView; with no id, the resume step sends no request and the
	 * spinner never hides.
	 */
	public void setFileData(String fileID, WebDataHolder _dataHolder) {
		this.fileId = fileID;
		this.dataHolder = _dataHolder;
	}

	@Override
	public void onResumeView() {
		super.onResumeView();

		AppLogger.logDebug("\u6d4b\u8bd5", "WebAttachView, onShow, fileID=" + fileId + ", " + dataHolder);
		// A null or empty id skips the request entirely.
		if (!TextUtils.isEmpty(fileId)) {
			WebFileMessage msg = WebFileMessage.ofSubCmd(5);
			msg.setId(fileId);
			msg.setWebData(dataHolder);
			webAttachActivity.addTask(msg);
		}
	}

	private void refreshFileInfo() {
		if (null == attachment) {
			return;
		}

		nameView.setText(attachment.getFileName());
		imageView.setImageResource(WebFileParser.iconForName(attachment.getFileName()));

		sizeView.setText(SizeUtils.formatSize(attachment.getFileSize()));

		// states 2 and 3 show progress, state 4 shows the failure panel
		boolean isDowning = attachment.getState() == 2
				|| attachment.getState() == 4
				|| attachment.getState() == 3;

		progressPanel.setProgressLayoutVisible(isDowning);
		if (isDowning) {
			if (attachment.getState() == 2
					|| attachment.getState() == 3) {

				progressPanel.showProgress();
				// 100L forces long arithmetic before the division, and a zero size yields 0
				// instead of dividing by zero; for example, 512 done of 2048 gives 51200 / 2048 =
				// 25.
				progressPanel.setProgress(attachment.getFileSize() > 0
						? (int) (attachment.getDoneSize() * 100L / attachment.getFileSize()) : 0);
			} else if (attachment.getState() == 4) {
				progressPanel.showNetDownFailed();
			}
		}

		// The action bar chooses which buttons to show from the attachment itself.
		stateBar.showAttachmentActions(attachment);
	}

	private void setLoading(boolean isLoading) {
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(37, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				WebFileMessage pmFile = WebFileMessage.fromBundle(msg.getData());

				switch (pmFile.getSubCMD()) {
				case 5:
					AppLogger.logTrace("\u6d4b\u8bd5", "WebAttachView, onBackGroundMsg, "
							+ "pmFileID=" + pmFile.getId() + ", " + fileId);

					// Only replies for this view's file are handled.
					if (!pmFile.getId().equals(fileId)) {
						return;
					}

					setLoading(false);

					// Each matching reply replaces the attachment, so repeated progress replies
					// redraw the panel every time.
					attachment = pmFile.getItem();
					refreshFileInfo();
					break;
				}
			}
		});
	}
}
