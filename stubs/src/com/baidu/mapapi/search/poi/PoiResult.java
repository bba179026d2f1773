// Stand-in for the Baidu search SDK's place search answer (Baidu's search servers can't be had
// here): the places of the page asked for, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(String city, String keyword, int pageNum, int pageCapacity) {
        List<PoiInfo> all = placesIn(city, keyword);
        allPoi = all.subList(Math.min(all.size(), pageNum * pageCapacity), Math.min(all.size(), (pageNum + 1) * pageCapacity));
        if (allPoi.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            rememberPlaces(allPoi);
        }
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
