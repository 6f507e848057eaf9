/*
 * Shows a swipeable preview of the images in the current selection handle, with a footer for
 * selecting, editing, original size, upload folder and sending. These actions are routed to the
 * handler stored in the shared image-select state. attachActivity casts that handler to a
 * ResultCallback (selectManager) and its UI parameters to PickerOptions (mediaOptionState), and
 * every refresh reads those flags to decide which controls appear. onCreateView builds the pager
 * from the handle's current data list, and getCurrentItem maps currentIndex back to an ImageItem
 * through the adapter URL. refreshFootBar may start a background size task whose results land in
 * sizeCache, which release empties.
 */
package com.selnotec.main.view;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.PhotoPreviewActivity;
import com.selnotec.main.adapter.NewImagePagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.objects.other.QRCode.QRCodeData;
import com.selnotec.main.objects.other.QRCode.QRCodeDataHandler;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.processPM.QrCodeMessage;
import com.selnotec.main.serialization.QRScan.QRScanBase;
import com.selnotec.main.task.FileHashTask;
import com.selnotec.main.task.callback.DurationCallback;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.viewData.LabelViewData;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.actions.ImagePreviewOption;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.ImageSelectHandle;
import com.selnotec.main.viewData.options.PickerOptions;
import com.selnotec.main.viewData.options.ResultCallback;
import com.viewpagerindicator.CirclePageIndicator;
import com.selnotec.main.widget.com.viewpagerindicator.HackyViewPager;
import com.viewpagerindicator.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

@ViewLayoutId(R.layout.photo_preview)
public class PhotoPreviewView extends BaseView {
	private PhotoPreviewActivity activity;							// 图片预览页UI
	private ImageSelectState mediaOption = null;
	private HackyViewPager viewPager;								// 图片预览页UI 左右滑动
	private NewImagePagerAdapter pagerAdapter = null;			// 图片预览页适配器
	private PageIndicator pageIndicator = null;
	private TextView indexText = null;								// 图片序号
	private RelativeLayout footRoot = null;
	private RelativeLayout selectedLayout = null;
	private ImageView selectedBox = null;
	private Button editButton = null;
	private RelativeLayout originalLayout = null;
	private ImageView originalBox = null;
	private TextView originalText = null;
	private TextView uploadDirText = null;
	private Button sendButton = null;

	private int currentIndex = 0;
	private int mType = 0;
	private Hashtable<String, String> sizeCache = null;					// 图片大小缓存
	private PickerOptions mediaOptionState = null;
	private ResultCallback selectManager = null;						// 图片选择交互
	private QRCodeDataHandler qrCodeHandler = null;
	
	/**
	 * currentIndex is set before attachActivity and becomes the starting page in onCreateView.
	 * mType drives the menu and send behaviour, and attachActivity does not read it.
	 */
	public static PhotoPreviewView create(BaseActivity iActivity, int iType, int album_Size) {
		PhotoPreviewView result = new PhotoPreviewView();
		result.currentIndex = album_Size;
		result.attachActivity(iActivity);
		result.mType = iType;
		return  result;
	}
	
    @Override
    public void attachActivity(BaseActivity iActivity) {
		mediaOption = MainApp.getInstance().getImageSelectState();
        super.attachActivity(iActivity);
        activity = (PhotoPreviewActivity) iActivity;
        // Holds original-size labels keyed by media path. FileHashTask callbacks fill it, and
        // release empties it.
        sizeCache = new Hashtable<String, String>();
        
        qrCodeHandler = new QRCodeDataHandler(activity);
        
        // With no handler the activity is closed, and selectManager and mediaOptionState stay
        // null.
        if (mediaOption.getImageHandler() != null) {
        	selectManager = (ResultCallback) mediaOption.getImageHandler();
        	mediaOptionState = (PickerOptions) mediaOption.getImageHandler().getUiParams();
        	// handleBack receives a weak reference, so the handler's reference alone does not keep
        	// the activity alive.
        	selectManager.handleBack(new WeakReference<BaseActivity>(activity));
        } else {
        	activity.closeActivity();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        viewPager = (HackyViewPager)rootView.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the visible page loaded.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        indexText = (TextView) rootView.findViewById(R.id.textview_index);
        
        footRoot = (RelativeLayout) rootView.findViewById(R.id.layout_photo_preview_root);
        selectedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_selected);
        selectedBox = (ImageView) rootView.findViewById(R.id.box_selected);
        editButton = (Button) rootView.findViewById(R.id.btn_edit);
        originalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_original);
        originalBox = (ImageView) rootView.findViewById(R.id.box_original_photo);
        originalText = (TextView) rootView.findViewById(R.id.textView_original_photo);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        uploadDirText = (TextView) rootView.findViewById(R.id.tv_upload_dir);

        keepAccessibilityEnabled();
        
        // initAdapter has to run before setAdapter. It also calls refreshFootBar once pagerAdapter
        // exists, so the footer is drawn for the start page.
        initAdapter();
        setupListeners();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The indicator is bound only after the pager has its adapter and starting page.
        pageIndicator.setViewPager(viewPager);

        refreshHeader();
        refreshIndex();

        return rootView;
    }
    
	/**
	 * API 17 上重置无障碍状态
	 */
	private void keepAccessibilityEnabled() {
		if (Build.VERSION.SDK_INT == 17) {
            activity.resetAccessibilityState();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case android.R.id.home:
        	activity.closeActivity();
            return true;
        case R.id.item_first:
			AppLogger.logDebug("pic_dev", "PhotoPreviewView:onOptionsItemSelected:154:mType="+mType);
        	// mType 0 hands the current image to handleImageItem. mType 2 finishes all photo
        	// pages, releases the shared select state and closes this screen. Any other value only
        	// logs.
        	if (mType == 0) {
        		selectManager.handleImageItem(this.getCurrentItem(), new WeakReference<BaseActivity>(activity));
        	} else if (mType == 2) {
        		activity.getMainApp().getActivityStackManager().finishPhotoPages();
        		clearSelection();
        		activity.closeActivity();
        	}
        	break;
        default:
            break;
    	}
    	// Every item returns true, whether it was handled or not.
    	return true;
    }
    
    /**
     * 设置交互
     */
    private void setupListeners() {
        // The listener is set on the indicator, which is bound to the pager below. Each page
        // change updates currentIndex first, because the index text and the footer both read it.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            	currentIndex = position;
            	refreshIndex();
            	refreshFootBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        
        selectedLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ImageItem currentItem = getCurrentItem();
    			ImageHandleOpt opt = mediaOption.getImageHandler();
    			if (currentItem == null || opt == null) {
    				AppLogger.logError("pic_dev", "PhotoPreviewView:onClick:238:currentItem == null");
        			return;
    			}
    			// Toggles the current image: a path being selected gets false, and an unselected
    			// one gets true. handleFlag applies the change and the footer is redrawn.
    			boolean isFlag = !opt.getMediaList().isSelecting(currentItem.getMediaPath());
    			selectManager.handleFlag(isFlag, currentItem.getMediaPath());
    			refreshFootBar();
    		}
    	});
        
        originalLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ImageHandleOpt opt = mediaOption.getImageHandler();
    			if (opt == null) {
    				return;
    			}
    			boolean isOriginal = opt.isOriginal();
    			// The statistics count is reported only when the original option is being turned
    			// off.
    			if (isOriginal) {
    				StatisticsHelper.reportCount(10234, 0);
    			}
    			opt.setOriginal(!isOriginal);
    			refreshFootBar();
    		}
    	});
        
        sendButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ImageItem currentItem = getCurrentItem();
    			if (currentItem == null || selectManager == null) {
    				AppLogger.logError("pic_dev", "PhotoPreviewView:onClick:290:item == null");
        			return;
    			}
    			// Passes mType with the current image's path, and the handler produces the result.
    			selectManager.handleResult(mType, currentItem.getMediaPath(), new WeakReference<BaseActivity>(activity));
    		}
    		
    	});

        editButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			ImageItem currentItem = getCurrentItem();
    			if (currentItem == null || selectManager == null) {
        			return;
    			}
    			// The current item is stored in the shared state before handleNext, which receives
    			// only its path.
    			mediaOption.setImage(currentItem);
    			selectManager.handleNext(new WeakReference<BaseActivity>(activity),currentItem.getMediaPath());
    		}
    		
    	});

        uploadDirText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageHandleOpt opt = mediaOption.getImageHandler();
				if (opt == null) {
					return;
				}
				ContactPicker picker = activity.getMainApp().getNetdiskManager().getFileListCache();
				// Copies the paths of the items being selected, in their selecting order; with
				// three selected, the array holds three paths. The picker receives them before the
				// upload folder screen opens.
				String[] allTemp = new String[opt.getMediaList().getSelectingCount()];
				for(int ii = 0;ii < opt.getMediaList().getSelectingCount();++ii) {
					allTemp[ii] = opt.getMediaList().getSelectingItemAt(ii).getMediaPath();
				}
				picker.setTargets(allTemp);
				ActivitySwitcher.switchToNetdiskSelectDirUpload(activity);
			}
		});
        
    }
    
    /**
     * 刷新标题栏
     */
    private void refreshHeader() {
    	activity.setTitleText(mediaOptionState.getPreviewText());
    	
    	AppLogger.logDebug("pic_dev", "PhotoPreviewView:refreshHeader:263:is = " + mediaOptionState.getAllowCamera());
    	// Menu item 0 is shown only when getAllowCamera is true, and only in that case is its
    	// title set to the cancel text.
    	activity.getMenuHelper().setItemVisible(0, mediaOptionState.getAllowCamera());
    	
    		if (mediaOptionState.getAllowCamera()) {
    		activity.getMenuHelper().setItemTitle(0, mediaOptionState.getCancelText());
    	}

    }
    
    /**
     * 刷新状态栏
     */
    private void refreshFootBar() {
    	ImageItem currentItem = getCurrentItem();
    	ImageHandleOpt opt = mediaOption.getImageHandler();
    	// Nothing is drawn until both a current item and a handler exist. The first call from
    	// initAdapter gets through because pagerAdapter is assigned just before it.
    	if (currentItem == null || opt == null) {
			return;
		}
    	
    	int selectedTotal = opt.getMediaList().getSelectingCount();
    	boolean isOriginal = opt.isOriginal();
    	
    	footRoot.setVisibility(mediaOptionState.getAllowCrop() ? View.VISIBLE : View.GONE);
    	
    	boolean _displayDir = mediaOptionState.getShowCounter();
    	AppLogger.logDebug("pic_dev", "PhotoPreviewView:refreshFootBar:281:_displayDir="+_displayDir);
    	uploadDirText.setVisibility(_displayDir ? View.VISIBLE : View.GONE);
    	if(_displayDir) {
    		FileItem topNode = activity.getMainApp().getNetdiskManager().getFileListCache().getTopNode();
    		// With no top folder, the label shows the prefix text alone.
    		String dirName = topNode == null ? "" : topNode.getFileName();
    		String string = activity.getStringRes(R.string.upload_dir_comma)+dirName;
    		uploadDirText.setText(string);
    	}
    	
    	boolean _isSelected = mediaOptionState.getAllowOriginal();
    	AppLogger.logDebug("pic_dev", "PhotoPreviewView:refreshFootBar:324:_isSelected="+_isSelected);
    	// The select toggle's enabled state follows getAllowOriginal.
    	selectedLayout.setEnabled(_isSelected);
    	
    	boolean isSelected = opt.getMediaList().isSelecting(currentItem.getMediaPath());
    	// A limit of -1 means no limit. Otherwise the limit is scaled by 1024 * 1024, so 5 gives
    	// 5,242,880 bytes. A selected image of 6,000,000 bytes, or one of exactly 5,242,880 bytes,
    	// is removed from the selected list, the limit message is shown and the box is drawn
    	// unselected.
    	if (isSelected && opt.getUiParams().getSizeLimit() != -1L) {
    		long size_limit_1024 = opt.getUiParams().getSizeLimit()*1024L*1024L;
			if (size_limit_1024 <= currentItem.getSize()) {
				opt.getMediaList().getSelectedList().remove(currentItem.getMediaPath());
				ToastHelper.showMessage(MainApp.getInstance(), opt.getUiParams().getSizeLimitMessage()); 
				isSelected = false;
			}
		}
    	selectedBox.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
    	
    	boolean _isEdit = mediaOptionState.getAllowDrag();
    	editButton.setVisibility(_isEdit ? View.VISIBLE : View.GONE);
    	if (_isEdit) {
    		// Edit is enabled when nothing is selected, or when exactly one item is selected and
    		// it is the current one. With two selected, or with one other image selected, it is
    		// disabled.
    		boolean edit_button_enable = (selectedTotal==0) || (selectedTotal==1&&opt.getMediaList().isSelecting(currentItem.getMediaPath()));
        	editButton.setEnabled(edit_button_enable);
		}
    	
    	boolean _isOriginal = mediaOptionState.getShowOriginal();
    	originalLayout.setVisibility(_isOriginal ? View.VISIBLE : View.GONE);
    	if (_isOriginal) {
    		originalBox.setImageResource(isOriginal ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
    		String ORIGINAL_PHOTO_TEXT = activity.getStringRes(R.string.original_photo);
    		if (isOriginal) {
    			// A cached size is shown in parentheses after the label. On a cache miss, a
    			// FileHashTask is queued for the path and the label stays bare until the task
    			// reports back.
    			String temp = sizeCache.get(currentItem.getMediaPath());
    			if(temp != null) {
    				ORIGINAL_PHOTO_TEXT += "(" + temp + ")";
    			} else {
    				final ImageItem measuredItem = currentItem;
    				FileHashTask task = new FileHashTask(currentItem.getMediaPath(), "0", new DurationCallback() {
    					
    					@Override
    					public void onDuration(String path, long time, String duration) {
    						// Returns when there is no current item, or after release has nulled
    						// sizeCache. The size is written to the image that was measured, not
    						// the one now shown. The footer is redrawn only if that path is still
    						// displayed, and the cache hit then stops a second task.
    						ImageItem currentItem = getCurrentItem();
    						if(currentItem == null) {
    							return;
    						}
    						
    						measuredItem.setSize(time);
    						if(sizeCache == null) {
    							return;
    						}
    						sizeCache.put(path, duration);
    						if (currentItem.getMediaPath().equals(path)) {
    							refreshFootBar();
    						}
    					}
    				});
    				activity.addTask(task);
    			}
    		}
    		originalText.setText(ORIGINAL_PHOTO_TEXT);
    	}
    	
    	// Send needs getAllowOriginal and at least one selection. With three selected, the label
    	// is the send text followed by (3); with none, it is the bare text.
    	boolean send_button_enable = mediaOptionState.getAllowOriginal() && selectedTotal > 0;
    	sendButton.setEnabled(send_button_enable);
    	sendButton.setBackgroundResource(send_button_enable ? R.drawable.cc_btn_light_blue : R.drawable.cc_btn_lightblue_enabled_false);
    	String sendLabel = mediaOptionState.getSendText() + (selectedTotal > 0 ? ("(" + selectedTotal + ")") : "");
    	sendButton.setText(sendLabel);
    }
    
    /**
     * 刷新动态信息
     */    
    private void refreshIndex() {
    	indexText.setVisibility(mediaOptionState.getAllowPreview()? View.VISIBLE : View.GONE);
    	// Positions are zero-based, so index 2 of 10 pages reads 3/10.
    	String mIndexText = (currentIndex + 1) + "/" + pagerAdapter.getCount();
    	indexText.setText(mIndexText);
    }
	
	private void initAdapter() {
    	ImageHandleOpt opt = mediaOption.getImageHandler();
    	if (opt == null) {
			return;
		}
    	
		ImageSelectHandle iHandle = opt.getMediaList();
		
		// Page i holds the path of data list item i, which lets getCurrentItem find an item from
		// the adapter URL at currentIndex.
		int total = iHandle.getCurrentDataList().size();
		AppLogger.logDebug("pic_dev", "PhotoPreviewView:initAdapter:360:size="+total);
		LabelViewData[] urls = new LabelViewData[total];	// 带标签的图片链接
		
		for (int i = 0; i < total; i++) {
			ImageItem imageItem = (ImageItem) iHandle.getCurrentDataList().get(i);
    		String addTag = imageItem.getMediaPath();
    		LabelViewData _imagePath = new LabelViewData(addTag);
    		urls[i] = _imagePath;
    	}
		
		pagerAdapter = new NewImagePagerAdapter(activity,urls,0);
		refreshFootBar();
    }
    
	/**
	 * 获取当前图片对象
	 */
	private ImageItem getCurrentItem() {
		ImageHandleOpt opt = mediaOption.getImageHandler();
		if (opt == null) {
			return null;
		}
		ImageSelectHandle iHandle = opt.getMediaList();
		// Returns null, and logs the caller stack, when there is no media list or when initAdapter
		// has not yet built the adapter.
		if(iHandle == null || this.pagerAdapter == null) {
			AppLogger.logError("pic_dev", "PhotoPreviewView:getCurrentItem:392:");
			AppLogger.logCallerStack();
			return null;
		}
		String viewData = pagerAdapter.getUrl(currentIndex);
		return (ImageItem) iHandle.getCurrentItem(viewData);
	}

	@Override
	protected void registerCallbacks() {
		registerHandler(46, new CmdRouter.CmdListener() {
			
			@Override
			public void onMessage(Message msg) {
				QrCodeMessage qrCodeMessage = QrCodeMessage.fromBundle(msg.getData());
				// Only sub command 1 is handled. Its content gives the page tag, and its secondary
				// field gives the scanned text.
				if (qrCodeMessage.getSubCMD() == 1) {
					String targetTag = qrCodeMessage.getContent();
					String qrCode = qrCodeMessage.getSecondary();
					// Empty scan text or a missing handler shows the verification failure message.
					if (TextUtils.isEmpty(qrCode) || mediaOption.getImageHandler() == null) {
						activity.showMessageRes(R.string.cannot_verify_qr_code_information);
						return;
					}
						// In ImagePreviewOption mode the text is parsed as QR data. Text that does
						// not parse goes to a stored scan, which is cleared after one use, or else
						// to the default result screen. Any other handler shows the pager's option
						// menu for the tagged page instead.
						if (mediaOption.getImageHandler() instanceof ImagePreviewOption) {
						QRCodeData qrCodeData = QRCodeData.parse(qrCode);
						if (qrCodeData == null) {
		        			QRScanBase ScanData =mediaOption.getQrScan();
		                	if(ScanData!=null){
		                		ScanData.switchToQRCodeResultActivity(activity, qrCode);
		                		mediaOption.setQrScan((QRScanBase) null);
		                	}else {
		                		QRScanBase.defaultDealResultActivity(activity, qrCode, false);
		                	}
	        			} else {
	        				qrCodeHandler.handle(qrCodeData);
	        			}
					} else {
						if (pagerAdapter != null && !TextUtils.isEmpty(qrCode)) {
							pagerAdapter.showOptionMenu(targetTag, qrCode);
						}
					}
				}	
			}
		});
	}

	public void release(){
		if(viewPager != null) {
			// Detaches the adapter from the pager before releasing it. Nulling sizeCache below
			// makes any pending size callbacks return without writing.
			viewPager.setAdapter(null);
			viewPager = null;
		}
		if(pagerAdapter != null) {
			pagerAdapter.release();
			pagerAdapter = null;
		}
		activity = null;
		if(sizeCache != null) {
			sizeCache.clear();
		}
		sizeCache = null;
	}
	
	private void clearSelection() {
		// Releases the shared select state that the album screen also reads from the application.
		// It is called only after the photo pages have been finished.
		if(mediaOption != null) {
			mediaOption.release();
		}
	}
}
