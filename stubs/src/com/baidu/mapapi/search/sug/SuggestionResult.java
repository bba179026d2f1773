// Stand-in for the Baidu search SDK's suggestion answer (Baidu's search servers can't be had
// here): the names of the city's places in the places file that hold the typed text (see
// SearchResult), or none (null).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        public String key;
    }

    private List<SuggestionInfo> allSuggestions;

    SuggestionResult(String city, String keyword) {
        List<PoiInfo> places = placesIn(city, keyword);
        if (places.isEmpty()) {
            return;
        }
        allSuggestions = new ArrayList<SuggestionInfo>();
        for (PoiInfo place : places) {
            SuggestionInfo info = new SuggestionInfo();
            info.key = place.name;
            allSuggestions.add(info);
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }
}
