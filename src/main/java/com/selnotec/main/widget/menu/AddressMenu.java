/*
 * Shows a bottom button menu for opening a location in an external map app. The first row is a
 * grayed, disabled hint line. The other two rows appear only when the caller reports the matching
 * map app as available, and a tap on either builds a LatLng from the stored address and hands it
 * to MapLauncher.
 */
package com.selnotec.main.widget.menu;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.MapLauncher;
import com.selnotec.main.objects.AddressData;

public class AddressMenu extends ButtonsMenu {
    /**
     * These ids are looked up through getItem: 0 is the hint row, 1 opens Baidu and 2 opens Gaode.
     * The labels array must keep the same length, or setItems labels nothing.
     */
    private static final int[] menuIds = {0, 1, 2};
    private static final int[] labels = {R.string.open_map_hint, R.string.open_baidu_map,
            R.string.open_gaode_map};
    private AddressData address = null;

    private AddressMenu(BaseActivity activity, AddressData address, boolean hasBaidu, boolean hasGaode) {
        super(activity);
        this.address = address;
        setItems(menuIds, labels);
        getItem(menuIds[0]).contentView.setTextColor(activity.getColorRes(R.color.gray));
        getItem(menuIds[0]).root.setEnabled(false);
        getItem(menuIds[1]).root.setVisibility(hasBaidu ? View.VISIBLE : View.GONE);
        getItem(menuIds[2]).root.setVisibility(hasGaode ? View.VISIBLE : View.GONE);
    }

    public static AddressMenu create(BaseActivity activity, AddressData address,
                                     boolean hasBaidu, boolean hasGaode) {
        AddressMenu menu = new AddressMenu(activity, address, hasBaidu, hasGaode);
        menu.showMenu();
        return menu;
    }

    @Override
    protected void onMenuItemSelected(int menuId) {
        AddressData address = this.address;
        // Without an address there is nothing to open. Id 0 has no case in the switch because its
        // row is disabled.
        if(address == null)return;
        LatLng position = new LatLng(address.getLatitude(), address.getLongitude());
        switch (menuId) {
            case 1:
                MapLauncher.openBaiduMap(activity, position, address.getPlaceName(),
                        address.getAddress());
                break;
            case 2:
                MapLauncher.openGaodeMap(activity, position, address.getPlaceName());
                break;
        }
    }


}
