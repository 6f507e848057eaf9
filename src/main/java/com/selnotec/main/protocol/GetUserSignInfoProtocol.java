/*
 * Requests a user's sign records for a year and month over command 1926 and loads them into the
 * sign background. requestSignInfo stores the three query fields on the shared instance and sends
 * them tagged with the user id. A successful reply lists items, each with a count and a JSON
 * record holding a remark, coordinates, place names and image URLs. The items are updated, their
 * counts sorted from highest to lowest, and the result is passed to updateUserSignInfo.
 */
package com.selnotec.main.protocol;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.ReadBuffer;
import com.selnotec.main.net.WriteBuffer;
import com.selnotec.main.objects.ShareItem;
import com.selnotec.main.objmgr.background.SignBg;
import com.selnotec.main.processPM.ItemListRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserSignInfoProtocol extends BaseProtocol {

    /**
     * Query fields reused on the shared instance. onSend writes them as three ints: user id, year,
     * month.
     */
    private int userId = -1;
    private int year = -1;
    private int month = 0;

    public static void requestSignInfo(int year, int uid, int month) {
        GetUserSignInfoProtocol protocol = (GetUserSignInfoProtocol) CoService.getInstance()
                .getProtocolHandler().getCCProtocol(1926);
        protocol.year = year;
        protocol.userId = uid;
        protocol.month = month;
        protocol.sendWithIdentity(uid);
    }

    public GetUserSignInfoProtocol(CoService z) {
        super(1926, z);
    }

    @Override
    public boolean onSend(WriteBuffer buffer) {
        buffer.writeInt(userId);
        buffer.writeInt(year);
        buffer.writeInt(month);

        return true;
    }

    @Override
    public boolean onRespond(int id, ReadBuffer buffer) {
        byte result = buffer.readByte();
        // shareId and date are read before the result check, so they are consumed on failure too.
        int shareId = buffer.readInt();
        int date = buffer.readInt();
        if (result == 0) {
            int count = buffer.readShort();
            AppLogger.logInfo("sign~", "NsGetUserSignInfo, UserSignNum:" + count + " , " + date + " , " + shareId);

            SignBg bg = m_service.getObjectManager().getNetdiskBG();
            HashList<Integer, Integer> countList = new HashList<>();

            for (int i = 0; i < count; i++) {
                int signItemId = buffer.readInt();
                int signCount = buffer.readInt();
                String json = buffer.readUtf8String();

                ShareItem item = bg.getSignItem(signItemId);
                item.setCount(signCount);
                try {
                    JSONObject obj = new JSONObject(json);
                    String remark = obj.optString("remark");
                    item.setTitle(remark);
                    // The JSON keys map onto generic ShareItem setters. longitude goes to
                    // subtitle, latitude to summary, country to sender, province to timestamp,
                    // district to street, street to building and placeName to prefix.
                    item.setSubtitle(obj.optString("longitude"));
                    item.setSummary(obj.optString("latitude"));
                    item.setSender(obj.optString("country"));
                    item.setTimestamp(obj.optString("province"));
                    item.setCity(obj.optString("city"));
                    item.setStreet(obj.optString("district"));
                    item.setBuilding(obj.optString("street"));
                    item.setPrefix(obj.optString("placeName"));
                    // imageUrls is itself a JSON array string. Empty entries are logged and
                    // skipped.
                    JSONArray images = new JSONArray(obj.optString("imageUrls"));
                    UniqueList<String> urls = new UniqueList<>();
                    int length = images.length();
                    for (int j = 0; j < length; j++) {
                        String url = images.getString(j);
                        if (TextUtils.isEmpty(url)) {
                            AppLogger.logError("sign~", "NsGetUserSignInfo(onRespond) :" + i + " , " + j + " , url is null");
                        } else {
                            urls.add(url);
                        }
                    }
                    item.setItems(urls);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count list is keyed by sign item id.
                countList.putFirst(signItemId, signCount);
            }

            // Sorted by descending count, since o2 - o1 puts larger values first. Example: counts
            // 3, 7 and 5 become 7, 5, 3.
            countList.sortByValue(new ObjectComparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o2 - o1;
                }
            });

            // 更新打卡信息
            if (id == m_service.getSessionState().msgKey &&
                    date == TimeUtil.truncateToDay(TimeUtil.getElapsedSeconds())) {
                // The count is sent to the process side only when the reply is for the session
                // user and its date equals the start of today.
                ItemListRequest packet = ItemListRequest.createWithCode(shareId);
                packet.setValueAt(0, count);
                m_service.sendPm(packet);
            }
            // The background gets the sorted counts on every successful reply, whoever the user
            // is.
            bg.updateUserSignInfo(shareId, id, date, countList);

        } else {
            AppLogger.logError("sign~", "NsGetUserSignInfo,respond,fail: " + result);
        }

        return true;
    }
}
