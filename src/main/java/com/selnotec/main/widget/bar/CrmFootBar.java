/*
 * Drives a footer of up to five tab buttons whose slot numbers come from static fields of
 * CRMMainView; a field equal to -1 hides that tab's layout and leaves its array slots unfilled.
 * Each visible tab adds a clickable layout plus a normal and a pressed label, stored at the tab's
 * slot index. A click maps the view id to a slot, notifies the listener first and then repaints
 * through select. select shows the chosen slot's pressed label and the other slots' normal labels
 * by giving them opposite alphas. setProgress applies the same alpha split to a single slot at a
 * fractional value.
 */
package com.selnotec.main.widget.bar;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.crm.CRMMainView;
import com.selnotec.main.widget.OnValueChangedListener2;

public class CrmFootBar {

    /**
     * Indexed by tab slot; a slot's normal and pressed views are drawn over each other, and only
     * their alphas decide which one shows.
     */
    private TextView[] normalViews;
    private TextView[] pressedViews;

    private OnValueChangedListener2 listener = null;
    /**
     * Size of the three arrays; each CRMMainView tab field that is not -1 is used directly as an
     * index into arrays of this size.
     */
    private final int count;
    private RelativeLayout[] layouts;


    public CrmFootBar(View rootView,int count) {
        this.count = count;

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = 0;
                int id = v.getId();
                switch (id) {
                    case R.id.rlCustom:
                        i = CRMMainView.customTab;
                        break;
                    case R.id.rlContract:
                        i = CRMMainView.orderTab;
                        break;
                    case R.id.rlShip:
                        i = CRMMainView.shipTab;
                        break;
                    case R.id.rlPayback:
                        i = CRMMainView.paybackTab;
                        break;
                    case R.id.rlStatistics:
                        i = CRMMainView.statisticsTab;
                        break;
                    // Unknown view ids fall back to the custom tab's slot.
                    default:
                        i = CRMMainView.customTab;
                }


                // The listener hears of the change before the bar repaints itself.
                if (listener != null) {
                    listener.onValueChanged(i);
                }
                // Uses the count passed to the constructor, which this listener captures, not the
                // field.
                select(i,count);
            }
        };

        layouts = new RelativeLayout[this.count];
        normalViews = new TextView[count];
        pressedViews = new TextView[count];

        // A -1 slot hides the tab with GONE, so it takes no space in the row, and its entries in
        // all three arrays stay null.
        if (CRMMainView.customTab!=-1){
            rootView.findViewById(R.id.rlCustom).setVisibility(View.VISIBLE);
            layouts[CRMMainView.customTab] = (RelativeLayout) rootView.findViewById(R.id.rlCustom);
            normalViews[CRMMainView.customTab] = (TextView) rootView.findViewById(R.id.tvCustomNormal);
            pressedViews[CRMMainView.customTab] = (TextView) rootView.findViewById(R.id.tvCustomPressed);
        }else{
            rootView.findViewById(R.id.rlCustom).setVisibility(View.GONE);
        }
        if (CRMMainView.orderTab!=-1){
            rootView.findViewById(R.id.rlContract).setVisibility(View.VISIBLE);
            layouts[CRMMainView.orderTab] = (RelativeLayout) rootView.findViewById(R.id.rlContract);
            normalViews[CRMMainView.orderTab] = (TextView) rootView.findViewById(R.id.tvContractNormal);
            pressedViews[CRMMainView.orderTab] = (TextView) rootView.findViewById(R.id.tvContractPressed);
        }else{
            rootView.findViewById(R.id.rlContract).setVisibility(View.GONE);
        }

        if (CRMMainView.shipTab!=-1){
            rootView.findViewById(R.id.rlShip).setVisibility(View.VISIBLE);
            layouts[CRMMainView.shipTab] = (RelativeLayout) rootView.findViewById(R.id.rlShip);
            normalViews[CRMMainView.shipTab] = (TextView) rootView.findViewById(R.id.tvShipNormal);
            pressedViews[CRMMainView.shipTab] = (TextView) rootView.findViewById(R.id.tvShipPressed);
        }else{
            rootView.findViewById(R.id.rlShip).setVisibility(View.GONE);
        }

        if (CRMMainView.paybackTab!=-1){
            rootView.findViewById(R.id.rlPayback).setVisibility(View.VISIBLE);
            layouts[CRMMainView.paybackTab] = (RelativeLayout) rootView.findViewById(R.id.rlPayback);
            normalViews[CRMMainView.paybackTab] = (TextView) rootView.findViewById(R.id.tvPaybackNormal);
            pressedViews[CRMMainView.paybackTab] = (TextView) rootView.findViewById(R.id.tvPaybackPressed);
        }else{
            rootView.findViewById(R.id.rlPayback).setVisibility(View.GONE);
        }

        if (CRMMainView.statisticsTab!=-1){
            rootView.findViewById(R.id.rlStatistics).setVisibility(View.VISIBLE);
            layouts[CRMMainView.statisticsTab] = (RelativeLayout) rootView.findViewById(R.id.rlStatistics);
            normalViews[CRMMainView.statisticsTab] = (TextView) rootView.findViewById(R.id.tvStatisticsNormal);
            pressedViews[CRMMainView.statisticsTab] = (TextView) rootView.findViewById(R.id.tvStatisticsPressed);
        }else{
            rootView.findViewById(R.id.rlStatistics).setVisibility(View.GONE);
        }

        // Only visible tabs have a layout, so null slots are skipped when wiring clicks.
        for (RelativeLayout layout:layouts){
            if (layout!=null)
            layout.setOnClickListener(tabClickListener);
        }


        // Stores the same arrays again; select and setProgress read them through the fields.
        bind(normalViews,pressedViews);
        // Starts with slot 0 shown as pressed.
        select(0,count);
    }

    public void setListener(OnValueChangedListener2 l) {
        this.listener = l;
    }


    /**
     * Pressed labels use RGB 13,144,255 and normal ones RGB 83,83,83, each with the given alpha,
     * so a fading label's text fades together with its icon.
     */
    protected int getTabColor(int alpha, boolean isPressedMode) {
        if (isPressedMode) {
            return Color.argb(alpha, 13, 144, 255);
        } else {
            return Color.argb(alpha, 83, 83, 83);
        }
    }

    void bind(@NonNull TextView[] normalViews, @NonNull TextView[] pressedViews) {
        this.normalViews = normalViews;
        this.pressedViews = pressedViews;
    }

    /**
     * @param index    index of tab button
     * @param progress alpha fraction of the tab's normal view; its pressed view gets the inverse
     */
    public void setProgress(int index, float progress) {
        // Example: progress 0.25 gives normalAlpha (int) 63.75 = 63 and pressedAlpha (int) 191.25
        // = 191, so the pressed look dominates; both casts truncate.
        int normalAlpha = (int) (255 * (progress));
        int pressedAlpha = (int) (255 * (1 - progress));
        if (normalViews!=null&&pressedViews!=null){
        // Index 1 of getCompoundDrawables is the drawable above the text; a label without one only
        // has its text color changed.
        if (normalViews[index].getCompoundDrawables()[1]!=null)
        normalViews[index].getCompoundDrawables()[1].setAlpha(normalAlpha);
        if (pressedViews[index].getCompoundDrawables()[1]!=null)
        pressedViews[index].getCompoundDrawables()[1].setAlpha(pressedAlpha);

        normalViews[index].setTextColor(getTabColor(normalAlpha, false));
        pressedViews[index].setTextColor(getTabColor(pressedAlpha, true));
        }

    }

    /**
     * The count parameter, not the field, bounds the loop.
     */
    public void select(int selectedIndex,int count) {
        AppLogger.logTrace("test","CRMFootBar index="+selectedIndex+",size="+count);
        if (normalViews!=null&&pressedViews!=null){
            for (int i = 0; i < count; ++i) {
                int normalAlpha;
                int pressedAlpha;

                // The selected slot hides its normal view and shows its pressed view fully; every
                // other slot gets the reverse.
                if (i == selectedIndex) {
                    normalAlpha = 0;
                    pressedAlpha = 255;
                } else {
                    normalAlpha = 255;
                    pressedAlpha = 0;
                }

                if (normalViews[i].getCompoundDrawables()[1]!=null)
                normalViews[i].getCompoundDrawables()[1].setAlpha(normalAlpha);
                if (pressedViews[i].getCompoundDrawables()[1]!=null)
                pressedViews[i].getCompoundDrawables()[1].setAlpha(pressedAlpha);

                normalViews[i].setTextColor(getTabColor(normalAlpha, false));
                pressedViews[i].setTextColor(getTabColor(pressedAlpha, true));
            }
        }


    }
}
