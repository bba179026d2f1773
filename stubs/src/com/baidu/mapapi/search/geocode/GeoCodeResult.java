// Stand-in for the Baidu search SDK's address-to-point answer (Baidu's search servers can't be had
// here). The app never asks for one; it only appears in the listener it implements.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
