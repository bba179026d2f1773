// Stand-in for the QQ sign-in SDK's user profile request (a sign-in service that can't be had
// here). getUserInfo() answers, on the main looper, as QQ's server does: ret 0 with the nickname of
// the account whose openid the token carries, or ret 100016 for a token of no account.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        String nickname = Tencent.nickname(token);
        try {
            if (nickname != null) {
                answer.put("ret", 0).put("msg", "").put("nickname", nickname);
            } else {
                answer.put("ret", 100016).put("msg", "access token check failed");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(answer);
                }
            }
        });
    }
}
