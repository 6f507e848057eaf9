/*
 * Shows company contacts grouped by department, with a floating-group expandable list of
 * departments on the left and a right-side drawer listing the members of the chosen department.
 * createView stores the contact manager before calling attachActivity, because attachActivity
 * passes that manager into the department adapter. onCreateView binds the widgets and hands them
 * both adapters, then registers listeners. The manager calls back through listeners registered
 * under keys "1" and "2" to redraw the department list or a single member row. Tapping a
 * department fills the member adapter and opens the drawer, and tapping a member asks the manager
 * to open that contact.
 */
package com.selnotec.main.view.companyContacts;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.CompanyContactsActivity;
import com.selnotec.main.adapter.company.CompanyExpandAdapter;
import com.selnotec.main.adapter.company.MemberRecyclerAdapter;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.CompanyContactManager;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ItemWrapper;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.Validator;

//////////////////////////////////////////////////////////////////////////////
//                                                                          //
// @class desc 在企业通讯录界面的主view(根据部门进行分组)                           //
//                                                                          //
//////////////////////////////////////////////////////////////////////////////
public class CompanyContactsByDepartmentView extends BaseView {

    /**
     * Read by attachActivity to build the department adapter, so it has to be assigned before that
     * call; it is nulled in onReleaseView.
     */
    private CompanyContactManager companyManager = null;            //企业通讯录管理器
    private CompanyExpandAdapter departmentAdapter = null;             //左边通讯录适配器
    private MemberRecyclerAdapter memberAdapter = null;                     //右侧成员适配器
    private DrawerLayout drawerLayout = null;                       //drawer组件
    private RelativeLayout rightPanel = null;                       //右侧panel容器
    private TextView departNameView, memberNumView;                 //部门名称、成员数
    private FloatingGroupExpandableListView expandableList;         //左边可展开的列
    private RecyclerView memberList;                                //成员列表：用recyclerView

    /**
     * 构造方法
     */
    public CompanyContactsByDepartmentView() {
        setLayoutRes(R.layout.act_company_contacts_by_department);
    }

    /**
     * 创建view
     * @param compManager - 企业通讯录管理器
     */
    public static CompanyContactsByDepartmentView createView(BaseActivity activity, CompanyContactManager compManager) {

        CompanyContactsByDepartmentView view = new CompanyContactsByDepartmentView();
        // Assigned ahead of attachActivity so the CompanyExpandAdapter created there receives this
        // manager rather than null.
        view.companyManager = compManager;
        view.attachActivity(activity);
        // Inflation comes only after the activity and both adapters are in place, because
        // onCreateView hands departmentAdapter and memberAdapter straight to the lists.
        view.inflateView();

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // Both adapters take this.activity, which the super call sets, so the super call must run
        // first.
        departmentAdapter = new CompanyExpandAdapter(this.activity, companyManager);
        memberAdapter = new MemberRecyclerAdapter(this.activity);
    }

    //view初始化
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_view);
        expandableList = (FloatingGroupExpandableListView) rootView.findViewById(R.id.glv_list);
        rightPanel = (RelativeLayout) rootView.findViewById(R.id.rl_right);

        //右侧panel容器布局
        memberList = (RecyclerView) rightPanel.findViewById(R.id.lv_member_list);
        memberList.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, a row redrawn through notifyMemberChanged updates in place
        // without a change animation.
        memberList.setItemAnimator(null);

        departNameView = (TextView) rightPanel.findViewById(R.id.tv_depart_name);
        memberNumView = (TextView) rightPanel.findViewById(R.id.tv_member_num);
        // The adapter keeps a reference to the list itself, and the floating-group list receives
        // it wrapped in WrapperExpandableListAdapter rather than directly.
        departmentAdapter.setExpandableListView(expandableList);
        expandableList.setAdapter(new WrapperExpandableListAdapter(departmentAdapter));
        memberList.setAdapter(memberAdapter);

        //设置listener
        setupListeners();

        return rootView;
    }

    /**
     * 设置listener
     */
    private void setupListeners() {

        //设置： 搜索处理
        ((CompanyContactsActivity)activity).setSearchHandler(new Validator() {
            @Override
            public boolean validate() {
                //若成员栏处于打开状态，则关闭
                if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT) ;
                    return true;
                } else {
                    return false;
                }
            }
        });

        //设置 : 刷新部门列表的监听器
        companyManager.setListener(String.valueOf(1), new DataChangeListener() {
            @Override
            public void onDataChanged(boolean goTop) {
                //刷新所有列表项
                if(departmentAdapter != null) departmentAdapter.notifyDataSetChanged();
            }
            @Override
            public void onItemChanged(int dataIndex, int listIndex, String data) {}

        });

        //设置： 刷新成员列表的监听器
        companyManager.setListener(String.valueOf(2), new DataChangeListener() {
            @Override
            public void onItemChanged(int dataIndex, int listIndex, String data) {
                //直接更新选中的成员位置
                if(memberAdapter != null)
                    memberAdapter.notifyMemberChanged(Integer.valueOf(data));
            }
            @Override
            public void onDataChanged(boolean goTop) {}
        });

        //左侧列表的点击监听器
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Only childPosition is used, mapped through expandPosition to an index in the
                // manager's current group tree; groupPosition and id are ignored.
                GroupTreeList departList = companyManager.getCurrentGroups();
                GroupNode departNode = departList.getItemAt(departList.expandPosition(childPosition));

                //记录部门名称与部门id
                if(departNode != null) {
                    // The node's index serves as the department id that selects which members are
                    // loaded.
                    showMemberView(departNode.getIndex(), departNode.getLabel());
                } else {
                    AppLogger.logError("companyContact~", "CompanyContactsByDepartmentView(onChildClick) : data is null");
                }

                // Returning true marks the click as consumed, even when no node was found.
                return true;
            }
        });

        //右侧成员栏的点击监听器
        memberAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // getMember may return null for the position, in which case the click is ignored.
                ItemWrapper wrapNode = memberAdapter.getMember(position);
                if(wrapNode != null) {
                    companyManager.openContactItem(activity, wrapNode.getNode());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        });
    }

    /**
     * 展示指定id的成员列表，并打开右侧栏：
     * @param departId - 部门id
     * @param departName - 部门名称
     */
    private void showMemberView(int departId, String departName) {

        // After onReleaseView memberAdapter is null, so a late call does nothing.
        if(memberAdapter != null) {
            AppLogger.logInfo("companyContact~", "CompanyContactsByDepartmentView(showMemberView) departId: " + departId);
            memberAdapter.setData(companyManager.getMemberSelections(departId), companyManager.getCurrentCompanyId());
            departNameView.setText(departName);
            // The count comes from memberAdapter.getItemCount() after setData, so the header shows
            // what the adapter actually holds, for example 12 when the department has twelve
            // member rows.
            memberNumView.setText(String.format(activity.getString(R.string.n_person), memberAdapter.getItemCount()));
            // The drawer opens only after the data and both header texts are set.
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    //view被展示时
    @Override
    public void onResumeView() {

        super.onResumeView();

        // When already loaded, the list is just redrawn; otherwise the network monitor state
        // decides: 3 requests a full department refresh, 0 shows the network error message, and
        // any other value shows a please-wait message.
        boolean hasLoaded = companyManager.isCurrentDeptLoaded();
        AppLogger.logFatal("companyContact~", "CompanyContactsByDepartmentView(onShow) : " + hasLoaded);

        if(hasLoaded) {
            departmentAdapter.notifyDataSetChanged();
        } else {

            //如果 网络是可用的，刷新数据，否则，showMsg网络不可用
            if( activity.getMainApp().getNetworkMonitor().getState() == 3 ) {

                companyManager.notifyRefreshAllByDepartment(activity);

            } else if(activity.getMainApp().getNetworkMonitor().getState() == 0) {
                activity.showMessageRes(R.string.net_error_please_check);
            } else {

                activity.showMessageRes(R.string.msg_loading_please_hold_on);
            }
        }
    }

    /**
     * 重新加载数据
     */
    public void reloadData() {

        boolean hasLoaded = companyManager.isCurrentDeptLoaded();
        AppLogger.logFatal("companyContact~", "CompanyContactsByLetterView(onShow) : " + hasLoaded);

        // The drawer closes whether or not a refresh follows; unlike onResumeView, no network
        // state is checked before the refresh is requested.
        closeMemberDrawer();

        if(!hasLoaded) {
            companyManager.notifyRefreshAllByDepartment(activity);
        }
    }

    /**
     * 关闭成员drawer
     */
    public void closeMemberDrawer() {

        // The null check makes this a no-op after onReleaseView.
        if(drawerLayout != null) drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    //界面释放
    @Override
    public void onReleaseView() {

        super.onReleaseView();

        // The manager listeners check each adapter for null before use, so nulling the adapters
        // here turns any later callback into a no-op.
        if(departmentAdapter != null) {
            departmentAdapter.release();
            departmentAdapter = null;
        }

        if(memberAdapter != null) {
            memberAdapter.release();
            memberAdapter = null;
        }

        drawerLayout = null;
        rightPanel = null;
        departNameView = null;
        memberList = null;
        companyManager = null;
        expandableList = null;
    }
}
