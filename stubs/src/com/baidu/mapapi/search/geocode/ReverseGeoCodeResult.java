// Stand-in for the Baidu search SDK's reverse geocode answer (Baidu's search servers can't be had
// here). The places at a point are those found there earlier by keyword searches, then the
// point's own address, made from its coordinates ("位置 lat,lng").
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
    private List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng point) {
        if (point == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        poiList = placesNear(point);
        PoiInfo here = new PoiInfo();
        here.name = String.format(Locale.ROOT, "位置 %.5f,%.5f", point.latitude, point.longitude);
        here.address = "";
        here.location = point;
        poiList.add(here);
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
