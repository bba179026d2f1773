// Stand-in for the Alipay SDK's payment call (a billing service that can't be had here). No
// payment is ever made: payV2 answers at once as if the payer left the Alipay screen, with
// resultStatus "6001" (cancelled by the user), a memo, and an empty result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The app calls this off the main thread, as the real call blocks until the payer is done. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
