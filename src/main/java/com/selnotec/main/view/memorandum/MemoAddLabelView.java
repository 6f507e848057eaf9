/*
 * Shows a label picker: the memo's chosen labels appear as tappable chips in a flow layout,
 * followed by a text field for typing a label, above a list of all known labels. Chosen labels are
 * kept in the HashList handed to newInstance, which is changed in place, so the caller reads its
 * result from that same object. Typed labels that match no known label get temporary ids taken
 * from a counter that counts down from the start id given to newInstance. Tapping a chip once
 * marks it with a "×", and tapping it again removes it. The full label list arrives later, through
 * the message handler, after loadLabels has queued its request.
 */
package com.selnotec.main.view.memorandum;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.label.LabelSelectAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.label.FlowLayout;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class MemoAddLabelView extends BaseView implements View.OnClickListener
{
    private FlowLayout flowLayout = null;
    private EditText inputField;
    private RecyclerView labelList;

    private LinearLayout.LayoutParams labelLayoutParams;

    private LabelSelectAdapter labelAdapter = null;
    /**
     * Next temporary id for a typed label that matches no known label; nextTempId hands out the
     * current value and then decrements it. With a start id of -1 the ids go -1, -2, -3 and so on,
     * and the counter is set back to -1 on release.
     */
    private int tempIdCounter = -1;
    /**
     * Upper limit on selected labels, set through getHeadLoader; any value below 1 means there is
     * no limit.
     */
    private int maxLabelCount = 0;

    /**
     * Owned by the caller and changed in place; its order is the order of the chips shown in the
     * flow layout.
     */
    private HashList<Integer, String> selectedLabels = null;
    /**
     * Every label known to the backend, filled by the sub-command 29 reply; it stays empty until
     * that reply arrives.
     */
    private HashList<Integer, String> allLabels = null;
    /**
     * Maps a label id to its chip view; removeLabel, onClick and clearSelection rely on it being
     * kept in step with selectedLabels.
     */
    private HashList<Integer, TextView> labelViews = null;
    /**
     * Chips taken out of the flow layout are kept here so that createLabelView can reuse them
     * instead of creating new TextViews.
     */
    private Queue<TextView> recycledViews = null;
    /**
     * Ids of the chips currently marked for deletion, which show a trailing "×" and the delete
     * background.
     */
    private HashSet<Integer> selectedIds = null;

    public MemoAddLabelView()
    {
        setLayoutRes(R.layout.dialog_add_label);
    }

    /**
     * The activity is attached and the collections are initialized before the caller can call
     * createView, which passes allLabels and selectedLabels to the adapter and so needs them to be
     * non-null.
     */
    public static MemoAddLabelView newInstance(BaseActivity activity, int startId, @NonNull HashList<Integer, String> selectedLabels)
    {
        MemoAddLabelView view = new MemoAddLabelView();
        view.attachActivity(activity);
        view.initialize(startId, selectedLabels);
        return view;
    }

    @NonNull
    public HashList<Integer, String> getSelectedLabels()
    {
        return selectedLabels;
    }

    /**
     * Returns the counter's current value, which is the next id that would be handed out, not the
     * last one used. With start id -1, setupInput takes -1, so this returns -2 until a new label
     * is added.
     */
    public int getLastTempId()
    {
        return tempIdCounter;
    }

    private void initialize(int firstTempId, @NonNull HashList<Integer, String> selectedLabels)
    {
        tempIdCounter = firstTempId;
        this.selectedLabels = selectedLabels;
        allLabels = new HashList<>();
        labelViews = new HashList<>();
        recycledViews = new LinkedList<>();
        selectedIds = new HashSet<>();
    }

    private int nextTempId()
    {
        return tempIdCounter--;
    }

    /**
     * The order here matters: labelLayoutParams must exist before loadLabels and setupInput create
     * views that use it, and labelAdapter must exist before setupListeners attaches to it. Because
     * loadLabels runs before setupInput, the input field is added after the chips of the existing
     * labels.
     */
    public View createView()
    {
        rootView = View.inflate(activity, R.layout.dialog_add_label, null);
        flowLayout = rootView.findViewById(R.id.fl_edit_label);
        labelList = rootView.findViewById(R.id.rv_label_list);
        labelList.setLayoutManager(new LinearLayoutManager(activity));

        labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.label_margin);
        labelLayoutParams.setMargins(margin, margin, margin, margin);

        labelAdapter = new LabelSelectAdapter(allLabels, selectedLabels, new LabelSelectAdapter.LayoutInflaterProvider()
        {
            @Override
            public LayoutInflater getInflater()
            {
                return MemoAddLabelView.this.activity.getLayoutInflater();
            }
        });
        labelList.setAdapter(labelAdapter);
        labelAdapter.notifyDataSetChanged();

        loadLabels();
        setupInput();
        setupListeners();
        return rootView;
    }

    private void setupListeners()
    {
        // Tapping the empty space of the flow layout commits the text typed so far, under the
        // input field's tag id; when the field is empty, the tap only clears the deletion marks.
        flowLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String content = inputField.getText().toString();
                if(TextUtils.isEmpty(content))
                {
                    clearSelection();
                    return;
                }

                if(!canAddLabel()) return;

                addLabel((Integer) inputField.getTag(), content);
            }
        });

        labelAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // A tap on a list row toggles that label: a selected label is removed, otherwise a
                // chip is added, provided the limit allows it.
                int id = labelAdapter.getLabelId(position);
                if(selectedLabels.containsKey(id))
                {
                    removeLabel(id);
                }
                else
                {
                    if(!canAddLabel()) return;

                    String content = allLabels.get(id);
                    if(appendLabelView(id, content))
                    {
                        selectedLabels.putLast(id, content);
                        labelAdapter.notifyDataSetChanged();
                        // bringToFront moves the input field to the end of the flow layout's
                        // children, so it stays after the chip that was just added.
                        inputField.bringToFront();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        });
    }

    /**
     * Chip taps work in two steps. The first tap marks the chip by appending " ×", and a second
     * tap on a marked chip removes the label. clearSelection strips exactly this suffix again.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v)
    {
        if(!(v instanceof TextView)) return;

        TextView tv = (TextView) v;
        int id = labelViews.keyOfValue(tv);
        if(selectedIds.contains(id))
        {
            removeLabel(id);
        }
        else
        {
            tv.setText(tv.getText() + " " + "\u00D7");
            tv.setBackgroundResource(R.drawable.label_delete);
            tv.setTextColor(Color.parseColor("#ffffff"));
            selectedIds.add(id);
        }
    }

    /**
     * For example, with a limit of 5 and 5 labels already chosen, this shows the max-label message
     * and returns false; with a limit of 0 it always returns true.
     */
    private boolean canAddLabel()
    {
        if(maxLabelCount < 1) return true;
        if(selectedLabels.size() < maxLabelCount) return true;

        activity.showFormattedMessage(R.string.max_add_n_label, maxLabelCount);
        return false;
    }

    /**
     * Detaches the chip and keeps it for reuse, then removes the id from all three records. The
     * list is refreshed only when the id belongs to a known label, because typed labels with
     * temporary ids have no row in it.
     */
    private void removeLabel(int id)
    {
        // 1.清除在FlowLayout中的记录
        TextView tv = labelViews.get(id);
        if(tv != null)
        {
            flowLayout.removeView(tv);
            recycledViews.offer(tv);
        }

        // 2.清除缓存记录
        labelViews.remove(id);
        selectedIds.remove(id);

        // 3.清除选中记录
        selectedLabels.remove(id);
        if(allLabels.containsKey(id))
        {
            labelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the sub-command 29 request through the activity; the reply fills allLabels in
     * registerCallbacks. Chips for labels chosen before are added in their stored order.
     */
    private void loadLabels()
    {
        // 加载所有记忆本标签
        MemorandumPM labelPM = MemorandumPM.getMemoPM(29);
        activity.addTask(labelPM);

        // 显示已选择的标签
        int size = selectedLabels.size();
        for(int i = 0; i < size; i++)
        {
            appendLabelView(selectedLabels.keyAt(i), selectedLabels.getAt(i));
        }
    }

    /**
     * The tag holds the id that a newly typed label will receive. One filter is given a newline
     * pattern and a callback that commits the text, so a typed line break adds the label. The
     * other filter limits the input to 20 bytes.
     */
    private void setupInput()
    {
        if (inputField == null)
            inputField = new EditText(activity.getMainApp());
        inputField.setTag(nextTempId());
        inputField.setHint(R.string.add_label);
        inputField.setMinEms(4);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.memo_edit_label_text_size));
        inputField.setBackgroundResource(R.drawable.label_edit);
        inputField.setHintTextColor(Color.parseColor("#b4b4b4"));
        inputField.setTextColor(Color.parseColor("#000000"));
        inputField.setLayoutParams(labelLayoutParams);

        inputField.setFilters(new InputFilter[]{
                InputFilters.regexFilter("\n", new InputFilters.FilterCallback()
                {
                    @Override
                    public void onFiltered()
                    {
                        if(canAddLabel())
                        {
                            addLabel((Integer) inputField.getTag(), inputField.getText().toString());
                        }
                    }
                }),
                InputFilters.maxBytesFilter(20, null),});

        // The field is added after any chips made by loadLabels, so it comes last in the flow
        // layout.
        flowLayout.addView(inputField);
        inputField.addTextChangedListener(new TextWatcher()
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
                // Any edit to the text drops the deletion marks on chips.
                clearSelection();
            }
        });
    }

    /**
     * Expects every marked id to still have a chip; removeLabel removes the id from selectedIds
     * and labelViews together, which keeps this true.
     */
    private void clearSelection()
    {
        for (int id : selectedIds)
        {
            TextView tv = labelViews.get(id);
            tv.setText(tv.getText().toString().replace(" " + "\u00D7", ""));
            tv.setBackgroundResource(R.drawable.label_normal);
            tv.setTextColor(activity.getColorRes(R.color.label_text_color));
        }
        selectedIds.clear();
    }

    /**
     * The value stored here is the maximum number of selected labels, not a loader id.
     */
    public void getHeadLoader(int loaderId)
    {
        this.maxLabelCount = loaderId;
    }

    /**
     * Always returns true. Empty or whitespace-only text is ignored, and text is committed only
     * when canAddLabel allows it.
     */
    public boolean submitInput()
    {
        String label = inputField.getText().toString();
        if(TextUtils.isEmpty(label)) return true;
        label = label.trim();
        if("".equals(label)) return true;

        if(!canAddLabel()) return true;

        addLabel((Integer) inputField.getTag(), label);
        return true;
    }

    /**
     * The input is cleared before any checks, so rejected text is discarded as well. Text that
     * equals a chosen label is ignored. Text that equals a known label takes that label's id
     * instead of the temporary one. Example with start -1: the tag is -1, and typing a new "work"
     * selects (-1, "work") and gives the field tag -2.
     */
    private void addLabel(int id, @NonNull String label)
    {
        inputField.setText("");
        inputField.requestFocus();

        label = label.trim();
        if(TextUtils.isEmpty(label)) return;

        for(String t : selectedLabels.values()) if(label.equals(t)) return;

        boolean isNewLabel = true;
        int len = allLabels.size();
        for(int i = 0; i < len; i++)
        {
            if(label.equals(allLabels.getAt(i)))
            {
                id = allLabels.keyAt(i);
                isNewLabel = false;
                break;
            }
        }

        // 添加新标签
        if(!appendLabelView(id, label)) return;
        selectedLabels.putLast(id, label); // 添加到已选标签列表中
        // The list is refreshed only for known labels, so their rows show them as selected.
        if(allLabels.containsKey(id)) labelAdapter.notifyDataSetChanged();

        // Only a new label uses up the temporary id, so the input field then needs a fresh one.
        if(isNewLabel) inputField.setTag(nextTempId());

        inputField.bringToFront();
    }

    /**
     * Returns false only for empty text; otherwise it records the chip under the id and adds it to
     * the flow layout.
     */
    private boolean appendLabelView(int id, String label) // 添加新标签显示View到FlowLayout中
    {
        if(TextUtils.isEmpty(label)) return false;

        TextView tv = createLabelView(label);
        labelViews.putLast(id, tv);
        tv.setOnClickListener(this);
        flowLayout.addView(tv);
        return true;
    }

    /**
     * All styling is set again because a reused chip may still have the "×" text and the delete
     * background.
     */
    private TextView createLabelView(String label)
    {
        TextView tv = recycledViews.poll();
        if (tv == null)
            tv = new TextView(activity.getApplicationContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.memo_edit_label_text_size));
        tv.setBackgroundResource(R.drawable.label_normal);
        tv.setTextColor(activity.getColorRes(R.color.label_text_color));
        tv.setText(label);
        tv.setLayoutParams(labelLayoutParams);
        return tv;
    }

    /**
     * Only drops references: the caller's selectedLabels object itself is not cleared, so the
     * caller can still use it after release.
     */
    @Override
    public void onReleaseView()
    {
        super.onReleaseView();
        if (allLabels != null)
            allLabels = null;
        if (selectedLabels != null)
            selectedLabels = null;
        if (selectedIds != null)
            selectedIds = null;

        if (recycledViews != null)
        {
            recycledViews.clear();
            recycledViews = null;
        }

        if (labelViews != null)
            labelViews = null;

        if (labelAdapter != null)
        {
            labelAdapter.clear();
            labelAdapter = null;
        }

        tempIdCounter = -1;
        flowLayout = null;
        labelLayoutParams = null;
        inputField = null;
        labelList = null;
    }

    @Override
    protected void registerCallbacks()
    {
        // Command 22, sub-command 29, replaces allLabels with the labels of group 0 of the
        // message. The reply is ignored once the view has been released and allLabels is null.
        registerHandler(22, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                MemorandumPM pm = MemorandumPM.genProcessMsg(msg.getData());
                switch (pm.getSubCMD())
                {
                    case 29:

                        if (allLabels == null) return;

                        allLabels.clear();
                        int count = pm.getLabelSize(0);
                        AppLogger.logFatal("memorandum~", "MemoAddLabelView(onBackGroundMsg) : " + count);
                        for(int i = 0; i < count; i++)
                        {
                            allLabels.putLast(pm.getLabelId(0, i),
                                    pm.getLabelContent(0, i));
                        }
                        labelAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
    }
}
