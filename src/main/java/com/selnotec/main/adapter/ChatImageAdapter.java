/*
 * Feeds a grid of chat images with sticky headers from the image list that ImageListManager hands
 * out, and lets the user pick images or open a preview. Each row and header is bound by position
 * through a holder kept in the view's tag. In choosing mode, taps on a row's cover or check box
 * toggle the image within canSelectMore's limit and refresh the button text on ChatImageView.
 * Outside choosing mode, a cover tap opens the preview and a long press switches to select mode.
 */
package com.selnotec.main.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatImageActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.objects.ChatImage;
import com.selnotec.main.objmgr.list.ImageListManager;
import com.selnotec.main.view.ChatImageView;
import com.selnotec.main.widget.checkbox.PhotoSelectImageCheckBox;
import com.selnotec.main.widget.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;

public class ChatImageAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private ChatImageActivity activity;
    private ArrayList<ChatImage> images;
    private ImageListManager imageManager;

    public ChatImageAdapter(ChatImageActivity activity) {
        this.activity = activity;
        this.imageManager = activity.getMainApp().getImageListManager();
        // The list returned by getImages is emptied at once, so the grid starts with no rows.
        this.images = imageManager.getImages();
        this.images.clear();
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the grouping key handed to the sticky header widget; HeaderHolder shows
        // the image's header name.
        if (this.images != null) {
            return this.images.get(position).getHeader_id();
        } else {
            return 0;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.chat_image_header, parent, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    @Override
    public int getCount() {
        if (this.images != null) {
            return this.images.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.images != null) {
            return this.images.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.photo_item, parent, false);
            holder = new PhotoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.bind(position);
        }
        return convertView;
    }

    private class HeaderHolder {
        TextView headerTitle;

        HeaderHolder(View view) {
            this.headerTitle = (TextView) view.findViewById(R.id.tv_group_title);
        }

        void bind(int position) {
            // Binding is skipped when the list is empty.
            if (images.size() > 0) {
                ChatImage image = images.get(position);
                this.headerTitle.setText(image.getHeader_name());
            }
        }
    }

    private class PhotoHolder {

        ImageView photoView;
        PhotoSelectImageCheckBox checkBox;
        ImageView cover;//显示在photoView上的显示层
        ImageView gifMark;

        PhotoHolder(View view) {
            this.photoView = (ImageView) view.findViewById(R.id.imageView_photo);
            this.checkBox = (PhotoSelectImageCheckBox) view.findViewById(R.id.checkbox_select_item);
            this.cover = (ImageView) view.findViewById(R.id.cover);
            this.gifMark = (ImageView) view.findViewById(R.id.gifMarkIv);
        }

        void bindListeners() {

            this.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The image is read from the tag set in bind rather than a captured variable,
                    // because this holder's view is reused for other positions.
                    ChatImage selectedImage = (ChatImage) cover.getTag();
                    if (activity.choosing) {
                        // Selecting asks canSelectMore first. At the limit, the image stays
                        // unchecked and the max_image message is shown; deselecting always
                        // succeeds.
                        if (!selectedImage.isCheck()) {
                            if (imageManager.canSelectMore()) {
                                selectedImage.setCheck(true);
                                imageManager.selectImage(selectedImage);
                                checkBox.setChecked(true);
                            } else {
                                activity.showMessage(activity.getString(R.string.max_image));
                            }
                        } else {
                            selectedImage.setCheck(false);
                            imageManager.deselectImage(selectedImage);
                            checkBox.setChecked(false);
                        }
                        ((ChatImageView)activity.getBaseView()).updateButtonText();
                    } else {
                        // The manager's url list is reset with setUrlList(true, null) before the
                        // preview opens at the image's index in the manager.
                        activity.getMainApp().getImageListManager().setUrlList(true, null);
                        ActivitySwitcher.switchToImagePreview(activity, imageManager.indexOfImage(selectedImage));
                    }
                }
            });

            this.cover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!activity.choosing) {
                        ((ChatImageView) activity.getBaseView()).toggleSelectMode();
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as the cover tap but without the choosing check, since the check
                    // box is only visible in choosing mode.
                    ChatImage selectedImage = (ChatImage) checkBox.getTag();
                    if (!selectedImage.isCheck()) {
                        if (imageManager.canSelectMore()) {
                            selectedImage.setCheck(true);
                            imageManager.selectImage(selectedImage);
                            checkBox.setChecked(true);
                        } else {
                            activity.showMessage(activity.getString(R.string.max_image));
                        }
                    } else {
                        selectedImage.setCheck(false);
                        imageManager.deselectImage(selectedImage);
                        checkBox.setChecked(false);
                    }
                    ((ChatImageView)activity.getBaseView()).updateButtonText();
                }
            });
        }

        void setCheckBoxVisible(boolean isShow) {
            // INVISIBLE rather than GONE keeps the check box's space reserved when choosing mode
            // is off.
            int visible = isShow ? View.VISIBLE : View.INVISIBLE;
            this.checkBox.setVisibility(visible);
        }

        void setGifMarkVisible(boolean isGIF) {
            int visible = isGIF ? View.VISIBLE : View.GONE;
            this.gifMark.setVisibility(visible);
        }

        void bind(int position) {
            if (images.size() > 0) {
                ChatImage image = images.get(position);
                // Both clickable views carry the current image as their tag, which is what the
                // listeners read on click.
                this.checkBox.setTag(image);
                this.cover.setTag(image);
                if (!image.equals(this.photoView.getTag())) {
                    MainApp.getInstance().getImageEngine().loadUriHead(activity, this.photoView, Uri.parse(image.getNailUrl()));
                    this.photoView.setTag(null);
                }
                this.checkBox.setChecked(image.isCheck());
                this.setCheckBoxVisible(activity.choosing);
                // The GIF mark follows the full url's suffix, ignoring case: "a.GIF" shows it and
                // "a.png" hides it.
                setGifMarkVisible(image.getUrl().toLowerCase().endsWith(".gif"));
                // Setting listeners on every bind replaces the previous ones on the reused views.
                bindListeners();
            }
        }
    }
}
