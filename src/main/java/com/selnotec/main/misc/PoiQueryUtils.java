/*
 * Builds an AMap POI search query for the given keyword, limited to a fixed set of categories
 * joined by "|".
 */
package com.selnotec.main.misc;

import com.amap.api.services.poisearch.PoiSearch;

public class PoiQueryUtils {

    public static PoiSearch.Query buildPoiQuery(String keyWord)
    {
        PoiSearch.Query query = new PoiSearch.Query(keyWord, "汽车维修|摩托车服务|餐饮服务|购物服务|生活服" +
                "务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|" +
                "金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", "");

        return query;
    }

}
