// Stand-in for the Baidu search SDK's place search (Baidu's search servers can't be had here).
// A keyword search in a city answers, on the main looper, with the places of that city in the
// places file whose name holds the keyword (see SearchResult); none: RESULT_NOT_FOUND. After
// destroy() nothing more is answered.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {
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
        final PoiResult result = new PoiResult(option.city == null ? "" : option.city.trim(),
                option.keyword == null ? "" : option.keyword.trim(), option.pageNum, option.pageCapacity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
