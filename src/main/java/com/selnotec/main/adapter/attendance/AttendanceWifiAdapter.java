/*
 * Displays a flat list that mixes three kinds of entries: group names, wifi entries that can be
 * ticked, and any other element, which is shown as a static hint row. getItemViewType picks the
 * kind from each element's runtime class, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then casts the element back to that class. Ticking a wifi entry flips the
 * checked flag directly on the element in the list the caller passed in, so the caller reads the
 * selection from its own list.
 */
package com.selnotec.main.adapter.attendance;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.objects.attendance.AttendanceWifiData;

import java.util.List;

/**
 * 考勤wifi设置页面，wifi信息列表适配器
 */
public class AttendanceWifiAdapter extends RecyclerView.Adapter {
    // 标记ViewType,0表示wifi组名，1表示wifi信息，2表示提示
    private final int viewTypeParent = 0, viewTypeChild = 1,viewTypeHint=2;
    private Context context;
    /**
     * Stored as given, not copied; row order and row count follow this list exactly.
     */
    private List<AttendanceWifiData.AttendanceWifiItem> wifiList;
    public AttendanceWifiAdapter(Context context, @NonNull List<AttendanceWifiData.AttendanceWifiItem> wifiList){
        this.wifiList = wifiList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 0 or 1 gets the hint layout.
        if (viewType == viewTypeParent) {
            View parentView = LayoutInflater.from(context).inflate(R.layout.item_wifi_parent, parent, false);
            return new WifiParentViewHolder(parentView);
        }
        if (viewType == viewTypeChild) {
            View childView = LayoutInflater.from(context).inflate(R.layout.item_wifi_child, parent, false);

            return new WifiChildViewHolder(childView);
        }else {
            View hintView = LayoutInflater.from(context).inflate(R.layout.item_wifi_hint, parent, false);
            return new WifiHintViewHolder(hintView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Hint holders are not bound because their layout is static. The casts hold because each
        // holder class was picked from the same element's class in getItemViewType.
        if (holder instanceof AttendanceWifiAdapter.WifiChildViewHolder) {
            ((AttendanceWifiAdapter.WifiChildViewHolder) holder).bind((AttendanceWifiData.AttendanceWifiChildData) wifiList.get(position));
        }else if (holder instanceof AttendanceWifiAdapter.WifiParentViewHolder){
            ((AttendanceWifiAdapter.WifiParentViewHolder) holder).bind((AttendanceWifiData.AttendanceWifiName)wifiList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, and an element matching neither class is shown as a hint.
        if (wifiList.get(position) instanceof AttendanceWifiData.AttendanceWifiName) {
            return viewTypeParent;
        }else if (wifiList.get(position) instanceof AttendanceWifiData.AttendanceWifiChildData){
            return viewTypeChild;
        }else {
            return viewTypeHint;
        }
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }



    /**
     * wifi列表提示条目布局
     */
    class WifiHintViewHolder extends RecyclerView.ViewHolder {
        /**
         * No views are looked up; the row shows only what its layout defines.
         */
        WifiHintViewHolder(View v) {
            super(v);
        }
    }

    class WifiParentViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameText;

        WifiParentViewHolder(View v) {
            super(v);
            nameText = (AppCompatTextView) v.findViewById(R.id.tv_wifi_parent_name);
        }

        public void bind(AttendanceWifiData.AttendanceWifiName wifiName) {
            nameText.setText(wifiName.getName());
        }
    }

    /**
     * wifi信息逻辑列表 目标条目布局
     */
    class WifiChildViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView nameText;
        private AppCompatTextView macText;
        private ImageView iconImage;
        private ConstraintLayout itemLayout;

        WifiChildViewHolder(View v) {
            super(v);
            nameText = (AppCompatTextView) v.findViewById(R.id.tv_wifi_name);
            macText = (AppCompatTextView) v.findViewById(R.id.tv_wifi_mac);
            iconImage = (ImageView) v.findViewById(R.id.iv_wifi);
            itemLayout = (ConstraintLayout) v.findViewById(R.id.cl_item);
        }

        public void bind(final AttendanceWifiData.AttendanceWifiChildData wifiChildData) {
            nameText.setText(wifiChildData.getWifiName());
            macText.setText(wifiChildData.getWifiMacAddress());
            // The icon is chosen from the flag on every bind, so a recycled row never shows
            // another entry's state.
            iconImage.setImageResource(wifiChildData.isChecked() ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            // A new listener is set on each bind and captures this row's data, so a recycled
            // holder always toggles the element it currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = wifiChildData.isChecked();
                    // The flag is flipped in place and only this row's icon is redrawn; the
                    // adapter is not notified.
                    wifiChildData.setChecked(!checked);
                    iconImage.setImageResource(!checked ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
                }
            });
        }
    }
}
