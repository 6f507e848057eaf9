/*
 * Runs the netdisk screen, a host view that switches among three child views: personal files,
 * files of the eid chosen from rootNames, and the transfer task list. TabSelector picks the child;
 * NetdiskFileListManager is shared by all three and carries the current key, the pending set of
 * picked keys and the flag read through isLoaded(). refreshAll redraws the title, toolbar, footer
 * buttons and active child from that state. Footer buttons start rename, move, download, share,
 * delete or cancel-collect. Delete and cancel-collect open a timed wait in PendingOperation, which
 * the command 39 handler closes when the reply matches. attachActivity must run before
 * onCreateView, which uses the TabSelector that attach creates.
 */
package com.selnotec.main.view.netdisk;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.netdisk.NetdiskActivity;
import com.selnotec.main.adapter.netdisk.NetdiskListAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.serialization.selectMember.transponder.TransponderNetDiskFileItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ToolbarMenu;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.highlight.HighlightDialog;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.Arrays;
import java.util.LinkedList;

@SuppressWarnings({"JavaDoc", "WeakerAccess"})
public class NetdiskView extends NetdiskBaseView
{
    // Held as NetdiskActivity because attachActivity casts the BaseActivity. Set to null in
    // onReleaseView, so code that runs after release cannot use it.
    private NetdiskActivity activity = null;
    // Comes from the app in attachActivity and is shared with the child views. Its isLoaded()
    // flag, pending set and current key decide what updateTitle and updateFooter show.
    private NetdiskFileListManager netdiskManager = null;

    // Child views built in onCreateView and destroyed in onReleaseView. They are null before and
    // after, and setPendingKeys relies on that to tell whether it must defer its keys.
    private SubNetdiskView myNetdiskView = null;
    private SubNetdiskView companyNetdiskView = null;
    private SubTransferView transferView = null;

    // Keys that setPendingKeys received before any child view existed. onResumeView replays them
    // once the views are built.
    private String[] pendingKeyIds = null;

    // Created in attachActivity. Its tab items are only wired in onCreateView, so selections made
    // earlier are stored as lastType.
    private TabSelector tabSelector = null;
    // Tracks the single operation awaiting a reply. It is created in onCreateView and reset and
    // nulled in onReleaseView; startWait and the reply handlers check it for null.
    private PendingOperation pendingOperation = null;

    private RelativeLayout rootLayout = null;
    private View footerView = null;
    private View newHintView = null;

    // Eid key of the entry in rootNames now shown in the company tab, or -1 before any is chosen.
    // handleKey and the command 8 handler compare incoming ids against it.
    private int currentKeyId = -1;
    private CommonDialog currentDialog = null;

    private static int sDefaultFlag = 1;
    // Ordered map from eid to display title. attachActivity replaces it with getDayTitles(), and
    // refreshRootNames rebuilds it to hold only eids the manager reports as able. The title arrow
    // and the eid picker need at least two entries.
    private HashList<Integer, String> rootNames;

    private NetdiskActionButton downloadButton = null;
    private NetdiskActionButton shareButton = null;
    private NetdiskActionButton deleteButton = null;
    private NetdiskActionButton settingButton = null;
    private NetdiskActionButton renameButton = null;
    private NetdiskActionButton moveButton = null;

    private RelativeLayout deleteTaskLayout = null;
    // Copied from the manager's isModeEnabled() whenever the eid changes, and overwritten by
    // command 8 sub-command 31 for the current eid. In the company tab it gates the upload item
    // and the delete button.
    private boolean uploadEnabled = true;

    private WaitDialogManager createFolderDialog = null;

    // Sets the layout before the base onCreateView inflates it. rootNames starts empty, so size
    // checks done before attach see zero rather than null.
    public NetdiskView()
    {
        setLayoutRes(R.layout.netdisk_main_layout);
        rootNames = new HashList<>();
    }

    // Factory that attaches the activity at once, so the view is ready for onCreateView.
    public static NetdiskView create(BaseActivity activity)
    {
        NetdiskView netdiskView = new NetdiskView();
        netdiskView.attachActivity(activity);
        return netdiskView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Attaching the same activity again returns here, so the manager handler and a second
        // TabSelector are not set up twice.
        if(this.activity == activity)
            return;

        super.attachActivity(activity);

        this.activity = (NetdiskActivity)activity;
        netdiskManager = ((NetdiskActivity)activity).getMainApp().getNetdiskManager();
        // Registers the activity for the manager's messages before any request in initViews is
        // sent.
        netdiskManager.registerMessageHandler(activity);
        tabSelector = new TabSelector((NetdiskActivity)activity);

        UserViewData userViewData = ((NetdiskActivity)activity).getMainApp().getUserViewData();
        if(userViewData == null)
            return;

        // When no user data exists, rootNames keeps its empty map and currentKeyId stays -1.
        rootNames = userViewData.getDayTitles();
        if(rootNames.size() > 0)
        {
            // A result of -1 means no entry is enabled. The screen then shows a message and exits,
            // and currentKeyId is left unset; otherwise the first enabled index becomes the
            // current eid.
            int index = userViewData.findFirstEnabledIndex();
            if(index == -1)
            {
                //一个启用的企业都没有
                this.activity.showMessage(this.activity.getStringRes(R.string.fail_this_enterprise_is_freeze));
                this.activity.exitNetdisk();
                return;
            }
            setCurrentKeyId(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Relies on tabSelector from attachActivity. Calling this before attach would fail on the
        // initTabItems line.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Tab items must exist before initViews calls restoreTab; until they do, selectTab only
        // stores the requested type.
        tabSelector.initTabItems(rootView);
        pendingOperation = new PendingOperation();

        rootLayout = rootView.findViewById(R.id.rl_root);
        footerView = rootView.findViewById(R.id.rl_foot);

        downloadButton = new NetdiskActionButton(rootView, R.id.rl_download, R.id.rl_inner_download, R.id.iv_download, R.id.tv_download);
        renameButton = new NetdiskActionButton(rootView, R.id.rlRename, R.id.rlInnerRename, R.id.ivRename, R.id.tvRename);
        moveButton = new NetdiskActionButton(rootView, R.id.rlMove, R.id.rlInnerMove, R.id.ivMove, R.id.tvMove);
        deleteButton = new NetdiskActionButton(rootView, R.id.rl_delete, R.id.rl_inner_delete, R.id.iv_delete, R.id.tv_delete);
        shareButton = new NetdiskActionButton(rootView, R.id.rl_share, R.id.rl_inner_share, R.id.iv_share, R.id.tv_share);
        settingButton = new NetdiskActionButton(rootView, R.id.rl_setting, R.id.rl_inner_setting, R.id.iv_setting, R.id.tv_setting);

        newHintView = rootView.findViewById(R.id.iv_new_hint);
        deleteTaskLayout = rootView.findViewById(R.id.rlDeleteTask);

        // All three child views are added to rootLayout hidden. onTabSelected makes the chosen one
        // visible, so at most one shows after a tab switch.
        myNetdiskView = SubNetdiskView.createAll(activity, this);
        companyNetdiskView = SubNetdiskView.createOther(activity, this);
        transferView = SubTransferView.createTransfer(activity, this);

        rootLayout.addView(myNetdiskView.getView());
        rootLayout.addView(companyNetdiskView.getView());
        rootLayout.addView(transferView.getView());
        myNetdiskView.setVisible(false);
        companyNetdiskView.setVisible(false);
        transferView.setVisible(false);

        // Listeners go first because restoreTab inside initViews fires onTabSelected. Without a
        // listener, the first tab would be marked current but its child view would stay hidden.
        bindListeners();
        initViews();
        return rootView;
    }

    // Claims a key only when it equals the eid now shown. With no eid chosen, only -1 matches.
    @Override
    public boolean handleKey(int keyID)
    {
        return currentKeyId == keyID;
    }

    private void initViews()
    {
        // Restores the new-item hint dot from the manager's hintShown flag, which outlives this
        // view.
        newHintView.setVisibility(activity.getMainApp().getNetdiskManager().hintShown ? View.VISIBLE : View.GONE);
        tabSelector.restoreTab();

        // Points the manager at the "-1&-100&0" key before the first refresh, then asks for the
        // eid map and queues member list task 29. Replies arrive later through the listeners bound
        // above.
        netdiskManager.changeCurKey("-1&-100&0", null);
        netdiskManager.requestEidMap(activity);
        activity.addTask(MemberListPM.create(29));
        refreshAll();
    }

    public int getCurrentKeyId()
    {
        return currentKeyId;
    }

    // The manager's mode and uploadEnabled follow every eid change made here. Assigning
    // currentKeyId directly would leave upload and delete gating on the previous eid.
    private void setCurrentKeyId(int keyId)
    {
        currentKeyId = keyId;
        netdiskManager.setMode(currentKeyId);
        uploadEnabled = netdiskManager.isModeEnabled();
    }

    // Returns true for every item. item_first acts as cancel while isLoaded() is true, because
    // updateTitle relabels item 0 then, and as upload otherwise. item_third turns the flag on
    // unless the current key is "-1".
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case R.id.item_first:
            if(netdiskManager.isLoaded())
            {
                netdiskManager.setLoaded(false);
                refreshAll();
            }
            else
                onUploadClick(tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY);

            break;

        case R.id.item_second:
            // The statistics count is reported only for searches outside the company tab.
            if(tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_COMPANY)
                StatisticsHelper.reportCount(10079, 0);

            // The company tab searches from its open folder; the other tabs search from the
            // "-2&-200&0" root.
            ActivitySwitcher.switchToNetdiskSearch(activity, tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY
                    ? companyNetdiskView.getCurrentFolderId() : "-2&-200&0");
            break;

        case R.id.item_third:
            // With no current key ("-1"), the item does nothing but still reports handled.
            if("-1".equals(netdiskManager.getCurKeyId()))
                return true;

            AppLogger.logDebug("netDiskInfo", "OnHeadRightClick, selectMode=" + netdiskManager.isLoaded()
                    + ", selectAllMode=" + netdiskManager.isRefreshing());
            if(!netdiskManager.isLoaded())
            {
                netdiskManager.setLoaded(!netdiskManager.isLoaded());
                refreshAll();
            }

            break;

        case android.R.id.home:
            AppLogger.logDebug("netDiskInfo", "OnHeadLeftClick.");
            activity.exitNetdisk();
            break;

        default:
        }

        return true;
    }

    // Builds the folder stack the local upload picker starts from, then opens it. Nothing happens
    // while the manager's current key is "-1".
    private void onUploadClick(boolean isUploadToPDL)
    {
        if("-1".equals(netdiskManager.getCurKeyId()))
        {
            return;
        }

        // isUploadToPDL chooses both the child view whose stack is read and the root key used when
        // that stack is null.
        SubNetdiskView selectionContainer = isUploadToPDL ? companyNetdiskView : myNetdiskView;
        UniqueList<String> visitedStack = selectionContainer.getSelectedFiles();
        String rootKeyId = isUploadToPDL ? "-1" : "-2&-200&0";
        if(isUploadToPDL)
        {
            // A company view sitting at "-1" has no folder open, so the root is derived from
            // currentKeyId and its children are requested. Example: eid 12 with no mapped key
            // gives getKeyByEid "-1", and then encodeSizeOnly(12) is used.
            if("-1".equals(companyNetdiskView.getCurrentFolderId()))
            {
                long eid = currentKeyId;
                rootKeyId = netdiskManager.getKeyByEid(eid);
                if("-1".equals(rootKeyId))
                    rootKeyId = TaskInfo.encodeSizeOnly(eid);

                netdiskManager.requestChildList(activity, rootKeyId, false);
            }
            else
                rootKeyId = companyNetdiskView.getCurrentFolderId();
        }

        AppLogger.logDebug("netDiskInfo", "OnHeadUploadClick, visitedStack=" + (visitedStack == null ? -1 : visitedStack.size())
                + ", firstKeyID=" + ((visitedStack == null || visitedStack.size() == 0)
                ? -1L : visitedStack.last()) + ", isUploadToPDL=" + isUploadToPDL + " rootKeyId=" + rootKeyId);

        UniqueList<String> selectionStack;
        // With no stack from the child view, the picker starts at the root alone and the root's
        // children are fetched.
        if(visitedStack == null)
        {
            selectionStack = new UniqueList<>();
            selectionStack.add(rootKeyId);
            netdiskManager.onMemberDelete(rootKeyId);
            netdiskManager.requestChildList(activity, rootKeyId, false);
        }
        else
        {
            // Otherwise the stack starts from copy() of the child view's list plus the current
            // key. In the personal tab, a special-code current key replaces the whole stack with
            // the "-2&-200&0" root instead.
            selectionStack = visitedStack.copy();
            if(!isUploadToPDL && TaskInfo.isSpecialCode(netdiskManager.getCurKeyId()))
            {
                selectionStack.clear();
                selectionStack.add("-2&-200&0");
            }
            else
                selectionStack.add(netdiskManager.getCurKeyId());
        }

        // The stack goes through the shared file list cache because the picker activity reads it
        // from there rather than from intent extras.
        netdiskManager.getFileListCache().setSelectionStack(selectionStack);
        ActivitySwitcher.switchToLocalFilePdl(activity, isUploadToPDL);
    }

    // The arrow is hidden unless the company tab is current, at least two roots exist and the
    // isLoaded() flag is off. Otherwise it points up while the picker is open and down when
    // closed.
    private void updateTitleArrow(boolean isOpen)
    {
        if(rootNames.size() < 2 || tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_COMPANY
                || netdiskManager.isLoaded())
            activity.setTitleIconVisible(false);
        else
            activity.setTitleIcon(isOpen ? R.drawable.ic_arrow_drop_up : R.drawable.ic_arrow_drop_down);
    }

    // Rebuilds rootNames in day order, keeping only eids that isAbleEid accepts. When user data is
    // missing, the old names are left untouched.
    private void refreshRootNames()
    {
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        if(userViewData == null)
            return;
        LinkedList<DayViewData> dayViewDatas = userViewData.getDayValues();

        rootNames.clear();
        for(DayViewData data : dayViewDatas)
        {
            int eid = data.getDayNumber();
            if(netdiskManager.isAbleEid(eid))
                rootNames.putLast(eid, data.getDetailTitle());
        }
    }

    private void bindListeners()
    {
        // Runs when the manager's set of able eids changes. If the company view is not ready and
        // the current eid lost access, the screen exits.
        netdiskManager.setEidChangeListener(new NetdiskFileListManager.EidChangeListener()
        {
            @Override
            public void onAbleEidsChanged()
            {
                // Both conditions must hold before exiting; a ready company view instead moves to
                // another enabled eid below.
                if(!companyNetdiskView.isReady() && !netdiskManager.isAbleEid(currentKeyId))
                {
                    activity.showMessageRes(R.string.no_permission_for_pdl);
                    activity.exitNetdisk();
                    return;
                }

                UserViewData userViewData = activity.getMainApp().getUserViewData();
                if(userViewData == null)
                    return;

                refreshRootNames();
                if(companyNetdiskView.isReady())
                {
                    // Picks the first enabled index that is also able. If none qualifies,
                    // currentKeyId stays as it was and the title is not redrawn.
                    for(Integer index : userViewData.getEnabledIndexes())
                    {
                        if(netdiskManager.isAbleEid(index))
                        {
                            setCurrentKeyId(index);
                            return;
                        }
                    }
                }
                else
                    updateTitle();
            }
        });

        // The second title opens the eid picker, under the same conditions that show the title
        // arrow.
        activity.setSecondTitleClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Names are rebuilt first so the size check and the list reflect the latest able
                // eids.
                refreshRootNames();
                if(rootNames.size() < 2 || tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_COMPANY
                        || netdiskManager.isLoaded())
                    return;

                if(tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY)
                    StatisticsHelper.reportCount(10075, 0);

                // One flag per eid in rootNames order: 1 when activity.getMainApp().isEnterpriseBlocked(eid), else 0.
                // It is passed with the names to colour the list.
                HashList<Integer, Integer> flagTwoMap = new HashList<>();
                for(Integer eid : rootNames.keys())
                {
                    flagTwoMap.putLast(eid, activity.getMainApp().isEnterpriseBlocked(eid) ? 1 : 0);
                }

                // The dialog lists rootNames with the flag map beside it. Choosing the current eid
                // only resets the arrow; any other eid switches mode, resolves its root key and
                // filters the company view to it.
                currentDialog = new CommonDialog.Builder(activity).setCancelType(2)
                        .setListItemsColored(rootNames, flagTwoMap).setSelectedPosition(1)
                        .setIndexListener(new CommonDialog.IndexListener()
                        {
                            @Override
                            public void onIndexSelected(int item)
                            {
                                if(currentKeyId == item)
                                {
                                    updateTitleArrow(false);
                                    return;
                                }

                                setCurrentKeyId(item);
                                long eid = item;
                                // Same fallback as upload: an eid with no key in the manager's map
                                // ("-1") gets encodeSizeOnly(eid).
                                String keyId = netdiskManager.getKeyByEid(eid);
                                if("-1".equals(keyId))
                                {
                                    keyId = TaskInfo.encodeSizeOnly(eid);
                                }
                                updateTitle();
                                companyNetdiskView.filter(keyId);
                                AppLogger.logInfo("netDiskInfo", " refresh root keyId=" + keyId);
                            }
                        }).setPositionListener(new CommonDialog.PositionListener()
                        {
                            @Override
                            public void onPositionSelected(int index)
                            {
                                setCurrentKeyId(index);
                                currentDialog.cancel();
                            }
                        }).create();

                currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        updateTitleArrow(false);
                    }
                });
                // The dialog is placed at the title before the arrow flips up and before show, so
                // the arrow state matches an open list.
                activity.showDialogAtTitle(currentDialog);
                updateTitleArrow(true);
                currentDialog.show();
            }
        });

        tabSelector.setListener(new TabSelector.TabListener()
        {
            @Override
            public void onTabDeselected(int tabType)
            {
                switch(tabType)
                {
                case TabSelector.TabItem.TYPE_COMMON:
                    myNetdiskView.onHide();
                    myNetdiskView.setVisible(false);
                    break;

                case TabSelector.TabItem.TYPE_COMPANY:
                    companyNetdiskView.onHide();
                    companyNetdiskView.setVisible(false);
                    break;

                case TabSelector.TabItem.TYPE_TASK:
                    transferView.onHide();
                    transferView.setVisible(false);
                    break;

                default:
                }

                netdiskManager.setLoaded(false);
            }

            @Override
            public void onTabSelected(int tabType)
            {
                BaseView view;
                switch(tabType)
                {
                case TabSelector.TabItem.TYPE_COMMON:
                    view = myNetdiskView;
                    break;

                case TabSelector.TabItem.TYPE_COMPANY:
                    if(netdiskManager.getAbleEidCount() == 0)
                    {
                        activity.showMessageRes(R.string.no_permission_for_pdl);
                        return;
                    }

                    view = companyNetdiskView;
                    break;

                case TabSelector.TabItem.TYPE_TASK:
                    view = transferView;
                    // Opening the task tab consumes the new-item hint and hides its dot.
                    if(activity.getMainApp().getNetdiskManager().hintShown)
                    {
                        activity.getMainApp().getNetdiskManager().setHintShown(false);
                        newHintView.setVisibility(View.GONE);
                    }


                    break;

                default:
                    return;
                }

                // Shows the chosen child and resumes it. markNotReusable is applied each time it
                // is selected.
                if(view.getView() != null)
                {
                    view.getView().setVisibility(View.VISIBLE);
                    view.onResumeView();
                    view.markNotReusable();
                }

                // Redraws title, footer and the active child for the new tab.
                refreshAll();
            }
        });
        downloadButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands every pending key, as an array, to the base class transfer step.
                confirmAndTransferOne(toStringArray(netdiskManager.getPendingSet()));
            }
        });

        // Rename needs network and exactly one pending key. The dialog edits only the base name,
        // and the old extension is reattached on confirm.
        renameButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UniqueList<String> idList = netdiskManager.getPendingSet();

                if(!activity.isNetworkReady())
                    return;

                if(idList.size() != 1)
                    return;
                FileItem file = netdiskManager.findNode(idList.last());
                if(file == null)
                {
                    activity.showMessageRes(R.string.file_info_error_please_try_again);
                    return;
                }
                final String oldName = file.getFileName();

                if(TextUtils.isEmpty(oldName))
                    return;

                // fileArr[0] prefills the input and fileArr[1], when not empty, is appended back.
                // Example: parts {"report", ".pdf"} and input " draft " give "draft.pdf".
                final String[] fileArr = FileUtils2.splitExtension(oldName);
                final FileItem finalFile = file;
                new CommonDialog.Builder(activity).setCancelType(1)
                        .setTitleRes(R.string.rename).setInputHint(R.string.rename, fileArr[0], null, null)
                        .setConfirmButton(new CommonDialog.ButtonClickListener()
                        {
                            @SuppressWarnings("StringConcatenationMissingWhitespace")
                            @Override
                            public boolean onClick(CommonDialog dialog)
                            {
                                final String newValue = dialog.getInputText();
                                // The names of the current folder's children, read through
                                // getCheckedChildren, are used to reject a name that already
                                // exists.
                                final UniqueList<String> nameList = netdiskManager.getCheckedChildren(netdiskManager.getCurKeyId());

                                // Empty input and whitespace-only input give different messages.
                                // Both return false without calling the manager.
                                if(newValue.length() < 1)
                                {
                                    dialog.setMessageRes(R.string.input_file_name_please);
                                    return false;
                                }

                                String newName = newValue.trim();
                                if(TextUtils.isEmpty(newName))
                                {
                                    dialog.setMessageRes(R.string.name_contains_invalid_char);
                                    return false;
                                }

                                if(!TextUtils.isEmpty(fileArr[1]))
                                    newName = newName + fileArr[1];

                                // An unchanged full name returns true without sending a rename.
                                if(newName.equals(finalFile.getFileName()))
                                    return true;

                                if(nameList.contains(newName))
                                {
                                    dialog.setMessageRes(R.string.exist_the_same_folder);
                                    return false;
                                }
                                else
                                {
                                    // After the request the isLoaded() flag is cleared and the
                                    // screen redrawn, before any reply arrives.
                                    netdiskManager.renameFile(activity, newName, finalFile);
                                    netdiskManager.setLoaded(false);
                                    refreshAll();
                                    return true;
                                }
                            }
                        }).setCancelButtonRes(R.string.cancel, null).show();
            }
        });

        // Move needs network and exactly one pending key. A key the manager cannot find shows an
        // error instead of opening the picker.
        moveButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UniqueList<String> idList = netdiskManager.getPendingSet();

                if(!activity.isNetworkReady())
                    return;

                if(idList.size() != 1)
                    return;
                FileItem file = netdiskManager.findNode(idList.last());

                if(file != null)
                    moveFile(file);
                else
                    activity.showMessageRes(R.string.file_info_error_please_try_again);
            }
        });

        deleteButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete needs a non-empty pending set and network state 3. The keys are copied
                // into an array in list order before any dialog.
                final UniqueList<String> chosenSet = netdiskManager.getPendingSet();
                AppLogger.logDebug("netDiskInfo", "NetdiskView_deleteClick, ids=" + StringUtils.stringListToString(chosenSet));
                if(chosenSet.size() == 0)
                    return;

                int networkState = activity.getMainApp().getNetworkMonitor().getState();
                if(networkState != 3)
                {
                    activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                    return;
                }

                final String[] keyIds = new String[chosenSet.size()];
                chosenSet.forEachIndexed(new UniqueList.IndexedConsumer<String>()
                {
                    @Override
                    public void accept(int index, String element)
                    {
                        keyIds[index] = element;
                    }
                });

                // On the personal tab at the "-2&-204&0" folder, the button means cancel-collect.
                // It sends at once without a confirmation dialog.
                boolean isCollectCancelled = tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMMON
                        && "-2&-204&0".equals(netdiskManager.getCurKeyId());
                // 取消收藏分支
                if(isCollectCancelled)
                {
                    netdiskManager.cancelCollect(activity, keyIds);
                    netdiskManager.setLoaded(false);
                    refreshAll();
                    // startWait must come before setKeyIds, because beginWait clears keyIds
                    // through dismissWaitDialog. In the reverse order the reply could never match.
                    startWait(true, PendingOperation.WAIT_TYPE_CANCEL_COLLECT_FILE);
                    pendingOperation.setKeyIds(keyIds);
                }
                else
                {
                    String message;
                    // One key uses a fixed sentence; more use a format string with the count, so
                    // three files give the format filled with 3.
                    if(keyIds.length == 1)
                    {
                        message = activity.getStringRes(R.string.be_sure_to_delete_one_netdisk_file);
                    }
                    else
                    {
                        String format = activity.getStringRes(R.string.be_sure_to_delete_these_netdisk_files);
                        message = String.format(format, keyIds.length);
                    }

                    new CommonDialog.Builder(activity).setCancelType(2)
                            .setMessageWithColor(message, R.color.red)
                            .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener()
                            {
                                @Override
                                public boolean onClick(CommonDialog dialog)
                                {
                                    // Network is checked again on confirm because it may have
                                    // dropped while the dialog was open. Returning true in both
                                    // outcomes ends the confirm handling.
                                    int networkState = activity.getMainApp().getNetworkMonitor().getState();
                                    if(networkState != 3)
                                    {
                                        activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
                                        return true;
                                    }
                                    // As with cancel-collect, the wait starts after the request
                                    // and the keys are stored afterwards so the command 39
                                    // sub-command 7 reply can be matched.
                                    netdiskManager.deleteFiles(activity, keyIds);
                                    netdiskManager.setLoaded(false);
                                    refreshAll();
                                    startWait(true, PendingOperation.WAIT_TYPE_DELETE_FILE);
                                    pendingOperation.setKeyIds(keyIds);
                                    return true;
                                }
                            }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog)
                        {
                            return true;
                        }
                    }).show();
                }
            }
        });

        /*删除选中的传输任务；如果其中有正在下载的任务，弹框时可选择同时删除已下载的本地文件。*/
        View.OnClickListener transDelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final UniqueList<String> set = netdiskManager.getPendingSet();
                AppLogger.logDebug("netDiskInfo", "NetdiskView_transDelClick, ids=" + StringUtils.stringListToString(set));
                if(set.size() == 0)
                {
                    return;
                }

                // Looks up each pending task through onMemberDelete and stops at the first with
                // state 2, which decides whether the checkbox dialog is needed.
                boolean isValidationNeeded = false;
                for(int i = 0; i < set.size(); i++)
                {
                    FileItem file = netdiskManager.onMemberDelete(set.get(i));
                    if(file.getState() == 2)
                    {
                        isValidationNeeded = true;
                        break;
                    }
                }

                // 如果要删除的传输中，包含了要下载的某个文件，需要弹出一个复选框
                if(isValidationNeeded)
                {
                    new CommonDialog.Builder(activity).setCancelType(1)
                            .setTitleRes(R.string.delete_task).setSingleChoice(null,
                            new String[]{activity.getStringRes(R.string.delete_downloaded_local_file)}, 1)
                            .setSelectionListener(new CommonDialog.SelectionListener()
                            {
                                @Override
                                public void onSelectionChanged(int[] checked)
                                {
                                    // The pending set is read again here rather than reusing the
                                    // list captured above. The reset flag is true when checked
                                    // holds at least one entry.
                                    UniqueList<String> keyList = netdiskManager.getPendingSet();
                                    String[] keyIds = new String[keyList.size()];
                                    for(int i = 0; i < keyList.size(); i++)
                                    {
                                        keyIds[i] = keyList.get(i);
                                    }
                                    netdiskManager.resetFileState(activity, keyIds, checked != null && checked.length > 0);
                                    netdiskManager.setLoaded(false);
                                    refreshAll();
                                }
                            }).setConfirmButton(new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog)
                        {
                            return true;
                        }
                    }).setCancelButton(new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog)
                        {
                            return true;
                        }
                    }).show();
                }
                else // 如果不包含下载类型，只需确认删除
                {
                    // Without a state-2 task, confirming resets the pending tasks with the
                    // local-file flag false.
                    new CommonDialog.Builder(activity).setCancelType(1)
                            .setTitleRes(R.string.delete_task).setConfirmButton(new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog)
                        {
                            UniqueList<String> keyList = netdiskManager.getPendingSet();
                            String[] keyIds = new String[keyList.size()];
                            for(int i = 0; i < keyList.size(); i++)
                            {
                                keyIds[i] = keyList.get(i);
                            }
                            netdiskManager.resetFileState(activity, keyIds, false);
                            netdiskManager.setLoaded(false);
                            refreshAll();
                            return true;
                        }
                    }).setCancelButton(new CommonDialog.ButtonClickListener()
                    {
                        @Override
                        public boolean onClick(CommonDialog dialog)
                        {
                            return true;
                        }
                    }).show();
                }
            }
        };
        // Bound to the task tab's delete bar; updateFooter shows that bar only on the task tab
        // while the isLoaded() flag is on.
        deleteTaskLayout.setOnClickListener(transDelListener);

        shareButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareFiles();
            }
        });

        settingButton.setClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSettings();
            }
        });

        // Registered under the "NetdiskView" tag. Any change of the manager's current key leaves
        // the isLoaded() mode and redraws the title and footer, but not the child view.
        netdiskManager.addKeyChangeListener("NetdiskView", new NetdiskFileListManager.KeyChangeListener()
        {
            @Override
            public void onCurKeyChanged(String oldKeyId, String newKeyId)
            {
                // Guards against a change reported after onReleaseView has nulled the manager.
                if(netdiskManager == null)
                    return;
                netdiskManager.setLoaded(false);
                updateTitle();
                updateFooter();
            }
        });
    }

    // Opens the permission screen for the manager's current mode; does nothing once the manager is
    // released.
    private void openSettings()
    {
        if(netdiskManager == null)
            return;

        ActivitySwitcher.switchToNetDiskPermission(activity, netdiskManager.getMode());
    }

    // Builds the picker stack exactly as onUploadClick does, using the current tab instead of a
    // parameter. It then leaves the isLoaded() mode, stores the stack and the file in the cache,
    // and opens the directory picker.
    private void moveFile(FileItem file)
    {
        if("-1".equals(netdiskManager.getCurKeyId()))
        {
            return;
        }

        boolean isUploadToPDL = tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY;
        SubNetdiskView selectionContainer = isUploadToPDL ? companyNetdiskView : myNetdiskView;
        UniqueList<String> visitedStack = selectionContainer.getSelectedFiles();
        String rootKeyId = isUploadToPDL ? "-1" : "-2&-200&0";
        if(isUploadToPDL)
        {
            if("-1".equals(companyNetdiskView.getCurrentFolderId()))
            {
                long eid = currentKeyId;
                rootKeyId = netdiskManager.getKeyByEid(eid);
                if("-1".equals(rootKeyId))
                    rootKeyId = TaskInfo.encodeSizeOnly(eid);

                netdiskManager.requestChildList(activity, rootKeyId, false);
            }
            else
                rootKeyId = companyNetdiskView.getCurrentFolderId();
        }

        AppLogger.logDebug("netDiskInfo", "NetdiskView(moveFile) visitedStack=" + (visitedStack == null ? -1 : visitedStack.size())
                + ", firstKeyID=" + ((visitedStack == null || visitedStack.size() == 0)
                ? -1L : visitedStack.last()) + ", isUploadToPDL=" + isUploadToPDL + " rootKeyId=" + rootKeyId);

        UniqueList<String> selectionStack;
        if(visitedStack == null)
        {
            selectionStack = new UniqueList<>();
            selectionStack.add(rootKeyId);
            netdiskManager.onMemberDelete(rootKeyId);
            netdiskManager.requestChildList(activity, rootKeyId, false);
        }
        else
        {
            selectionStack = visitedStack.copy();
            if(!isUploadToPDL && TaskInfo.isSpecialCode(netdiskManager.getCurKeyId()))
            {
                selectionStack.clear();
                selectionStack.add("-2&-200&0");
            }
            else
                selectionStack.add(netdiskManager.getCurKeyId());
        }

        // The mode is cleared before switching screens, so returning shows the normal title rather
        // than a stale selection count.
        netdiskManager.setLoaded(false);
        refreshAll();

        ContactPicker fileListCache = netdiskManager.getFileListCache();
        fileListCache.setSelectionStack(selectionStack);
        fileListCache.setCurrentNode(file);
        ActivitySwitcher.switchToNetdiskSelectDir(activity, false);
    }

    // After the base class dispatches files, the selection mode ends and the screen is redrawn;
    // the key ids are not used here.
    @Override
    protected void onFilesDispatched(String[] keyIds)
    {
        netdiskManager.setLoaded(false);
        refreshAll();
    }

    // Sharing checks for an empty set before the network, so an empty set returns silently even
    // offline. Keys are copied in list order and sent to the member picker.
    private void shareFiles()
    {
        int networkState = activity.getMainApp().getNetworkMonitor().getState();

        UniqueList<String> fileKeys = netdiskManager.getPendingSet();
        if(fileKeys.size() <= 0)
            return;

        if(networkState != 3)
        {
            activity.showMessage(activity.getStringRes(R.string.net_error_please_check));
            return;
        }

        StatisticsHelper.reportCount(10077, 0);
        final String[] keyIds = new String[fileKeys.size()];
        fileKeys.forEachIndexed(new UniqueList.IndexedConsumer<String>()
        {
            @Override
            public void accept(int index, String element)
            {
                keyIds[index] = element;
            }
        });

        netdiskManager.setLoaded(false);
        refreshAll();

        ActivitySwitcher.switchToSelectMember(activity, new TransponderNetDiskFileItem(keyIds));
    }

    // Selects the requested tab. If no tab is current afterwards, as when tab items are not
    // initialised and selectTab only stored lastType, restoreTab applies the stored type or the
    // common tab.
    public void getHeadLoader(int type)
    {
        tabSelector.selectTab(type);
        if(tabSelector.getCurrentType() == -1)
            tabSelector.restoreTab();
        refreshAll();
    }

    // Before the child views exist, the keys are cloned and kept for onResumeView. Afterwards they
    // go to the current tab's view, and the task tab ignores them.
    public void setPendingKeys(String[] keyIds)
    {
        if(companyNetdiskView == null && myNetdiskView == null)
        {
            // clone() stores a separate array, so later writes by the caller to keyIds do not
            // change the deferred keys.
            pendingKeyIds = keyIds.clone();
            return;
        }

        pendingKeyIds = null;
        UniqueList<String> keyList = new UniqueList<>();
        for(String item : keyIds)
            keyList.add(item);
        switch(tabSelector.getCurrentType())
        {
        case TabSelector.TabItem.TYPE_COMMON:
            myNetdiskView.setFileList(keyList);
            break;

        case TabSelector.TabItem.TYPE_COMPANY:
            companyNetdiskView.setFileList(keyList);
            break;

        default:
        }
    }

    // Title, then footer, then the active child. The child refresh also runs the guide highlight
    // check.
    public void refreshAll()
    {
        updateTitle();
        updateFooter();
        refreshCurrentSubView();
    }

    public void refreshTitleAndFooter()
    {
        updateTitle();
        updateFooter();
    }

    // Returns early with no activity or menu. While isLoaded() is on, items 1 and 2 are disabled,
    // item 0 becomes a cancel label, and the title shows the pending count.
    private void updateTitle()
    {
        if(activity == null || activity.getMenuHelper() == null)
            return;
        ToolbarMenu menuHelper = activity.getMenuHelper();

        if(netdiskManager.isLoaded())
        {
            menuHelper.setItemEnabled(1, false);
            menuHelper.setItemEnabled(2, false);

            int selectCount = netdiskManager.getPendingSet().size();

            activity.setTitleText(selectCount == 0 ? activity.getStringRes(R.string.please_select)
                    : String.format(activity.getStringRes(R.string.has_select_item_count), selectCount));
            menuHelper.setItem(0, false, R.string.cancel);
        }
        else
        {
            int currentType = tabSelector.getCurrentType();
            switch(currentType)
            {
            case TabSelector.TabItem.TYPE_COMPANY:
                // With no roots the generic company title is used. Example: rootNames {7:"A",
                // 9:"B"} gives "B" for currentKeyId 9 and "A" for -1.
                activity.setTitleText(rootNames.size() < 1 ? activity.getStringRes(R.string.company_file_netdisk)
                        : ((currentKeyId == -1 ? rootNames.getFirstValue() : rootNames.get(currentKeyId))));
                break;

            case TabSelector.TabItem.TYPE_TASK:
                activity.setTitleText(activity.getStringRes(R.string.task_center));
                break;

            default:
                activity.setTitleText(activity.getStringRes(R.string.my_netdisk));
            }

            // Upload is offered on the personal tab, and on the company tab only when
            // uploadEnabled; the task tab disables it.
            boolean showUpLoadBtn = (currentType == TabSelector.TabItem.TYPE_COMMON)
                    | (currentType == TabSelector.TabItem.TYPE_COMPANY && uploadEnabled);
            menuHelper.setItem(0, true, R.drawable.ico_netdisk_upload);
            menuHelper.setItemEnabled(0, showUpLoadBtn);
            menuHelper.setItemEnabled(1, currentType == TabSelector.TabItem.TYPE_COMMON
                    || currentType == TabSelector.TabItem.TYPE_COMPANY);
            // Item 2 is disabled in both modes, so item_third cannot be reached from this menu
            // state.
            menuHelper.setItemEnabled(2, false);
        }
        updateTitleArrow(false);
    }

    // The footer shows only while isLoaded() is on and the task tab is not current. Button
    // visibility and enabled state are then recomputed from the pending set.
    private void updateFooter()
    {
        if(footerView == null)
            return;
        boolean footBarVisiable = netdiskManager.isLoaded() && tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_TASK;
        footerView.setVisibility(footBarVisiable ? View.VISIBLE : View.GONE);

        if(footBarVisiable)
        {
            UniqueList<String> idList = netdiskManager.getPendingSet();
            int selectCount = idList.size();

            boolean containFolder = false;
            for(int i = 0; i < selectCount; i++)
            {
                String id = idList.get(i);
                FileItem file = netdiskManager.onMemberDelete(id);
                if(file.getFolderFlag() == 1)
                {
                    containFolder = true;
                    break;
                }
            }

            String curKeyId = netdiskManager.getCurKeyId();
            boolean isMyNetdisk = tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMMON;
            // Share appears only on the personal tab. It is enabled for 1 to 19 picked items, so
            // 20 disables it.
            shareButton.setVisibleByState(isMyNetdisk ? View.VISIBLE : View.INVISIBLE);
            if(isMyNetdisk)
            {
                boolean shareEnable = selectCount > 0 && selectCount < 20;
                shareButton.setEnabledState(shareEnable);
            }
            // Rename and move are enabled only for exactly one item; download needs at least one.
            renameButton.setVisible(isMyNetdisk || (tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY));
            renameButton.setEnabledState(selectCount == 1);
            moveButton.setVisible(isMyNetdisk || (tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY));
            moveButton.setEnabledState(selectCount == 1);
            downloadButton.setVisible(isMyNetdisk || (tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY));
            downloadButton.setEnabledState(selectCount > 0);

            // Delete shows on the personal tab, or on the company tab when uploadEnabled. On the
            // "-2&-204&0" folder its label becomes cancel-collect, matching the branch taken in
            // its click handler.
            boolean deleteVisible = isMyNetdisk || (tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMPANY && uploadEnabled);
            deleteButton.setVisibleByState(deleteVisible ? View.VISIBLE : View.INVISIBLE);
            deleteButton.setEnabledState(deleteVisible && selectCount > 0);
            // Settings stays hidden. Its enabled state needs one item whose folder flag is 1, and
            // the && ensures get(0) is only reached when exactly one item is pending.
            settingButton.setVisibleByState(View.GONE);
            settingButton.setEnabledState(selectCount == 1 &&
                    netdiskManager.onMemberDelete(idList.get(0)).getFolderFlag() == 1);
            deleteButton.setLabel(deleteVisible && "-2&-204&0".equals(curKeyId)
                    ? activity.getStringRes(R.string.cancel_collect) : activity.getStringRes(R.string.delete));
        }

        // The task delete bar is the task-tab counterpart of the footer: visible only with
        // isLoaded() on and the task tab current.
        deleteTaskLayout.setVisibility(!netdiskManager.isLoaded() || tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_TASK
                ? View.GONE : View.VISIBLE);
    }

    private void refreshCurrentSubView()
    {
        // Personal and company children refresh their state, while the task child reloads its
        // list; with no tab current, only the guide check runs.
        switch(tabSelector.getCurrentType())
        {
        case TabSelector.TabItem.TYPE_COMMON:
            myNetdiskView.refreshState();
            break;

        case TabSelector.TabItem.TYPE_COMPANY:
            companyNetdiskView.refreshState();
            break;

        case TabSelector.TabItem.TYPE_TASK:
            transferView.refreshList();
            break;

        default:
        }

        showGuideHighlight();
    }

    // Shows the preview guide once, on the personal or company tab. It highlights the first child
    // of the current folder that NetdiskListView.isPreviewable accepts, and only in list style.
    private void showGuideHighlight()
    {
        boolean isNetdiskViewReady = tabSelector != null
                && (tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMMON || tabSelector.getCurrentType()
                == TabSelector.TabItem.TYPE_COMPANY)
                && activity.getMainApp().getGuideBubbleManager().isNeedShowGuide(activity, String.valueOf(5));

        if(isNetdiskViewReady)
        {
            FileItem currentFolder = netdiskManager.findNode(netdiskManager.getCurKeyId());

            // "-1" means no target. A grid folder, a missing folder or no previewable child keeps
            // it, and then nothing is shown or marked.
            String filterId = "-1";
            if(currentFolder != null && !currentFolder.isGridStyle())
            {
                int childCount = currentFolder.getChildCount();
                if(childCount > 0)
                {
                    for(int i = 0; i < childCount; i++)
                    {
                        String keyId = currentFolder.getChild(i).getKey();
                        FileItem item = netdiskManager.findNode(keyId);
                        if(NetdiskListView.isPreviewable(item))
                        {
                            filterId = keyId;
                            break;
                        }
                    }
                }
            }

            if(!"-1".equals(filterId))
            {
                // The guide is marked as shown before the dialog is built, so it is not offered
                // again even if the item view is not found.
                activity.getMainApp().getGuideBubbleManager().setShownGuideBubble(activity, String.valueOf(5));

                SubNetdiskView netdiskView = tabSelector.getCurrentType() == TabSelector.TabItem.TYPE_COMMON
                        ? myNetdiskView : companyNetdiskView;
                final NetdiskListAdapter adapter = netdiskView.getCurrentAdapter();
                if(adapter == null)
                    return;

                final String target = filterId;
                // Posted to the list view so the item view is looked up after the pending layout
                // pass.
                adapter.getListView().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        View targetView = adapter.findItemView(target);
                        if(targetView != null)
                        {
                            final HighlightDialog dialog = new HighlightDialog(activity).setStyle(android.R.style.Theme_Translucent_NoTitleBar).attach(targetView, R.layout.highlight_info,
                                    new HighlightDialog.PositionCallback()
                                    {
                                        @Override
                                        public void onPosition(float targetX, float targetY, RectF rect,
                                                               HighlightDialog.Placement content)
                                        {
                                            // Places the content just below the highlighted item's
                                            // bounds.
                                            content.offsetY = rect.bottom;
                                        }
                                    }, null, new HighlightDialog.ContentInitializer()
                                    {
                                        @Override
                                        public void initContent(View contentView)
                                        {
                                            View confirmView = contentView.findViewById(R.id.tv_confirm);
                                            RelativeLayout.LayoutParams params =
                                                    (RelativeLayout.LayoutParams)confirmView.getLayoutParams();
                                            FrameLayout.LayoutParams containerParams =
                                                    (FrameLayout.LayoutParams)contentView.getLayoutParams();
                                            // Example: screen height 1920 and a container top
                                            // margin of 600 give 1320. If dpToPx(80) yields 240,
                                            // the confirm view's top margin becomes 1080.
                                            int bottomMargin = ScreenInfo.getScreenHeight() - containerParams.topMargin;
                                            params.setMargins(params.leftMargin, bottomMargin
                                                    - ScreenInfo.dpToPx(80f, activity), params.rightMargin,
                                                    params.bottomMargin);
                                            confirmView.setLayoutParams(params);
                                        }
                                    });

                            // Not cancelable, so the confirm button is the only way out.
                            dialog.setCancelable(false);

                            dialog.setButton(R.id.tv_confirm, new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });

                            dialog.setArrowVisible(false);
                            dialog.setBackgroundColor(0x99000000);
                            dialog.show();
                        }
                    }
                });
            }
        }
    }

    // Resumes only the active child. Then it recomputes the hint dot and replays keys deferred by
    // setPendingKeys.
    @Override
    public void onResumeView()
    {
        if(tabSelector != null)
            switch(tabSelector.getCurrentType())
            {
            case TabSelector.TabItem.TYPE_COMMON:
                myNetdiskView.onResumeView();
                break;

            case TabSelector.TabItem.TYPE_COMPANY:
                companyNetdiskView.onResumeView();
                break;

            case TabSelector.TabItem.TYPE_TASK:
                transferView.onResumeView();
                break;

            default:
            }
        if(newHintView != null)
        {
            // On the task tab the hint flag is cleared as well as hidden, so returning to another
            // tab does not bring the dot back.
            boolean newUnread = activity.getMainApp().getNetdiskManager().hintShown && tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_TASK;

            activity.getMainApp().getNetdiskManager().setHintShown(newUnread);

            newHintView.setVisibility(newUnread ? View.VISIBLE : View.GONE);
        }
        if(pendingKeyIds != null)
            setPendingKeys(pendingKeyIds);
    }

    public boolean canGoBack()
    {
        // Returns false after release. In selection mode it leaves that mode and returns true.
        // Otherwise the answer is the current sub-view's goToPreviousFolder(), and the task tab gives
        // false.
        if(tabSelector == null || netdiskManager == null)
            return false;

        if(netdiskManager.isLoaded())
        {
            netdiskManager.setLoaded(false);
            refreshAll();
            AppLogger.logInfo("netDiskInfo", "netdiskView, canGoBack_check, reset selection mode.");
            return true;
        }

        switch(tabSelector.getCurrentType())
        {
        case TabSelector.TabItem.TYPE_COMMON:
            return myNetdiskView.goToPreviousFolder();

        case TabSelector.TabItem.TYPE_COMPANY:
            return companyNetdiskView.goToPreviousFolder();

        default:
        }

        return false;
    }

    // The type argument is used only when starting. Stopping dismisses the dialog and clears the
    // stored type and keys.
    private void startWait(boolean isStart, int type)
    {
        if(pendingOperation == null)
            return;

        if(isStart)
        {
            pendingOperation.beginWait(type);
        }
        else
        {
            pendingOperation.dismissWaitDialog();
        }
    }

    @Override
    protected void registerCallbacks()
    {
        super.registerCallbacks();

        // Command 39 carries results for many sub-commands. In each branch that reads it,
        // getPageSize() is the result code optRet, and getItemAt(0) or getItems() the keys it
        // concerns.
        registerHandler(39, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message message)
            {
                MemberListPM memberListPM = MemberListPM.fromBundle(message.getData());
                int subCmd = memberListPM.getSubCMD();
                switch(subCmd)
                {
                case 3:
                    String keyId = memberListPM.getItemAt(0);
                    int optRet = memberListPM.getPageSize();
                    // Sub-command 3 messages appear only while this activity is on top. Result 2
                    // and result 3 pick different messages, and any other result shows none.
                    boolean showMessage = activity.getMainApp().getActivityStackManager().isTopActivity(activity);
                    AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMgrHandle_download, keyID="
                            + keyId + ", optRet=" + optRet);

                    if(showMessage)
                    {
                        if(optRet == 2)
                            activity.showMessage(activity.getStringRes(R.string.not_enough_space_for_continue_download));
                        else if(optRet == 3)
                            activity.showMessage(activity.getStringRes(R.string.current_file_has_been_deleted));
                    }

                    // Result 0 sets the hint dot unless it is already set or the task tab, which
                    // consumes it, is current.
                    if(optRet == 0 && !activity.getMainApp().getNetdiskManager().hintShown && tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_TASK)
                    {
                        activity.getMainApp().getNetdiskManager().setHintShown(true);
                        newHintView.setVisibility(View.VISIBLE);
                    }

                    break;

                case 31:
                    String header = memberListPM.getHeaderText();
                    if(!TextUtils.isEmpty(header))
                        activity.showMessage(header);
                    break;

                case 6:
                    keyId = memberListPM.getItemAt(0);
                    optRet = memberListPM.getPageSize();
                    String shareUrl = memberListPM.getAuthorAt(0);

                    if(pendingOperation != null)
                        AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMsgHandle_fileShare, keyID=" + keyId
                                + ", optRet=" + optRet + ", hasUrl=" + !TextUtils.isEmpty(shareUrl) + ", waitType=" + pendingOperation.getWaitType()
                                + ", curKeyID=" + Arrays.toString(pendingOperation.getKeyIds()));
                    // A share reply counts only while waiting for a share URL for exactly this one
                    // key. Late or foreign replies are ignored and the wait stays open.
                    if(pendingOperation == null || pendingOperation.getWaitType() != PendingOperation.WAIT_TYPE_SHARE_URL
                            || !pendingOperation.isSingleKey(keyId))
                        break;

                    startWait(false, PendingOperation.WAIT_TYPE_NONE);
                    // Success needs result 0 and a non-empty URL; otherwise a failure message is
                    // shown once the wait closes.
                    boolean isShared = optRet == 0 && !TextUtils.isEmpty(shareUrl);
                    if(!isShared)
                    {
                        activity.showMessageRes(R.string.fail_to_get_share_url);
                        break;
                    }

                    break;

                case 7:
                    optRet = memberListPM.getPageSize();
                    String[] keyIds = memberListPM.getItems();

                    if(pendingOperation != null)
                        AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMsgHandle_fileDelete, keyIDs="
                                + StringUtils.arrayToString(keyIds) + ", optRet=" + optRet + ", waitType=" + pendingOperation.getWaitType()
                                + ", curKeyIDs=" + Arrays.toString(pendingOperation.getKeyIds()));
                    // Delete replies must match the wait type and the same key set in any order,
                    // per matchesKeyIds; then the wait closes and result 0 picks the success
                    // message.
                    if(pendingOperation == null || pendingOperation.getWaitType() != PendingOperation.WAIT_TYPE_DELETE_FILE
                            || !pendingOperation.matchesKeyIds(keyIds))
                        break;

                    startWait(false, PendingOperation.WAIT_TYPE_NONE);

                    boolean isDeleted = optRet == 0;
                    if(isDeleted)
                        activity.showMessage(activity.getStringRes(R.string.success_to_delete_file));
                    else
                    {
                        activity.showMessage(activity.getStringRes(R.string.fail_to_delete_file));
                    }

                    break;

                case 20:
                    {
                        optRet = memberListPM.getPageSize();
                        keyIds = memberListPM.getItems();

                        if(pendingOperation != null)
                            AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMsgHandle_fileCollect, keyIDs="
                                    + StringUtils.arrayToString(keyIds) + ", optRet=" + optRet + ", waitType=" + pendingOperation.getWaitType()
                                    + ", curKeyID=" + Arrays.toString(pendingOperation.getKeyIds()));

                        if(pendingOperation == null || pendingOperation.getWaitType() != PendingOperation.WAIT_TYPE_COLLECT_FILE
                                || !pendingOperation.matchesKeyIds(keyIds))
                            break;
                        startWait(false, PendingOperation.WAIT_TYPE_NONE);
                        // Counts per-key success with isVisibleAt. Example: 5 keys with 3 visible
                        // give the mixed message with 3 and 2; 1 of 1 gives only the success
                        // prefix; 4 of 4 appends 4 and the postfix.
                        int successKeyIdCount = 0;
                        int failKeyIdCount;
                        int keyIdCount = memberListPM.getCount();
                        for(int i = 0; i < keyIdCount; i++)
                        {
                            if(memberListPM.isVisibleAt(i))
                                successKeyIdCount++;
                        }
                        failKeyIdCount = (keyIdCount - successKeyIdCount);
                        String msg;

                        if(keyIdCount == successKeyIdCount)
                            msg = activity.getStringRes(R.string.collect_file_success_prefix)
                                    + (successKeyIdCount <= 1 ? ""
                                    : successKeyIdCount + activity.getStringRes(R.string.collect_file_postfix));
                        else if(keyIdCount == failKeyIdCount)
                            msg = activity.getStringRes(R.string.collect_file_fail_prefix)
                                    + (failKeyIdCount <= 1 ? ""
                                    : failKeyIdCount + activity.getStringRes(R.string.collect_file_postfix));
                        else
                            msg = activity.getStringRes(R.string.collect_file_success_prefix) + successKeyIdCount
                                    + activity.getStringRes(R.string.collect_file_postfix)
                                    + ", " + activity.getStringRes(R.string.collect_file_fail_prefix) + failKeyIdCount
                                    + activity.getStringRes(R.string.collect_file_postfix);

                        activity.showMessage(msg);

                        break;
                    }

                case 24:
                    {
                        optRet = memberListPM.getPageSize();
                        keyIds = memberListPM.getItems();

                        if(pendingOperation != null)
                            AppLogger.logInfo("netDiskInfo", "NetdiskView, onBackMsgHandle_cancelFileCollect, keyIDs="
                                    + Arrays.toString(keyIds) + ", optRet=" + optRet + ", waitType=" + pendingOperation.getWaitType()
                                    + ", curKeyID=" + Arrays.toString(pendingOperation.getKeyIds()));


                        // Cancel-collect replies are matched on wait type alone, not on keys;
                        // message building follows the collect branch with cancel-collect strings.
                        if(pendingOperation == null || pendingOperation.getWaitType()
                                != PendingOperation.WAIT_TYPE_CANCEL_COLLECT_FILE)
                            break;
                        startWait(false, PendingOperation.WAIT_TYPE_NONE);

                        int successKeyIdCount = 0;
                        int failKeyIdCount;
                        int keyIdCount = memberListPM.getCount();

                        for(int i = 0; i < keyIdCount; i++)
                        {
                            if(memberListPM.isVisibleAt(i))
                                successKeyIdCount++;
                        }
                        failKeyIdCount = (keyIdCount - successKeyIdCount);
                        String msg;

                        if(keyIdCount == successKeyIdCount)
                            msg = activity.getStringRes(R.string.cancel_collect_success)
                                    + (successKeyIdCount <= 1 ? "" : successKeyIdCount
                                    + activity.getStringRes(R.string.collect_file_postfix));
                        else if(keyIdCount == failKeyIdCount)
                            msg = activity.getStringRes(R.string.cancel_collect_fail)
                                    + (failKeyIdCount <= 1 ? ""
                                    : failKeyIdCount + activity.getStringRes(R.string.collect_file_postfix));
                        else
                            msg = activity.getStringRes(R.string.cancel_collect_success) + successKeyIdCount
                                    + activity.getStringRes(R.string.collect_file_postfix)
                                    + ", " + activity.getStringRes(R.string.cancel_collect_fail) + failKeyIdCount
                                    + activity.getStringRes(R.string.collect_file_postfix);
                        activity.showMessage(msg);

                        break;
                    }

                case 21:
                    optRet = memberListPM.getPageSize();
                    keyIds = memberListPM.getItems();

                    if(pendingOperation != null)
                        AppLogger.logInfo("netDiskInfo", "NetdiskView, SUB_CANCEL_SHARE_FILE, keyIDs="
                                + Arrays.toString(keyIds) + ", optRet=" + optRet + ", waitType=" + pendingOperation.getWaitType()
                                + ", curKeyID=" + Arrays.toString(pendingOperation.getKeyIds()));
                    // Cancel-share replies need both the wait type and matching keys, and are
                    // counted like the collect branch.
                    if(pendingOperation == null || pendingOperation.getWaitType()
                            != PendingOperation.WAIT_TYPE_CANCEL_SHARE_FILE
                            || !pendingOperation.matchesKeyIds(keyIds))
                        break;
                    startWait(false, PendingOperation.WAIT_TYPE_NONE);
                    int successKeyIdCount = 0;
                    int keyIdCount = memberListPM.getCount();

                    for(int i = 0; i < keyIdCount; i++)
                    {
                        if(memberListPM.isVisibleAt(i))
                            successKeyIdCount++;
                    }
                    int failKeyIdCount = (keyIdCount - successKeyIdCount);
                    String msg;

                    if(keyIdCount == successKeyIdCount)
                        msg = activity.getStringRes(R.string.cancel_share_success_prefix)
                                + (successKeyIdCount <= 1 ? "" : successKeyIdCount
                                + activity.getStringRes(R.string.collect_file_postfix));
                    else if(keyIdCount == failKeyIdCount)
                        msg = activity.getStringRes(R.string.cancel_share_fail_prefix)
                                + (failKeyIdCount <= 1 ? "" : failKeyIdCount + activity.getStringRes(R.string.collect_file_postfix));
                    else
                        msg = activity.getStringRes(R.string.cancel_share_success_prefix) + successKeyIdCount
                                + activity.getStringRes(R.string.collect_file_postfix)
                                + ", " + activity.getStringRes(R.string.cancel_share_fail_prefix) + failKeyIdCount
                                + activity.getStringRes(R.string.collect_file_postfix);
                    activity.showMessage(msg);

                    break;

                case 22:
                    activity.showMessage(activity.getStringRes(R.string.transfer_in_mobile_network));
                    break;

                case 12:
                    // A non-zero result ends sub-command 12 with no count or hint; result 0
                    // reports the statistic and may set the hint dot.
                    if(memberListPM.getPageSize() != 0)
                    {
                        break;
                    }

                    StatisticsHelper.reportCount(10078, 0);

                    if(!activity.getMainApp().getNetdiskManager().hintShown
                            && tabSelector.getCurrentType() != TabSelector.TabItem.TYPE_TASK)
                    {
                        activity.getMainApp().getNetdiskManager().setHintShown(true);
                        newHintView.setVisibility(View.VISIBLE);
                    }

                    break;

                case 16:
                    // Replies only matter while createFolderDialog is showing; it is dismissed
                    // before the result message.
                    if(createFolderDialog != null && createFolderDialog.isShowing())
                    {
                        optRet = memberListPM.getPageSize();
                        createFolderDialog.dismiss();
                        if(optRet != 0)
                            activity.showMessageRes(R.string.fail_to_create_folder);
                        else
                            activity.showMessageRes(R.string.create_success);
                    }

                    break;

                default:
                }
            }
        });
        registerHandler(8, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                switch(pm.getSubCMD())
                {
                case 31:
                    int eid = pm.getIntAt(0);
                    // Sub-command 31 only affects the eid now shown. uploadEnabled is true only
                    // when getBoolAt(0) equals the string form of BooleanExtended.TRUE, and only
                    // the title is redrawn, not the footer.
                    if(eid != currentKeyId)
                        break;
                    uploadEnabled = String.valueOf(BooleanExtended.TRUE).equals(pm.getBoolAt(0));
                    updateTitle();
                    break;

                default:
                }
            }
        });
    }

    @Override
    public void onReleaseView()
    {
        // Children are destroyed and nulled so later calls see null. The pending wait is reset,
        // which dismisses any open wait dialog.
        super.onReleaseView();
        if(myNetdiskView != null)
        {
            myNetdiskView.onDestroyView();
            myNetdiskView = null;
        }

        if(companyNetdiskView != null)
        {
            companyNetdiskView.onDestroyView();
            companyNetdiskView = null;
        }

        if(transferView != null)
        {
            transferView.onDestroyView();
            transferView = null;
        }

        if(pendingOperation != null)
        {
            pendingOperation.reset();
            pendingOperation = null;
        }

        if(netdiskManager != null)
        {
            // Detaches the eid listener before dropping the manager reference.
            netdiskManager.setEidChangeListener((NetdiskFileListManager.EidChangeListener)null);
            netdiskManager = null;
        }
        tabSelector = null;
        rootLayout = null;
        footerView = null;
        downloadButton = null;
        shareButton = null;
        deleteButton = null;
        settingButton = null;
        activity = null;
    }

    // Holds the one operation awaiting a command 39 reply: its wait type, its keys and a wait
    // dialog created on first use. Starting a new wait discards the previous one, and a cancel or
    // timeout clears the type so late replies fall through.
    private class PendingOperation
    {
        private static final int WAIT_TYPE_NONE = 0;
        private static final int WAIT_TYPE_SHARE_URL = 1;
        private static final int WAIT_TYPE_DELETE_FILE = 2;
        private static final int WAIT_TYPE_COLLECT_FILE = 3;
        private static final int WAIT_TYPE_CANCEL_SHARE_FILE = 4;
        private static final int WAIT_TYPE_CANCEL_COLLECT_FILE = 5;
        private static final int WAIT_TYPE_REQUEST_URL = 6;

        /**
         * WAIT_TYPE_NONE means nothing is awaited; every reply check compares against a specific
         * non-zero type, so NONE matches none of them.
         */
        private int waitType = WAIT_TYPE_NONE;
        private String[] keyIds = null;
        private WaitDialogManager waitDialog = null;

        /**
         * Also drops the dialog reference, so the next beginWait creates a new WaitDialogManager.
         */
        void reset()
        {
            keyIds = null;
            dismissWaitDialog();
            waitDialog = null;
        }

        int getWaitType()
        {
            return waitType;
        }

        /**
         * Clearing the keys together with the type keeps a later reply from matching keys left
         * over from an earlier wait.
         */
        void clearWaitType()
        {
            waitType = WAIT_TYPE_NONE;
            keyIds = null;
        }

        void setKeyIds(String[] keyIds)
        {
            this.keyIds = keyIds;
        }

        String[] getKeyIds()
        {
            return keyIds;
        }

        boolean isSingleKey(String keyId)
        {
            // Example: stored {"k"} matches "k". Stored arrays of any other length never match,
            // and a null keyId with one stored key throws.
            return keyIds != null && keyIds.length == 1 && keyId.equals(keyIds[0]);
        }

        /**
         * Returns true when both arrays are non-null, have the same length and every stored key
         * occurs in otherKeyIds. Order does not matter: {"b","a"} matches {"a","b"}. Duplicates are
         * not counted, so {"a","a"} also matches {"a","b"}.
         */
        boolean matchesKeyIds(String[] otherKeyIds)
        {
            if(keyIds == null || otherKeyIds == null)
                return false;

            if(keyIds.length != otherKeyIds.length)
                return false;

            // Both arrays are sorted in place, so the stored keyIds and the caller's array are
            // left in sorted order.
            Arrays.sort(keyIds);
            Arrays.sort(otherKeyIds);

            for(String keyId : keyIds)
            {
                boolean found = false;
                for(String temp : otherKeyIds)
                {
                    if(keyId.equals(temp))
                    {
                        found = true;
                        break;
                    }
                }
                if(!found)
                    return false;
            }

            return true;
        }

        /**
         * The type is cleared whether or not a dialog is showing, so this also serves as a plain
         * reset.
         */
        void dismissWaitDialog()
        {
            clearWaitType();
            if(waitDialog != null && waitDialog.isShowing())
            {
                waitDialog.dismiss();
            }
        }

        /**
         * Any earlier wait is dismissed first. The new type is set even when no show method
         * matches, as for WAIT_TYPE_NONE, in which case no dialog appears.
         */
        void beginWait(int waitType)
        {
            dismissWaitDialog();

            this.waitType = waitType;
            if(waitDialog == null)
                waitDialog = new WaitDialogManager(activity);

            switch(waitType)
            {
            case WAIT_TYPE_REQUEST_URL:
                showRequestUrlWait();
                break;

            case WAIT_TYPE_SHARE_URL:
                showShareUrlWait();
                break;

            case WAIT_TYPE_CANCEL_COLLECT_FILE:
                showCancelCollectWait();
                break;

            case WAIT_TYPE_DELETE_FILE:
                showDeleteWait();
                break;

            case WAIT_TYPE_COLLECT_FILE:
                showCollectWait();
                break;

            case WAIT_TYPE_CANCEL_SHARE_FILE:
                showCancelShareWait();
                break;

            default:
            }
        }

        /**
         * Passes 5000 as the timing argument. Both guards clear the wait type and return true;
         * only the timeout guard adds the cancel-collect timeout message.
         */
        private void showCancelCollectWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.being_cancel_collect),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.cancel_collect_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Same guard pattern with the share URL text; a timeout shows the share URL timeout
         * message.
         */
        private void showShareUrlWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.is_requesting_file_share_url),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.request_share_url_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Reuses the share URL waiting text. Its timeout shows the cancel-share failure prefix
         * string.
         */
        private void showCancelShareWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.is_requesting_file_share_url),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.cancel_share_fail_prefix));
                            return true;
                        }
                    });
        }

        /**
         * Delete wait: cancelling or timing out clears the type, so a later delete reply no longer
         * matches and shows no result.
         */
        private void showDeleteWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.is_deleting_files),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.delete_file_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Collect wait with its own text and timeout message, under the same clear-and-return-true
         * guards.
         */
        private void showCollectWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.is_collecting_files),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.collect_file_timeout));
                            return true;
                        }
                    });
        }

        /**
         * Shown for WAIT_TYPE_REQUEST_URL with the same text and timeout message as the share URL
         * wait.
         */
        private void showRequestUrlWait()
        {
            waitDialog.showTimingCancelable(activity.getStringRes(R.string.is_requesting_file_share_url),
                    5000, new WaitDialogManager.CancelGuard()
                    {
                        @Override
                        public boolean canCancel()
                        {
                            clearWaitType();
                            return true;
                        }
                    }, new WaitDialogManager.TimeoutGuard()
                    {
                        @Override
                        public boolean canStop()
                        {
                            clearWaitType();
                            activity.showMessage(activity.getStringRes(R.string.request_share_url_timeout));
                            return true;
                        }
                    });
        }
    }

    // Groups the four views of one footer button so visibility and enabled state change together.
    private static class NetdiskActionButton
    {
        private RelativeLayout clickTarget;
        private RelativeLayout container;
        private ImageView icon;
        private TextView label;

        /**
         * The outer id becomes the container and the inner id the click target; clicks are bound
         * only to the inner layout.
         */
        NetdiskActionButton(View rootView, int outterId, int innerId, int iconId, int labelId)
        {
            container = rootView.findViewById(outterId);
            clickTarget = rootView.findViewById(innerId);
            icon = rootView.findViewById(iconId);
            label = rootView.findViewById(labelId);
        }

        void setClickListener(View.OnClickListener listener)
        {
            clickTarget.setOnClickListener(listener);
        }

        /**
         * All four views get the same state, and hidden means GONE, so a hidden button takes no
         * footer space.
         */
        void setVisible(boolean visible)
        {
            int realVisibility = visible ? View.VISIBLE : View.GONE;
            clickTarget.setVisibility(realVisibility);
            container.setVisibility(realVisibility);
            label.setVisibility(realVisibility);
            icon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setVisibleByState(int visibleState)
        {
            // Any state other than VISIBLE hides the button with GONE; INVISIBLE therefore also
            // removes it from the layout.
            setVisible(visibleState == View.VISIBLE);
        }

        void setLabel(String msg)
        {
            label.setText(msg);
        }

        /**
         * Enables or disables all four views together, so icon and label follow the click target's
         * look.
         */
        void setEnabledState(boolean enabled)
        {
            clickTarget.setEnabled(enabled);
            container.setEnabled(enabled);
            label.setEnabled(enabled);
            icon.setEnabled(enabled);
        }
    }

    // Tracks the current tab type, with -1 for none, and a lastType with two uses. Before
    // initTabItems it holds a requested tab; afterwards it holds the tab left behind, for
    // restoreTab.
    private static class TabSelector
    {
        private BaseActivity activity;
        private int currentType;
        private TabListener listener = null;
        private int lastType = -1;
        private HashList<Integer, TabItem> tabItems = null;

        TabSelector(BaseActivity activity)
        {
            this.activity = activity;
            currentType = -1;
        }

        void initTabItems(View rootView)
        {
            tabItems = new HashList<>();
            tabItems.putLast(TabItem.TYPE_COMMON, new TabItem(rootView, TabItem.TYPE_COMMON, R.id.rl_my_netdisk, R.id.iv_my_netdisk, R.id.tv_my_netdisk));
            tabItems.putLast(TabItem.TYPE_COMPANY, new TabItem(rootView, TabItem.TYPE_COMPANY, R.id.rl_company_files, R.id.iv_company_files, R.id.tv_company_files));
            tabItems.putLast(TabItem.TYPE_TASK, new TabItem(rootView, TabItem.TYPE_TASK, R.id.rl_task_center, R.id.iv_task_center, R.id.tv_task_center));

            // Each tab layout gets a click listener that selects that item's own type.
            for(int i = 0; i < tabItems.size(); i++)
            {
                final int type = tabItems.keyAt(i);
                final TabItem tabItem = tabItems.getAt(i);
                tabItem.layout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppLogger.logDebug("netDiskInfo", "HeadBarTypeClick, type=" + type);
                        selectTab(tabItem.type);
                    }
                });
            }
        }

        /**
         * Reselects lastType when one is stored; with no stored type and no current tab, falls
         * back to the common tab; otherwise leaves the current tab.
         */
        void restoreTab()
        {
            if(lastType != -1)
                selectTab(lastType);
            else if(currentType == -1)
                selectTab(TabItem.TYPE_COMMON);
        }

        int getCurrentType()
        {
            return currentType;
        }

        void setListener(TabListener listener)
        {
            this.listener = listener;
        }

        /**
         * Example: current 0, selectTab(2) calls onTabDeselected(0), sets lastType 0 and
         * currentType 2, then calls onTabSelected(2). Reselecting the current type only clears
         * lastType, and selectTab(-1) deselects without selecting.
         */
        void selectTab(int type)
        {
            if(currentType == type)
            {
                lastType = -1;
                return;
            }
            if(tabItems == null)
            {
                lastType = type;
                return;
            }

            if(currentType != -1)
            {
                if(listener != null)
                    listener.onTabDeselected(currentType);
                // Colours change after the listener runs, so the tab is recoloured even when
                // onTabSelected returns early.
                tabItems.get(currentType).applyTextColor(activity, false);
            }

            lastType = currentType;
            currentType = type;

            if(currentType != -1)
            {
                if(listener != null)
                    listener.onTabSelected(currentType);
                tabItems.get(currentType).applyTextColor(activity, true);
            }
        }

        private interface TabListener
        {
            void onTabDeselected(int newType);

            void onTabSelected(int type);
        }

        /**
         * One tab's views. The TYPE_ constants double as keys in tabItems and as values of
         * currentType.
         */
        private class TabItem
        {
            static final int TYPE_COMMON = 0;
            static final int TYPE_COMPANY = 1;
            static final int TYPE_TASK = 2;
            int type;
            RelativeLayout layout;
            ImageView icon;
            TextView label;

            TabItem(View rootView, int type, int layoutId, int iconId, int labelId)
            {
                this.type = type;
                layout = rootView.findViewById(layoutId);
                icon = rootView.findViewById(iconId);
                label = rootView.findViewById(labelId);
            }

            /**
             * Pressed is used for the selected tab's label and gray for the others; only the label
             * colour changes, not the icon.
             */
            void applyTextColor(BaseActivity activity, boolean pressed)
            {
                label.setTextColor(activity.getColorRes(pressed ? R.color.net_disk_btn_pressed : R.color.net_disk_btn_gray));
            }
        }
    }
}
