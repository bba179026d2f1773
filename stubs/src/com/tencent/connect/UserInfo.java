// Stand-in for the QQ sign-in SDK's user profile request (a sign-in service that can't be had
// here). As on a phone without QQ, the service can't be reached: the listener gets, on the main
// looper, the same "QQ is not installed" error that Tencent.login gives.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new UiError(Constants.ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "没有安装QQ，无法获取用户信息"));
                }
            }
        });
    }
}
