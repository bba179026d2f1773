// Stand-in for the Baidu search SDK's place search (Baidu's search servers can't be had here).
// A keyword search in a city answers, on the main looper, with one place named by the keyword in
// that city. Its position is the device position LocationClient gives (system property
// "tusousou.location", same default) moved by up to about 700 m in a direction derived from the
// keyword, so each keyword has its own spot. No city or no keyword: RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final String DEFAULT_LOCATION = "30.27415,120.15515";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        String city = option.city == null ? "" : option.city.trim();
        if (!keyword.isEmpty() && !city.isEmpty() && option.pageNum == 0 && option.pageCapacity > 0) {
            PoiInfo place = new PoiInfo();
            place.name = keyword;
            place.address = city;
            place.location = pointFor(keyword);
            found.add(place);
        }
        final PoiResult result = new PoiResult(found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    private static LatLng pointFor(String keyword) {
        String[] parts = System.getProperty("tusousou.location", DEFAULT_LOCATION).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        int h = keyword.hashCode();
        lat += ((h & 0xff) - 128) * 0.00005;
        lng += (((h >> 8) & 0xff) - 128) * 0.00005;
        return new LatLng(lat, lng);
    }
}
