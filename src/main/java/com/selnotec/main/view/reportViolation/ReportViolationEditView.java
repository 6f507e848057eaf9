/*
 * Collects a report about a user: text up to 200 characters, up to 6 pictures in a nine-grid, and
 * an agreement row that gates the commit button. setReportTarget creates the report data and media
 * state, so it has to be called before a commit can succeed. Command 29 messages report upload
 * progress and results, mapping each local path to a server URL. submitReport sends the mapped
 * URLs and the text as settings sub-command 11. The command 25 reply shows any server text and
 * returns to the previous activity.
 */
package com.selnotec.main.view.reportViolation;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.reportViolation.ReportViolationActivity;
import com.selnotec.main.adapter.sign.SignImageAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.serialization.ReportViolationData;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.RankBoard;
import com.selnotec.main.viewData.actions.ReportViolationImageOpt;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.nineGrid.NineGridView;
import com.selnotec.main.widget.nineGrid.OnItemClickListener;

@ViewLayoutId(R.layout.act_report_violation_edit)
public class ReportViolationEditView extends BaseView
{
	private SignImageAdapter picAdapter = null;
	private NineGridView picGridView = null;
	private EditText contentEdit = null;
	private TextView picCountText = null;
	
	private RelativeLayout agreeLayout;
	private CheckBox agreeCheckBox;
	private Button commitButton;
	
	private ReportViolationImageOpt mediaData = null;
	private ReportViolationData reportData;

	public static ReportViolationEditView newInstance(BaseActivity activity)
	{
		ReportViolationEditView view = new ReportViolationEditView();
		view.attachActivity(activity);
		return view;
	}
	
	/**
	 * The message id comes from the chat with this uuid: the last item of its second-to-last
	 * group. For example, with 5 groups it is the last item of group index 3. With fewer than 2
	 * groups, or an empty group, it falls back to 0.
	 */
	public void setReportTarget(String uuid, int userType)
	{
		reportData = new ReportViolationData(uuid , userType);
		// onCreateView hands this object to the picture adapter, so it holds whatever mediaData is
		// at view creation.
		mediaData = new ReportViolationImageOpt();
		ChatMsgGroupList cml = activity.getMainApp().getChatMessageManager().getMsgList(uuid);
		if(cml != null && cml.getGroupCount() >= 2)
		{
			RankBoard chatMsgs = cml.getGroup(cml.getGroupCount() - 2);
			if(chatMsgs != null && chatMsgs.getItemCount() >= 1)
				reportData.setMsgID(chatMsgs.getItemAt(chatMsgs.getItemCount() - 1).getServerSeq());
			else
				reportData.setMsgID(0);
		}
		else
			reportData.setMsgID(0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		picGridView = (NineGridView) rootView.findViewById(R.id.listGV);
		contentEdit = (EditText) rootView.findViewById(R.id.contentEt);
		picCountText = (TextView) rootView.findViewById(R.id.tvPicCount);
		agreeLayout = (RelativeLayout) rootView.findViewById(R.id.agreeRL);
		commitButton = (Button) rootView.findViewById(R.id.commitBtn);
		agreeCheckBox = (CheckBox) rootView.findViewById(R.id.agreeCheckBox);
		agreeCheckBox.setChecked(false);
		// Up to 6 pictures; every data change also rewrites the "n of 6" counter from the current
		// media count.
		picAdapter = new SignImageAdapter(activity, mediaData, 6)
		{
			@Override
			public void notifyDataChanged()
			{
				super.notifyDataChanged();
				if(ReportViolationEditView.this.mediaData != null)
					ReportViolationEditView.this.picCountText.setText(String.format(ReportViolationEditView.this.activity.getStringRes(R.string.n_of_all), ReportViolationEditView.this.mediaData.getMediaCount(), 6));
			}
		};
		picGridView.setAdapter(picAdapter);
		contentEdit.setFilters(InputFilters.maxLengthFilter(200));
		bindListeners();
		
		return rootView;
	}
	
	private void bindListeners()
	{
		// The checkbox ignores direct taps; only the whole row toggles it. The commit button
		// starts unclickable until the row is checked.
		agreeCheckBox.setClickable(false);
		commitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitReport();
			}
		});
		commitButton.setClickable(false);
		agreeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isChecked is the state before the tap. For example, unchecked→checked makes
				// commit clickable with the blue style, and checked→unchecked greys it out again.
				boolean isChecked = agreeCheckBox.isChecked();
				agreeCheckBox.setChecked(!isChecked);
				commitButton.setClickable(!isChecked);
				if(isChecked)
				{
					commitButton.setBackgroundResource(R.drawable.cc_btn_gray_enabled);
					commitButton.setTextColor(activity.getColorRes(R.color.btn_enabled_text_color));
				}
				else
				{
					commitButton.setBackgroundResource(R.drawable.cc_btn_light_blue);
					commitButton.setTextColor(activity.getColorRes(R.color.btn_text_selector));
				}
			}
		});
		picGridView.setOnItemClickListener(new OnItemClickListener()
		{			
			@Override
			public void onItemClick(int index)
			{
				activity.closeSoftInput(contentEdit);
				// A tap on an existing picture previews it, a tap with 6 pictures shows the limit
				// message, and a tap on the cell right after the last picture opens the source
				// dialog.
				int picCount = mediaData.getMediaCount();
				if(index < picCount)
				{
					HashList<String, MediaItem> mediaItems = mediaData.getMediaList().getSelectedList();
					
					
					// Fills the preview paths in selection order; the preview opens only if the
					// tapped path already has a server mapping.
					String[] paths = new String[picCount];
					if(paths.length == 0)
						return ;
					for(int i = 0; i < mediaItems.size(); i++)
						paths[i] = mediaItems.values().get(i).getMediaPath();
					if(mediaData.getPathMapping().containsKey(paths[index]))
					{
						ActivitySwitcher.switchToChatPhotoPreviewArray(activity, index, paths, 5);
					}
				}
				else if(picCount >= 6)
					activity.showFormattedMessage(R.string.max_upload_n_pic, new Object[]{6});
				else if(index == picCount)
					showImageSourceDialog();
			}
		});
	}
	
	@Override
	public void onResumeView()
	{
		super.onResumeView();
		if(picAdapter != null)
			picAdapter.notifyDataChanged();
	}
	
	/**
	 * Frees the adapter, the media state and the app-wide image selection state before the base
	 * release runs.
	 */
	@Override
	public void onReleaseView()
	{
		if(picAdapter != null)
			picAdapter.release();
		picGridView.setOnItemClickListener(null);
		picGridView = null;
		if(mediaData != null)
		{
			mediaData.release();
		}
		mediaData = null;
		activity.getMainApp().getImageSelectState().release();
		picAdapter = null;
		contentEdit = null;
		super.onReleaseView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == android.R.id.home)
			activity.onBackClicked();
		return true;
	}
	
	private void showImageSourceDialog()
	{
		// Keys 0 (album) and 1 (camera) are the indexes the listener below checks.
		HashList<Integer, String> items = new HashList<Integer, String>();
		items.putLast(0, activity.getStringRes(R.string.modify_head_icon_from_album));
		items.putLast(1, activity.getStringRes(R.string.take_photo));
		new CommonDialog.Builder(activity).setCancelType(2).setListItems(items).setIndexListener(new CommonDialog.IndexListener()
		{
			@Override
			public void onIndexSelected(int index)
			{
				// The cap of 6 is set for both sources. The album path first clears any
				// in-progress selection so the picker starts empty.
				mediaData.getUiParams().setMaxCount(6);
				if(index == 0)
				{
					if(mediaData.getMediaList() != null)
						mediaData.getMediaList().clearAllSelecting();
					ActivitySwitcher.switchToPhotoAlbum(activity, mediaData);
				}
				else
					ActivitySwitcher.switchToTakePhoto(activity, mediaData);
			}
		}).show();
	}
	
	private void submitReport()
	{
		activity.closeSoftInput(contentEdit);
		if(reportData == null)
		{
			activity.showMessageRes(R.string.data_error_please_retry);
			return ;
		}
		/*提交的内容*/
		String content = contentEdit.getText().toString();
		// A null result is treated as uploads still running, and the submit stops with a message.
		String[] urlList = mediaData.getMappedPaths();
		if(urlList == null)
		{
			activity.showMessageRes(R.string.is_uploading_sign_images);
			AppLogger.logFatal("sign~","ReportViolationEditView(submit) : is uploading images");
			return ;
		}
		reportData.setReportContent(content);
		reportData.setUrlList(urlList);
		// Sub-command 11 matches the case handled in the command 25 listener.
		SettingsProcessMessage process = SettingsProcessMessage.create(11);
		process.setSerializable(ReportViolationData.class.getSimpleName(), reportData);
		activity.addTask(process);
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(29, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg)
			{
				ItemListRequest process = ItemListRequest.fromBundle(msg.getData());
				switch(process.getSubCMD())
				{
				// 上传签到图片进度信息
				case 7:
				{
					// The request's host and port fields carry the local path key and the percent
					// for this message.
					String pathKey = process.getHost();
					int percent = process.getPort();
					AppLogger.logFatal("sign~","ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_PROGRESS) : " + percent);
					picAdapter.updatePercent(pathKey, percent);
				}break;
				// 上传签到图片结果
				case 8:
				{
					String pathKey = process.getHost();
					int result = process.getRetry();
					String relativeURL = process.getUser();
					AppLogger.logFatal("sign~","ReportViolationEditView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + result + " , " + pathKey);
					// Success stores the path→URL mapping used by submit and marks 100%. Failure
					// records the path as checked and passes -1 to the adapter.
					if(result == ItemListRequest.KIND_ONE)
					{
						// 服务器端返回一个URL
						mediaData.putPathMapping(pathKey, relativeURL);
						picAdapter.updatePercent(pathKey, 100);
					}
					else
					{
						// 上传失败
						mediaData.addCheckedPath(pathKey);
						picAdapter.updatePercent(pathKey, -1);
					}
				}break;
				default:
					break;
				}
			}
		});

		registerHandler(25, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg)
			{
				SettingsProcessMessage process = SettingsProcessMessage.fromBundle(msg.getData());
				switch(process.getSubCMD()){
					case 11:
						// An optional server text is shown first; then the widget step for
						// ReportViolationActivity runs, and the screen switches back.
						String newContent = process.getString("/22");
						if(!TextUtils.isEmpty(newContent))
							activity.showMessage(newContent);
						activity.showWidget(new ActivityFilter() {
							@Override
							public boolean accept(String activityName) {
								return (ReportViolationActivity.class.getName().equals(activityName));
							}
						});
						activity.switchToLastActivity();
						break;
				}
			}
		});
}
}
