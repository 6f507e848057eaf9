/*
 * Holds contact rows for a friend screen. A hash-keyed cache of SettingItem objects feeds two
 * ordered lists: one filled from a friend id list and one from search results. Mode picks which of
 * the two callers see. The message handlers registered on an activity rebuild or patch these lists
 * from incoming packets and then raise data-change notices tagged "1". Because both lists only
 * hold items taken from the cache, an update to a cached item shows in whichever list contains it.
 * The static helpers check, request and respond to adding a friend.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupSettingProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchMembersPacket;
import com.selnotec.main.viewData.SettingItem;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Hashtable;

/**
 * 好友数据管理类
 */
public class FriendDataManager extends ListenerHolder {
    // 联系人缓存
    private Hashtable<String, SettingItem> friendCache = null;
    // 模式为1时使用的联系人列表
    private HashList<String, SettingItem> primaryList = null;
    // 搜索到的联系人
    private HashList<String, SettingItem> secondaryList = null;

    // 当前模式
    private int mode = 1;
    // 计数监听器
    private CountListener countListener = null;

    public FriendDataManager() {
        // 联系人缓存
        friendCache = new Hashtable<>();
        // 模式为1时使用的联系人列表
        primaryList = new HashList<>();
        // 搜索到的联系人
        secondaryList = new HashList<>();
    }

    private SettingItem onMemberDelete(String hashKey) {
        // Returns the cached item for the key, creating and caching a new one on a miss, so
        // repeated calls share one object.
        SettingItem si = friendCache.get(hashKey);
        if(si == null) {
            si = new SettingItem(hashKey);
            friendCache.put(hashKey, si);
        }

        return si;
    }

    private SettingItem getFriendById(int id) {
        // Friend ids are turned into hash keys of type 0 before the lookup.
        return onMemberDelete(ChatTarget.makeHashKey(0, id));
    }

    public HashList<String, SettingItem> currentList() {
        // Mode 1 selects the id list; any other mode selects the search results.
        return (mode == 1) ? primaryList : secondaryList;
    }

    public boolean containsFriend(int id) {
        String hashKey = ChatTarget.makeHashKey(0, id);
        // Checks only the current list, so the answer can change when the mode changes.
        return currentList().containsKey(hashKey);
    }

    public void setMode(int mode) {
        // Listeners are only notified when the mode actually changes.
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataChanged("1");
        }
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public static boolean checkFriendAllowed(final BaseActivity activity, final SettingItem si, final View.OnClickListener listener) {
        // Returns true only when the network is ready and the item is not visible. A visible item
        // shows a confirm dialog and returns false, so the caller does not go on at once.
        if (!activity.isNetworkReady()) {
            return false;
        }

        if (si.isVisible()) {
            new CommonDialog.Builder(activity).setTitleRes(R.string.add_black_list_member_to_friend_hint)
                    .setConfirmButtonRes(R.string.confirm,
                            new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    // On confirm the network is checked again. If it is ready, the
                                    // listener runs with a null view, and then a blacklist update
                                    // with false is sent for the item's index.
                                    if (!activity.isNetworkReady()) {
                                        return true;
                                    }

                                    if (listener != null) {
                                        listener.onClick(null);
                                    }

                                    BlackListManager.sendBlackListUpdate(activity, si.getIndex(), false);
                                    return true;
                                }
                            })
                    .setBottomTipRes(R.string.cancel).show();
            return false;
        }

        return true;
    }

    public static void sendFriendRequest(BaseActivity activity, String friendId) {
        SearchMembersPacket smp = SearchMembersPacket.createWithPrompt(1, friendId);
        activity.addTask(smp);
    }

    public static void handleAddResult(BaseActivity activity, int result, String target, String subscribe, String reason) {
        // Result 0 sends the add request directly with the subscribe key, and 1 opens the apply
        // screen with the reason. Results 2 and 3 show a message, and any other value does
        // nothing.
        switch (result) {
            case 0: {
                SearchMembersPacket smp = SearchMembersPacket.createWithPrompt(2, target);
                smp.setAddSpHashKey(subscribe);
                activity.addTask(smp);
            }
            break;
            case 1: {
                ActivitySwitcher.switchToSendFriendApply(activity, target, subscribe, reason);
            }
            break;
            case 2: {
                activity.showMessageRes(R.string.opp_size_not_allow_add);
            }
            break;
            case 3: {
                activity.showMessageRes(R.string.can_not_add_friend_hint);
            }
            break;
        }
    }

    public void registerMessageHandlers(BaseActivity activity) {
        activity.registerHandler(26, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupSettingProcess gsp = GroupSettingProcess.fromBundle(msg.getData());
                switch (gsp.getSubCMD()) {
                    case 0: {
                        int size = gsp.getCount();

                        // The id list is rebuilt in packet order from cached items, so items
                        // already patched by other handlers keep their data.
                        primaryList.clear();
                        for (int i = 0; i < size; i++) {
                            int fid = gsp.getFid(i);

                            SettingItem si = getFriendById(fid);
                            primaryList.putLast(si.getKey(), si);
                        }

                        notifyDataChanged("1");
                    }
                    break;
                }
            }
        });

        activity.registerHandler(3, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FriendSpMessage fmsg = FriendSpMessage.fromBundle(msg.getData());
                switch (fmsg.getSubCMD()) {
                    case 1: {
                        int friendId = fmsg.getFriendId();
                        String hashKey = ChatTarget.makeHashKey(0, friendId);

                        // Only friends already in the cache are updated; an unknown id is ignored
                        // and no notice is sent.
                        SettingItem si = friendCache.get(hashKey);
                        if (si == null) {
                            break;
                        }

                        si.setMinValue(0);
                        notifyWithText("1", hashKey);
                    }
                    break;
                }
            }
        });

        activity.registerHandler(15, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SearchMembersPacket smp = SearchMembersPacket.fromBundle(msg.getData());
                switch (smp.getSubCMD()) {
                    case 0: {
                        // The search list is rebuilt from scratch each time. Its items still come
                        // from the shared cache, so a contact found again reuses the same object
                        // and overwrites its fields.
                        secondaryList.clear();
                        int num = smp.getMemberNum();
                        for (int i = 0; i < num; i++) {
                            String hashKey = smp.getMember(i);
                            SettingItem si = onMemberDelete(hashKey);
                            si.setLabel(smp.getMemberName(i));
                            si.setMinValue(smp.getMemberIdentity(i));
                            si.setMaxValue(smp.getMemberVerify(i));
                            si.setVisible(smp.isServiceAccount());
                            si.setMode(smp.getServiceAccountFlag());

                            secondaryList.putLast(hashKey, si);
                        }

                        // The search type is stored on the application instance. The count
                        // listener hears the new size before the data-change notice goes out.
                        MainApp.getInstance().appFlags = smp.getSearchType();
                        if (countListener != null) {
                            countListener.onCountChanged(secondaryList.size());
                        }

                        notifyDataChanged("1");
                    }
                    break;
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage oimsg = ObjectInfoMessage.fromBundle(msg.getData());
                switch (oimsg.getSubCMD()) {
                    case 3: {
                        // getLevel gives the entry count here. Each entry updates an already
                        // cached item only, and each updated item gets its own notice with its
                        // key.
                        int num = oimsg.getLevel();
                        for (int i = 0; i < num; i++) {
                            String hashKey = oimsg.getText(i);
                            SettingItem si = friendCache.get(hashKey);
                            if (si == null) {
                                continue;
                            }

                            si.setMemo(oimsg.getIconUrl(i));
                            si.setHeadUrl(oimsg.getImageUrl(i));
                            si.setLabel(oimsg.getTitle(i));
                            si.setMinValue(oimsg.getScore(i));
                            si.setSelected(true);
                            notifyWithText("1", hashKey);
                        }
                    }
                    break;
                }
            }
        });
    }

    public interface CountListener {
        void onCountChanged(int count);
    }
}
