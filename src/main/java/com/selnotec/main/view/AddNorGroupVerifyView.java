/*
 * Collects a verification message and sends a request to join one group, then shows a completion
 * panel once the server accepts it. setGroupInfo must be called before the view resumes, because
 * every onResumeView runs refreshView, which writes groupId, groupName and hostName into the
 * header and refills the message field with a hint plus the user's label. A watcher holds the
 * message to 90 characters and drives the "n/90" counter. Toolbar item_second sends a command 11
 * packet through activity.addTask, and the handler registered for command 11 acts only on
 * sub-command 11 replies.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.AddNorGroupActivity;
import com.selnotec.main.activity.AddNorGroupVerifyActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.newDialog.CommonDialog;

@SuppressLint("ValidFragment")
public class AddNorGroupVerifyView extends BaseView
{
    /**
     * Set only through attachActivity; the cast there means this view works only inside an
     * AddNorGroupVerifyActivity.
     */
    private AddNorGroupVerifyActivity activity = null;
    private EditText verifyInfoEdit = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView groupHostView = null;
    private TextView countView = null;

    /**
     * Stays -1 until setGroupInfo runs; submitApply sends nothing while it is -1 or -2.
     */
    private int groupId = -1;
    private String groupName = "";
    private String hostName = "";

    private RelativeLayout mainViewLayout = null;
    private RelativeLayout completeLayout = null;

    public AddNorGroupVerifyView()
    {
        // The layout resource is registered here so the base class can inflate it in onCreateView.
        setLayoutRes(R.layout.add_norgroup_vertify_view);
    }

    public static AddNorGroupVerifyView newInstance(BaseActivity activity)
    {
        AddNorGroupVerifyView view = new AddNorGroupVerifyView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Re-attaching the same activity returns early, so super.attachActivity runs once per
        // activity; an activity that is not an AddNorGroupVerifyActivity throws ClassCastException
        // at the cast below.
        if (this.activity == activity)
        {
            return;
        }
        super.attachActivity(activity);
        this.activity = (AddNorGroupVerifyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The lookups below need rootView from the base class, and setupTextWatcher must run after
        // verifyInfoEdit is found or it would dereference null.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        verifyInfoEdit = (EditText) rootView.findViewById(R.id.et_vertify_info);
        groupNameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        groupIdView = (TextView) rootView.findViewById(R.id.tv_group_id);
        groupHostView = (TextView) rootView.findViewById(R.id.tv_cogroup_host);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        completeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_add_cogorup_complete);
        mainViewLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mainview);
        setupTextWatcher();
        return rootView;
    }

    private void setupTextWatcher()
    {
        verifyInfoEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Caps the verification text at 90 characters. On overflow it shows a tip and
                // removes the extra characters just before the end of the selection.
                // Because setText re-enters this watcher, the length check runs again on the
                // trimmed text.
                if (editable.toString().length() > 90) {
                    activity.showMessage(activity.getStringRes(R.string.max_input_90));
                    int over = editable.length() - 90;
                    int end = verifyInfoEdit.getSelectionEnd();
                    // If the cursor sits nearer the start than the overflow count, end - over
                    // would go negative, so the cut moves to the end of the text; e.g. 95
                    // characters with the cursor at 3 gives over 5, end 95, and deletes 90 to 95.
                    if (end < over) {
                        end = editable.length();
                    }
                    editable.delete(end - over, end);
                    verifyInfoEdit.setText(editable);
                    // The cursor lands where the cut began: 95 characters with the cursor at 50
                    // deletes 45 to 50 and leaves the cursor at 45.
                    verifyInfoEdit.setSelection(end - over);
                }
                // Runs on every change, including the re-entry from setText, so the counter shows
                // the final length, e.g. "90/90" after a trim.
                countView.setText(editable.toString().length() + "/90");
            }
        });
    }

    private void submitApply()
    {
        // -1 is this field's unset value and -2 is rejected as well, so a packet only goes out
        // with an id set through setGroupInfo.
        if (groupId == -1 || groupId == -2)
        {
            return;
        }
        UserViewData userData = activity.getMainApp().getUserViewData();
        int type = 0;

        // With no user data loaded the type falls back to 0, which passes the check below.
        if (null == userData)
        {
            type = 0;
        } else
        {
            type = userData.getType();
        }

        // Types 1, 2 and 3 get the appeal dialog instead of a request, the same rule
        // AddNorGroupView applies to its add button.
        if (type == 1 ||
                type == 2 ||
                type == 3)
        {
            CommonDialog.showAppealDialog(activity);
            return;
        }
        String verifyInfo = verifyInfoEdit.getText().toString();

        // The reply arrives later on command 11 with sub-command 11 and is handled in
        // registerCallbacks; this method does not wait for it.
        ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(11);
        processPacket.setParam1(groupId);
        processPacket.setText24(verifyInfo);
        activity.addTask(processPacket);
    }

    public void setGroupInfo(int id, String name, String hostName)
    {
        this.groupId = id;
        this.groupName = name;
        this.hostName = hostName;
    }

    private void refreshView()
    {
        groupIdView.setText("(" + groupId + ")");
        groupNameView.setText(groupName);
        groupHostView.setText(activity.getStringRes(R.string.group_host) + "：" + hostName);

        ImageEngine imgEngine = activity.getMainApp().getImageEngine();
        imgEngine.toRounded(activity, activity.getResources().getDrawable(R.drawable.head_norgroup));

        // Focus is switched off while the field is filled and back on in a posted Runnable, so the
        // field cannot take focus during this refresh and regains it on a later pass of the UI
        // message queue.
        verifyInfoEdit.setFocusable(false);
        verifyInfoEdit.setFocusableInTouchMode(false);

        UserViewData userData = activity.getMainApp().getUserViewData();

        if (null != userData)
        {
            // This prefill replaces whatever the user typed each time the view resumes; if the
            // result exceeds 90 characters the watcher trims it.
            verifyInfoEdit.setText(activity.getStringRes(R.string.apply_detail_hint) + userData.getLabel());
        }
        // Puts the cursor after the prefilled text so typing appends to it.
        verifyInfoEdit.setSelection(verifyInfoEdit.getText().length());
        verifyInfoEdit.post(new Runnable()
        {
            @Override
            public void run()
            {
                verifyInfoEdit.setFocusable(true);
                verifyInfoEdit.setFocusableInTouchMode(true);
            }
        });
    }

    @Override
    public void onResumeView()
    {
        // Header and prefilled text are rebuilt on every resume, not once in onCreateView.
        refreshView();
        super.onResumeView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, including unknown ones, returns true, so no click here is reported as
        // unhandled.
        switch (item.getItemId())
        {
            case android.R.id.home:
                activity.onBackClicked();
                break;
            case R.id.item_first:
                // Removes the search screen from the activity stack first, so backing out of this
                // screen does not land on it again.
                activity.getMainApp().getActivityStackManager().finishAndRemoveActivity(AddNorGroupActivity.class.getName());
                activity.onBackClicked();
                break;
            case R.id.item_second:
                activity.closeSoftInput(rootView);
                // Only a state of 0 blocks sending here, whereas AddNorGroupView's checkNetwork
                // requires state 3.
                if (activity.getMainApp().getNetworkMonitor().getState() == 0)
                {
                    activity.showMessage(activity.getStringRes(R.string.net_is_low_please_wait_and_try));
                } else {
                    submitApply();
                }
                break;
        }
        return true;
    }

    @Override
    protected void registerCallbacks()
    {
        registerHandler(11, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                final ProcessPacket processPacket = ProcessPacket.fromBundle(msg.getData());

                int subCmd = processPacket.getSubCMD();

                // Command 11 also carries other sub-commands; only sub-command 11, the
                // join-request reply, is handled here.
                if (subCmd != 11)
                {
                    return;
                }
                int resultCode = processPacket.getValue12();
                processPacket.getParam1();
                String message = processPacket.getText48();

                switch (resultCode) {
                    case 0:
                    // Codes 0 and 2 both lead to the completion panel.
                    case 2: {
                        //申请成功
                        mainViewLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);

                        ToolbarMenu toolbarMenu = activity.getMenuHelper();
                        // With no toolbar menu the layouts are already switched but the menu items
                        // keep their previous visibility.
                        if (null == toolbarMenu) return;

                        toolbarMenu.setItemVisible(1, false);
                        toolbarMenu.setItemVisible(0, true);

                        break;
                    }
                    case 7: {
                        //封号
                        CommonDialog.showAppealDialog(activity);
                        break;
                    }
                    default: {
                        // The server text is shown only while this activity is in front and the
                        // text is non-empty; otherwise a failure passes without a message.
                        if (activity.isCurrentActivity() && !TextUtils.isEmpty(message)) {
                            activity.showMessage(message);
                        }
                        break;
                    }
                }
            }
        });
    }
}
