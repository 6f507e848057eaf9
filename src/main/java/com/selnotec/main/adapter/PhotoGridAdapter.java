/*
 * Shows a list of ImageItem photos in a GridView, with a checkbox on each photo for selection; a
 * tap on a photo's cover is forwarded to OnPhotoClickListener. Each getView call resizes the grid:
 * it works out the column count and a square cell size from the window width, then sets them on
 * the GridView and on the photo and cover images. Checkbox changes go to the ImageHandleOpt from
 * the app's ImageSelectState. Its callback sets the final checked state and refreshes the
 * PhotoSelectView foot bar. Row views are recycled and carry a PhotoHolder in their tag, and bind
 * stores the current item in the checkbox and cover tags so the listeners act on the photo shown.
 */
package com.selnotec.main.adapter;

import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.view.PhotoSelectView;
import com.selnotec.main.viewData.options.ExtendedPickerOptions;
import com.selnotec.main.viewData.actions.ImageHandleOpt;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.widget.checkbox.BaseImageCheckBox;
import com.selnotec.main.widget.checkbox.OnCheckChangeListener;
import com.selnotec.main.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.LinkedList;

/**
 * 手机相册导航界面，照片网格
 */

public class PhotoGridAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private PhotoSelectView photoSelectView = null;
    /**
     * Held by reference; getView positions and indexOfPhoto both refer to this same list.
     */
    private LinkedList<ImageItem> photos;  // 照片
    /**
     * Each view returned from getView is passed to add here.
     */
    private UniqueList<View> viewRecycler;
    private OnPhotoClickListener listener = null;
    private ImageSelectState photoManager = null; // 选择照片

    // 照片点击监听
    public interface OnPhotoClickListener {
        void onPhotoClick(ImageItem item, int pos);
    }

    public PhotoGridAdapter(BaseActivity activity, LinkedList<ImageItem> photos) {
        this.photos = photos;
        viewRecycler = new UniqueList<>();
        this.activity = activity;

        // The selection state comes from getImageSelectState. When it or its image handler is
        // null, holders get no listeners and the checkbox visibility stays as inflated.
        photoManager = this.activity.getMainApp().getImageSelectState();
    }

    /**
     * The check callback calls refreshFootBar on this view without a null check, so it must be set
     * before the user can tick a photo.
     */
    public void setPhotoSelectView(PhotoSelectView photoSelectView) {
        this.photoSelectView = photoSelectView;
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;

        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.photo_item, null);
            holder = new PhotoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        // 按屏幕宽度计算列数(每列约150dp)和每个图片的尺寸
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams lp = holder.photoImage.getLayoutParams();

        // The parent must be a GridView, since the column count is set on it here.
        GridView gv = (GridView) parent;

        // Example: a width of 1080 pixels with 150dp equal to 450 pixels gives 1080 / 450 = 2,
        // plus 1, so 3 columns and square cells of 1080 / 3 = 360 pixels. The +1 also keeps col at
        // least 1 when the width is under 150dp, so the next division never divides by zero.
        int col = (width / ScreenInfo.dpToPx(150f, activity)) + 1;
        int length = width / col;

        gv.setNumColumns(col);

        lp.height = length;
        lp.width = length;

        holder.photoImage.setLayoutParams(lp);
        // Photo and cover share one params object, so the overlay always matches the photo size.
        holder.coverImage.setLayoutParams(lp);

        holder.bind(photos.get(position));

        viewRecycler.add(convertView);

        return convertView;
    }

    private class PhotoHolder {
        private ImageView photoImage;            // 图片
        private PhotoSelectImageCheckBox checkBox;
        private ImageView coverImage;   // 图片背景层
        private RelativeLayout checkBoxLayout;  // 图片选中框
        private ImageView gifMark;

        PhotoHolder(View view) {
            photoImage = view.findViewById(R.id.imageView_photo);
            coverImage = view.findViewById(R.id.cover);
            checkBox = view.findViewById(R.id.checkbox_select_item);
            checkBoxLayout = view.findViewById(R.id.check_box_rl);
            gifMark = view.findViewById(R.id.gifMarkIv);

            // Listeners and checkbox visibility are set up only when the selection state and its
            // handler exist at the moment the holder is created. A holder made without them never
            // gets listeners, even if a handler appears later.
            if (photoManager == null
                    || photoManager.getImageHandler() == null) {
                return;
            }

            final ImageHandleOpt handler = photoManager.getImageHandler();

            ExtendedPickerOptions pickerOptions = (ExtendedPickerOptions)handler.getUiParams();

            // The checkbox and its frame show only when the picker options allow editing.
            checkBox.setVisibility(pickerOptions.getAllowEdit() ? View.VISIBLE : View.GONE);
            checkBoxLayout.setVisibility(pickerOptions.getAllowEdit() ? View.VISIBLE : View.GONE);

            // checkbox监听
            checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
                public void onCheckChanged(final BaseImageCheckBox box, boolean checked) {
                    // The handler is read again on each change, so the current one is used rather
                    // than the one seen when the holder was created.
                    ImageHandleOpt handleOpt = photoManager.getImageHandler();
                    if (handleOpt == null) {
                        return;
                    }

                    // The item comes from the tag set in bind, so a recycled holder acts on the
                    // photo it now shows.
                    final ImageItem item = (ImageItem)box.getTag();

                    ImageHandleOpt.ActionCallback callback = new ImageHandleOpt.ActionCallback() {
                        @Override
                        public void onCheckDone() {
                            photoSelectView.refreshFootBar();
                        }

                        @Override
                        public void onCheckChanged(boolean requestResult) {
                            // The handler decides the final state. The box is set to
                            // requestResult, which may undo the user's tick.
                            box.setChecked(requestResult);
                        }
                    };

                    AppLogger.logTrace("nova_kt", "Holder:onCheckedChanged:190:item=" + item.toString());

                    handleOpt.onItemChecked(item.getMediaPath(), checked, callback);
                }
            });

            // 可以在图片框上直接点击， 增加checkbox的响应区域
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 直接调用增加了15api以上版本的兼容
                    if (Build.VERSION.SDK_INT >= 15) {
                        // View.callOnClick exists only from API level 15, so on older versions a
                        // tap on the frame does nothing.
                        checkBox.callOnClick();
                    }
                }
            });

            // 图片封面点击
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageItem item = (ImageItem)coverImage.getTag();
                    // The lookup is by identity, so the tag must hold the very object stored in
                    // photos. An item that is not found ends the click.
                    int index = indexOfPhoto(item);
                    if (index == -1) {
                        return;
                    }

                    if (listener != null) {
                        listener.onPhotoClick(item, index);
                    }
                }
            });
        }

        void bind(ImageItem item) {
            checkBox.setTag(item);
            coverImage.setTag(item);
            // The checked state is restored from the item's isSelected on every bind, so recycled
            // boxes do not keep an earlier photo's state.
            checkBox.setChecked(item.isSelected());
            bindMedia(item);
        }

        void bindMedia(ImageItem item) {
            String url = item.getMediaPath();
            String u1 = item.getThumbnailPath();
            boolean isGif;

            // 判断是否是gif图片
            if (url != null) {
                // Example: a path ending in ".GIF" is lowercased to ".gif" and shows the mark.
                // When the media path is null the thumbnail path is checked instead, and when both
                // are null no mark is shown.
                isGif = url.toLowerCase().endsWith(".gif");
            } else {
                if (u1 != null) {
                    isGif = u1.toLowerCase().endsWith(".gif");
                } else {
                    isGif = false;
                }
            }

            gifMark.setVisibility(isGif ? View.VISIBLE : View.GONE);

            // The image is loaded from the media path, not from the thumbnail path.
            MainApp.getInstance().getImageEngine().loadUriHead(activity, photoImage, Uri.parse("file://" + url));
        }
    }

    // 找到指定图片下标（从0开始）
    public int indexOfPhoto(ImageItem item) {
        // Returns -1 for a null item or list, and for an item that is not the same object as any
        // entry.
        if (item == null || photos == null) {
            return -1;
        }

        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i) == item) {
                return i;
            }
        }

        return -1;
    }

    // 刷新底栏后再通知数据变化
    @Override
    public void notifyDataSetChanged() {
        if (photoSelectView != null) {
            photoSelectView.refreshFootBar();
        }

        super.notifyDataSetChanged();
    }
}
