/*
 * ListView adapter for media folders that shows each bucket's path, item count and a cover
 * thumbnail loaded asynchronously through its own BitmapCache. The constructor sorts the given
 * list in place by bucket path. Each cover ImageView is tagged with the id it requested, and the
 * load callback sets the bitmap only while that tag still matches, so a recycled row never shows
 * another folder's image. Taps on a cover pass the row index, read from the cover layout's tag, to
 * the folder listener.
 */
package com.selnotec.main.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapCache;
import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.VideoItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private List<MediaBucket> folders;
	private BitmapCache imageLoader;
	private MediaFolderAdapter.OnFolderClickListener folderListener = null;

	public PhotoFolderAdapter(BaseActivity activity, List<MediaBucket> folders) {
		this.activity = activity;
		this.folders = folders;

		// 文件夹按照字母排序
		Collections.sort(folders, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareBuckets((MediaBucket)lhs, (MediaBucket)rhs);
			}

			public int compareBuckets(MediaBucket b1, MediaBucket b2) {
				String path1 = b1.getBucketPath();
				String path2 = b2.getBucketPath();
				return path1.compareTo(path2);
			}
		});
		// Each adapter creates its own cache and clears it before the first load.
		imageLoader = new BitmapCache();
		imageLoader.clearCache();
	}

	private BitmapCache.ImageLoadCallback imageCallback = new BitmapCache.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView iv, Bitmap bmp, Object... params) {
			if (iv == null || bmp == null) {
				AppLogger.logError("callback, bmp null");
				return;
			}
			String path = (String) params[0];
			// A late bitmap for a view that has since been rebound to another folder fails this
			// tag check and is only logged.
			if (path != null && path.equals(iv.getTag()))
				iv.setImageBitmap(bmp);
			else
				AppLogger.logError("callback, bmp not match");
		}
	};
	
	public void setFolderListener(MediaFolderAdapter.OnFolderClickListener listener) {
		folderListener = listener;
	}
	
	@Override
	public int getCount() {
		if (folders == null)
			return 0;
		return folders.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; callers use getFolder to reach a bucket.
		return null;
	}
	
	public MediaBucket getFolder(int index) {
		return folders.get(index);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PhotoFolderViewHolder vh;
		View contentView;
		if (convertView == null) {
			vh = new PhotoFolderViewHolder();
			contentView = View.inflate(activity, R.layout.photo_folder_item, null);
			vh.cover = (ImageView) contentView.findViewById(R.id.imageView_folder);
			vh.nameView = (TextView) contentView.findViewById(R.id.textView_folder_name);
			vh.countView = (TextView) contentView.findViewById(R.id.textView_folder_count);
			vh.coverLayout = (RelativeLayout) contentView.findViewById(R.id.cover);
			
			// The listener is created once per inflated view and reads the index from the tag at
			// click time, so it stays correct after the view is recycled.
			vh.coverLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object idx = v.getTag();
					if (idx == null || !(idx instanceof Integer))
						return;
					if (folderListener != null) {
						int index = ((Integer)idx).intValue();
						folderListener.onFolderClick(index);
					}
				}
			});
			contentView.setTag(vh);
		} else {
			contentView = convertView;
			vh = (PhotoFolderViewHolder) contentView.getTag();
		}
			
		MediaBucket folder = folders.get(pos);
		// The tag is rewritten on every bind, since the same layout serves different positions.
		vh.coverLayout.setTag(Integer.valueOf(pos));
		vh.countView.setText(String.format(activity.getStringRes(R.string.num_ge), folder.getItems().size()));
		vh.nameView.setText(folder.getBucketPath());
		if (folder.getItems().size() > 0) {
			List<VideoItem> videos = folder.getVideoList(); 
			// Sorts the bucket's video list in place on each bind, oldest modified date first, so
			// the cover is the oldest video. Comparing the sign of the long difference avoids
			// truncating it to int. For example, dates 1000 and 4000 give a difference of -3000,
			// which returns -1.
			Collections.sort(videos, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareVideos((VideoItem)lhs, (VideoItem)rhs);
				}

				public int compareVideos(VideoItem v1, VideoItem v2) {
					// sort by modified date, oldest first
					long diff = v1.getModifiedDate() - v2.getModifiedDate();
					if (diff == 0)
						return 0;
					return diff < 0 ? -1 : 1;
				}
			});
			String path = videos.get(0).getId();
			vh.cover.setTag(path);
			imageLoader.loadImage(vh.cover, activity.getMainApp(), path, imageCallback);
		} else {
			// Clearing the tag makes any callback still pending for this view fail its match, and
			// the bitmap is blanked.
			vh.cover.setTag(null);
			vh.cover.setImageBitmap(null);
			AppLogger.logError("no images in bucket " + folder.getBucketPath());
		}

		return contentView;
	}
	
	class PhotoFolderViewHolder
	{
		private ImageView cover;
		private TextView nameView;
		private TextView countView;
		private RelativeLayout coverLayout = null;
	};
}
