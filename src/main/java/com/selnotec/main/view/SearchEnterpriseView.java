/*
 * Runs an enterprise search screen with a text box, clear and search buttons, a result list backed
 * by the app's shared search manager, and a "no result" panel. Pressing search sends an
 * EnterpriseProcess task with sub-command 0 through the activity. Replies come back under command
 * 41 in registerCallbacks, which close the waiting dialog and choose between the list and the
 * empty panel. Row taps open a detail screen, and the apply button either opens verification or
 * sends a cancel task with sub-command 2. showLoading keeps one WaitDialog plus the current
 * request type, which its cancel and timeout callbacks read to decide what state to reset.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SearchEnterpriseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.SearchEnterpriseAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.other.SearchedEnterprise;
import com.selnotec.main.objmgr.list.EnterpriseSearchManager;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ConfirmDialogs;
import com.selnotec.main.widget.WaitDialog;

public class SearchEnterpriseView extends BaseView
{
    private SearchEnterpriseActivity searchActivity = null;
    private EnterpriseSearchManager enterpriseManager = null;
    private SearchEnterpriseAdapter enterpriseAdapter = null;
    /**
     * When true, updateResultVisibility shows the list and hides the no-result panel, and the
     * dialog callbacks leave searchKeyword alone.
     */
    private boolean searchFinished = false;
    /**
     * The search button sends no request while the box text equals this value; a cancelled or
     * timed-out search sets it back to null.
     */
    private String searchKeyword = null;
    /**
     * -1 means no request is waiting; 0 is search, 1 is apply and 2 is cancel-apply, matching the
     * dialog messages in showLoading.
     */
    private int pendingRequestType = -1;
    /**
     * Reset to -1 when an apply request (type 1) is cancelled or times out.
     */
    private int pendingApplyId = -1;

    private EditText searchEditText = null;
    private ImageView deleteButton = null;
    private TextView searchButton = null;
    private RecyclerView resultList = null;
    private RelativeLayout noResultLayout = null;
    private WaitDialog loadingDialog = null;

    public SearchEnterpriseView()
    {
        setLayoutRes(R.layout.add_enterprise_layout);
    }

    /**
     * Builds the view and attaches it in one step, so the manager and adapter exist before
     * onCreateView binds the list to them.
     */
    public static SearchEnterpriseView create(BaseActivity activity)
    {
        SearchEnterpriseView view = new SearchEnterpriseView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The cast throws ClassCastException if the activity is not a SearchEnterpriseActivity.
        searchActivity = (SearchEnterpriseActivity)activity;
        enterpriseManager = searchActivity.getMainApp().getEnterpriseSearchManager();
        // The adapter reads its rows from the shared manager, so every refresh below only needs
        // notifyDataSetChanged.
        enterpriseAdapter = new SearchEnterpriseAdapter(searchActivity, enterpriseManager);
        enterpriseManager.registerHandler(searchActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        searchEditText = (EditText)rootView.findViewById(R.id.et_text);
        deleteButton = (ImageView)rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView)rootView.findViewById(R.id.tv_search);
        resultList = (RecyclerView)rootView.findViewById(R.id.rv_content);
        LinearLayoutManager managerRvCommon = new LinearLayoutManager(searchActivity);
        managerRvCommon.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(managerRvCommon);
        resultList.setAdapter(enterpriseAdapter);
        noResultLayout = (RelativeLayout)rootView.findViewById(R.id.rl_layout_no_result);
        // The widgets must be looked up first, because bindListeners and updateViews dereference
        // every one of them.
        bindListeners();
        updateViews();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebinds every row from the manager's current data each time the screen returns to the
        // front.
        enterpriseAdapter.notifyDataSetChanged();
    }

    private void bindListeners()
    {
        enterpriseAdapter.setItemClickListener(new SearchEnterpriseAdapter.OnEnterpriseApplyListener()
        {
            @Override
            public void onApply(SearchedEnterprise enterprise)
            {
                // status 0: network unavailable
                if (searchActivity.getMainApp().getNetworkMonitor().getState() == 0)
                {
                    searchActivity.showMessage(searchActivity.getStringRes(R.string.net_error_please_check));
                }
                else
                {
                    // State 0 opens the apply-verification screen for this enterprise's id; state
                    // 1 sends a cancel task; any other state does nothing.
                    switch (enterprise.getState())
                    {
                        case 0:
                            ActivitySwitcher.switchToApplyEnterpriseVerify(searchActivity, enterprise.getEnterpriseId());
                            break;

                        case 1:
                            // cancel the pending application
                            showLoading(true, 2);
                            EnterpriseProcess process1 = EnterpriseProcess.ofSubCmd(2);
                            // The enterprise id is passed to the cancel task through setRegion.
                            process1.setRegion(enterprise.getEnterpriseId());
                            searchActivity.addTask(process1);
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // onReleaseView removes this listener by the same key, so the two strings must stay
        // identical.
        enterpriseManager.setListener("notify_conf_list",
                new ConfirmDialogs.DataChangeListener()
                {
                    @Override
                    public void onDataChanged(boolean hasData)
                    {
                        enterpriseAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int from, int size, String payload)
                    {

                    }
                });

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit, including programmatic ones such as the clear button's
                // setText.
                updateButtonStates();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing fires the TextWatcher, which then hides this button and disables
                // search.
                searchEditText.setText("");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (searchActivity.getMainApp().getNetworkMonitor().getState() == 0)
                {
                    searchActivity.showMessage(searchActivity.getStringRes(R.string.net_error_please_check));
                }
                else
                {
                    searchActivity.closeSoftInput(searchEditText);
                    // A null searchKeyword never equals the text, so the first search always goes
                    // out. The comparison uses the raw text, while the request carries the text
                    // after StringUtils.removeSpaces.
                    if (!searchEditText.getText().toString().equals(searchKeyword))
                    {
                        showLoading(true, 0);
                        String searchStr = StringUtils.removeSpaces(searchEditText.getText().toString());
                        EnterpriseProcess process = EnterpriseProcess.ofSubCmd(0);
                        process.setSearchStr(searchStr);
                        searchActivity.addTask(process);
                    }
                }
            }
        });

        // Rows whose id UserViewData.containsDay accepts open the enterprise detail screen with
        // mode 2; other rows open the search-detail screen with enterprise.copy().
        enterpriseAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                SearchedEnterprise enterprise = enterpriseManager.getEnterprise(position);
                int enterpriseId = enterprise.getEnterpriseId();
                UserViewData dataCenter = searchActivity.getMainApp().getUserViewData();
                if (dataCenter.containsDay(enterpriseId))
                {
                    ActivitySwitcher.switchToEnterpriseDetail(searchActivity, enterpriseId, 2);
                }
                else
                {
                    ActivitySwitcher.switchToSearchEnterpriseDetail(searchActivity, enterprise.copy());
                }
            }
            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
    }

    private void updateViews()
    {
        updateButtonStates();
        updateResultVisibility();
    }

    private void updateButtonStates()
    {
        // Example: an empty box hides the delete button and disables search, and typing "a" shows
        // and enables both.
        boolean buttonActive = searchEditText.getText().toString().length() > 0;
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // typing.
        deleteButton.setVisibility(buttonActive ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(buttonActive);
    }

    private void updateResultVisibility()
    {
        resultList.setVisibility(searchFinished ? View.VISIBLE : View.GONE);
        // Example: searchFinished false and searchKeyword null hides both views; searchKeyword
        // "abc" with searchFinished false shows the no-result panel.
        noResultLayout.setVisibility(TextUtils.isEmpty(searchKeyword) || searchFinished ? View.GONE : View.VISIBLE);
    }

    /**
     * Called on a search reply; exactly one of the list and the no-result panel ends up visible.
     */
    private void showResultList(boolean show)
    {
        resultList.setVisibility(show ? View.VISIBLE : View.GONE);
        noResultLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showLoading(boolean show, int requestType)
    {
        if (show)
        {
            if (loadingDialog == null)
            {
                loadingDialog = new WaitDialog(searchActivity);
            }
            if (loadingDialog.isShowing())
            {
                // A second request of the same type while the dialog is up returns early, so its
                // timer is not restarted. A different type dismisses the old dialog. Example: a
                // search (0) is showing and cancel-apply (2) starts, so the search dialog closes
                // and the cancel message appears.
                if (pendingRequestType == requestType)
                {
                    return;
                }
                loadingDialog.dismiss();
            }

            pendingRequestType = requestType;
            // An unknown request type shows the dialog with an empty message.
            String message = "";
            switch (pendingRequestType)
            {
                case 0:
                    message = searchActivity.getStringRes(R.string.searching_enterprise);
                    break;

                case 1:
                    message = searchActivity.getStringRes(R.string.applying_for_enterprise);
                    break;

                case 2:
                    message = searchActivity.getStringRes(R.string.cancel_apply_enterprise);
                    break;

                default:
                    break;
            }

            // The cancel callback resets state for the pending type, and the timeout callback also
            // shows a per-type timeout message. Both read pendingRequestType when they fire, not
            // when the dialog was opened.
            loadingDialog.showTimedCancelable(message, 5000, new WaitDialog.CancelCallback()
            {
                @Override
                public boolean shouldCancel()
                {
                    switch (pendingRequestType)
                    {
                        case 0:
                            if (!searchFinished)
                            {
                                searchKeyword = null;
                                updateResultVisibility();
                            }
                            break;

                        case 1:
                            pendingApplyId = -1;
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            }, new WaitDialog.TimeoutCallback()
            {
                @Override
                public boolean shouldDismiss()
                {
                    switch (pendingRequestType)
                    {
                        case 0:
                            if (!searchFinished)
                            {
                                searchActivity.showMessage(searchActivity.getStringRes(R.string.timeout_searching_enterprise));
                                searchKeyword = null;
                                updateResultVisibility();
                            }
                            break;

                        case 1:
                            searchActivity.showMessage(searchActivity.getStringRes(R.string.timeout_applying_for_enterprise));
                            pendingApplyId = -1;
                            break;

                        case 2:
                            searchActivity.showMessage(searchActivity.getStringRes(R.string.timeout_cancel_apply_for_enterprise));
                            break;

                        default:
                            break;
                    }
                    return true;
                }
            });
        }
        else
        {
            // Does nothing when no dialog was ever created or it has already closed.
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(41, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                Bundle data = msg.getData();
                EnterpriseProcess process = EnterpriseProcess.fromBundle(data);
                UserViewData dataCenter = activity.getMainApp().getUserViewData();

                // Sub-command 0 is the search reply, 2 is the cancel-application reply, and 4
                // feeds integer ids into UserViewData.
                switch (process.getSubCMD())
                {
                    case 0:
                        pendingRequestType = -1;
                        // pendingRequestType is cleared first so a later dialog callback finds no
                        // request; the type argument is ignored when hiding.
                        showLoading(false, pendingRequestType);
                        boolean hasData = process.getEnterprises().size() > 0;
                        // Example: a reply with zero enterprises calls showResultList(false), so
                        // the no-result panel appears.
                        showResultList(hasData);
                        break;

                    case 4:
                        if (process.getPageSize() > 0)
                        {
                            // The array is read only when the page size is positive; each entry is
                            // passed to addSetting as an Integer.
                            int[] users = process.getIntArray("20");
                            for (int user : users)
                            {
                                dataCenter.addSetting(Integer.valueOf(user));
                            }
                        }
                        break;

                    case 2:
                        pendingRequestType = -1;
                        showLoading(false, pendingRequestType);
                        searchActivity.showMessage(searchActivity.getStringRes(R.string.cancel_apply_enterprise_succeed));
                        break;

                    default:
                        break;
                }
            }
        });

        registerHandler(0, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                searchActivity.getMainApp().getUserViewData();
            }
        });
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        // The null check makes a second release a no-op, since the manager reference is dropped
        // after the listener added in bindListeners is removed.
        if (enterpriseManager != null)
        {
            enterpriseManager.removeListener("notify_conf_list");
            enterpriseManager = null;
        }
    }
}
