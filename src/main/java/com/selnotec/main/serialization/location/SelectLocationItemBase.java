package com.selnotec.main.serialization.location;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.AddressData;

import java.io.Serializable;

/**
 * What the location picker (ShareLocationActivity) does with the place the user picks: each
 * subclass hands it on its own way (a chat message, a web page callback). It travels to the
 * picker as the "share_location_data" extra, so it is Serializable.
 */
public abstract class SelectLocationItemBase implements Serializable {

    /** Called with the picked place when the user taps done. */
    public abstract void clickDone(BaseActivity activity, AddressData addressData);

    public int getTitleRes() {
        return R.string.location;
    }

    public int getDoneStringRes() {
        return R.string.done;
    }

    /** The place the picker starts at; none by default, so it starts at the device's fix. */
    public AddressData getAddressData() {
        return null;
    }
}
