/*
 * Drives edit mode for the friend group list: dragging rows to reorder them, and deleting a group
 * after confirmation. A drag tracks two positions. onDragStart records where it began, onDragTo
 * walks the row to its target by adjacent swaps in the superclass data, and onDrop sends the
 * resulting order as a task only if the row actually moved. customizeView restyles each row by
 * group type, shows the button overlay in edit mode, and shows the placeholder overlay over the
 * row being dragged. Deletion goes from the confirm dialog through a network check to a delete
 * task and a refresh task.
 */
package com.selnotec.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ctrlb.draggablelist.DraggableListAdapter;
import com.ctrlb.draggablelist.DraggableListData;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.SpListManager;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

/**
 * Adapter for the draggable list of friend groups. Only rows whose getCount() (the group type) is
 * 0 can be dragged, deleted or show the edit button; every other row is drawn grey and stays fixed.
 */
public class SpManagerDragAdapter extends DraggableListAdapter {
    private BaseActivity activity;

    //是否在编辑模式
    private boolean editMode = false;

    private BitmapDrawable placeholderBackground;

    private BitmapDrawable buttonBackground;

    private SpListManager spManager;

    private WaitDialogManager loadingDialog = null;

    /**
     * -1 means no delete is under way. The confirm handler sets it to 1 and ignores taps while it
     * is not -1.
     */
    private int deleteState = -1;

    private CommonDialog deleteDialog = null;

    public SpManagerDragAdapter(Context context, DraggableListData controller, int touchViewResId, String[] from, int[] into, int backgroundResId, int buttonBackgroundResId,
                                BaseActivity activity, SpListManager spManager) {

        super(context, controller, touchViewResId, from, into, backgroundResId, buttonBackgroundResId);
        // Multiplying by white and adding full white saturates every color channel, so the tiled
        // placeholder paints as plain white.
        placeholderBackground = (BitmapDrawable) AppContext.getResources().getDrawable(backgroundResId);
        placeholderBackground.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));
        placeholderBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        buttonBackground = (BitmapDrawable) AppContext.getResources().getDrawable(buttonBackgroundResId);
        this.activity = activity;
        this.spManager = spManager;
    }

    // 原始位置
    private int originPosition = 0;
    // 当前拖拽数据所在位置
    private int dragPosition = -1;

    @Override
    public void onDragStart(int startPosition) {
        // Both start at the same row; onDrop compares them to tell whether anything moved.
        originPosition = startPosition;
        dragPosition = startPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onDrop() {
        // The two lists run in parallel: entry k pairs a group's index with its list position.
        // Positions count every row, fixed ones included. Only getCount() 0 rows are sent.
        ArrayList<Integer> orderIds = new ArrayList<>();
        ArrayList<Integer> orderPositons = new ArrayList<>();

        // For example, with row 0 fixed and rows 1 to 3 movable, the lists hold the indexes of
        // those three groups and the positions [1, 2, 3].
        for (int i=0; i<spManager.getViewCount(); i++) {
            if (((ScheduleViewData) spManager.getViewOf(i)).getCount()==0) {
                orderIds.add(spManager.getViewOf(i).getIndex());
                orderPositons.add(i);
            }
        }

        // A drop back on the start row sends nothing. Either way, dragPosition returns to -1, so
        // no row keeps the placeholder.
        if (originPosition != dragPosition) {
            sendReorder(orderIds, orderPositons);
            activity.showMessage(activity.getStringRes(R.string.modify_already_done));
        }
        dragPosition = -1;
        notifyDataSetChanged();
    }
    @Override
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
        notifyDataSetChanged();
    }

    @Override
    public int getButtonWidth() {
        // Reports the intrinsic width of the same drawable that the button overlay reserves space
        // for.
        return buttonBackground.getIntrinsicWidth();
    }

    @Override
    public void onDragTo(int newPosition) {
        // Targets of -1, past the end, or on a fixed row are ignored, so the dragged row never
        // lands on a fixed one.
        if ((newPosition == -1) || (newPosition >= spManager.getViewCount()) || (((ScheduleViewData) spManager.getViewOf(newPosition)).getCount()!=0)) {
            return;
        }

        //逐个交换相邻项，把拖拽项移到新位置
        if (dragPosition > newPosition) {
            while (dragPosition > newPosition) {
                data.swap(dragPosition, dragPosition - 1);
                dragPosition--;
            }
        } else {
            while (dragPosition < newPosition) {
                data.swap(dragPosition, dragPosition + 1);
                dragPosition++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isDraggable(int position) {
        return (((ScheduleViewData) spManager.getViewOf(position)).getCount()==0);
    }

    @Override
    public boolean isDragDisabled() {
        // A network state of 0 blocks dragging and shows the network error message each time this
        // check runs.
        if (activity.getMainApp().getNetworkMonitor().getState()==0) {
            activity.showMessage(activity.getStringRes(R.string.net_error_operation_not_available));
            return true;
        } else {
            return false;
        }
    }

    //为列表项添加覆盖层，并按分组类型和拖拽状态设置显示
    @Override
    protected View customizeView(final int position, View customView, boolean isActive) {
        // When isActive is false, the button and placeholder overlays are added to the row, so the
        // lookups by id below can find them.
        if (!isActive) {
            ViewGroup parent = (ViewGroup) customView;
            addButtonOverlay(parent);
            addPlaceholderOverlay(parent);
        }
        RelativeLayout item = (RelativeLayout) customView.findViewById(R.id.sp_manager_item);
        final ImageView delSpIv = (ImageView) customView.findViewById(R.id.sp_del);
        TextView spName = (TextView) customView.findViewById(R.id.sp_name);
        ImageView spMoveIv = (ImageView) customView.findViewById(R.id.sp_move);
        // Fixed rows (getCount() not 0) hide the delete and move icons and draw grey text on plain
        // white.
        if (((ScheduleViewData) spManager.getViewOf(position)).getCount()!=0) {
            delSpIv.setVisibility(View.GONE);
            spMoveIv.setVisibility(View.GONE);
            item.setBackgroundResource(R.color.pure_white);
            spName.setTextColor(Color.GRAY);
        } else {
            delSpIv.setVisibility(View.VISIBLE);
            spMoveIv.setVisibility(View.VISIBLE);
            item.setBackgroundResource(R.drawable.cc_layout_bg_white);
            spName.setTextColor(Color.BLACK);
        }

        // The listener captures this position, so the dialog title and the id sent both refer to
        // the row bound here.
        delSpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog = new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitle("确定删除“" + spManager.getViewOf(position).getTitle() + "”分组?")
                        .setMessageText("移除该分组后，组内所有联系人将移动至“联系人”分组。")
                        .setConfirmButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                // A confirm is ignored while a delete is under way.
                                if (deleteState != -1) {
                                    return true;
                                }
                                // With no network (state 0), nothing is sent and the message
                                // explains why.
                                if (activity.getMainApp().getNetworkMonitor().getState()==0) {
                                    activity.showMessage(activity.getStringRes(R.string.net_error_operation_not_available));
                                    return true;
                                }
                                // setLoading resets the state and queues the refresh task before
                                // notifyDeleteSp queues the delete task.
                                deleteState = 1;
                                setLoading(true, deleteState);
                                notifyDeleteSp(ChatTarget.parseId(spManager.getViewOf(position).getKey()));

                                return true;
                            }
                        }).setCancelButton(new CommonDialog.ButtonClickListener(){

                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
            }
        });

        RelativeLayout buttonOverlay = (RelativeLayout) customView.findViewById(R.id.ma_button_overlay);
        // The button overlay is visible only in edit mode and only on movable rows; bringToFront
        // lifts it above the row content.
        if (editMode) {
            buttonOverlay.bringToFront();
            if (((ScheduleViewData) spManager.getViewOf(position)).getCount()!=0) {
                buttonOverlay.setVisibility(View.GONE);
            } else {
                buttonOverlay.setVisibility(View.VISIBLE);
            }
        } else {
            buttonOverlay.setVisibility(View.GONE);
        }

        // 设置拖拽覆盖层
        RelativeLayout placeholderOverlay = (RelativeLayout) customView.findViewById(R.id.ma_placeholder_overlay);

        // The row at dragPosition is covered by the placeholder, sized to the parent's current
        // height so it hides the whole row.
        if (position == dragPosition) {
            // 占位层高度与父布局一致
            LayoutParams param = (LayoutParams) placeholderOverlay.getLayoutParams();
            param.height = ((View) placeholderOverlay.getParent()).getHeight();
            placeholderOverlay.setLayoutParams(param);
            placeholderOverlay.bringToFront();
            placeholderOverlay.setVisibility(View.VISIBLE);

        } else {
            placeholderOverlay.setVisibility(View.GONE);
        }
        return customView;
    }

    // 给拖拽单元添加占位符覆盖层
    private void addPlaceholderOverlay(ViewGroup touchView) {
        RelativeLayout placeholderOverlay = new RelativeLayout(AppContext);
        placeholderOverlay.setId(R.id.ma_placeholder_overlay);
        placeholderOverlay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        placeholderOverlay.setId(R.id.ma_placeholder_overlay);
        placeholderOverlay.setBackgroundDrawable(placeholderBackground);
        touchView.addView(placeholderOverlay);
    }

    // 添加按钮覆盖层
    private void addButtonOverlay(ViewGroup touchView) {
        RelativeLayout buttonOverlay = new RelativeLayout(AppContext);
        buttonOverlay.setId(R.id.ma_button_overlay);
        LayoutParams buttonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        buttonOverlay.setLayoutParams(buttonLayoutParams);
        ImageView buttonImage = new ImageView(AppContext);
        buttonImage.setImageDrawable(buttonBackground);
        buttonImage.setVisibility(View.INVISIBLE);
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 12 above and below and 32 from the right edge, with the image
        // right-aligned. The image itself is INVISIBLE and only reserves its space.
        imageLayoutParams.setMargins(0, 12, 32, 12);
        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonOverlay.addView(buttonImage, imageLayoutParams);
        touchView.addView(buttonOverlay, buttonLayoutParams);
    }

    /**
     * With isLoading true, the dialog is created on first use and dismissed if showing; for
     * testType 1 it then resets deleteState, queues the refresh and shows the done message. With
     * false, it only dismisses a showing dialog.
     */
    private void setLoading(boolean isLoading, int testType) {
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialogManager(activity);
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (testType == 1) {
                deleteState = -1;
                sendRefresh();
                activity.showMessage(activity.getStringRes(R.string.modify_already_done));
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void notifyDeleteSp(int deleteSpId) {
        AppLogger.logInfo("spManager", "SpManagerDragAdapter, notifyBGDeleteFriendSp, 通知后台删除非默认好友分组, delSpId= " + deleteSpId);
        // Sub-command 2 carries the group id parsed from the row's key.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(2);
        message.setDelIdSp(deleteSpId);
        activity.addTask(message);
    }

    private void sendRefresh() {
        // Sub-command 4 is queued with no payload.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(4);
        activity.addTask(message);
    }

    private void sendReorder(ArrayList<Integer> orderIds, ArrayList<Integer> orderPositions) {
        // Sub-command 17 carries the two parallel lists built in onDrop.
        FriendSpMessage message = FriendSpMessage.createWithSubCmd(17);
        message.setFriendSpOrderIds(orderIds);
        message.setFriendSpOrderPositions(orderPositions);
        activity.addTask(message);
    }

    /**
     * Exposes the last dialog built by the delete listener so the owner can reach it;
     * clearDeleteDialog drops the reference.
     */
    public CommonDialog getDeleteDialog() {
        return deleteDialog;
    }

    public void clearDeleteDialog() {
        deleteDialog = null;
    }

}
