/*
 * Holds the CRM session state for one followed company: its id, the admin flag and custom
 * permission ids, label lists by type, default model settings, and several per-key caches of text
 * maps, attachments and products. switchFollowId queues the requests for privileges, the update
 * flag, type 1 labels and the default model. registerListeners must be called on the activity so
 * that the replies, sent on command codes 41, 47 and 8, fill these fields. Replies for privileges,
 * the update flag and labels are dropped unless their id matches the current followId. reset
 * clears the id and the caches so that a new company can be followed.
 */
package com.selnotec.main.objmgr.crm;

import android.annotation.SuppressLint;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.amap.api.services.core.PoiItem;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.AttachListData;
import com.selnotec.main.objects.crm.CRMDefaultModel;
import com.selnotec.main.objects.crm.CRMLabelData;
import com.selnotec.main.objects.crm.CustomStatisticsInfo;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.processPM.EnterpriseProcess;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.viewData.SellerTargetItem;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmMainState {

    public boolean isUpdated() {
        return updated;
    }

    public boolean isTeleOn() {
        return teleOn;
    }

    public boolean hasNoPermission() {
        // True when the set is null, or when the user is not an admin (privFlag other than 1) and
        // no permission ids are loaded; for example privFlag -1 with an empty set gives true,
        // while privFlag 1 with an empty set gives false.
        return permissions == null || (privFlag != 1 && permissions.size() < 1);
    }

    public CustomStatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public void setStatisticsInfo(CustomStatisticsInfo data){
        this.statisticsInfo=data;
    }

    public boolean hasPerm900(){
        // privFlag 1 grants this check and every other hasPerm check below, whatever the set
        // holds; otherwise the id must be in the set last filled by applyPermissions.
        return privFlag== 1 ||permissions.contains(900);
    }


    public boolean hasPerm1000(){
        return privFlag== 1 ||permissions.contains(1000);
    }

    public boolean hasPerm800(){
        return privFlag== 1 ||permissions.contains(800);
    }

    public boolean hasPerm700(){
        return privFlag== 1 ||permissions.contains(700);
    }

    public boolean hasPerm600(){
        return privFlag== 1 ||permissions.contains(600);
    }

    public boolean hasPerm101() {
        return privFlag == 1 || permissions.contains(101);
    }

    public boolean hasPerm102() {
        return privFlag == 1 || permissions.contains(102);
    }

    public boolean hasPerm103() {
        return privFlag == 1 || permissions.contains(103);
    }
    public boolean hasPerm104() {
        return privFlag == 1 || permissions.contains(104);
    }
    // also granted while no custom permissions are loaded
    public boolean hasPerm100() {
        return permissions.isEmpty() || privFlag == 1 || permissions.contains(100);
    }
    public boolean hasPerm200() {
        return privFlag == 1 || permissions.contains(200);
    }
    public boolean hasPerm300() {
        return privFlag == 1 || permissions.contains(300);
    }
    public boolean hasPerm400() {
        return privFlag == 1 || permissions.contains(400);
    }
    public boolean hasPerm500() {
        return privFlag == 1 || permissions.contains(500);
    }
    public boolean hasPerm201() {
        return privFlag == 1 || permissions.contains(201);
    }
    public boolean hasPerm203() {
        return privFlag == 1 || permissions.contains(203);
    }
    public boolean hasPerm202() {
        return privFlag == 1 || permissions.contains(202);
    }
    /**
     * Company being followed; -1 means none. It is set by switchFollowId and reset, and compared
     * against reply ids so that stale responses are ignored.
     */
    private int followId = -1;
    //判断员工是否是管理员
    private int privFlag = -1;

    private boolean teleOn = false;

    private int pageSize = 50;

    private boolean updated = false;

    /**
     * Label lists keyed by label type; each inner list is keyed by label id and kept in arrival
     * order. Replies clear and refill an inner instance rather than replace it, so lists already
     * handed out by getLabelMap stay current.
     */
    private HashList<Integer, HashList<Integer, CRMLabelData>> labelMaps = new HashList<>();

    public void requestLabelList(BaseActivity act, int type) {
        // Skips the request only when labels of this type are already loaded; a missing or empty
        // list, such as one created empty by getLabelMap, is requested again.
        if (labelMaps.containsKey(type) && labelMaps.get(type).size() > 0) {
            return;
        }
        CrmProcessMessage out = CrmProcessMessage.create(25);
        out.setValue1(followId);
        out.setValue32(type);
        act.addTask(out);
    }

    public HashList<Integer, CRMLabelData> getLabelMap(int type) {
        if (labelMaps.get(type) == null) {
            // Stores an empty list so callers never get null; a later label reply fills this same
            // instance.
            labelMaps.putLast(type, new HashList<>());
        }
        return labelMaps.get(type);
    }

    public CRMLabelData getLabel(int id) {
        // Looks only in type 1, the type that switchFollowId requests; returns null before that
        // reply has arrived.
        HashList<Integer, CRMLabelData> ordMap = labelMaps.get(1);
        if (ordMap == null) {
            return null;
        }
        return ordMap.get(id);
    }

    private PoiItem poi;

    private CRMDefaultModel defaultModel = new CRMDefaultModel();

//自定义权限id
    private Set<Integer> permissions = new HashSet<>();

    private CustomStatisticsInfo statisticsInfo;

    public int getFollowId() {
        return followId;
    }

    private int lostTime;
    /**
     * Order matters: followId is set before any request is queued so that the replies match it in
     * the listeners. Clearing labelMaps drops the previous company's labels before type 1 labels
     * are requested again.
     */
    public void switchFollowId(BaseActivity act, int followId) {
        this.followId = followId;
        // request priv_flag
        ProcessMessage out = ProcessMessage.create(39);
        out.setIntValue(0, followId);
        act.addTask(out);
        EnterpriseProcess out2 = EnterpriseProcess.ofSubCmd(19);
        out2.setRegion(followId);
        act.addTask(out2);

        labelMaps.clear();
        //获取标签
        CrmProcessMessage out3 = CrmProcessMessage.create(25);
        out3.setValue1(followId);
        out3.setValue32(1);
        act.addTask(out3);

        // The subcommand 24 reply sets teleOn, defaultModel and lostTime.
        CrmProcessMessage out4 = CrmProcessMessage.create(24);
        out4.setValue1(followId);
        act.addTask(out4);
    }

    public int getPrivFlag() {
        // Passing null only reads the cached flag and sends nothing.
        return refreshPrivFlag(null);
    }

    /**
     * With an activity, this also queues a privilege request while privFlag is still -1. The value
     * returned is the current one, not the reply, which arrives later through handlePrivMessage.
     */
    public int refreshPrivFlag(@Nullable BaseActivity act) {
        if (act != null) {
            requestPrivFlagIfUnset(act);
        }
        return privFlag;
    }

    private void requestPrivFlagIfUnset(BaseActivity act) {
        AppLogger.logFatal("crm~", "CRMMainFG,updatePriFlag, " + followId + " , " + privFlag);
        // request priv_flag
        if (privFlag == -1) {
            ProcessMessage out = ProcessMessage.create(39);
            out.setIntValue(0, followId);
            act.addTask(out);
        }
    }

    private SparseArray<SparseArray<String>> textMaps = new SparseArray<>();

    @Nullable
    public SparseArray<String> getTextMap(boolean forceCreate, int year){
        if (forceCreate && textMaps.get(year) == null) {
            textMaps.put(year, new SparseArray<>());
        }
        return textMaps.get(year);
    }

    public void setTextMap(int year, SparseArray<String> map){
        textMaps.put(year, map);
    }

    private SparseArray<AttachListData> attachLists = new SparseArray<>();

    private SparseArray<SparseArray<String>> extraTextMaps = new SparseArray<>();


    /**
     * Unlike getTextMap, this always creates an empty map on first access, so it never returns
     * null.
     */
    public SparseArray<String> getExtraTextMap(int flag) {
        if (extraTextMaps.get(flag) == null) {
            extraTextMaps.put(flag, new SparseArray<>());
        }
        return extraTextMaps.get(flag);
    }

    public CRMDefaultModel getDefaultModel() {
        return defaultModel;
    }

    private SparseArray<SparseArray<ProductData>> productLists = new SparseArray<>();

    /**
     * Creates an empty list per flag on first access; clearProductList empties it in place, so
     * earlier references stay valid.
     */
    public SparseArray<ProductData> getProductList(int flag) {
        if (productLists.get(flag) == null) {
            productLists.put(flag, new SparseArray<>());
        }
        return productLists.get(flag);
    }

    /**
     * Creates an empty AttachListData per flag on first access; removeAttachList drops it, so the
     * next call makes a fresh one.
     */
    public AttachListData getAttachList(int flag) {
        if (attachLists.get(flag) == null) {
            attachLists.put(flag, new AttachListData());
        }
        return attachLists.get(flag);
    }

    public void removeAttachList(int flag) {
        this.attachLists.remove(flag);
    }

    public void putAttachList(AttachListData attachListData,int flag) {
       this.attachLists.put(flag,attachListData);
    }

    public void clearProductList(int flag) {
        if (productLists.get(flag) != null) {
            productLists.get(flag).clear();
        }
    }

    public void clearTextMaps(){
        if (textMaps != null) {
            textMaps.clear();
        }
    }

    public SellerTargetItem getViewData() {
        return viewData;
    }

    public void setViewData(SellerTargetItem viewData) {
        this.viewData = viewData;
    }

    private SellerTargetItem viewData;

    public void registerListeners(BaseActivity act) {
        act.registerHandler(41, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseProcess inMsg = EnterpriseProcess.fromBundle(msg.getData());
                switch (inMsg.getSubCMD()) {
                    case 19:
                        // Ignores update replies for any company other than the one currently
                        // followed.
                        if (inMsg.getRegion() != followId) {
                            break;
                        }
                        updated = inMsg.getFlag();
                        break;
                }
            }
        });

        act.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage inMsg = CrmProcessMessage.fromBundle(msg.getData());
                int index;
                switch (inMsg.getSubCMD()) {
                    case 25:
                        if (inMsg.getValue1() != followId) {
                            break;
                        }
                        int type = inMsg.getValue32();
                        HashList<Integer, CRMLabelData> ordMap = labelMaps.get(type);
                        // An existing list is cleared and reused, which keeps references from
                        // getLabelMap valid; a new type is appended to labelMaps.
                        if (ordMap == null) {
                            ordMap = new HashList<>();
                            labelMaps.putLast(type, ordMap);
                        } else {
                            ordMap.clear();
                        }
                        int labelCount = inMsg.getValue12();
                        AppLogger.logFatal("crm~", "CRMMainFG,SUB_GET_LABEL_LIST, " + labelCount);
                        // Labels are read from serializable entries named by the class simple name
                        // plus an index from 0 to count-1, and appended in that order.
                        for (index = 0; index < labelCount; index++) {
                            CRMLabelData label = (CRMLabelData) inMsg.getSerializable(CRMLabelData.class.getSimpleName() + index);
                            ordMap.putLast(label.getId(), label);
                        }
                        break;

                    case 24:

                        try {
                            // This reply is not filtered by followId. Parsing comes first, so if
                            // the text is not valid JSON, teleOn, defaultModel and lostTime keep
                            // their old values.
                            JSONObject modelJson = new JSONObject(inMsg.getText26());
                            int tele = inMsg.getInt("tele_switch");
                            // Only a value of 1 turns the switch on; any other value turns it off.
                            teleOn = tele == 1 ? true : false;
                            defaultModel.setDataByJson(modelJson);

                            lostTime = inMsg.getInt("custom_lost_time");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        break;
                }
            }
        });
        act.registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage inMsg = ProcessMessage.fromBundle(msg.getData());

                switch (inMsg.getSubCMD()) {
                    case 39:
                        handlePrivMessage(inMsg);
                        break;
                }
            }
        });
    }


    public boolean handlePrivMessage(ProcessMessage msg) {
        // Returns true and updates state only when the reply is for the current followId; a reply
        // for an earlier company returns false and changes nothing.
        int followId = msg.getIntValue(0);
        if (this.followId == followId) {
            this.privFlag = msg.getPrivFlag(0);

            applyPermissions(msg);

            return true;
        }
        return false;
    }

    private void applyPermissions(ProcessMessage msg) {
        int[] ids = msg.getPermissionIds(0);
        // A reply without ids leaves the previous set in place; an empty array clears it, which
        // makes hasPerm100 true.
        if (ids == null) {
            return;
        }
        permissions.clear();
        for (int id : ids) {
            permissions.add(id);
        }
    }

    /**
     * Clears the company id and all the caches; privFlag, permissions, teleOn, updated,
     * statisticsInfo and poi keep their values.
     */
    public void reset(){
        AppLogger.logInfo("crm~", "CRMMainFG,clean");
        followId = -1;
        labelMaps.clear();
        viewData=null;

        if (defaultModel != null) {
            defaultModel.clear();
        }

        textMaps.clear();

        attachLists.clear();

        extraTextMaps.clear();

        productLists.clear();
    }

    @SuppressLint("DefaultLocale")
    public static String formatNumber(double number){
        // Whole numbers print without decimals and others with two, in the default locale: 3.0
        // gives 3 and 2.5 gives 2.50. For values beyond the int range the cast saturates, the
        // equality check fails, and so 1e10 gives 10000000000.00.
        int asInt = (int) number;
        if(asInt==number){
            return String.valueOf(asInt);
        } else {
            return String.format("%.2f", number);
        }
    }

    public void setPoi(PoiItem poi) {
        this.poi = poi;
    }

    public PoiItem getPoi() {
        return poi;
    }

}
