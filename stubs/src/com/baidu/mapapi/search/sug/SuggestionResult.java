// Stand-in for the Baidu search SDK's suggestion answer (Baidu's search servers can't be had
// here): the suggested search words.
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {
    public static class SuggestionInfo {
        public String key;
    }

    private final List<SuggestionInfo> allSuggestions;

    SuggestionResult(List<SuggestionInfo> allSuggestions) {
        this.allSuggestions = allSuggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }
}
