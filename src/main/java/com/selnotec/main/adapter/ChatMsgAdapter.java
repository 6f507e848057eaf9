/*
 * Feeds a chat screen's expandable list, where each group is a header row (a time label, or a
 * spinning refresh icon for two special group ids) and each child is one chat message bound
 * through ChatMsgHolder. The messages come from the shared ChatMsgManager2's current list; the
 * list view is attached later through setListView, and most methods do nothing until it is set.
 * Loading older history runs as a small state machine: startRefresh adds a loading group and arms
 * a 6-second timeout, requestMoreMessages asks the loader for history, updateScrollAnchor saves
 * where to land, and finishRefresh removes the loading group and restores the position. Jumps to
 * the last message retry through JumpHandler until the list reaches the bottom, and clicks on text
 * rows go to a double-click detector that opens an excerpt screen. release drops all references
 * once the screen is done.
 */
package com.selnotec.main.adapter;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.CCExpListView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.other.ReadStateUpdater;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.RankBoard;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.PhotoProgressView;
import com.selnotec.main.widget.chatitem.ChatMsgHolder;
import com.selnotec.main.widget.chatitem.TextMsgHolder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ChatMsgAdapter extends BaseExpandableListAdapter {
    /**
     * Detects two clicks on the same message within 500 ms; it keeps only the last clicked message
     * and time, so a click on a different message restarts detection.
     */
    private static class DoubleClickManager {
        private interface DoubleClickListener {
            void onDoubleClick(ChatMsgViewData msgData);
        }

        private ChatMsgViewData lastData = null;
        private long lastClickTime = 0;
        private DoubleClickListener listener = null;

        void setListener(DoubleClickListener l) {
            listener = l;
        }

        /**
         * Chooses between reset, first click and second click. Example: clicks on message A at t=0
         * and t=300 ms give an offset of 300, which fires the listener; a third click at t=600
         * gives 300 again and fires once more, because lastData is kept and only the time moves
         * forward. A click on message B in between replaces lastData and restarts the timing.
         */
        void onMessageClicked(ChatMsgViewData data) {
            // A null message, or an id different from the remembered one, starts over with the new
            // message as the reference; a null lastData with a non-null message falls through to
            // the checks below.
            if (data == null || (lastData != null && !lastData.getMsgId().equals(data.getMsgId()))) {
                lastData = data;
                lastClickTime = System.currentTimeMillis();
                AppLogger.logError(
                        "MsgDoubleClickMgr, reset, oldData=" + (lastData == null ? "null" : lastData.getMsgId()) +
                                ", newData=" + (data == null ? "null" : data.getMsgId())
                );
                return;
            }

            // Messages of types 4, 5 and 7 never trigger a double click, and they also make the
            // detector forget any remembered message.
            if (data.getMsgType() == 4 || data.getMsgType() == 7 || data.getMsgType() == 5) {
                lastData = null;
                lastClickTime = 0;
                AppLogger.logError("MsgDoubleClickMgr, reset, unsupportedType, " + data.getMsgId() + ", type=" + data.getMsgType());
                return;
            }

            if (lastData == null) {
                lastData = data;
                lastClickTime = System.currentTimeMillis();
                AppLogger.logError("MsgDoubleClickMgr, firstClick, data=" + lastData.getMsgId() + ", time=" + lastClickTime);
                return;
            }

            long offset = System.currentTimeMillis() - lastClickTime;
            // An offset of 0 is not counted, and slower clicks only refresh the time below, so the
            // next click is measured from this one.
            if (offset > 0 && offset <= 500) {
                if (listener != null) {
                    listener.onDoubleClick(lastData);
                }
            }

            lastClickTime = System.currentTimeMillis();
            AppLogger.logError("MsgDoubleClickMgr, activateDoubleClick, timeOffset=" + offset + "ms.");
        }
    }

    /**
     * Holds the adapter weakly so queued messages do not keep it alive; once the adapter is gone,
     * the next message drops everything still queued.
     */
    static class JumpHandler extends Handler {
        private WeakReference<ChatMsgAdapter> adapterRef;

        JumpHandler(ChatMsgAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatMsgAdapter adapter = adapterRef.get();
            if (adapter == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            // Code 1 is sent by jumpToLast and jumpToLastAdjusted to retry the jump after another
            // 50 ms.
            if (msg.what == 1) {
                //jump to last item.
                adapter.jumpToLast(true, 50);
            }
        }
    }

    /**
     * Non-static so the ChatMsgHolder it builds can get the adapter's activity and the adapter
     * itself; it is stored as the row's tag, which getBoundViewHelpers checks to tell message rows
     * from header rows.
     */
    class MsgViewHolder {
        private View itemView;
        private ChatMsgHolder itemHelper;
        private ChatMsgViewData data = null;

        MsgViewHolder(View view) {
            itemView = view;
            itemHelper = new ChatMsgHolder(activity, ChatMsgAdapter.this, itemView);
        }

        void bind(ChatMsgViewData d) {
            data = d;
            itemHelper.bind(d);
        }
    }

    /**
     * Binds a group header row: the time label, plus a refresh icon that spins while the group is
     * a loading group.
     */
    class TimeViewHolder {
        private TextView timeText;
        private ImageView refreshIcon;
        private Animation rotateAnimation = null;
        private Matrix rotateMatrix = null;

        TimeViewHolder(View view) {
            timeText = view.findViewById(R.id.time);
            refreshIcon = view.findViewById(R.id.refresh);
        }

        void bind(RankBoard group) {
            if (group == null) {
                return;
            }

            //show & hide time text views.
            int groupId = group.getTypeId();
            int[] targetInfo = null;
            // The chat name is read from the loader on each bind, so the check follows the chat
            // currently open.
            String objectName = messageLoader.getChatName();
            if (objectName != null && objectName.length() != 0) {
                targetInfo = ChatTarget.parseHashKey(objectName);
            }
            // The time label shows only for a valid group key and when the chat name is empty or
            // parses to target info whose first two values are not both 0.
            boolean showTime = ChatMsgGroupList.isValidGroupKey(groupId) && (targetInfo == null || targetInfo[0] != 0 || targetInfo[1] != 0);
            timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
            if (showTime) {
                timeText.setText(group.getTypeName());
            }
            // Group 19690101 is the one startRefresh adds; it and group 99999998 get the spinning
            // icon, and every other group stops it, which matters because header views are
            // recycled between groups.
            boolean needRefresh = groupId == 19690101 || groupId == 99999998;
            refreshIcon.setVisibility(needRefresh ? View.VISIBLE : View.GONE);
            if (needRefresh) {
                prepareRotation();
                startRotation();
            } else {
                stopRotation();
            }
        }

        /**
         * Builds the animation once per holder and reuses it: two full turns around the icon's
         * center every 1000 ms at constant speed, repeated until cleared.
         */
        private void prepareRotation() {
            if (rotateAnimation != null) {
                return;
            }

            refreshIcon.setScaleType(ImageView.ScaleType.MATRIX);
            rotateMatrix = new Matrix();
            refreshIcon.setImageMatrix(rotateMatrix);
            rotateAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        }

        private void startRotation() {
            if (rotateAnimation == null) {
                return;
            }
            refreshIcon.startAnimation(rotateAnimation);
        }

        /**
         * Nothing to clear if this holder never spun.
         */
        private void stopRotation() {
            if (rotateAnimation == null) {
                return;
            }
            refreshIcon.clearAnimation();
        }
    }

    /**
     * Delayed check posted by startRefresh; each runnable carries its own hash code as token and
     * ends the refresh only while that token is still the one in timeoutToken, so a runnable
     * replaced by a later refresh does nothing.
     */
    class TimeoutRunnable implements Runnable {
        private int token;

        TimeoutRunnable() {
            token = hashCode();
        }

        int getToken() {
            return token;
        }

        @Override
        public void run() {
            // If the refresh already finished, finishRefresh returns at once because refreshState
            // is 0.
            if (token == timeoutToken) {
                finishRefresh(true);
            }
        }
    }

    private BaseActivity activity;
    private LayoutInflater inflater;
    private ChatMsgGroupList msgCollection;
    private ChatMsgManager2 messageLoader;
    private ReadStateUpdater scrollCallback;
    /**
     * Message text views registered by bindClickView; clearViews casts each entry to TextView.
     */
    private LinkedList<View> visibleViews;
    /**
     * Photo progress views polled by updateProgressViews.
     */
    private LinkedList<PhotoProgressView> progressViews;
    private int sessionId;
    private JumpHandler jumpHandler;
    private DoubleClickManager doubleClickManager;

    /**
     * Null until setListView and again after release; most methods return early while it is null.
     */
    private CCExpListView listView = null;

    /**
     * top offset of the pending scroll position.
     */
    private int pendingTop = -1;

    /**
     * pos item will set at (pendingTop)
     */
    private int pendingPosition = -1;

    /**
     * refresh state: 0 idle, 1 started, 2 loading history.
     */
    private int refreshState = 0;

    /**
     * token of the active timeout runnable.
     */
    private int timeoutToken = -1;

    /**
     * jump to last message intermission.
     */
    private int intermission = 0;

    /**
     * last saved scroll position.
     */
    private int savedPosition = -1;

    /**
     * last saved scroll top offset.
     */
    private int savedTop = -1;

    //listener for refresh action start and stop.
    private ConfirmCallback refreshListener = null;

    /**
     * Takes the message manager and read-state updater from the activity's app; the initial empty
     * group list is replaced by reloadMessages or setMsgCollection.
     */
    public ChatMsgAdapter(BaseActivity act) {
        super();
        this.activity = act;
        this.inflater = activity.getLayoutInflater();
        this.msgCollection = new ChatMsgGroupList();
        this.messageLoader = activity.getMainApp().getChatMessageManager();
        this.scrollCallback = messageLoader.getOtherObjMgr();
        this.visibleViews = new LinkedList<>();
        this.progressViews = new LinkedList<>();
        this.sessionId = activity.getMainApp().getUserSettingFlagZero();
        this.jumpHandler = new JumpHandler(this);
        this.doubleClickManager = new DoubleClickManager();
        this.doubleClickManager.setListener(new DoubleClickManager.DoubleClickListener() {
            @Override
            public void onDoubleClick(ChatMsgViewData msgData) {
                // The double-click action skips null messages, blocked messages, type 12 and
                // messages that are playing.
                if (msgData == null) {
                    return;
                }
                if (msgData.isBlockedState() || msgData.getMsgType() == 12) {
                    return;
                }
                if (msgData.isPlaying()) {
                    return;
                }
                // Builds the copy text with mode 1 and hands it, with the message's pending count,
                // to the excerpt screen.
                String msg = MessageCopyHelper.getMessageCopyText(activity, msgData, 1);
                ActivitySwitcher.switchToMsgExcerpt(activity, msg, msgData.getPendingCount());
            }
        });
    }

    /**
     * cleanup all visible views' states.
     */
    public void clearViews() {
        // Empties each registered text so recycled rows do not show stale text, then forgets both
        // registries; rows register again when rebound.
        for (int i = 0; i < visibleViews.size(); i++) {
            TextView view = (TextView) visibleViews.get(i);
            view.setText("");
        }
        visibleViews.clear();
        progressViews.clear();
    }

    /**
     * set listView for update operation.
     */
    public void setListView(CCExpListView listView) {
        this.listView = listView;
    }

    /**
     * get item helpers bound to the visible rows.
     */
    public List<ChatMsgHolder> getBoundViewHelpers() {
        // Returns null rather than an empty list when no list is set or no rows are laid out, so
        // callers must check for null.
        if (listView == null || listView.getChildCount() == 0) {
            return null;
        }
        //get visible views.
        List<ChatMsgHolder> result = new LinkedList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            Object tag = view.getTag();
            // Header rows carry a TimeViewHolder tag and are skipped, so only message rows are
            // returned, in on-screen order.
            if (tag == null || !(tag instanceof ChatMsgAdapter.MsgViewHolder)) {
                continue;
            }
            MsgViewHolder holder = (MsgViewHolder) tag;
            result.add(holder.itemHelper);
        }
        return result;
    }

    /**
     * Takes the manager's current list as the new collection, drops the loading group 19690101 in
     * case a refresh left it behind, then redraws.
     */
    public void reloadMessages() {
        if (activity != null) {
            msgCollection = activity.getMainApp().getChatMessageManager().getCurrentMsgList();
        } else {
            AppLogger.logError("CCMsgAdapter m_act is null !!!!");
        }
        if (msgCollection != null) {
            msgCollection.removeGroup(19690101);
            this.notifyDataSetChanged();
        } else {
            AppLogger.logError("CCMsgAdapter MsgCollection is null !!!!");
        }
    }

    public void setRefreshListener(ConfirmCallback l) {
        refreshListener = l;
    }

    /**
     * set message collection object.
     */
    void setMsgCollection(ChatMsgGroupList collection) {
        this.msgCollection = collection;
    }

    /**
     * get chat messages list.
     */
    public ChatMsgGroupList getMsgCollection() {
        return msgCollection;
    }

    /**
     * get current refresh state value.
     */
    public int getRefreshState() {
        return refreshState;
    }

    /**
     * get activity object.
     */
    public ChatActivity getChatActivity() {
        return (ChatActivity) activity;
    }

    /**
     * get current session id.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * register the text view and bind its click event for double click detection.
     */
    public void bindClickView(final TextMsgHolder tvMsg) {
        if (tvMsg == null) {
            return;
        }

        TextView textView = tvMsg.getTextView();
        //register visible view to array.
        if (visibleViews != null) {
            // Each call appends, so clearViews later resets every text registered here.
            visibleViews.add(textView);
        }

        //register click event for double click.
        tvMsg.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is read from the holder at click time, so a recycled row reports the
                // message it currently shows.
                doubleClickManager.onMessageClicked(tvMsg.getMsg());
            }
        });
    }

    /**
     * add progress view to array for progress updates.
     *
     * @param view PhotoProgressView instance.
     */
    public void addProgressView(@NonNull PhotoProgressView view) {
        progressViews.add(view);
    }

    /**
     * expand all the message groups.
     */
    private void expandAllGroups() {
        if (listView == null) {
            return;
        }
        if (msgCollection != null) {
            // Expands every group because the list shows all rows flat; groups added since the
            // last change would otherwise appear collapsed.
            for (int i = 0; i < msgCollection.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * start refresh view.
     */
    public boolean startRefresh() {
        // Starts only from idle (state 0); returns false while a refresh is running or no list is
        // set.
        if (listView == null || refreshState != 0) {
            return false;
        }
        if (refreshListener != null) {
            refreshListener.onConfirm();
        }
        //create load group.
        msgCollection.getOrCreateGroup(19690101);
        timeoutToken = TimeUtil.getElapsedSeconds();
        TimeoutRunnable r = new TimeoutRunnable();
        timeoutToken = r.getToken();
        // If history does not arrive within 6000 ms, the runnable ends the refresh as a timeout.
        listView.postDelayed(r, 6000);
        notifyDataSetChanged();
        refreshState = 1;
        return true;
    }

    /**
     * request more messages from messageLoader.
     */
    public void requestMoreMessages() {
        // Valid only right after startRefresh (state 1); moving to state 2 tells
        // updateScrollAnchor that history is loading.
        if (listView == null || messageLoader == null || refreshState != 1) {
            return;
        }
        messageLoader.pullDownGetHistory(activity);
        refreshState = 2;
    }

    /**
     * finish refresh view.
     */
    public void finishRefresh(boolean isTimeOut) {
        // After this early return nothing below runs, including the scroll-flag resets at the end.
        if (listView == null || refreshState == 0 || msgCollection == null) {
            return;
        }
        // Finishes at once on a timeout or when the list is off its first row; otherwise, still at
        // the top, it first scrolls to the pending position and checks again after 80 ms. Example:
        // with pending position 12, the list moves to row 12, and 80 ms later finishRefresh(false)
        // sees a first visible position other than 0 and finishes.
        if (isTimeOut || listView.getFirstVisiblePosition() != 0) {
            pendingPosition = -1;
            pendingTop = -1;
            msgCollection.removeGroup(19690101);
            refreshState = 0;
            notifyDataSetChanged();
            AppLogger.logDebug("chatRefresh", "onRefreshFinish: _pos=" + savedPosition + ", _top=" + savedTop +
                    ", _isTimeOut=" + isTimeOut + ", FirstVisiblePosition:" + listView.getFirstVisiblePosition());
            // A normal finish lands on the anchor saved by updateScrollAnchor and clears it; a
            // timeout leaves the scroll where it is.
            if (!isTimeOut) {
                listView.setSelectionFromTop(savedPosition, savedTop);
                this.saveScrollAnchor(-1, -1);
            }
            // Pairs with setDisableDraw in updateScrollAnchor, which stopped drawing while history
            // loaded.
            listView.setEnableDraw();
            if (refreshListener != null) {
                refreshListener.onDismiss();
            }
        } else {
            // With no pending position it finishes as a timeout, without restoring a saved anchor.
            if (pendingPosition == -1) {
                finishRefresh(true);
            } else {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelectionFromTop(pendingPosition, pendingTop);
                        }
                    }
                });

                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh(false);
                    }
                }, 80);
            }
        }
        // Runs on every call that passes the first check, including the branch that only schedules
        // a later finish.
        ChatView.chatViewListScrollState = 0;
        if (activity.getBaseView() instanceof ChatView) {
            ((ChatView) activity.getBaseView()).resetScrollFlag();
        }
    }

    /**
     * get scroll position data.
     *
     * @return [0] = first visible position + 1, [1] = childTopOffset.
     */
    public int[] getScrollPosition() {
        if (listView == null) {
            return null;
        }

        // Example: first visible position 5 with one header view gives [6, top of child 3]; when
        // that child is not laid out the offset is 0.
        int position = listView.getFirstVisiblePosition();
        int hdCount = listView.getHeaderViewsCount();
        View child = listView.getChildAt(hdCount + 2);
        position = position + 1;
        return new int[]{
                position, child == null ? 0 : child.getTop()
        };
    }

    /**
     * save the scroll anchor and refresh the list.
     *
     * @param groupPos position to restore after refresh.
     * @param childPos top offset to restore after refresh.
     */
    public void updateScrollAnchor(int groupPos, int childPos) {
        if (listView == null) {
            return;
        }
        // While history is loading, drawing is turned off so the list does not jump as the new
        // rows arrive; finishRefresh turns it back on, and any exception from this call is
        // ignored.
        if (refreshState == 2) {
            try {
                listView.setDisableDraw();
            } catch (Exception ex) {
            }
        }
        this.saveScrollAnchor(groupPos, childPos);
        this.notifyDataSetChanged();
    }

    /**
     * get total count of all the titles and children.
     *
     * @return total count of rows.
     */
    public int getItemCount() {
        // Counts one row per group header plus its children. Example: groups with 3 and 5 messages
        // give 2 + 3 + 5 = 10 rows.
        int groupCount = msgCollection != null ? msgCollection.getGroupCount() : 0;
        int result = groupCount;
        for (int i = 0; i < groupCount; i++) {
            RankBoard group = msgCollection.getGroup(i);
            result += group.getItemCount();
        }
        return result;
    }

    /**
     * scroll to top of view.
     */
    public void scrollToTop(boolean isDelay) {
        if (listView != null) {
            if (isDelay) {
                // The delayed scroll runs 200 ms later and rechecks listView, since release may
                // have cleared it by then.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(0);
                        }
                    }
                }, 200);
            } else {
                listView.setSelection(0);
            }
        }
    }

    /**
     * set pending item with specified offset.
     *
     * @param position position to be scrolled to.
     * @param top      offset to show.
     */
    public void setPendingScroll(int position, int top) {
        // Values are kept only while a list is set; finishRefresh uses them when it finds the list
        // still at the top.
        if (listView != null) {
            pendingPosition = position;
            pendingTop = top;
        }
    }

    /**
     * try to jump to last message.
     */
    public void jumpToLast(boolean isDelay, int delayOffset) {
        // The delayed path selects the last row and, while the list is not at the bottom, asks
        // JumpHandler to try again after 50 ms, adding 50 to intermission each time. Starting from
        // 0 that allows 20 retries; once intermission reaches 1000 or the bottom is reached, the
        // list is shown and intermission returns to 0.
        if (listView != null) {
            if (isDelay) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(listView.getCount() - 1);

                            if (!isAtBottom() && intermission < 1000) {
                                intermission += 50;
                                Message msg = new Message();
                                msg.what = 1;
                                jumpHandler.sendMessage(msg);
                                AppLogger.logTrace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission1=" + intermission);
                            } else {
                                ((ChatView) activity.getBaseView()).setListVisible(true);
                                intermission = 0;
                                AppLogger.logTrace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission2=" + intermission
                                        + ", curItem=" + listView.getSelectedItemPosition() + ", lastVisPos=" + listView.getLastVisiblePosition() +
                                        ", firstVisPos=" + listView.getFirstVisiblePosition() + ", childCount=" + listView.getChildCount() +
                                        ", isInTouchMode=" + listView.isInTouchMode());
                            }
                            notifyScrollChanged();
                        }
                    }
                }, delayOffset);
            } else {
                // The immediate path selects getItemCount() and shows the list without checking
                // the bottom.
                AppLogger.logTrace("debugTest", "CCMsgNewAdapter, jumpToLast, 2");
                listView.setSelection(getItemCount());
                ((ChatView) activity.getBaseView()).setListVisible(true);
                notifyScrollChanged();
            }
        }
        // Runs on every call, so each retry also passes false to the bar update.
        updateChatView(false);
    }

    //跳转到最后一行消息
    public void jumpToLastAdjusted(boolean isDelay, int delayOffset) {
        // Unlike jumpToLast, the delayed path always schedules one retry after selecting row
        // getItemCount() - 1; that retry goes through jumpToLast, which then checks the bottom and
        // stops.
        if (listView != null) {
            if (isDelay) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(getItemCount() - 1);
                            intermission += 50;
                            Message msg = new Message();
                            msg.what = 1;
                            jumpHandler.sendMessage(msg);
                        }
                    }
                }, delayOffset);
            } else {
                listView.setSelection(getItemCount());
                ((ChatView) activity.getBaseView()).setListVisible(true);
            }
        }
        updateChatView(false);
    }

    /**
     * try to jump to last message, delayed by 200ms if requested.
     */
    public void jumpToLastDelayed(boolean active) {
        jumpToLast(active, 200);
    }

    /**
     * smooth scroll to specified item.
     */
    public void smoothScrollTo(final int position) {
        if (listView != null) {
            // Posted to run after pending layout; the data is refreshed first and the scroll
            // happens only when position is below the collection's total count with headers.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (listView != null) {
                        notifyDataSetChanged();
                        if (msgCollection != null && msgCollection.getTotalCountWithHeaders() > position) {
                            listView.smoothScrollToPosition(position);
                        }
                        notifyScrollChanged();
                    }
                }
            });
        }
    }

    /**
     * fire ListView scroll position changed event.
     */
    private void notifyScrollChanged() {
        if (listView != null) {
            // Posted so the read-state listener runs after the list has settled at its new
            // position.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollCallback != null) {
                        scrollCallback.fireListener();
                    }
                }
            });
        }
    }

    /**
     * Passes forceHide straight to the view's setBarVisible; does nothing without an activity or
     * base view.
     */
    public void updateChatView(boolean forceHide) {
        if (activity == null) {
            return;
        }
        ChatView chatView = ((ChatView) activity.getBaseView());
        if (chatView == null) {
            return;
        }

        chatView.setBarVisible(forceHide);
    }

    public void refreshChatView() {
        if (activity == null) {
            return;
        }
        // Only a ChatView has an option menu to dismiss.
        if (activity.getBaseView() != null && activity.getBaseView() instanceof ChatView) {
            ((ChatView) activity.getBaseView()).dismissOptionMenu();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Skipped while no collection or list is set, so the base notification does not fire then
        // either.
        if (msgCollection == null || listView == null) {
            return;
        }
        // Transcript mode is turned off on every data change so the list does not auto-scroll to
        // new rows; the jump methods decide scrolling themselves.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        super.notifyDataSetChanged();
        this.expandAllGroups();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        this.expandAllGroups();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With no collection there is no child to return.
        if (msgCollection == null) {
            return null;
        }

        RankBoard group = msgCollection.getGroup(groupPosition);
        return group.getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MsgViewHolder holder;
        // A new row gets a MsgViewHolder as its tag; a recycled row reuses the tag it carries.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_new, null);
            holder = new MsgViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        if (holder != null && msgCollection != null) {
            RankBoard group = msgCollection.getGroup(groupPosition);
            ChatMsgViewData msg = group.getItemAt(childPosition);
            // A missing message leaves the row showing whatever it last bound; only a log line is
            // written.
            if (msg != null) {
                holder.bind(msg);
            } else {
                AppLogger.logVerbose("debugTest", "CCMsgNewAdapter(getChildView) : " + groupPosition + " , " + childPosition);
            }

        }

        //更改ChatViewList状态
        if (groupPosition == getGroupCount() - 2 && childPosition == getChildrenCount(groupPosition) - 1) {
            boolean noSetMode = messageLoader.isInFilterType();
            int chatType = ChatTarget.parseId(messageLoader.getChatName());
            if (chatType == 6 && !noSetMode) {
                updateChatView(true);
            } else {
                updateChatView(false);
            }
        }

        return convertView;
    }

    /**
     * invalidate all visible views.
     */
    public void invalidateVisibleViews() {
        if (visibleViews == null) {
            return;
        }

        for (int i = 0; i < visibleViews.size(); i++) {
            View view = visibleViews.get(i);
            if (view == null) {
                continue;
            }
            view.invalidate();
        }
    }

    /**
     * update progress views.
     */
    public void updateProgressViews() {
        if (progressViews == null) {
            return;
        }
        for (PhotoProgressView v : progressViews) {
            // Views whose tag is not a message, including those already finished, are skipped.
            if (!(v.getTag() instanceof ChatMsgViewData)) {
                continue;
            }
            ChatMsgViewData msg = (ChatMsgViewData) v.getTag();
            double progress = msg.getPlayProgress();
            v.setProgress(progress);
            // When a started message reaches full progress, a fingerprint list request is queued
            // for it and the tag is cleared, so the request is sent once per view.
            if (msg.getStartTime() > 0 && progress >= 1) {
                activity.addTask(ChatRequest.newFingerprintListRequest(messageLoader.getChatName(), msg.getMsgId()));
                v.setTag(null);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no collection every group counts as empty.
        if (msgCollection == null) {
            return 0;
        }

        RankBoard group = msgCollection.getGroup(groupPosition);
        return group.getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (msgCollection == null) {
            return null;
        }
        return msgCollection.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return msgCollection == null ? 0 : msgCollection.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TimeViewHolder holder;
        // Same reuse pattern as getChildView, with a TimeViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_time, null);
            holder = new TimeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }
        if (msgCollection != null) {
            RankBoard group = msgCollection.getGroup(groupPosition);
            holder.bind(group);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * check if is at bottom of the list view.
     */
    public boolean isAtBottom() {
        // Loads the collection on demand; the check also needs listView set. Example: with 30 rows
        // including headers, the list counts as at the bottom once its last visible position is 28
        // or more.
        if (msgCollection == null) {
            this.reloadMessages();
        }
        return msgCollection != null && listView.getLastVisiblePosition() >= msgCollection.getTotalCountWithHeaders() - 2;
    }

    /**
     * reload session id value.
     */
    public void reloadSessionId() {
        // Rereads the session id from the app settings, for when it changes after construction.
        sessionId = activity.getMainApp().getUserSettingFlagZero();
    }

    /**
     * save scroll position.
     */
    private void saveScrollAnchor(int position, int top) {
        // The value -1 for both means no anchor is saved.
        savedPosition = position;
        savedTop = top;
    }

    /**
     * do final clean on this object.
     */
    public void release() {
        // Clears the registries, releases the list, removes queued jump messages so JumpHandler
        // does not call back, then nulls every reference; afterwards, methods that check listView
        // or activity for null do nothing.
        if (visibleViews != null) {
            this.clearViews();
        }
        if (visibleViews != null) {
            visibleViews.clear();
        }
        //release listView resource.
        if (listView != null) {
            listView.releaseAllResource();
        }
        if (jumpHandler != null) {
            jumpHandler.removeCallbacksAndMessages(null);
        }
        visibleViews = null;
        progressViews = null;
        listView = null;
        jumpHandler = null;
        inflater = null;
        msgCollection = null;
        messageLoader = null;
        doubleClickManager = null;
        activity = null;
    }
}
