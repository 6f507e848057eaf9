/*
 * Builds a LocationSpanData from a JSON location record in the payload. The UTF-8 string is parsed
 * and its coordinates and address parts are copied into the span. The address chosen by
 * pickAddress becomes the span's text at pos and is appended to msgData's text and content. If the
 * JSON fails to parse, the coordinates stay 0 and every address part stays empty.
 */
package com.selnotec.main.chatMsg.segment;

import android.text.TextUtils;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.SpanData.LocationSpanData;
import com.selnotec.main.net.ReadBuffer;

import org.json.JSONObject;

class LocationParser extends MsgParserBase {

    private static ReadBuffer decoder;

    public static void parse(MsgBuffer msgBuffer, MsgData msgData, int pos, ChatMessage chatMessage) {
        msgData.setForwarded(true);
        if (decoder == null) {
            decoder = new ReadBuffer(null);
        }
        decoder.setData(msgBuffer.getPayload());
        String json = decoder.readUtf8String();
        double latitude = 0, longitude = 0;
        String country = "", province = "", city = "",
                district = "", street = "", placeName = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optDouble yields NaN for an absent key, so a record lacking only a coordinate
            // carries NaN, not 0.
            latitude = jsonObject.optDouble("latitude");
            longitude = jsonObject.optDouble("longitude");
            country = jsonObject.optString("country");
            province = jsonObject.optString("province");
            city = jsonObject.optString("city");
            district = jsonObject.optString("district");
            street = jsonObject.optString("street");
            placeName = jsonObject.optString("placeName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        country = country == null ? "" : country;
        province = province == null ? "" : province;
        city = city == null ? "" : city;
        district = district == null ? "" : district;
        street = street == null ? "" : street;
        placeName = placeName == null ? "" : placeName;
        LocationSpanData spanData = new LocationSpanData();
        spanData.setLongitude(longitude);
        spanData.setLatitude(latitude);
        // The setters don't follow the JSON keys: country goes to setName, province to setAddress
        // and placeName to setNumber.
        spanData.setName(country);
        spanData.setAddress(province);
        spanData.setCity(city);
        spanData.setDistrict(district);
        spanData.setStreet(street);
        spanData.setNumber(placeName);

        String content = pickAddress(district, street, placeName);
        spanData.setRange(pos, pos + content.length());
        msgData.addSpan(spanData);

        pos = pos + content.length();
        appendText(content, msgData);
        msgData.setForwarded(false);
        msgData.setContent(msgData.getContent() + "" + content);
    }

    //选择合适的显示地址
    private static String pickAddress(String district, String street, String placeName) {
        // District is joined, with no separator, to placeName if present, else to street; with no
        // district, placeName wins over street. E.g. district Haidian, empty placeName, street
        // Main gives HaidianMain; all empty gives a zero-length span.
        String addr = "";
        if (!TextUtils.isEmpty(district)) {
            addr = !TextUtils.isEmpty(placeName) ? (district + placeName)
                    : (district + street);
        } else {
            addr = !TextUtils.isEmpty(placeName) ? placeName
                    : street;
        }
        return addr;
    }

}
