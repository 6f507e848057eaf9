/*
 * Shows images full-screen in a pager with a dot indicator and an "n/total" label. create stores
 * the start page, the download flag, the name list and initialIndex before attaching. initialIndex
 * 2 asks for the current memo's images with MemorandumPM sub-command 24 and builds the pager when
 * the reply arrives on command 22; other values build it at once from the image list manager.
 * After an image loads, it may be copied to the download directory and reported. A pause while not
 * scrolling schedules a 500 ms task that calls the activity's onBackClicked, unless a start or
 * cancel event sets hasPendingAction first.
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
import com.selnotec.main.activity.ImagePreviewActivity;
import com.selnotec.main.adapter.ImagePagerFromAllImgAdapter;
import com.selnotec.main.adapter.NewImagePagerAdapter;
import com.selnotec.main.adapter.UploadCallback;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.viewData.LabelViewData;
import com.viewpagerindicator.CirclePageIndicator;
import com.selnotec.main.widget.com.viewpagerindicator.HackyViewPager;

import java.io.File;
import java.util.ArrayList;

@ViewLayoutId(R.layout.photo_preview_from_chat)
public class ImagePreviewView extends BaseView {
	private ImagePreviewActivity activity = null;
	private HackyViewPager viewPager = null;
	private NewImagePagerAdapter adapter = null;

	private CirclePageIndicator pageIndicator = null;
	/**
	 * Page shown: seeded by create, updated on page selection, applied by setupPager and shown by
	 * updateIndexText.
	 */
	private int currentIndex;
	/**
	 * Names indexed by pager position, used as download file names in onFinished; may be null.
	 */
	private ArrayList<String> imageUrls = null;
	private boolean downloadDisabled = false;
	/**
	 * Passed to each adapter; the value 2 also selects the memo data path in getHeadLoader.
	 */
	private int initialIndex = -1;
	private TextView indexText = null;

	public static ImagePreviewView create(ImagePreviewActivity activity, int currentIndex, boolean downloadDisabled, ArrayList<String> imageUrls, int albumIndex) {
		ImagePreviewView view = new ImagePreviewView();
		view.currentIndex = currentIndex;
		view.downloadDisabled = downloadDisabled;
		view.imageUrls = imageUrls;
		view.initialIndex = albumIndex;
		view.attachActivity(activity);
		return view;
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaches on every call, with no same-instance check; the cast requires an
		// ImagePreviewActivity.
		super.attachActivity(activity);
		this.activity = (ImagePreviewActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		viewPager = (HackyViewPager) rootView.findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
		indexText = (TextView) rootView.findViewById(R.id.textview_index);
		bindPageListener();

		// The accessibility reset runs only on API level 17.
		if (Build.VERSION.SDK_INT == 17) {
			activity.resetAccessibilityState();
		}
		getHeadLoader(initialIndex);
		return rootView;
	}

	private void bindPageListener() {
		// Page events come through the indicator, which passes on the pager's events once
		// setupPager links them with setViewPager.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				updateIndexText();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any state other than idle counts as scrolling; onPause reads this flag.
				isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
			}
		});
	}

	private void updateIndexText() {
		if (adapter != null) {
			// Shown 1-based: index 0 of 5 images reads "1/5". Nothing changes until an adapter
			// exists.
			indexText.setText((currentIndex + 1) + "/" + adapter.getCount());
		}
	}

	/**
	 * For 2, only the memo request is queued and the command 22 handler builds the pager later;
	 * otherwise the pager is built now.
	 */
	private void getHeadLoader(int currentTab) {
		if (currentTab == 2) {
			MemorandumPM pm = MemorandumPM.getMemoPM(24);
			pm.setImageFnArray(activity.getMainApp().getMemorandumController().getCurrentMemo().getImageFnList());
			activity.addTask(pm);
		} else {
			ArrayList<String> fns = activity.getMainApp().getImageListManager().getUrls();
			LabelViewData[] images = null;
			// A null URL list passes a null array to the adapter.
			if (fns != null) {
				int len = fns.size();
				images = new LabelViewData[len];
				for (int i = 0; i < len; ++i) {
					images[i] = new LabelViewData(fns.get(i));
				}
			}
			adapter = new NewImagePagerAdapter(activity, images, initialIndex);
			setupPager();
		}
	}

	private void setupPager() {
		// Runs on the main looper when the delayed task fires. It calls onBackClicked and stops
		// the animation only if no start or cancel happened since the last message; the flag is
		// cleared either way.
		handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (!hasPendingAction) {
					activity.onBackClicked();
					ImagePagerFromAllImgAdapter.stopAnimation();
				}
				hasPendingAction = false;
			}
		};
		adapter.setOnImageEventListener(new UploadCallback() {

			@Override
			public void onStart() {
				hasPendingAction = true;
			}

			@Override
			public void onCancel() {
				hasPendingAction = true;
			}

			@Override
			public void onFinished(int pos, String imagePath, File normalSizeImage) {
				// The copy is skipped in any of these cases: downloads disabled, a scheme-3 path,
				// a missing file, no name for the position, or an existing target.
				if (downloadDisabled) {
					return;
				}
				if (FileUtils.isUrlOfScheme(imagePath, 3)) {
					return;
				}
				if (normalSizeImage == null || !normalSizeImage.exists()) {
					return;
				}

				String name = imageUrls == null ? null : imageUrls.get(pos);
				if (TextUtils.isEmpty(name)) {
					return;
				}

				// Target is the download directory, then the name, then ".png".
				String path = activity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD") + name + ".png";

				if (new File(path).exists()) {
					return;
				}

				// Only after a successful copy is a WebFileMessage with sub-command 7 queued,
				// holding one entry of path and name in slot 0.
				if (FileUtil.copyFile(normalSizeImage.getAbsolutePath(), path)) {
					WebFileMessage pm = WebFileMessage.ofSubCmd(7);
					pm.setPath(0, path);
					pm.setFileId(0, name);
					pm.setSize(1);
					activity.addTask(pm);
				}

			}

			@Override
			public void onPause() {
				// Schedules only while not scrolling, and only when no delayed task is already
				// pending.
				if (!isScrolling) {
					if (delayedTask == null) {
						delayedTask = new Runnable() {
							@Override
							public void run() {
								// Clears its own reference first so a later pause can schedule
								// again.
								delayedTask = null;
								if (handler != null) {
									handler.sendEmptyMessage(0);
								}
							}
						};
						activity.postDelayedOnView(delayedTask, 500L);
					}
				}
			}

		});
		viewPager.setAdapter(adapter);
		// The current item is set after the adapter so the pager has pages to move to.
		viewPager.setCurrentItem(currentIndex);
		pageIndicator.setViewPager(viewPager);
	}

	@Override
	public void onResumeView() {
		super.onResumeView();
		updateIndexText();
	}

	public void release() {
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	/**
	 * Shared by the handler and the adapter callbacks; all run from the main looper or UI
	 * callbacks.
	 */
	private boolean hasPendingAction = false;
	private boolean isScrolling = false;
	private Runnable delayedTask = null;
	private Handler handler = null;

	@Override
	protected void registerCallbacks() {
		// Command 22 carries memo replies: sub-commands 1 and 23 may show a success toast, and 24
		// delivers the memo image lists.
		registerHandler(22, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
				switch (pm.getSubCMD()) {
				case 1:
					// Toasts only for a successful result flagged isCCAddMemo, and only while this
					// activity is on top.
					if (pm.getResult()) {
						if (pm.isCCAddMemo()) {
							if (activity.getMainApp().getActivityStackManager().isTopActivity(activity)) {
								activity.showMemoSuccessToast(pm.getMemoID(0));
							}
						}
					}
					break;
				case 23:
					if (pm.isNeedToast()) {
						if (activity.getMainApp().getActivityStackManager().isTopActivity(activity)) {
							activity.showMemoSuccessToast(pm.getMemoID(0));
						}
					}
					break;
				case 24:
					String[] imageUrls = pm.getImageUrlArray();
					String[] localImages = pm.getCompressPathArray();
					LabelViewData[] images = null;
					if (imageUrls != null) {
						images = new LabelViewData[imageUrls.length];
						for (int i = 0; i < imageUrls.length; ++i) {
							images[i] = new LabelViewData(imageUrls[i]);
							// Each item's first line holds the local compressed path at the same
							// index as its URL.
							images[i].setFirstLine(localImages[i]);
						}
					}
					AppLogger.logDebug("richEditText", "ImagePreviewView, register, imageUrls= " + (imageUrls == null ? "null" : imageUrls.length) + ", localImages= "
							+ (localImages == null ? "null" : localImages.length));
					// Replaces the adapter and rebuilds the pager with the memo images, then
					// refreshes the label.
					adapter = new NewImagePagerAdapter(activity, images, initialIndex);
					setupPager();
					updateIndexText();
					break;
				}
			}
		});
		registerHandler(46, new CmdRouter.CmdListener() {
			@Override
			public void onMessage(Message msg) {
				QrCodeMessage pm = QrCodeMessage.fromBundle(msg.getData());
				int cmdType = pm.getSubCMD();
				if (cmdType == 1) {
					String filePath = pm.getContent();
					String qrCodeResult = pm.getSecondary();
					// The option menu opens only when an adapter exists and the QR result is
					// non-empty.
					if (adapter != null && !TextUtils.isEmpty(qrCodeResult)) {
						adapter.showOptionMenu(filePath, qrCodeResult);
					}
				}
			}
		});

	}
}
