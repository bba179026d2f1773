// Stand-in for Alibaba's real-person identity check SDK (an identity check service that can't be
// had here). start() answers, on the main looper, that the check passed (AUDIT_PASS) for the verify
// token it is handed, and that it did not (AUDIT_FAIL) when there is no token.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    public enum AUDIT {
        AUDIT_PASS,
        AUDIT_FAIL,
        AUDIT_IN_AUDIT,
        AUDIT_NOT,
        AUDIT_EXCEPTION
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit);
    }

    private RPSDK() {
    }

    public static void start(final String verifyToken, Context context, final RPCompletedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAuditResult(verifyToken == null || verifyToken.isEmpty() ? AUDIT.AUDIT_FAIL : AUDIT.AUDIT_PASS);
                }
            }
        });
    }
}
