/*
 * Runs a photo editor with three exclusive modes: painting (colours, eraser, mosaic), cropping
 * with rotation and undo, and text stickers. The result is then either sent into the current chat
 * or forwarded to member selection. The working image is kept in the shared bitmap field. Each
 * mode switch in getHeadLoader first flattens the outgoing mode's work into bitmap, then loads
 * bitmap into the incoming mode's widget, so edits build on each other across modes. Sending saves
 * a JPEG, queues a chat request and keeps a timed dialog open until a matching router message
 * returns the user to the chat.
 */
package com.selnotec.main.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.EditPhotoActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.ImageUtil;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.serialization.selectMember.transponder.TransponderLocalImageItem;
import com.selnotec.main.task.ThumbImageDownloadTask;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.widget.TintImageView;
import com.selnotec.main.widget.editPicture.PaintingPictureView;
import com.selnotec.main.widget.editPicture.StickerView;
import com.selnotec.main.widget.editPicture.TextSticker;
import com.selnotec.main.widget.editPicture.TextStickerFactory;
import com.selnotec.main.widget.edmodo.cropper.CropImageView;
import com.selnotec.main.widget.edmodo.cropper.cropwindow.CropOverlayView;
import com.selnotec.main.widget.modifyselfhead.clipwindow.ClipWindowUtil;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.dialog.WaitDialogManager;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements the surface callback so the paint view is sized and loaded with the image each time
 * its surface changes.
 */
public class EditPhotoView extends BaseView implements SurfaceHolder.Callback {
	private EditPhotoActivity activity = null;
	private ImageSelectState chatSession = null;
	
	/**
	 * Colour given to each new text sticker; starts as brush red in initData and changes with the
	 * text colour radio group.
	 */
	private int textColor;
	
	private PaintingPictureView paintView = null;
	private CropImageView cropView = null;
	private RelativeLayout cropViewMargin = null;
	private StickerView stickerView = null;
	private TextStickerFactory stickerFactory = null;

	private HorizontalScrollView brushScroll = null; //涂鸦颜色布局
	private RadioGroup brushGroup = null;

	private RelativeLayout brushFoot = null;
	private TintImageView brushIcon = null;
	private TintImageView brushRevokeIcon = null;

	private LinearLayout cropLayout = null; //裁剪布局
	private RelativeLayout cropFoot = null;
	private TintImageView cropIcon = null;
	private TintImageView cropRevokeIcon = null;
	private ImageView rotateLeftIcon = null;
	private ImageView rotateRightIcon = null;

	private RelativeLayout addTextRoot = null;
	private RadioGroup textGroup = null;
	private LinearLayout addTextLayout = null;

	private RelativeLayout textFoot = null;
	private TintImageView textIcon = null;

	private Button cropButton = null;
	private Button sendButton = null;
	private Button addTextButton = null;
	private Button transmitButton = null;

	private LinearLayout cropPhotoRoot = null;
	private RelativeLayout editPhotoRoot = null;

	/**
	 * Crop undo stack, newest entry first. The first crop on an empty stack pushes an all-zero
	 * placeholder, so the bottom entry is always that placeholder and undo never reads coordinates
	 * from it.
	 */
	private LinkedList<CropRect> cropHistory = null;

	/**
	 * Working image shared by all modes; each mode writes its flattened result here when it is
	 * left.
	 */
	private Bitmap bitmap = null;
	/**
	 * Mutable copy of bitmap taken on entering crop mode; crop undo cuts from it, and it is
	 * recycled on leaving crop mode.
	 */
	private Bitmap cropBitmap = null;

	private WaitDialogManager uploadDialog = null;
	private String filePath = null;
	/**
	 * Chooses the bottom action: 0 shows the send button, 1 shows the transmit button; any other
	 * value leaves both as the layout sets them.
	 */
	private int initialMode = 0;
	/**
	 * Current edit mode: 0 paint, 1 crop, 2 text. It starts at 0, so the screen opens in paint
	 * mode.
	 */
	private int mode = 0;

	/**
	 * Records whether strokes existed when paint mode was last left, so confirmExit still sees
	 * painting after the strokes were flattened into bitmap.
	 */
	private boolean paintChanged = false; //是否绘图过
	private boolean cropChanged = false;  //是否剪裁过

	/**
	 * Sets up a view for the activity before onCreateView runs; onCreateView reads filePath and
	 * initialMode.
	 */
	public static EditPhotoView newInstance(EditPhotoActivity activity, String photoPath, int chatMode) {
		EditPhotoView result = new EditPhotoView();
		result.filePath = photoPath;
		result.attachActivity(activity);
		result.initialMode = chatMode;
		return result;
	}

	public EditPhotoView() {
		super();
		setLayoutRes(R.layout.edit_photo_view);
	}

	@Override
	public void attachActivity(BaseActivity act) {
		// Skips re-attaching the same activity, which would otherwise re-run the base attach and
		// re-read the image select state.
		if (activity == act) {
			return;
		}
		super.attachActivity(act);
		this.activity = (EditPhotoActivity) act;
		this.chatSession = activity.getMainApp().getImageSelectState();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		cropViewMargin = (RelativeLayout) rootView.findViewById(R.id.rl_cropview_margin);
		cropView = (CropImageView) rootView.findViewById(R.id.CropImageView);
		paintView = (PaintingPictureView) rootView.findViewById(R.id.surfaceview);
		paintView.getHolder().addCallback(this);

		//底部的涂鸦，裁剪，添加文字
		brushFoot = (RelativeLayout) rootView.findViewById(R.id.rl_brush_in_foot);
		brushIcon = (TintImageView) rootView.findViewById(R.id.iv_brush);
		brushScroll = (HorizontalScrollView) rootView.findViewById(R.id.sl_brush_root);
		brushGroup = (RadioGroup) rootView.findViewById(R.id.rg_brush_board);
		brushRevokeIcon = (TintImageView) rootView.findViewById(R.id.iv_brush_revoke);

		//底部的裁剪，旋转，裁剪按钮
		cropFoot = (RelativeLayout) rootView.findViewById(R.id.rl_crop_in_foot);
		cropIcon = (TintImageView) rootView.findViewById(R.id.iv_crop);
		cropLayout = (LinearLayout) rootView.findViewById(R.id.ll_crop);
		cropRevokeIcon = (TintImageView) rootView.findViewById(R.id.iv_crop_revoke);
		rotateLeftIcon = (ImageView) rootView.findViewById(R.id.iv_rotate_left);
		rotateRightIcon = (ImageView) rootView.findViewById(R.id.iv_rotate_right);
		cropButton = (Button) rootView.findViewById(R.id.btn_crop);

		//添加文字模块
		textFoot = (RelativeLayout) rootView.findViewById(R.id.rl_text_in_foot);
		addTextRoot = (RelativeLayout) rootView.findViewById(R.id.rl_add_text_root);
		textGroup = (RadioGroup) rootView.findViewById(R.id.rg_text_board);
		addTextLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_text);
		textIcon = (TintImageView) rootView.findViewById(R.id.iv_text);
		addTextButton = (Button) rootView.findViewById(R.id.btn_add_text);

		//底部其他按钮
		sendButton = (Button) rootView.findViewById(R.id.btn_send);
		transmitButton = (Button) rootView.findViewById(R.id.btn_transmit);

		cropPhotoRoot = (LinearLayout) rootView.findViewById(R.id.layout_crop_photo_root);
		editPhotoRoot = (RelativeLayout) rootView.findViewById(R.id.rl_editphoto_root);
		// The mosaic brush option is forced visible whatever its layout default is.
		rootView.findViewById(R.id.rb_mosaic).setVisibility(View.VISIBLE);

		// bindListeners must run before initData. The surface callback registered above reads
		// bitmap, which initData decodes.
		updateSendButtons();
		bindListeners();
		initData();
		return rootView;
	}

	private void updateSendButtons() {
		if (initialMode == 0) {
			sendButton.setVisibility(View.VISIBLE);
			transmitButton.setVisibility(View.GONE);
		} else if (initialMode == 1) {
			sendButton.setVisibility(View.GONE);
			transmitButton.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		stickerFactory = new TextStickerFactory(activity);
		cropHistory = new LinkedList<>();
		// Default text colour; it is not linked to any checked radio button until the user picks
		// one.
		textColor = activity.getColorRes(R.color.brush_red);
		bitmap = FileUtil.decodeCompressedBitmap(filePath);
		// An undecodable file ends the screen at once, so no later step has to deal with a null
		// bitmap.
		if (bitmap == null) {
			AppLogger.logError("debugTest", "EditPhotoView,initViewData, bitmap is null");
			activity.showMessageRes(R.string.this_image_can_not_edit);
			activity.onBackClicked();
		}
	}

	private void bindListeners() {
		View.OnClickListener footListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Each foot panel maps to a mode number: brush 0, crop 1, text 2.
				if (v == brushFoot) {
					getHeadLoader(0);
					return;
				}
				if (v == cropFoot) {
					getHeadLoader(1);
					return;
				}
				if (v == textFoot) {
					getHeadLoader(2);
				}
			}
		};
		brushFoot.setOnClickListener(footListener);
		cropFoot.setOnClickListener(footListener);
		textFoot.setOnClickListener(footListener);

		RadioGroup.OnCheckedChangeListener onCheckedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.equals(textGroup)) {
					onTextColorChecked(checkedId);
					return;
				}
				if (group.equals(brushGroup)) {
					onBrushChecked(checkedId);
				}
			}
		};
		textGroup.setOnCheckedChangeListener(onCheckedListener);
		brushGroup.setOnCheckedChangeListener(onCheckedListener);

		paintView.setEditViewChangedListener(new PaintingPictureView.OnEditViewChangedListener() {
			@Override
			public void onEditViewChanged() {
				// Any new paint edit lights the undo icon again.
				brushRevokeIcon.setTintColors(R.color.white, R.color.blue_btn_selected);
			}
		});

		brushRevokeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// undo returns false when nothing is left to undo, and the icon is greyed then.
				if(!paintView.undo()) {
					brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
				}
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == rotateLeftIcon) {
					// Rotating left is passed as 270 degrees and rotating right as 90.
					cropView.rotateImage(270);
					return;
				}
				if (v == rotateRightIcon) {
					cropView.rotateImage(90);
					return;
				}
				if (v == cropButton) {
					// Disabled until the crop overlay moves again; onViewChanged below turns it
					// back on.
					cropButton.setEnabled(false);
					// The first crop pushes the placeholder; later crops push the crop view's
					// current rectangle before the new crop is taken. For example, two crops leave
					// [rect, placeholder] on the stack.
					if (cropHistory.size() == 0) {
						cropHistory.addFirst(new CropRect(0, 0, 0 ,0));
					} else {
						cropHistory.addFirst(
								new CropRect(cropView.getCurX(), cropView.getCurY(), cropView.getCurWidth(), cropView.getCurHeight())
						);
					}
					// The cropped result becomes the working image, and the crop view restarts on
					// it with a reset overlay.
					bitmap = cropView.getCroppedImage();
					cropView.reset();
					cropView.setImageBitmap(bitmap);
					updateCropEnabled(bitmap);
					cropRevokeIcon.setTintColors(R.color.white, R.color.blue_btn_selected);
					return;
				}
				if (v == cropRevokeIcon && cropHistory != null && cropHistory.size() > 0) {
					Bitmap targetBitmap;
					// With [rect, placeholder] on the stack, the first undo cuts rect from
					// cropBitmap and leaves [placeholder]. The second undo restores a full copy of
					// cropBitmap and empties the stack.
					if (cropHistory.size() == 1) { //最后一次撤销，裁剪范围同初始
						targetBitmap = Bitmap.createBitmap(cropBitmap);
					} else {
						CropRect cropRect = cropHistory.getFirst();
						targetBitmap = Bitmap.createBitmap(cropBitmap, cropRect.getX(), cropRect.getY(), cropRect.getWidth(), cropRect.getHeight2());
					}
					cropView.setImageBitmap(targetBitmap);
					updateCropEnabled(targetBitmap);
					cropHistory.removeFirst();

					// Once the stack is empty, both crop and undo controls are greyed until the
					// next overlay change.
					if (cropHistory.size() == 0) {
						cropButton.setEnabled(false);
						cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
					}
				}
			}
		};
		rotateLeftIcon.setOnClickListener(clickListener);
		rotateRightIcon.setOnClickListener(clickListener);
		cropButton.setOnClickListener(clickListener);
		cropRevokeIcon.setOnClickListener(clickListener);
		cropView.setOnViewChangedListener(new CropOverlayView.OnViewChangedListener() {
			@Override public void onViewChanged() {
				cropButton.setEnabled(true);
			}
		});

		addTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextInputDialog();
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot queue duplicate sends.
				v.setEnabled(false);
				// On success the dialog waits for the router reply in registerCallbacks. On
				// failure saveAndSend has already shown an error, and the user goes straight back
				// to the chat.
				if (saveAndSend()) {
					setUploadingDialog(true);
				} else {
					backToChat();
				}
			}
		});
		transmitButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Bitmap resultBitmap = null;
				// Flattens the current mode exactly as saveAndSend does, and also greys that
				// mode's undo icon; in crop mode it drops the crop history too.
				switch (mode) {
					case 0:
						brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
						if (paintView != null) {
							resultBitmap = paintView.getBitmap();
						}
						break;
					case 1:
						cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
						cropHistory.clear();
						if (cropView != null) {
							resultBitmap = cropView.getmBitmap();
						}
						break;

					case 2:
						if (stickerView != null) {
							stickerView.commit();
							resultBitmap = captureView(stickerView);
						}
						break;
				}

				// The flattened result becomes the working image even when the save below fails.
				bitmap = resultBitmap;
				String target = getSavePath();
				boolean ok = ImageUtil.saveBitmapAsJpeg(resultBitmap, target);
				if (ok) {//生成成功
					// The saved file is wrapped as a single preselected image item for the member
					// selection screen.
					ImageItem item = new ImageItem();
					item.setMediaPath(target);
					item.setSelected(true);
					List<ImageItem> list = new LinkedList<>();
					list.add(item);
					ActivitySwitcher.switchToSelectMember(activity, new TransponderLocalImageItem(list, true));
				} else {
					activity.showMessage(activity.getStringRes(R.string.save_photo_fail));
				}
			}
		});
	}

	/**
	 * Turns cropping off when either side is under 40 pixels. For example, a 30x200 image disables
	 * both the crop view and the crop button. This only ever disables the button; re-enabling is
	 * left to the overlay change listener.
	 */
	private void updateCropEnabled(Bitmap bitmap) {
		boolean enabled = true;;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		if (width < 40 || height < 40) {
			enabled = false;
		}

		if (!enabled) {
			cropButton.setEnabled(false);
		}
		cropView.setIsEnabledCrop(enabled);
	}

	/**
	 * Flattens the current mode's result into a JPEG under getSavePath. A mode outside 0..2 leaves
	 * editedBitmap null and passes it to the save as is. On success it queues a chat image request
	 * for the saved file, using the session's source path as target, and returns whether the save
	 * worked.
	 */
	private boolean saveAndSend() {
		Bitmap editedBitmap = null;
		switch (mode) {
			case 0:
				if (paintView != null) {
					editedBitmap = paintView.getBitmap();
				}
				break;
			case 1:
				if (cropView != null) {
					editedBitmap = cropView.getmBitmap();
				}
				break;
			case 2:
				if (stickerView != null) {
					stickerView.commit();
					editedBitmap = captureView(stickerView);
				}
				break;
		}
		String savePath = getSavePath();
		boolean ok = ImageUtil.saveBitmapAsJpeg(editedBitmap, savePath);
		AppLogger.logDebug("EditPhotoView, process, filepath=" + filePath
				+ " cropedPath=" + savePath
				+ " result=" + ok);

		if (ok) {
			String target = chatSession.getSourcePath();
			// An empty source path is only logged; the request is still built and queued.
			if (TextUtils.isEmpty(target)) {
				AppLogger.logError("mirror_zh", "EditPhotoView:processCropedPhoto:464:");
			}

			// The saved path is passed as both of the first two arguments.
			ChatRequest request = ChatRequest.newImagePathRequest(savePath, savePath, target);
			if (request != null) {
				activity.addTask(request);
			}
		} else {
			activity.showMessage(activity.getStringRes(R.string.save_photo_fail));
		}
		return ok;
	}

	private void backToChat() {
		AppLogger.logInfo("mirror_zh", "EditPhotoView:backToChatActivity:474:");
		// Reads the first two entries of the session paths, so getPaths must return at least two.
		// The session is released only after the switch has been prepared.
		String[] keys = activity.getMainApp().getImageSelectState().getPaths();
		ActivitySwitcher.preSwitchToChat(activity, keys[0], keys[1]);
		chatSession.release();
	}

	private String getSavePath() {
		// Name is the elapsed seconds joined with the hashed source name, run through
		// cropFileName. Two saves of the same file within the same second therefore get the same
		// name.
		return activity.getMainApp().getPathConfig().getDirPath("U_IMG") + ThumbImageDownloadTask.cropFileName(TimeUtil.getElapsedSeconds() + FileUtil.getHashedFileName(filePath));
	}

	/**
	 * Shows or hides the wait dialog. The dialog is created lazily; showing is a no-op while it is
	 * already visible, and hiding is a no-op when there is none or it is hidden.
	 */
	private void setUploadingDialog(boolean show) {
		if (show) {
			if (uploadDialog == null) {
				uploadDialog = new WaitDialogManager(activity);
			}
			if (uploadDialog.isShowing()) {
				return;
			}
			// After 15000 ms the guard shows a send error and returns true. The dialog then counts
			// as closed, so a late router reply is ignored.
			uploadDialog.showTiming(activity.getStringRes(R.string.image_is_uploading_please_wait), 15000, new WaitDialogManager.TimeoutGuard() {
				@Override
				public boolean canStop() {
					activity.showMessage(activity.getStringRes(R.string.something_error_during_image_send));
					return true;
				}
			});
		} else {
			if (uploadDialog == null) {
				return;
			}
			if (!uploadDialog.isShowing()) {
				return;
			}
			uploadDialog.dismiss();
		}
	}

	/**
	 * Switches to mode m (0 paint, 1 crop, 2 text) in two steps. First it closes the current mode
	 * by writing its result into bitmap and hiding its controls, then it opens the new mode from
	 * bitmap. Choosing the current mode does nothing.
	 */
	private void getHeadLoader(int m) {
		int v = m;
		AppLogger.logInfo("debugTest", "EditPhotoView,resetEditView, " + v + " , " + mode);
		if (mode == v) {//当前编辑模式
			return;
		}
		switch (mode) {
			case 0: //关闭绘画模式
				// Overwritten on each exit from paint mode, so it reflects only the strokes
				// present at this exit.
				paintChanged = paintView.hasStrokes();
				bitmap = paintView.getBitmap();
				brushRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
				brushIcon.setImageColor(R.color.white);
				brushScroll.setVisibility(View.GONE);
				paintView.setVisibility(View.GONE);
				break;
			case 1: //关闭裁剪模式
				cropRevokeIcon.setImageColor(R.color.edit_photo_back_hint);
				if (cropHistory != null && cropHistory.size() > 0) {
					cropChanged = true;
				}
				// Leaving crop mode takes the crop view's image and drops the history and
				// cropBitmap. Crop undo therefore cannot reach past a mode switch.
				bitmap = cropView.getmBitmap();
				cropHistory.clear();
				if (cropBitmap != null && !cropBitmap.isRecycled()) {
					cropBitmap.recycle();
					cropBitmap = null;
				}
				cropIcon.setImageColor(R.color.white);
				cropLayout.setVisibility(View.GONE);
				cropViewMargin.setVisibility(View.GONE);
				break;
			case 2: //关闭文字模式
				// Stickers must be committed before capture or they would not be drawn into the
				// captured image.
				stickerView.commit(); //Invoked before capture view
				bitmap = captureView(stickerView);
				textIcon.setImageColor(R.color.white);
				addTextRoot.setVisibility(View.GONE);
				addTextLayout.setVisibility(View.GONE);
				break;
		}

		switch (v) {
			case 0: //打开绘画模式
				// Paint mode gets no bitmap here; the paint view is loaded only by surfaceChanged,
				// which reads bitmap.
				brushIcon.setImageColor(R.color.blue_btn_selected);
				brushScroll.setVisibility(View.VISIBLE);
				paintView.setVisibility(View.VISIBLE);
				break;
			case 1: //打开裁剪模式
				cropView.setImageBitmap(bitmap);
				updateCropEnabled(bitmap);
				// A mutable ARGB_8888 copy is kept as the source for crop undo, separate from the
				// image the crop view edits.
				cropBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				cropIcon.setImageColor(R.color.blue_btn_selected);
				cropLayout.setVisibility(View.VISIBLE);
				cropViewMargin.setVisibility(View.VISIBLE);
				break;

			case 2: //打开文字模式
				textIcon.setImageColor(R.color.blue_btn_selected);
				addTextRoot.setVisibility(View.VISIBLE);
				addTextLayout.setVisibility(View.VISIBLE);
				initStickerView();
				break;
		}
		mode = v;
	}

	/**
	 * Builds a fresh sticker view the pixel size of bitmap each time text mode opens. Earlier
	 * stickers are already flattened into bitmap, so the old view is simply removed.
	 */
	private void initStickerView() {
		stickerView = new StickerView(activity, bitmap); // 按当前图片的大小设置StickerView
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		stickerView.setLayoutParams(params);
		addTextLayout.removeAllViews();
		addTextLayout.addView(stickerView);

		stickerView.setMultiAdd(true);
	}

	private void onBrushChecked(int checkedId) {
		switch (checkedId) {
			case R.id.rb_black:
				paintView.setColor(activity.getColorRes(R.color.black));
				break;
			case R.id.rb_blue:
				paintView.setColor(activity.getColorRes(R.color.brush_blue));
				break;
			case R.id.rb_eraser:
				paintView.setEraser();
				break;
			case R.id.rb_green:
				paintView.setColor(activity.getColorRes(R.color.brush_green));
				break;
			case R.id.rb_mosaic:  //涂鸦--》马赛克
				paintView.setMosaic();
				break;
			case R.id.rb_orange:
				paintView.setColor(activity.getColorRes(R.color.brush_orange));
				break;
			case R.id.rb_purple:
				paintView.setColor(activity.getColorRes(R.color.brush_purple));
				break;
			case R.id.rb_red:
				paintView.setColor(activity.getColorRes(R.color.brush_red));
				break;
			case R.id.rb_white:
				paintView.setColor(activity.getColorRes(R.color.white));
				break;
			case R.id.rb_yellow:
				paintView.setColor(activity.getColorRes(R.color.brush_yellow));
				break;
		}
	}

	/**
	 * Changes only the colour for stickers added later; stickers already placed keep their colour.
	 */
	private void onTextColorChecked(int checkedId) {
		switch (checkedId) {
			case R.id.rb_text_black:
				textColor = activity.getColorRes(R.color.black);
				break;
			case R.id.rb_text_blue:
				textColor = activity.getColorRes(R.color.brush_blue);
				break;
			case R.id.rb_text_green:
				textColor = activity.getColorRes(R.color.brush_green);
				break;
			case R.id.rb_text_orange:
				textColor = activity.getColorRes(R.color.brush_orange);
				break;
			case R.id.rb_text_purple:
				textColor = activity.getColorRes(R.color.brush_purple);
				break;
			case R.id.rb_text_red:
				textColor = activity.getColorRes(R.color.brush_red);
				break;
			case R.id.rb_text_white:
				textColor = activity.getColorRes(R.color.white);
				break;
			case R.id.rb_text_yellow:
				textColor = activity.getColorRes(R.color.brush_yellow);
				break;
		}
	}

	private void showTextInputDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(activity).setCancelType(2);
		// Input is limited to 20 characters.
		builder.setInputFiltersRes(R.string.please_input, InputFilters.maxLengthFilter(20), null)
				.setConfirmButton(new CommonDialog.ButtonClickListener() {
					@Override
					public boolean onClick(CommonDialog dialog) {
						String text = dialog.getInputText();
						// Trimmed first, so input of only spaces is treated like empty input: it
						// shows a prompt and returns false.
						if (text != null) {
							text = text.trim();
						}
						if (text == null || text.length() == 0) {
							activity.showMessage(activity.getStringRes(R.string.please_input));
							return false;
						}
						// The sticker is added only when the factory returns one; the colour is
						// applied and refreshed before adding.
						TextSticker sticker =  stickerFactory.createSticker(text, stickerView, 5, 150, 100);
						if (sticker !=  null) {
							sticker.setColor(textColor);
							sticker.refresh();
							stickerView.addSticker(sticker);
						}
						return true;
					}
				}).setCancelButton(new CommonDialog.ButtonClickListener() {
			@Override
			public boolean onClick(CommonDialog dialog) {
				return true;
			}
		}).show();
	}

	/**
	 * Asks before leaving whenever any edit exists: current strokes, strokes recorded on leaving
	 * paint mode, pending crop history, a crop made before leaving crop mode, or placed stickers.
	 * With no edits it leaves at once.
	 */
	public void confirmExit() {
		if ((paintView != null && paintView.hasStrokes())
				|| paintChanged
				|| (cropHistory != null && cropHistory.size() > 0)
				|| cropChanged
				|| (stickerView != null && stickerView.hasStickers())) {
			CommonDialog.Builder builder = new CommonDialog.Builder(activity).setCancelType(2);
			builder.setMessageRes(R.string.sure_to_exit_without_save)
					.setConfirmButton(new CommonDialog.ButtonClickListener() {
						@Override
						public boolean onClick(CommonDialog dialog) {
							activity.onBackClicked();
							return true;
						}
					}).setCancelButton(new CommonDialog.ButtonClickListener() {
				@Override public boolean onClick(CommonDialog dialog) {
					return true;
				}
			}).show();
		} else {
			activity.onBackClicked();
		}
	}

	/**
	 * Renders the view at its current on-screen size into a new ARGB_8888 bitmap. The view must
	 * already be laid out, because Bitmap.createBitmap rejects a zero width or height.
	 */
	private Bitmap captureView(View view) {
		Bitmap editedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(editedBitmap));
		return editedBitmap;
	}

	/**
	 * Crop rectangle saved on the undo stack; getHeight2 returns its height.
	 */
	class CropRect {
		private int x;
		private int y;
		private int width;
		private int height;

		CropRect(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		int getX() {
			return x;
		}
		int getY() {
			return y;
		}
		int getWidth() {
			return width;
		}
		int getHeight2() {
			return height;
		}
	}

	@Override
	protected void registerCallbacks() {
		// Reacts only to router messages with sub command 35 and chat signal 0, and only while the
		// upload dialog is showing. It then hides the dialog and returns to the chat.
		registerHandler(7, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				ChatRequest request = ChatRequest.fromBundle(msg.getData());
				if (request.getSubCMD() != 35) {
					return;
				}
				if (request.getChatSignal() != 0) {
					return;
				}
				if (uploadDialog != null && uploadDialog.isShowing()) {
					setUploadingDialog(false);
					backToChat();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Resizes the paint view to the scaled image so the drawing area matches the picture
		// exactly. A null bitmap leaves the view unchanged.
		ViewGroup.LayoutParams params = paintView.getLayoutParams();
		Bitmap temp = scaleBitmapForScreen(bitmap);
		if (temp != null) {
			params.height = temp.getHeight();
			params.width = temp.getWidth();
			paintView.setLayoutParams(params);
			paintView.setBitmap(temp);
		}
	}

	/**
	 * Scales B to fit the screen width and the height left after the toolbar, both bottom panels
	 * and the status bar. It uses the smaller of the two ratios, so small images are enlarged too.
	 * For example, 1080x2000 on a 1080x2340 screen with 540 deducted gives min(1.0, 0.9) = 0.9,
	 * i.e. 972x1800. A null B returns null.
	 */
	private Bitmap scaleBitmapForScreen(Bitmap B) {
		if (B != null) {
			float w = B.getWidth();
			float h = B.getHeight();
			int displayWidth = ScreenInfo.getScreenWidth();
			int displayHeight = ScreenInfo.getScreenHeight();

			displayHeight -= activity.getToolbar().getHeight();
			displayHeight -= cropPhotoRoot.getHeight();
			displayHeight -= editPhotoRoot.getHeight();
			displayHeight -= ClipWindowUtil.getStatusBarHeight(activity);
			return BitmapUtils.scaleBitmapWithRetry(B, Math.min(displayWidth/w, displayHeight/h));
		}

		AppLogger.logInfo("EditPhotoView scaleBitmapForScreen m_fileFullPath = " + filePath);
		return null;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onReleaseView() {
		super.onReleaseView();
		this.activity = null;
		this.chatSession = null;
		if (stickerFactory != null) {
			stickerFactory.release();
		}
		stickerFactory = null;

		if (paintView != null) {
			paintView.destroyDrawingCache();
			paintView.release();
		}
		paintView = null;

		if (cropView != null) {
			cropView.release();
		}
		cropView = null;
		if (stickerView != null) {
			stickerView.release();
		}
		stickerView = null;

		cropViewMargin = null;
		brushScroll = null;
		brushGroup = null;

		brushFoot = null;
		brushIcon = null;
		brushRevokeIcon = null;

 		cropLayout = null;
		cropFoot = null;
		cropIcon = null;
		cropRevokeIcon = null;
		rotateLeftIcon = null;
		rotateRightIcon = null;
		addTextRoot = null;
		textGroup = null;
		addTextLayout = null;
		textFoot = null;
		textIcon = null;
		cropButton = null;
		sendButton = null;
		addTextButton = null;
		transmitButton = null;

		cropPhotoRoot = null;
		editPhotoRoot = null;

		cropHistory = null;

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;

		if (cropBitmap != null && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
		}
		cropBitmap = null;

		if (uploadDialog != null) {
			uploadDialog.release();
		}
		uploadDialog = null;

		filePath = null;
	}
}
