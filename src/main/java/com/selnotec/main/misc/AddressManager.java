package com.selnotec.main.misc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The province / city / district table of the address picker, read once from the asset
 * address.json: an array of provinces, each {"name", "city":[{"name", "area":[names]}]}.
 */
public class AddressManager {
    private static AddressManager instance;

    private final List<String> provinceNames = new ArrayList<>();
    private final List<List<String>> cityNames = new ArrayList<>();
    private final List<List<List<String>>> areaNames = new ArrayList<>();

    public static synchronized AddressManager getInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    /** Reads the table on the first call; later calls keep it. */
    public synchronized void parseData(Context context) {
        if (!provinceNames.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open("address.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray provinces = new JSONArray(out.toString("UTF-8"));
            for (int p = 0; p < provinces.length(); p++) {
                JSONObject province = provinces.getJSONObject(p);
                JSONArray cities = province.getJSONArray("city");
                List<String> cityList = new ArrayList<>();
                List<List<String>> cityAreas = new ArrayList<>();
                for (int c = 0; c < cities.length(); c++) {
                    JSONObject city = cities.getJSONObject(c);
                    cityList.add(city.getString("name"));
                    JSONArray areas = city.getJSONArray("area");
                    List<String> areaList = new ArrayList<>();
                    for (int a = 0; a < areas.length(); a++) {
                        areaList.add(areas.getString(a));
                    }
                    cityAreas.add(areaList);
                }
                provinceNames.add(province.getString("name"));
                cityNames.add(cityList);
                areaNames.add(cityAreas);
            }
        } catch (IOException | JSONException e) {
            AppLogger.logError("AddressManager", "parseData, " + e);
        }
    }

    /** Picker positions of the named address; a name not in the table gives 0 at that level. */
    public int[] getAddressPos(String province, String city, String locality) {
        int p = Math.max(0, provinceNames.indexOf(province));
        int c = p < cityNames.size() ? Math.max(0, cityNames.get(p).indexOf(city)) : 0;
        int a = p < areaNames.size() && c < areaNames.get(p).size() ? Math.max(0, areaNames.get(p).get(c).indexOf(locality)) : 0;
        return new int[]{p, c, a};
    }

    /** Province, city and district names at the picked positions. */
    public String[] getAddress(int province, int city, int area) {
        return new String[]{provinceNames.get(province), cityNames.get(province).get(city),
                areaNames.get(province).get(city).get(area)};
    }

    public List<String> getProvinceNames() {
        return provinceNames;
    }

    public List<List<String>> getCityNames() {
        return cityNames;
    }

    public List<List<List<String>>> getAreaNames() {
        return areaNames;
    }
}
