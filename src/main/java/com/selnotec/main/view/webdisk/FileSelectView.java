/*
 * Lets the user browse local directories under a root path, select files, and then send them to a
 * chat, forward them to members, or upload them, depending on an integer mode. A FileSelectManager
 * holds the listing and the selection and feeds a FileSelectAdapter. Each navigation step, whether
 * entering a folder, going up, or tapping a level in the path bar, updates currentPath, reloads
 * through updateFileList and redraws through refreshView. refreshView rebuilds the title, the
 * buttons and the info bar, appends the current level to pathStack and queues a size-count task.
 * Scroll positions are saved per directory on the way down and restored on the way up.
 */
package com.selnotec.main.view.webdisk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.webdisk.FileSelectActivity;
import com.selnotec.main.adapter.webdisk.FileSelectAdapter;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SizeUtils;
import com.selnotec.main.objmgr.list.ContactPicker;
import com.selnotec.main.objmgr.list.FileSelectManager;
import com.selnotec.main.serialization.selectMember.transponder.TransponderLocalFileItem;
import com.selnotec.main.task.CountSelectedFileSizeTask;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.FileItem;
import com.selnotec.main.widget.NavigationBar;
import com.selnotec.main.widget.menu.ButtonsMenu;
import com.selnotec.main.widget.menu.FileOptionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The view owns its FileSelectManager and adapter from construction, and both are wired to the
 * activity only when attachActivity runs.
 */
public class FileSelectView extends BaseView
{
    /**
     * Set by the cast in attachActivity, so the attached activity must be a FileSelectActivity;
     * every listener uses it for messages, menus, titles and navigation.
     */
    private FileSelectActivity fileSelectActivity = null;

    private FileSelectManager fileSelection = null;
    private FileSelectAdapter adapter = null;
    private ListView listView = null;
    private TextView fileCountText = null;
    private TextView fileSizeText = null;
    private RelativeLayout infoBar = null;
    private TextView uploadDirText = null;
    private RelativeLayout selectedCountHint = null;
    private RelativeLayout selectedSizeHint = null;

    /**
     * Mode 0 sends to a chat, 1 browses and previews without selecting, 2 forwards to members, 3,
     * 4, 6 and 7 upload through the web browser manager to different screens, and 5 uploads to the
     * netdisk; other values reach the default branches.
     */
    private int mode = 0;
    /**
     * A value of 2 measures display paths from the U_DOWNLOAD directory, shows the path as plain
     * text instead of a navigation bar, and allows the long-press menu on directories; it also
     * sets the sort mode.
     */
    private int pathType = 0;
    private String rootName = null;
    private String rootPath = null;
    /**
     * After enterDirectory this ends with a separator; goToParentDirectory and the scroll-state
     * keys depend on that shape.
     */
    private String currentPath = null;

    private Button sendButton = null;
    private Button transmitButton = null;
    private PathBar pathBar = null;
    private RelativeLayout emptyView = null;

    /**
     * Keyed by absolute directory path, with the display path as the value and one entry per
     * level; refreshView appends the current level, while navigateToLevel and goToParentDirectory
     * trim it.
     */
    private HashList<String, String> pathStack = null;
    /**
     * Keyed by the directory that was left, so a return to that same path string can find its
     * position.
     */
    private HashList<String, ScrollState> scrollStates = null;


    public FileSelectView()
    {
        // The manager is created before the adapter because the adapter is built around it; the
        // activity link comes later in attachActivity.
        setLayoutRes(R.layout.upload_file_select_page);
        fileSelection = new FileSelectManager();
        adapter = new FileSelectAdapter(fileSelection);
    }

    /**
     * attachActivity must run before initPathStack and before onCreateView, because the listeners
     * and refreshView need the activity, the adapter link and the scroll map.
     */
    public static FileSelectView create(BaseActivity activity)
    {
        FileSelectView view = new FileSelectView();
        view.attachActivity(activity);
        view.initPathStack();
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        super.attachActivity(activity);

        fileSelectActivity = (FileSelectActivity) activity;
        adapter.attach(fileSelectActivity, this);
        fileSelection.setAdapter(adapter);
        // A fresh map on every attach drops positions saved under an earlier activity.
        scrollStates = new HashList<>();
    }

    private void initPathStack()
    {
        pathStack = new HashList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // super.onCreateView must come first because PathBar and every findViewById below read
        // rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        // Created before bindListeners, which attaches the navigation listener to it.
        pathBar = new PathBar();
        listView = (ListView) rootView.findViewById(R.id.listview_files);
        listView.setAdapter(adapter);
        fileCountText = (TextView) rootView.findViewById(R.id.file_count);
        fileSizeText = (TextView) rootView.findViewById(R.id.file_size);
        infoBar = (RelativeLayout) rootView.findViewById(R.id.relativelayout_infobar);
        uploadDirText = (TextView) rootView.findViewById(R.id.tv_upload_dir);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        transmitButton = (Button) rootView.findViewById(R.id.transmit_file);
        selectedCountHint = (RelativeLayout) rootView.findViewById(R.id.rl_hint_selected_count);
        selectedSizeHint = (RelativeLayout) rootView.findViewById(R.id.rl_hint_selected_filesize);

        emptyView = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
        ((ImageView)rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.hint_no_file);
        ((TextView)rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_file_downloaded);

        // All views are looked up at this point, so the listeners can capture them.
        bindListeners();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // Always returns true, so every menu item is treated as handled here, including ids
        // matched by no case.
        switch(menuItem.getItemId())
        {
        case R.id.item_first:
            // The first item switches between browsing (1) and forwarding (2). Any mode other than
            // 1 goes to 1 and clears the selection, because browsing shows no selection controls.
            if(mode == 1)
            {
                getHeadLoader(2);
                refreshView();
            }
            else
            {
                getHeadLoader(1);
                fileSelection.clearSelection();
                refreshView();
            }
            break;

        case R.id.item_second:
            // The second item leaves without sending and goes to the screen that matches the mode;
            // mode 0 and any unmatched mode return to the current chat session.
            if(mode == 3)
            {
                ActivitySwitcher.switchToWebBroswer(fileSelectActivity);
            }
            else if(mode == 4)
            {
                ActivitySwitcher.switchToWorkTaskNew(fileSelectActivity);
                fileSelectActivity.onBackPressed();
            }
            else if(mode == 6)
            {
                ActivitySwitcher.switchToCommonAttachDefault(fileSelectActivity);
                fileSelectActivity.onBackPressed();
            }
            else if(mode == 7)
            {
                ActivitySwitcher.switchToCRMCreateApprovalDefault(fileSelectActivity);
                fileSelectActivity.onBackPressed();
            }
            else if(mode == 5)
            {
                ActivitySwitcher.switchToNetdisk(fileSelectActivity);
                fileSelectActivity.onBackPressed();
                // Mode 5 both pops back and finishes the activity, unlike modes 4, 6 and 7, which
                // only pop back.
                fileSelectActivity.finish();
            }
            else
            {
                ChatMsgManager2 MsgManager2 = fileSelectActivity.getMainApp().getChatMessageManager();
                ActivitySwitcher.preSwitchToChat(fileSelectActivity,
                        MsgManager2.getSessionKey(), MsgManager2.getChatName());
            }
            break;

        case android.R.id.home:
            // Home first climbs one directory level and leaves the screen only when it is already
            // at the root or has no history.
            if(goToParentDirectory() == false)
                fileSelectActivity.onBackClicked();
            break;
        }

        return true;
    }

    private void bindListeners()
    {
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ArrayList<String> selectedPaths = null;
                // Every branch reads the current selection through fileSelection, and the upload
                // modes hand the paths to the web browser manager before switching screens.
                switch (mode)
                {
                    case 3:
                        selectedPaths =  fileSelection.getPaths();
                        fileSelectActivity.getMainApp().getWebBrowserManager().uploadFiles(fileSelectActivity, selectedPaths);
                        ActivitySwitcher.switchToWebBroswer(fileSelectActivity);
                        break;
                    case 4:
                        selectedPaths =  fileSelection.getPaths();
                        fileSelectActivity.getMainApp().getWebBrowserManager().uploadFiles(fileSelectActivity, selectedPaths);
                        ActivitySwitcher.switchToWorkTaskNew(fileSelectActivity);
                        fileSelectActivity.onBackPressed();
                        break;
                    case 6:
                        selectedPaths =  fileSelection.getPaths();
                        fileSelectActivity.getMainApp().getWebBrowserManager().uploadFiles(fileSelectActivity, selectedPaths);
                        ActivitySwitcher.switchToCommonAttachDefault(fileSelectActivity);
                        fileSelectActivity.onBackPressed();
                        break;
                    case 7:
                        selectedPaths =  fileSelection.getPaths();
                        fileSelectActivity.getMainApp().getWebBrowserManager().uploadFiles(fileSelectActivity, selectedPaths);
                        ActivitySwitcher.switchToCRMCreateApprovalDefault(fileSelectActivity);
                        fileSelectActivity.onBackPressed();
                        break;
                    case 5:
                        MainApp mainApp = fileSelectActivity.getMainApp();
                        // When the cache's fallback is enabled and upload permission is missing,
                        // the upload is refused with a message and the selection is kept.
                        if(mainApp.getNetdiskManager().getFileListCache().isFallbackEnabled() && mainApp.getNetdiskManager().hasUploadPermission() == false)
                        {
                            fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.no_permission_upload_pdl));
                        }
                        else
                        {
                            ContactPicker picker = fileSelectActivity.getMainApp().getNetdiskManager().getFileListCache();
                            // The targets must be set on the picker before confirmSelection, which
                            // runs with them; the callback then opens netdisk view type 2.
                            picker.setTargets(fileSelection.getPaths().toArray(new String[0]));
                            picker.confirmSelection(fileSelectActivity, new ContactPicker.SelectionCallback()
                                    {
                                        @Override
                                        public void onFinish()
                                        {
                                            fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.selected_file_has_been_added_to_transfer_list));
                                            ActivitySwitcher.switchToNetdiskViewType(fileSelectActivity, 2);
                                        }
                                    });
                        }
                        break;
                    default:
                        // Mode 0 and any unlisted mode send the paths and then go to the chat with
                        // the session key and name from the chat message manager.
                        fileSelection.sendPaths(fileSelectActivity);
                        ChatMsgManager2 MsgManager2 = fileSelectActivity.getMainApp().getChatMessageManager();
                        ActivitySwitcher.preSwitchToChat(fileSelectActivity, MsgManager2.getSessionKey(), MsgManager2.getChatName());
                        break;
                }
            }
        });

        transmitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Forwarding acts only in mode 2. After switching, the view drops back to browsing
                // mode with an empty selection, so a return does not show stale checks.
                if(mode == 2)
                {
                    String[] paths = fileSelection.getPaths().toArray( new String[0] );
                    ActivitySwitcher.switchToSelectMember(fileSelectActivity, new TransponderLocalFileItem(paths));
                    getHeadLoader(1);
                    fileSelection.clearSelection();
                    refreshView();
                }
            }
        });

        pathBar.setNavigationListener(new NavigationBar.OnNavigationBarClickListener()
        {
            @Override
            public void onItemClick(int position, String item)
            {
                // The tapped index is the level in pathStack; navigateToLevel trims the stack down
                // to it.
                navigateToLevel(position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The position indexes the sorted entries, the same order the adapter shows.
                final FileSelectManager.FileEntry entry =
                        fileSelection.getSortedEntries().getAt(position);
                if(entry == null) return;
                
                AppLogger.logTrace("测试", "FileSelectView, onItemClick, ");
                
                if(entry.isDirectory())
                {
                    enterDirectory(entry.getPath());
                }
                else
                {
                    // The web browser manager's count and size limits are checked only when a file is
                    // being selected, never when it is being deselected.
                    if(entry.isSelected() == false)
                    {
                        if(mode == 3 ||
                            mode == 4 ||
                            mode == 6 ||
                            mode == 7)
                        {
                            // The limit is reached when the current count equals the remaining
                            // quota. For example, with a remaining count of 3 and 3 already
                            // selected, a fourth file is refused before it is toggled.
                            if(fileSelection.getCount() >= fileSelectActivity.getMainApp().getWebBrowserManager().getRemainingCount())
                            {
                                fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.file_count_over_limit));
                                return;
                            }

                            if(entry.getSize() > fileSelectActivity.getMainApp().getWebBrowserManager().getMaxSize())
                            {
                                fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.file_size_over_limit));
                                return;
                            }
                        }
                    }

                    // Selection modes toggle the file. Mode 1 and any other mode open the file
                    // instead: media goes to the path preview, anything else to the local file
                    // screen with the current location.
                    if (mode == 0 ||
                            mode == 2 ||
                            mode == 3 ||
                            mode == 4 ||
                            mode == 6 ||
                            mode == 7||
                            mode == 5)
                    {
                        toggleSelection(entry);
                    }
                    else
                    {
                        if(entry.isMedia())
                        {
                            ActivitySwitcher.switchToWebFilePreviewPath(fileSelectActivity, entry.getPath());
                        }
                        else
                        {
                            ActivitySwitcher.switchToWebFileLocal(fileSelectActivity,
                                    entry.getPath(), pathType, rootPath, rootName, currentPath);
                        }
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                final FileSelectManager.FileEntry entry =
                        fileSelection.getSortedEntries().getAt(position);

                // In every selection mode, or when no entry exists, a long press is swallowed;
                // returning true keeps the item click listener from also firing.
                if(entry == null ||
                        mode == 0 ||
                        mode == 2 ||
                        mode == 3 ||
                        mode == 4 ||
                        mode == 6 ||
                        mode == 7||
                        mode == 5)
                {
                    return true;
                }
                else if(pathType == 2 || entry.isDirectory() == false)
                {
                    ButtonsMenu.ItemSelectListener listener = new ButtonsMenu.ItemSelectListener()
                    {
                        @Override
                        public void onSelect(int id)
                        {
                            switch(id)
                            {
                                case 0:
                                    // Option 0 forwards just this one path, separate from the
                                    // current selection.
                                    String[] path = {entry.getPath()};
                                    ActivitySwitcher.switchToSelectMember(fileSelectActivity, new TransponderLocalFileItem(path));
                                    break;
                                case 1:
                                    // Option 1 deletes the file and reloads the current directory,
                                    // so the list stops showing it.
                                    FileUtil.deleteFile(entry.getPath());
                                    updateFileList();
                                    break;
                                case 2:
                                    fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.undone_work));
                                    break;
                            }
                        }
                    };
                    // The menu is kept in popupMenu; the listener above runs when an option in it
                    // is chosen.
                    popupMenu = FileOptionMenu.create(fileSelectActivity, pathType, entry.isDirectory(), listener);
                    return true;
                }
                else
                {
                    return true;
                }
            }
        });

        uploadDirText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The netdisk cache receives the selected paths before the directory picker opens,
                // so the chosen folder applies to them.
                fileSelectActivity.getMainApp().getNetdiskManager().getFileListCache()
                        .setTargets(fileSelection.getPaths().toArray(new String[0]));
                ActivitySwitcher.switchToNetdiskSelectDirUpload(fileSelectActivity);
            }
        });
    }

    @Override
    public void onResumeView()
    {
        super.onResumeView();
        // The list is reloaded before the redraw, so files changed while the view was paused show
        // up.
        updateFileList();
        refreshView();
    }

    public void clearSelection()
    {
        fileSelection.clearSelection();
    }

    /**
     * Sets the mode and passes it to the adapter, so the rows and the buttons change together;
     * callers must still call refreshView.
     */
    public void getHeadLoader(int mode)
    {
        this.mode = mode;
        adapter.updateSelectableMode(mode);
    }

    public int getMode()
    {
        return this.mode;
    }

    public void setPathType(int pathType)
    {
        this.pathType = pathType;
        // The path type also picks the manager's sort mode.
        fileSelection.setSortMode(pathType);
    }

    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    public void setRootName(String rootName)
    {
        this.rootName = rootName;
    }

    public void setCurrentPath(String currentPath)
    {
        // Null or empty falls back to rootPath, so setRootPath must be called first or currentPath
        // stays null.
        if (currentPath == null || currentPath.equals(""))
            this.currentPath = rootPath;
        else
            this.currentPath = currentPath;
    }

    /**
     * Gives the path relative to its base, for example "/sd/" with current "/sd/docs/" gives
     * "docs/"; an empty result becomes the root label plus "/".
     */
    private String getDisplayPath()
    {
        String displayPath;
        if (pathType == 2)
            displayPath = currentPath.replace(fileSelectActivity.getMainApp().getPathConfig().getDirPath("U_DOWNLOAD"), "");
        else
            displayPath = currentPath.replace(rootPath, "");
        if (displayPath.equals(""))
            return fileSelectActivity.getStringRes(R.string.root_file_path) + "/";
        return displayPath;
    }

    public void refreshView()
    {
        // The empty placeholder is updated before the rootPath check, so it stays correct even
        // when nothing else can be drawn.
        emptyView.setVisibility(fileSelection.getSortedEntries().size() > 0 ? View.GONE : View.VISIBLE);

        // With no root path nothing else can be computed, so the title, buttons and path bar are
        // left as they are.
        if (rootPath == null || rootPath.equals(""))
            return;

        String toptitle;                           //显示顶部的标题
        String displayPath;                        //显示文件路径部分
        displayPath = currentPath.replace(rootPath, "");
        String titleSecondPart = displayPath;
        // Keeps cutting after the first "/" unless that slash is the last character. For root
        // "/sd/" and current "/sd/docs/img/", "docs/img/" becomes "img/", which is the title; an
        // empty result uses rootName.
        while (true)
        {
            int index = titleSecondPart.indexOf("/");
            if (index != -1 && index != (titleSecondPart.length() - 1))
                titleSecondPart = titleSecondPart.substring(index + 1, titleSecondPart.length());
            else break;
        }
        if (titleSecondPart.equals(""))
        {
            toptitle = rootName;
        }
        else
        {
            toptitle = titleSecondPart;
        }
        fileSelectActivity.setTitleText(toptitle);

        int fileCount = fileSelection.getCount();

        // Mode 0 labels the button "send" with the count in parentheses once anything is selected,
        // and disables it at zero.
        if(mode == 0)
        {
            transmitButton.setVisibility(View.GONE);
            fileSelectActivity.getMenuHelper().setItemVisible(0, false);
            fileSelectActivity.getMenuHelper().setItemVisible(1, true);
            sendButton.setBackgroundResource(fileCount == 0 ? 
                    R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            String number = (fileCount == 0) ? "" : ("(" + fileCount + ")");
            sendButton.setText(fileSelectActivity.getStringRes(R.string.send) + number);
            sendButton.setEnabled(fileCount != 0);
            sendButton.setVisibility(View.VISIBLE);
        }
        else if(mode == 3
                || mode == 4
                || mode == 6
                || mode == 7
                || mode == 5)
        {
            transmitButton.setVisibility(View.GONE);
            sendButton.setBackgroundResource(fileCount == 0 ? 
                    R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            fileSelectActivity.getMenuHelper().setItemVisible(0, false);
            fileSelectActivity.getMenuHelper().setItemVisible(1, true);
            String totalString = fileSelectActivity.getStringRes(R.string.upload);
            // Upload modes show the count only above one, so a single file reads just "upload".
            String number = (fileCount > 1) ? ("(" + fileCount + ")") : ("");
            sendButton.setText(totalString + number);
            sendButton.setEnabled(fileCount != 0);
            sendButton.setVisibility(View.VISIBLE);
        }
        else if (mode == 1)
        {
            sendButton.setVisibility(View.GONE);
            fileSelectActivity.getMenuHelper().setItem(0, false, R.string.choose);
            fileSelectActivity.getMenuHelper().setItemVisible(0, true);
            fileSelectActivity.getMenuHelper().setItemVisible(1, false);
            transmitButton.setVisibility(View.GONE);
        }
        else
        {
            fileSelectActivity.getMenuHelper().setItem(0, false, R.string.cancel);
            fileSelectActivity.getMenuHelper().setItemVisible(0, true);
            fileSelectActivity.getMenuHelper().setItemVisible(1, false);
            transmitButton.setBackgroundResource(fileCount == 0 ? 
                    R.drawable.cc_btn_lightblue_enabled_false : R.drawable.cc_btn_light_blue);
            String number = (fileCount == 0) ? "" : ("(" + fileCount + ")");
            transmitButton.setText(fileSelectActivity.getStringRes(R.string.transmit) + number);
            transmitButton.setVisibility(View.VISIBLE);
        }

        if (displayPath.equals(""))
            displayPath = fileSelectActivity.getStringRes(R.string.root_file_path) + "/";

        // The current level is appended on every refresh, so the path bar always ends at the
        // directory being shown.
        pathStack.putLast(currentPath, getDisplayPath());
        pathBar.updatePathBar(pathStack, pathType);

        // 底部信息栏：上传目录、已选文件数量和大小
        if (mode == 0
                || mode == 2
                || mode == 3
                || mode == 4
                || mode == 6
                || mode == 7
                || mode == 5)
        {
            // Only netdisk mode shows the target folder and the size hint; the folder name is
            // empty when the cache has no top node.
            boolean directUpload = (mode == 5);
            uploadDirText.setVisibility(directUpload ? View.VISIBLE : View.GONE);
            if (directUpload)
            {
                FileItem node = fileSelectActivity.getMainApp().getNetdiskManager().getFileListCache().getTopNode();
                String fileName = (node == null) ? "" : node.getFileName();
                uploadDirText.setText(fileSelectActivity.getStringRes(R.string.upload_dir_comma) + fileName);
            }

            boolean selectedHint = (directUpload || (mode != 5));
            selectedCountHint.setVisibility(selectedHint ? View.VISIBLE : View.GONE);
            // This shows the count right away; the size label is set from getTotalSize here and
            // may be overwritten later through updateFileSize.
            fileCountText.setText("" + fileCount);

            selectedSizeHint.setVisibility(directUpload ? View.VISIBLE : View.GONE);
            int count = fileSelection.getCount();
            long size = fileSelection.getTotalSize();
            if(count > 0 && pathType == 2)
            {
            }
            fileSizeText.setText(SizeUtils.formatSize(size));
            infoBar.setVisibility(View.VISIBLE);
        }
        // Browsing mode hides the info bar, since nothing can be selected.
        if (mode == 1)
        {
            infoBar.setVisibility(View.GONE);
        }

        if (mode == 0
                || mode == 2
                || mode == 3
                || mode == 4
                || mode == 6
                || mode == 7
                || mode == 5)
        {
            // A new count task is queued on each refresh in the selection modes, with the
            // manager's entries and this view.
            fileSelectActivity.addTask(new CountSelectedFileSizeTask(fileSelection.getEntries(), this));
        }
    }

    private void updateFileList()
    {
        // Called after every path change and after a delete, so the manager lists currentPath.
        fileSelection.onMemberDelete(currentPath);
    }

    private boolean navigateToLevel(int position)
    {
        // Out-of-range positions change nothing and return false.
        if(position < 0 || position >= pathStack.size())
        {
            return false;
        }

        // The label is read before trimming, because the loop removes the entry at this position
        // as well. refreshView then appends the level again, computed fresh.
        String pathSegment = pathStack.getAt(position);
        while (pathStack.size() > position)
            pathStack.removeLast();

        // Level 0 is the root itself; deeper levels are rebuilt by adding the stored relative
        // label to rootPath.
        if (position == 0)
            currentPath = rootPath;
        else
            currentPath = rootPath + pathSegment;

        updateFileList();
        refreshView();
        return true;
    }

    public boolean goToParentDirectory()
    {
        if (rootPath == null || currentPath == null)
            return false;

        // Returns false at the root, with no path, or with no recorded levels, so callers such as
        // the home button can leave the screen.
        if(rootPath.equals(currentPath))
            return false;

        if(pathStack.size() == 0)
            return false;

        // Two cuts remove the last segment but keep the trailing slash: "/sd/docs/img/" becomes
        // "/sd/docs/img", then "/sd/docs/".
        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
        currentPath = currentPath.substring(0, currentPath.lastIndexOf("/") + 1);

        // The restore is posted with a delay, so it runs after the reload and refresh below have
        // refilled the list.
        restoreScrollState(currentPath);

        // Drops the level being left; refreshView then appends the parent level as the last entry.
        pathStack.removeLast();
        updateFileList();
        refreshView();
        return true;
    }

    private boolean enterDirectory(String filepath)
    {
        // A null or empty path leaves the current directory unchanged and returns false.
        if(filepath == null || filepath.equals(""))
            return false;

        // The scroll position is stored under the directory being left, so that goToParentDirectory can
        // restore it when returning to that same path.
        saveScrollState(currentPath);
        currentPath = filepath;
        // The trailing separator keeps paths in the same shape as the ones goToParentDirectory cuts apart and
        // the ones used as scroll-state keys.
        if (!currentPath.endsWith(File.separator))
            currentPath += File.separator;

        updateFileList();
        refreshView();
        return true;
    }

    private void saveScrollState(String path)
    {
        if(listView == null || scrollStates == null)
            return;

        // Saves the first visible index and the pixel offset of its top edge, which is the pair
        // setSelectionFromTop restores.
        int firstVisible = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        int top = view.getTop();
        scrollStates.putLast(path, new ScrollState(firstVisible, top));
    }

    private void restoreScrollState(String path)
    {
        if(listView == null || scrollStates == null)
            return;

        // Nothing happens for a directory that was never left through enterDirectory.
        final ScrollState scrollState = scrollStates.get(path);
        if(scrollState != null)
        {
            fileSelectActivity.postDelayedOnView(new Runnable()
            {
                @Override
                public void run()
                {
                    // The 20 ms delay lets the list finish its refresh before it is scrolled.
                    listView.setSelectionFromTop(scrollState.firstVisible, scrollState.topOffset);
                }
            }, 20L);
        }
    }

    private void toggleSelection(FileSelectManager.FileEntry entry)
    {
        if(entry == null)
        {
            return;
        }

        // Apart from netdisk mode, at most 30 files can be selected. A new selection at 30 shows a
        // message, while deselecting is always allowed.
        if( mode != 5 && entry.isSelected() == false
                && fileSelection.getCount() >= 30)
        {
            fileSelectActivity.showMessage(fileSelectActivity.getStringRes(R.string.select_30_files_at_most));
        }
        else
        {
            // The entry's flag and the manager's selection set are changed together, so the count
            // and the row checkmark agree.
            entry.setSelected(!entry.isSelected());
            if(entry.isSelected())
                fileSelection.select(entry.getPath());
            else
                fileSelection.deselect(entry.getPath());
            refreshView();
        }
    }

    /**
     * Overwrites the size label with a new total; it does nothing before onCreateView has created
     * the label.
     */
    public void updateFileSize(long fileSize)
    {
        if(fileSizeText == null)
            return;

        if (mode == 0
                || mode == 2
                || mode == 3
                || mode == 4
                || mode == 6
                || mode == 7
                || mode == 5)
        {
            // Netdisk mode formats with the extra "0" argument, while the other selection modes
            // use the one-argument form.
            if(mode == 5)
                fileSizeText.setText(SizeUtils.formatSize(fileSize, "0"));
            else
                fileSizeText.setText(SizeUtils.formatSize(fileSize));
        }
    }

    public ListView getListView()
    {
        return listView;
    }

    /**
     * Turns a stored relative path into a path-bar label. For pathType 2 it is the root label plus
     * the path; otherwise it is the last segment.
     */
    private String formatPathLabel(String path)
    {
        if(path == null)
            path = "";

        if(pathType == 2)
            return fileSelectActivity.getStringRes(R.string.root_file_path) + path;

        // The trailing separator is cut first so the loop can reach the last name: "docs/img/"
        // becomes "docs/img", then "img".
        path = path.substring(0, path.length() - 1);
        while (true)
        {
            int index = path.indexOf("/");
            if (index != -1 && index != (path.length() - 1))
                path = path.substring(index + 1, path.length());
            else
            {
                if (path.equals(""))
                    return fileSelectActivity.getStringRes(R.string.root_file_path) + "/";
                else
                    return path;
            }
        }
    }

    /**
     * Wraps the two path widgets from the layout and shows one of them, depending on the path
     * type.
     */
    private class PathBar
    {
        private NavigationBar navigationBar = null;
        private TextView pathText = null;

        PathBar()
        {
            navigationBar = (NavigationBar) rootView.findViewById(R.id.navigation_bar);
            pathText = (TextView) rootView.findViewById(R.id.tv_dirpath);
        }

        void setNavigationListener(NavigationBar.OnNavigationBarClickListener listener)
        {
            navigationBar.setOnNavigationBarClickListener(listener);
        }

        /**
         * Every stack entry becomes a label. After the loop, displayPath holds the last one, which
         * is the only label the plain text form shows.
         */
        void updatePathBar(HashList<String, String> pathList, int pathType)
        {
            String displayPath = null;
            LinkedList<String> pathSegments = new LinkedList<String>();
            for (int i = 0; i < pathList.size(); ++i)
            {
                displayPath = formatPathLabel(pathList.getAt(i));
                pathSegments.add(displayPath);
            }

            if (pathType == 2)
            {
                pathText.setVisibility(View.VISIBLE);
                navigationBar.setVisibility(View.GONE);
                pathText.setText(displayPath);
            }
            else
            {
                pathText.setVisibility(View.GONE);
                navigationBar.setVisibility(View.VISIBLE);
                navigationBar.setData(pathSegments);
            }
        }
    }

    /**
     * Holds a saved list position: the adapter index of the first visible row, plus that row's top
     * offset in pixels, which can be negative when the row is partly scrolled off.
     */
    class ScrollState
    {
        int firstVisible = 0;
        int topOffset = 0;

        ScrollState(int first, int top)
        {
            this.firstVisible = first;
            this.topOffset = top;
        }
    }
}
