/*
 * Keeps a cache of CRMCustomViewData keyed by custom id and turns CRM process messages into
 * CRMDataProtocol requests. registerActivityMsgHandlers attaches a listener for handler id 47. The
 * listener rebuilds a CrmProcessMessage from the Android Message bundle and passes it to
 * handleCRMMessage, which picks one protocol call by sub-command. That call's arguments come from
 * the message's typed getters or from its keyed int, string and serializable fields. The cache is
 * filled by obtainCustomView, read by getCustomView and refreshCustomView, and emptied one id at a
 * time by removeCustomView, which also sends a process message with sub-command 30 out through the
 * service.
 */
package com.selnotec.main.objmgr.background;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter.NotifyListener;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.filter.CustomVisitFilter;
import com.selnotec.main.filter.DeliveryListFilter;
import com.selnotec.main.filter.ExcellentStaffDetailFilter;
import com.selnotec.main.filter.ExcellentStaffFilter;
import com.selnotec.main.filter.OrderClientListFilter;
import com.selnotec.main.filter.OrderSearchListFilter;
import com.selnotec.main.filter.PaybackListFilter;
import com.selnotec.main.filter.ProductListFilter;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.SellerTargetData;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.protocol.CRMDataProtocol;

/**
 * 自定义显示内容处理器
 */
public class CRMCustomViewManager extends BackgroundBase {
    /**
     * Keyed by custom id. Entries appear only through obtainCustomView and leave only through
     * removeCustomView, because clean does not touch this map.
     */
    private SparseArray<CRMCustomViewData> customViewData = new SparseArray<>();

    public CRMCustomViewManager(CoService service) {
        super(service);
    }

    /**
     * Get-or-create: when no entry exists, a new CRMCustomViewData for the id is stored before it
     * is returned, so the result is never null. Repeated calls with one id return the same
     * instance, so changes a caller makes to it are what refreshCustomView later sends.
     */
    @NonNull
    public CRMCustomViewData obtainCustomView(int customId) {
        CRMCustomViewData customViewData = this.customViewData.get(customId);
        if (customViewData == null) {
            customViewData = new CRMCustomViewData(customId);
            this.customViewData.put(customId, customViewData);
        }
        return customViewData;
    }

    /**
     * Unlike obtainCustomView this only looks up the entry, returning null for an unknown id and
     * creating nothing.
     */
    @Nullable
    public CRMCustomViewData getCustomView(int customId) {
        return this.customViewData.get(customId);
    }

    /**
     * Deleting an absent key from a SparseArray does nothing, so the sub-command 30 message with
     * "custom_id" is sent whether or not the id was cached.
     */
    public void removeCustomView(int customId) {
        this.customViewData.delete(customId);
        CrmProcessMessage pm = CrmProcessMessage.create(30);
        pm.setInt("custom_id", customId);
        m_service.sendPm(pm);
    }

    /**
     * Left empty, so cached view data survives a clean call; only removeCustomView drops entries.
     */
    @Override
    public void clean() {
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Every message delivered under handler id 47 goes through this listener; other ids never
        // reach handleCRMMessage.
        m_service.registerHandler(47, new NotifyListener() {
            @Override
            public void onMessage(android.os.Message msg) {
                CrmProcessMessage msgInfo = CrmProcessMessage.fromBundle(msg.getData());
                handleCRMMessage(msgInfo);
            }
        });
    }

    /**
     * Sub-commands with no case, and the default branch, return without any call. Serializable
     * arguments are read under the simple class name of the expected type, for example
     * "PaybackListFilter", so the sender must store them under exactly that key for the cast to
     * receive the object it expects.
     */
    private void handleCRMMessage(@NonNull CrmProcessMessage msgInfo) {
        switch (msgInfo.getSubCMD()) {
            case 1:
                CRMDataProtocol.createCustom(msgInfo.getViewData());
                break;
            case 2:
                CRMDataProtocol.editCustom(msgInfo.getViewData());
                break;
            case 4:
                CRMDataProtocol.createOrder(msgInfo.getOrderItem13(0));
                break;
            case 5:
                CRMDataProtocol.editOrder(msgInfo.getOrderItem13(0));
                break;
            case 6:
                CRMDataProtocol.requestOrderList(msgInfo.getOrderListFilter(), msgInfo.isFlag28());
                break;
            case 7:
                CRMDataProtocol.requestCustomOrderList(msgInfo.getCustomOrderFilter(), msgInfo.isFlag28());
                break;
            case 8:
                CRMDataProtocol.requestCustomDynamic(msgInfo.getDynamicFilter());
                break;
            case 9:
                CRMDataProtocol.requestOrderDetail(msgInfo.getOrderItem13(0));
                break;
            case 10:
                CRMDataProtocol.requestCustomSearch(msgInfo.getSearchFilter());
                break;
            case 11:
                CRMDataProtocol.requestStatistics(msgInfo.getStatisticFilter());
                break;
            // A charge id of zero or below counts as unset and is replaced on the filter object
            // itself by the session state's msgKey. For example, chargeId 0 with msgKey 812 sends
            // the list request with chargeId 812, while chargeId 5 is sent unchanged.
            case 0: {
                CustomListFilter listFilter = msgInfo.getListFilter();
                if (listFilter.getChargeId() <= 0) {
                    listFilter.setChargeId(m_service.getSessionState().msgKey);
                }
                CRMDataProtocol.requestCustomList(listFilter, msgInfo.isFlag28());
                break;
            }
            // Same charge id defaulting as case 0, but the filter goes to the reversed list
            // request.
            case 71: {
                CustomListFilter listFilter = msgInfo.getListFilter();
                if (listFilter.getChargeId() <= 0) {
                    listFilter.setChargeId(m_service.getSessionState().msgKey);
                }
                CRMDataProtocol.requestCustomListReversed(listFilter, msgInfo.isFlag28());
                break;
            }
            // The arguments map in order onto refreshCustomView's parameters: getValue1 is the
            // company id, getIndexedValue8(0) is the custom id and isFlag14 is updateSvr.
            case 32:
                refreshCustomView(msgInfo.getValue1(), msgInfo.getIndexedValue8(0), msgInfo.isFlag14());
                break;
            case 16:
                CRMDataProtocol.requestPaybackList((PaybackListFilter) msgInfo.getSerializable(PaybackListFilter.class.getSimpleName()), msgInfo.isFlag28());
                break;
            case 54:
                CRMDataProtocol.requestPaybackSearch((PaybackListFilter) msgInfo.getSerializable(PaybackListFilter.class.getSimpleName()));
                break;
            case 34:
                CRMDataProtocol.requestDeliveryList((DeliveryListFilter) msgInfo.getSerializable(DeliveryListFilter.class.getSimpleName()), msgInfo.isFlag28());
                break;
            case 41:
                CRMDataProtocol.createPayback((CRMPaybackData) msgInfo.getSerializable(CRMPaybackData.class.getSimpleName()));
                break;
            case 56:
                CRMDataProtocol.requestDeliverySearch((DeliveryListFilter) msgInfo.getSerializable(DeliveryListFilter.class.getSimpleName()));
                break;
            case 37:
                CRMDataProtocol.createDelivery((CRMDeliveryData) msgInfo.getSerializable(CRMDeliveryData.class.getSimpleName()));
                break;
            case 38:
                CRMDataProtocol.editDelivery((CRMDeliveryData) msgInfo.getSerializable(CRMDeliveryData.class.getSimpleName()));
                break;
            case 42:
                CRMDataProtocol.editPayback((CRMPaybackData) msgInfo.getSerializable(CRMPaybackData.class.getSimpleName()));
                break;
            case 36:
                CRMDataProtocol.requestOrderDetailList(msgInfo.getOrderDetailFilter());
                break;
            case 39:
                CRMDataProtocol.requestPaybackOrderList(msgInfo.getOrderDetailFilter());
                break;
            case 40:
                CRMDataProtocol.requestStatisticsList(msgInfo.getStatisticFilter());
                break;
            case 68:
                CRMDataProtocol.requestOrderListReversed(msgInfo.getOrderListFilter(), msgInfo.isFlag28());
                break;
            case 67:
                CRMDataProtocol.requestWaitFinishStatistics(msgInfo.getStatisticFilter());
                break;
            case 69:
                CRMDataProtocol.requestAddPaybackStatistics(msgInfo.getStatisticFilter());
                break;
            // Cases 28, 27 and 29 read their ids from named int keys rather than typed getters, so
            // the sender must fill "company_id", "custom_id" and, for 27, "charge_id".
            case 28:
                CRMDataProtocol.deleteCustom(msgInfo.getInt("company_id"), msgInfo.getInt("custom_id"));
                break;
            case 27:
                CRMDataProtocol.setCustomChargeMan(msgInfo.getInt("company_id"), msgInfo.getInt("custom_id"), msgInfo.getInt("charge_id"));
                break;
            case 29:
                CRMDataProtocol.deprecateCustom(msgInfo.getInt("company_id"), msgInfo.getInt("custom_id"));
                break;
            case 46:
                // Product cases take the name from the "product_name" string key; 47 and 49 also
                // need "product_id".
                CRMDataProtocol.createProduct(msgInfo.getInt("company_id"), msgInfo.getString("product_name"));
                break;
            case 47:
                CRMDataProtocol.modifyProduct(msgInfo.getInt("company_id"), msgInfo.getInt("product_id"), msgInfo.getString("product_name"));
                break;
            case 35:
                CRMDataProtocol.requestProductList((ProductListFilter) msgInfo.getSerializable(ProductListFilter.class.getSimpleName()));
                break;
            case 49:
                CRMDataProtocol.deleteProduct(msgInfo.getInt("company_id"), msgInfo.getInt("product_id"));
                break;
            case 30:
                CRMDataProtocol.restoreCustom(msgInfo.getInt("company_id"), msgInfo.getInt("custom_id"));
                break;
            // The three locals are declared in the switch block without braces, so they stay in
            // scope for all later cases, and any later case that declares the same names will not
            // compile. An order_opt of 2, 3 or 4 picks one request; any other value sends nothing.
            case 51:
                int orderOpt = msgInfo.getInt("order_opt");
                int companyId = msgInfo.getInt("company_id");
                int orderId = msgInfo.getInt("order_id");
                switch (orderOpt) {
                    case 2:
                        CRMDataProtocol.requestOrderProducts(companyId, orderId);
                        break;
                    case 3:
                        CRMDataProtocol.requestOrderVisits(companyId, orderId);
                        break;
                    case 4:
                        CRMDataProtocol.requestOrderPayments(companyId, orderId);
                        break;
                }
                break;
            case 52:
                CRMDataProtocol.requestOrderSearchList((OrderSearchListFilter) msgInfo.getSerializable(OrderSearchListFilter.class.getSimpleName()));
                break;
            case 59:
                CRMDataProtocol.requestOrderClientListReversed((OrderClientListFilter) msgInfo.getSerializable(OrderClientListFilter.class.getSimpleName()));
                break;
            case 50:
                CRMDataProtocol.requestOrderClientList((OrderClientListFilter) msgInfo.getSerializable(OrderClientListFilter.class.getSimpleName()));
                break;
            case 43:
                // Company id comes from getValue1 here as in most value-based cases, paired with
                // getValue37.
                CRMDataProtocol.requestSaleYearStatistics(msgInfo.getValue1(), msgInfo.getValue37());
                break;
            case 44:
                CRMDataProtocol.setSellerTarget(msgInfo.getValue1(), (SellerTargetData) msgInfo.getSerializable(SellerTargetData.class.getSimpleName()));
                break;
            case 70:
                CRMDataProtocol.requestAddOrderStatistics(msgInfo.getStatisticFilter());
                break;
            case 77:
                CRMDataProtocol.requestVisitResult(msgInfo.getValue35(), msgInfo.getValue1());
                break;
            case 17:
                CRMDataProtocol.createVisitRecord(msgInfo.getIndexedVisit25(0));
                break;
            case 20:
                CRMDataProtocol.editVisitRecord(msgInfo.getIndexedVisit25(0));
                break;
            case 76:
                CRMDataProtocol.requestApprovalData(msgInfo.getApprovalData());
                break;
            case 24:
                CRMDataProtocol.requestDefaultModel(msgInfo.getValue1());
                break;
            case 25:
                CRMDataProtocol.requestLabelList(msgInfo.getValue1(), msgInfo.getValue32());
                break;
            case 26:
                CRMDataProtocol.requestQueryByType(msgInfo.getValue1(), msgInfo.getValue38());
                break;
            case 72:
                CRMDataProtocol.requestLocation(msgInfo.getValue1());
                break;
            case 73:
                CRMDataProtocol.requestYearList(msgInfo.getValue1());
                break;
            case 60:
                // Four values are passed straight through: getValue1, getValue29, getValue30 and
                // the first indexed value8.
                CRMDataProtocol.requestCustomStatisticsInfo(msgInfo.getValue1(), msgInfo.getValue29(), msgInfo.getValue30(), msgInfo.getIndexedValue8(0));
                break;
            case 74:
                // Argument order here is custom id first, then company id, then "op", which
                // differs from cases 28 to 30 where the company id comes first.
                CRMDataProtocol.updateCustomOp(msgInfo.getInt("custom_id"),
                        msgInfo.getInt("company_id"),
                        msgInfo.getInt("op"));
                break;
            case 61:
                CRMDataProtocol.requestCustomVisitList((CustomVisitFilter) msgInfo.getSerializable(CustomVisitFilter.class.getSimpleName()), msgInfo.isFlag28());
                break;
            case 62:
                // Cases 62 and 63 take the same three inputs and differ only in which remind call
                // they make, as do 65 and 66.
                CRMDataProtocol.requestCustomRemind(msgInfo.getValue1(), msgInfo.getIndexedValue8(0), msgInfo.getValue34());
                break;
            case 63:
                CRMDataProtocol.requestCustomRemindCancel(msgInfo.getValue1(), msgInfo.getIndexedValue8(0), msgInfo.getValue34());
                break;
            case 65:
                CRMDataProtocol.requestOrderRemind(msgInfo.getValue36(), msgInfo.getValue1(), msgInfo.getValue34());
                break;
            case 66:
                CRMDataProtocol.requestOrderRemindCancel(msgInfo.getValue36(), msgInfo.getValue1(), msgInfo.getValue34());
                break;
            case 64:
                CRMDataProtocol.requestVisitDetail(msgInfo.getValue35(), msgInfo.getIndexedValue8(0), msgInfo.getValue1());
                break;
            case 75:
                CRMDataProtocol.requestTemplateInfo(msgInfo.getValue1());
                break;
            case 78:
                CRMDataProtocol.requestChargeManList(msgInfo.getValue1());
                break;
            case 18:
                CRMDataProtocol.requestExcellentStaffList((ExcellentStaffFilter) msgInfo.getSerializable(ExcellentStaffFilter.class.getSimpleName()));
                break;
            case 19:
                CRMDataProtocol.requestExcellentStaffDetail((ExcellentStaffDetailFilter) msgInfo.getSerializable(ExcellentStaffDetailFilter.class.getSimpleName()));
                break;
            default:
                break;
        }
    }

    /**
     * Two independent steps. If the id is cached, its view data is sent as a sub-command 32
     * message with flag6 set to false. Separately, if updateSvr is true, updateCustomData is
     * requested whether or not anything was cached. For example, an uncached id with updateSvr
     * true sends no message but still makes the server request.
     */
    public void refreshCustomView(int companyId, int customId, boolean updateSvr) {
        CRMCustomViewData viewData = customViewData.get(customId);
        if (viewData != null) {
            CrmProcessMessage crmProcessMessage = CrmProcessMessage.create(32);
            crmProcessMessage.setFlag6(false);
            crmProcessMessage.setViewData(viewData);
            m_service.sendPm(crmProcessMessage);
        }
        if (updateSvr) {
            CRMDataProtocol.updateCustomData(companyId, customId, false);
        }
    }
}
