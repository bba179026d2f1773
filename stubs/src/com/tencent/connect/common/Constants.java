// Stand-in for the QQ sign-in SDK's constants (a sign-in service that can't be had here).
package com.tencent.connect.common;

public final class Constants {
    /** Request code of the QQ login screen's activity result. */
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
