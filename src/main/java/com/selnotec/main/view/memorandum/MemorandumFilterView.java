/*
 * Lists the memos that carry one label. attachActivity builds an adapter over the controller's
 * filtered memo list and registers a change listener under the key "3/". onResumeView filters that
 * list by labelId and refreshes it. Tapping a memo makes it the current memo and opens the rich
 * editor, while a long press offers to remove the label from that memo. Command 22 messages about
 * this label recreate the activity or update its title. getHeadLoader should be called before the
 * view resumes, because labelId otherwise stays 0.
 */
package com.selnotec.main.view.memorandum;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.HeaderFooterAdapter;
import com.selnotec.main.adapter.memo.MemoListAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.DividerItemDecoration;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.Memorandum;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class MemorandumFilterView extends BaseView
{
    private RecyclerView recyclerView = null;
    private MemorandumController memoController = null;
    private MemoListAdapter adapter = null;

    /**
     * Set through getHeadLoader; it selects which memos are shown and which label messages apply
     * to this view.
     */
    private int labelId = 0; // 记忆本Label ID

    public MemorandumFilterView()
    {
        setLayoutRes(R.layout.activity_memo_filter);
    }

    public static MemorandumFilterView newInstance(BaseActivity activity)
    {
        MemorandumFilterView view = new MemorandumFilterView();
        view.attachActivity(activity);
        return view;
    }

    /**
     * Despite the name, this stores the label id that the list is filtered by.
     */
    public void getHeadLoader(int loaderId)
    {
        labelId = loaderId;
    }

    /**
     * The adapter shares the controller's filtered list, so after filterByLabel a notify call is
     * enough to show the new contents. The "3/" listener stays registered until onReleaseView
     * removes it.
     */
    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        memoController = activity.getMainApp().getMemorandumController();
        MemoListAdapter.MemoListConfig itemConfig = new MemoListAdapter.MemoListConfig();
        // Labels are hidden on the rows because every row carries the same label.
        itemConfig.showLabels = false;
        adapter = new MemoListAdapter(this.activity, memoController.getFilteredMemos(), itemConfig);
        memoController.setListener("3/",
                new DataChangeListener()
                {
                    @Override
                    public void onDataChanged(boolean result)
                    {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onItemChanged(int start, int count, String msg)
                    {

                    }
                });
    }

    /**
     * Relies on attachActivity, called by newInstance, having created the adapter already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.rv_memo_pull_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1, R.drawable.cc_linearlayout_sep_vertical));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        setupItemListeners();
        return rootView;
    }

    @Override
    public void onResumeView()
    {
        // Filtering is skipped while isReusable() returns false.
        if(!isReusable()) return;

        AppLogger.logInfo("richEditText", "MemorandumFilterView filterMemo labelId=" + labelId);
        memoController.filterByLabel(labelId);
        adapter.notifyDataSetChanged();
    }

    private void setupItemListeners()
    {
        adapter.setItemListener(new HeaderFooterAdapter.HeaderFooterItemListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                // A null result is checked, so a position outside the filtered list does nothing.
                Memorandum memo = memoController.getFilteredMemo(position);
                if(memo == null) return;
                memoController.setCurrentMemoId(memo.getMemoId());
                ActivitySwitcher.switchToMemorandumRichEditText(activity, 1);
            }

            @Override
            public void onItemLongClick(View itemView, final int position)
            {
                // The menu has a single "remove" entry keyed by the row position. The idx reported
                // by the dialog is then used as the position in the filtered list.
                HashList<Integer, String> removeList = new HashList<>();
                removeList.putLast(position, activity.getStringRes(R.string.remove));
                new CommonDialog.Builder(activity).setCancelType(2)
                        .setListItems(removeList)
                        .setIndexListener(new CommonDialog.IndexListener()
                        {
                            @Override
                            public void onIndexSelected(int idx)
                            {
                                Memorandum memo = memoController.getFilteredMemo(idx);
                                // 清除标签相关信息
                                if(memo.removeLabel(labelId) != null && memo.getDataState() != 1)
                                {
                                    memoController.saveLabelsForMemo(activity, memo.getMemoId(), memo.getLabelList(), memo.getTitle());
                                }
                                memoController.getFilteredMemos().remove(memo.getMemoId());
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(22, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                MemorandumPM memoPM = MemorandumPM.genProcessMsg(msg.getData());
                switch(memoPM.getSubCMD())
                {
                    // Sub-command 35 about this label recreates the whole activity, and
                    // sub-command 36 sets the title to the label's new text; messages for other
                    // labels are ignored.
                    case 35 :

                        if(memoPM.getLabelId(0, 0) == labelId)
                        {
                            activity.recreate();
                        }
                        break;

                    case 36 :
                        if(memoPM.getLabelId(0, 0) == labelId)
                        {
                            activity.setTitle(memoPM.getLabelContent(0, 0));
                        }
                        break;
                }
            }
        });
    }

    /**
     * The listener must be removed here while memoController is still set, because the reference
     * is cleared just after.
     */
    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        memoController.removeListener("3/");
        recyclerView = null;
        memoController = null;
        adapter = null;
    }
}
