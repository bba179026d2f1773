// Stand-in for the Baidu search SDK's answer to a place's details (Baidu's search servers can't be had
// here). The app never asks for one; it only appears in the listener it implements.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
