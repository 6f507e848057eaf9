/*
 * Fills a dialog body that lists approvers, with a header giving their count and the approval
 * mode, plus a back button that closes the hosting dialog. create stores the mode and the list
 * before inflating. onCreateView reads the list's size and passes the list to an
 * ApprovalUserAdapter, so a null list would throw there. The caller supplies the dialog through
 * setDialog.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.ApprovalUserAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.objects.crm.ApprovalItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.NpaLinearLayoutManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;

@ViewLayoutId(value = R.layout.crm_approval_user_dialog_view)
public class CRMApprovalUserDialogView extends BaseView {
    private List<ApprovalItem> approvers;
    private int approvalMode;
    /**
     * Hosting dialog, supplied after creation. The back button does nothing until it is set.
     */
    private CommonDialog dialog;

    public static CRMApprovalUserDialogView create(BaseActivity activity, List<ApprovalItem> items, int approverMode){
        CRMApprovalUserDialogView cRMApprovalUserDialogView = new CRMApprovalUserDialogView();
        cRMApprovalUserDialogView.setApprovalMode(approverMode);
        cRMApprovalUserDialogView.setApprovers(items);
        cRMApprovalUserDialogView.attachActivity(activity);
        cRMApprovalUserDialogView.inflateView();
        return cRMApprovalUserDialogView;
    }

    private void setApprovalMode(int approverMode){
        this.approvalMode = approverMode;
    }

    public void setDialog(CommonDialog dialog){
        this.dialog = dialog;
    }

    private void setApprovers(List<ApprovalItem> items){
        approvers = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        TextView numView = (TextView) rootView.findViewById(R.id.tvPersonNum);
        int resId = R.string.crm_approval_or;
        // Mode 2 selects the "and" text. Any other value keeps the "or" text.
        if(approvalMode == 2){
            resId = R.string.crm_approval_and;
        }
        // With three approvers, the header reads "共3人-" followed by the chosen mode text.
        numView.setText("共" + approvers.size() + "人-" + activity.getStringRes(resId));
        TextView backView = (TextView) rootView.findViewById(R.id.tvBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        // The adapter receives the same list object passed to create.
        ApprovalUserAdapter approvalUserAdapter = new ApprovalUserAdapter(activity,approvers);
        RecyclerView userList = (RecyclerView) rootView.findViewById(R.id.rvApprovalPerson);
        userList.setLayoutManager(new NpaLinearLayoutManager(activity));
        userList.setAdapter(approvalUserAdapter);
        return rootView;
    }
}
