/*
 * Lists who has read a given message. A ReadStateManager, taken from the app's chat message
 * manager on attach, holds the data. This view registers a listener keyed by msgId, asks for a
 * refresh on resume when the data is not yet loaded, and shows a progress view during the request.
 * A five-second timeout hides the progress and shows a retryable error view if the states have
 * still not loaded; a full load cancels that timeout. onReleaseView cancels the timeout and
 * removes the listener.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ReadStateAdapter;
import com.selnotec.main.objmgr.list.ReadStateManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

@SuppressLint("ValidFragment")
public class MsgReadStateListView extends BaseView {

    private ReadStateManager readStateManager = null;
    private String msgId = null;
    private ReadStateAdapter adapter = null;
    private View progressView = null;
    private View errorView = null;
    private RecyclerView recyclerView = null;
    /**
     * Pending progress timeout; non-null means a request is still waiting for either the data or
     * the timeout.
     */
    private Runnable timeoutTask = null;

    {
        setLayoutRes(R.layout.layout_msg_read_state_list);
    }

    /**
     * attachActivity and setMsgId run before inflateView, since onCreateView builds the adapter
     * for msgId and registers the listener.
     */
    public static MsgReadStateListView newInstance(BaseActivity activity, String msgId) {
        MsgReadStateListView view = new MsgReadStateListView();
        view.attachActivity(activity);
        view.setMsgId(msgId);
        view.inflateView();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        readStateManager = this.activity.getMainApp().getChatMessageManager().getObjectMgr();
    }

    private void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, notifyItemChanged redraws a row without animating it.
        recyclerView.setItemAnimator(null);
        progressView = rootView.findViewById(R.id.rl_progress);
        errorView = rootView.findViewById(R.id.tv_net_error);
        adapter = new ReadStateAdapter(activity, msgId);
        recyclerView.setAdapter(adapter);
        loadReadStates();
        updateTitle();
        return rootView;
    }

    private void loadReadStates() {
        readStateManager.setListener(msgId, new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isFinal) {
                // Only a full load (isLoaded with true) while a timeout is pending ends the wait:
                // the timeout is cancelled and both the progress and error views hide. Other
                // updates just refresh the list.
                if (timeoutTask != null && readStateManager != null && readStateManager.isLoaded(msgId, true)) {
                    progressView.removeCallbacks(timeoutTask);
                    progressView.setVisibility(View.GONE);
                    timeoutTask = null;
                    errorView.setVisibility(View.GONE);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int type, int position, String list) {
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        });

        // Tapping the error view sends the request again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                requestReadStates();
            }
        });
    }

    @Override
    protected void registerCallbacks() {
    }

    private void updateTitle() {
        if (activity == null) {
            return;
        }
        activity.setTitle(activity.getStringRes(R.string.msg_read_state));
    }

    @Override
    public void onResumeView() {
        if (!isReusable()) {
            return;
        }
        // Requests only when the read states are not loaded, so returning to a loaded screen shows
        // no progress.
        if (readStateManager != null && !readStateManager.isLoaded(msgId, false)) {
            requestReadStates();
        }
    }

    private void requestReadStates() {
        if (readStateManager != null) {
            readStateManager.refreshReadState(activity);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            // Any earlier timeout is cancelled before a new one is posted, so repeated retries
            // keep a single 5000 ms timer (1000 ms × 5).
            progressView.removeCallbacks(timeoutTask);
            timeoutTask = new HideProgressRunnable();
            progressView.postDelayed(timeoutTask, 1000L * 5);
        }
    }

    private class HideProgressRunnable implements Runnable {
        @Override
        public void run() {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            timeoutTask = null;
            if (readStateManager == null) {
                return;
            }
            // The error view shows only if the states are still not loaded when the 5 s wait ends.
            errorView.setVisibility(readStateManager.isLoaded(msgId, false) ? View.GONE : View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onReleaseView() {
        // Cancelling the timeout and removing the listener stop either one from touching this view
        // after release.
        if (progressView != null) {
            progressView.removeCallbacks(timeoutTask);
        }
        if (readStateManager != null) {
            readStateManager.removeListener(msgId);
            readStateManager = null;
        }
        recyclerView = null;
        adapter = null;
        super.onReleaseView();
    }
}
