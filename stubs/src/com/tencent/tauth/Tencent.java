// Stand-in for the QQ sign-in SDK (a sign-in service that can't be had here). It answers as a
// phone with QQ whose user agrees to sign in: login() hands the listener, on the main looper, the
// openid and a new access token of the QQ account that the system property "tusousou.qq" names
// ("QQ number,nickname", by default "10001,兔兔"). The openid is this app's own id for that account,
// the same at each sign-in, as QQ gives it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {
    private static final String DEFAULT_ACCOUNT = "10001,兔兔";

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", openId(token.getAppId(), account()[0]));
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", "7776000");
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

    /** Hands a login screen's result to the listener; login() answers without one, so there is none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The nickname of the account signed in on the phone, if the token carries that account's openid; else null. */
    public static String nickname(QQToken token) {
        String[] account = account();
        return token.getOpenId() != null && token.getOpenId().equals(openId(token.getAppId(), account[0])) ? account[1].trim() : null;
    }

    private static String[] account() {
        return System.getProperty("tusousou.qq", DEFAULT_ACCOUNT).split(",", 2);
    }

    private static String openId(String appId, String qq) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((appId + ":" + qq.trim()).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
