/*
 * Shows a location detail view for the DetailLocationItemBase read from the "location_data" extra.
 * That item decides whether the toolbar gets a more-button, through transLocation(). It also
 * performs the navigation on back, through onBackActivity. onPause is forwarded to the view.
 */
package com.selnotec.main.activity.location;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.serialization.location.DetailLocationItemBase;
import com.selnotec.main.view.location.DetailLocationView;

/**
 * 地理位置信息
 */
public class DetailLocationActivity extends BaseActivityWithToolBar {

    // 地理位置
    private DetailLocationView locationView = null;

    @Override
    protected void initViews() {

    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isActivityOf(DetailLocationActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        // 添加UI
        locationView = DetailLocationView.create(this);
        // The extra is cast straight to DetailLocationItemBase. A serializable value of any other
        // type throws ClassCastException.
        locationView.setLocationItem((DetailLocationItemBase) getIntent().getSerializableExtra("location_data"));
        attachView(locationView);

        setTitle(R.string.location_info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationView != null) {
            locationView.onPause();
        }
    }


    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        // The activity does not switch screens itself; the location item receives this activity
        // and performs the navigation.
        locationView.getLocationItem().onBackActivity(this);
    }

    @Override
    public void setupMenuItems() {
        if (locationView.getLocationItem().transLocation()) { // 需要位置转换
            // The icon appears only when the item reports that a location conversion is needed.
            menuHelper.setItem(0, true, R.drawable.bar_btn_more);
        }
    }
}
