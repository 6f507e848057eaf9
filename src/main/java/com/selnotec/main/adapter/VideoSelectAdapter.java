/*
 * Adapter for picking videos. Each row shows a title, a thumbnail loaded through the selection
 * manager's BitmapCache, and a checkbox that mirrors the video's selected flag. Checking a box
 * runs the limits for the current select mode before the video is added to the app-wide
 * VideoSelectManager; unchecking removes it. When a video view has been set, notifyDataSetChanged
 * also refreshes the activity's menu items.
 */
package com.selnotec.main.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.FileSelectVideoSelectActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapCache;
import com.selnotec.main.objmgr.list.VideoSelectManager;
import com.selnotec.main.view.webdisk.FileSelectVideoSelectView;
import com.selnotec.main.viewData.mediadata.VideoItem;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.checkbox.PhotoSelectImageCheckBox;

import java.io.File;
import java.util.ArrayList;

public class VideoSelectAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private FileSelectVideoSelectView videoView = null;
	private ArrayList<VideoItem> videos;
	private VideoSelectManager selectionManager;
	private BitmapCache imageLoader;
	private int selectMode;

	public VideoSelectAdapter(BaseActivity contextA, ArrayList<VideoItem> videos, int mode) {
		this.videos = videos;
		this.activity = contextA;
		// The selection manager and its image cache come from the app, so selections persist
		// beyond this adapter.
		this.selectionManager = this.activity.getMainApp().getVideoSelectManager();
		imageLoader = selectionManager.getHelper();
		selectMode = mode;
	}

	public void setVideoView(FileSelectVideoSelectView videoView) {
		this.videoView = videoView;
	}

	private BitmapCache.ImageLoadCallback imageCallback = new BitmapCache.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView iv, Bitmap bmp, Object... params) {
			if (iv == null || bmp == null) {
				AppLogger.logError("callback, bmp null");
				return;
			}
			String path = (String) params[0];
			// Sets the bitmap only if the view is still tagged with the id it was loaded for,
			// because a recycled view may have been rebound.
			if (path != null && path.equals(iv.getTag()))
				iv.setImageBitmap(bmp);
			else
				AppLogger.logError("callback, bmp not match");
		}
	};

	@Override
	public int getCount() {
		if (videos == null)
			return 0;
		return videos.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		VideoSelectViewHolder vh;
		View contentView;
		if (convertView == null) {
			vh = new VideoSelectViewHolder();
			contentView = View.inflate(activity, R.layout.video_item, null);
			vh.thumbnail = (ImageView) contentView.findViewById(R.id.imageView_video);
			vh.titleView = (TextView) contentView.findViewById(R.id.textView_video);
			vh.bindCheckBox((PhotoSelectImageCheckBox) contentView.findViewById(R.id.checkbox_select_item));
			contentView.setTag(vh);
		} else {
			contentView = convertView;
			vh = (VideoSelectViewHolder) contentView.getTag();
		}

		VideoItem video = videos.get(pos);
		vh.item = video;
		if (video.isSelected()) {
			vh.checkBox.setChecked(true);
		} else {
			vh.checkBox.setChecked(false);
		}
		vh.checkBox.setTag(video);
		// Select mode 1 hides the checkbox.
		vh.checkBox.setVisibility(selectMode == 1 ? View.GONE : View.VISIBLE);
		vh.titleView.setText(video.getVideoName());
		vh.thumbnail.setTag(video.getId());
		imageLoader.loadImage(vh.thumbnail, activity.getMainApp(), video.getId(), imageCallback);

		return contentView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cast requires the activity to be a FileSelectVideoSelectActivity whenever a video
		// view has been set.
		if (videoView != null)
			((FileSelectVideoSelectActivity)activity).setupMenuItems();
		super.notifyDataSetChanged();
	}

	class VideoSelectViewHolder {
		private ImageView thumbnail;
		private TextView titleView;
		private PhotoSelectImageCheckBox checkBox;
		private VideoItem item = null;

		void bindCheckBox(PhotoSelectImageCheckBox checkbox) {
			checkBox = checkbox;

			checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
				@Override
				public void onCheckChanged(BaseImageCheckBox box, boolean isChecked) {
					// The box's tag holds the video from the most recent bind, so the toggle
					// applies to the row as currently shown.
					VideoItem photo = (VideoItem) box.getTag();
					if (isChecked) {
						int count = 9;
						
						// Modes 3, 4, 6 and 7 check the selected count against the web browser
						// manager's remaining count and the file's size on disk against its
						// maximum size. A file that is missing has length 0, so it passes the size
						// check.
						if (selectMode == 3 ||
							selectMode == 4 || 
							selectMode == 6 || 
							selectMode == 7) {
							
							if (selectionManager.getSelectedCount() >= activity.getMainApp().getWebBrowserManager().getRemainingCount()) {
								activity.showMessage(activity.getStringRes(R.string.file_count_over_limit));
								// A rejected check is undone on the box before returning, so the
								// video is never selected.
								checkBox.setChecked(false);
								return;
							}
							String path = item.getMediaPath();
							File file = new File(path);
							long size = file.length();
							if (size > activity.getMainApp().getWebBrowserManager().getMaxSize()) {
								activity.showMessage(activity.getStringRes(R.string.file_size_over_limit));
								checkBox.setChecked(false);
								return;
							}
						} else if (selectMode != 5 &&
								   selectionManager.getSelectedCount() >= count) {
							checkBox.setChecked(false);
							activity.showFormattedMessage(R.string.one_time_max_n_video, count);
							return;
						}

						selectionManager.select(photo);
					} else {
						selectionManager.deselect(photo);
					}
				}
			});
		}
	};

}
