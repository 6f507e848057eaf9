/*
 * Hosts a camera view that either takes a photo or records a short video, then routes the result
 * back into the current chat. canFinishCreate builds the output paths before wiring the view,
 * because the view's callbacks read the same fields afterwards. A photo is either sent to the
 * editor or marked as the only selected picture and sent as a single-image request. The send
 * dialog stays up until the reply arrives on handler 7, and the page only then switches to the
 * chat. A recorded video gets a thumbnail and is handed to the short-video uploader, and the page
 * then closes at once.
 */
package com.selnotec.main.activity;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.jallenia.videolib.recordViewGroup.RecordVideoView;
import com.jallenia.videolib.util.MediaUtils;
import com.jallenia.videolib.util.VideoCallback;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityProxy;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.misc.MemoryBitmapUtils;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.objmgr.list.ShortVideoManager;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.options.RecordCallback;
import com.selnotec.main.widget.dialog.WaitDialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * All three paths and the shared selection state (pageManager) are set once in canFinishCreate and
 * read by the camera callbacks and by finishActivity.
 */
public class TakePhotoOrRecordActivity extends BaseActivityProxy
{
	private RecordVideoView recordView; // 拍摄控件
	private String photoPath = null; // 图片输出路径
	private String videoPath = null; // 视频输出路径
	private String thumbPath = null;
	private WaitDialogManager sendingDialog = null;
	private ImageSelectState pageManager = null;

	@Override
	protected boolean canFinishCreate(Bundle savedInstanceState)
	{
		this.pageManager = this.getMainApp().getImageSelectState();
		ImageHandleOpt imageHandler = this.pageManager.getImageHandler();
		// Creation stops here unless the picker's handler is a RecordCallback, since
		// finishActivity casts it to one.
		if (!(imageHandler instanceof RecordCallback))
		{
			return false;
		}
		this.setReleaseOnSwitchOut(false);
		// Keeps the display on while the camera preview is live.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.custom_camera_view, null);
		this.setContentView(view);
		this.recordView = (RecordVideoView) view.findViewById(R.id.camera_view);
		// Must run before canPrepareRefresh: the paths it fills are what setPaths hands to the
		// camera view.
		showProhibitDialog();
		canPrepareRefresh();
		
		return true;
	}
	
	/**
	 * With true, replaces any open send dialog with a fresh timed one showing the "sending" text.
	 * With false, closes it only if it exists and is still showing, so a second call or a call
	 * before any send does nothing.
	 */
	private void isOnlineFlag(boolean flag)
	{
		if (flag)
		{
			if (sendingDialog == null)
			{
				sendingDialog = new WaitDialogManager(this);
			}
			if (sendingDialog.isShowing())
			{
				sendingDialog.dismiss();
			}
			final String strWaiting = getStringRes(R.string.sending);
			sendingDialog.showTiming(strWaiting, 5000, null);
		}
		else
		{
			if (sendingDialog == null)
			{
				return;
			}
			if (!sendingDialog.isShowing())
			{
				return;
			}
			sendingDialog.dismiss();
		}
	}
	
	private void showProhibitDialog()
	{
		// The thumbnail folder depends on a user setting. The video and its cover JPEG both use
		// the video folder and share one base name, for example SV_<stamp>_<8 digits>.mp4 and
		// SV_<stamp>_<8 digits>.jpg.
		String imgPath = getMainApp().isUserSettingFlagTwo() ? getMainApp().getPathConfig().getDirPath("U_IMAGE") : getMainApp().getPathConfig().getDirPath("U_IMG");
		String videoPath = getMainApp().getPathConfig().getDirPath("U_VIDEO");
		String videoName = "SV_" + generateFileName();
		// generateFileName is called again here, so the thumbnail gets its own timestamp and
		// random suffix rather than the video's name.
		String imageName = "t_photo_" + generateFileName();
		photoPath = videoPath + videoName + ".jpg";
		this.videoPath = videoPath + videoName + ".mp4";
		this.thumbPath = imgPath + imageName + ".jpg";
	}
	
	/**
	 * 以当前时间生成文件名
	 *
	 * @return String 文件名
	 */
	private String generateFileName()
	{
		// The time part alone can repeat within a second, so the eight random digits keep two
		// names from the same second apart.
		String name = TimeUtil.formatMillis(System.currentTimeMillis(), "yyyyMMdd_hhmmss") + "_" + MemoryBitmapUtils.randomNumericString(8);
		return name;
	}
	
	private void canPrepareRefresh()
	{
		recordView.setPaths(videoPath, photoPath, thumbPath, getMainApp().getPathConfig().getDirPath("LOG_SHORT_VIDEO"));
		recordView.setCameraListener(new VideoCallback()
		{
			@Override
			public void onPathResult(String url, boolean doEdit, boolean isOriginal)
			{
				AppLogger.logError("errorPoint", "captureSuccess:  path : " + url + "---isEdit : " + doEdit + "---isOriginal : " + isOriginal);
				// The edit path only selects the picture and opens the editor with the captured
				// url. Nothing is sent from here.
				if (doEdit)
				{
					if (processImage(isOriginal))
					{
						setReleaseOnSwitchOut(false);
						ActivitySwitcher.switchToEditPhoto(TakePhotoOrRecordActivity.this, url, 0);
					}
				}
				else
				{
					// The dialog is shown before the send request is queued so that the reply
					// handler in initViews finds it showing.
					isOnlineFlag(true);
					if (MainApp.getInstance().isUserSettingFlagTwo())
					{
						File file = new File(url);
						FileUtils.scanMediaFile(TakePhotoOrRecordActivity.this, file);
					}
					final ImageHandleOpt imageHandler = pageManager.getImageHandler();
					// processImage makes the file at thumbPath the only selected item, so
					// getSelectedItemAt(0) below is that photo.
					if (processImage(isOriginal))
					{
						if (imageHandler != null)
						{
							final ImageItem imageItem = (ImageItem) imageHandler.getMediaList().getSelectedItemAt(0);
							String oldUrl = pageManager.getSourcePath();
							// Without a chat source path there is no target, so no request is made
							// and the dialog is left to its timer.
							if (TextUtils.isEmpty(oldUrl))
							{
								return;
							}
							ChatRequest chatRequest = ChatRequest.newSingleImageRequest(oldUrl, imageItem.getMediaPath());
							if (chatRequest != null)
							{
								addTask(chatRequest);
							}
						}
					}
				}
			}
			
			@Override
			public void onSegment(String url, int width, int height, int time)
			{
				AppLogger.logError("errorPoint", "captureSuccess:  path : " + url + "---width : " + width + "---height : " + height + " -- duration : " + time);
				// When this setting is on, a copy of the video goes into the image folder under
				// the same file name and is added to the media index. An existing copy is not
				// overwritten.
				if (MainApp.getInstance().isUserSettingFlagThree())
				{
					String imageUrl = getMainApp().getPathConfig().getDirPath("U_IMAGE");
					File sourceFile = new File(url);
					File targetFile = new File(imageUrl + sourceFile.getName());
					if (!targetFile.exists())
					{
						FileManager.copyFile(sourceFile, targetFile, false);
						FileUtils.scanMediaFile(TakePhotoOrRecordActivity.this, targetFile);
					}
				}
				if (getMainApp().getChatMessageManager().isSnapchatMode())
				{
					showMessageRes(R.string.snap_chat_cannot_send_short_video);
					return;
				}
				String oldUrl = pageManager.getSourcePath();
				int targetId = ChatTarget.parseId(oldUrl);
				// A parsed type of 0 counts as a group. Sending is refused when the user is an
				// enterprise super admin of that group's id.
				boolean isGroup = ChatTarget.parseType(oldUrl) == 0;
				if (isGroup && getMainApp().isEnterpriseSuperAdmin(targetId))
				{
					showMessageRes(R.string.cannot_send_short_video);
					return;
				}
				isOnlineFlag(true);
				try
				{
					// The frame is written to photoPath, the JPEG that shares the video's base
					// name. An IOException is only printed, and the upload still goes ahead with
					// that path.
					saveVideoThumbnail(url, photoPath);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				ShortVideoManager shortVideoManager = getMainApp().getShortVideoManager();
				// The recorded duration is converted to seconds for the uploader. The page then
				// closes without waiting for the upload.
				shortVideoManager.uploadVideo(TakePhotoOrRecordActivity.this, url, photoPath, MediaUtils.millisToSeconds(time), width, height, oldUrl);
				finishActivity();
			}
			
			@Override
			public void onProgress(int progress)
			{
				// These checks run only when progress is 0, at the start of recording, and only
				// show a message. onSegment repeats them and is where the upload is actually
				// refused.
				if (progress == 0)
				{
					if (getMainApp().getChatMessageManager().isSnapchatMode())
					{
						showMessageRes(R.string.snap_chat_cannot_send_short_video);
						return;
					}
					String oldUrl = pageManager.getSourcePath();
					int targetId = ChatTarget.parseId(oldUrl);
					boolean isGroup = ChatTarget.parseType(oldUrl) == 0;
					if (isGroup && getMainApp().isEnterpriseSuperAdmin(targetId))
					{
						showMessageRes(R.string.cannot_send_short_video);
						return;
					}
				}
			}
			
			@Override
			public void onFinish()
			{
				TakePhotoOrRecordActivity.this.finishActivity();
			}
		});
	}
	
	
	private void saveVideoThumbnail(String url, String path) throws IOException
	{
		// The two finally blocks close the output stream and release the retriever even when
		// decoding or compressing throws.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			//根据路径获取视频
			retriever.setDataSource(url);
			//获取视频的一帧图片
			Bitmap bitmap = retriever.getFrameAtTime();
			FileOutputStream fos = new FileOutputStream(path);
			try
			{
				// Saved as JPEG at quality 70 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		}
		finally
		{
			retriever.release();
		}
	}
	
	private boolean processImage(final boolean isOriginal)
	{
		// Returns false, and callers skip selecting or sending, when there is no thumbnail path,
		// no file on disk or no image handler.
		if (TextUtils.isEmpty(this.thumbPath))
		{
			AppLogger.logError("errorPoint", "takePhoto, processImage, null path.");
			return false;
		}
		final File file = new File(thumbPath);
		if (!file.exists())
		{
			AppLogger.logError("errorPoint", "takePhoto, processImage, file is not exists. path=" + photoPath);
			return false;
		}
		final ImageHandleOpt imageHandler = this.pageManager.getImageHandler();
		if (imageHandler == null)
		{
			return false;
		}
		// The photo becomes the only selected picture.
		imageHandler.getMediaList().selectOnly(file.getAbsolutePath());
		imageHandler.setOriginal(isOriginal);
		return true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// From KitKat on, sticky immersive mode hides both bars and lets the layout use their
		// space. Older versions only hide the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
		else
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}
	
	@Override
	public void onResume()
	{
		// The camera view is resumed before, and paused before, the base lifecycle calls.
		recordView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		recordView.onPause();
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if (recordView != null)
		{
			recordView.release();
		}
		if (null != pageManager)
		{
			pageManager.release();
		}
		super.onDestroy();
	}
	
	/** Leaves the camera page, handing the result to the picker's callback. */
	public void finishActivity()
	{
		// setReleaseOnSwitchOut(true) is set before leaving so this page is released. The
		// RecordCallback then receives a weak reference to it, so the callback does not keep the
		// activity alive.
		if (null != pageManager && null != pageManager.getImageHandler())
		{
			this.setReleaseOnSwitchOut(true);
			RecordCallback delegate = (RecordCallback) pageManager.getImageHandler();
			if (delegate != null)
			{
				delegate.handleRecordBack(new WeakReference<BaseActivity>(this));
			}
			getMainApp().getActivityStackManager().removeActivity(this);
			onBackPressed();
			pageManager.release();
		}
	}
	
	@Override
	protected void initViews()
	{
		// Handler 7 carries chat replies. Only subcommand 35 with a zero server signal, arriving
		// while the send dialog is still showing, closes the page and opens the chat at the saved
		// source path.
		registerHandler(7, new CmdListener()
		{
			@Override
			public void onMessage(Message msg)
			{
				Bundle msgData = msg.getData();
				ChatRequest request = ChatRequest.fromBundle(msgData);
				switch (request.getSubCMD())
				{
					case 35:
						int actSignal = request.getChatSignal(); //服务器返回的执行结果
						if (actSignal != 0)
						{
							return;
						}
						if (sendingDialog == null)
						{
							return;
						}
						if (!sendingDialog.isShowing())
						{
							return;
						}
						isOnlineFlag(false);
						// The source path is read before pageManager.release(), which follows.
						String oldUrl = pageManager.getSourcePath();
						pageManager.release();
						closeActivity();
						ActivitySwitcher.preSwitchToChat(TakePhotoOrRecordActivity.this, oldUrl, "");
						break;
				}
			}
		});
	}
}
