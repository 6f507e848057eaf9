/*
 * Shows the enterprises the user belongs to, or an empty state with create and search buttons,
 * together with a tip about enterprises awaiting verification. A ContactListMgr built from the
 * user's day map in attachActivity feeds both the adapter and refreshStatus. It calls back into
 * this view through listeners registered under the names "notify_list_change" and "notify_status".
 * Choosing an enterprise from the tip's dialog sends sub-command 16 and shows a loading dialog.
 * The message 41 handler then opens the returned URL in the web browser screen and hides the
 * dialog. If no user data exists when the activity is attached, the manager and adapter stay null,
 * listeners are never bound and refreshStatus does nothing.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.MainEnterpriseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.enterprise.ManagedEnterpriseAdapter;
import com.selnotec.main.adapter.enterprise.OnItemClickListener;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.organization.ContactListMgr;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DayDetail;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

@ViewLayoutId(R.layout.act_enterprise_status)
public class EnterpriseStatusView extends BaseView {

    /**
     * Unlike the other views, this one is inflated inside create, right after attaching, so the
     * layout exists before the pager asks for it.
     */
    static public EnterpriseStatusView create(BaseActivity ownerActivity) {
        EnterpriseStatusView view = new EnterpriseStatusView();
        view.attachActivity(ownerActivity);
        view.inflateView();
        return view;
    }

    private TextView tipView = null;
    private RecyclerView recyclerView = null;
    private LinearLayout listContainer = null;
    private MainEnterpriseActivity mainActivity = null;
    private ManagedEnterpriseAdapter adapter = null;
    /**
     * Owned by this view: created in attachActivity and released and nulled in onReleaseView,
     * after which refreshStatus becomes a no-op.
     */
    private ContactListMgr dataManager = null;
    private LinearLayout emptyLayout = null;
    private Button searchButton = null;
    private Button createButton = null;
    /**
     * Created lazily on the first showLoading(true) and reused for later requests.
     */
    private WaitDialogManager loadingDialog = null;

    @Override
    public void attachActivity(BaseActivity ownerActivity) {
        super.attachActivity(ownerActivity);

        mainActivity = (MainEnterpriseActivity) ownerActivity;
        UserViewData user = mainActivity.getMainApp().getUserViewData();
        if (user != null) {
            // The manager registers its message handlers on the activity, and the adapter reads
            // its rows from the same manager, so list and status always come from one data source.
            dataManager = new ContactListMgr(user.getDayMap());
            dataManager.registerMsgHandlers(mainActivity);
            adapter = new ManagedEnterpriseAdapter(mainActivity, dataManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_add_enterprise);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rvEnterprise);
        listContainer = (LinearLayout) rootView.findViewById(R.id.llEnterprise);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // When attachActivity found no user, the adapter passed here is null and the list shows no
        // rows.
        recyclerView.setAdapter(adapter);

        createButton = (Button) rootView.findViewById(R.id.btn_create_business);
        searchButton = (Button) rootView.findViewById(R.id.btn_search_business);
        tipView = (TextView) rootView.findViewById(R.id.verifyHintTv);
        refreshStatus();

        // Listeners are bound only when the adapter exists, which also means dataManager exists,
        // since both are created together.
        if (adapter != null) {
            bindListeners();
        }
        return rootView;
    }

    private void refreshStatus() {
        if (dataManager == null) {
            return;
        }
        // The list shows only when there is at least one cached enterprise and the account is not
        // personal. With three enterprises on a personal account, the empty layout is shown
        // instead.
        int companyCount = dataManager.getContactCache().size();
        boolean tag = companyCount > 0 && !mainActivity.getMainApp().getUserViewData().isPersonalAccount();
        listContainer.setVisibility(tag ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(tag ? View.GONE : View.VISIBLE);
        //加载需要验证的企业信息提示
        final LinkedList<DayViewData> enterprises = dataManager.getVisibleContacts();
        // The tip is shown only when getVisibleContacts returns a non-empty list; a null list
        // counts as empty.
        boolean needVerify = enterprises != null && enterprises.size() > 0;
        tipView.setVisibility(needVerify ? View.VISIBLE : View.GONE);
        if (needVerify) {
            String tip = mainActivity.getStringRes(R.string.not_verify_enterprise_info);
            String clickVerify = activity.getStringRes(R.string.click_verify);
            SpannableString tipSpan = new SpannableString(tip + clickVerify);
            // Colours only the appended "click to verify" part opaque red. For a 10-character tip
            // and a 4-character suffix, the span covers indices 10 to 14.
            tipSpan.setSpan(new ForegroundColorSpan(0xffff0000), tip.length(), tipSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipView.setText(tipSpan);
        }
    }

    private void bindListeners() {
        adapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StatisticsHelper.reportCount(10024, 0);
                // The position indexes the manager's contact cache, so the cache and the adapter
                // must list enterprises in the same order.
                DayViewData viewData = dataManager.getContactCache().getAt(position);
                ActivitySwitcher.switchToEnterpriseDetail(mainActivity, viewData.getDayNumber(), 2);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int companyId) {
                // Opens business management only when checkEnterpriseAccess returns false for that
                // company id.
                if (!mainActivity.getMainApp().checkEnterpriseAccess(companyId)) {
                    ActivitySwitcher.switchToBusinessManagement(mainActivity, companyId);
                }
            }
        });

        // "notify_list_change" only redraws the rows, while "notify_status" below recomputes which
        // layout and tip are visible; both ignore per-item changes.
        dataManager.setListener("notify_list_change", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isSearch) {
                AppLogger.logFatal("debugTest", "YGD EnterpriseStatusView(notifyDataSetChanged) : ");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int dayMonth, int dayId, String extra) {
            }
        });

        dataManager.setListener("notify_status", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isSearch) {
                refreshStatus();
            }

            @Override
            public void onItemChanged(int dayMonth, int dayId, String extra) {
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToCreateCompany(activity);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySwitcher.switchToSearchEnterprise(activity, 1);
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched again at click time and captured as final, so a dialog index
                // always maps back to the same list its titles came from.
                final LinkedList<DayViewData> enterprises = dataManager.getVisibleContacts();
                if (enterprises == null || enterprises.size() == 0) {
                    AppLogger.logError("mirror_zh", "EnterpriseStatusView:onClick:187:enterprises data error!!");
                    return;
                }
                String[] items = new String[enterprises.size()];
                for (int i = 0; i < enterprises.size(); i++) {
                    items[i] = (enterprises.get(i)).getDetail().getTitle();
                }
                new CommonDialog.Builder(mainActivity).setCancelType(2)
                        .setTitleRes(R.string.select_enterprise).setItems(items)
                        .setSelectionListener(new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] indexArray) {
                                AppLogger.logTrace("debugTest", "CommonSettingView:onListSelection:94:indexArray="
                                        + Arrays.toString(indexArray));

                                // Only a single selected index sends a request; any other
                                // selection length is logged and ignored.
                                if (indexArray.length == 1) {
                                    showLoading(true);
                                    int index = indexArray[0];
                                    DayDetail detail = (enterprises.get(index)).getDetail();
                                    // 请求所选企业的验证链接
                                    EnterpriseProcess process = EnterpriseProcess.ofSubCmd(16);
                                    process.setRegion(detail.getDayId());
                                    process.setTitle(detail.getTitle());
                                    process.setMode(detail.getFlag());
                                    activity.addTask(process);
                                } else {
                                    AppLogger.logError("debugTest",
                                            "CommonSettingView:onListSelection:99:indexArray error");
                                }
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void registerCallbacks() {
        // Reacts only to sub-command 16 replies, and all other sub-commands on message 41 are
        // ignored.
        registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess process = EnterpriseProcess.fromBundle(msg.getData());
                if (process.getSubCMD() == 16) {
                    String retString = process.getReturnString();
                    AppLogger.logTrace("mirror_zh", "EnterpriseStatusView:onBackGroundMsg:238:retString=" + retString);
                    try {
                        JSONObject retObj = new JSONObject(retString);
                        // optInt returns 0 when "result" is missing, so a reply without that key
                        // is treated as success and its "url" is opened.
                        int result = retObj.optInt("result");
                        if (result == 0) {
                            String verifyUrl = retObj.optString("url");
                            ActivitySwitcher.switchToWebBrowser(activity, verifyUrl, "",
                                    16, false, false);
                        }
                    } catch (JSONException e) {
                        AppLogger.logError("mirror_zh", "EnterpriseStatusView:onBackGroundMsg:247:retString=" + retString);
                        e.printStackTrace();
                    }
                    // Runs after both a successful parse and a JSONException, so the loading
                    // dialog is hidden in either case.
                    showLoading(false);
                }
            }
        });
    }

    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialogManager(mainActivity);
            }
            // Dismissing an already showing dialog before showing it again restarts its timer for
            // the new request instead of stacking dialogs.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The timing argument is 10 * 1000. The cancel guard always allows the user to cancel.
            // On timeout, the guard shows the "operation overtime" message and returns true.
            loadingDialog.showTimingCancelable(
                    mainActivity.getStringRes(R.string.the_data_is_loading_please_wait), 10 * 1000,
                    new WaitDialogManager.CancelGuard() {
                        @Override
                        public boolean canCancel() {
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard() {
                        @Override
                        public boolean canStop() {
                            mainActivity.showMessage(mainActivity.getStringRes(R.string.remind_opt_overtime));
                            return true;
                        }
                    });
        } else {
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onResumeView() {
        AppLogger.logFatal("debugTest", "YGD EnterpriseStatusView(onShow) : ");
        // Recomputes the empty or list layout and redraws the rows each time the page is shown, so
        // returning from create or search screens reflects new data.
        refreshStatus();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        recyclerView = null;
        emptyLayout = null;
        createButton = null;
        searchButton = null;
        // The dialog reference is dropped only when it was showing; a hidden dialog object is
        // kept.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (dataManager != null) {
            dataManager.release();
        }
        dataManager = null;
    }
}
