/*
 * Lists media folders (MediaBucket) with a cover image, a path and an item count, and reports taps
 * on a folder's cover through OnFolderClickListener with that folder's position. The constructor
 * sorts the given list once, so the positions passed to the listener and to getFolder refer to the
 * sorted order. For each row, getView sorts the folder's items newest first and loads the first
 * one as the cover. It does this only for media type 0; other types are logged and get no new
 * cover.
 */
package com.selnotec.main.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.BitmapCache;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.MediaBucket;
import com.selnotec.main.viewData.mediadata.MediaItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 媒体文件夹（媒体文件集合的显示）
 */

public class MediaFolderAdapter extends BaseAdapter {
    private BaseActivity activity = null;
    private OnFolderClickListener listener = null;
    private List<MediaBucket> folders = null;  // 媒体文件集合

    public interface OnFolderClickListener {
        void onFolderClick(int pos);
    }

    /**
     * The list is sorted in place, so the caller's own list object is reordered too.
     */
    public MediaFolderAdapter(BaseActivity activity, List<MediaBucket> folders) {
        this.activity = activity;
        this.folders = folders;

        Collections.sort(folders, new Comparator() { // 给集合排序
            public int compare(Object o1, Object o2){
                return compareFolders((MediaBucket)o1, (MediaBucket)o2);
            }

            // Camera 或-1 放在最前面
            private int priority(String id, String path) {
                if (path == null || id == null) {
                    return 1000;
                }

                if (id.equals("-1")) {
                    return 0;
                }

                if (path.equals("Camera")) {
                    return 1;
                }

                return 1000;
            }

            // 设置folder顺序, -1和相机图片的文件夹放前面，其余按路径、名称排序
            public int compareFolders(MediaBucket info1, MediaBucket info2) {
                    int priority1 = priority(info1.getBucketName(), info1.getBucketPath());
                    int priority2 = priority(info2.getBucketName(), info2.getBucketPath());

                    // Two ordinary folders are ordered by path when both paths exist, otherwise by
                    // name. If neither pair is complete, 0 is returned.
                    if (priority1 == 1000 && priority2 == 1000) {
                        if (info1.getBucketPath() != null && info2.getBucketPath() != null) {
                            return info1.getBucketPath().compareTo(info2.getBucketPath());
                        }

                        if (info1.getBucketName() != null && info2.getBucketName() != null) {
                            return info1.getBucketName().compareTo(info2.getBucketName());
                        }

                        return 0;
                    } else {
                        // Priorities are only 0, 1 or 1000, so the subtraction cannot overflow and
                        // the lower priority comes first.
                        return priority1 - priority2;
                    }
            }
        });

        new BitmapCache().clearCache();
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return folders != null ? folders.size() : 0;
    }

    /**
     * Positions index into the sorted list. getItem returns null, so callers use this method to
     * get a bucket.
     */
    public MediaBucket getFolder(int pos) {
        return folders.get(pos);
    }

    class FolderHolder {
        private ImageView cover;
        private TextView nameText;
        private TextView countText;
        private RelativeLayout coverLayout = null;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder;
        View view;

        if (convertView == null) {
            holder = new FolderHolder();
            view = View.inflate(activity, R.layout.photo_folder_item, null);

            // 文件夹封面
            holder.cover = (ImageView) view.findViewById(R.id.imageView_folder);
            holder.nameText = (TextView) view.findViewById(R.id.textView_folder_name);
            holder.countText = (TextView) view.findViewById(R.id.textView_folder_count);

            holder.coverLayout = (RelativeLayout) view.findViewById(R.id.cover);

            // Installed once per inflated view. It reads the position from the tag set on each
            // bind, so a recycled row reports the folder it currently shows.
            holder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tmp = view.getTag();
                    // A tag that is missing or not an Integer ends the click without notifying the
                    // listener.
                    if (tmp == null || !(tmp instanceof Integer)) {
                        return;
                    }

                    int pos = (Integer) tmp;
                    if (listener != null) {
                        listener.onFolderClick(pos);
                    }
                }
            });

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FolderHolder) view.getTag();
        }

        // Set on every bind before any early return, so clicks stay correct even for rows whose
        // cover is not loaded.
        holder.coverLayout.setTag(Integer.valueOf(position));

        MediaBucket file = folders.get(position);

        // The item count is formatted into the digital_zhang string resource with String.format.
        holder.countText.setText(String.format(activity.getStringRes(R.string.digital_zhang), file.getItems().size()));
        holder.nameText.setText(file.getBucketPath());

        if (file.getItems().size() > 0) {
            // Only type 0 is handled. Other types are logged and the method returns early, so a
            // recycled view keeps the cover it showed before.
            if (file.getMediaType() != 0) {
                AppLogger.logError("nova_kt", "ImageBucketAdapter:getView:202: error!!! type = " + file.getMediaType());
                return view;
            }

            List<MediaItem> items = file.getItems().values();
            // Items are sorted by getAddTime in descending order, and equal times compare as 0.
            // Each item is cast to ImageItem, so a type 0 bucket must hold only ImageItem entries.
            Collections.sort(items, new Comparator() { // 设置照片顺序从最新到最旧

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByAddTime((MediaItem) o1, (MediaItem) o2);
                }

                public int compareByAddTime(MediaItem o1, MediaItem o2) {
                    ImageItem image1 = (ImageItem) o1;
                    ImageItem image2 = (ImageItem) o2;

                    if (image1.getAddTime() > image2.getAddTime()) {
                        return -1;
                    } else {
                        if (image1.getAddTime() == image2.getAddTime()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
            });

            // After the sort, index 0 is the newest item, and it becomes the cover.
            ImageItem item = (ImageItem) items.get(0);

            String imgPath = item.getMediaPath();
            MainApp.getInstance().getImageEngine().loadUriHead(activity, holder.cover, Uri.parse("file://" + imgPath));
        } else {
            // An empty folder clears the cover, so a recycled row does not show another folder's
            // image.
            holder.cover.setImageBitmap(null);
            AppLogger.logError("no images in bucket " + file.getBucketPath());
        }

        return view;
    }
}
