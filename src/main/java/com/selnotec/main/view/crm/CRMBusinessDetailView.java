/*
 * Shows one CRM business: a state label, its name, info rows that depend on the state, and a tab
 * pager where each page holds one detail item. setBusiness queues subcommand 9 (business detail)
 * and 21 (detail list). Both answers arrive on command 47, which replaces businessItem, customData
 * or contractData and then redraws with refreshView or refreshSubView. Tabs are identified by keys
 * 0 to 5, with key 3 present only when the delivery switch is on, so buildTabKeys turns a pager
 * position into a key. Once a detail request fails for this business, isDeleted blocks tab
 * refreshes, tab reports and the action menu.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.crm.CRMBusinessDetailActivity;
import com.selnotec.main.adapter.ViewPagerAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.BusinessDetailListFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.detail.DetailItemBase;
import com.selnotec.main.objects.crm.createOrEdit.CRMBusinessContractData;
import com.selnotec.main.objects.crm.createOrEdit.CRMBusinessItemData;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.TabViewPager;
import com.selnotec.main.widget.crm.CRMLabelView;
import com.selnotec.main.widget.menu.expandmenu.BusinessExpandMenu;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@ViewLayoutId(R.layout.crm_business_detail)
public class CRMBusinessDetailView extends BaseView {

    private CRMLabelView stateView;
    private TextView nameView;
    /**
     * Hides the inherited activity field with the concrete activity type; assigned only in
     * attachActivity.
     */
    private CRMBusinessDetailActivity activity = null;
    private TabViewPager viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Current business; a successful subcommand 9 replaces it with the server copy, and subcommand
     * 51 updates its state in place.
     */
    private CRMBusinessItemData businessItem = null;
    /**
     * Contract info from the detail list, set only when that response holds exactly one entry.
     */
    private CRMBusinessContractData contractData = null;
    /**
     * Customer info from the detail response; refreshView builds no info rows until it is set.
     */
    private CRMCustomViewData customData = null;
    /**
     * Detail items by tab key, holding the first item built for each key; refreshSubView only
     * reaches items found here.
     */
    private SparseArray<DetailItemBase> subViews = null;
    private LinearLayout contentLayout;
    /**
     * Set when a detail request fails for this business id; nothing in this class clears it.
     */
    private boolean isDeleted = false;



    public static CRMBusinessDetailView create(BaseActivity activity){
        CRMBusinessDetailView view = new CRMBusinessDetailView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.attachActivity(activity);
            this.activity = (CRMBusinessDetailActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        stateView = (CRMLabelView) rootView.findViewById(R.id.stateView);
        nameView = (TextView) rootView.findViewById(R.id.businessNameTv);
        viewPager = (TabViewPager) rootView.findViewById(R.id.viewpagerTag);
        contentLayout = (LinearLayout)rootView.findViewById(R.id.businessContentTv);
        setupTabs();
        return rootView;
    }

    @Override
    public boolean handleKey(int id) {
        // True only when the id equals the CRM state's current follow id.
        return activity.getMainApp().getCrmMainState().getFollowId() == id;
    }

    private void setupTabs() {
        subViews = new SparseArray<>();
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setOnPageSelectedInterface(new TabViewPager.OnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // Reports are keyed by tab key, so a hidden delivery tab does not shift them.
                if (!isDeleted) {
                    switch (buildTabKeys().get(position)) {
                        case 2:
                            StatisticsHelper.reportCount(10460, 0);
                            break;
                        case 3:
                            StatisticsHelper.reportCount(10462, 0);
                            break;
                        case 4:
                            StatisticsHelper.reportCount(10461, 0);
                            break;
                    }
                    // After any report, both the business and the contract data are pushed to the
                    // current tab's item.
                    refreshSubView(businessItem);
                    refreshSubView(contractData);
                }
            }
        });
        pagerAdapter.setData(buildTabKeys(), new ViewPagerAdapter.ItemViewFactory() {
            @Override
            public BaseView createView(int index, Object key) {
                // Only the basic item (key 0) gets the business data at creation; other items wait
                // for refreshSubView.
                CRMBusinessDetailSubListView view = CRMBusinessDetailSubListView.create(activity);
                int id = (Integer)key;
                AppLogger.logTrace("dev_trace","CRMBusinessDetailView:onCreateView:117:index+"+index+",keyInt="+id);
                DetailItemBase target = view.createListItem(id);
                if((Integer)key == 0){
                    target.setBusinessData(businessItem);
                }

                // If a key is built again, the first item stays mapped and later ones get no
                // refreshes.
                if (subViews.get(id) == null) {
                    subViews.put(id, target);
                }
                return view;
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.updateTabs(buildTabTitles());
    }

    private void refreshSubView(Object data) {
        if (pagerAdapter != null) {
            // The adapter's current position, not the one given to onPageSelected, picks the item.
            // The data's runtime type picks the setter, and null or other types are ignored.
            int index = pagerAdapter.getCurrentPosition();
            if (index >= 0 && index <= buildTabKeys().size()) {
                int key = buildTabKeys().get(index);
                DetailItemBase subView = subViews.get(key);
                if (subView != null) {
                    if (data instanceof CRMBusinessItemData) {
                        CRMBusinessItemData resetData = ((CRMBusinessItemData) data);
                        subView.setBusinessData(resetData);
                    } else if (data instanceof CRMBusinessContractData) {
                        subView.setContractData(((CRMBusinessContractData) data));
                    }
                }
            }
        }

    }

    /**
     * A null business leaves the screen; otherwise the company id is set to the follow id before
     * both requests are queued, detail first.
     */
    public void setBusiness(CRMBusinessItemData business) {
        if (business == null) {
            activity.onBackClicked();
        } else {
            businessItem = business;
            businessItem.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());
            requestBusinessDetail();
            requestDetailList();
        }
    }

    private void requestDetailList() {

        // The filter carries the business id and follow id; the answer arrives as subcommand 21.
        BusinessDetailListFilter filter = new BusinessDetailListFilter(businessItem.getBusinessID(),
                activity.getMainApp().getCrmMainState().getFollowId(), 0, 0);
        ProcessMessage request = ProcessMessage.create(21);
        request.setFilter(filter);
        activity.addTask(request);
    }

    private void requestBusinessDetail() {
        if (businessItem != null) {
            // The answer arrives as subcommand 9.
            ProcessMessage request = ProcessMessage.create(9);
            request.setBusinessItem(0, businessItem);
            activity.addTask(request);
        }
    }

    /**
     * Takes a tab key, not a position: with delivery off, key 4 selects position 3 and key 3 is
     * ignored.
     */
    public void selectTab(int rid) {
        if (buildTabKeys().contains(rid)) {
            viewPager.setCurrentItem(buildTabKeys().indexOf(rid));
        }
    }

    /**
     * Does nothing until businessItem is set. A deleted business changes only the name and label
     * and keeps earlier rows; otherwise rows are rebuilt from scratch whenever customData is
     * present.
     */
    private void refreshView() {
        if (businessItem != null) {
            if (isDeleted) {
                nameView.setText(activity.getStringRes(R.string.business_already_delete));
                stateView.setColorAndTextRes(R.color.text_light_gray, R.string.already_delete);
            } else {
                refreshSubView(businessItem);
                stateView.setCRMState(businessItem.getState());
                nameView.setText(businessItem.getBusinessName());

                if (customData != null) {
                    contentLayout.removeAllViews();
                    String customName = customData.getCustomName();
                    // Custom state 2 appends the deprecated hint to the customer name.
                    if (customData.getCustomState() == 2) {
                        customName = customName  + activity.getStringRes(R.string.deprecated_hint);
                    }
                    contentLayout.addView(createInfoRow(R.string.association_client, customName));
                    contentLayout.addView(createInfoRow(R.string.charge_men, customData.getChargeName()));
                    // The two customer rows always come first; states outside 1 to 7 add nothing
                    // more.
                    switch (businessItem.getState()) {
                        case 1:
                            contentLayout.addView(createInfoRow(R.string.predict_sale_amount, businessItem.getPredictSaleNum()));
                            contentLayout.addView(createInfoRow(R.string.visit_count, String.valueOf(businessItem.getVisitCount())));
                            break;
                        case 2:
                            contentLayout.addView(createInfoRow(R.string.contract_amount_hint, businessItem.getContractAmount()));
                            contentLayout.addView(createInfoRow(R.string.product_num_hint,
                                    String.valueOf(businessItem.getContractProductCount())));
                            break;
                        case 3:
                        case 4:
                            contentLayout.addView(createInfoRow(R.string.already_delivery_count, String.valueOf(businessItem.getDeliveryCount())));
                            contentLayout.addView(createInfoRow(R.string.in_delivery_count,
                                    String.valueOf(businessItem.getContractProductCount() - businessItem.getDeliveryCount())));
                            break;
                        case 5:
                            contentLayout.addView(createInfoRow(R.string.already_payback_amount,
                                    formatMoney(businessItem.getReturnedMoney())));
                            contentLayout.addView(createInfoRow(R.string.in_payback_amount,
                                    formatMoney(Double.parseDouble(businessItem.getContractAmount()) - businessItem.getReturnedMoney())));
                            break;
                        case 6:
                            contentLayout.addView(createInfoRow(R.string.contract_amount_hint, businessItem.getContractAmount()));
                            contentLayout.addView(createInfoRow(R.string.already_payback_amount,
                                    formatMoney(businessItem.getReturnedMoney())));
                            break;
                        case 7:
                            // A null content gives a title-only row.
                            contentLayout.addView(createInfoRow(R.string.business_close_resume_in_edit_mode, null));
                            break;

                    }
                }

            }
        }
    }
    /**
     * BigDecimal.valueOf takes the double's shortest decimal string, then rounds half up to two
     * places; 0.125 gives 0.13, and 1.0E7 gives 10000000.00 without exponent form.
     */
    private String formatMoney(double org){
        BigDecimal bd = BigDecimal.valueOf(org);
        bd = bd.setScale(2,BigDecimal.ROUND_HALF_UP);
        return bd.toPlainString();
    }
    private LinearLayout createInfoRow(@StringRes int titleRid, String content) {
        String title = activity.getStringRes(titleRid);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, 14 above and below each row.
        layoutParams.setMargins(0, 14, 0, 14);
        layout.setLayoutParams(layoutParams);
        layout.addView(createInfoText(title));
        // Null or empty content adds no second text view.
        if(!TextUtils.isEmpty(content))
            layout.addView(createInfoText(content));
        return layout;
    }

    private TextView createInfoText(String text) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(activity);
        textView.setTextColor(activity.getColorRes(R.color.gray_stroke));
        // A bare number here is in scaled pixels.
        textView.setTextSize(14);
        textView.setGravity(Gravity.START);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        return textView;
    }

    /**
     * Must keep the same order and the same delivery check as buildTabKeys, so title i labels key
     * i; six tabs with delivery on, five otherwise.
     */
    private List<String> buildTabTitles() {
        List<String> titles = new ArrayList<>();
        titles.add(activity.getStringRes(R.string.detail));
        titles.add(activity.getStringRes(R.string.visitor_record));
        titles.add(activity.getStringRes(R.string.contract));
        if (activity.getMainApp().getCrmMainState().getDefaultModel().getDeliverySwitch()) {
            titles.add(activity.getStringRes(R.string.ship));
        }
        titles.add(activity.getStringRes(R.string.repaid));
        titles.add(activity.getStringRes(R.string.dynamic));
        return titles;
    }

    /**
     * Rebuilt on each call from the current delivery switch; with it off the list is 0, 1, 2, 4,
     * 5.
     */
    private List<Integer> buildTabKeys() {
        List<Integer> titles = new LinkedList<>();
        titles.add(0);
        titles.add(1);
        titles.add(2);
        if (activity.getMainApp().getCrmMainState().getDefaultModel().getDeliverySwitch()) {
            titles.add(3);
        }
        titles.add(4);
        titles.add(5);
        return titles;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the screen; the first item opens the business action menu unless the
        // business is deleted. Every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackClicked();
                break;
            case R.id.item_first:
                if (isDeleted) {
                    activity.showMessageRes(R.string.business_delete);
                } else {
                    BusinessExpandMenu.show(activity, activity.getMenuHelper(), businessItem, contractData);
                }
                break;
        }


        return true;
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage result = ProcessMessage.fromBundle(msg.getData());

                switch (result.getSubCMD()) {
                    case 9:
                        // A failure counts as deletion only when the response's oppo_id matches
                        // the shown business.
                        if (!result.isSuccess()) {
                            // 不成功，有可能商机已被删除了
                            if (result.getInt("oppo_id") == businessItem.getBusinessID()) {
                                activity.showMessageRes(R.string.business_delete);
                                isDeleted = true;
                            }
                        } else {
                            // The server copy replaces the local business, so client id, client
                            // name and company id are set on it again before the redraw.
                            customData = result.getCustomData();
                            businessItem = result.getBusinessItem(0);
                            businessItem.setClientID(customData.getId());
                            businessItem.setClientName(customData.getCustomName());
                            businessItem.setCompanyID(activity.getMainApp().getCrmMainState().getFollowId());
                        }
                        // Runs for both outcomes, so a deleted business shows its deleted label.
                        refreshView();
                        break;
                    case 21:
                        if (result.isSuccess()) {
                            int count = result.getCount();
                            // Only a single entry is read, under the class name plus 0 as key.
                            if (count==1) {
                                contractData = (CRMBusinessContractData) result.getSerializable(
                                        CRMBusinessContractData.class.getName() + 0);//获取合同信息
                                contractData.setClientID(businessItem.getClientID());//合同需要相关客户id,赋值
                            }
                            // Also runs when the count is not 1, pushing the previously stored
                            // contract, or nothing if it is still null.
                            refreshSubView(contractData);
                        }
                        break;
                    case 22:
                    // Both subcommands only trigger a fresh detail-list request.
                    case 23:
                        requestDetailList();
                        break;
                    case 51:
                        // The hint shows for every outcome; only operations 0 to 3 that succeed
                        // change the business.
                        activity.showMessage(result.getHint());
                        int opt = result.getInt("oppo_opt");
                        switch (opt) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                if (result.isSuccess()) {
                                    int state = result.getInt("oppo_state");
                                    int switchType = result.getInt("oppo_switch");
                                    // Switch type 2 forces state 7, which refreshView shows as a
                                    // single close/resume row.
                                    if (switchType == 2) {
                                        state = 7;
                                    }
                                    businessItem.setState(state);
                                    businessItem.setIsBusinessSwitch(switchType);
                                    refreshView();
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

}
