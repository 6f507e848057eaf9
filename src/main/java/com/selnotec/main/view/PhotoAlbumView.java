/*
 * Lists the device's image folders and passes the chosen folder to the photo selection screen.
 * attachActivity has to run before onCreateView. It takes the shared image-select state from the
 * application and initializes the singleton media cache with the application context, and
 * onCreateView then reads the folder list from that cache. A folder tap builds a
 * MediaBucketSelectHandle for that folder, stores it on the current image handler and switches
 * screens. When the handler already holds a media list, its earlier selections are carried into
 * the new handle.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.MediaFolderAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.MediaListCache;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageSelectHandle;
import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.MediaBucketSelectHandle;

import java.util.List;

@ViewLayoutId(R.layout.photoalbum)
@SuppressLint("ValidFragment")
public class PhotoAlbumView extends BaseView{
	private BaseActivity activity;
	private MediaListCache albumManager;		// 相册数据管理
	private MediaFolderAdapter albumAdapter;	// 相册适配器
	private ImageSelectState mediaOption = null;
	
	public static PhotoAlbumView create(BaseActivity iActivity) {
		PhotoAlbumView result = new PhotoAlbumView();
		result.attachActivity(iActivity);
		return  result;
	}
	
	public PhotoAlbumView(){
		activity = null;
		mediaOption = null;
	}
	
	@Override  
    public void attachActivity(BaseActivity iActivity) {
        super.attachActivity(iActivity);
		activity = iActivity;
		mediaOption = activity.getMainApp().getImageSelectState();
		albumManager = MediaListCache.getInstance();
		albumManager.init(activity.getApplicationContext());
    }
		
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.ambum_pull);
        RelativeLayout noDataPageRl = (RelativeLayout)rootView.findViewById(R.id.noDataPageRl);
		ImageView noDataIv = (ImageView)rootView.findViewById(R.id.noDataIv);
		noDataIv.setImageResource(R.drawable.ic_no_image);
		TextView noDataTextTv = (TextView)rootView.findViewById(R.id.noDataTextTv);
		noDataTextTv.setText(R.string.no_album_data);
		
        List<MediaBucket> dataList = albumManager.getImageList();
        
        // An empty folder list shows the no-data page. The empty list is still given to the
        // adapter, so it renders no rows.
        noDataPageRl.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        
        // The adapter has to exist before setupItemClick, which attaches its listener to it.
        createAdapter(dataList);
        
        setupItemClick();
        
        //设置适配器
        pullToRefreshListView.setAdapter(albumAdapter);
        
        // Opening the album resets the handler's original-image flag to false. With no handler
        // this step is skipped.
        ImageHandleOpt opt = mediaOption.getImageHandler();
        if (opt != null) {
        	opt.setOriginal(false);
        }
		return rootView;
	}

	/**
	 * 创建适配器
	 */
	private void createAdapter(List<MediaBucket> list){
		albumAdapter = new MediaFolderAdapter(activity, list);		
	}

	/**
	 * 设置监听
	 */
	private void setupItemClick(){
		albumAdapter.setListener(new MediaFolderAdapter.OnFolderClickListener() {
			
			@Override
			public void onFolderClick(int position) {
				MediaBucket mediaBucket = albumAdapter.getFolder(position);
				ImageHandleOpt opt = mediaOption.getImageHandler();
				// Without a handler the tap is logged and ignored, and the screen does not change.
				if (opt == null) {
					AppLogger.logError("pic_dev", "PhotoAlbumView:onItemClick:85:opt == null");
					return;
				}
				
				MediaBucketSelectHandle iHandle;
				if (opt.getMediaList() == null) {
					// With no earlier media list, the handle wraps only this folder and is flagged
					// to keep selected items only.
					iHandle = new MediaBucketSelectHandle(mediaBucket);
					iHandle.setSelectedOnly(true);
				} else {
					ImageSelectHandle tHandle = opt.getMediaList();
					// The previous handle's total size and its selecting and selected lists are
					// passed into the handle for the new folder, and then items that are not
					// selected are pruned from it.
					iHandle = new MediaBucketSelectHandle(tHandle.getTotalSize(), true,
							tHandle.getSelectingList(), tHandle.getSelectedList(), mediaBucket);
					iHandle.removeUnselectedItems();
				}
				
				opt.setMediaList(iHandle);
				ActivitySwitcher.switchToPhotoSelect(activity);
			}
			
		});
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case android.R.id.home:
        	activity.closeActivity();
            return true;      
        default:
            break;
    	}
    	// Both branches return true, so every menu item is reported as handled.
    	return true;
    }
    
	@Override
	public void onResumeView() {
		// Relies on albumAdapter having been assigned in onCreateView, and redraws the folder rows
		// from the adapter's data when the view resumes.
		albumAdapter.notifyDataSetChanged();
	} 
}
