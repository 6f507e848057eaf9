/*
 * Shows text options with radio buttons and keeps the chosen positions in the dialog's
 * selectedItems list, which both the dialog and this adapter read and change. The constructor
 * preselects entries from optionIds and installs the click handler. When maxSelect is below 2, a
 * tap replaces the selection; otherwise it toggles the tapped row, up to maxSelect rows. Each bind
 * reads selectedItems again, so the notifyDataSetChanged after a tap is what moves the checks.
 */
package com.selnotec.main.widget.newDialog.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

/**
 * 单选、多选对话框的适配器定义
 */
public class ChoiceAdapter extends ItemClickRecyclerAdapter {

    private int[] optionIds = null;
    private String[] options = null;
    private BaseOptionMenu.ColorType[] colorTypes = null;
    /**
     * Upper bound on selected rows; a value below 2 means single choice.
     */
    private int maxSelect = 0;
    private BaseActivity activity = null;
    private CommonDialog dialog = null;
    private CommonDialog.SelectionListener listener = null;
    /**
     * Line cap for each option's text; 0 or less leaves rows uncapped.
     */
    private int maxLines = 0;

    public ChoiceAdapter(CommonDialog dialog, BaseActivity activity, int[] optionIds,
                         String[] options, @Nullable BaseOptionMenu.ColorType[] colorTypes,
                         int maxSelection, CommonDialog.SelectionListener listener, int maxLines) {
        this.activity = activity;
        this.optionIds = optionIds;
        this.options = options;
        this.colorTypes = colorTypes;
        this.maxSelect = maxSelection;
        this.dialog = dialog;
        this.listener = listener;
        this.maxLines = maxLines;

        // 初始化选择对话框
        if (optionIds != null && optionIds.length > 0) {
            // The values of optionIds are stored as positions and compared with row positions in
            // bind, so they must be indexes into options. Single choice keeps only optionIds[0].
            // Multiple choice takes the first maxSelection ids; for example, maxSelection 3 with
            // ids {1, 4} selects 1 and 4. Only the local maxSelection is capped, and the field
            // keeps the value given.
            if (maxSelection < 2) {
                selectOption(optionIds[0], true);
            } else {
                if (maxSelection >= optionIds.length) {
                    maxSelection = optionIds.length;
                }
                for (int i = 0; i < maxSelection; i++) {
                    selectOption(optionIds[i], false);
                }
            }
        }

        // 设置item监听
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (ChoiceAdapter.this.maxSelect < 2) {//单选界面的话，只能选择一个选项
                    selectOption(position, true);

                    if (ChoiceAdapter.this.listener != null) {
                        ChoiceAdapter.this.listener.onSelectionChanged(new int[]{position});
                        ChoiceAdapter.this.dialog.dismiss();
                    }
                } else {
                    // Tapping a selected row in multiple choice removes it without notifying the
                    // listener.
                    if (isOptionSelected(position)) {
                        deselectOption(position);
                    } else {
                        int selected = getSelectedCount();
                        // At the limit the tap is refused with a message made of the max_select
                        // text, the limit and the item_1 text. The handler returns before
                        // notifyDataSetChanged because nothing changed.
                        if (selected >= ChoiceAdapter.this.maxSelect) {
                            String tipMessage = ChoiceAdapter.this.activity.getStringRes(R.string.max_select)
                                    + ChoiceAdapter.this.maxSelect
                                    + ChoiceAdapter.this.activity.getStringRes(R.string.item_1);
                            ChoiceAdapter.this.activity.showMessage(tipMessage);
                            return;
                        }
                        selectOption(position, false);

                        if (ChoiceAdapter.this.listener != null) {
                            // Only the tapped position is reported, not the whole selection, and
                            // the dialog closes right after.
                            ChoiceAdapter.this.listener.onSelectionChanged(new int[]{position});
                            ChoiceAdapter.this.dialog.dismiss();
                        }
                    }
                }
                notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ChoiceViewHolder viewHolder = (ChoiceViewHolder)holder;
        viewHolder.bind(position);
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.dialog_choice_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new ChoiceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // options must be non-null; DialogViewInitializer builds this adapter only for a non-empty
        // array.
        return options.length;
    }

    private void selectOption(int position, boolean clearOld) {
        // Created lazily, so the first selection works even when the dialog started without a
        // list.
        if(dialog.selectedItems == null)
            dialog.selectedItems = new UniqueList<>();

        // With a single option, each call toggles it whatever clearOld says, so tapping the only
        // row twice leaves nothing selected.
        if (options.length == 1) {
            if (dialog.selectedItems.contains(position)) {
                dialog.selectedItems.remove(Integer.valueOf(position));
            } else {
                dialog.selectedItems.add(position);
            }
            return;
        }

        if (clearOld) {
            dialog.selectedItems.clear();
        }

        dialog.selectedItems.add(position);
    }

    private int getSelectedCount() {
        return dialog.selectedItems != null ? dialog.selectedItems.size() : 0;
    }

    private void deselectOption(int position) {
        if (dialog.selectedItems != null) {
            dialog.selectedItems.remove(Integer.valueOf(position));
        }
    }

    private boolean isOptionSelected(int position) {
        return dialog.selectedItems != null && dialog.selectedItems.contains(position);
    }

    private String getOptionText(int position) {
        // An out-of-range position shows the literal "undefine" instead of throwing.
        if (position < 0 || position >= options.length)
            return "undefine";

        return options[position];
    }

    private int getOptionColor(int position) {
        // Called only when colorTypes is set. Positions past its end fall back to black; for
        // example, 5 options with 3 colour types leave rows 3 and 4 black.
        if (position < 0 || position >= colorTypes.length)
            return Color.BLACK;

        return getColorRes(colorTypes[position]);
    }

    private int getColorRes(BaseOptionMenu.ColorType colorType) {
        int colorId;

        // COLOR_GRAY maps to the gray resource and every other type to text_black. Without an
        // activity, plain black is used.
        switch (colorType) {
            case COLOR_GRAY:
                colorId = R.color.gray;
                break;
            default:
                colorId = R.color.text_black;
        }

        return activity == null ? Color.BLACK : activity.getColorRes(colorId);
    }

    private class ChoiceViewHolder extends RecyclerView.ViewHolder {
        AppCompatRadioButton checkBox = null;
        TextView contentView = null;

        ChoiceViewHolder(View itemView) {
            super(itemView);
            checkBox = (AppCompatRadioButton) itemView.findViewById(R.id.btn_selected);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            // Applied once when the holder is created, and recycled holders keep it.
            if (ChoiceAdapter.this.maxLines > 0) {
                contentView.setMaxLines(ChoiceAdapter.this.maxLines);
            }
        }

        void bind(int position) {
            // The check is recomputed from selectedItems on every bind, so a recycled row takes
            // the state of its new position.
            checkBox.setChecked(isOptionSelected(position));
            contentView.setText(getOptionText(position));
            if (colorTypes != null) {
                contentView.setTextColor(getOptionColor(position));
            }
        }
    }
}
