/*
 * Drives a footer bar of up to eight action slots whose labels and tags come from integer action
 * codes. Each show method builds an ordered code list from a text, an attachment state or a file
 * item's fields. It caps that list at eight entries and passes an ActionState to applyState, which
 * skips all view work when the new state matches the last one applied. A visible slot's tag is its
 * action code, so the single listener given to setItemClickListener can tell actions apart by the
 * clicked container's tag. setItemLabel finds a slot by that same tag to replace its text.
 */
package com.selnotec.main.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objmgr.list.WebFileListManager;

import java.util.LinkedList;

public class ActionBar2 {


    /**
     * Label for each action code: code n shows labelResIds[n], so codes run from 0 to 25. Several
     * strings sit under more than one code, e.g. open_with_other_app at 4 and 14, and transmit at
     * 13 and 16.
     */
    private static final int[] labelResIds = {
            R.string.download, R.string.save_to_wangpan, R.string.stop_download, R.string.retry_download, R.string.open_with_other_app, R.string.check_downloaded_file, R.string.preview,
            R.string.stop_sending, R.string.preview, R.string.continue_send, R.string.cancel_send, R.string.set_sharing_time,
            R.string.resend, R.string.transmit, R.string.open_with_other_app, R.string.save_to_wangpan, R.string.transmit, R.string.resend, R.string.cancel_send, R.string.web_file_sharing_time_drawback,
            R.string.open_with_other_app_2, R.string.delete, R.string.share, R.string.collect, R.string.cancel_collect, R.string.more
    };

    private BaseActivity activity = null;

    private LinearLayout footer = null;
    private FileItemView[] items = null;

    /**
     * Snapshot of what the footer shows: whether it is enabled, how many slots are used, and the
     * code for each slot in order.
     */
    private class ActionState {
        boolean enabled;
        int count;
        int[] codes;

        ActionState(boolean e, int c, int[] cs) {
            enabled = e;
            count = c;
            codes = cs;
        }

        // 对比状态是否相同
        boolean isSameAs(ActionState state) {
            if (state == null) return false;

            if (enabled != state.enabled || count != state.count) return false;
            // Two null code arrays count as equal, and one null against one non-null counts as
            // different. Otherwise the arrays are compared by length, then element by element. The
            // show methods build arrays of count + 1 entries, so the trailing zero also takes part
            // in the comparison.
            if ((codes == null && state.codes != null) || (codes != null && state.codes == null)) return false;
            if (codes == null && state.codes == null) return true;
            if (codes.length != state.codes.length) return false;

            for (int i = 0; i < codes.length; i++) {
                if (codes[i] != state.codes[i]) return false;
            }
            return true;
        }
    }

    /**
     * Last state passed to applyState. It is null only before the constructor's first call, so
     * that call always runs the full update.
     */
    private ActionState currentState = null;

    /**
     * Wraps one slot's container, label and icon, each found by id under the root view. The tag is
     * stored on both the container and the label, but getTag reads only the container.
     */
    static class FileItemView {
        private RelativeLayout container;
        private TextView label;
        private View icon;

        FileItemView(View root, int containerId, int labelId, int iconId) {
            container = (RelativeLayout) root.findViewById(containerId);
            label = (TextView) root.findViewById(labelId);
            icon = root.findViewById(iconId);
        }

        void setLabelRes(int res) {
            label.setText(res);
        }

        void setLabelText(String text) {
            label.setText(text);
        }

        void setTag(int tag) {
            container.setTag(tag);
            label.setTag(tag);
        }

        /**
         * Returns null when no tag has been set or the tag is not an Integer, so untagged slots
         * never match in setItemLabel.
         */
        Integer getTag() {
            return (container.getTag() != null && (container.getTag() instanceof Integer)) ? ((Integer) container.getTag()) : null;
        }

        void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        void setContainerVisibility(int visible) {
            container.setVisibility(visible);
        }

        void setIconVisibility(int visible) {
            icon.setVisibility(visible);
        }
    }

    public ActionBar2(View root, BaseActivity act) {
        activity = act;

        footer = (LinearLayout) root.findViewById(R.id.ll_foot);

        // This slot count bounds every code list, because the show methods clamp realCount to
        // items.length.
        items = new FileItemView[8];
        items[0] = new FileItemView(root, R.id.rl_file_1, R.id.tv_file_1, R.id.iv_file_1);
        items[1] = new FileItemView(root, R.id.rl_file_2, R.id.tv_file_2, R.id.iv_file_2);
        items[2] = new FileItemView(root, R.id.rl_file_3, R.id.tv_file_3, R.id.iv_file_3);
        items[3] = new FileItemView(root, R.id.rl_file_4, R.id.tv_file_4, R.id.iv_file_4);
        items[4] = new FileItemView(root, R.id.rl_file_5, R.id.tv_file_5, R.id.iv_file_5);
        items[5] = new FileItemView(root, R.id.rl_file_6, R.id.tv_file_6, R.id.iv_file_6);
        items[6] = new FileItemView(root, R.id.rl_file_7, R.id.tv_file_7, R.id.iv_file_7);
        items[7] = new FileItemView(root, R.id.rl_file_8, R.id.tv_file_8, R.id.iv_file_8);

        // Starts hidden: enabled is false, so the footer becomes GONE and no slot is touched.
        applyState(new ActionState(false, 0, new int[]{0, 0, 0, 0, 0}));
    }

    // 设置事件处理
    public void setItemClickListener(View.OnClickListener listener) {
        for (int i = 0; i < items.length; i++) {
            items[i].setClickListener(listener);
        }
    }

    private void setItemLabel(int tag, String label) {
        FileItemView view = null;
        for (int i = 0; i < items.length; i++) {
            // getTag() returns an Integer and tag is an int, so == unboxes and compares values.
            // The first slot carrying the code wins.
            if (items[i].getTag() != null && items[i].getTag() == tag) {
                view = items[i];
                break;
            }
        }
        // Does nothing when no slot carries the code.
        if (view != null) view.setLabelText(label);
    }

    private void applyState(ActionState state) {
        if (state == null) return;

        // 确定是否需要更新状态
        boolean stateChanged = false;
        if (currentState != null) {
            stateChanged = !currentState.isSameAs(state);
        }
        else {
            stateChanged = true;
        }

        // currentState is replaced even when the new state is equal. Returning early leaves any
        // labels set by setItemLabel in place.
        currentState = state;
        if (!stateChanged) return;

        // 有可用项时显示底栏
        footer.setVisibility((state.enabled && state.count != 0) ? View.VISIBLE : View.GONE);

        // 启用状态
        if (state.enabled) {
            // Slots before count are shown and later ones hidden, and every shown slot except the
            // last shows its icon. E.g. count 3 makes slots 0 to 2 visible, with icons on 0 and 1
            // only. When disabled, the slots are left as they were and only the hidden footer
            // hides them.
            for (int i = 0; i < items.length; i++) {
                items[i].setContainerVisibility((i < state.count ? View.VISIBLE : View.GONE));
                items[i].setIconVisibility((i < state.count - 1 ? View.VISIBLE : View.GONE));
            }
            for (int i = 0; i < state.count; i++) {
                // The label comes from the code table and the tag is the code itself, which
                // setItemLabel looks up.
                items[i].setLabelRes(labelResIds[state.codes[i]]);
                items[i].setTag(state.codes[i]);
            }
        }
    }

    // 显示文本项次
    public void showTextActions(String text) {
        LinkedList<Integer> codes = new LinkedList<>();

        // 确定是否启用项次
        boolean enabled = (text != null && !text.equals(""));
        // Null or empty text disables the bar and hides the footer.
        if (!enabled) {
            applyState(new ActionState(false, 0, new int[]{0, 0, 0, 0}));
            return;
        }

        // Text offers code 14, then code 13, labelled open_with_other_app and transmit in that
        // order.
        codes.add(14);
        codes.add(13);

        // 生成项次数目和代码
        int realCount = 0;
        // realCount is the smaller of the code count and the eight slots, so any extra codes are
        // dropped. validCodes has one more entry, which is left at 0. E.g. two codes give
        // realCount 2 and validCodes {14, 13, 0}.
        if (items.length > codes.size()) {
            realCount = codes.size();
        }
        else {
            realCount = items.length;
        }
        int[] validCodes = new int[realCount + 1];
        for (int i = 0; i < realCount; i++) {
            validCodes[i] = codes.get(i);
        }

        applyState(new ActionState(true, realCount, validCodes));
    }

    // 显示附件项次
    public void showAttachmentActions(WebAttachment attachment) {
        // A null attachment leaves the bar unchanged.
        if (attachment == null) return;

        LinkedList<Integer> codes = new LinkedList<>();

        int attachState = attachment.getState();
        // State 0, 3 or 4 offers download (code 0), state 2 offers stop download (code 2) and
        // state 1 offers open with another app (code 20). Any other state gives an empty list, so
        // the bar is enabled with count 0 and the footer is hidden.
        boolean isNormal = (attachState == 0 || attachState == 3 || attachState == 4);
        boolean isDownloading = (attachState == 2);
        boolean isDownloaded = (attachState == 1);

        // 下载
        if (isNormal)
            codes.add(0);

        // 停止下载
        if (isDownloading)
            codes.add(2);
        // 用其他应用打开
        if (isDownloaded)
            codes.add(20);

        // 生成项次数目和代码
        int realCount = 0;
        if (items.length > codes.size()) {
            realCount = codes.size();
        }
        else {
            realCount = items.length;
        }
        int[] validCodes = new int[realCount + 1];
        for (int i = 0; i < realCount; i++) {
            validCodes[i] = codes.get(i);
        }

        applyState(new ActionState(true, realCount, validCodes));
    }

    // 显示文件列表项操作
    public void showFileActions(WebFileListManager.FileItem item) {
        if (item == null) return;

        // itemState holds getRights() and itemType holds getStatus(); the checks below go by these
        // values.
        int itemState = item.getRights();
        int itemType = item.getStatus();
        int itemProgress = item.getProgress();

        LinkedList<Integer> codes = new LinkedList<>();

        // 确定是否需要显示操作
        boolean enabled = false;
        // Status 5 or rights 3 hide the bar. Otherwise the bar shows only for rights 1 or 5, or
        // for rights 0 with progress of at least 0. Any other rights value also hides it.
        if (itemType == 5 || itemState == 3) {
            enabled = false;
        }
        else if (itemState == 1 || itemState == 5 || (itemState == 0 && itemProgress >= 0)) {
            enabled = true;
        }
        if (!enabled) {
            applyState(new ActionState(false, 0, new int[]{0, 0, 0, 0}));
            return;
        }

        // Statuses 0 to 4 and 8 get transmit (16) and more (25) appended after their own specific
        // action.
        boolean isTransferable = (itemType == 1 || itemType == 2 || itemType == 3 || itemType == 0 || itemType == 4 || itemType == 8);

        // 下载
        if (itemType == 0 || itemType == 4) {
            codes.add(0);
        }
        // 停止下载
        if (itemType == 2) {
            codes.add(2);
        }
        // 重试下载
        if (itemType == 3) {
            codes.add(3);
        }
        // 停止发送
        if (itemType == 6) {
            codes.add(7);
        }
        // 继续发送
        if (itemType == 7) {
            codes.add(9);
        }
        // 重新发送
        if (itemType == 9) {
            codes.add(12);
        }
        // 取消发送
        if (itemType == 7 || itemType == 9 || itemType == 6 || itemType == 10) {
            codes.add(10);
        }
        // 用其他应用打开
        if (itemType == 1 || itemType == 8) {
            codes.add(4);
        }
        // 转发
        if (isTransferable) {
            codes.add(16);
        }
        // 重新发送
        if (itemType == 13) {
            codes.add(17);
        }
        // 取消发送
        if (itemType == 12 || itemType == 13) {
            codes.add(18);
        }
        // 更多
        if (isTransferable) {
            codes.add(25);
        }

        // 生成项次数目和代码
        int realCount = 0;
        // E.g. status 0 builds {0, 16, 25}, giving realCount 3 and validCodes {0, 16, 25, 0}:
        // three slots for download, transmit and more. Status 7 builds {9, 10} and status 13
        // builds {17, 18}.
        if (items.length > codes.size()) {
            realCount = codes.size();
        }
        else {
            realCount = items.length;
        }
        int[] validCodes = new int[realCount + 1];
        for (int i = 0; i < realCount; i++) {
            validCodes[i] = codes.get(i);
        }

        applyState(new ActionState(enabled, realCount, validCodes));

        // Relabelling runs after applyState, so it still applies when the state was unchanged and
        // applyState returned early. Statuses 0 and 4 both use code 0 but get different texts.
        // Status 3 finds its slot by code 3 yet shows the download text with the size.
        switch (itemType) {
            case 0:
                setItemLabel(0, activity.getString(R.string.download) + "(" + item.getSizeText() + ")");
                break;
            case 3:
                setItemLabel(3, activity.getString(R.string.download) + "(" + item.getSizeText() + ")");
                break;
            case 4:
                setItemLabel(0, activity.getString(R.string.continue_download));
                break;
            default:
                break;
        }
    }
}
