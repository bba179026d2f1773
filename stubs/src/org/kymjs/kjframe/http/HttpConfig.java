// Stand-in for KJFrame's HTTP settings (not available from any registry): the request timeout
// shared by every KJHttp, and the per-client cache time the app sets.
package org.kymjs.kjframe.http;

public class HttpConfig {
    /** Connect and read timeout in milliseconds, read by each request when it is sent. */
    public static int TIMEOUT = 5000;

    /**
     * Minutes an answer may be cached. The app sets 0; this client only sends POSTs, whose answers
     * are never cached, so the value is kept but not acted on.
     */
    public int cacheTime = 5;
}
