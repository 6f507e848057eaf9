/*
 * Shows the details of one searched enterprise and offers either an apply button or an
 * already-applied notice with menu actions. A caller builds it through create and must pass the
 * enterprise to setEnterprise before onCreateView runs, because bindData reads it without a null
 * check. The enterprise's state decides which controls are shown. The apply button and the second
 * menu item both open the verification screen with the enterprise id. The first menu item queues
 * an EnterpriseProcess with sub command 2, and a router reply under code 41 with that same sub
 * command and enterprise id closes the screen.
 */
package com.selnotec.main.view.businessManagement;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.SearchEnterpriseDetailActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;

public class SearchEnterpriseDetailView extends BaseView {
    /**
     * Typed copy of the attached activity, set in attachActivity. bindData, the click handlers and
     * the callback all use it for menu items, string resources, queued tasks and closing.
     */
    private SearchEnterpriseDetailActivity detailActivity = null;
    private SearchedEnterprise enterprise = null;
    private int position = -1;

    private ImageView iconView = null;
    private TextView nameView = null;
    private TextView idView = null;
    private TextView adminNameView = null;
    private Button applyButton = null;
    private RelativeLayout applyedTipsLayout = null;

    public SearchEnterpriseDetailView() {
        setLayoutRes(R.layout.act_enterprise_detail);
    }

    /**
     * Attaching right away means the activity must be a SearchEnterpriseDetailActivity, or the
     * cast in attachActivity throws ClassCastException.
     */
    public static SearchEnterpriseDetailView create(BaseActivity activity) {
        SearchEnterpriseDetailView ret = new SearchEnterpriseDetailView();
        ret.attachActivity(activity);

        return ret;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        detailActivity = (SearchEnterpriseDetailActivity) activity;
    }

    public void setEnterprise(SearchedEnterprise enterprise) {
        this.enterprise = enterprise;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        iconView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        idView = (TextView) rootView.findViewById(R.id.tv_id);
        adminNameView = (TextView) rootView.findViewById(R.id.tv_admin_name);
        applyButton = (Button) rootView.findViewById(R.id.btn_apply);
        applyedTipsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_applyed_tips);

        // Data is bound only after every view has been looked up, because bindData writes straight
        // into those fields.
        bindData();
        setupClickListeners();
        return rootView;
    }

    private void bindData() {
        // A state of 0 keeps the apply button. Any other value, negative ones included, shows the
        // tips layout and enables menu items 0 and 1. In state 0 the menu items keep whatever
        // enabled state the menu helper already had.
        if (enterprise.getState() == 0) {
            applyButton.setVisibility(View.VISIBLE);
            applyedTipsLayout.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.GONE);
            applyedTipsLayout.setVisibility(View.VISIBLE);
            detailActivity.getMenuHelper().setItemEnabled(0, true);
            detailActivity.getMenuHelper().setItemEnabled(1, true);
        }
        // The icon string is parsed into a Uri and passed to the image engine's head loader, with
        // the activity as context.
        MainApp.getInstance().getImageEngine().loadUriHead(detailActivity, iconView, Uri.parse(enterprise.getIcon()));
        nameView.setText(enterprise.getName());
        // The id line is the prefix resource followed directly by the id, so a prefix of "No." and
        // an id of 1024 gives "No.1024".
        idView.setText(detailActivity.getStringRes(R.string.enterprise_number_prefix) + enterprise.getEnterpriseId());
        adminNameView.setText(detailActivity.getStringRes(R.string.admin) + ": " + enterprise.getAdminName());
    }

    private void setupClickListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToApplyEnterpriseVerify(detailActivity, enterprise.getEnterpriseId());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_first: {
                // The enterprise id travels in the region field of sub command 2. The matching
                // reply in registerCallbacks is what closes this screen, so nothing happens here
                // after the task is queued.
                EnterpriseProcess msg = EnterpriseProcess.ofSubCmd(2);
                msg.setRegion(enterprise.getEnterpriseId());

                detailActivity.addTask(msg);
            }
            break;

            case R.id.item_second:
                ActivitySwitcher.switchToApplyEnterpriseVerify(detailActivity, enterprise.getEnterpriseId());
                break;

            case android.R.id.home:
                detailActivity.onBackClicked();
                break;

            default:
                break;
        }

        // Every item, unhandled ones included, is reported as consumed.
        return true;
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess subMsg = EnterpriseProcess.fromBundle(msg.getData());
                // messages for other enterprises are ignored here
                if (enterprise.getEnterpriseId() != subMsg.getRegion()) {
                    return;
                }
                // Only sub command 2, the one sent from item_first, closes the screen. Other sub
                // commands for this enterprise are ignored.
                if (subMsg.getSubCMD() == 2) {
                    detailActivity.onBackClicked();
                }
            }
        });
    }
}
