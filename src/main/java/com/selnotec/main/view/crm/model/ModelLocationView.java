/*
 * Shows a CRM form field for a place, which comes from the device location through the AMap
 * client, from a point left in the shared CRM state, or from an address passed to setData. The row
 * is taken from a layout resource and found by id in onCreateView. On resume, an editable field
 * with no fix asks for location permission, checks that location services are on and starts a
 * high-accuracy client. The first successful fix fills addressData, shows the address and stops
 * the client. A point waiting in the shared state is applied first on resume and then cleared;
 * onHide and a switch to read-only both stop the client.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.LocationUtils;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.serialization.location.WebDetailLocationItem;
import com.selnotec.main.utils.PermissionRequester;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.newDialog.CommonDialog;

import zallarix.com.permissionmodule.PermissionCallback;

@ViewLayoutId(R.layout.crm_model_sign_location_view)
@SuppressLint("ValidFragment")
public class ModelLocationView extends ModelBaseView {
    /**
     * The row inside the inflated layout, found by id, rather than the root view itself.
     */
    private CommonViewRL contentView;
    private AddressData addressData;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Set to true by a successful fix or an applied point, and never set back to false in this
     * class.
     */
    private boolean located = false;

    @Override
    public Object getValue() {
        return getAddressData();
    }

    @SuppressLint("ValidFragment")
    private ModelLocationView(boolean editable, CRMModelFiled modelField) {
        super(editable, modelField);
    }
    public static ModelLocationView create(BaseActivity activity, boolean editable, CRMModelFiled crmModelFiled) {
        ModelLocationView view = new ModelLocationView(editable, crmModelFiled);
        view.attachActivity(activity);
        view.inflateView();
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = (CommonViewRL) rootView.findViewById(R.id.crSignLocation);
        contentView.setTitleText(modelField.getID());
        // This class has no bindEvents step; its click handlers are set by bindClick, setData and
        // the location paths below.
        onShow();
        return rootView;
    }

    //动态申请定位权限
    private void requestPermission() {
        PermissionRequester.requestPermissions(activity, new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        }, new PermissionCallback() {
            @Override
            public void onGranted() {
                checkAndLocate();
            }

            @Override
            public boolean onShowRationale(String[] permissions) {
                return false;
            }

            @Override
            public void onDenied() {

            }
        },"");

    }

    /**
     * When location services are off, the dialog from isLocationEnabled appears and the row also
     * becomes a shortcut to the location settings screen.
     */
    private void checkAndLocate() {
        if (isLocationEnabled()) {
            startLocating();
        } else {
            contentView.setRightContentText("无法获取地点，点击开启权限");
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLocationSettings();
                }
            });
        }
    }

    /**
     * Updates the existing addressData, or creates one if there is none. Missing POI names become
     * empty strings so no text field is null, and the country is always blank.
     */
    private void applyPoiItem(PoiItem poiItem){
        if(addressData == null){
            addressData = new AddressData();
        }
        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
        addressData.setLongitude(latLonPoint.getLongitude());
        addressData.setLatitude(latLonPoint.getLatitude());
        addressData.setCountry("");
        addressData.setProvince(poiItem.getProvinceName() == null ? "" : poiItem.getProvinceName());
        addressData.setCity(poiItem.getCityName() == null ? "" : poiItem.getCityName());
        addressData.setDistrict(poiItem.getAdName() == null ? "" : poiItem.getAdName());
        addressData.setStreet(poiItem.getSnippet() == null ? "" : poiItem.getSnippet());
        addressData.setPlaceName(poiItem.toString() == null ? "" : poiItem.toString());

        contentView.setRightContentText(LocationUtils.getAddress(poiItem));
    }

    /**
     * Returns whether system location is on. When it is off, it also shows a dialog with a button
     * that opens the location settings.
     */
    private boolean isLocationEnabled() {
        if (!LocationUtils.isLocationEnabled(activity.getApplicationContext())) {
            new CommonDialog.Builder(activity)
                    .setCancelType(1)
                    .setTitleRes(R.string.phone_location_off)
                    .setMessageRes(R.string.please_setting_location_limit)
                    .setConfirmButtonRes(R.string.settings, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            activity.startActivity(new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            return true;
                        }
                    })
                    .setCancelButtonRes(R.string.cancel, null)
                    .show();
            return false;
        }
        return true;
    }

    private void openLocationSettings() {
        activity.showMessage("系统检测到未开启GPS定位服务");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 1315);
    }

    private void startLocating() {
        // The client and its option are built once and reused until stopLocating clears them. Each
        // stop destroys the client, so the next start builds a new one.
        if(locationClient == null) {
            locationClient = new AMapLocationClient(activity);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (amapLocation != null) {
                        // Only error code 0 is accepted. Other results are ignored, and the client
                        // keeps running until a good fix arrives, the view hides or the field
                        // becomes read-only.
                        if (amapLocation.getErrorCode() == 0) {
                            String address = amapLocation.getAddress();
                            // A new AddressData replaces any earlier one, including one from
                            // setData or from an applied point.
                            addressData = new AddressData();
                            addressData.setLocationData(amapLocation.getLatitude(), amapLocation.getLongitude(), "", amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict(),
                                    amapLocation.getStreet(), amapLocation.getPoiName());
                            located = true;
                            contentView.setRightContentText(address);
                            contentView.setClickable(true);
                            // After a fix, the row opens the location modify screen instead of the
                            // settings shortcut.
                            contentView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //跳转到选择页面
                                    ActivitySwitcher.switchToCRMSignLocationModify(activity);
                                }
                            });
                            //有数据后关闭定位
                            stopLocating();
                        }
                    }
                }
            });
            //设置定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
        }

        //启动定位
        if(!locationClient.isStarted()){
            locationClient.startLocation();
        }
    }

    private void stopLocating() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy releases the client, so the reference is dropped and startLocating must
            // build a new one.
            locationClient.onDestroy();
            locationClient = null;
        }
        locationOption = null;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    private void updateClickable() {
        if(editable) {
            // Only clickability changes here; any listener set earlier stays attached.
            contentView.setClickable(true);
        }
        else {
            contentView.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CrmMainState state = activity.getMainApp().getCrmMainState();
        PoiItem poiItem = state.getPoi();
        // located becomes true when a fix arrives or a picked point is applied. Until then, every
        // resume of an editable field requests permission again.
        if (poiItem == null && !located && editable) {
            // 请求定位操作
            requestPermission();
        }
        else if (poiItem != null) {
            located = true;
            // A point from the shared state overrides any fix, and it is applied even when the
            // field is read-only.
            applyPoiItem(poiItem);
            // 复位
            state.setPoi((PoiItem) null);
        }
    }

    public AddressData getAddressData(){
        return addressData;
    }

    @Override
    public void onHide() {
        super.onHide();
        // 停止定位
        stopLocating();
    }

    @Override
    protected void bindClick() {
        // Making the field editable starts the client directly; making it read-only stops and
        // releases the client.
        updateClickable();
        if(editable) {
            startLocating();
        }
        else {
            stopLocating();
        }

    }

    @Override
    public void setData(Object data) {
        // The argument must be an AddressData or null. Null leaves the row text and listener
        // unchanged; with data, a click on the row opens a detail view of this address.
        addressData = (AddressData) data;
        if(addressData != null) {
            contentView.setRightContentText(addressData.getDetailAddress());
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySwitcher.switchToDetailLocation(activity, new WebDetailLocationItem(addressData));
                }
            });
        }
    }

    @Override
    public boolean validate() {
        // Checks both addressData and the text shown on the row.
        boolean required = editable && modelField.getMustInput() != 2;
        // A required field fails when addressData is null or the row text is empty, even if the
        // other one is present.
        if (required && (addressData == null || TextUtils.isEmpty(contentView.getRightContent()))) {
            activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
            return false;
        }
        return super.validate();
    }
}
