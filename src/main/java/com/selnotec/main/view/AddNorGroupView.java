/*
 * Lets the user look up a group by numeric id and then message it, join it directly, or open a
 * verification screen, depending on the reply. searchGroup sends a command 13 request; the command
 * 11 handler accepts the sub-command 13 reply only when its id still matches the search field, and
 * sets groupId, requestType and joinMode from it. updateResultVisibility and updateAddButton turn
 * that state into panels and the add button, whose click opens chat, sends a join request, or
 * hands off to verification. A sub-command 11 reply finishes the join, and toggleWaiting keeps one
 * WaitDialog whose mode tracks the pending request.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.AddNorGroupActivity;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class AddNorGroupView extends BaseView
{
    private AddNorGroupActivity activity = null;
    /**
     * Read only by applyPendingSearch during onCreateView, so setGroupId must be called before the
     * view is created to have any effect.
     */
    private String searchGroupId = null;
    /**
     * -2 means no result yet, -1 means the last search found nothing, and any other value is the
     * id of the group found; updateResultVisibility maps these three cases to panels.
     */
    private int groupId = -2;
    /**
     * -1 before a result, 0 when the reply marks the user as owner, 1 otherwise; a successful join
     * turns it to 0.
     */
    private int requestType = -1;
    /**
     * Holds 5, 4 or 3 mapped from the reply's join value 0, 1 or 2, and -1 for no result or any
     * other value.
     */
    private int joinMode = -1;
    /**
     * Mode of the dialog currently shown: 0 while searching, 1 while joining, -1 before any
     * dialog.
     */
    private int waitMode = -1;

    private EditText searchEdit = null;
    private ImageView clearButton = null;
    private TextView searchButton = null;
    private RelativeLayout contentLayout = null;
    private ImageView groupHeadView = null;
    private TextView groupNameView = null;
    private TextView groupIdView = null;
    private TextView hostView = null;
    private TextView addButton = null;
    /**
     * Introduction from the last search reply; while it is empty, clicks on the introduction panel
     * do nothing.
     */
    private String introduction = "";
    private TextView introduceView = null;
    private RelativeLayout introduceLayout = null;

    private RelativeLayout noResultLayout = null;

    private WaitDialog waitDialog = null;

    /**
     * Filled from the search reply and handed to the verification screen when the group requires
     * verification.
     */
    private String ownerName = "";
    private String ownerAccount = "";

    public AddNorGroupView()
    {
        setLayoutRes(R.layout.add_cogroup_layout);
    }

    public static AddNorGroupView newInstance(BaseActivity activity)
    {
        AddNorGroupView view = new AddNorGroupView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        if (this.activity == activity)
        {
            return;
        }
        super.attachActivity(activity);
        this.activity = (AddNorGroupActivity) activity;
    }

    public void setGroupId(String searchGroupId)
    {
        this.searchGroupId = searchGroupId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        searchEdit = (EditText) rootView.findViewById(R.id.et_text);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_content);
        groupHeadView = (ImageView) rootView.findViewById(R.id.iv_group_head);
        groupNameView = (TextView) rootView.findViewById(R.id.tv_group_name);
        introduceView = (TextView) rootView.findViewById(R.id.tv_group_introduce_content);
        introduceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_group_introduce);
        groupIdView = (TextView) rootView.findViewById(R.id.tv_group_id);
        hostView = (TextView) rootView.findViewById(R.id.tv_cogroup_host);
        addButton = (TextView) rootView.findViewById(R.id.btn_add);
        noResultLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout_no_result);
        // Listeners are bound before applyPendingSearch sets the search text, so that setText
        // fires the watcher and enables the search button; refreshState first hides both result
        // panels because groupId starts at -2.
        bindListeners();
        refreshState();
        applyPendingSearch();
        return rootView;
    }

    private void bindListeners()
    {
        introduceLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(introduction)) return;
                ActivitySwitcher.switchToModifyCoGroupMaterial(activity, "", introduction, false, 4, 0);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher()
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
                updateSearchButton();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEdit.setText("");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without state 3 the tip is shown and neither the request nor the wait dialog
                // starts.
                if(!checkNetwork(true)) return;

                activity.closeSoftInput(searchEdit);
                toggleWaiting(true, 0);

                searchGroup();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserViewData userData = activity.getMainApp().getUserViewData();
                int type = 0;

                if (null == userData)
                {
                    type = 0;
                } else
                {
                    type = userData.getType();
                }

                // Types 1, 2 and 3 see the appeal dialog and nothing is sent, whatever the group
                // state.
                if (type == 1 ||
                        type == 2 ||
                        type == 3)
                {
                    CommonDialog.showAppealDialog(activity);
                    return;
                }

                // requestType -1, which holds until a group is found, matches neither case, so a
                // click before a successful search does nothing.
                switch (requestType)
                {
                    case 0:
                    {
                        if (groupId == -2 || groupId == -1)
                        {
                            return;
                        }
                        // Owners go straight to the group chat, keyed by a hash built from 1 and
                        // the group id.
                        ActivitySwitcher.preSwitchToChat(activity, ChatTarget.makeHashKey(1, groupId), "");
                        break;
                    }
                    case 1:
                    {
                        // joinMode 3 and -1 have no case here, so the click is ignored; for 3
                        // updateAddButton has also disabled the button.
                        switch (joinMode)
                        {
                            case 5:
                            {
                                //允许任何人加入
                                if (groupId == -2 || groupId == -1)
                                {
                                    return;
                                }
                                if(!checkNetwork(true)) return;
                                // The request goes out before the dialog appears; updateAddButton
                                // runs with unchanged state, so the label stays the same until the
                                // reply arrives.
                                sendJoinRequest();
                                updateAddButton();
                                toggleWaiting(true, 1);
                                break;
                            }
                            case 4:
                            {
                                //需要验证
                                ActivitySwitcher.switchToAddNorGroupVerify(activity, groupId, ownerName, ownerAccount);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    private void applyPendingSearch()
    {
        // Null, empty or non-digit values such as "12a" or "-5" are ignored and the field stays
        // blank.
        if (searchGroupId == null || searchGroupId.length() == 0)
        {
            return;
        }
        if (!searchGroupId.matches("\\d+"))
        {
            return;
        }
        searchEdit.setText(searchGroupId);
        // The field is filled even when the network check fails, so the user can press search
        // later.
        if(!checkNetwork(true)) return;
        activity.closeSoftInput(searchEdit);
        // Skips the search when the field already shows the current result; on first creation
        // groupId is -2, and "-2" never equals a digit string, so the search always runs.
        String preGroupId = groupId + "";

        if (!searchEdit.getText().toString().equals(preGroupId))
        {
            toggleWaiting(true, 0);
            searchGroup();
        }
    }

    private void refreshState()
    {
        updateSearchButton();
        updateResultVisibility();
    }

    private void updateSearchButton()
    {
        // The clear button uses INVISIBLE, so it keeps its space while the field is empty.
        int len = searchEdit.getText().toString().length();

        boolean isEnable = len > 0;
        clearButton.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
        searchButton.setEnabled(isEnable);
    }

    private void updateResultVisibility()
    {
        // -2 hides both panels, -1 shows only the no-result panel, any other id shows only the
        // content panel.
        contentLayout.setVisibility(groupId == -2 || groupId == -1 ? View.GONE : View.VISIBLE);
        noResultLayout.setVisibility(groupId == -1 ? View.VISIBLE : View.GONE);
    }

    private void showGroupInfo(int groupId, String ownerName, String ownerAccount, String introduction)
    {
        ImageEngine imgEngine = activity.getMainApp().getImageEngine();
        // The head image is always the same drawable, not one taken from the reply.
        imgEngine.setRoundedDrawable(activity, activity.getResources().getDrawable(R.drawable.head_norgroup), groupHeadView);
        groupNameView.setText(ownerName);
        groupIdView.setText("  (" + groupId + ")");
        hostView.setText(activity.getStringRes(R.string.group_host) + ":  " + ownerAccount);
        this.introduction = introduction;
        // A null or empty introduction shows a placeholder string instead.
        if (TextUtils.isEmpty(this.introduction))
        {
            introduceView.setText(R.string.no_group_introduce_for_moment);
        } else
        {
            introduceView.setText(this.introduction);
        }
    }

    private void updateAddButton()
    {
        boolean showAddButton = false;
        boolean enable = true;
        String text = "";

        // For -1, 4 and 5 the label depends only on requestType; with requestType -1 neither inner
        // case matches, so the button stays invisible with empty text.
        switch (joinMode)
        {
            case -1:
            case 4:
            case 5:
            {
                switch (requestType)
                {
                    case 0:
                    {
                        text = activity.getStringRes(R.string.send_message_to_cogroup);
                        showAddButton = true;
                        break;
                    }
                    case 1:
                    {
                        text = activity.getStringRes(R.string.apply_for_cogroup);
                        showAddButton = true;
                        break;
                    }
                }
                break;
            }
            case 3:
            {
                // Join value 2 from the server yields a gray, disabled button that still shows,
                // carrying the text that the group admits nobody.
                enable = false;
                text = activity.getStringRes(R.string.group_not_allow_anyone_enter);
                showAddButton = true;
                break;
            }
            default:
            {
                showAddButton = true;
                break;
            }
        }
        addButton.setText(text);
        addButton.setEnabled(enable);
        if (!enable)
        {
            addButton.setTextColor(activity.getColorRes(R.color.gray));
        } else
        {
            addButton.setTextColor(activity.getColorRes(R.color.work_report_select));
        }
        addButton.setVisibility(showAddButton ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean checkNetwork(boolean showErrorTip)
    {
        // Only state 3 counts as connected; every other state fails, with a tip when showErrorTip
        // is true.
        int state = activity.getMainApp().getNetworkMonitor().getState();

        boolean connected = true;

        if(state != 3) connected = false;

        if(!connected && showErrorTip)
        {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
        }
        return connected;
    }

    private void toggleWaiting(boolean isShow, int mode)
    {
        if (isShow)
        {
            // One dialog is created lazily and reused for both modes.
            if (null == waitDialog)
            {
                waitDialog = new WaitDialog(activity);
            }

            if (waitDialog.isShowing())
            {
                // Asking for the mode already showing does nothing; a different mode, e.g. join
                // (1) while search (0) shows, dismisses and reopens the dialog with the matching
                // text.
                if (waitMode == mode)
                {
                    return;
                }
                waitDialog.dismiss();
            }
            waitMode = mode;

            String info = "";
            switch (waitMode)
            {
                case 0:
                {
                    info = activity.getStringRes(R.string.searching_cogroup);
                    break;
                }
                case 1:
                {
                    info = activity.getStringRes(R.string.applying_for_cogroup);
                    break;
                }
            }
            waitDialog.show(info, new WaitDialog.CancelCallback()
            {
                @Override
                public boolean shouldCancel()
                {
                    // Cancelling while a search shows no result resets groupId to -2, which hides
                    // the no-result panel; the callback returns false in every case.
                    if (waitMode == 0 && groupId == -1)
                    {
                        groupId = -2;
                        updateResultVisibility();
                    }
                    return false;
                }
            });

        } else
        {
            // The mode argument is ignored when hiding; whichever dialog is showing is dismissed.
            if (null == waitDialog)
                return;
            if (!waitDialog.isShowing())
                return;

            waitDialog.dismiss();
        }
    }

    private void searchGroup()
    {
        String gidStr = searchEdit.getText().toString();
        int gid = -1;
        boolean validInfo = true;
        try
        {
            // Empty text, letters, or a value outside int range such as "99999999999" throw here
            // and mark the input invalid.
            gid = Integer.parseInt(gidStr);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            validInfo = false;
        } finally
        {
            // The finally block sends a request whether or not parsing worked, with invalid input
            // sent as param1 -1.
            ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(13);
            if (validInfo)
            {
                processPacket.setParam1(gid);
            } else
            {
                processPacket.setParam1(-1);
            }
            activity.addTask(processPacket);
            // Logs -1 as the id when parsing failed.
            AppLogger.logInfo("AddCoGroupView, notifyBGSearch, gid=" + gid);
            // No reply will match unparsable text, so the not-found state is shown here.
            if (!validInfo)
            {
                toggleWaiting(false, 0);
                groupId = -1;
                updateResultVisibility();
            }
        }
    }

    private void sendJoinRequest()
    {
        // Only param1 is set; unlike the verification screen, no message text goes with this
        // request.
        if (groupId == -2 || groupId == -1)
            return;
        ProcessPacket processPacket = ProcessPacket.createRequestTypeOne(11);
        processPacket.setParam1(groupId);
        activity.addTask(processPacket);
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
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

                // Sub-command 13 carries search results and sub-command 11 join results; other
                // sub-commands are ignored.
                switch (subCmd)
                {
                    case 13:
                    {
                        //群搜索完成
                        boolean isExist = false;
                        boolean isOwner = false;
                        int resultCode = processPacket.getValue12();
                        // Only result code 0 counts as found; any other code ends in the no-result
                        // panel.
                        if (resultCode == 0)
                        {
                            isExist = true;
                        }
                        int groupId = processPacket.getParam1();

                        // Replies for an id no longer in the field are dropped, e.g. searching 123
                        // then editing to 1234 ignores the 123 reply, and its wait dialog stays
                        // up.
                        if (!searchEdit.getText().toString().equals("" + groupId))
                        {
                            return;
                        }
                        toggleWaiting(false, 0);
                        // Reset before the reply is read, so a not-found result leaves no join
                        // state from an earlier group.
                        requestType = -1;
                        joinMode = -1;
                        if (!isExist)
                        {
                            AddNorGroupView.this.groupId = -1;
                        } else
                        {
                            isOwner = processPacket.isFlag3();
                            ownerName = processPacket.getText25();
                            ownerAccount = processPacket.getText23();
                            String introduction = processPacket.getText83();
                            int valueJoinMode = processPacket.getValue22();
                            AddNorGroupView.this.groupId = groupId;
                            requestType = isOwner ? 0 : 1;
                            // Join value 0 maps to 5 (direct join), 1 to 4 (verification), 2 to 3
                            // (disabled), anything else to -1.
                            switch (valueJoinMode)
                            {
                                case 0:
                                {
                                    joinMode = 5;
                                    break;
                                }
                                case 1:
                                {
                                    joinMode = 4;
                                    break;
                                }
                                case 2:
                                {
                                    joinMode = 3;
                                    break;
                                }
                                default:
                                {
                                    joinMode = -1;
                                    break;
                                }
                            }
                            // The button is updated before updateResultVisibility below makes the
                            // content panel visible.
                            updateAddButton();
                            showGroupInfo(groupId, ownerName, ownerAccount, introduction);
                        }
                        updateResultVisibility();
                        break;
                    }
                    case 11:
                    {
                        int resultCode = processPacket.getValue12();
                        int gid = processPacket.getParam1();
                        String message = processPacket.getText48();
                        // Replies for another group, or arriving when requestType is not 1, are
                        // ignored without closing the dialog.
                        if (AddNorGroupView.this.groupId != gid || requestType != 1)
                        {
                            return;
                        }

                        toggleWaiting(false, 1);

                        switch (resultCode)
                        {
                            case 0:
                            // Codes 0 and 3 both count as joined: requestType turns to 0, so
                            // updateAddButton below relabels the button to sending a message and a
                            // later click opens chat.
                            case 3:
                            {
                                //申请成功
                                requestType = 0;
                                ActivitySwitcher.preSwitchToChat(activity, ChatTarget.makeHashKey(1, AddNorGroupView.this.groupId), "");
                                break;
                            }
                            case 7:
                            {
                                //封号
                                CommonDialog.showAppealDialog(activity);
                                break;
                            }
                            default:
                            {
                                // Failure text shows only while this activity is in front and the
                                // text is non-empty.
                                if (activity.isCurrentActivity() && !TextUtils.isEmpty(message))
                                {
                                    activity.showMessage(message);
                                }
                                break;
                            }
                        }
                        updateAddButton();
                        break;
                    }
                }
            }
        });
    }
}
