/*
 * Builds a province, city and locality tree from a nested JSON object and offers name lists, each
 * led by an "all" entry at index 0. setData fills mProvinces, whose Province entries hold City
 * entries that hold locality strings; the name methods then read that tree. Province and City are
 * inner classes, so every instance keeps a reference to the Location that created it.
 */
package com.selnotec.main.objects.crm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Location implements Serializable {
    public List<Province> getProvinces() {
        return mProvinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.mProvinces = provinces;
    }

    private List<Province> mProvinces = new ArrayList<>();

    /*
        获取所有省份
     */
    public List<String> getProvinceName(){
        // Index 0 is the "all provinces" entry, so list index i+1 names mProvinces.get(i); with
        // two provinces the result has three entries.
        List<String> ret = new ArrayList<>();
        ret.add("全部省份");
        if(mProvinces==null) return ret;
        for(int i = 0; i<mProvinces.size(); ++i){
            ret.add(mProvinces.get(i).mName);
        }
        return  ret;
    }
    public class Province implements Serializable{

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public List<City> getCities() {
            return mCities;
        }

        public void setCities(List<City> cities) {
            this.mCities = cities;
        }

        public List<String> getCityName(){
            // Same layout as getProvinceName: index 0 is "all cities", then one name per city in
            // stored order.
            List<String> ret = new ArrayList<>();
            ret.add("全部城市");
            if(mCities == null)return ret;
            for(int i = 0; i<mCities.size(); ++i){
                ret.add(mCities.get(i).mName);
            }
            return  ret;
        }
        private String mName;
        private List<City> mCities = new ArrayList<>();
    }

    public class City implements Serializable{
        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }

        public List<String> getLocality() {
            return mLocality;
        }

        /*
            获取所有地区
         */
        public List<String> getLocalityName(){
            // Index 0 is "all areas", followed by the localities in stored order.
            List<String> ret = new ArrayList<>();
            ret.add("所有区域");
            ret.addAll(mLocality);
            return  ret;
        }
        public void setLocality(List<String> locality) {
            this.mLocality = locality;
        }

        private String mName;
        private List<String> mLocality = new ArrayList<>();
    }

    /**
     * Expects each key to be a province name mapping to an object whose keys are city names, each
     * mapping to an array of locality strings. Adds to mProvinces without clearing it, so a second
     * call appends another copy of every province.
     */
    public void setData(JSONObject data){
        Iterator<String> provincesIter  = data.keys();
        while (provincesIter.hasNext()){
            String pn =  provincesIter.next();
            JSONObject citiesObj = data.optJSONObject(pn);
            Province p = new Province();
            p.setName(pn);
            mProvinces.add(p);
            Iterator<String> cityIter = citiesObj.keys();
            while (cityIter.hasNext()){
                String cityName = cityIter.next();
                JSONArray localObj = citiesObj.optJSONArray(cityName);
                City cityInfo = new City();
                cityInfo.setName(cityName);
                p.mCities.add(cityInfo);
                // optString turns each array element into text, so non-string entries are kept in
                // their string form.
                for(int i = 0; i<localObj.length(); ++i){
                    String ln = localObj.optString(i);
                    cityInfo.mLocality.add(ln);
                }
            }
        }
    }
}
