/*
 * Drives a nine-grid of images picked for upload: each filled cell shows a thumbnail, a delete
 * button and a progress overlay, and one extra cell shows a camera placeholder while the limit
 * allows. The selected items, finished uploads and failed uploads are all read from the
 * ImageHandleOpt given to the constructor; paths in the path mapping show as done and paths in the
 * checked set as failed. updatePercent finds the visible cell for a path and updates its overlay
 * in place, while delete and retry taps queue tasks on the activity and redraw.
 */
package com.selnotec.main.adapter.sign;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.viewData.mediadata.MediaItem;
import com.selnotec.main.widget.nineGrid.NineGridAdapter;

public class SignImageAdapter extends NineGridAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private HashList<String, String> progressMap = null;
    private UniqueList<String> uploadQueue = null;
    /**
     * Upper bound on the number of grid cells, the placeholder included.
     */
    private final int maxCount;

    public SignImageAdapter(BaseActivity activity, ImageHandleOpt handleOpt, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
        inflater = activity.getLayoutInflater();
        items = handleOpt.getMediaList().getSelectedList();
        progressMap = handleOpt.getPathMapping();
        uploadQueue = handleOpt.getCheckedPaths();
    }

    @Override
    public int getCount() {
        // One cell beyond the items is the camera placeholder, and the total is capped: with
        // maxCount 9, three items give 4 cells, while nine items give 9 cells and no placeholder.
        int count = super.getCount() + 1;
        return Math.min(count, maxCount);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v;
        ImageHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.upload_image_item, null);
            holder = new ImageHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ImageHolder) v.getTag();
        }

        // Items take positions 0 to size - 1 and the position equal to size is the placeholder;
        // since the count never exceeds size + 1, no other position arrives.
        if (pos < items.size()) {
            holder.bind((ImageItem) items.getAt(pos), pos);
        } else if (pos == items.size()) {
            holder.clear();
        }

        return v;
    }

    public void updatePercent(String path, int percent) {
        if (!items.containsKey(path))
            return;

        // An item's index in the list is also its cell index in the grid; when getChildView has no
        // view for it, the update is dropped.
        int index = items.indexOfKey(path);
        View convertView = gridView.getChildView(index);
        if (convertView == null) return;

        ImageHolder holder = (ImageHolder)convertView.getTag();
        if (holder == null) return;

        holder.setPercent(percent);
    }

    public void release() {
        activity = null;
        inflater = null;
        // After release the adapter must not bind again, since activity and inflater are null.
        progressMap.clear();
        uploadQueue.clear();
    }

    class ImageHolder {
        ImageView imageView;
        ImageView deleteButton;
        View percentLayout;
        TextView percentText;
        /**
         * path and position describe what the holder last showed and are read by its click
         * listeners; path is null while it shows the placeholder.
         */
        String path = null;
        int position = 0;
        /**
         * Last value passed to setPercent, clamped at 100, where -1 marks a failed upload that can
         * be retried.
         */
        private int percent = 0;

        ImageHolder(View itemView) {
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            percentLayout = itemView.findViewById(R.id.v_percentage);
            percentText = (TextView) itemView.findViewById(R.id.tv_percentage);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image by path, clears its selection flag, queues a labeled
                    // request for the path, then redraws so later images move up one cell and the
                    // placeholder can return.
                    MediaItem item = items.remove(path);
                    if (item != null)
                        item.setSelected(false);
                    ItemListRequest req = ItemListRequest.createLabeled(path);
                    activity.addTask(req);
                    notifyDataChanged();
                }
            });

            percentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a failed upload reacts: it queues a request of type 6 for this path and
                    // takes the path out of the failed set so a later bind no longer shows it as
                    // failed.
                    if (percent == -1) {
                        ItemListRequest req = ItemListRequest.create(6);
                        req.setItems(new String[]{path});
                        activity.addTask(req);
                        uploadQueue.remove(path);
                        //开始重新上传
                        setPercent(0);
                    }
                }
            });
        }

        void bind(ImageItem item, int pos) {
            path = item.getMediaPath();
            position = pos;

            // Done wins over failed, so a path found in both shows 100.
            if (progressMap.containsKey(path)) {
                setPercent(100);
            } else if (uploadQueue.contains(path)) {
                setPercent(-1);
            } else
                setPercent(0);

            deleteButton.setVisibility(View.VISIBLE);
            String thumbPath = item.getThumbnailPath();
            if (TextUtils.isEmpty(thumbPath) || !FileUtil.fileExists(thumbPath))
                thumbPath = path;

            imageView.setScaleType(ImageView.ScaleType.CENTER);
            MainApp.getInstance().getImageEngine().loadUriHead(activity, imageView, Uri.parse("file://" + thumbPath));
            AppLogger.logVerbose("SignEditOfImagesAdapter, path:" + thumbPath + ",position:" + position);
        }

        void clear() {
            path = null;
            // The placeholder's position is items.size(), its cell index in the grid, which
            // setPercent logs.
            position = items.size();
            deleteButton.setVisibility(View.INVISIBLE);
            percentLayout.setVisibility(View.INVISIBLE);
            percentText.setVisibility(View.INVISIBLE);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(null);

            Drawable drawable = activity.getResources().getDrawable(R.drawable.camera);
            imageView.setImageDrawable(drawable);
        }

        @SuppressLint("DefaultLocale")
        void setPercent(int per) {
            // Values above 100 are clamped; 100 hides the overlay, a negative value shows the
            // retry text, and anything else shows a number, so 42 becomes "42%".
            percent = per > 100 ? 100 : per;
            AppLogger.logVerbose("SignEditOfImagesAdapter, per:" + percent + ",index:" + position);

            if (percent == 100) {
                percentLayout.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
            } else if (percent < 0) {
                percentText.setText(activity.getStringRes(R.string.upload_fail_click_to_reupload));
                percentLayout.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
            } else {
                percentText.setText(String.format("%d%%", percent));
                percentLayout.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
            }
        }
    }

}
