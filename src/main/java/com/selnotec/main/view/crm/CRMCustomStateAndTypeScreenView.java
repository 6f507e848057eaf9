/*
 * Builds the filter panel for the customer list: four status buttons and four scope buttons record
 * a pending status, scope and switch value, and nothing reaches the list until Confirm copies them
 * into the CustomListFilter taken from the CustomListManager and asks the CRMMainActivity host to
 * refresh. Clicks on the eight option buttons all go to onClick, which updates the three ints and
 * then restyles the affected row. Reset clears the values locally and restores the default
 * highlight on All. create must run attachActivity before inflating, since onCreateView inflates
 * the layout with the activity.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.crm.CRMMainActivity;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.objmgr.crm.CustomListManager;
import com.selnotec.main.view.BaseView;

public class CRMCustomStateAndTypeScreenView extends BaseView implements View.OnClickListener
{
    /**
     * Read only when Confirm is clicked, so it may be set after inflation as create does, but it
     * must be set before that click.
     */
    private CustomListManager filterSource;

    private TextView tvNotDeal, tvFollow, tvLost, tvDeprecated, tvAllCustom, tvMyCustom,
            tvPublicCustom, tvAllocationCustom, tvReset, tvConfirm;

    /**
     * The same object as activity, cast once so Confirm can call canPrepareRefresh; attaching any
     * other activity type throws ClassCastException.
     */
    private CRMMainActivity mainActivity;

    /**
     * Pending status: 0 for none, or 1, 2 or 4 as set by tvNotDeal, tvFollow and tvLost;
     * tvDeprecated leaves it at 0.
     */
    private int customState = 0;
    /**
     * Pending scope: 0 for tvAllCustom, 1 tvMyCustom, 2 tvPublicCustom, 3 tvAllocationCustom; the
     * starting 0 matches the All highlight set in onCreateView.
     */
    private int customScope = 0;
    /**
     * 0 when no status is chosen, 1 when one of the three customState buttons is chosen, 2 when
     * tvDeprecated is chosen.
     */
    private int customSwitch = 0;

    /**
     * Order matters: attachActivity runs before inflateView so onCreateView has the activity, and
     * the root view is returned rather than the instance.
     */
    public static View create(BaseActivity activity, CustomListManager filterSource) {
        CRMCustomStateAndTypeScreenView instance = new CRMCustomStateAndTypeScreenView();
        instance.attachActivity(activity);
        instance.inflateView();
        instance.setFilterSource(filterSource);
        return instance.rootView;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        mainActivity = ((CRMMainActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates directly instead of calling the superclass, so rootView is assigned here for
        // create to return.
        rootView = View.inflate(activity, R.layout.crm_custom_screen, null);
        tvNotDeal = (TextView) rootView.findViewById(R.id.tvNotDeal);
        tvFollow = (TextView) rootView.findViewById(R.id.tvFollow);
        tvDeprecated = (TextView) rootView.findViewById(R.id.tvDeprecated);
        tvLost = (TextView) rootView.findViewById(R.id.tvLost);

        tvAllCustom = (TextView) rootView.findViewById(R.id.tvAllCustom);
        tvMyCustom = (TextView) rootView.findViewById(R.id.tvMyCustom);
        tvPublicCustom = (TextView) rootView.findViewById(R.id.tvPublicCustom);
        tvAllocationCustom = (TextView) rootView.findViewById(R.id.tvAllocationCustom);

        tvReset = (TextView) rootView.findViewById(R.id.tvReset);
        tvConfirm = (TextView) rootView.findViewById(R.id.tvConfirm);

        // 设置默认样式
        tvAllCustom.setBackgroundResource(R.drawable.crm_screen_btn_select);

        // Listeners are bound only after all ten views are found, since the Reset handler touches
        // every option button.
        bindListeners();

        return rootView;
    }

    // 为相应控件绑定监听器
    private void bindListeners() {
        tvFollow.setOnClickListener(this);
        tvNotDeal.setOnClickListener(this);
        tvDeprecated.setOnClickListener(this);
        tvLost.setOnClickListener(this);

        tvAllCustom.setOnClickListener(this);
        tvMyCustom.setOnClickListener(this);
        tvPublicCustom.setOnClickListener(this);
        tvAllocationCustom.setOnClickListener(this);

        // 重置过滤条件
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset only clears the pending values and styles; the manager's filter keeps its
                // old values until Confirm is clicked.
                resetTypeButtons();
                resetScopeButtons();

                customState = 0;
                customScope = 0;
                customSwitch = 0;

                // Both rows were just set to unselected, so All is highlighted again to match
                // customScope 0.
                tvAllCustom.setBackgroundResource(R.drawable.crm_screen_btn_select);
            }
        });

        // 设置过滤条件
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter is fetched at click time and all three values are overwritten
                // together, so Confirm after Reset writes 0, 0 and 0.
                CustomListFilter filter = filterSource.getListFilter();
                filter.setCustomState(customState);    // 设置客户状态
                filter.setCustomScope(customScope);    // 设置客户范围
                filter.setCustomSwitch(customSwitch);    // 设置切换标志

                // 刷新界面
                mainActivity.canPrepareRefresh();
            }
        });
    }

    public void setFilterSource(CustomListManager filterSource) {
        this.filterSource = filterSource;
    }

    /**
     * Status buttons toggle: tapping tvFollow with customState 0 sets state 2 and switch 1 and
     * highlights it, and tapping it again returns both to 0 and leaves the status row unselected.
     * Tapping a different status button replaces the previous choice. Scope buttons do not toggle:
     * tapping the current scope keeps it selected. isCustomStatus stays null for scope buttons and
     * otherwise tells whether the tapped status is now selected.
     */
    @Override
    public void onClick(View v) {
        // 是否是客户类型位
        Boolean isCustomStatus = null;

        // 更新状态
        switch (v.getId()) {
            case R.id.tvNotDeal: {    // 未成交
                if (customState == 1) {
                    customState = 0;
                    customSwitch = 0;
                    isCustomStatus = false;
                } else {
                    customState = 1;
                    customSwitch = 1;
                    isCustomStatus = true;
                }
                break;
            }

            case R.id.tvFollow: {    // 跟单中
                if (customState == 2) {
                    customState = 0;
                    customSwitch = 0;
                    isCustomStatus = false;
                } else {
                    customState = 2;
                    customSwitch = 1;
                    isCustomStatus = true;
                }
                break;
            }

            case R.id.tvDeprecated: {    // 作废
                // Deprecated is recorded only in customSwitch, with customState 0, so its toggle
                // test reads customSwitch; choosing it after Follow gives state 0 and switch 2.
                if (customSwitch == 2) {
                    customState = 0;
                    customSwitch = 0;
                    isCustomStatus = false;
                } else {
                    customState = 0;
                    customSwitch = 2;
                    isCustomStatus = true;
                }
                break;
            }

            case R.id.tvLost: {    // 丢失
                if (customState == 4) {
                    customState = 0;
                    customSwitch = 0;
                    isCustomStatus = false;
                } else {
                    customState = 4;
                    customSwitch = 1;
                    isCustomStatus = true;
                }
                break;
            }

            case R.id.tvAllCustom: {    // 所有
                customScope = 0;
                break;
            }

            case R.id.tvMyCustom: {    // 我的
                customScope = 1;
                break;
            }

            case R.id.tvPublicCustom: {    // 公海
                customScope = 2;
                break;
            }

            case R.id.tvAllocationCustom: {    // 分配
                customScope = 3;
                break;
            }
        }

        // 更新样式
        if (isCustomStatus != null) {
            // The status row is cleared first, so at most one status button is highlighted and
            // none after a deselect.
            resetTypeButtons();

            if (isCustomStatus) {
                v.setBackgroundResource(R.drawable.crm_screen_btn_select);
            }
        } else {
            // Exactly one scope is always chosen, so the row is cleared and the tapped button is
            // highlighted.
            resetScopeButtons();
            v.setBackgroundResource(R.drawable.crm_screen_btn_select);
        }
    }

    /** 重置客户类型按钮样式（未选择状态） */
    public void resetTypeButtons() {
        // Changes only the styling; customState and customSwitch are left as they are.
        tvFollow.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvNotDeal.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvDeprecated.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvLost.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
    }

    /** 重置客户范围按钮样式（未选择状态） */
    public void resetScopeButtons() {
        // Changes only the styling; customScope is left as it is.
        tvAllCustom.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvMyCustom.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvPublicCustom.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
        tvAllocationCustom.setBackgroundResource(R.drawable.crm_screen_btn_unselect);
    }
}
