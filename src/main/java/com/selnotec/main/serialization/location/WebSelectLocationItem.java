/*
 * Location picker variant that returns the chosen place to an app web page instead of sending a
 * message. clickDone reopens the page for the hash key and enterprise id with a
 * WebShowSelectLocation callback holding the address as plain JSON. setAddressData stores the
 * start place, and getAddressData returns it in place of the base address.
 */
package com.selnotec.main.serialization.location;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.serialization.webShowCallback.WebShowSelectLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSelectLocationItem extends SelectLocationItemBase {
    private String mHashKey;
    private int mEnterpriseId;
    /** The place the page asked the picker to start at (null: the device's fix). */
    private AddressData mStartAddress;

    public WebSelectLocationItem(String hashKey, int enterpriseId) {
        mHashKey = hashKey;
        mEnterpriseId = enterpriseId;
    }

    public void setAddressData(AddressData addressData) {
        mStartAddress = addressData;
    }

    @Override
    public AddressData getAddressData() {
        return mStartAddress;
    }

    @Override
    public void clickDone(BaseActivity activity, AddressData addressData) {
        // Unlike the share variant, this closes no screen, and the JSON carries no markers and no
        // parse key.
        ActivitySwitcher.openAppWebWithCallback(activity, mEnterpriseId, mHashKey, -1, -1, -1,
                new WebShowSelectLocation(packLocationData(addressData)));
    }

    private String packLocationData(AddressData addressData){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latitude", addressData.getLatitude());
            jsonObject.put("longitude", addressData.getLongitude());
            jsonObject.put("country", "");
            jsonObject.put("province", addressData.getProvince());
            jsonObject.put("city", addressData.getCity());
            jsonObject.put("district", addressData.getDistrict());
            jsonObject.put("street", addressData.getStreet());
            jsonObject.put("placeName", addressData.getPlaceName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The keys are latitude, longitude, an empty country, province, city, district, street and
        // placeName. A JSONException only prints and keeps the keys already put.
        return jsonObject.toString();
    }

}
