/*
 * Default behaviour for a location detail screen: it holds the address shown, goes back to the
 * last activity, and has no transfer action, since transLocation is false and clickTransLocation
 * does nothing. The package-private constructor means only classes in this package create it.
 */
package com.selnotec.main.serialization.location;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.AddressData;

import java.io.Serializable;

public class DetailLocationItemBase implements Serializable{
    private AddressData addressData;

    DetailLocationItemBase(AddressData addressData) {
        this.addressData = addressData;
    }

    public AddressData getAddressData() {
        return addressData;
    }

    public void onBackActivity(BaseActivity activity){
        activity.switchToLastActivity();
    };

    public boolean transLocation(){
        return false;
    }
    public void clickTransLocation(BaseActivity activity){}
}
