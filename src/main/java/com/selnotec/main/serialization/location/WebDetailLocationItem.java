/*
 * Location detail used by web pages; it keeps all base behaviour and only makes the constructor
 * public.
 */
package com.selnotec.main.serialization.location;

import com.selnotec.main.objects.AddressData;

public class WebDetailLocationItem extends DetailLocationItemBase {

    public WebDetailLocationItem(AddressData addressData) {
        super(addressData);
    }

}
