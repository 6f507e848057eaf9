/*
 * Shows one tab of a message's confirmation list: tab type 0 lists users who confirmed, with their
 * reply times, and type 1 lists those who have not. The parent MsgConfirmView creates one child
 * per tab through newInstance and gets the tab counts back through updateConfirmedCount and
 * updateUnconfirmedCount. Two command handlers fill the list. Command 57, sub-command 1, sets this
 * tab's id list and hands it to the adapter. Command 2, sub-command 3, turns detail records into
 * HeadViewData items and keeps only those whose index is in that id list. The id list must arrive
 * before the detail records for any item to match.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.MsgConfirmActivity;
import com.selnotec.main.adapter.MsgConfirmAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;

import java.util.ArrayList;

@ViewLayoutId(R.layout.view_msg_confirm_child)
@SuppressLint("ValidFragment")
public class MsgConfirmChildView extends BaseView {
    private MsgConfirmActivity confirmActivity = null;
    private RecyclerView recyclerView = null;
    private MsgConfirmAdapter adapter = null;
    /**
     * 0 selects the confirmed tab and 1 the unconfirmed tab; any other value takes the unconfirmed
     * branch in the command 57 handler but matches nothing in the command 2 handler.
     */
    private int tabType = 0;

    //已确认的用户
    private ArrayList<Integer> confirmedIds = new ArrayList<>();
    //未确认的用户
    private ArrayList<Integer> unconfirmedIds = new ArrayList<>();
    /**
     * Detail items accepted for this tab; the command 2 handler appends to it and passes the whole
     * list to the adapter.
     */
    private ArrayList<HeadViewData> matchedMsgs = new ArrayList<>();
    private MsgConfirmView confirmView;

    /**
     * onCreateView builds the adapter from confirmActivity and tabType, so the type and activity
     * are assigned before inflateView is called.
     */
    public static MsgConfirmChildView newInstance(MsgConfirmView parentView, int type) {
        MsgConfirmChildView child = new MsgConfirmChildView();
        child.setTabType(type);
        child.attachActivity(parentView.getBaseActivity());
        child.setConfirmView(parentView);
        child.inflateView();
        return child;
    }

    private void setConfirmView(MsgConfirmView confirmView) {
        this.confirmView = confirmView;
    }

    public void setTabType(int type) {
        this.tabType = type;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast throws ClassCastException unless the hosting activity is a MsgConfirmActivity.
        confirmActivity = (MsgConfirmActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(confirmActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new MsgConfirmAdapter(confirmActivity, tabType);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    protected void registerCallbacks() {
        //已确认的用户与确认回应时间,未确认的用户
        registerHandler(57, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                MessageAckPacket packet = MessageAckPacket.fromBundle(data);
                int subCMD = packet.getSubCMD();
                if (subCMD == 1) {
                    if (tabType == 0) {
                        // Builds two index-aligned lists: for a packet with 3 confirmed entries,
                        // position i (0 to 2) in each list holds the uid and reply time of the
                        // same entry, and the tab title shows 3.
                        int size = packet.getConfirmedNum();
                        // A fresh list replaces the old one, so ids from an earlier packet are not
                        // kept.
                        confirmedIds = new ArrayList<>();
                        ArrayList<Integer> confirmedTimes = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            int uid = packet.getConfirmedUid(i);
                            confirmedIds.add(uid);
                            int time = packet.getConfirmedTime(i);
                            confirmedTimes.add(time);
                        }

                        confirmView.updateConfirmedCount(size);
                        adapter.setUserIdsAndTimes(confirmedIds, confirmedTimes);
                    } else {
                        // This may yield null; the count then falls back to 0 and the command 2
                        // handler skips the containment check.
                        unconfirmedIds = packet.getUnconfirmedIds(0);
                        confirmView.updateUnconfirmedCount(unconfirmedIds != null ? unconfirmedIds.size() : 0);
                        adapter.setUserIds(unconfirmedIds);
                    }
                }
            }
        });

        //获取用户的详细信息
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                ObjectInfoMessage objInfo = ObjectInfoMessage.fromBundle(bundle);
                int subCMD = objInfo.getSubCMD();
                if (subCMD == 3) {
                    int objCount = objInfo.getLevel();
                    for (int i=0; i<objCount;i++) {
                        String nickname = objInfo.getText(i);
                        HeadViewData headViewData = new HeadViewData(nickname);
                        headViewData.setLabel(objInfo.getTitle(i));
                        headViewData.setSubtitle(objInfo.getUrl(i));
                        headViewData.setTitle(objInfo.getImageUrl(i));
                        headViewData.setMemo(objInfo.getIconUrl(i));
                        headViewData.setHeadUrl(objInfo.getNickname(i));
                        headViewData.setSelected(true);
                        // A record is kept only if its index is in this tab's id list, so a user
                        // listed for the other tab is ignored here.
                        if (tabType == 0 && confirmedIds.contains(headViewData.getIndex())) {
                            matchedMsgs.add(headViewData);
                        } else if (tabType == 1 && unconfirmedIds != null
                                && unconfirmedIds.contains(headViewData.getIndex())) {
                            matchedMsgs.add(headViewData);
                        }
                    }
                    adapter.setItems(matchedMsgs);
                }
            }
        });
    }
}
