/*
 * Edits one short text value and sends it in a request whose kind depends on modifyType. Type 0
 * sets the own nick name, types 1 and 4 set a staff name under sub-commands 12 and 20, and type 2
 * relabels the selected department node in memory only. Type 3 sends a department rename packet,
 * and type 5 sets a staff job name under sub-command 21. The owner calls setNickName and
 * setModifyType, then onCreateView binds the field and its length filter, and onShow fills the
 * field. Confirming trims the text, compares it with the original, checks the network and queues
 * the request on the activity. A reply on handler 8 with sub-command 37 closes the screen or shows
 * the message it carries.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ModifyNickNameActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.InputFilters;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.DetailViewData;

public class ModifyNickNameView extends BaseView
{
    /**
     * Typed copy of the attached activity, set in attachActivity; closing, messages, the network
     * check and the task queue all go through it.
     */
    private ModifyNickNameActivity nickNameActivity = null;
    private EditText nickNameEdit = null;
    private ImageView clearButton = null;
    /**
     * Value the field starts with and the value confirm compares against; stays empty until
     * setNickName is called.
     */
    private String originalNickName = "";
    /**
     * Types 0 and 1 allow 30 characters and every other value allows 15; bindListeners reads this
     * once, so it must be set before onCreateView for the filter to match.
     */
    private int modifyType = 0;              // selects the request sent on confirm (0..5)

    public ModifyNickNameView()
    {
        setLayoutRes(R.layout.modify_nick_name);
    }

    /**
     * Attaches the activity before any view is created, so nickNameActivity is set by the time
     * menu events and replies arrive.
     */
    public static ModifyNickNameView create(ModifyNickNameActivity activity)
    {
        ModifyNickNameView view = new ModifyNickNameView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);
        // The cast means this view can only be attached to a ModifyNickNameActivity; any other
        // activity throws ClassCastException here.
        nickNameActivity = (ModifyNickNameActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout into rootView, which the lookups below depend on.
        super.onCreateView(inflater, container, savedInstanceState);

        nickNameEdit = (EditText) rootView.findViewById(R.id.et_nick_name);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_del);

        bindListeners();

        return rootView;
    }

    @Override
    public void onShow()
    {
        // Runs on every showing, so the field is reset to the original value and edits left from
        // an earlier showing are replaced.
        nickNameEdit.setText(originalNickName);
        nickNameEdit.setHorizontallyScrolling(true);

        // move the cursor to the end, within the allowed length
        int minLength = originalNickName.length();
        // The cap mirrors the filter chosen in bindListeners, so the selection index stays within
        // the length that filter permits: a 20-character name puts the cursor at 15 for type 2 and
        // at 20 for type 0.
        boolean needLimitLength = modifyType == 0 || modifyType == 1;
        if (!needLimitLength)
        {
            // maximum length is 15 for the other types
            minLength = (minLength > 15) ? 15 : minLength;
        }
        else
        {
            minLength = (minLength > 30) ? 30 : minLength;
        }
        nickNameEdit.setSelection(minLength);

        nickNameEdit.requestFocus();
    }

    private void bindListeners()
    {
        nickNameEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Stops the parent from intercepting this gesture, so a drag inside the
                // horizontally scrolling field moves its text instead of the surrounding
                // container; returning false keeps the normal EditText touch handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        nickNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
            {
                // The clear icon shows only while there is text; setText from onShow and from the
                // clear button also pass through here, so the icon follows those changes too.
                if (s.length() <= 0)
                {
                    clearButton.setVisibility(View.GONE);
                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int beforeLength, int afterLength)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // The limit is fixed from modifyType as it is when the listeners are bound; a later
        // setModifyType changes the request sent on confirm but not this filter.
        boolean needLimitLength = modifyType == 0 || modifyType == 1;
        InputFilter[] filters;
        if (!needLimitLength)
        {
            // maximum length is 15 for the other types
            filters = InputFilters.maxLengthFilter(15);
        }
        else
        {
            filters = InputFilters.maxLengthFilter(30);
        }
        nickNameEdit.setFilters(filters);

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Emptying the field hides the clear icon through the text watcher above.
                nickNameEdit.setText("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                nickNameActivity.closeActivity();
                break;
            case R.id.item_first:
                // Trimmed before both the comparison and the request, so spaces added at either
                // end alone count as no change when the original has none.
                String newNickName = nickNameEdit.getText().toString().trim();
                if (newNickName.equals(originalNickName))
                {
                    // there is no changing
                    nickNameActivity.closeActivity();
                }
                else
                {
                    // Only network state 0 blocks the request here; every other state lets it
                    // through.
                    if (nickNameActivity.getMainApp().getNetworkMonitor().getState() == 0)
                    {
                        nickNameActivity.showMessage(nickNameActivity.getStringRes(R.string.net_error_please_check));
                    }
                    else
                    {
                        // A blank or all-space entry is refused with a prompt and the screen stays
                        // open.
                        if (!TextUtils.isEmpty(newNickName))
                        {
                            switch (modifyType)
                            {
                                case 0:
                                {
                                    // Type 0 queues a type 1 ProcessMessage with the new nick
                                    // name; the screen stays open until the reply handled in
                                    // registerCallbacks closes it.
                                    ProcessMessage processMessage = ProcessMessage.create(1);
                                    processMessage.setNickName(newNickName);
                                    nickNameActivity.addTask(processMessage);
                                    break;
                                }
                                case 1:
                                    // Types 1, 4 and 5 use the selected staff entry: its index is
                                    // sent as the staff uid and its selected index as the company
                                    // id, each with slot 0.
                                    DetailViewData staffDetailData = nickNameActivity.getMainApp().getSelectionHolder().getStaffViewData();
                                    if (staffDetailData != null)
                                    {
                                        StaffManageMessage packet = StaffManageMessage
                                                .ofSubCmd(12);
                                        packet.setStaffUid(staffDetailData.getIndex(), 0);
                                        packet.setStaffName(newNickName, 0);
                                        packet.setCompanyId(staffDetailData.getSelectedIndex(), 0);
                                        nickNameActivity.addTask(packet);
                                    }
                                    else
                                    {
                                        // Without a selected staff entry, type 1 reports failure
                                        // and closes the screen, while types 4 and 5 report it and
                                        // stay open.
                                        nickNameActivity.showMessage(nickNameActivity
                                                .getStringRes(R.string.modify_fail));
                                        nickNameActivity.closeActivity();
                                    }
                                    break;
                                case 2:
                                {
                                    GroupNode groupNode = nickNameActivity.getMainApp().getSelectionHolder()
                                            .getDepartmentViewData();
                                    if (groupNode != null)
                                    {
                                        // Type 2 only renames the in-memory department node and
                                        // closes at once; no request is queued, so no reply is
                                        // awaited.
                                        groupNode.setLabel(newNickName);
                                    }
                                    else
                                    {
                                        nickNameActivity.showMessage(nickNameActivity
                                                .getStringRes(R.string.modify_fail));
                                    }
                                    nickNameActivity.closeActivity();
                                    break;
                                }
                                case 3:
                                {
                                    GroupNode groupNode = nickNameActivity.getMainApp().getSelectionHolder()
                                            .getDepartmentViewData();
                                    if (groupNode != null)
                                    {
                                        // Type 3 sends the rename as a packet built by
                                        // createMemberQuery(32), carrying the node's extra value,
                                        // the new name and the node index; without a selected node
                                        // it reports failure and stays open.
                                        ProcessPacket httpTransferPacket = ProcessPacket.createMemberQuery(32);
                                        httpTransferPacket.setValue44(0, groupNode.getExtra());
                                        httpTransferPacket.setText25(newNickName);
                                        httpTransferPacket.setParam1(groupNode.getIndex());
                                        nickNameActivity.addTask(httpTransferPacket);
                                    }
                                    else
                                    {
                                        nickNameActivity.showMessage(nickNameActivity
                                                .getStringRes(R.string.modify_fail));
                                    }
                                    break;
                                }
                                case 4:
                                    DetailViewData detailViewData = nickNameActivity.getMainApp().getSelectionHolder().getStaffViewData();
                                    if (detailViewData != null)
                                    {
                                        // Same fields as type 1, but under sub-command 20.
                                        StaffManageMessage manageMessage = StaffManageMessage
                                                .ofSubCmd(20);
                                        manageMessage.setStaffUid(detailViewData.getIndex(), 0);
                                        manageMessage.setStaffName(newNickName, 0);
                                        manageMessage.setCompanyId(detailViewData.getSelectedIndex(), 0);
                                        nickNameActivity.addTask(manageMessage);
                                    }
                                    else
                                    {
                                        nickNameActivity.showMessageRes(R.string.modify_fail);
                                    }
                                    break;
                                case 5:
                                    DetailViewData viewData = nickNameActivity.getMainApp().getSelectionHolder().getStaffViewData();
                                    if (viewData != null)
                                    {
                                        StaffManageMessage manageMessage = StaffManageMessage
                                                .ofSubCmd(21);
                                        manageMessage.setStaffUid(viewData.getIndex(), 0);
                                        // Type 5 sets the job name instead of the staff name,
                                        // under sub-command 21.
                                        manageMessage.setStaffJobName(newNickName, 0);
                                        manageMessage.setCompanyId(viewData.getSelectedIndex(), 0);
                                        nickNameActivity.addTask(manageMessage);
                                    }
                                    else
                                    {
                                        nickNameActivity.showMessageRes(R.string.modify_fail);
                                    }
                                    break;
                                // Any other modifyType sends nothing and leaves the screen open.
                                default:
                                    break;
                            }
                        }
                        else
                        {
                            nickNameActivity.showMessage(nickNameActivity
                            		.getString(R.string.input_name_please));
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returns true for every item, so the menu event counts as handled even for ids not
        // listed.
        return true;
    }

    @Override
    protected void registerCallbacks()
    {
        // Replies arrive on handler 8; only sub-command 37 is acted on, and other messages on that
        // handler are ignored.
        registerHandler(8, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                ProcessMessage processMessage = ProcessMessage.fromBundle(msg.getData());
                if (processMessage.getSubCMD() == 37)
                {
                    // Success closes the screen; failure shows the text carried in the reply and
                    // keeps the input for another try.
                    if (processMessage.isModifyInfoSuccess())
                    {
                        activity.closeActivity();
                    }
                    else
                    {
                        String info = processMessage.getModifyInfoMessage();
                        activity.showMessage(info);
                    }
                }
            }
        });
    }

    /**
     * Must be called before onShow, which copies this value into the field.
     */
    public void setNickName(String nickName)
    {
        originalNickName = nickName;
    }

    /**
     * Must be called before onCreateView for the length limit, and before confirm for the request
     * kind.
     */
    public void setModifyType(int modifyType)
    {
        this.modifyType = modifyType;
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
    }
}
