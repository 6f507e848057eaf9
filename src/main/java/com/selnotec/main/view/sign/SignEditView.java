/*
 * Screen for submitting a sign record made of the current address, a sign time from the server, a
 * remark and up to four images. Creating the view shows the address from the app's location holder
 * and queues a sub-command 3 request for the sign time. Replies come back through the handler
 * registered for command 29 and are routed by sub-command to the time, image upload and
 * submit-result branches. The commit menu item runs a fixed chain of checks before submitSign
 * queues a sub-command 4 request. The fields signTime, submitting and enterpriseId are shared
 * between the click path and the reply handler.
 */
package com.selnotec.main.view.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.sign.SignEditActivity;
import com.selnotec.main.adapter.sign.SignImageAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.LocationUtils;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.actions.SignImageSelectOption;
import com.selnotec.main.viewData.mediadata.ImageItem;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.nineGrid.NineGridView;
import com.selnotec.main.widget.nineGrid.OnItemClickListener;

@ViewLayoutId(R.layout.sign_edit)
public class SignEditView  extends BaseView{
    private SignEditActivity signActivity;
    private TextView timeView;
    private TextView locationView;
    private EditText remarkEdit;
    private NineGridView imageGrid;
    private WaitDialog loadingDialog;
    private SignImageAdapter imageAdapter;
    /**
     * Holds the selected images and the mapping from image names to uploaded paths; the adapter
     * and the album and camera screens all receive this same object.
     */
    private SignImageSelectOption mediaData;
    /**
     * 0 when idle; submitSign sets it to 1, repeated commit taps raise it, and it returns to 0
     * after passing 3 or when a submit result arrives.
     */
    private int submitting;
    /**
     * Server sign time from the sub-command 3 reply; it is -1 until that reply arrives, and any
     * value of 0 or less blocks committing.
     */
    private int signTime;
    /**
     * Set only through getHeadLoader; while it is still -1, submitSign refuses to send.
     */
    private int enterpriseId;

    public SignEditView(){
        this.signActivity = null;
        this.timeView = null;
        this.locationView = null;
        this.remarkEdit = null;
        this.imageGrid = null;
        this.mediaData = null;
        this.loadingDialog = null;
        this.imageAdapter = null;
        this.submitting = 0;
        this.signTime = -1;
        this.enterpriseId = -1;
    }

    /**
     * The activity must be a SignEditActivity, or the cast in attachActivity throws
     * ClassCastException.
     */
    public static SignEditView create(BaseActivity activity){
        SignEditView view = new SignEditView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity){
        this.signActivity = (SignEditActivity) activity;
        super.attachActivity(activity);
    }

    @Override
    public boolean handleKey(int key) {
        // Matches only the stored enterprise id, so before getHeadLoader runs only the key -1
        // matches.
        return this.enterpriseId == key;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // The lookups below read rootView, so the base call comes first.
        super.onCreateView(inflater, group, savedInstanceState);

        this.timeView = this.rootView.findViewById(R.id.tv_sign_when);
        this.locationView = this.rootView.findViewById(R.id.tv_sign_where);
        this.remarkEdit = this.rootView.findViewById(R.id.et_sign_remark);
        this.imageGrid = this.rootView.findViewById(R.id.gv_sign_imgs);

        // Runs after the lookups because it uses remarkEdit and imageGrid; its click listener
        // reads mediaData only when tapped, so mediaData can be created further down.
        this.setupImageGrid();

        // The address is read once here and is not refreshed while the screen stays open.
        this.locationView.setText(LocationUtils.getFullAddress(
                this.signActivity.getMainApp().getLocationHolder().getPoiItem()));

        // ask for the server sign time
        this.signActivity.addTask(ItemListRequest.create(3));

        this.mediaData = new SignImageSelectOption();
        // The limit of 4 matches the maximum the grid click handler enforces.
        this.imageAdapter = new SignImageAdapter(this.signActivity, this.mediaData, 4);
        this.imageGrid.setAdapter(this.imageAdapter);

        return this.rootView;
    }

    /**
     * Returns false and shows a dialog when location services are off; its confirm button opens
     * the system location settings screen.
     */
    private boolean checkLocationEnabled(){
        if (!LocationUtils.isLocationEnabled(this.activity.getApplicationContext())){

            new CommonDialog.Builder(this.activity)
                    .setCancelType(1)
                    .setTitleRes(R.string.phone_location_off)
                    .setMessageRes(R.string.please_setting_location_limit)
                    .setConfirmButtonRes(R.string.settings, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            SignEditView.this.activity.startActivity(new Intent(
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

    /**
     * Only stores the enterprise id, which handleKey, the submit-result check and submitSign all
     * compare against.
     */
    public void getHeadLoader(int enterpriseId){
        this.enterpriseId = enterpriseId;
    }

    private void setupImageGrid(){
        // Caps the remark at 1000 characters.
        this.remarkEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(1000)});

        // Cells 0 to size-1 are images and the cell at index size is the add cell. With 2 images,
        // position 1 previews the second image and position 2 adds one; with 4 images, a tap at
        // position 4 or later only shows the limit message.
        this.imageGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SignEditView.this.signActivity.closeSoftInput(SignEditView.this.remarkEdit);

                int size = SignEditView.this.mediaData.getMediaCount();

                if (size > 0 && position < size){
                    String[] items = new String[size];

                    //collect the paths of all selected images
                    for (int index = 0; index < size; index++){
                        // Collects every path so the preview can page through all images, starting
                        // at the tapped one.
                        items[index] = ((ImageItem) SignEditView.this.mediaData.getMediaList().getSelectedItemAt(index)).getMediaPath();
                    }

                    //check image and switch to preview
                    if (SignEditView.this.mediaData.getMediaList().removeItemIfMissing(items[position])){
                        ActivitySwitcher.switchToChatPhotoPreviewArray(SignEditView.this.signActivity,
                                position, items, 5);
                    }
                }

                else if (size >= 4){
                    SignEditView.this.signActivity.showFormattedMessage(R.string.max_upload_n_pic,
                            4);
                }

                else if (position != size){
                    //not the add-image cell, nothing to do
                }

                else{
                    // Without user data there is no enterprise setting to consult, so only a
                    // message is shown.
                    UserViewData self = SignEditView.this.signActivity.getMainApp().getUserViewData();

                    if (self == null){
                        SignEditView.this.signActivity.showMessageRes(R.string.not_get_enterprise_info);
                    }
                    else if (self.isSignLocalFlag(SignEditView.this.enterpriseId)){
                        SignEditView.this.showPhotoSourceDialog();
                    }
                    else{
                        ActivitySwitcher.switchToTakePhoto((BaseActivity) SignEditView.this.signActivity,
                                SignEditView.this.mediaData);
                    }
                }
            }
        });
    }

    /**
     * Offers two entries keyed 0 for the album and 1 for the camera, and the chosen index selects
     * the screen to open.
     */
    private void showPhotoSourceDialog(){
        HashList<Integer, String> list = new HashList<>();

        list.putLast(Integer.valueOf(0), this.activity.getStringRes(R.string.modify_head_icon_from_album));
        list.putLast(Integer.valueOf(1), this.activity.getStringRes(R.string.take_photo));

        new CommonDialog.Builder(this.activity)
                .setCancelType(2)
                .setListItems(list)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        if (index == 0) {
                            // Choosing the album first clears the current selection, so images
                            // already picked are dropped; the camera path keeps them.
                            if( SignEditView.this.mediaData.getMediaList()!=null ) {
                                SignEditView.this.mediaData.getMediaList().clean();
                            }
                            ActivitySwitcher.switchToPhotoAlbum((BaseActivity) SignEditView.this.signActivity,
                                    SignEditView.this.mediaData);
                        } else {
                            ActivitySwitcher.switchToTakePhoto((BaseActivity) SignEditView.this.signActivity,
                                    SignEditView.this.mediaData);
                        }
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                this.signActivity.onBackClicked();
                break;

            case R.id.item_first:
                this.signActivity.closeSoftInput(this.remarkEdit);

                if (this.signActivity.getMainApp().getNetworkMonitor().getState() == 0){
                    this.signActivity.showMessageRes(R.string.net_error_please_check);
                }

                else if (!this.checkLocationEnabled()){
                    // The location dialog is already showing, so the switch is left at once.
                    break;
                }

                else if (this.signTime <= 0){
                    this.signActivity.showMessageRes(R.string.checking_time_and_wait);

                    AppLogger.logInfo("sign~", "SignEditView(click commit button) check sign time again");
                    // Requests the time again; the reply handler fills signTime, and the user must
                    // tap again to commit.
                    this.signActivity.addTask(ItemListRequest.create(3));
                }

                else if (this.submitting > 0){
                    AppLogger.logInfo("sign~", "SignEditView(click commit button) size: " + this.submitting);

                    // Starting from 1, three more taps reach 4 and reset the counter to 0, so the
                    // fourth tap after a submit with no result can send again.
                    if (++this.submitting > 3){
                        this.submitting = 0;
                    }

                    this.signActivity.showMessageRes(R.string.submitting_sign_and_wait);
                }

                else if (TimeUtil.getElapsedSeconds() - this.signTime > 300){
                    new CommonDialog.Builder(this.signActivity)
                            .setCancelType(2)
                            .setMessageRes(R.string.is_continue_sign)
                            .setTipRes(R.string.sign)
                            .setBottomTipRes(R.string.cancel)
                            .setConfirmButton(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    SignEditView.this.submitSign();
                                    return true;
                                }
                            })
                            .setCancelButton(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    SignEditView.this.signActivity.onBackClicked();
                                    return true;
                                }
                            })
                            .show();
                }

                else {
                    this.submitSign();
                }
                break;
        }

        return true;
    }

    @Override
    public void onResumeView(){
        super.onResumeView();

        if (this.imageAdapter != null){
            // Redraws the grid so changes made to mediaData while another screen was in front show
            // up.
            this.imageAdapter.notifyDataChanged();
        }
    }

    @Override
    public void onReleaseView() {
        if (this.imageAdapter != null){
            this.imageAdapter.release();
        }

        // The listener is cleared before imageGrid is set to null below.
        this.imageGrid.setOnItemClickListener(null);

        if(this.mediaData != null){
            this.mediaData.release();
        }

        this.mediaData = null;
        // Also releases the app-wide image selection state shared with the picker screens.
        MainApp.getInstance().getImageSelectState().release();
        this.signActivity = null;
        this.timeView = null;
        this.remarkEdit = null;
        this.locationView = null;
        this.imageGrid = null;
        this.loadingDialog = null;
        this.imageAdapter = null;
        this.submitting = 0;
        this.signTime = -1;

        super.onReleaseView();
    }

    @Override
    protected void registerCallbacks() {
        this.registerHandler(29, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Each reply carries its data in the message bundle, and the sub-command picks the
                // branch.
                ItemListRequest request = ItemListRequest.fromBundle(msg.getData());
                String name;
                String path;
                int code;

                switch (request.getSubCMD()) {
                    case 5:
                        boolean isSuccess = request.isFlagged();
                        int enterpriseId = request.getMode();

                        // A result for another enterprise is ignored, and submitting and the
                        // loading dialog are left as they are.
                        if (enterpriseId != SignEditView.this.enterpriseId) {
                            AppLogger.logFatal("sign~", "SignEditView(SUB_SUBMIT_SIGN_RESULT) :enterprise id"
                                    + " not same " + enterpriseId + " , " + SignEditView.this.enterpriseId);

                            return;
                        }

                        // Cleared before the outcome is checked, so after a failure the user can
                        // commit again.
                        SignEditView.this.submitting = 0;
                        SignEditView.this.showLoading(false);

                        if (isSuccess){
                            StatisticsHelper.reportCount(10082, 0);

                            SignEditView.this.signActivity.showMessageRes(R.string.sign_success);
                            // On success the screen switches to the previous activity and then
                            // closes itself.
                            SignEditView.this.signActivity.switchToLastActivity();
                            SignEditView.this.signActivity.onBackPressed();
                        }
                        else{
                            SignEditView.this.signActivity.showMessageRes(R.string.sign_fail);
                        }
                        break;

                    case 3:
                        // Slot 0 of the weights holds the server time, shown in the pattern
                        // yyyy.MM.dd HH:mm.
                        SignEditView.this.signTime = request.getWeight(0);

                        AppLogger.logFatal("sign~", "SignEditView(SUB_GET_WEB_SIGN_TIME) : "+SignEditView.this.signTime);

                        SignEditView.this.timeView.setText(TimeUtil.formatSeconds(SignEditView.this.signTime, "yyyy.MM.dd HH:mm"));
                        break;

                    case 8:
                        name = request.getHost();
                        code = request.getRetry();
                        path = request.getUser();

                        AppLogger.logFatal("sign~", "SignEditView(SUB_UPLOAD_SIGN_IMAGE_RESULT) : " + code + " , " + name);

                        // On KIND_ONE the name is mapped to its uploaded path and shown at 100
                        // percent; any other code records the name through addCheckedPath and
                        // shows -1 percent.
                        if (code == ItemListRequest.KIND_ONE) {
                            SignEditView.this.mediaData.putPathMapping(name, path);

                            SignEditView.this.imageAdapter.updatePercent(name, 100);
                        }
                        else{
                            SignEditView.this.mediaData.addCheckedPath(name);

                            SignEditView.this.imageAdapter.updatePercent(name, -1);
                        }

                        break;

                    case 7:
                        name = request.getHost();
                        code = request.getPort();

                        AppLogger.logFatal("sign~", "SignEditView(SUB_UPLOAD_SIGN_IMAGE_PROGRESS) : " + code);

                        // The progress percent arrives in the port field and goes straight to the
                        // adapter.
                        SignEditView.this.imageAdapter.updatePercent(name, code);
                        break;
                }
            }
        });
    }

    /**
     * Three guards come before anything is sent: a location must be known, image uploads must be
     * finished, and the enterprise id must be set. Each guard shows a message and returns without
     * changing state.
     */
    private void submitSign() {
        PoiItem poi = this.signActivity.getMainApp().getLocationHolder().getPoiItem();

        if (poi == null) {
            this.signActivity.showMessageRes(R.string.position_is_wrong);
            AppLogger.logFatal("sign~", "SignEditView(submitSign) : sign location is null.");
            return;
        }

        // A null result means uploads are still pending, which blocks the submit.
        String[] paths = this.mediaData.getMappedPaths();

        if (paths == null) {
            this.signActivity.showMessageRes(R.string.is_uploading_sign_images);
            AppLogger.logFatal("sign~", "SignEditView(submitSign) : is uploading images");
            return;
        }

        if (this.enterpriseId == -1) {
            this.signActivity.showMessageRes(R.string.enterprise_data_error_exit_and_try_again);
            AppLogger.logFatal("sign~", "SignEditView(submitSign) : enterprise id error");
            return;
        }

        // Marked in flight before the request is queued, so taps that follow take the waiting
        // branch.
        this.submitting = 1;

        this.showLoading(true);

        ItemListRequest request = ItemListRequest.create(4);

        request.setMode(this.enterpriseId);
        // Sends the server time kept in signTime, not the device clock.
        request.setWeight(0, this.signTime);
        request.setLabel(0, this.remarkEdit.getText().toString());

        LatLonPoint point = poi.getLatLonPoint();

        // Longitude goes in the alias slot and latitude in the icon slot, so the receiver must
        // read them in that order.
        request.setAlias(0, String.valueOf(point.getLongitude()));
        request.setIcon(0, String.valueOf(point.getLatitude()));
        request.setColor(0, "");
        // Each missing address part is sent as an empty string rather than null.
        request.setHint(0, poi.getProvinceName() == null ? "" : poi.getProvinceName());
        request.setCaption(0, poi.getCityName() == null ? "" : poi.getCityName());
        request.setPrefix(0, poi.getAdName() == null ? "" : poi.getAdName());
        request.setSuffix(0, poi.getSnippet() == null ? "" : poi.getSnippet());
        request.setExtra(0, poi.toString() == null ? "" : poi.toString());

        // The request carries the mapped paths from getMappedPaths, which returned non-null above.
        request.setItems(paths);

        this.signActivity.addTask(request);
    }

    /**
     * Showing or hiding twice does nothing extra. The dialog is created on first use and kept for
     * later calls.
     */
    private void showLoading(boolean loading) {
        if (loading){
            if (this.loadingDialog == null){
                this.loadingDialog = new WaitDialog(this.signActivity);
            }

            if (this.loadingDialog.isShowing()){
                return;
            }

            // After 60 seconds the callback shows the network message if the device is offline,
            // and it always returns true.
            this.loadingDialog.showTimed(this.signActivity.getStringRes(R.string.company_contacts_loading),
                    60 * 1000, new WaitDialog.TimeoutCallback() {
                        @Override
                        public boolean shouldDismiss() {
                            if (SignEditView.this.signActivity.getMainApp().getNetworkMonitor().getState() == 0){
                                SignEditView.this.signActivity.showMessageRes(R.string.net_error_please_check);
                            }
                            return true;
                        }
                    });
        }
        else{
            // Hiding before any dialog exists, or while it is hidden, simply returns.
            if (this.loadingDialog == null){
                return;
            }

            if (!this.loadingDialog.isShowing()){
                return;
            }

            this.loadingDialog.dismiss();
        }
    }
}
