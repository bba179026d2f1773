// Stand-in for the Baidu search SDK's result base (Baidu's search servers can't be had here):
// the error of an answer. It also reads the places the searches find, from the class path's
// places.tsv (stubs/resources), and holds the places this stand-in has handed out, so that a
// reverse geocode near a place found by a keyword search lists that place again, as the real
// service lists the places around a point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }

    private static final List<PoiInfo> KNOWN_PLACES = new ArrayList<PoiInfo>();
    private static List<String[]> places;

    public ERRORNO error = ERRORNO.NO_ERROR;

    /** The places of the file in this city whose name holds the keyword, in the file's order. */
    protected static synchronized List<PoiInfo> placesIn(String city, String keyword) {
        if (places == null) {
            places = new ArrayList<String[]>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    SearchResult.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.startsWith("#") && !line.trim().isEmpty()) {
                        places.add(line.split("\t"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.tsv is not on the class path", e);
            }
        }
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String[] p : places) {
            if (p[0].equals(city) && !keyword.isEmpty() && p[1].contains(keyword)) {
                PoiInfo place = new PoiInfo();
                place.name = p[1];
                place.address = p[0];
                place.location = new LatLng(Double.parseDouble(p[2]), Double.parseDouble(p[3]));
                found.add(place);
            }
        }
        return found;
    }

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
