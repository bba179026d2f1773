// Stand-in for the Baidu search SDK's suggestion listener (Baidu's search servers can't be had here).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
