// Stand-in for KJFrame's request callback (not available from any registry): the app subclasses it
// and overrides what it needs; KJHttp calls it on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    /** The answer body, read as UTF-8, of a request that got a 2xx status. */
    public void onSuccess(String t) {
    }

    /** A non-2xx status (errorNo is the status) or a failed connection (errorNo is -1). */
    public void onFailure(int errorNo, String strMsg) {
    }
}
