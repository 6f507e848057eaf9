/*
 * Builds and submits a CRM approval request form. The approval type, audit name, info and id come
 * from the launching intent into a CRMApprovalData, and the view then requests a form template
 * (sub-command 75), network-disk settings (topic sub-command 19) and the company's department list
 * (member query 53). Replies arrive through the handlers set up in registerCallbacks. The template
 * reply drives refreshFlowView, which fills the approver and cc grids and asks for each new
 * person's info; those replies fill names and avatars in place through the shared userCache
 * objects. onResume adds people picked on the selection screen, handler 37 drives attachment
 * uploads, and the commit button validates the form and sends sub-command 76.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.ApprovalPersonAdapter;
import com.selnotec.main.adapter.crm.AttachListAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.AttachData;
import com.selnotec.main.objects.crm.ApprovalItem;
import com.selnotec.main.objects.crm.CRMApprovalData;
import com.selnotec.main.objects.crm.ChargeMenBean;
import com.selnotec.main.objects.crm.form.ApprovalStep;
import com.selnotec.main.objects.crm.form.FlowDefinition;
import com.selnotec.main.objects.crm.form.FormSchema;
import com.selnotec.main.objects.crm.selectChargeMan.SelectChargeManBase;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.WebBrowserManager;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.processPM.WebFileMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is bound by annotation, so rootView already holds the inflated layout when
 * onCreateView calls findViewById.
 */
@ViewLayoutId(R.layout.act_crm_create_approval)
public class CRMCreateApprovalView extends BaseView {

    /**
     * Adapter for the approver grid. It is built with approvalItems and approvalKeys, so changes
     * to those collections show up after notifyDataSetChanged.
     */
    private ApprovalPersonAdapter approvalAdapter;
    private ApprovalPersonAdapter ccAdapter;
    /**
     * Approvers in display and submission order. A single person is keyed by ApprovalItem.getKey.
     * A multi-approver step from a fixed flow is keyed by toKey and has an entry in groupMembers.
     */
    private HashList<String, ApprovalItem> approvalItems;
    /**
     * Keys of approvers that refreshFlowView took from the template. They are handed to the
     * approver adapter.
     */
    private Set<String> approvalKeys;
    /**
     * Cc recipients in order, keyed by getKey. They are passed whole to approvalData on commit.
     */
    private HashList<String, ApprovalItem> ccItems;
    /**
     * Keys of cc recipients taken from the template's cc uids. They are handed to the cc adapter.
     */
    private Set<String> ccKeys;
    private TextView titleView;
    private TextView departmentView;
    private TextView inDepartmentView;

    private TextView applyContentView;
    private TextView approvalDetailView;
    private TextView commitView;
    private TextView attachTitleView;
    private EditText detailInput;
    private ImageView attachIcon;
    private ImageView approvalAddIcon;
    private ImageView ccAddIcon;
    /**
     * Department id mapped to department name, in the order the server sent them. A position in
     * this list matches the same position in the selection dialog's names array.
     */
    private HashList<String, String> departments;

    private WebBrowserManager attachManager;
    private AttachListAdapter attachAdapter;
    /**
     * Every person whose info has been requested, keyed by getKey. refreshFlowView puts the same
     * cached objects into approvalItems and ccItems, so fillApprovalUser updating a cached item
     * also updates those grid rows.
     */
    private HashList<String, ApprovalItem> userCache;
    /**
     * Uids from the last sub-command 78 reply. It is cleared on every such reply.
     */
    private Set<Integer> availableUids;

    /**
     * Progress dialog for the current upload batch. It stays null until the first sub-command 4
     * arrives, and handler 37 checks it before use.
     */
    private CommonDialog uploadDialog = null;
    /**
     * For each multi-approver step, maps the step item's toKey to its members' user keys. The
     * first member's name is used to label the whole group.
     */
    private HashList<String, List<String>> groupMembers;

    private FormSchema flowTemplate;
    private CRMApprovalData approvalData;

    /**
     * True when the first flow definition has a non-zero flow type. In that case approvers are
     * fixed by the template, the add icon is hidden, the empty-approver check is skipped and
     * recvUid is sent empty.
     */
    private boolean approvalOptional = false;

    /**
     * Factory that must be used instead of the constructor. onCreateView writes intent values into
     * approvalData, so approvalData has to exist before the view is attached.
     */
    public static CRMCreateApprovalView create(BaseActivity activity) {
        CRMCreateApprovalView view = new CRMCreateApprovalView();
        view.approvalData = new CRMApprovalData();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All collections are created before the adapters below, because the adapters receive
        // these exact instances and keep reading them later.
        super.onCreateView(inflater, container, savedInstanceState);
        availableUids = new HashSet<>();
        ccKeys = new HashSet<>();
        approvalKeys = new HashSet<>();
        groupMembers = new HashList<>();
        userCache = new HashList<>();
        departments = new HashList<>();
        attachManager = activity.getMainApp().getWebBrowserManager();
        flowTemplate = new FormSchema();
        approvalItems = new HashList<>();
        ccItems = new HashList<>();
        // 审批人列表
        RecyclerView approvalRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvApprovalPerson);
        // Approvers are shown five per row in a grid.
        approvalRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
        // 抄送人列表
        RecyclerView ccRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvCcPerson);
        ccRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));

        approvalAdapter = new ApprovalPersonAdapter(approvalKeys, activity, approvalItems, new ApprovalPersonAdapter.OnPersonRemoveListener() {
            @Override
            public void onRemove(ApprovalItem item) {
                // Removal goes by the item's getKey, then the whole grid is redrawn.
                approvalItems.remove(item.getKey());
                approvalAdapter.notifyDataSetChanged();
            }
        });
        // Approver and cc adapters are told apart by approval type 1 and 3.
        approvalAdapter.setApprovalType(1);
        approvalRecyclerView.setAdapter(approvalAdapter);

        ccAdapter = new ApprovalPersonAdapter(ccKeys, activity, ccItems, new ApprovalPersonAdapter.OnPersonRemoveListener() {
            @Override
            public void onRemove(ApprovalItem item) {
                ccItems.remove(item.getKey());
                ccAdapter.notifyDataSetChanged();
            }
        });
        ccAdapter.setApprovalType(3);
        ccRecyclerView.setAdapter(ccAdapter);

        departmentView = (TextView) rootView.findViewById(R.id.tvDepartmentName);
        titleView = (TextView) rootView.findViewById(R.id.tvApplyContentClick);

        detailInput = (EditText) rootView.findViewById(R.id.etApprovalDetail);
        inDepartmentView = (TextView) rootView.findViewById(R.id.tvInDepartment);
        attachTitleView = (TextView) rootView.findViewById(R.id.tvAttachTitle);
        attachIcon = (ImageView) rootView.findViewById(R.id.ivAttach);
        RecyclerView attachRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvAttach);
        approvalAddIcon = (ImageView) rootView.findViewById(R.id.ivApprovalAdd);
        ccAddIcon = (ImageView) rootView.findViewById(R.id.ivCcPersonAdd);
        commitView = (TextView) rootView.findViewById(R.id.tvCommit);

        TextView approvalTitle = (TextView) rootView.findViewById(R.id.tvApprovalPerson);
        approvalTitle.setText(Html.fromHtml("审批人<font color='#969696'>(按审批先后顺序添加审批人)</font>"));

        TextView ccTitle = (TextView) rootView.findViewById(R.id.tvCcPerson);
        ccTitle.setText(Html.fromHtml("抄送人<font color='#969696'>(审批通过后，将通知一下人员)</font>"));

        applyContentView = (TextView) rootView.findViewById(R.id.tvApplyContent);
        approvalDetailView = (TextView) rootView.findViewById(R.id.tvApprovalDetail);

        // The page type selects the title text: 1 is order approval, 2 is shipment approval and 3
        // is payment-collection approval. Any other value, including the default -1 when the extra
        // is missing, leaves pageName empty.
        String pageName = "";
        int pageType = activity.getIntent().getIntExtra("approval_page_type", -1);
        switch (pageType) {
            case 1:
                pageName = "订单审批";
                break;
            case 2:
                pageName = "发货审批";
                break;
            case 3:
                pageName = "回款审批";
                break;
            default:
                break;
        }

        // For example, pageType 2 with audit_name "X" gives "CRM-发货审批-X 审批详情". The same string
        // becomes the approval's name.
        String title = "CRM-" + pageName + "-" + activity.getIntent().getStringExtra("audit_name") + " 审批详情";
        titleView.setText(title);
        approvalData.setName(title);
        String orderInfo = activity.getIntent().getStringExtra("approval_info");
        approvalData.setApprovalInfo(orderInfo);
        approvalData.setType(pageType);
        // The id defaults to -1 when the intent carries no approval_id.
        int id = activity.getIntent().getIntExtra("approval_id", -1);
        approvalData.setId(id);

        // The attachment list is backed by approvalData.getPicUrl(), so later additions to it only
        // need notifyDataSetChanged.
        attachAdapter = new AttachListAdapter(activity, approvalData.getPicUrl());
        attachRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        attachRecyclerView.setAdapter(attachAdapter);

        // onShow sends the template request, listeners are bound, and then the disk-settings and
        // department requests are queued. Every reply is matched against the current follow id.
        onShow();
        bindListeners();
        // 请求网盘配置
        requestWangPanConfig();
        requestDepartmentList();
        return rootView;
    }

    /**
     * Asks for the department list with the current follow id in slot 0 of value44. The case 53
     * handler compares that slot with the current follow id and ignores replies for any other
     * company.
     */
    private void requestDepartmentList() {
        ProcessPacket processPacket = ProcessPacket.createMemberQuery(53);
        processPacket.setValue44(0, activity.getMainApp().getCrmMainState().getFollowId());
        activity.addTask(processPacket);
    }

    // 请求网盘配置
    private void requestWangPanConfig() {
        // The follow id goes in value62 so that handler 34 can ignore disk settings meant for
        // another company.
        TopicRequest topicRequest = TopicRequest.ofSubCmd(19);
        topicRequest.setValue62(activity.getMainApp().getCrmMainState().getFollowId());
        activity.addTask(topicRequest);
    }

    /**
     * Wires up every click handler. This must run after onCreateView has created the adapters and
     * views it uses.
     */
    private void bindListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择部门
                int index = departments.indexOfKey(approvalData.getDid());
                String[] names = getDepartmentNames();
                // 选择部门的dialog
                new CommonDialog.Builder(activity)
                        .setTitleRes(R.string.in_department)
                        .setCancelType(2)
                        .setSelectedItemSafe(index, names)
                        .setSelectionListener(new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] indexes) {
                                // Only the first selected position is used. It maps back to the
                                // department's id and name through keyAt and getAt at that same
                                // position.
                                int index = indexes[0];
                                approvalData.setDid(departments.keyAt(index));
                                inDepartmentView.setText(departments.getAt(index));
                            }
                        }).show();
            }
        };
        departmentView.setOnClickListener(onClickListener);
        inDepartmentView.setOnClickListener(onClickListener);

        approvalAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Only group entries from multi-approver steps respond to a tap. A plain person
                // entry does nothing.
                if (groupMembers.containsKey(approvalItems.getAt(position).toKey())) {
                    // 该选项是审批角色
                    List<String> list = groupMembers.get(approvalItems.getAt(position).toKey());
                    List<ApprovalItem> items = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Members are read from userCache by their keys. refreshFlowView cached
                        // them when it built the group.
                        items.add(userCache.get(list.get(i)));
                    }
                    CRMApprovalUserDialogView approvalUserDialogView = CRMApprovalUserDialogView.create(activity, items, approvalItems.getAt(position).getRow());
                    CommonDialog dialog = new CommonDialog.Builder(activity)
                            .setCustomViewBottom(approvalUserDialogView).create();
                    approvalUserDialogView.setDialog(dialog);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        });

        // 点击上传附件
        View.OnClickListener uploadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传附件
                if (approvalData.getPicUrl().checkIsAbleToUpload() && activity.checkNetwork(true)) {
                    attachManager.setDataHolder(WebDataHolder.getUploadDataHolder(approvalData.getPicUrl().getAttachSize(),
                             approvalData.getPicUrl().getWangPanKey(), approvalData.getPicUrl().getWangPanUrl(), approvalData.getPicUrl().getWangPanHosts()));
                    ActivitySwitcher.switchToLocalFile(activity, 7);
                }
            }
        };
        attachTitleView.setOnClickListener(uploadListener);
        attachIcon.setOnClickListener(uploadListener);

        approvalAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加审批人
                List<ChargeMenBean> list = new ArrayList<>();
                for (int i = 0; i < approvalItems.size(); ++i) {
                    String uidFlag = approvalItems.getAt(i).getKey();
                    ChargeMenBean bean = new ChargeMenBean();
                    ApprovalItem chargeItem = userCache.get(uidFlag);
                    bean.setUid(String.valueOf(chargeItem.getIndex()));
                    bean.setName(chargeItem.getLabel());
                    bean.setCanCancel(false);
                    list.add(bean);
                }

                // Approver picking allows at most 10 people. It uses selection index 1 and type 2.
                SelectChargeManBase base = new SelectChargeManBase(activity.getStringRes(R.string.choose_cc),
                        10, list);
                base.setIndex(1);
                base.setType(2);
                // Text map 1 is reset to an empty array so that onResume only sees people picked
                // in this trip to the selection screen.
                activity.getMainApp().getCrmMainState().setTextMap(1, new SparseArray<String>());
                ActivitySwitcher.switchToCRMSelectChargeMan(activity, base);
            }
        });

        ccAddIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加抄送人
                List<ChargeMenBean> list = new ArrayList<>();
                for (int i = 0; i < ccItems.size(); ++i) {
                    String uidFlag = ccItems.getAt(i).getKey();
                    ChargeMenBean bean = new ChargeMenBean();
                    ApprovalItem chargeItem = userCache.get(uidFlag);
                    bean.setUid(String.valueOf(chargeItem.getIndex()));
                    bean.setName(chargeItem.getLabel());
                    bean.setCanCancel(false);
                    list.add(bean);
                }
                // Cc picking has no practical limit (Integer.MAX_VALUE). It uses index 2, type 3
                // and text map 2, which is reset here.
                SelectChargeManBase base = new SelectChargeManBase(activity.getStringRes(R.string.choose_approval),
                        Integer.MAX_VALUE, list);
                base.setIndex(2);
                base.setType(3);
                activity.getMainApp().getCrmMainState().setTextMap(2, new SparseArray<String>());
                ActivitySwitcher.switchToCRMSelectChargeMan(activity, base);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交
                if (approvalData.getTemplateId() == -1) {
                    activity.showMessageRes(R.string.approval_data_error_try_again);
                    return;
                }

                String detail = detailInput.getText().toString();
                if (TextUtils.isEmpty(detail)) {
                    activity.showMessageRes(R.string.approval_explain_empty);
                    return;
                }

                if (approvalData.getDid().equals("")) {
                    activity.showMessageRes(R.string.approval_deparment_empty);
                    return;
                }

                // An empty approver list only blocks submission when approvers are chosen by hand.
                if (approvalItems.size() < 1 && !approvalOptional) {
                    activity.showMessageRes(R.string.approval_person_empty);
                    return;
                }

                approvalData.setExplain(detail);

                // The receiver list lives inside approvalData and is cleared first, so submitting
                // again does not duplicate ids. In a fixed flow it stays empty.
                List<String> ids = approvalData.getRecvUid();
                ids.clear();
                if (!approvalOptional) {
                    for (int i = 0; i < approvalItems.size(); ++i) {
                        ApprovalItem approvalItem = approvalItems.getAt(i);
                        if (groupMembers.containsKey(approvalItem.toKey())) {
                            List<String> strings = groupMembers.get(approvalItem.toKey());
                            for (int j = 0; j < strings.size(); ++j) {
                                // For a group, each member key contributes its text after the
                                // first '&'. For example, "a&42" gives "42". A key with no '&'
                                // gives indexOf of -1, so substring(0) keeps the whole key.
                                ids.add(strings.get(j).substring(strings.get(j).indexOf("&") + 1));
                            }
                            continue;
                        }
                        // A single approver contributes the numeric id from getIndex.
                        ids.add(String.valueOf(approvalItem.getIndex()));
                    }
                }

                approvalData.setCCUid(ccItems);
                // Sub-command 76 carries the whole form. Its result comes back through handler 47,
                // case 76.
                CrmProcessMessage processMessage = CrmProcessMessage.create(76);
                processMessage.setApprovalData(approvalData);
                activity.addTask(processMessage);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text map 1 holds approvers picked on the selection screen.
        SparseArray<String> array = activity.getMainApp().getCrmMainState().getTextMap(false, 1);
        if (array != null && array.size() > 0) {
            // 添加审批人
            int uid = array.keyAt(0);
            array.clear();
            ApprovalItem approvalItem = new ApprovalItem(0, uid);
            ApprovalItem item = userCache.get(approvalItem.getKey());
            // A uid seen for the first time is cached and its info requested, so this item is
            // filled in later. A known uid instead copies the cached fields into a new item.
            if (item == null) {
                userCache.putLast(approvalItem.getKey(), approvalItem);
                requestUserInfo(approvalItem);
            } else {
                approvalItem.copyFrom(item);
            }
            approvalItems.putLast(approvalItem.getKey(), approvalItem);
            approvalAdapter.notifyDataSetChanged();
        }

        // Text map 2 holds cc recipients. Every uid in it is added, using the same cache-or-copy
        // rule as approvers.
        array = activity.getMainApp().getCrmMainState().getTextMap(false, 2);
        if (array != null && array.size() > 0) {
            // 添加抄送人
            for (int i = 0; i < array.size(); ++i) {
                int uid = array.keyAt(i);
                ApprovalItem approvalItem = new ApprovalItem(0, uid);
                ApprovalItem item = userCache.get(approvalItem.getKey());
                if (item == null) {
                    userCache.putLast(approvalItem.getKey(), approvalItem);
                    requestUserInfo(approvalItem);
                } else {
                    approvalItem.copyFrom(item);
                }
                ccItems.putLast(approvalItem.getKey(), approvalItem);
            }
            ccAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns names in departments order, so index i in the dialog is keyAt(i). With no
     * departments loaded it returns an empty array.
     */
    private String[] getDepartmentNames() {
        String[] values = new String[departments.size()];
        for (int i = 0; i < departments.size(); ++i) {
            values[i] = departments.getAt(i);
        }
        return values;
    }

    /**
     * Claims only the key that equals the current follow id.
     */
    @Override
    public boolean handleKey(int key) {
        if (activity.getMainApp().getCrmMainState().getFollowId() == key) {
            return true;
        }
        return false;
    }

    /**
     * With no error and no attachments, the upload is reported as failed. After a cancel (hasError
     * true) that check is skipped. Otherwise each attachment at positions 0..size-1 is passed back
     * to addAttachListData, and the list is redrawn.
     */
    private void addPicAttachments(boolean hasError) {
        int size = approvalData.getPicUrl().getAttachSize();
        if (!hasError && size == 0) {
            activity.showMessageRes(R.string.upload_fail);
            return;
        }

        for (int i = 0; i < size; ++i) {
            AttachData attachData = approvalData.getPicUrl().getAttachByPosition(i);
            approvalData.getPicUrl().addAttachListData(attachData);
        }
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * Records the follow id as the company id. Each call sends a new template request (sub-command
     * 75) for that id.
     */
    @Override
    public void onShow() {
        super.onShow();
        int id = activity.getMainApp().getCrmMainState().getFollowId();
        approvalData.setCompanyId(id);
        CrmProcessMessage processMessage = CrmProcessMessage.create(75);
        processMessage.setValue1(id);
        activity.addTask(processMessage);
    }

    /**
     * Each handler below filters its replies by sub-command, and most of them also filter by the
     * current follow id, because the same routes can carry other screens' traffic.
     */
    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();

        // 通用网盘信息获取
        registerHandler(34, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                TopicRequest topicRequest = TopicRequest.fromBundle(message.getData());
                // Stores the disk hosts, key and url that the upload click listener later passes
                // into the upload data holder.
                if (topicRequest.getSubCMD() == 19 && activity.getMainApp().getCrmMainState().getFollowId() == topicRequest.getValue62()) {
                    // 获取网盘服务
                    approvalData.getPicUrl().setWangPanHosts(topicRequest.getStringArray50());
                    approvalData.getPicUrl().setWangPanKey(topicRequest.getText49());
                    approvalData.getPicUrl().setWangPanUrl(topicRequest.getText60());
                }
            }
        });

        registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                ProcessPacket processPacket = ProcessPacket.fromBundle(message.getData());
                switch (processPacket.getSubCMD()) {
                    // Case 53 rebuilds the department list from scratch. value66 gives the count,
                    // and for each index name67 is the id and name65 is the name.
                    case 53:
                        if (processPacket.getValue44(0) != activity.getMainApp().getCrmMainState().getFollowId()) {
                            break;
                        }

                        departments.clear();
                        for (int i = 0, count = processPacket.getValue66(); i < count; ++i) {
                            String did = processPacket.getName67(i);
                            String name = processPacket.getName65(i);
                            departments.putLast(did, name);
                        }
                        break;
                    // Case 54 for this company triggers a fresh department query.
                    case 54:
                        if (processPacket.getValue44(0) == activity.getMainApp().getCrmMainState().getFollowId()) {
                            requestDepartmentList();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // 网盘文件处理
        registerHandler(37, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                WebFileMessage webFileMessage = WebFileMessage.fromBundle(message.getData());
                int subCMD = webFileMessage.getSubCMD();
                switch (subCMD) {
                    // Sub-command 0 reports a finished upload. Only ret 0 adds attachments, parsed
                    // from the returned JSON array.
                    case 0:
                        // 上传完成通知
                        int ret = webFileMessage.getRet();
                        if (ret == 0) {
                            try {
                                WebDataHolder dataHolder = webFileMessage.getWebData();
                                // 上传之后返回的一包网盘信息
                                JSONArray array = new JSONArray(dataHolder.m_packStr);
                                int count = array.length();
                                UserViewData vd = activity.getMainApp().getUserViewData();
                                for (int i = 0; i < count; ++i) {
                                    JSONObject infoJSON = array.getJSONObject(i);
                                    // Missing fields fall back to 0 or an empty string. The
                                    // directory id is fixed at 10000, and the sender is the
                                    // current user.
                                    AttachData data = new AttachData(infoJSON.optInt("affixId", 0));
                                    data.setFileName(infoJSON.optString("fileName", ""));
                                    data.setHDirId(10000);
                                    data.setFileId(infoJSON.optString("fileId", ""));
                                    data.setFileSize(infoJSON.optInt("fileSize", 0));
                                    data.setCreateTime(infoJSON.optInt("createTime", 0));
                                    data.setSendUid(vd.getIndex());
                                    data.setSendDigitId(activity.getMainApp().getHistoryUserData().getDigitId());
                                    approvalData.getPicUrl().addAttachListData(data);
                                }
                                attachAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Batch bookkeeping runs only while the progress dialog is showing. Failed
                        // files add one to counter.
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            if (ret != 0) {
                                attachManager.counter++;
                            }
                            // For example, with 3 files, curIndex 0 and 1 break out early.
                            // curIndex 2 gives 3, which is not below 3, so the dialog closes, any
                            // failures are reported, the counter resets and addPicAttachments
                            // runs.
                            if (webFileMessage.getCurIndex() + 1 < attachManager.attachments.size()) {
                                break;
                            }
                            uploadDialog.dismiss();
                            if (attachManager.counter > 0) {
                                activity.showMessage(String.format(activity.getStringRes(R.string.some_files_fail_to_upload), attachManager.counter));
                            }
                            attachManager.counter = 0;
                            addPicAttachments(false);
                        }
                        break;
                    case 8:
                        // 收到上传进度条显示
                        int curIndex = webFileMessage.getCurIndex();
                        int progress = webFileMessage.getProgress();
                        if (uploadDialog != null) {
                            uploadDialog.updateProgress(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint), attachManager.attachments.size(), curIndex), progress);
                        }
                        break;
                    case 5:
                        // Sub-commands 5 and 6 record local file paths in the upload manager, one
                        // at a time or as a map.
                        attachManager.putAttachPath(webFileMessage.getId(), webFileMessage.getItem().getFilePath());
                        break;
                    case 6:
                        attachManager.putAttachPaths(webFileMessage.getPathMap());
                        break;
                    case 4: {
                        // 上传之前的准备, 拿到本地路径图片
                        attachManager.attachments = webFileMessage.getPaths();
                        if (attachManager.attachments == null || attachManager.attachments.size() == 0) {
                            break;
                        }
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        uploadDialog = new CommonDialog.Builder(activity)
                                .setCancelType(0).setCancelable()
                                .setTipText(String.format(activity.getStringRes(R.string.web_attach_upload_count_hint),
                                        attachManager.attachments.size(), 1))
                                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        // 若用户取消了上传
                                        WebFileMessage message = WebFileMessage.ofSubCmd(2);
                                        activity.addTask(message);
                                        addPicAttachments(true);
                                        attachManager.counter = 0;
                                        return true;
                                    }
                                }).show();
                        AppLogger.logFatal("workCalendar~", "WorkTaskView(onBackGroundMsg, SUB_UPLOAD_HINT) : paths=" + StringUtils.listToString(attachManager.attachments));
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                // For sub-command 3, getLevel is the number of users returned. The text at each
                // index is a user key, and only users present in userCache are filled.
                ObjectInfoMessage object = ObjectInfoMessage.fromBundle(message.getData());
                switch (object.getSubCMD()) {
                    case 3:
                        int count = object.getLevel();
                        for (int i = 0; i < count; ++i) {
                            // 这里主要为了拿抄送人以及审批人的真实名称
                            if (userCache.containsKey(object.getText(i))) {
                                fillApprovalUser(object, i, userCache.get(object.getText(i)));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message message) {
                CrmProcessMessage processMessage = CrmProcessMessage.fromBundle(message.getData());
                switch (processMessage.getSubCMD()) {
                    case 76:
                        // Case 76 is the submission result. On success the screen returns to the
                        // previous page.
                        if (!processMessage.isFlag5()) {
                            activity.showMessageRes(R.string.create_fail);
                        } else {
                            activity.showMessageRes(R.string.create_success);
                            activity.onBackClicked(); // 返回上一页面
                        }
                        break;
                    case 75: {
                        if (!processMessage.isFlag5()) {
                            activity.showMessageRes(R.string.data_error_please_retry);
                            break;
                        }

                        // 获取模板
                        String schema = processMessage.getText26();
                        try {
                            JSONObject jsonObject = new JSONObject(schema);
                            flowTemplate.load(jsonObject);
                            String content = jsonObject.optString("content");
                            JSONObject contentJSON = new JSONObject(content);
                            jsonObject.put("content", contentJSON);
                            jsonObject.remove("flow_info");
                            jsonObject.remove("flow_num");
                            refreshFlowView();
                            // The template id is set only after parsing succeeds. If any parse
                            // fails it keeps its earlier value, and commit refuses while that
                            // value is -1.
                            approvalData.setTemplateId(flowTemplate.getSchemaId());
                            approvalData.setModelObj(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 78: {
                        // The set is cleared before the flag check, so a failed sub-command 78
                        // reply leaves it empty. value42 gives the count.
                        availableUids.clear();
                        if (!processMessage.isFlag5()) {
                            activity.showMessageRes(R.string.approval_data_error_try_again);
                            break;
                        }

                        for (int i = 0; i < processMessage.getValue42(); ++i) {
                            availableUids.add(processMessage.getIndexedValue43(i));
                        }
                        AppLogger.logTrace("crm approval", "crm approval uid:" + availableUids.toString());
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Fills one cached person from entry index of an info reply. The avatar is always set.
     */
    private void fillApprovalUser(ObjectInfoMessage message, int index, ApprovalItem approvalItem) {
        approvalItem.setHeadUrl(message.getAvatar(index));

        int capacity = message.getCapacity(index);
        // The first sub entry whose value equals the current follow id supplies the label. If none
        // matches, or that label is empty, the main title is used.
        for (int j = 0; j < capacity; ++j) {
            if (message.getSubValue(index, j) == activity.getMainApp().getCrmMainState().getFollowId()) {
                approvalItem.setLabel(message.getSubTitle(index, j));
                break;
            }
        }
        if (TextUtils.isEmpty(approvalItem.getLabel())) {
            approvalItem.setLabel(message.getTitle(index));
        }

        // Any group whose first member is this person gets the label "<name>等<n>人". For example,
        // name "A" in a 3-member group becomes "A等3人". Both grids are then redrawn, since this
        // person may appear in either.
        for (int i = 0; i < groupMembers.size(); ++i) {
            if (groupMembers.getAt(i).get(0).equals(approvalItem.getKey())) {
                String userName = approvalItem.getLabel() + "等" + groupMembers.getAt(i).size() + "人";
                approvalItems.get(groupMembers.keyAt(i)).setLabel(userName);
            }
        }
        ccAdapter.notifyDataSetChanged();
        approvalAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the loaded template. It sets field labels and the detail hint, then builds approvers
     * from the first flow definition only. With no flow definitions it returns before touching the
     * approver or cc lists.
     */
    private void refreshFlowView() {
        if (flowTemplate.getTextField() != null) {
            applyContentView.setText(flowTemplate.getTextField().getLabel());
        }

        if (flowTemplate.getTextareaField() != null) {
            approvalDetailView.setText(flowTemplate.getTextareaField().getLabel());
            detailInput.setHint(flowTemplate.getTextareaField().getPlaceholder());
        }

        if (flowTemplate.getFlowDefinitions() == null || flowTemplate.getFlowDefinitions().size() <= 0) {
            return;
        }
        FlowDefinition flowDefinition = flowTemplate.getFlowDefinitions().getAt(0);
        // Flow type 0 means approvers are added by hand, so the add icon stays visible and the
        // current approver list is kept.
        if (flowDefinition.getFlowType() == 0) {
            //先假设只有一个flow
            approvalAddIcon.setVisibility(View.VISIBLE);
            approvalOptional = false;
        } else {
            approvalAddIcon.setVisibility(View.GONE);
            approvalOptional = true;
            List<ApprovalStep> steps = flowDefinition.getSteps();
            // Any other flow type replaces the approver list and groups with the template's steps,
            // in step order.
            approvalItems.clear();
            groupMembers.clear();
            for (int i = 0; i < steps.size(); ++i) {
                ApprovalStep step = steps.get(i);
                // A step with several approvers becomes one group item keyed by its step number,
                // with the step number as its column. Its members are cached and requested if new.
                if (step.getApproverIds().size() > 1) {
                    List<String> itemList = new ArrayList<>();
                    ApprovalItem approvalItem = new ApprovalItem(0, step.getStepNo());
                    approvalItem.setColumn(step.getStepNo());
                    groupMembers.putLast(approvalItem.toKey(), itemList);
                    approvalItems.putLast(approvalItem.toKey(), approvalItem);
                    approvalKeys.add(approvalItem.toKey());
                    for (int j = 0; j < step.getApproverIds().size(); ++j) {
                        ApprovalItem userApproveItem = new ApprovalItem(0, step.getApproverIds().get(j));
                        if (!userCache.containsKey(userApproveItem.getKey())) {
                            userCache.putLast(userApproveItem.getKey(), userApproveItem);
                            requestUserInfo(userApproveItem);
                        }
                        itemList.add(userApproveItem.getKey());
                    }
                } else if (step.getApproverIds().size() == 1) {
                    ApprovalItem approvalItem = new ApprovalItem(0, step.getApproverIds().get(0));
                    if (!userCache.containsKey(approvalItem.getKey())) {
                        userCache.putLast(approvalItem.getKey(), approvalItem);
                        requestUserInfo(approvalItem);
                    }
                    approvalItems.putLast(approvalItem.getKey(), userCache.get(approvalItem.getKey()));
                    approvalKeys.add(approvalItem.getKey());
                }
            }
            approvalAdapter.notifyDataSetChanged();
        }
        // Cc recipients are rebuilt from the flow's cc uids for both flow types. New uids are
        // cached and requested, and each row holds the cached object.
        ccItems.clear();
        for (int i = 0; i < flowDefinition.getCcUids().size(); ++i) {
            ApprovalItem ccApprovalItem = new ApprovalItem(0, flowDefinition.getCcUids().get(i));
            ccKeys.add(ccApprovalItem.getKey());
            if (!userCache.containsKey(ccApprovalItem.getKey())) {
                userCache.putLast(ccApprovalItem.getKey(), ccApprovalItem);
                requestUserInfo(ccApprovalItem);
            }
            ccItems.putLast(ccApprovalItem.getKey(), userCache.get(ccApprovalItem.getKey()));
        }
        ccAdapter.notifyDataSetChanged();
    }

    /**
     * Queues an info request (sub-command 5) for the person's key. Handler 2 with sub-command 3
     * fills the cached item once that key comes back.
     */
    private void requestUserInfo(ApprovalItem approvalItem) {
        ObjectInfoMessage message = ObjectInfoMessage.createWithTextAndFlag(5, approvalItem.getKey(), true);
        activity.addTask(message);
    }

}
