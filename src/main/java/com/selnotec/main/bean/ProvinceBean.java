/*
 * Holds a province name and its cities, each a name with area strings; the picker displays the
 * province name.
 */
package com.selnotec.main.bean;

import com.view.wheel.model.IPickerViewData;

import java.util.List;

public class ProvinceBean implements IPickerViewData {
    public String name;
    public List<City> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        public String name;
        public List<String> area;
    }
}
