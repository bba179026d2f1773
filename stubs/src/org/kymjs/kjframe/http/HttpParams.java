// Stand-in for KJFrame's request parameters (not available from any registry): the form fields
// of a KJHttp request, in the order they were put.
package org.kymjs.kjframe.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    /** The fields put so far, in order, for KJHttp to send. */
    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }
}
