/*
 * Fills a file detail panel for either a web-disk file (fileType 1) or a web attachment (fileType
 * 2), with both read from the shared fileState. newInstance sets the state and head-loader mode
 * before attaching the activity. onCreateView looks up the widgets and turns the "preview online"
 * phrase in the layout text into a clickable span. refresh picks the binder, which sets the name,
 * icon, size, state texts, preview link and progress panel from numeric states. Tapping the link
 * checks the network state and then calls the FileView given by setFileView. onReleaseView drops
 * every view and activity reference.
 */
package com.selnotec.main.view.webdisk;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.FileActivity;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.chatMsg.segment.WebFileParser;
import com.selnotec.main.chatMsg.span.ActionSpan;
import com.selnotec.main.chatMsg.span.OnSpanClickListener;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.objmgr.list.WebFileManager;
import com.selnotec.main.widget.DownloadProgressView;

public class FileDefaultView extends FileViewBase {
	private FileActivity fileActivity = null;
	private FileView fileView;

	private DownloadProgressView progressPanel = null;
	private ImageView imageView = null;

	private TextView nameView = null;
	private TextView sizeView = null;
	private TextView stateView = null;
    private TextView stateTextView = null;
    private TextView previewView = null;

    /**
     * isPreviewable compares these against the lowercased file name with endsWith.
     */
    private final static String[] PREVIEW_SUFFIXES = {
            ".gif", ".png", ".jpg", ".jpeg", ".bmp", ".h", ".c", ".sql", ".java", ".py"
            , "txt", ".html", ".htm", ".js", ".css", ".cs", ".cpp", ".xml", ".ini", ".wps", ".dps"
            , ".et", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".pdf"
    };

    public FileDefaultView() {
		setLayoutRes(R.layout.webfile_default_view);
	}

	public static FileDefaultView newInstance(BaseActivity activity,
                                              WebFileManager fileState) {
		FileDefaultView ins = new FileDefaultView();
        // fileState is in place before attachActivity runs.
        ins.setFileState(fileState);
        ins.getHeadLoader(fileState.getMode());
		ins.attachActivity(activity);
		return ins;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		fileActivity = (FileActivity) activity;
        inflateView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		progressPanel = new DownloadProgressView(rootView, fileActivity);

		imageView = (ImageView) rootView.findViewById(R.id.web_file_image);
		nameView = (TextView) rootView.findViewById(R.id.web_file_name);
		sizeView = (TextView) rootView.findViewById(R.id.web_file_size);
		stateView = (TextView) rootView.findViewById(R.id.web_file_state);
        stateTextView = (TextView) rootView.findViewById(R.id.tv_webfile_state);
        previewView = (TextView) rootView.findViewById(R.id.tv_preview);
        // The span's click only fires with LinkMovementMethod set; the transparent highlight stops
        // the tapped text from being tinted.
        previewView.setMovementMethod(LinkMovementMethod.getInstance());
        previewView.setHighlightColor(Color.TRANSPARENT);
        setupPreviewLink();
		return rootView;
	}

    public void setFileView(FileView fileView) {
        this.fileView = fileView;
    }

    private void setupPreviewLink() {
        String previewText = previewView.getText().toString();
        String link = fileActivity.getStringRes(R.string.preview_online);
        // The layout text must contain the preview_online string; otherwise start is -1 and
        // setSpan throws IndexOutOfBoundsException.
        int start = previewText.indexOf(link);

        SpannableString spannableString = new SpannableString(previewText);

        PreviewLinkSpan previewLinkSpan = new PreviewLinkSpan(fileActivity.getMainApp());

        spannableString.setSpan(previewLinkSpan, start, start + link.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        previewView.setText(spannableString);
    }

	@Override
    public void refresh() {
		// For any other fileType the widgets keep whatever they showed before.
		switch (fileType) {
		case 1:
			// file saved on the web disk
			bindDiskFile();
			break;
		case 2:
			// web attachment
			bindAttachment();
			break;
		}
	}

	private void bindDiskFile() {
		WebFileListManager.FileItem file = fileState.getFileItem();

		// Both the shown name and the name used for the icon and preview check come from the
		// folder path.
		String name = file.getFolderPath();
		String fileName = file.getFolderPath();
        int saveState = file.getRights();
        int downState = file.getDownloadState();
		nameView.setText(fileName);
		imageView.setImageResource(WebFileParser.iconForName(name));

		sizeView.setText(file.getSizeText());
		// Rights drive the save text: 1 means kept forever, 0 and 5 show the days left until the
		// expire time, 3 means withdrawn, and anything else means invalid.
		switch (saveState) {
		case 1:
			
			stateView.setText(fileActivity.getStringRes(R.string.web_file_save_forever));
            break;
		case 0:
        case 5:
			
			stateView.setText(fileActivity.getString(R.string.web_file_save_remain)
                    + ChatMessage2.toDayNumber(file.getExpireTime())
                    + fileActivity.getString(R.string.web_file_save_remain_postfix));
			break;
		case 3:
			
			stateView.setText(fileActivity.getStringRes(R.string.web_file_save_drawback));
			break;
		default:
			stateView.setText(fileActivity.getStringRes(R.string.web_file_save_invalid));
			break;
		}

		// States not listed here keep their old text, but the visibility check below hides the
		// label for them anyway.
		switch (downState) {
		case 4:
			stateTextView.setText(fileActivity.getStringRes(R.string.stop_download_state));
			break;
		case 2:
			stateTextView.setText(fileActivity.getStringRes(R.string.downloading_state));
			break;
        case 7:
            stateTextView.setText(fileActivity.getStringRes(R.string.stop_send_state));
            break;
        case 6:
            stateTextView.setText(fileActivity.getStringRes(R.string.sending_state));
            break;
		case 1:
            stateTextView.setText(fileActivity.getStringRes(R.string.downloaded_state));
			break;
		}
		// save state 3 is the withdrawn file
		boolean isShowState = (downState == 2 || downState == 4
                || downState == 6 || downState == 7
                || downState == 1) && file.getRights() != 3;
        stateTextView.setVisibility(isShowState ? View.VISIBLE : View.GONE);

        // The preview link needs an idle or finished state (0, 1, 3 or 8), a file that is not
        // withdrawn, a nonzero preview flag and a matching suffix.
        boolean isShowPreview = (downState == 1 || downState == 3
                || downState == 0 || downState == 8)
                && file.getRights() != 3
                && file.getPreviewFlag() != 0
                && isPreviewable(name);
        previewView.setVisibility(isShowPreview ? View.VISIBLE : View.GONE);

		// States 2, 4, 6 and 7 show the bar with the file's own progress value, state 3 shows the
		// download-failed panel, and state 9 falls to the send-failed panel.
		boolean isDowning = downState == 4
                || downState == 2
                || downState == 3
                || downState == 6
                || downState == 7
                || downState == 9;

		progressPanel.setProgressLayoutShown(isDowning);
		if (isDowning) {
			if (downState == 2
                || downState == 4
                    || downState == 6
                    || downState == 7) {
				
				progressPanel.showProgress();
				progressPanel.setProgress(file.getProgress());
			} else if (downState == 3){
				progressPanel.showNetDownFailed();
			} else {
                progressPanel.showSendFailed();
            }
		}
	}

	private void bindAttachment() {
		WebAttachment attachment = fileState.getAttachment();
		if (null == attachment) {
			return;
		}

		nameView.setText(attachment.getFileName());
		imageView.setImageResource(WebFileParser.iconForName(attachment.getFileName()));

		sizeView.setText(SizeUtils.formatSize(attachment.getFileSize()));
		// Attachments carry no save or download-state text, and their preview link depends on the
		// suffix alone.
		stateView.setVisibility(View.GONE);
        stateTextView.setVisibility(View.GONE);
        previewView.setVisibility(isPreviewable(attachment.getFileName()) ? View.VISIBLE : View.GONE);

		int state = attachment.getState();
		boolean isDowning = state == 2
				|| state == 4
				|| state == 3;

		progressPanel.setProgressLayoutShown(isDowning);
		if (isDowning) {
			if (state == 2
					|| state == 3) {
				
				progressPanel.showProgress();

				// Same percentage as the disk case but computed here in long arithmetic; for
				// example, 300 done of 1200 gives 30000 / 1200 = 25, and a zero size gives 0.
				progressPanel.setProgress(attachment.getFileSize() > 0 ? (int) (attachment.getDoneSize()
						* 100L / attachment.getFileSize()) : 0);
			} else if (state == 4) {
				progressPanel.showNetDownFailed();
			}
		}
	}

    /**
     * The name is lowercased first, so "Photo.JPG" matches ".jpg"; fileName must not be null.
     */
    private boolean isPreviewable(String fileName) {
        boolean isPreviewable = false;
        for (String suffix : FileDefaultView.PREVIEW_SUFFIXES) {
            if (fileName.toLowerCase().endsWith(suffix)) {
                isPreviewable = true;
                break;
            }
        }
        return isPreviewable;
    }

	@Override
	public void onReleaseView() {
        // After release every widget field is null, so the binders must not run again on this
        // instance.
        super.onReleaseView();
        fileActivity = null;
        fileView = null;

        progressPanel = null;
		imageView = null;

		nameView = null;
		sizeView = null;
		stateView = null;
        stateTextView = null;
        previewView = null;
	}

    /**
     * Reads fileView from the outer panel when tapped, so setFileView must have been called first.
     */
    class PreviewLinkSpan extends ActionSpan {
        PreviewLinkSpan(MainApp app) {
            super(app);

            setListener(new OnSpanClickListener() {

                @Override
                public void onSpanClick(View widget) {
                    // preview is only allowed on network state 3
                    if (app.getNetworkMonitor().getState() != 3) {
                        // When the network is in any other state, a notice goes to the top
                        // activity if one exists, and the preview is not opened.
                        BaseActivity baseActivity = app.getActivityStackManager().getTopActivity();
                        if (null != baseActivity) {
                            baseActivity.showMessage(baseActivity.getStringRes(R.string.net_error_please_check));
                        }
                        return;
                    }

                    fileView.showPreview();
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only a fixed, fully opaque blue text colour on the paint.
            ds.setColor(0xff0078ff);
        }
    }
}
