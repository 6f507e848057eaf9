/*
 * Shows the custom emoticons from the status manager in a RecyclerView. An optional placeholder
 * entry under the key "ADD_FAKE_FILE_NMAME" renders as an add button. setSelectMode switches
 * between browse mode, where the placeholder sits first in the map, and select mode, where the
 * placeholder is removed and each cell shows a checkbox. A cell tap flips the checkbox, copies the
 * new state into the record with setRead, keeps selectedFiles in step, and then reports to the
 * EmoticonClickListener. The add button opens the photo album, limited by getRemainingCount.
 */
package com.selnotec.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.viewData.RecordInfo;
import com.selnotec.main.viewData.actions.ImageListAction;
import com.selnotec.main.widget.checkbox.PhotoSelectImageCheckBox;

import java.util.ArrayList;

public class EmoticonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private BaseActivity activity = null;
    /**
     * Entries are read by position. Whenever the placeholder is present it is at index 0, because
     * it is inserted with putFirst.
     */
    private HashList<String, RecordInfo> emoticons = null;
    private EmoticonClickListener clickListener;
    private boolean selectMode = false;
    private ArrayList<String> selectedFiles;

    public EmoticonAdapter(BaseActivity activity)
    {
        this.activity = activity;
        emoticons = activity.getMainApp().getStatusManager().getEmoticonMap();
        // Runs before selectedFiles is created, which is why setSelectMode checks the list for
        // null. Here it inserts the placeholder if it is absent, so the adapter starts in browse
        // mode.
        setSelectMode(false);
        selectedFiles = new ArrayList<>();
    }

    public void setSelectMode(boolean mode)
    {
        if(mode && emoticons.containsKey("ADD_FAKE_FILE_NMAME"))
        {
            // The placeholder was inserted with putFirst, so in browse mode it sits at index 0,
            // and removing index 0 drops it.
            this.emoticons.removeAt(0);
        }
        else if(!mode && !emoticons.containsKey("ADD_FAKE_FILE_NMAME"))
        {
            this.emoticons.putFirst("ADD_FAKE_FILE_NMAME", activity.getMainApp().getStatusManager().createFakeAddEntry());
        } // 添加假记录 ~

        // A mode change clears the selection and redraws every cell, so the checkboxes and the add
        // cell match the new mode.
        this.selectMode = mode;
        if(selectedFiles != null) selectedFiles.clear();
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Type 0 is the add-button cell for the placeholder, and any other type is a normal
        // emoticon cell. getItemViewType decides by the record's name.
        if (viewType == 0)
            return new AddEmoticonHolder(LayoutInflater.from(activity).inflate(R.layout.item_custom_emoticon, parent, false));
        else
            return new EmoticonHolder(LayoutInflater.from(activity).inflate(R.layout.custom_emoticon_item, parent, false));
    }

    @Override
    public int getItemViewType(int position)
    {
        RecordInfo recordInfo = emoticons.getAt(position);
        return (recordInfo.getName().equals("ADD_FAKE_FILE_NMAME"))? 0 : 1;
    }

    @Override
    public int getItemCount()
    {
        return emoticons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof EmoticonHolder)
        {
            RecordInfo emotion = emoticons.getAt(position);
            if (emotion == null)
            {
                AppLogger.logInfo("emoticon_dev", "EmoticonItemHolder:setHolderContent:92:");
                return;
            }
            ((EmoticonHolder)holder).bind(holder.itemView, emotion, position);
        }
        else if (holder instanceof AddEmoticonHolder )
        {
            ((AddEmoticonHolder)holder).bindAddButton(holder.itemView);
        }
    }

    class EmoticonHolder extends RecyclerView.ViewHolder
    {
        EmoticonHolder(View view)
        {
            super(view);
        }

        void bind(final View view, final RecordInfo recordInfo, final int position)
        {
            ImageView faceView = (ImageView) view.findViewById(R.id.faceIv);
            final PhotoSelectImageCheckBox checkBox = (PhotoSelectImageCheckBox) view.findViewById(R.id.checkboxSelect);
            // The thumbnail is loaded from the record's remark string, with no completion
            // listener.
            MainApp.getInstance().getImageEngine().loadStringHeadWithListener(activity, faceView, recordInfo.getRemark(), null);
            // The checkbox is display-only and the whole cell toggles it. On bind it is checked
            // only when the name is already in selectedFiles.
            checkBox.setClickable(false);
            checkBox.setChecked(selectedFiles.contains(recordInfo.getName()));
            checkBox.setVisibility((selectMode)? checkBox.VISIBLE : checkBox.GONE);
            // The click listener is replaced on every bind and captures this bind's record and
            // position, so a recycled cell acts on the emoticon it now shows.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    checkBox.setChecked(!checkBox.isChecked()); // 选择模式：勾选
                    recordInfo.setRead(checkBox.isChecked());  // 选择模式
                    if(checkBox.isChecked())
                    {
                        selectedFiles.add(recordInfo.getName());
                    }
                    else
                    {
                        // Removal by name takes out the first matching entry; selectedFiles holds
                        // the names in the order they were tapped.
                        if(selectedFiles.contains(recordInfo.getName())) selectedFiles.remove(recordInfo.getName());
                    }

                    if(clickListener != null) clickListener.onEmoticonClick(view, recordInfo, position);
                }
            });
        }
    }

    class AddEmoticonHolder  extends RecyclerView.ViewHolder
    {
        AddEmoticonHolder(View view)
        {
            super(view);
        }

        void bindAddButton(View view)
        {
            ImageView face = (ImageView) view.findViewById(R.id.face);
            MainApp.getInstance().getImageEngine().loadResourceHead(activity, face, R.drawable.friend_remark_pic_add);

            face.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Zero means the 100-item total has been reached, so a toast is shown instead
                    // of opening the album.
                    int itemCount = getRemainingCount();
                    if(itemCount == 0)
                    {
                        ToastHelper.showMessage(activity.getMainApp(),
                                String.format(activity.getStringRes(R.string.max_add), 100));
                        if(emoticons != null) AppLogger.logError("CustomEmoticonAdapter max add 100 :" + emoticons.size() );
                    }
                    else
                    {
                        ActivitySwitcher.switchToPhotoAlbum(activity,
                                new ImageListAction(itemCount));
                    }
                }
            });
        }
    }

    // 还可添加的表情数：总数上限 100，单次最多 9 张
    private int getRemainingCount()
    {
        if (emoticons == null) return 0;
        // The placeholder is not counted. For example, 95 real emoticons give 100 - 95 = 5; 60
        // give 40, which is clamped to 9; 100 or more give 0.
        int realCount = (emoticons.containsKey("ADD_FAKE_FILE_NMAME"))? (emoticons.size() - 1) : emoticons.size();
        int result = 100 - realCount;
        result = (result <= 0)? 0 : result;
        result = (result > 9)? 9 : result;
        return result;
    }

    public void setClickListener(EmoticonClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface EmoticonClickListener
    {
        void onEmoticonClick(View view, RecordInfo emoticon, int position);
    }
}
