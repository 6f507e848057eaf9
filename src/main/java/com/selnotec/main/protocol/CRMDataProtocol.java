/*
 * Sends customer, order, delivery, payback, product, visit and statistics requests over one
 * protocol channel registered under code 2194, and turns each reply into a CrmProcessMessage
 * handed to m_service.sendPm. Static request methods store their arguments on the single instance
 * getInstance returns, then call sendSub or sendWithArg with a sub-command number. writeBody
 * serializes the stored fields for that number as a leading short plus a UTF-8 JSON string.
 * onRespond reads the sub-command, a short and a JSON string from each reply and dispatches to a
 * respond method. Several respond methods read fields the latest request stored, so overlapping
 * requests of one kind share state.
 */
package com.selnotec.main.protocol;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.filter.CustomDynamicFilter;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.filter.CustomOrderFilter;
import com.selnotec.main.filter.CustomSearchFilter;
import com.selnotec.main.filter.CustomVisitFilter;
import com.selnotec.main.filter.DeliveryListFilter;
import com.selnotec.main.filter.ExcellentStaffDetailFilter;
import com.selnotec.main.filter.ExcellentStaffFilter;
import com.selnotec.main.filter.OrderClientListFilter;
import com.selnotec.main.filter.OrderDetailListFilter;
import com.selnotec.main.filter.OrderListFilter;
import com.selnotec.main.filter.OrderSearchListFilter;
import com.selnotec.main.filter.PaybackListFilter;
import com.selnotec.main.filter.ProductListFilter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.crm.CRMApprovalData;
import com.selnotec.main.objects.crm.CRMCustomDynamicData;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMCustomVisit;
import com.selnotec.main.objects.crm.CRMExcellentStaffDetail;
import com.selnotec.main.objects.crm.CRMLabelData;
import com.selnotec.main.objects.crm.CRMMoneyChartData;
import com.selnotec.main.objects.crm.CRMSimpleCustomData;
import com.selnotec.main.objects.crm.CRMStatisticsData;
import com.selnotec.main.objects.crm.CustomAddStatistics;
import com.selnotec.main.objects.crm.CustomStatisticsInfo;
import com.selnotec.main.objects.crm.Location;
import com.selnotec.main.objects.crm.ProductData;
import com.selnotec.main.objects.crm.SellerTargetData;
import com.selnotec.main.objects.crm.createOrEdit.CRMDeliveryData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData;
import com.selnotec.main.objmgr.background.CRMCustomViewManager;
import com.selnotec.main.processPM.CrmProcessMessage;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRMDataProtocol extends SendableProtocol
{
	/**
	 * Record sent by sub-commands 2 and 3. respondCreateCustom and respondEditCustom return
	 * without any message while it is null, and otherwise read its enterprise id and id. It must
	 * therefore still hold the record that was sent when the reply arrives.
	 */
	private CRMCustomViewData customViewData;
	/**
	 * Filter for sub-command 4, serialized with the Base64 encoder. respondCustomList reads its
	 * page count to set flag16 and its enterprise id to tag every cached view it updates.
	 */
	private CustomListFilter customListFilter;
    /**
     * Filter for sub-command 6. respondCustomBusinessData attaches it to failure and empty-page
     * messages, and compares its page count with the row count to decide flag16.
     */
    private CustomOrderFilter customOrderFilter;
    /**
     * Filter for sub-command 7, read back by respondCustomDynamicData for its page count and
     * attached to its failure and empty-page messages.
     */
    private CustomDynamicFilter customDynamicFilter;
    /**
     * Filter for sub-command 8, sent with the Base64 encoder. respondCustomSearch attaches it to
     * every message it sends and uses its enterprise id for the cached views it fills.
     */
    private CustomSearchFilter customSearchFilter;
    /**
     * Order written by sub-commands 15, 16 and 20. When a detail query fails with -5734,
     * respondQueryBusinessDetail reports this object's business id, so it must still be the
     * queried order.
     */
    private CRMOrderItemData orderItemData;
    /**
     * Filter for sub-command 17; its JSON follows listType in the body, serialized without the
     * encoder.
     */
    private OrderListFilter orderListFilter;
    /**
     * Visit written by sub-commands 22 and 23, as a create body or an edit body built with the
     * encoder.
     */
    private CRMCustomVisit customVisit;
    /**
     * Filter shared by the payback list (43) and payback search (44). Both reply handlers return
     * without a message while it is null and use its page count for flag16.
     */
    private PaybackListFilter paybackListFilter;
    /**
     * Delivery written by sub-commands 30 (create) and 31 (edit); stays null until createDelivery
     * or editDelivery is called.
     */
    private CRMDeliveryData deliveryData = null;
    /**
     * Payback written by sub-commands 32 (create) and 33 (edit); stays null until createPayback or
     * editPayback is called.
     */
    private CRMPaybackData paybackData = null;
    /**
     * Filter written by both sub-commands 64 and 65; the two send identical JSON and differ only
     * in the number.
     */
    private OrderClientListFilter orderClientListFilter = null;
    /**
     * Target data sent by sub-command 56; respondSetSellerTarget attaches this same object to its
     * reply message whatever the result.
     */
    private SellerTargetData sellerTargetData = null;
    /**
     * Filter for the visit list, sub-command 26, serialized by its toJSONString.
     */
    private CustomVisitFilter visitFilter;
    /**
     * Filter for sub-command 19; respondOrderCustomList reads its page count, so it must be set
     * before a reply to 19 is handled.
     */
    private OrderSearchListFilter orderSearchListFilter = null;
    /**
     * Filter shared by delivery list (45) and delivery search (46); both reply handlers return
     * without a message while it is null.
     */
    private DeliveryListFilter deliveryListFilter;
    /**
     * One filter shared by sub-commands 48, 52, 59, 67 and 68, so each statistics request replaces
     * it; respondStatisticsData attaches the current one to message 11.
     */
    private StatisticFilter statisticFilter;
    private ExcellentStaffFilter excellentStaffFilter;
    /**
     * Filter shared by sub-commands 29 and 47, which serialize it with two different methods; the
     * later of requestOrderDetailList and requestPaybackOrderList decides its content.
     */
    private OrderDetailListFilter orderDetailListFilter;
    private ExcellentStaffDetailFilter excellentStaffDetailFilter;
    private ProductListFilter productListFilter;
    /**
     * Approval request data for sub-command 72, serialized by getRequestJson with the encoder.
     */
    private CRMApprovalData approvalData;
    /**
     * Created on first need by writeBody or encodeText and reused afterwards for every Base64
     * encoding done through this instance.
     */
    private BASE64Encoder encoder;
    /**
     * Created on first need by decodeText when it is called without a decoder. respondLabelList
     * and respondDefaultModel pass this field as it stands, which may still be null.
     */
    private BASE64Decoder decoder;
    /**
     * Raw product name for sub-commands 38 and 40. writeBody Base64-encodes it into product_name,
     * while respondModifyProduct reports it unencoded in message 48.
     */
    private String productName;
    /**
     * Written as the leading short of sub-commands 6, 26, 43 and 45: 1 for true and 0 for false.
     * Each request method for those four numbers sets it before sending.
     */
    private boolean isFirstPage = true;
    /**
     * Leading short of sub-commands 4 and 17, from 0 to 3. The plain list methods store 1 for a
     * true argument and 0 otherwise. The reversed variants store 2 for true and 3 otherwise.
     */
    private int listType=0;

    /**
     * Year for sub-command 55, written as sale_year next to company_id.
     */
    private int saleYear = 0;
	/**
	 * Ids shared by many sub-commands. respondDeprecatedCustom, respondRestoreCustom,
	 * respondDeleteCustom, respondCustomData, respondSetCustomChargeMan and respondLocation use
	 * the companyId or customId stored by the latest request, not ids taken from the reply.
	 */
	private int companyId, customId, chargeId, labelId;
	/**
	 * Written as query_type for sub-command 14.
	 */
	private int queryType;
    /**
     * Written as remind_time for sub-commands 18, 21, 24 and 25.
     */
    private int remindTime;
    /**
     * Written as order_id for sub-commands 24, 25, 35, 36 and 37.
     */
    private int orderId;
    /**
     * Written as priv_flag for sub-command 60, together with selectYear as select_year.
     */
    private int privFlag;
    private int selectYear;
    /**
     * Written as visit_id for sub-commands 34 and 66.
     */
    private int visitId;
    /**
     * Written as op, together with custom_id, for sub-command 62.
     */
    private int opType;
    /**
     * Written as product_id for sub-commands 39 and 40, and reported back from this field by
     * respondDeleteProduct and respondModifyProduct.
     */
    private int productId;

	/**
	 * Registers under code 2194, the same code getInstance passes to getCCProtocol, so every
	 * static method below reaches this object.
	 */
	public CRMDataProtocol(CoService service)
	{
		super(2194, service);
	}
	
	/**
	 * Every static method goes through this lookup and writes into the returned object, so all
	 * callers share one set of request fields. The cast requires that the handler holds a
	 * CRMDataProtocol under 2194.
	 */
	private static CRMDataProtocol getInstance()
	{
		return (CRMDataProtocol)CoService.getInstance().getProtocolHandler().getCCProtocol(2194);
	}
	
	/**
	 * Returns "" for null or empty text and when decoder.decodeBuffer throws IOException, so callers never
	 * receive null. Without a decoder argument, the instance's decoder field is created on first
	 * use and then reused.
	 */
	public static String decodeText(String text, @Nullable BASE64Decoder decoder)
    {
        // The empty check comes before the instance lookup, so empty input needs no protocol
        // handler and creates no decoder.
        if (TextUtils.isEmpty(text))
            return "";

        // The chained assignment stores a new decoder both on the instance and in the local
        // parameter, so the decode below always has a non-null decoder.
        if (decoder == null)
        {
            CRMDataProtocol instance = getInstance();
            BASE64Decoder temp = instance.decoder;
            if (temp == null)
                decoder = instance.decoder = temp = new BASE64Decoder();
            else
                decoder = temp;
        }

        try
        {
            // new String uses the platform default charset, the same one encodeText's getBytes
            // uses, so text round-trips on one device. For example, "ab" encodes to "YWI=" and
            // decodes back to "ab".
            return new String(decoder.decodeBuffer(text));
        }
        catch (IOException e)
        {
            // Malformed input yields "" after the stack trace is printed, the same value as empty
            // input, so a caller cannot tell the two cases apart.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the Base64 form of the default-charset bytes of text, or "" for null or empty text.
     * Without an encoder argument, it creates the shared instance's encoder field on first use and
     * reuses it afterwards. For example, "ab" has bytes 0x61 0x62 and becomes "YWI=".
     */
    public static String encodeText(String text, @Nullable BASE64Encoder encoder)
    {
        if (TextUtils.isEmpty(text))
            return "";

        if (encoder == null)
        {
            CRMDataProtocol instance = getInstance();
            BASE64Encoder temp = instance.encoder;
            // A null field means neither writeBody nor an earlier call has created an encoder yet;
            // the chained assignment then fills both the field and the local encoder.
            if (temp == null)
                encoder = instance.encoder = temp = new BASE64Encoder();
            else
                encoder = temp;
        }

        return encoder.encode(text.getBytes());
    }
	
	/**
	 * Stores the company and label ids and sends sub-command 13. writeBody turns that into
	 * {company_id, label_id} through buildLabelJson, and respondLabelList handles the reply.
	 */
	public static void requestLabelList(int companyId, int labelId)
	{
		CRMDataProtocol instance = getInstance();	
		instance.companyId = companyId;
		instance.labelId = labelId;
		instance.sendSub(13);
	}
	
	/**
	 * Sends sub-command 14 with company_id and query_type. onRespond routes the reply to
	 * respondChargeManList, the same handler used for requestChargeManList.
	 */
	public static void requestQueryByType(int companyId, int queryType)
	{
		CRMDataProtocol instance = getInstance();	
		instance.companyId = companyId;
		instance.queryType = queryType;
		instance.sendSub(14);
	}
	
	/**
	 * Sends sub-command 12 with company, custom and charge ids, logging the three at fatal level.
	 * On success, respondSetCustomChargeMan calls updateCustomData at once, which overwrites
	 * companyId and customId on the shared instance.
	 */
	public static void setCustomChargeMan(int companyId, int customId, int chargeId)
	{
		CRMDataProtocol instance = getInstance();		
		instance.companyId = companyId;
		instance.customId = customId;
		instance.chargeId = chargeId;
		
		AppLogger.logFatal("crm~", "NsCRMData,setCustomChargeMan, " + companyId + " , " + customId + " , " + chargeId);
		
		instance.sendSub(12);
	}
	
	/**
	 * Sends sub-command 9 with company_id and custom_id. On success, respondDeprecatedCustom sets
	 * switch 2 on the cached view for the stored customId, so that id must not change before the
	 * reply arrives.
	 */
	public static void deprecateCustom(int companyId, int customId)
	{
		CRMDataProtocol instance = getInstance();		
		instance.companyId = companyId;
		instance.customId = customId;
		
		instance.sendSub(9);
	}
	
	/**
	 * Sends sub-command 11 with the same body as deprecate and delete. On success,
	 * respondRestoreCustom sets switch 1 on the cached view for the stored customId and refreshes
	 * it.
	 */
	public static void restoreCustom(int companyId, int customId)
	{
		CRMDataProtocol instance = getInstance();		
		instance.companyId = companyId;
		instance.customId = customId;
		
		AppLogger.logFatal("crm~", "NsCRMData,sendRestoreCustom, " + companyId + " , " + customId);
		
		instance.sendSub(11);
	}
	
	/**
	 * Sends sub-command 10. On success, respondDeleteCustom removes the cached view for the stored
	 * customId, and it reports that id in message 31 whatever the result.
	 */
	public static void deleteCustom(int companyId, int customId)
	{
		CRMDataProtocol instance = getInstance();		
		instance.companyId = companyId;
		instance.customId = customId;
		
		instance.sendSub(10);
	}

	/**
	 * Sends sub-command 2 with the record's own create JSON. On success, respondCreateCustom
	 * requests full data for the new id under this record's enterprise id.
	 */
	public static void createCustom(CRMCustomViewData customViewData)
	{
		CRMDataProtocol instance = getInstance();
		instance.customViewData = customViewData;

		instance.sendSub(2);
	}

	/**
	 * Sends sub-command 3 with the same body builder as create. On success, respondEditCustom
	 * copies this record into the cached view with the same id.
	 */
	public static void editCustom(CRMCustomViewData customViewData)
	{
		CRMDataProtocol instance = getInstance();
		instance.customViewData = customViewData;
		
		instance.sendSub(3);
	}

	/**
	 * Sends sub-command 4, with listType 1 for a true argument and 0 for false, then the filter's
	 * JSON built with the encoder.
	 */
	public static void requestCustomList(CustomListFilter filter,boolean uniqueKeyOrPrimary)
	{
		CRMDataProtocol instance = getInstance();
		instance.customListFilter = filter;
		instance.listType=uniqueKeyOrPrimary?1:0;
		instance.sendSub(4);
	}
    /**
     * Same request as requestCustomList, but with listType 2 for true and 3 for false.
     * respondCustomList sends message 71 instead of 0 when the reply's second short is 2 or 3.
     */
    public static void requestCustomListReversed(CustomListFilter filter,boolean uniqueKeyOrPrimary)
    {
        CRMDataProtocol instance = getInstance();
        instance.customListFilter = filter;
        instance.listType=uniqueKeyOrPrimary?2:3;
        instance.sendSub(4);
    }

	/**
	 * Sends sub-command 61 with company_id only. respondLocation drops a reply whose eid differs
	 * from the companyId stored here, so a later call for another company discards an earlier
	 * pending reply.
	 */
	public static void requestLocation(int companyId)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;

        instance.sendSub(61);
    }

    /**
     * Takes customId before companyId, and sends sub-command 62 with custom_id and op. Message 74
     * reports the custom_id from the reply.
     */
    public static void updateCustomOp(int customId, int companyId, int opType)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.customId = customId;
        instance.opType = opType;

        instance.sendSub(62);
    }

	/**
	 * Sends sub-command 71 with company_id only; respondYearList forwards the nonzero years.
	 */
	public static void requestYearList(int companyId)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;

        instance.sendSub(71);
    }

	/**
	 * Sends sub-command 5 through sendWithArg, with 1 when fullData is true and 0 otherwise.
	 * writeBody writes only custom_id and company_id, so the flag travels only as that argument.
	 * respondCreateCustom passes true, and the edit and charge-man handlers pass false.
	 */
	public static void updateCustomData(int companyId, int customId, boolean fullData)
	{
		CRMDataProtocol instance = getInstance();		
		instance.companyId = companyId;
		instance.customId = customId;
		
		AppLogger.logFatal("crm~", "NsCRMData,updateCustomData: " + companyId + " , " + customId + " , " + fullData);
		
		instance.sendWithArg(5, (fullData ? 1 : 0));		
	}
	
	/**
	 * Sends sub-command 8 with the search filter's JSON built with the encoder;
	 * respondCustomSearch fills cached views from the result rows.
	 */
	public static void requestCustomSearch(CustomSearchFilter filter)
	{
		CRMDataProtocol instance = getInstance();	
		instance.customSearchFilter = filter;
		
		instance.sendSub(8);
	}

	/**
	 * Sends sub-command 15 with the order's create JSON; onRespond hands the reply to
	 * respondOrderOperation as event 0.
	 */
	public static void createOrder(CRMOrderItemData itemData)
	{
		CRMDataProtocol instance = getInstance();
		instance.orderItemData = itemData;

		instance.sendSub(15);
	}

	/**
	 * Sends sub-command 16 with the order's edit JSON; the reply becomes respondOrderOperation
	 * event 1.
	 */
	public static void editOrder(CRMOrderItemData itemData)
	{
		CRMDataProtocol instance = getInstance();
		instance.orderItemData = itemData;

		instance.sendSub(16);
	}

	/**
	 * Sends sub-command 17 with listType 1 for the first page and 0 otherwise, followed by the
	 * filter JSON.
	 */
	public static void requestOrderList(OrderListFilter filter,boolean isFirstPage)
	{
		CRMDataProtocol instance = getInstance();
		instance.orderListFilter = filter;
		if (isFirstPage)
			instance.listType =1;
		else
			instance.listType = 0;
		instance.sendSub(17);
	}
    /**
     * Reversed order list: listType 2 for the first page and 3 otherwise.
     * respondBusinessClientList sends message 68 for 2 or 3, and message 6 for 0 or 1.
     */
    public static void requestOrderListReversed(OrderListFilter filter,boolean isFirstPage)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderListFilter = filter;
        if (isFirstPage)
            instance.listType =2;
        else
            instance.listType = 3;
        instance.sendSub(17);
    }
	/**
	 * Sends sub-command 20 with the order's detail JSON. A -5734 reply reports this order's
	 * business id, so orderItemData is kept until the reply arrives.
	 */
	public static void requestOrderDetail(CRMOrderItemData orderItem)
	{
		CRMDataProtocol instance = getInstance();
		instance.orderItemData = orderItem;

		instance.sendSub(20);
	}

	/**
	 * Sends sub-command 6 with isFirstPage as the leading short, 1 or 0, and the filter's JSON.
	 */
	public static void requestCustomOrderList(CustomOrderFilter filter,boolean isFirstPage)
	{
		CRMDataProtocol instance = getInstance();
		instance.customOrderFilter = filter;
		instance.isFirstPage = isFirstPage;

		instance.sendSub(6);
	}

	public static void requestCustomDynamic(CustomDynamicFilter filter)
	{
		CRMDataProtocol instance = getInstance();
		instance.customDynamicFilter = filter;

		instance.sendSub(7);
	}

	/**
	 * Sends sub-command 48 with the statistics filter; respondStatisticsData wraps the reply's
	 * infos object in CRMStatisticsData.
	 */
	public static void requestStatistics(StatisticFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.statisticFilter = filter;

        instance.sendSub(48);
    }

    /**
     * Sends sub-command 52 with the same filter JSON as 48. The reply goes to
     * respondCustomAddData, which builds three chart lists.
     */
    public static void requestStatisticsList(StatisticFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.statisticFilter = filter;

        instance.sendSub(52);
    }

	/**
	 * Sends sub-command 22 with the visit's create JSON; respondRecordSave reports message 17 with
	 * flag27 true.
	 */
	public static void createVisitRecord(CRMCustomVisit visit)
	{
		CRMDataProtocol instance = getInstance();
		instance.customVisit = visit;
		instance.sendSub(22);
	}

	/**
	 * Sends sub-command 23 with the visit's edit JSON; the reply gives message 17 with flag27
	 * false.
	 */
	public static void editVisitRecord(CRMCustomVisit visit)
	{
		CRMDataProtocol instance = getInstance();
		instance.customVisit = visit;
		instance.sendSub(23);
	}
    /**
     * Sends sub-command 58 with company_id only. respondDefaultModel decodes the template text and
     * forwards tele_switch, custom_lost_time and site_scope.
     */
    public static void requestDefaultModel(int companyId)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.sendSub(58);
    }

    /**
     * Sends sub-command 43 with isFirstPage as 1 or 0; respondPaymentList sets flag28 when the
     * reply's second short is 1.
     */
    public static void requestPaybackList(PaybackListFilter filter,boolean isFirstPage)
    {
        CRMDataProtocol instance = getInstance();
        instance.paybackListFilter = filter;
        instance.isFirstPage = isFirstPage;
        instance.sendSub(43);
    }

    /**
     * Sends sub-command 44 with the filter's search JSON built with the encoder; the reply becomes
     * message 54.
     */
    public static void requestPaybackSearch(PaybackListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.paybackListFilter = filter;
        instance.sendSub(44);
    }

    /**
     * Sends sub-command 45 with isFirstPage as 1 or 0 and the filter's list JSON; the reply
     * becomes message 34.
     */
    public static void requestDeliveryList(DeliveryListFilter filter,boolean isFirstPage)
    {
        CRMDataProtocol instance = getInstance();
        instance.deliveryListFilter = filter;
        instance.isFirstPage = isFirstPage;
        instance.sendSub(45);
    }

    /**
     * Sends sub-command 46 with the search JSON built with the encoder; the reply becomes message
     * 56 and carries search_str.
     */
    public static void requestDeliverySearch(DeliveryListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.deliveryListFilter = filter;
        instance.sendSub(46);
    }
    /**
     * Sends sub-command 53; respondExcellentStaffList expects each result entry to be an array of
     * uid, number and name.
     */
    public static void requestExcellentStaffList(ExcellentStaffFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.excellentStaffFilter = filter;

        instance.sendSub(53);
    }

    /**
     * Sends sub-command 29 with the filter's delivery JSON; respondBusinessVisitRecord turns each
     * row into CRMDeliveryData.
     */
    public static void requestOrderDetailList(OrderDetailListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderDetailListFilter = filter;

        instance.sendSub(29);
    }

    /**
     * Sends sub-command 30 with the delivery create JSON; respondSaveRecord reports message 58
     * with flag27 true.
     */
    public static void createDelivery(CRMDeliveryData deliveryData)
    {
        CRMDataProtocol instance = getInstance();
        instance.deliveryData = deliveryData;

        instance.sendSub(30);
    }

    /**
     * Sends sub-command 31 with the delivery edit JSON; the reply gives message 58 with flag27
     * false.
     */
    public static void editDelivery(CRMDeliveryData deliveryData)
    {
        CRMDataProtocol instance = getInstance();
        instance.deliveryData = deliveryData;

        instance.sendSub(31);
    }

    /**
     * Shares orderDetailListFilter with requestOrderDetailList but sends sub-command 47 with the
     * payback JSON form; respondBusinessPaybackRecord handles the reply.
     */
    public static void requestPaybackOrderList(OrderDetailListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderDetailListFilter = filter;

        instance.sendSub(47);
    }

    /**
     * Sends sub-command 32. Its reply produces the same message 58 as a delivery create, so
     * receivers cannot tell the two apart by message number.
     */
    public static void createPayback(CRMPaybackData paybackData)
    {
        CRMDataProtocol instance = getInstance();
        instance.paybackData = paybackData;

        instance.sendSub(32);
    }

    /**
     * Sends sub-command 33; like 31, its reply yields message 58 with flag27 false.
     */
    public static void editPayback(CRMPaybackData paybackData)
    {
        CRMDataProtocol instance = getInstance();
        instance.paybackData = paybackData;

        instance.sendSub(33);
    }

    /**
     * Sends sub-command 54. The reply's query_id and select_time seed the CRMExcellentStaffDetail
     * passed on in message 19.
     */
    public static void requestExcellentStaffDetail(ExcellentStaffDetailFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.excellentStaffDetailFilter = filter;

        instance.sendSub(54);
    }

    /**
     * Sends sub-command 28; respondProductList marks the last page when fewer than 10 rows return.
     */
    public static void requestProductList(ProductListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.productListFilter = filter;

        instance.sendSub(28);
    }

    /**
     * Sends sub-command 55 with company_id and sale_year; respondSellerTargetList builds one
     * SellerTargetData per inner array.
     */
    public static void requestSaleYearStatistics(int companyId, int year)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.saleYear = year;

        instance.sendSub(55);
    }

    /**
     * Sends sub-command 64; a successful reply becomes message 50.
     */
    public static void requestOrderClientList(OrderClientListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderClientListFilter = filter;

        instance.sendSub(64);
    }

    /**
     * Sends sub-command 65 with the same JSON as 64; only a successful reply differs, becoming
     * message 59.
     */
    public static void requestOrderClientListReversed(OrderClientListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderClientListFilter = filter;

        instance.sendSub(65);
    }

    /**
     * Stores the company id and target data and sends sub-command 56. The body comes from
     * getJsonStrForSet with the company id and encoder.
     */
    public static void setSellerTarget(int companyId, SellerTargetData data)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.sellerTargetData = data;

        instance.sendSub(56);
    }
    /**
     * Sends sub-command 38 with company_id, the Base64 form of name as product_name, and an empty
     * product_desc.
     */
    public static void createProduct(int companyId, String name)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.productName = name;

        instance.sendSub(38);
    }

    /**
     * Sends sub-command 40 with product_id, the encoded name and an empty product_desc. On
     * success, message 48 reports the stored id and the raw name.
     */
    public static void modifyProduct(int companyId, int id, String name)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.productId = id;
        instance.productName = name;

        instance.sendSub(40);
    }

    /**
     * Sends sub-command 39 with product_id. Message 49 reports the stored id whether or not the
     * delete succeeded.
     */
    public static void deleteProduct(int companyId, int id)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.productId = id;

        instance.sendSub(39);
    }

    /**
     * Sends sub-command 35 with company_id and order_id; onRespond passes the reply to
     * respondOrderOperation as event 2.
     */
    public static void requestOrderProducts(int companyId, int id)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.orderId = id;

        instance.sendSub(35);
    }

    /**
     * Sends sub-command 36 with the same body as 35; its reply becomes respondOrderOperation event
     * 3.
     */
    public static void requestOrderVisits(int companyId, int id)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.orderId = id;

        instance.sendSub(36);
    }

    /**
     * Sends sub-command 37 with the same body as 35; its reply becomes respondOrderOperation event
     * 4, which forwards only order_id.
     */
    public static void requestOrderPayments(int companyId, int id)
    {
        CRMDataProtocol instance = getInstance();
        instance.companyId = companyId;
        instance.orderId = id;

        instance.sendSub(37);
    }

    /**
     * Sends sub-command 19. respondOrderCustomList reads this filter's page count, so the filter
     * must be in place before the reply arrives.
     */
    public static void requestOrderSearchList(OrderSearchListFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderSearchListFilter = filter;

        instance.sendSub(19);
    }

    /**
     * Sends sub-command 60 with company_id, priv_flag, select_year and custom_id; only a reply
     * with result 0 produces message 60.
     */
    public static void requestCustomStatisticsInfo(int companyId, int priv, int year, int customId)
    {
        CRMDataProtocol instance = getInstance();
        instance.customId = customId;
        instance.companyId = companyId;
        instance.privFlag = priv;
        instance.selectYear = year;

        instance.sendSub(60);
    }

	/**
	 * Sends sub-command 18 with company_id, custom_id and remind_time; a successful reply gives
	 * message 62 with the remaining reminder times.
	 */
	public static void requestCustomRemind(int companyId,int customId,int remindTime)
	{
		CRMDataProtocol instance = getInstance();
		instance.customId = customId;
        instance.companyId  =companyId;
        instance.remindTime = remindTime;

		instance.sendSub(18);
	}

	/**
	 * Sends sub-command 21 with the same body as 18; the reply becomes message 63.
	 */
	public static void requestCustomRemindCancel(int companyId,int customId,int remindTime)
	{
        CRMDataProtocol instance = getInstance();
        instance.customId = customId;
        instance.companyId  =companyId;
        instance.remindTime = remindTime;

        instance.sendSub(21);
	}

	/**
	 * Sends sub-command 26 with isFirstPage as 1 or 0 and the visit filter JSON; the reply becomes
	 * message 61.
	 */
	public static void requestCustomVisitList(CustomVisitFilter filter,boolean isFirstPage)
	{
		CRMDataProtocol instance = getInstance();
        instance.visitFilter = filter;
        instance.isFirstPage = isFirstPage;

		instance.sendSub(26);
	}

	/**
	 * Takes visitId, customId and companyId in that order, and sends sub-command 34 with all
	 * three; the reply becomes message 64.
	 */
	public static void requestVisitDetail(int visitId, int customId,int companyId)
	{
		CRMDataProtocol instance = getInstance();
        instance.customId = customId;
        instance.companyId = companyId;
        instance.visitId = visitId;

		instance.sendSub(34);
	}

    /**
     * Sends sub-command 24 with company_id, order_id and remind_time; the reply becomes message
     * 65.
     */
    public static void requestOrderRemind(int orderId, int companyId, int remindTime)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderId = orderId;
        instance.companyId  =companyId;
        instance.remindTime = remindTime;

        instance.sendSub(24);
    }

    /**
     * Sends sub-command 25 with the same body as 24; the reply becomes message 66.
     */
    public static void requestOrderRemindCancel(int orderId, int companyId, int remindTime)
    {
        CRMDataProtocol instance = getInstance();
        instance.orderId = orderId;
        instance.companyId  =companyId;
        instance.remindTime = remindTime;

        instance.sendSub(25);
    }

    /**
     * Sends sub-command 59 with the statistics filter; respondWaitFinishOrderStatistics reads the
     * unfinish_order object.
     */
    public static void requestWaitFinishStatistics(StatisticFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.statisticFilter = filter;

        instance.sendSub(59);
    }

    /**
     * Sends sub-command 67; respondAddOrderStatistics reads the new_add_order object into message
     * 70.
     */
    public static void requestAddOrderStatistics(StatisticFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.statisticFilter = filter;

        instance.sendSub(67);
    }

    /**
     * Sends sub-command 68; respondAddPaybackStatistics reads the new_add_return object into
     * message 69.
     */
    public static void requestAddPaybackStatistics(StatisticFilter filter)
    {
        CRMDataProtocol instance = getInstance();
        instance.statisticFilter = filter;

        instance.sendSub(68);
    }

    /**
     * Sends sub-command 69 with company_id only. Message 75 carries the template_info object as
     * JSON text.
     */
    public static void requestTemplateInfo(int companyId)
    {
        CRMDataProtocol protocol = getInstance();
        protocol.companyId = companyId;
        protocol.sendSub(69);
    }

    /**
     * Sends sub-command 72 with the approval data's request JSON; message 76 reports only whether
     * result was 0.
     */
    public static void requestApprovalData(CRMApprovalData data)
    {
        CRMDataProtocol protocol = getInstance();
        protocol.approvalData = data;
        protocol.sendSub(72);
    }

    /**
     * Sends sub-command 66 with company_id and visit_id; message 77 carries the reply's visit_id.
     */
    public static void requestVisitResult(int visitId, int companyId)
    {
        CRMDataProtocol protocol = getInstance();
        protocol.companyId = companyId;
        protocol.visitId = visitId;
        protocol.sendSub(66);
    }

    /**
     * Sends sub-command 73; its reply shares respondChargeManList with sub-command 14.
     */
    public static void requestChargeManList(int companyId)
    {
        CRMDataProtocol protocol = getInstance();
        protocol.companyId = companyId;
        protocol.sendSub(73);
    }

	/**
	 * Writes one request body: first a short, then a UTF-8 JSON string built from the fields the
	 * matching request method stored. The short is listType for 4 and 17, 1 or 0 from isFirstPage
	 * for 6, 26, 43 and 45, and 0 otherwise. It returns false only when a JSONException reaches
	 * the handlers of sub-commands 2, 3, 4, 5, 6, 7 and 8. Any other sub-command, including
	 * unknown ones that write nothing, returns true.
	 */
	@Override
    public boolean writeBody(int subCmd, WriteBuffer buffer)
    {
		// Created here if neither encodeText nor an earlier body made one, so every case below can
		// pass a non-null encoder.
		if (encoder == null)
			encoder = new BASE64Encoder();

        String sendMsg = null;
		switch (subCmd)
        {
		// Create and edit share one body. The record builds its own JSON, given the encoder, and
		// only the sub-command number tells the two apart.
		case 2:
		case 3:
            buffer.writeShort(0);
            
            try
            {
				sendMsg = customViewData.toJsonStringForCreateEdit(encoder);
			}
            catch (JSONException e)
            {
				// A JSON failure ends the body after its short, with no string written.
				return false;
			}
            buffer.writeUtf8String(sendMsg);
			break;
		
		case 4:
            // listType carries the list direction and page choice set by the request method; for
            // example, requestCustomListReversed with true writes 2 here.
            buffer.writeShort(listType);
            
            try
            {
				sendMsg = customListFilter.toJsonString(encoder);
			}
            catch (JSONException e)
            {
				return false;
			}
            buffer.writeUtf8String(sendMsg);

			break;
		
		case 5:
            buffer.writeShort(0);

            // Only the two ids go into this body, for example {"custom_id":7,"company_id":3}. The
            // fullData flag of updateCustomData is not part of it.
            JSONObject customJson = new JSONObject();
            try
            {
            	customJson.put("custom_id", customId);
            	customJson.put("company_id", companyId);

                buffer.writeUtf8String(customJson.toString());
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return false;
            }
            
            break;
            
        case 6:
            buffer.writeShort((isFirstPage ? 1 : 0));

            try
            {
                sendMsg = customOrderFilter.toJsonString();
            }
            catch (JSONException e)
            {
                return false;
            }
            buffer.writeUtf8String(sendMsg);
            break;

        case 7:
            buffer.writeShort(0);

            try
            {
                sendMsg = customDynamicFilter.toJsonString();
            }
            catch (JSONException e)
            {
                return false;
            }
            buffer.writeUtf8String(sendMsg);
            break;

        case 8:
            buffer.writeShort(0);

            try
            {
                sendMsg = customSearchFilter.toJsonString(encoder);
            }
            catch (JSONException e)
            {
                return false;
            }
            buffer.writeUtf8String(sendMsg);
            break;
		
		// A failed put is only printed, and the object is still written with whatever keys it
		// holds at that point.
		case 12:
			buffer.writeShort(0);

			JSONObject chargeJson = buildCompanyJson(companyId);
			try 
			{
				chargeJson.put("custom_id", customId);
				chargeJson.put("charge_id", chargeId);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

            buffer.writeUtf8String(chargeJson.toString());
			break;
			
		// Deprecate, delete and restore send the same {company_id, custom_id} body; only the
		// sub-command number selects the operation.
		case 9:
		case 10:
		case 11:
            buffer.writeShort(0);

            JSONObject customIdJson = buildCompanyJson(companyId);
            try
            {
            	customIdJson.put("custom_id", customId);
            }
            catch (JSONException e)
            {
			}
            buffer.writeUtf8String(customIdJson.toString());

			break;

        // buildLabelJson adds label_id to a fresh company object, for example
        // {"company_id":3,"label_id":8}.
        case 13:
            buffer.writeShort(0);
            JSONObject jsonObject = buildLabelJson(companyId, labelId);
            buffer.writeUtf8String(jsonObject.toString());
            break;
		
		case 14:
			buffer.writeShort(0);
			JSONObject queryJson = buildCompanyJson(companyId);
			try 
			{
				queryJson.put("query_type", queryType);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			buffer.writeUtf8String(queryJson.toString());
			break;
		// The op key carries opType as the caller gave it, with no range check here.
		case 62:
			buffer.writeShort(0);
			JSONObject customOpJson = buildCompanyJson(companyId);
			try 
			{
				customOpJson.put("custom_id", customId);
				customOpJson.put("op", opType);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			buffer.writeUtf8String(customOpJson.toString());
			break;
		// Order create and edit pass the encoder to their builders, while the detail query (20)
		// and the list (17) build their JSON without it.
		case 15:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderItemData.toCreateJsonString(encoder));
			break;

        case 16:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderItemData.toEditJsonString(encoder));
            break;
		// The order list reuses listType, so the same 0 to 3 convention as the custom list
		// applies.
		case 17:
            buffer.writeShort(listType);

            buffer.writeUtf8String(orderListFilter.toJsonString());
			break;

		case 20:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderItemData.toDetailJsonString());
			break;
		// Reminder set and cancel send identical bodies of company_id, custom_id and remind_time;
		// only the sub-command number differs.
		case 18:
		case 21:
            buffer.writeShort(0);

            JSONObject customRemindJson = new JSONObject();
            try 
            {
                customRemindJson.put("company_id", companyId);
                customRemindJson.put("custom_id", customId);
                customRemindJson.put("remind_time", remindTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            buffer.writeUtf8String(customRemindJson.toString());
			break;
		case 19:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderSearchListFilter.toJsonString());
			break;
		case 22:
            buffer.writeShort(0);
            buffer.writeUtf8String(customVisit.createRecordJson(encoder));
            break;

        case 23:
            buffer.writeShort(0);
            buffer.writeUtf8String(customVisit.editRecordJson(encoder));
            break;
        // Sub-commands 58, 61, 69, 71 and 73 all send just {company_id}, built fresh by
        // buildCompanyJson for each call.
        case 58:
            buffer.writeShort(0);
            buffer.writeUtf8String(buildCompanyJson(companyId).toString());
            break;
        // The list form (43) is built without the encoder and the search form (44) with it,
        // although both come from the same filter object.
        case 43:
            buffer.writeShort(isFirstPage ? 1 : 0);
            buffer.writeUtf8String(paybackListFilter.getListJSONStr());
            break;
        case 44:
            buffer.writeShort(0);
            buffer.writeUtf8String(paybackListFilter.getSearchJSONStr(encoder));
            break;
        // Deliveries follow the payback pattern: the list body takes no encoder and the search
        // body takes one.
        case 45:
            buffer.writeShort(isFirstPage ? 1 : 0);
            buffer.writeUtf8String(deliveryListFilter.toListJsonObjectStr());
            break;
        case 46:
            buffer.writeShort(0);
            buffer.writeUtf8String(deliveryListFilter.toSearchJsonObjectStr(encoder));
            break;
        case 73:
            buffer.writeShort(0);
            buffer.writeUtf8String(buildCompanyJson(companyId).toString());
            break;

        // Sub-commands 29 and 47 read the same orderDetailListFilter but ask it for different JSON
        // forms, one for deliveries and one for paybacks.
        case 29:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderDetailListFilter.toFilterDeliveryJsonString());
            break;

        case 30:
            buffer.writeShort(0);
            buffer.writeUtf8String(deliveryData.toCreateJsonString(encoder));
            break;
        case 31:
            buffer.writeShort(0);
            buffer.writeUtf8String(deliveryData.toEditJsonString(encoder));
            break;
        case 47:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderDetailListFilter.toFilterPayBackJsonString());
            break;

        case 32:
            buffer.writeShort(0);
            buffer.writeUtf8String(paybackData.toCreateJsonString(encoder));
            break;
        case 33:
            buffer.writeShort(0);
            buffer.writeUtf8String(paybackData.toEditJsonString(encoder));
            break;

        // Four statistics sub-commands send the same filter JSON. They differ only in the number,
        // which decides the reply handler in onRespond.
        case 48:
        case 59:
        case 67:
        case 68:
            buffer.writeShort(0);
            buffer.writeUtf8String(statisticFilter.toJsonString());
            break;

        // Sub-command 52 also sends the plain filter JSON; its reply is read as three chart lists
        // by respondCustomAddData.
        case 52:
            buffer.writeShort(0);
            buffer.writeUtf8String(statisticFilter.toJsonString());
            break;
        case 53:
            buffer.writeShort(0);
            buffer.writeUtf8String(excellentStaffFilter.toJsonString());
            break;
        case 54:
            buffer.writeShort(0);
            buffer.writeUtf8String(excellentStaffDetailFilter.toJsonString());
            break;
        case 28:
            buffer.writeShort(0);
            buffer.writeUtf8String(productListFilter.toJsonString());
            break;
        // Order reminder set and cancel share this body of company_id, order_id and remind_time.
        case 24:
        case 25:
            buffer.writeShort(0);
            JSONObject orderRemindJson = buildCompanyJson(companyId);
            try
            {
                orderRemindJson.put("order_id", orderId);
                orderRemindJson.put("remind_time",remindTime);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(orderRemindJson.toString());
            break;
        case 55:
            buffer.writeShort(0);
            JSONObject saleYearJson = buildCompanyJson(companyId);
            try
            {
                saleYearJson.put("sale_year", saleYear);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(saleYearJson.toString());
            break;
        // 64 and 65 write the same filter JSON, so a reply can only be told apart by its
        // sub-command number.
        case 64:
        case 65:
            buffer.writeShort(0);
            buffer.writeUtf8String(orderClientListFilter.toJsonString());
            break;
        case 56:
            buffer.writeShort(0);
            buffer.writeUtf8String(sellerTargetData.getJsonStrForSet(companyId, encoder));
            break;
        // Creating a product named "ab" writes product_name "YWI=" and product_desc "" alongside
        // company_id.
        case 38:
            buffer.writeShort(0);
            JSONObject newProductJson = buildCompanyJson(companyId);
            try
            {
                // encodeText returns "" for a null or empty name, so product_name is always
                // present as a string.
                newProductJson.put("product_name", CRMDataProtocol.encodeText(productName, encoder));
                newProductJson.put("product_desc", "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(newProductJson.toString());
            break;
        case 39:
            buffer.writeShort(0);
            JSONObject productIdJson = buildCompanyJson(companyId);
            try
            {
                productIdJson.put("product_id", productId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(productIdJson.toString());
            break;
        // Editing writes the same fields as create plus product_id, again with an empty
        // product_desc.
        case 40:
            buffer.writeShort(0);
            JSONObject editedProductJson = buildCompanyJson(companyId);
            try
            {
                editedProductJson.put("product_id", productId);
                editedProductJson.put("product_name", CRMDataProtocol.encodeText(productName, encoder));
                editedProductJson.put("product_desc", "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(editedProductJson.toString());
            break;
        // Sub-commands 35, 36 and 37 send the same {company_id, order_id} body; onRespond maps
        // their replies to order events 2, 3 and 4.
        case 35:
        case 36:
        case 37:
            buffer.writeShort(0);
            JSONObject orderIdJson = buildCompanyJson(companyId);
            try
            {
                orderIdJson.put("order_id", orderId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(orderIdJson.toString());
            break;
        // Built without buildCompanyJson, but with the same company_id key plus priv_flag,
        // select_year and custom_id.
        case 60:
            buffer.writeShort(0);
            JSONObject customStatisticsJson = new JSONObject();
            try
            {
                customStatisticsJson.put("company_id",companyId);
                customStatisticsJson.put("priv_flag",privFlag);
                customStatisticsJson.put("select_year",selectYear);
                customStatisticsJson.put("custom_id",customId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(customStatisticsJson.toString());
            break;
        // The visit list writes isFirstPage as 1 or 0 ahead of its filter JSON.
        case 26:
            buffer.writeShort(isFirstPage?1:0);
            buffer.writeUtf8String(visitFilter.toJSONString());
            break;
        // The visit detail body combines company_id, custom_id and visit_id.
        case 34:
            buffer.writeShort(0);
            JSONObject visitJson = buildCompanyJson(companyId);
            try
            {
                visitJson.put("custom_id",customId);
                visitJson.put("visit_id",visitId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            buffer.writeUtf8String(visitJson.toString());
            break;
        case 69:
            buffer.writeShort(0);
            buffer.writeUtf8String(buildCompanyJson(companyId).toString());
            break;
        case 71:
            buffer.writeShort(0);
            buffer.writeUtf8String(buildCompanyJson(companyId).toString());
            break;
        case 61:
            buffer.writeShort(0);
            buffer.writeUtf8String(buildCompanyJson(companyId).toString());
            break;
        case 72:
            buffer.writeShort(0);
            buffer.writeUtf8String(approvalData.getRequestJson(encoder));
            break;
        case 66:
            buffer.writeShort(0);
            JSONObject object = buildCompanyJson(companyId);
            try
            {
                object.put("visit_id", visitId);
                buffer.writeUtf8String(object.toString());
            }
            catch (JSONException exception)
            {
                exception.printStackTrace();
            }

            break;

        // An unknown sub-command writes nothing, and the method still returns true.
        default:
            break;
		}
		
		return true;
	}
	
	/**
	 * Returns a fresh object holding company_id and label_id, for example
	 * {"company_id":3,"label_id":8}; a failed put is only printed.
	 */
	private static JSONObject buildLabelJson(int companyId, int labelId)
	{
		JSONObject json = buildCompanyJson(companyId);
		try 
		{
			json.put("label_id", labelId);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
        return json;
	}
	
    /**
     * Returns a new object holding only company_id, the base most bodies add keys to. Each call
     * builds a separate object, so callers can add keys without affecting one another.
     */
    private static JSONObject buildCompanyJson(int companyId)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("company_id", companyId);
        }
        catch (JSONException e)
        {
        }

        return json;
    }
    
	/**
	 * Reads a reply as a short sub-command, a second short and a UTF-8 JSON string, in that order,
	 * and passes the parsed object to that sub-command's handler. Every path returns true,
	 * including unparseable JSON, which is only logged, and sub-commands without a case. The mode
	 * argument reaches only respondCustomData.
	 */
	@Override
    public boolean onRespond(int mode, ReadBuffer buffer)
    {
		int subCmd = buffer.readShort();
			
		// isNotHandled always returns false, so every sub-command continues to the reads below.
		if (isNotHandled(subCmd))
			return true;

		// Must be read before the JSON string because the buffer is consumed in order. The list
		// handlers of 4, 6, 17, 26, 43 and 45 compare it with 1, 2 or 3 to set flag28 or choose
		// the message.
		int itemInList = buffer.readShort();
		String jsonStr = buffer.readUtf8String();
		
		JSONObject json = null;
		try
		{
			json = new JSONObject(jsonStr);			
		}
		catch (JSONException e)
		{
			AppLogger.logError("crm~", "NsCRMData,respondCreateCustom, json error ");
			return true;
		}
		
		// Cases are not in numeric order. 14 and 73 share respondChargeManList, and 30 and 32 both
		// reach respondSaveRecord with create true, 31 and 33 with false. 15, 16, 35, 36 and 37
		// become order events 0 to 4.
		switch (subCmd) 
		{
		case 2:
			respondCreateCustom(json);
			break;
        case 15:
            respondOrderOperation(0, json);
            break;
        case 19:
            respondOrderCustomList(json);
            break;
		case 3:
			respondEditCustom(json);
			break;
		case 4:
			respondCustomList(itemInList, json);
			break;
		case 5:
			respondCustomData(mode, json);
			break;
        case 17:
            respondBusinessClientList(itemInList,json);
            break;
        case 20:
            respondQueryBusinessDetail(json);
            break;
		case 6:
            respondCustomBusinessData(json, itemInList);
			break;
        case 7:
            respondCustomDynamicData(json);
            break;
        case 8:
            respondCustomSearch(json);
            break;
		case 9:
            respondDeprecatedCustom(json);
			break;
        case 11:
            respondRestoreCustom(json);
            break;
		case 10:
            respondDeleteCustom(json);
			break;
		case 12:
			respondSetCustomChargeMan(json);
			break;
        case 13:
            // respondLabelList throws when company_id is missing; the exception is printed here
            // and no message is sent.
            try
            {
                respondLabelList(json);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            break;
        case 18:
            respondRemindTime(json,true);
            break;
        case 21:
            respondRemindTime(json,false);
            break;
        case 16:
            respondOrderOperation(1, json);
            break;
        case 22:
            respondRecordSave(true,json);
            break;
        case 23:
            respondRecordSave(false,json);
            break;
        case 58:
            respondDefaultModel(json);
            break;
        case 43:
            respondPaymentList(itemInList, json);
            break;
        case 44:
            respondPaymentSearch(json);
            break;
        case 73:
        case 14:
            respondChargeManList(json);
            break;
        case 29:
            respondBusinessVisitRecord(json);
            break;
        case 47:
            respondBusinessPaybackRecord(json);
            break;
        case 30:
            respondSaveRecord(true,json);
            break;
        case 31:
            respondSaveRecord(false,json);
            break;
        case 45:
            respondDeliveryList(itemInList,json);
            break;
        case 46:
            respondDeliverySearch(json);
            break;
        case 32:
            respondSaveRecord(true,json);
            break;
        case 33:
            respondSaveRecord(false,json);
            break;
        case 26:
            respondCustomVisitList(json, itemInList);
            break;
        case 34:
            respondVisitDetail(json);
            break;
        case 60:
            respondCustomStatistics(json);
            break;
        case 48:
            respondStatisticsData(json);
            break;
        case 53:
            respondExcellentStaffList(json);
            break;
        case 52:
            respondCustomAddData(json);
            break;
        case 54:
            respondExcellentStaffDetail(json);
            break;
        case 28:
            respondProductList(json);
            break;
        case 55:
            respondSellerTargetList(json);
            break;
        // Sub-command 65 is the reversed request, so respondSimpleCustomList sends message 59 on
        // success instead of 50.
        case 65:
            respondSimpleCustomList(true, json);
            break;
        case 64:
            respondSimpleCustomList(false, json);
            break;
        case 56:
            respondSetSellerTarget(json);
            break;
        case 39:
            respondDeleteProduct(json);
            break;
        case 38:
            respondCreateProduct(json);
            break;
        case 40:
            respondModifyProduct(json);
            break;
        case 35:
            respondOrderOperation(2, json);
            break;
        case 36:
            respondOrderOperation(3, json);
            break;
        case 37:
            respondOrderOperation(4, json);
            break;
        case 24:
            respondOrderRemind(json,true);
            break;
        case 25:
            respondOrderRemind(json,false);
            break;
        case 59:
            respondWaitFinishOrderStatistics(json);
            break;
        case 67:
            respondAddOrderStatistics(json);
            break;
        case 68:
            respondAddPaybackStatistics(json);
            break;
        case 62:
            respondCustomOp(json);
            break;
        case 69:
            respondTemplateInfo(json);
            break;
        case 71:
            respondYearList(json);
            break;
        case 61:
            respondLocation(json);
            break;
        case 72:
            respondApprovalResult(json);
            break;
        case 66:
            respondVisitResult(json);
            break;

		default:
			break;
		}

        return true;
	}

    /**
     * Reports sub-command 66 as message 77, with value35 holding the reply's visit_id. flag5 is
     * true only for result 0, and a missing result also reads as 0 through optInt.
     */
    private void respondVisitResult(JSONObject json)
    {
        int result = json.optInt("result");
        CrmProcessMessage processMessage = CrmProcessMessage.create(77);
        processMessage.setFlag5(result == 0);
        processMessage.setValue35(json.optInt("visit_id"));
        m_service.sendPm(processMessage);
    }

    /**
     * Message 76 carries only flag5, true when result is 0 or absent, since optInt defaults to 0.
     */
    private void respondApprovalResult(JSONObject json)
    {
        int result = json.optInt("result");

        CrmProcessMessage processMessage = CrmProcessMessage.create(76);
        processMessage.setFlag5(result == 0);
        m_service.sendPm(processMessage);
    }

    /**
     * Message 75 is sent whatever the result. text26 holds the template_info object as JSON text,
     * or "" when that key is absent or not an object.
     */
    private void respondTemplateInfo(JSONObject json)
    {
        int result = json.optInt("result");
        JSONObject object = json.optJSONObject("template_info");
        CrmProcessMessage processMessage = CrmProcessMessage.create(75);
        processMessage.setFlag5(result == 0);
        processMessage.setText26(object == null ? "" : object.toString());
        m_service.sendPm(processMessage);
    }

    /**
     * Message 74 puts the reply's custom_id at index 0 and sets flag5 for result 0.
     */
    private void respondCustomOp(JSONObject json)
    {
        int result = json.optInt("result");
        int customId = json.optInt("custom_id");
        CrmProcessMessage processMessage = CrmProcessMessage.create(74);
        processMessage.setIndexedValue8(0, customId);
        processMessage.setFlag5(result == 0);
        m_service.sendPm(processMessage);
    }

    /**
     * Sends nothing unless result reads as 0, and a missing result counts as 0. Zero entries are
     * skipped, and the others are packed from index 0: [5, 0, 7] gives text40 "5" at 0 and "7" at
     * 1, with value12 2.
     */
    private void respondYearList(JSONObject json)
    {
        int result = json.optInt("result");
        if (result != 0)
            return;

        CrmProcessMessage processMessage = CrmProcessMessage.create(73);
        JSONArray jsonArray = json.optJSONArray("year_list");
        int validIndex = 0;
        for (int index = 0; index < jsonArray.length(); index++)
        {
            // String.valueOf on an int is never empty, so only the "0" test removes entries;
            // optInt also turns non-numeric items into 0, which drops them.
            String year = String.valueOf(jsonArray.optInt(index));
            if (!TextUtils.isEmpty(year) && !year.equals("0"))
            {
                processMessage.setIndexedText40(validIndex, year);
                validIndex++;
            }
        }
        processMessage.setValue12(validIndex);

        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 72 only for result 0 and an eid equal to the companyId stored by the latest
     * requestLocation, with a Location filled from the infos object.
     */
    private void respondLocation(JSONObject json)
    {
        int result = json.optInt("result");
        if (result != 0)
            return;
        // A reply for a company other than the latest request is dropped without a message.
        int companyId = json.optInt("eid");
        if (companyId != this.companyId)
            return;

        Location location = new Location();
        location.setData(json.optJSONObject("infos"));
        CrmProcessMessage processMessage = CrmProcessMessage.create(72);
        processMessage.setLocation(location);
        m_service.sendPm(processMessage);
    }
    
	/**
	 * Maps result 0 to create_success, -5703 to custom_name_is_exist and anything else to
	 * create_fail, then sends message 1 with the reply's custom_id at index 0. On success it also
	 * requests full data for the new custom.
	 */
	private void respondCreateCustom(JSONObject json)
	{
		if (customViewData == null)
			return;
		
		// The default of -1 makes a reply without a result count as a failure here, unlike
		// handlers that call optInt("result") with its default of 0.
		int result = json.optInt("result", -1);

		AppLogger.logInfo("crm~", "NsCRMData,respondCreateCustom, " + result);
		
        String errHint;
        boolean bOK;
        
        switch (result)
        {
        case 0:
            errHint = m_service.getString(R.string.create_success);
            bOK = true;
            break;

        case -5703:
        	errHint = m_service.getString(R.string.custom_name_is_exist);
            bOK = false;
            break;

        default:
        	errHint = m_service.getString(R.string.create_fail);
            bOK = false;
            break;
        }

		CrmProcessMessage processMessage;
		processMessage = CrmProcessMessage.create(1);
        processMessage.setFlag5(bOK);
        processMessage.setText4(errHint);
		processMessage.setIndexedValue8(0, json.optInt("custom_id"));
        m_service.sendPm(processMessage);
        
        // updateCustomData overwrites companyId and customId on this instance before sending
        // sub-command 5. respondCustomData then tags the new view with the enterprise id taken
        // from customViewData.
        if(bOK){
            int customId = json.optInt("custom_id");
            updateCustomData(customViewData.getEnterpriseId(), customId, true);
        }
        
	}
	
	/**
	 * On failure sends message 2 with custom_name_is_exist for -5703, otherwise edit_fail, and
	 * stops. On success reports the reply's custom_id and save_success, then brings the cached
	 * view in line with the record that was sent.
	 */
	private void respondEditCustom(JSONObject json)
	{
		if (customViewData == null)
			return;
		
        int result = json.optInt("result", -1);
        
        CrmProcessMessage processMessage = CrmProcessMessage.create(2);
        
        if (result != 0)
        {
        	AppLogger.logError("crm~", "NsCRMData,respondEditCustom, " + result);
        	
        	String errHint;
        	
        	switch (result)
        	{
        	case -5703:
        		errHint = m_service.getString(R.string.custom_name_is_exist);
        		break;
        		         
        	default:
        		errHint = m_service.getString(R.string.edit_fail);
        		break;
        	}
        	
        	processMessage.setFlag5(false);
        	processMessage.setText4(errHint);
        	m_service.sendPm(processMessage);
        	return;
        }
        
        processMessage.setIndexedValue8(0, json.optInt("custom_id"));
        processMessage.setFlag5(true);
        processMessage.setText4(m_service.getString(R.string.save_success));
        m_service.sendPm(processMessage);

        CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
	
	    // When the edited view is not cached, fresh data is requested with fullData false instead
	    // of copying. Otherwise the sent record is copied into the cached object, which is then
	    // refreshed.
	    final CRMCustomViewData objData = manager.getCustomView(customViewData.getId());
	    if (objData == null)
	    {
	    	AppLogger.logError("crm~", "NsCRMData,respondEditCustom, custom data error: " + customViewData.getId());
	    	updateCustomData(customViewData.getEnterpriseId(), customViewData.getId(), false);
	    	return;
	    }
	    
	    objData.setData(customViewData);
	    manager.refreshCustomView(customViewData.getEnterpriseId(), customViewData.getId(), false);	
	}
	
	/**
	 * Handles a page of the custom list. It chooses message 0 or 71 from the second short and
	 * reports failure, an empty page, or the ids and update times of each row. Each row's cached
	 * view is filled from the row's JSON under the filter's enterprise id.
	 */
	private void respondCustomList(int itemInList, JSONObject json)
	{
		CustomListFilter filter = customListFilter;
		if (filter == null)
			return;
		
        int result = json.optInt("result", -1);
        int rowNum = json.optInt("row_num", 0);
        int beverse = json.optInt("reverse");
        CrmProcessMessage processMessage = null;
        
        // 0 and 1 select message 0 and 2 and 3 select message 71, matching the listType values of
        // the plain and reversed request methods.
        switch (itemInList)
        {
        case 1:
        case 0:
            processMessage = CrmProcessMessage.create(0);
            break;

        case 2:
        case 3:
            processMessage = CrmProcessMessage.create(71);
            break;
        }
        
        // A second short outside 0 to 3 leaves processMessage null, so nothing is sent.
        if (processMessage == null)
        	return;

        // flag28 is true for 1 or 2, the values both request methods store for a true argument.
        processMessage.setFlag28(itemInList == 1 ||
        		itemInList == 2);
        // A reverse field of 1 sets flag22; any other value, including a missing one, clears it.
        processMessage.setFlag22(beverse == 1 ? true:false);
        
        if (result != 0)
        {
        	AppLogger.logError("crm~", "NsCRMData,respondCustomList, " + result);
        	
        	processMessage.setListFilter(filter);
        	processMessage.setFlag5(false);
        	m_service.sendPm(processMessage);
        	return;
        }
        
        // An empty page reports success with value12 0 and flag16 set, and attaches the filter.
        if (rowNum == 0)
        {
        	processMessage.setListFilter(filter);
        	processMessage.setValue12(0);
        	processMessage.setFlag5(true);
        	processMessage.setFlag16(true);
        	m_service.sendPm(processMessage);
        	return;
        }
        
        JSONArray infos = json.optJSONArray("infos");
        // The infos array must hold exactly row_num entries; any mismatch, or a missing array, is
        // reported as failure with the filter attached.
        if (infos == null || infos.length() != rowNum)
        {
        	processMessage.setListFilter(filter);
        	processMessage.setFlag5(false);
        	m_service.sendPm(processMessage);
        	return;
        }
        
        CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
        
        processMessage.setFlag5(true);
		// flag16 is set when the page is short. With a page count of 20, 12 rows set it and 20
		// rows leave it unset.
		if (rowNum < filter.getPageCount())
			processMessage.setFlag16(true);
    	processMessage.setValue12(rowNum);
        
        for (int i = 0; i < rowNum; ++i)
        {
        	JSONObject customJson = null;
        	try 
        	{
				customJson = infos.getJSONObject(i);
			}
			catch (JSONException e) 
			{
			}
        	
        	// A non-object entry ends the method before sendPm, so no message is sent for this
        	// page, although cached views for earlier entries were already updated.
        	if (customJson == null)
        	{
        		AppLogger.logError("crm~", "NsCRMData,respondCustomList, parse json error");
        		return;
        	}
        	
        	final int customId = customJson.optInt("custom_id", -1);
        	// An id of -1 is only logged; it is still stored at index i and used to obtain a view
        	// below.
        	if (customId == -1)
        	{
        		AppLogger.logError("crm~", "NsCRMData,respondCustomList, custom id error");
        	}

        	processMessage.setIndexedValue8(i, customId);
        	
        	// The view for the id is updated in place from the list row, and its update time is
        	// reported at the same index as the id.
        	CRMCustomViewData objData = manager.obtainCustomView(customId);
        	objData.setEnterpriseId(filter.getEnterpriseId());
        	objData.setDataByCustomListJson(customJson);
        	processMessage.setIndexedValue9(i, objData.getUpdateTime());
        }
        
        m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 5. -5734 removes the cached view for the reply's custom_id, other
	 * nonzero results are only logged, and success fills the view and sends message 32 with it.
	 */
	private void respondCustomData(int mode, JSONObject json)
	{
        int result = json.optInt("result", -1);
        int customId = json.optInt("custom_id");
        
        if (result == -5734)
        {
        	m_service.getObjectManager().getNetdiskFileBG().removeCustomView(customId);
        	return;
        }
        
        if (result != 0)
        {
        	AppLogger.logError("crm~", "NsCRMData,respondCustomData, " + result);
        	return;
        }

        CRMCustomViewData objData = m_service.getObjectManager().getNetdiskFileBG().obtainCustomView(customId);
        // The enterprise id comes from the companyId stored by the latest request, not from the
        // reply.
        objData.setEnterpriseId(companyId);
        objData.setDataByCustomDataJson(json);
        
        final CrmProcessMessage processMessage = CrmProcessMessage.create(32);
        // flag6 reflects whether onRespond received mode 1.
        processMessage.setFlag6(mode == 1);
        processMessage.setViewData(objData);
        m_service.sendPm(processMessage);
	}

    /**
     * Handles sub-command 6 with the same pattern as the custom list: failure, empty page, count
     * mismatch, or one CRMOrderItemData per row in message 7. flag28 is set when the second short
     * is 1.
     */
    private void respondCustomBusinessData(JSONObject json, int itemInList)
    {
        CustomOrderFilter filter = customOrderFilter;
        if (filter == null)
            return;

        int result = json.optInt("result", -1);

        CrmProcessMessage processMessage = CrmProcessMessage.create(7);

        processMessage.setFlag28(itemInList == 1);

        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondCustomBusinessData, " + result);
            processMessage.setCustomOrderFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        int rowNum = json.optInt("row_num", 0);
        if (rowNum == 0)
        {
            processMessage.setCustomOrderFilter(filter);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setCustomOrderFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        // A page shorter than the filter's page count sets flag16; for example, 5 rows against a
        // page count of 10.
        if (rowNum < filter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject orderJson = null;
            try
            {
                orderJson = infos.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            if (orderJson == null)
            {
                AppLogger.logError("crm~", "NsCRMData,respondCustomBusinessData, parse json error");
                return;
            }

            // A row without order_id yields an order item with id -1.
            final int orderId = orderJson.optInt("order_id", -1);
            CRMOrderItemData orderItem = new CRMOrderItemData(orderId);
            orderItem.setDataByCustomBusinessList(orderJson);
            processMessage.setOrderItem13(i, orderItem);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 7. Each row becomes a CRMCustomDynamicData stored at its index in
     * message 8, and flag16 marks a page shorter than the filter's page count.
     */
    private void respondCustomDynamicData(JSONObject json)
    {
        CustomDynamicFilter filter = customDynamicFilter;
        if (filter == null)
            return;

        CrmProcessMessage processMessage = CrmProcessMessage.create(8);
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondCustomDynamicData, " + result);
            processMessage.setDynamicFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        int rowNum = json.optInt("row_num", 0);
        if (rowNum == 0)
        {
            processMessage.setDynamicFilter(filter);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setDynamicFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        if (rowNum < filter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject dynamicJson = null;
            try
            {
                dynamicJson = infos.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            // A non-object entry ends the method without sending message 8.
            if (dynamicJson == null)
            {
                AppLogger.logError("crm~", "NsCRMData,respondCustomDynamicData, parse json error");
                return;
            }

            CRMCustomDynamicData dynamicData = new CRMCustomDynamicData(dynamicJson);
            processMessage.setIndexedDynamicData18(i, dynamicData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 8 like the custom list, but always with message 10 and always with the
     * search filter attached, including on success.
     */
    private void respondCustomSearch(JSONObject json)
    {
        CustomSearchFilter filter = customSearchFilter;
        if (filter == null)
            return;

        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondCustomSearch, " + result);
            CrmProcessMessage processMessage = CrmProcessMessage.create(10);
            processMessage.setSearchFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        int rowNum = json.optInt("row_num", 0);
        if (rowNum == 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(10);
            processMessage.setSearchFilter(filter);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(10);
            processMessage.setSearchFilter(filter);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(10);
        processMessage.setFlag5(true);
        processMessage.setSearchFilter(filter);
        if (rowNum < filter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
        for (int i = 0; i < rowNum; ++i)
        {
            JSONObject customJson = null;
            try
            {
                customJson = infos.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            if (customJson == null)
            {
                AppLogger.logError("crm~", "NsCRMData,respondCustomSearch, parse json error");
                return;
            }

            final int customId = customJson.optInt("custom_id", -1);
            processMessage.setIndexedValue8(i, customId);

            CRMCustomViewData objData = manager.obtainCustomView(customId);
            objData.setEnterpriseId(filter.getEnterpriseId());
            objData.setDataByCustomListJson(customJson);
            processMessage.setIndexedValue9(i, objData.getUpdateTime());
        }

        m_service.sendPm(processMessage);
    }
	
	/**
	 * Handles sub-command 9. On success the cached view for the stored customId, if present, gets
	 * switch 2 and is refreshed. Message 28 reports deal_success or fail_to_opt.
	 */
	private void respondDeprecatedCustom(JSONObject json)
	{
        int result = json.optInt("result", -1);

        boolean bOK = (result == 0);
        
		if (bOK)
		{
			CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
			
			CRMCustomViewData objData = manager.getCustomView(customId);
			if (objData != null)
			{
				objData.setSwitch(2);
	        	manager.refreshCustomView(companyId, customId, false);
			}
		}
		else
		{
			AppLogger.logError("crm~", "NsCRMData,respondDeprecatedCustom, " + result);
		}
		
		CrmProcessMessage processMessage;
		processMessage = CrmProcessMessage.create(28);
		processMessage.setFlag5(bOK);
		processMessage.setText4(m_service.getString(bOK ? R.string.deal_success : R.string.fail_to_opt));
		m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 11 like the deprecate reply, but sets switch 1 and sends message 29.
	 */
	private void respondRestoreCustom(JSONObject json)
	{
        int result = json.optInt("result", -1);

        boolean bOK = (result == 0);
        
		if (bOK)
		{
			CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
			
			CRMCustomViewData objData = manager.getCustomView(customId);
			if (objData != null)
			{
				objData.setSwitch(1);
	        	manager.refreshCustomView(companyId, customId, false);
			}
		}
		else
		{
			AppLogger.logError("crm~", "NsCRMData,respondRestoreCustom, " + result);
		}
		
		CrmProcessMessage processMessage;
		processMessage = CrmProcessMessage.create(29);
		processMessage.setFlag5(bOK);
		processMessage.setText4(m_service.getString(bOK ? R.string.deal_success : R.string.fail_to_opt));
		m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 10. On success the cached view for the stored customId is removed.
	 * Message 31 carries that id, flag5 and a hint.
	 */
	private void respondDeleteCustom(JSONObject json)
	{
        int result = json.optInt("result", -1);
        boolean bOK = (result == 0);
        
		if (bOK)
		{
        	CRMCustomViewManager manager = m_service.getObjectManager().getNetdiskFileBG();
        	manager.removeCustomView(customId);
		}
		else
		{
			AppLogger.logError("crm~", "NsCRMData,respondDeleteCustom, " + result);
		}
		
		CrmProcessMessage processMessage;
		processMessage = CrmProcessMessage.create(31);
		processMessage.setInt("custom_id", customId);
		processMessage.setFlag5(bOK);
		processMessage.setText4(m_service.getString(result == 0 ? R.string.deal_success : R.string.fail_to_opt));
		m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 12. Failure sends message 27 with assign_fail. Success refreshes the
	 * custom named in the reply under the stored companyId, then reports assign_success.
	 */
	private void respondSetCustomChargeMan(JSONObject json)
	{
        int result = json.optInt("result", -1);
        
        CrmProcessMessage processMessage = CrmProcessMessage.create(27);
        
        if (result != 0)
        {
	        AppLogger.logError("crm~", "NsCRMData,respondSetCustomChargeMan, " + result);
        	
	        processMessage.setFlag5(false);
	        processMessage.setText4(m_service.getString(R.string.assign_fail));
	        m_service.sendPm(processMessage);
	        return;
        }

		// A reply without custom_id gives -1, which is still passed to updateCustomData.
		int resultCustomId = json.optInt("custom_id", -1);

        updateCustomData(companyId, resultCustomId, false);
        
        processMessage.setFlag5(true);
        processMessage.setText4(m_service.getString(R.string.assign_success));
        m_service.sendPm(processMessage);
	}
	
	/**
	 * Sends message 25 with label_id, company_id, the entry count in value12 and one CRMLabelData
	 * per entry. Non-zero results and a missing label_info array end it without a message.
	 */
	private void respondLabelList(JSONObject json) throws JSONException
	{
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondLabelList, " + result);
            return;
        }

        final JSONArray labelInfo = json.optJSONArray("label_info");
        if (labelInfo == null)
            return;

        CrmProcessMessage processMessage = CrmProcessMessage.create(25);
        processMessage.setValue32(json.optInt("label_id"));
        // getInt throws JSONException when company_id is missing, which onRespond catches for
        // sub-command 13.
        processMessage.setValue1(json.getInt("company_id"));
        
        int length = labelInfo.length();
        processMessage.setValue12(length);
        
        for (int i = 0; i < length; ++i)
        {
            JSONObject labelJson = labelInfo.optJSONObject(i);
            // A null entry ends the method without sending, even though earlier labels were
            // already stored in the message.
            if(labelJson==null){
                return;
            }

            CRMLabelData objData = new CRMLabelData(labelJson, this.decoder);

            // Keys run CRMLabelData0, CRMLabelData1 and so on, up to value12 minus one.
            processMessage.setSerializable(CRMLabelData.class.getSimpleName() + i, objData);
        }

        m_service.sendPm(processMessage);
	}
	
	/**
	 * Builds message 26, listing users with one shared running index across both sections:
	 * user_nameN, uidN and text33 at N, which is "manager" for priv_info users and the role key
	 * for role users. Each role's name is stored under role_info plus its key.
	 */
	private void respondChargeManList(JSONObject json)
	{
		
		int result = json.optInt("result", -1);
		if(result != 0)
		{
			AppLogger.logError("crm~", "NsCRMData,respondChargeManList, " + result);
			return;
		}
		
		CrmProcessMessage processMessage = CrmProcessMessage.create(26);
		int count = 0;
		
		JSONObject privInfoObj = json.optJSONObject("priv_info");
		if(privInfoObj != null)
		{
			// Each priv_info key is a user id and its value holds the name; every such user is
			// listed with the text "manager".
			Iterator<String > it = privInfoObj.keys();
			if(it != null)
			{
				while (it.hasNext())
				{
					String str = it.next();
					JSONObject infoObj = privInfoObj.optJSONObject(str);
					processMessage.putString("user_name"+count, infoObj.optString("name"));
					processMessage.setIndexedText33(count, "manager");
					// Keys must be decimal integers; otherwise Integer.valueOf throws
					// NumberFormatException, which nothing here catches.
					processMessage.putInt("uid" + count, Integer.valueOf(str));
					count++;
				}
			}
		}
		
		// role_info maps a role key to an object with a name and a uid_info map of user id to user
		// object. Its users continue the numbering after the priv_info users.
		JSONObject roleInfoObj = json.optJSONObject("role_info");
		if(roleInfoObj != null)
		{

			Iterator<String> it = roleInfoObj.keys();
			if(it != null)
			{
				while ( it.hasNext() )
				{
					String str = it.next();
					
					JSONObject roleInfo = roleInfoObj.optJSONObject(str);
					if (roleInfo != null)
					{
						
						JSONObject idInfoObject = roleInfo.optJSONObject("uid_info");
						if(idInfoObject != null)
						{
							Iterator< String > idInfoIt = idInfoObject.keys();
							while(idInfoIt.hasNext())
							{
								String idString = idInfoIt.next();
								JSONObject uidInfoObj = idInfoObject.optJSONObject(idString);
								
								processMessage.putString("user_name"+count, uidInfoObj.optString("name"));
								processMessage.setIndexedText33(count, str);

								processMessage.putInt("uid"+count, Integer.valueOf(idString));
								++count;
							}  
						}
						
				        String roleInfoStr = roleInfo.optString("name");
						processMessage.putString("role_info"+str, roleInfoStr); //角色ID:角色名
					}

				}
				
			}
		}
		
		// value12 is the total across both sections. For example, 2 priv_info users and one role
		// with 3 users give indices 0 to 4 and value12 5.
		processMessage.setValue12(count);
		
		m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 19 with message 52: failure, an empty page with flag16, a row count
	 * mismatch, or one CRMOrderItemData per row.
	 */
	private void respondOrderCustomList(JSONObject json)
	{
		int result = json.optInt("result", -1);
		if(result != 0)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(52);
			processMessage.setFlag5(false);
			m_service.sendPm(processMessage);
			return;
		}

		// A missing row_num reads as -1, which no array length matches, so it is reported as
		// failure.
		int rowNum = json.optInt("row_num", -1);
		if (rowNum == 0)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(52);
			processMessage.setValue12(0);
			processMessage.setFlag5(true);
			processMessage.setFlag16(true);
			m_service.sendPm(processMessage);
			return;
		}

		JSONArray jsonArray = json.optJSONArray("infos");
		if (jsonArray == null || jsonArray.length() != rowNum)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(52);
			processMessage.setFlag5(false);
			m_service.sendPm(processMessage);
			return;
		}

		CrmProcessMessage processMessage = CrmProcessMessage.create(52);
		processMessage.setFlag5(true);

		// Reads the filter stored by requestOrderSearchList; flag16 marks a page shorter than its
		// page count.
		if (rowNum < orderSearchListFilter.getPageCount())
			processMessage.setFlag16(true);

		processMessage.setValue12(rowNum);

		for (int i = 0; i < rowNum; i ++)
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = jsonArray.getJSONObject(i);
			}
			catch (JSONException e)
			{
			}

			if(jsonObj == null)
			{
				AppLogger.logError("crm_debug", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
				return;
			}
			final int orderId = jsonObj.optInt("order_id");
			CRMOrderItemData objData = new CRMOrderItemData(orderId);
			objData.setDataByBusinessList(jsonObj);
			processMessage.setOrderItem13(i, objData);
		}

		m_service.sendPm(processMessage);
	}
	
    /**
     * Handles sub-command 17. The second short selects message 6 for 0 or 1 and message 68 for 2
     * or 3, and other values send nothing. Rows become CRMOrderItemData, and the reply's reverse
     * field is passed on as an int.
     */
    private void respondBusinessClientList(int itemInList, JSONObject json)
    {
        int result = json.optInt("result", -1);

        CrmProcessMessage processMessage = null;
        if (result != 0)
        {
            switch (itemInList)
            {
                case 1:
                case 0:
                    processMessage = CrmProcessMessage.create(6);
                    break;
                case 2:
                case 3:
                    processMessage = CrmProcessMessage.create(68);
                    break;
            }
            if (processMessage == null)
                return;
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        // row_num defaults to -1 here, so only an explicit 0 is treated as an empty page.
        int rowNum = json.optInt("row_num", -1);
        if (rowNum == 0)
        {
            switch (itemInList)
            {
                case 1:
                case 0:
                    processMessage = CrmProcessMessage.create(6);
                    break;
                case 2:
                case 3:
                    processMessage = CrmProcessMessage.create(68);
                    break;
            }
            if (processMessage == null)
                return;
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            // As with the request methods, 1 and 2 stand for a true first-page argument.
            processMessage.setFlag28(itemInList == 1 ||itemInList ==2);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("infos");
        // Read again with the same default, so rowNum is unchanged and still drives the loop.
        rowNum = json.optInt("row_num", -1);
        switch (itemInList)
        {
            case 1:
            case 0:
                processMessage = CrmProcessMessage.create(6);
                break;
            case 2:
            case 3:
                processMessage = CrmProcessMessage.create(68);
                break;
        }
        if (processMessage == null)
            return;

        processMessage.setFlag28(itemInList == 1 ||itemInList ==2);
        processMessage.setValue12(rowNum);
        processMessage.setFlag5(true);
        processMessage.setInt("reverse",json.optInt("reverse"));

        for (int i = 0; i < rowNum; i ++)
        {
            JSONObject jsonObj = null;
            try
            {
                jsonObj = jsonArray.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            if(jsonObj == null)
            {
                AppLogger.logError("crm_debug", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
                return;
            }
            final int orderId = jsonObj.optInt("order_id");
            CRMOrderItemData objData = new CRMOrderItemData(orderId);
            objData.setDataByBusinessList(jsonObj);
            processMessage.setOrderItem13(i, objData);
        }

        m_service.sendPm(processMessage);
    }

	/**
	 * Sends message 62 for a set and 63 for a cancel. On success it attaches the reply's
	 * remind_time array as an int[]; for example, [30, 60] gives {30, 60}, and non-numeric items
	 * become 0.
	 */
	private void respondRemindTime(JSONObject json,boolean addOrCancel)
	{
        int result = json.optInt("result", -1);
        CrmProcessMessage processMessage;
        if (addOrCancel)
            processMessage = CrmProcessMessage.create(62);
        else
            processMessage = CrmProcessMessage.create(63);

        if(result !=0){
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }
        processMessage.setFlag5(true);
        JSONArray jsonArray = json.optJSONArray("remind_time");
        int[] remindTimes = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length();i++){
            remindTimes[i] = jsonArray.optInt(i);
        }
        processMessage.setSerializable("remind_time",remindTimes);
        m_service.sendPm(processMessage);
	}

	/**
	 * Same flow as respondRemindTime, but for orders, with message 65 for set and 66 for cancel.
	 */
	private void respondOrderRemind(JSONObject json,boolean addOrCancel)
	{
        int result = json.optInt("result", -1);
        CrmProcessMessage processMessage;
        if (addOrCancel)
            processMessage = CrmProcessMessage.create(65);
        else
            processMessage = CrmProcessMessage.create(66);

        if(result !=0){
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }
        processMessage.setFlag5(true);
        JSONArray jsonArray = json.optJSONArray("remind_time");
        int[] remindTimes = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length();i++){
            remindTimes[i] = jsonArray.optInt(i);
        }
        processMessage.setSerializable("remind_time",remindTimes);
        m_service.sendPm(processMessage);
	}

	/**
	 * Handles sub-commands 64 and 65. Failures and empty pages always use message 50, and only a
	 * full success picks 59 for the reversed request. Each row becomes a CRMSimpleCustomData with
	 * id, name and update time.
	 */
	private void respondSimpleCustomList(boolean reversed, JSONObject json)
	{
		int result = json.optInt("result", -1);
		if (result != 0)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(50);
			processMessage.setFlag5(false);
			m_service.sendPm(processMessage);
			return;
		}

		int rowNum = json.optInt("row_num", -1);
		if (rowNum == 0)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(50);
			processMessage.setValue12(0);
			processMessage.setFlag5(true);
			m_service.sendPm(processMessage);
			return;
		}

		JSONArray jsonArray = json.optJSONArray("infos");
		if (jsonArray == null || jsonArray.length() != rowNum)
		{
			CrmProcessMessage processMessage = CrmProcessMessage.create(50);
			processMessage.setFlag5(false);
			m_service.sendPm(processMessage);
			return;
		}

		CrmProcessMessage processMessage = CrmProcessMessage.create(reversed ? 59 : 50);
		processMessage.setFlag5(true);
		processMessage.setValue12(rowNum);

		for (int i = 0; i < rowNum; i ++)
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = jsonArray.getJSONObject(i);
			}
			catch (JSONException e)
			{
			}

			if(jsonObj == null)
			{
				AppLogger.logError("crm_debug", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
				return;
			}
			int customId = jsonObj.optInt("custom_id");
			String customName = jsonObj.optString("custom_name");
			int updateTime = jsonObj.optInt("update_time");
			CRMSimpleCustomData objData = new CRMSimpleCustomData(customId);
			objData.setCustomName(customName);
			objData.setUpdateTime(updateTime);
			// Keys run CRMSimpleCustomData0, CRMSimpleCustomData1 and so on, matching value12.
			processMessage.setSerializable(CRMSimpleCustomData.class.getSimpleName() + i, objData);
		}

		m_service.sendPm(processMessage);
	}

	/**
	 * Handles sub-command 20. Success sends message 9 with the custom view and the order item at
	 * index 0. Among failures, only -5734 is reported, with the order id from orderItemData.
	 */
	private void respondQueryBusinessDetail(JSONObject json)
	{
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,responseQueryBusinessDetail, " + result);
            if (result == -5734)
            {
                CrmProcessMessage processMessage = CrmProcessMessage.create(9);
                processMessage.setFlag5(false);
                processMessage.setInt("order_id", orderItemData.getBusinessID());
                m_service.sendPm(processMessage);
            }

            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(9);
        processMessage.setFlag5(true);

        try
        {
            JSONObject customInfoObj = json.getJSONObject("custom_info");

            final int customId = customInfoObj.optInt("custom_id");
            // A custom_id of 0 or a missing one leaves the message without view data.
            if (customId != 0)
            {
                CRMCustomViewData objData = m_service.getObjectManager().getNetdiskFileBG().obtainCustomView(customId);
                objData.setDataByBusinessDataJson(customInfoObj);
                processMessage.setViewData(objData);
            }

            // getJSONObject throws when order_info or custom_info is missing. flag5 is then
            // cleared, but the message is still sent, possibly with view data already attached.
            JSONObject orderInfoObj = json.getJSONObject("order_info");

            final int orderId = orderInfoObj.optInt("order_id");
            CRMOrderItemData orderItem = new CRMOrderItemData(orderId);
            orderItem.setDataByBusinessDetail(orderInfoObj);
            processMessage.setOrderItem13(0, orderItem);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            processMessage.setFlag5(false);
        }

        m_service.sendPm(processMessage);
	}
	
	/**
	 * Handles sub-command 26 with message 61, one CRMCustomVisit per row, and flag28 set when the
	 * second short is 1. A missing row_num reads as -1.
	 */
	private void respondCustomVisitList(JSONObject json, int itemInList)
	{
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(61);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        final int rowNum = json.optInt("row_num", -1);
        if (rowNum == 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(61);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("infos");

        CrmProcessMessage processMessage = CrmProcessMessage.create(61);

        processMessage.setValue12(rowNum);
        processMessage.setFlag28(itemInList == 1);
        processMessage.setFlag5(true);
        // on a parse error the previously read object is used again
        JSONObject object = json;
        for (int i = 0; i < rowNum; i ++)
        {
            try {
                object = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final int visitId = object.optInt("visit_id");
            CRMCustomVisit objData = new CRMCustomVisit(visitId);
            objData.setListData(object);
            processMessage.setIndexedVisit25(i, objData);
        }
        m_service.sendPm(processMessage);
	}


    /**
     * Visit create and edit replies both become message 17, told apart by flag27.
     */
    private void respondRecordSave(boolean addOrEdit,JSONObject json)
    {
        respondSaveResult(addOrEdit, json, CrmProcessMessage.create(17));
    }

    /**
     * Sets flag5 for result 0 and picks the hint: create_success or modify_success on success, the
     * getErrorMessage text otherwise. A missing result reads as -1, a failure.
     */
    private void respondSaveResult(boolean bCreate,JSONObject json,CrmProcessMessage processMessage)
    {
        final int result = json.optInt("result", -1);

        String errHint;
        boolean bOK;

        if (result == 0)
        {
            errHint = bCreate ? m_service.getString(R.string.create_success)
                    : m_service.getString(R.string.modify_success);

            bOK = true;
        }
        else
        {
            errHint = getErrorMessage(result);

            bOK = false;
        }

        // flag27 carries bCreate, so one message number covers both create and edit.
        processMessage.setFlag27(bCreate);
        processMessage.setFlag5(bOK);
        processMessage.setText4(errHint);
        m_service.sendPm(processMessage);
    }

    /**
     * Same logic as respondSaveResult but always with message 58, shared by the delivery (30, 31)
     * and payback (32, 33) replies.
     */
    private void respondSaveRecord(boolean bCreate,JSONObject json)
    {
        final int result = json.optInt("result", -1);

        CrmProcessMessage processMessage = CrmProcessMessage.create(58);

        String errHint;
        boolean bOK;

        if (result == 0)
        {
            errHint = bCreate ? m_service.getString(R.string.create_success)
                    : m_service.getString(R.string.modify_success);

            bOK = true;
        }
        else
        {
            errHint = getErrorMessage(result);

            bOK = false;
        }

        processMessage.setFlag27(bCreate);
        processMessage.setFlag5(bOK);
        processMessage.setText4(errHint);
        m_service.sendPm(processMessage);
    }

	// event: 0 create, 1 edit, 2 close, 3 resume, 4 delete
	private void respondOrderOperation(int event,JSONObject json)
	{
        // On success, events 0 to 3 forward order_id, order_state and order_switch, each -1 when
        // absent, and event 4 forwards only order_id. The hint depends on the event. On failure it
        // comes from getErrorMessage and no order fields are set. For example, event 4 with result
        // 0 gives flag5 true, order_opt 4 and the delete_order_hint text.
        final int result = json.optInt("result", -1);

        String errHint;
        boolean bOK;

        if (result == 0)
        {
            errHint = null;
            bOK = true;
        }
        else
        {
            errHint = getErrorMessage(result);
            bOK = false;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(51);
        processMessage.setFlag5(bOK);
        processMessage.setInt("order_opt", event);
        if (bOK)
        {
            switch (event)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                int orderId = json.optInt("order_id", -1);

                int order_state = json.optInt("order_state", -1);
                int order_switch = json.optInt("order_switch", -1);

                processMessage.setInt("order_id", orderId);
                processMessage.setInt("order_state",order_state);
                processMessage.setInt("order_switch",order_switch);
                break;
            case 4:
                int orderIdDel = json.optInt("order_id", -1);
                processMessage.setInt("order_id",orderIdDel);
                break;
            default:
                break;
            }

            // Event 2 has no case below, so it keeps this default string.
            int stringId = R.string.close_order_success;
            switch (event)
            {
            case 0:
                stringId = R.string.create_success;
                break;

            case 1:
            	stringId = R.string.modify_success;
            	break;

            case 3:
            	stringId = R.string.resume_order_success;
            	break;

            case 4:
            	stringId = R.string.delete_order_hint;
            	break;

            default:
                break;
            }

            errHint = m_service.getString(stringId);
        }

        processMessage.setText4(errHint);
        m_service.sendPm(processMessage);
	}

    /**
     * Sends message 24 only for result 0, with the decoded template_infos text and the
     * tele_switch, custom_lost_time and site_scope values, each 0 when absent.
     */
    private void respondDefaultModel(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondGetDefaultModel, " + result);
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(24);
        // A missing template_infos gives "", which decodeText returns as "". When this.decoder is
        // null, decodeText uses the decoder of the instance getInstance returns.
        processMessage.setText26(decodeText(json.optString("template_infos"), this.decoder));
        processMessage.setInt("tele_switch",json.optInt("tele_switch"));
        int timeOut = json.optInt("custom_lost_time");
        int limit = json.optInt("site_scope");
        processMessage.setInt("custom_lost_time",timeOut);
        processMessage.setInt("site_scope",limit);
        m_service.sendPm(processMessage);
    }
    /**
     * Handles sub-command 43 with message 16: failure, an empty page with flag16, a row count
     * mismatch, or one CRMPaybackData per row. flag28 is set when the second short is 1.
     */
    private void respondPaymentList(int itemInList,JSONObject json)
    {
        if (paybackListFilter == null)
            return;
        int result = json.optInt("result", -1);

        int rowNum = json.optInt("row_num", 0);
        CrmProcessMessage processMessage = CrmProcessMessage.create(16);
        processMessage.setFlag28(itemInList == 1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondPaymentList, " + result);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        if (rowNum == 0)
        {
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        if (rowNum < paybackListFilter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject paybackJson = null;
            try
            {
                paybackJson = infos.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            if (paybackJson == null)
            {
                AppLogger.logError("crm~", "NsCRMData,respondPaymentList, parse json error");
                return;
            }

            final int paybackId = paybackJson.optInt("payback_id");
            CRMPaybackData paybackData = new CRMPaybackData(paybackId);
            paybackData.setDataFromList(paybackJson);

            // Keys run CRMPaybackData0, CRMPaybackData1 and so on, matching value12.
            processMessage.setSerializable(CRMPaybackData.class.getSimpleName() + i, paybackData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Same flow as respondPaymentList but with message 54 and no flag28, for the search reply of
     * sub-command 44.
     */
    private void respondPaymentSearch(JSONObject json)
    {
        if (paybackListFilter == null)
            return;
        int result = json.optInt("result", -1);

        int rowNum = json.optInt("row_num", 0);
        CrmProcessMessage processMessage = CrmProcessMessage.create(54);

        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondPaymentList, " + result);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        if (rowNum == 0)
        {
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        if (rowNum < paybackListFilter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject paybackJson = null;
            try
            {
                paybackJson = infos.getJSONObject(i);
            }
            catch (JSONException e)
            {
            }

            if (paybackJson == null)
            {
                AppLogger.logError("crm~", "NsCRMData,respondPaymentList, parse json error");
                return;
            }

            final int paybackId = paybackJson.optInt("payback_id");
            CRMPaybackData paybackData = new CRMPaybackData(paybackId);
            paybackData.setDataFromList(paybackJson);

            processMessage.setSerializable(CRMPaybackData.class.getSimpleName() + i, paybackData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 45 with message 34. Unlike the payback list, a nonzero result is only
     * logged and sends nothing, while an empty page or a count mismatch is reported.
     */
    private void respondDeliveryList(int itemInList,JSONObject json)
    {
        if (deliveryListFilter == null)
            return;
        int result = json.optInt("result", -1);

        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondDeliveryList, " + result);
            return;
        }
        CrmProcessMessage processMessage = CrmProcessMessage.create(34);
        processMessage.setFlag28(itemInList == 1);

        int rowNum = json.optInt("row_num", 0);
        if (rowNum == 0)
        {
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        if (rowNum < deliveryListFilter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject deliveryJson = null;
            try {
                deliveryJson = infos.getJSONObject(i);
            } catch (JSONException e) {
            }

            if (deliveryJson == null) {
                AppLogger.logError("crm~", "NsCRMData,respondDeliveryList, parse json error");
                return;
            }

            final int deliveryId = deliveryJson.optInt("delivery_id");
            CRMDeliveryData deliveryData = new CRMDeliveryData(deliveryId);
            deliveryData.setDataByList(deliveryJson);

            processMessage.setSerializable(CRMDeliveryData.class.getSimpleName() + i, deliveryData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 46 with message 56, adding the reply's search_str as text7 on success. A
     * nonzero result sends nothing.
     */
    private void respondDeliverySearch(JSONObject json)
    {
        if (deliveryListFilter == null)
            return;
        int result = json.optInt("result", -1);

        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondDeliveryList, " + result);
            return;
        }
        CrmProcessMessage processMessage = CrmProcessMessage.create(56);

        int rowNum = json.optInt("row_num", 0);
        if (rowNum == 0)
        {
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            processMessage.setFlag16(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if (infos == null || infos.length() != rowNum)
        {
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        processMessage.setFlag5(true);
        if (rowNum < deliveryListFilter.getPageCount())
            processMessage.setFlag16(true);
        processMessage.setText7(json.optString("search_str"));
        processMessage.setValue12(rowNum);
        for (int i = 0; i < rowNum; i++)
        {
            JSONObject deliveryJson = null;
            try {
                deliveryJson = infos.getJSONObject(i);
            } catch (JSONException e) {
            }

            if (deliveryJson == null) {
                AppLogger.logError("crm~", "NsCRMData,respondDeliveryList, parse json error");
                return;
            }

            final int deliveryId = deliveryJson.optInt("delivery_id");
            CRMDeliveryData deliveryData = new CRMDeliveryData(deliveryId);
            deliveryData.setDataByList(deliveryJson);

            processMessage.setSerializable(CRMDeliveryData.class.getSimpleName() + i, deliveryData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 29 with message 36, one CRMDeliveryData per row, keyed by simple class
     * name plus index.
     */
    private void respondBusinessVisitRecord(JSONObject json)
    {
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondBusinessVisitRecord, " + result);
            CrmProcessMessage processMessage = CrmProcessMessage.create(36);
            processMessage.setValue12(0);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        // The empty case is decided by the row field, while the loop length below comes from
        // row_num.
        final int rowNum = json.optInt("row", -1);
        if (rowNum == 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(36);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("infos");

        CrmProcessMessage processMessage = CrmProcessMessage.create(36);
        int rowcount = json.optInt("row_num");
        processMessage.setValue12(rowcount);
        processMessage.setFlag5(true);
        // on a parse error the previously read object is used again
        JSONObject object = json;
        for (int i = 0; i < rowcount; i++)
        {
            try {
                object = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final int deliveryId = object.optInt("delivery_id");
            CRMDeliveryData objData = new CRMDeliveryData(deliveryId);
            objData.setDataByBusiness(object);
            processMessage.setSerializable(CRMDeliveryData.class.getSimpleName() + i, objData);
        }
        m_service.sendPm(processMessage);
    }

    /**
     * Handles sub-command 47 with message 39, one CRMPaybackData per row filled by
     * setDataFromBusiness.
     */
    private void respondBusinessPaybackRecord(JSONObject json)
    {
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondBusinessVisitRecord, " + result);
            CrmProcessMessage processMessage = CrmProcessMessage.create(39);
            processMessage.setValue12(0);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        final int rowNum = json.optInt("row", -1);
        if (rowNum == 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(39);
            processMessage.setValue12(0);
            processMessage.setFlag5(true);
            m_service.sendPm(processMessage);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("infos");

        CrmProcessMessage processMessage = CrmProcessMessage.create(39);
        int rowcount = json.optInt("row_num");
        processMessage.setValue12(rowcount);
        processMessage.setFlag5(true);
        // on a parse error the previously read object is used again
        JSONObject object = json;
        for (int i = 0; i < rowcount; i++)
        {
            try {
                object = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final int paybackId = object.optInt("payback_id");
            CRMPaybackData objData = new CRMPaybackData(paybackId);
            objData.setDataFromBusiness(object);
            // getName yields the fully qualified class name, so keys here are
            // com.selnotec.main.objects.crm.createOrEdit.CRMPaybackData0 and so on, unlike the
            // simple-name keys of respondPaymentList.
            processMessage.setSerializable(CRMPaybackData.class.getName() + i, objData);
        }
        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 11 only for result 0 with an infos object. It attaches the current statistics
     * filter and a CRMStatisticsData under its simple class name.
     */
    private void respondStatisticsData(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondStatisticsData, " + result);
            return;
        }

        JSONObject jsonObject = json.optJSONObject("infos");
        if (jsonObject == null)
            return;

        CrmProcessMessage processMessage = CrmProcessMessage.create(11);
        processMessage.setStatisticFilter(this.statisticFilter);
        processMessage.setSerializable(CRMStatisticsData.class.getSimpleName(), new CRMStatisticsData(jsonObject));
        m_service.sendPm(processMessage);
    }

    /**
     * Fills the three lists of one CustomAddStatistics from new_add_custom, unfinish_order_custom
     * and confirm_loss_custom, then sends message 40. A missing section only leaves its list
     * unchanged.
     */
    private void respondCustomAddData(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondCustomAddData, " + result);
            return;
        }

        CustomAddStatistics customAddStatistics = new CustomAddStatistics();
        addMoneyChartData(json.optJSONObject("new_add_custom"), customAddStatistics.getAddCustomNum());
        addMoneyChartData(json.optJSONObject("unfinish_order_custom"),customAddStatistics.getUnFinishOrderCustomNum());
        addMoneyChartData(json.optJSONObject("confirm_loss_custom"),customAddStatistics.getLostCustomNum());

        CrmProcessMessage processMessage = CrmProcessMessage.create(40);
        processMessage.setSerializable(CustomAddStatistics.class.getSimpleName(), customAddStatistics);
        m_service.sendPm(processMessage);
    }

    /**
     * Appends one CRMMoneyChartData per key of dataObj to the given list in place, so callers pass
     * the live list from the statistics object. A null object is logged and adds nothing.
     */
    private void addMoneyChartData(JSONObject dataObj, List<CRMMoneyChartData> moneyChartDataList)
    {
        if (dataObj == null)
        {
            AppLogger.logFatal("crm~", "NsCRMData,respondCustomAddData, info is null");
            return;
        }

        Iterator<String> it = dataObj.keys();
        if(it==null){
            AppLogger.logFatal("crm~", "NsCRMData,respondCustomAddData, key is null");
            return;
        }
        while(it.hasNext()){
            String key = it.next();
            moneyChartDataList.add(new CRMMoneyChartData(key,dataObj.optJSONObject(key)));
        }
    }

    /**
     * Sends message 18 only when result is 0 and infos holds at least one entry. Each entry is an
     * array of uid, number and name; for example, [7, 3, "n"] at index 0 gives id0 7, data0 3 and
     * name0 "n".
     */
    private void respondExcellentStaffList(JSONObject json) {
        final int result = json.optInt("result", -1);
        if (result != 0) {
            AppLogger.logError("crm~", "NsCRMData,respondExcellentStaffList, " + result);
            return;
        }

        JSONArray jsonArray = json.optJSONArray("infos");
        if(jsonArray==null||jsonArray.length()<1)
            return;

        int selectType = json.optInt("select_type");
        int selectTime = json.optInt("select_time");
        CrmProcessMessage pm = CrmProcessMessage.create(18);
        pm.setValue12(jsonArray.length());
        pm.setInt("select_time",selectTime);
        pm.setInt("select_type",selectType);
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray jsonArr = jsonArray.getJSONArray(i);
                // An entry with fewer than three items, or items of the wrong type, stops the
                // method without sending anything.
                if (jsonArr.length() < 3) {
                    AppLogger.logError("crm~", "NsCRMData,respondExcellentStaffList, length is low");
                    return;
                }
                int uid = jsonArr.getInt(0);
                int number = jsonArr.getInt(1);
                String name = jsonArr.getString(2);
                pm.setInt("id" + i, uid);
                pm.setString("name" + i, name);
                pm.setInt("data" + i, number);
            }  catch (JSONException e1) {
                AppLogger.logError("crm~", "NsCRMData,respondExcellentStaffData, parse json error");
                return;
            }
        }
        m_service.sendPm(pm);
    }
    /**
     * Sends message 19 only for result 0 with an infos object, carrying a CRMExcellentStaffDetail
     * seeded with the reply's query_id and select_time.
     */
    private void respondExcellentStaffDetail(JSONObject json)
    {
        final int result = json.optInt("result",-1);
        if (result!=0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondExcellentStaffDetailData, " + result);
            return;
        }
        JSONObject jsonObject = json.optJSONObject("infos");
        if(jsonObject==null)
            return;

        CrmProcessMessage processMessage = CrmProcessMessage.create(19);
        CRMExcellentStaffDetail excellentStaffDetail = new CRMExcellentStaffDetail(json.optInt("query_id"),json.optInt("select_time"));
        excellentStaffDetail.setDataByStaffDetailJson(jsonObject);
        processMessage.setSerializable(CRMExcellentStaffDetail.class.getSimpleName(), excellentStaffDetail);
        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 35. Failure clears flag5. Success reports row_num, which is forced to 0 when
     * infos is missing or empty, along with search_str and one ProductData per row.
     */
    private void respondProductList(JSONObject json)
    {
        final int result = json.optInt("result", -1);

        CrmProcessMessage processMessage = CrmProcessMessage.create(35);

        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondGetProductList, " + result);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);

            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        int rowNum = json.optInt("row_num");

        if (infos == null || infos.length() < 1)
            rowNum = 0;

        processMessage.setValue12(rowNum);
        processMessage.setFlag5(true);
        processMessage.setText7(json.optString("search_str", ""));

        // Fewer than 10 rows mark the last page; for example, 7 rows set flag16 and 10 rows do
        // not. 0 is already covered by the second test.
        if (rowNum == 0 || rowNum < 10)
            processMessage.setFlag16(true);

        for (int i = 0; i < rowNum; ++i)
        {
            ProductData objData = new ProductData(infos.optJSONObject(i));
            processMessage.setSerializable(ProductData.class.getSimpleName() + i, objData);
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 64 with flag5 false for a nonzero result. Otherwise it sends the visit built
     * from the infos object at index 0.
     */
    private void respondVisitDetail(JSONObject json)
    {
        int result = json.optInt("result", -1);
        if (result != 0)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(64);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }

        final JSONObject jsonObj = json.optJSONObject("infos");
        final int visitId = jsonObj.optInt("visit_id");
        CRMCustomVisit visit = new CRMCustomVisit(visitId);
        visit.setVisitDateDetail(jsonObj);

        CrmProcessMessage processMessage = CrmProcessMessage.create(64);
        processMessage.setFlag5(true);
        processMessage.setIndexedVisit25(0, visit);

        m_service.sendPm(processMessage);
    }

    /**
     * Maps result 0 to create_success, -5703 to this_product_is_existed and anything else to
     * create_fail in message 46.
     */
    private void respondCreateProduct(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        String errHint;
        boolean bOK;

        switch (result)
        {
            case 0:
                errHint = m_service.getString(R.string.create_success);
                bOK = true;
                break;
            case -5703:
                errHint = m_service.getString(R.string.this_product_is_existed);
                bOK = false;
                break;
            default:
                errHint = m_service.getString(R.string.create_fail);
                bOK = false;
                break;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(46);
        processMessage.setFlag5(bOK);
        processMessage.setText4(errHint);
        m_service.sendPm(processMessage);
    }

    /**
     * Maps result 0 to delete_success, -5721 to delete_fail_for_using and anything else to
     * delete_fail. Message 49 carries the stored productId in every case.
     */
    private void respondDeleteProduct(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        String errHint;
        boolean bOK;

        switch (result)
        {
            case 0:
                errHint = m_service.getString(R.string.delete_success);
                bOK = true;
                break;
            case -5721:
                errHint = m_service.getString(R.string.delete_fail_for_using);
                bOK = false;
                break;
            default:
                errHint = m_service.getString(R.string.delete_fail);
                bOK = false;
                break;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(49);
        processMessage.setFlag5(bOK);
        processMessage.setText4(errHint);
        processMessage.setInt("product_id", this.productId);

        m_service.sendPm(processMessage);
    }

    /**
     * Success sends two messages: 48 with the stored id and raw name, then 47 with modify_success.
     * Failure is logged and sends only 47 with modify_fail.
     */
    private void respondModifyProduct(JSONObject json)
    {
        final int result = json.optInt("result", -1);

        boolean bOK = (result == 0);

        if (bOK)
        {
            CrmProcessMessage processMessage = CrmProcessMessage.create(48);
            processMessage.setInt("product_id", this.productId);
            processMessage.setString("product_name", this.productName);
            m_service.sendPm(processMessage);
        }
        else
        {
            AppLogger.logError("crm~", "NsCRMData,respondModifyProduct, " + result);
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(47);
        processMessage.setFlag5(bOK);
        processMessage.setText4(m_service.getString(bOK ? R.string.modify_success : R.string.modify_fail));
        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 43 only for result 0 with an infos array, holding one SellerTargetData per
     * inner array and the count in value12.
     */
    private void respondSellerTargetList(JSONObject json)
    {
        final int result = json.optInt("result", -1);
        if (result != 0)
        {
            AppLogger.logError("crm~", "NsCRMData,respondSellerTargetList, " + result);
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(43);

        JSONArray jarr = json.optJSONArray("infos");
        if (jarr == null)
            return;

        final int length = jarr.length();
        AppLogger.logInfo("crm~", "NsCRMData,respondSellerTargetList, receive year target list: " + length);
        processMessage.setValue12(length);

        for (int i = 0; i < length; ++i)
        {
            JSONArray yJarr = jarr.optJSONArray(i);
            processMessage.setSerializable(SellerTargetData.class.getSimpleName() + i, new SellerTargetData(yJarr));
        }

        m_service.sendPm(processMessage);
    }

    /**
     * Sends message 44 with setting_success or setting_fail, attaching the stored sellerTargetData
     * whatever the result.
     */
    private void respondSetSellerTarget(JSONObject json)
    {
        final int result = json.optInt("result", -1);

        CrmProcessMessage processMessage = CrmProcessMessage.create(44);

        boolean bOK = (result == 0);

        processMessage.setFlag5(bOK);
        processMessage.setText4(this.m_service.getString(bOK ? R.string.setting_success : R.string.setting_fail));
        processMessage.setSerializable(SellerTargetData.class.getSimpleName(), sellerTargetData);

        m_service.sendPm(processMessage);
    }

    /**
     * Does not check result. Each key of unfinish_order becomes a CRMMoneyChartData at the next
     * index, and the count goes to value12 in message 67.
     */
    private void respondWaitFinishOrderStatistics(JSONObject json)
    {
        JSONObject dataObj = json.optJSONObject("unfinish_order");
        if (dataObj == null)
        {
            AppLogger.logFatal("crm~", "NsCRMData,responseWaitFinishOrderStatistics, info is null");
            return;
        }

        Iterator<String> it = dataObj.keys();
        if(it==null){
            AppLogger.logFatal("crm~", "NsCRMData,responseWaitFinishOrderStatistics, key is null");
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(67);
        int msgIndex = 0;
        while(it.hasNext()){
            String key = it.next();
            CRMMoneyChartData objData = new CRMMoneyChartData(key,dataObj.optJSONObject(key));
            processMessage.setSerializable(CRMMoneyChartData.class.getSimpleName()+msgIndex, objData);
            msgIndex++;
        }
        processMessage.setValue12(msgIndex);
        m_service.sendPm(processMessage);
    }

    /**
     * A missing result reads as 0 and counts as success; any other value sends nothing.
     */
    private void respondCustomStatistics(JSONObject json)
    {
        if (json.optInt("result") == 0)
        {
            CustomStatisticsInfo info = new CustomStatisticsInfo();
            info.updateFromJson(json);
            CrmProcessMessage processMessage = CrmProcessMessage.create(60);
            processMessage.setStatisticsInfo(info);
            m_service.sendPm(processMessage);
        }
    }

    /**
     * Sends message 70 with flag5 false for a nonzero result. Otherwise each key of new_add_order
     * becomes a CRMMoneyChartData at the next index. A missing section sends nothing.
     */
    private void respondAddOrderStatistics(JSONObject json)
    {
        int result = json.optInt("result");
        if(result!=0){
            CrmProcessMessage processMessage = CrmProcessMessage.create(70);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }
        JSONObject dataObj = json.optJSONObject("new_add_order");
        if (dataObj == null)
        {
            AppLogger.logFatal("crm~", "NsCRMData,responseAddOrderStatistics, info is null");
            return;
        }

        Iterator<String> it = dataObj.keys();
        if(it==null){
            AppLogger.logFatal("crm~", "NsCRMData,responseAddOrderStatistics, key is null");
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(70);
        processMessage.setFlag5(true);
        int msgIndex = 0;
        while(it.hasNext()){
            String key = it.next();
            CRMMoneyChartData objData = new CRMMoneyChartData(key,dataObj.optJSONObject(key));
            processMessage.setSerializable(CRMMoneyChartData.class.getSimpleName()+msgIndex, objData);
            msgIndex++;
        }
        processMessage.setValue12(msgIndex);
        m_service.sendPm(processMessage);
    }
    /**
     * Same flow as respondAddOrderStatistics but reads new_add_return and sends message 69.
     */
    private void respondAddPaybackStatistics(JSONObject json)
    {
        int result = json.optInt("result");
        if(result!=0){
            CrmProcessMessage processMessage = CrmProcessMessage.create(69);
            processMessage.setFlag5(false);
            m_service.sendPm(processMessage);
            return;
        }
        JSONObject dataObj = json.optJSONObject("new_add_return");
        if (dataObj == null)
        {
            AppLogger.logFatal("crm~", "NsCRMData,responseAddPaybackStatistics, info is null");
            return;
        }

        Iterator<String> it = dataObj.keys();
        if(it==null){
            AppLogger.logFatal("crm~", "NsCRMData,responseAddPaybackStatistics, key is null");
            return;
        }

        CrmProcessMessage processMessage = CrmProcessMessage.create(69);
        processMessage.setFlag5(true);
        int msgIndex = 0;
        while(it.hasNext()){
            String key = it.next();
            CRMMoneyChartData objData = new CRMMoneyChartData(key,dataObj.optJSONObject(key));
            processMessage.setSerializable(CRMMoneyChartData.class.getSimpleName()+msgIndex, objData);
            msgIndex++;
        }
        processMessage.setValue12(msgIndex);
        m_service.sendPm(processMessage);
    }

    /**
     * Maps a server result code to a localized hint, with -5730 and -5734 sharing
     * creator_is_not_follower. Any unlisted code, including the -1 default for a missing result,
     * gives data_error_please_retry.
     */
    private static String getErrorMessage(int err)
    {
        switch (err)
        {
        case -5730:
            return CoService.getInstance().getString(R.string.creator_is_not_follower);

        case -5733:
            return CoService.getInstance().getString(R.string.amount_error_please_retry);
        
        case -5732:
        	return CoService.getInstance().getString(R.string.order_already_exist_please_exit_check);
        case -5719:
        	return CoService.getInstance().getString(R.string.order_already_close);
            
        case -5718:
        	return CoService.getInstance().getString(R.string.order_data_not_exist_please_retry);
            
        case -5717:
        	return CoService.getInstance().getString(R.string.custom_already_deprecate);
        case -5726:
        	return CoService.getInstance().getString(R.string.product_num_error_please_retry);
        case -5735:
        	return CoService.getInstance().getString(R.string.delivery_close_please_retry);
        case -5724:
        	return CoService.getInstance().getString(R.string.order_not_exist_please_create_order);
        case -5727:
        	return CoService.getInstance().getString(R.string.payback_amount_outnumber);
        case -5703:
            return CoService.getInstance().getString(R.string.name_repeat_please_input);
        case -5734:
            return CoService.getInstance().getString(R.string.creator_is_not_follower);
        default:
        	return CoService.getInstance().getString(R.string.data_error_please_retry);
        }
    }
    
    /**
     * Always returns false, so onRespond handles every sub-command it reads.
     */
    private boolean isNotHandled(int subCmd)
    {
        return false;
    }

}
