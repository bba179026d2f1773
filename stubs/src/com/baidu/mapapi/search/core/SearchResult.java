// Stand-in for the Baidu search SDK's result base (Baidu's search servers can't be had here):
// the error of an answer. It also holds the places this stand-in has handed out, so that a
// reverse geocode near a place found by a keyword search lists that place again, as the real
// service lists the places around a point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    private static final List<PoiInfo> KNOWN_PLACES = new ArrayList<PoiInfo>();

    public ERRORNO error = ERRORNO.NO_ERROR;

    protected static synchronized void rememberPlaces(List<PoiInfo> places) {
        KNOWN_PLACES.addAll(places);
    }

    /** Known places within about 50 m of the point, latest first. */
    protected static synchronized List<PoiInfo> placesNear(LatLng point) {
        List<PoiInfo> near = new ArrayList<PoiInfo>();
        for (int i = KNOWN_PLACES.size() - 1; i >= 0; i--) {
            PoiInfo p = KNOWN_PLACES.get(i);
            if (Math.abs(p.location.latitude - point.latitude) < 0.0005
                    && Math.abs(p.location.longitude - point.longitude) < 0.0005) {
                near.add(p);
            }
        }
        return near;
    }
}
