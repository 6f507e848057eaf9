/*
 * Shows memo labels with their memo counts in a ListView that has a header row, and lets the user
 * open, add, rename or delete them. attachActivity fills labelMap from the shared controller and
 * installs a label listener that refills or patches the map and redraws the adapter. onCreateView
 * adds the header and then the item listeners. Adding, renaming and deleting all require network
 * state 3. Each add uses the controller's minimum local label id and then lowers that id by one.
 */
package com.selnotec.main.view.memorandum;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.memo.MemoLabelAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.CounterItem;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;
import com.selnotec.main.widget.popup.EditDeleteMenu;

@ViewLayoutId(R.layout.activity_memo_label)
public class MemorandumLabelView
        extends BaseView
{
    private ListView labelListView = null;

    private MemoLabelAdapter labelAdapter = null;

    private MemorandumController memoManager = null;

    /**
     * Maps label id to CounterItem and backs labelAdapter. fillLabelCounts is always given this
     * same map instance.
     */
    private HashList<Integer, CounterItem> labelMap = new HashList<>();

    public static MemorandumLabelView create(BaseActivity activity)
    {
        MemorandumLabelView labelView = new MemorandumLabelView();

        labelView.attachActivity(activity);

        return labelView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        memoManager = activity.getMainApp().getMemorandumController();

        // The map is filled before the listener and adapter are created, so the adapter starts
        // with the current counts.
        memoManager.fillLabelCounts(labelMap);

        memoManager.setLabelListener(new MemorandumController.LabelListener()
        {
            // Changed and reloaded events both refill the whole map from the controller.
            @Override
            public void onLabelsChanged()
            {
                memoManager.fillLabelCounts(labelMap);

                labelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLabelsReloaded()
            {
                memoManager.fillLabelCounts(labelMap);

                labelAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLabelAdded(int labelId, String labelName)
            {
                // Only renames an entry that is already in the map; an unknown id waits for the
                // next full refill.
                CounterItem labelItem = labelMap.get(labelId);

                if (labelItem != null)
                {
                    labelItem.setName(labelName);

                    labelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLabelDeleted(int labelId)
            {
                CounterItem labelItem = labelMap.remove(labelId);

                // Redraws only if the id was actually in the map.
                if (labelItem != null)
                {
                    labelAdapter.notifyDataSetChanged();
                }
            }
        });

        // The adapter shares labelMap, so map changes appear after notifyDataSetChanged.
        labelAdapter = new MemoLabelAdapter(this.activity, labelMap);
    }

    @SuppressLint ("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        labelListView = (ListView) rootView.findViewById(R.id.labelLv);

        // The header is inflated without a parent, hence the lint suppression, and is added before
        // setAdapter. Header rows shift list positions, and both item listeners account for that.
        View headerView = activity.getLayoutInflater().inflate(R.layout.item_my_label, null);

        labelListView.addHeaderView(headerView);

        labelListView.setAdapter(labelAdapter);

        bindItemListeners();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                activity.onBackClicked();

                break;

            case R.id.item_first:

                // Adding needs network state 3. The dialog gets the controller's current minimum
                // local label id as the new id and an empty old name.
                if (activity.getMainApp().getNetworkMonitor().getState() != 3)
                {
                    activity.showMessageRes(R.string.net_error_please_check);
                }
                else
                {
                    showLabelDialog(memoManager.getMinLocalLabelId(), "", true);
                }

                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onResumeView()
    {
        // A fresh minimum id and label list are requested only when isReusable returns true; the
        // map is refilled from current controller data either way.
        if (isReusable())
        {
            memoManager.requestMinLocalLabelId(activity);

            memoManager.requestLabelList(activity);
        }

        memoManager.fillLabelCounts(labelMap);

        labelAdapter.notifyDataSetChanged();
    }

    private void bindItemListeners()
    {
        labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions below the header count belong to the header and are ignored.
                if (position - labelListView.getHeaderViewsCount() < 0)
                {
                    return;
                }

                CounterItem item = (CounterItem) parent.getItemAtPosition(position);

                // Labels with zero memos don't open the filter screen. Otherwise the adapter's row
                // id goes to the filter screen.
                if (item.getCount() == 0)
                {
                    return;
                }

                ActivitySwitcher.switchToMemorandumFilter(activity, (int) id);
            }
        });

        labelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id)
            {

                if (position - labelListView.getHeaderViewsCount() < 0)
                {
                    return true;
                }

                CounterItem item = (CounterItem) parent.getItemAtPosition(position);

                // The current name is captured so the rename dialog can prefill it and skip an
                // unchanged name.
                final String oldName = item.getName();

                EditDeleteMenu.create(activity, new BaseOptionMenu.OnSelectListener()
                {
                    @Override
                    public void onSelect(int position)
                    {
                        // Option 0 deletes and option 1 renames, each only with network state 3
                        // and using the row id as the label id.
                        switch (position)
                        {
                            case 0:

                                if (activity.getMainApp().getNetworkMonitor().getState() != 3)
                                {
                                    activity.showMessageRes(R.string.net_error_please_check);

                                    return;
                                }

                                memoManager.deleteLabel(activity, (int) id);

                                break;

                            case 1:

                                if (activity.getMainApp().getNetworkMonitor().getState() != 3)
                                {
                                    activity.showMessageRes(R.string.net_error_please_check);

                                    return;
                                }

                                showLabelDialog((int) id, oldName, false);

                                break;
                            default:
                                break;
                        }
                    }
                });

                return true;
            }
        });
    }

    /**
     * The same dialog serves adding and renaming. Input goes through a regex filter on the newline
     * pattern and a 20-byte limit.
     */
    private void showLabelDialog(final int labelId, final String oldName, final boolean isAdd)
    {
        new CommonDialog.Builder(activity)
                .setCancelType(1)
                .setTitleRes(isAdd ? R.string.add_label : R.string.edit_label)
                .setInput(null, isAdd ? null : oldName, new InputFilter[]{InputFilters.regexFilter("\n", null),
                        InputFilters.maxBytesFilter(20, null)}, null, 1)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(CommonDialog dlg)
                    {
                        String name = dlg.getInputText().trim();

                        // Only an empty trimmed name returns false. Every other branch returns
                        // true, including offline, unchanged and duplicate names, which send
                        // nothing.
                        if (TextUtils.isEmpty(name))
                        {
                            activity.showMessageRes(R.string.label_can_not_null);

                            return false;
                        }

                        if (activity.getMainApp().getNetworkMonitor().getState() != 3)
                        {
                            activity.showMessageRes(R.string.net_error_please_check);

                            return true;
                        }

                        // For an add, oldName is empty, so a trimmed non-empty name never matches
                        // here.
                        if (name.equals(oldName))
                        {
                            return true;
                        }

                        if (memoManager.isLabelExists(name))
                        {
                            activity.showMessageRes(R.string.label_already_exist);

                            return true;
                        }

                        if (isAdd)
                        {
                            StatisticsHelper.reportCount(10058, 0);

                            MemorandumPM mo = MemorandumPM.genPMAddLabel(labelId, name);

                            // The id passed in goes out with the add task, and the controller's
                            // minimum is lowered by one. For example, id 7 is sent and 6 is
                            // stored, so the next add gets a different id.
                            memoManager.setMinLocalLabelId(labelId - 1);

                            activity.addTask(mo);
                        }
                        else
                        {
                            MemorandumPM mo = MemorandumPM.genPMModLabel(labelId, name);

                            activity.addTask(mo);
                        }

                        return true;
                    }
                }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener()
        {
            @Override
            public boolean onClick(CommonDialog dlg)
            {
                return true;
            }
        }).show();
    }

    @Override
    public void onReleaseView()
    {
        super.onReleaseView();

        // The label listener is cleared before memoManager is dropped, so controller callbacks
        // stop reaching the map and adapter that are nulled next.
        memoManager.setLabelListener(null);

        memoManager = null;

        labelMap = null;

        labelAdapter = null;

        labelListView = null;
    }
}
