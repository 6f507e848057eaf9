/*
 * Renders a small inflated view with a time and a hint text into a bitmap for an AMap 2D marker.
 * Set both texts first, then call toBitmap. recycle drops the view references, after which no
 * other method can be used.
 */
package com.selnotec.main.widget;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.yun.qiao.iminc.R;

public class PunchCardMarker {
    private View rootView = null;

    private TextView timeText, hintText;

    @SuppressLint("InflateParams")
    public PunchCardMarker(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.item_punch_card_mark, null);
        // Inflated without a parent, the root has no layout params, so wrap-content params are set
        // by hand before measuring.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        timeText = (TextView) rootView.findViewById(R.id.tv_punch_card_time);
        hintText = (TextView) rootView.findViewById(R.id.tv_punch_card_hint);
    }

    public void setTime(@NonNull String time) {
        timeText.setText(time);
    }

    public void setHint(int textRes) {
        hintText.setText(textRes);
    }

    public BitmapDescriptor toBitmap() {
        // Unspecified measure specs let the view take its natural size. Layout at the origin with
        // that size has to happen before the drawing cache is built, since a view that was never
        // laid out has no size to draw.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        rootView.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(rootView.getDrawingCache());
    }

    public void recycle() {
        rootView = null;
        timeText = null;
        hintText = null;
    }
}
