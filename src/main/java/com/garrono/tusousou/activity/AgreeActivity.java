/*
 * Shows the user agreement text fetched from the server, under a toolbar titled 用户使用协议 whose back
 * area closes the screen. onCreate adds the activity to PublicWay's shared list, sets up the
 * toolbar, then calls agree. agree shows a loading dialog and posts the app key to the agreement
 * endpoint. On a success code the reply's data object is mapped to BackAgreeBean and its context
 * text fills tv_agree. Otherwise a Snackbar tinted with snackbarcolor reports the server message,
 * a parse error or a network failure.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackAgreeBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AgreeActivity extends MyBaseActivity {
    /**
     * Kept as a field because the HTTP callbacks, which run after agree returns, must dismiss this
     * same dialog.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_agree);
        PublicWay.activityList.add(this);
        initToolbar();
        agree();
    }


    /**
     * 顶部toolbar
     */
    private void initToolbar() {
        RelativeLayout mIvBack = (RelativeLayout) findViewById(R.id.rl_back);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("用户使用协议");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 用户使用协议
     */
    public void agree() {
        //加载框-------------------------------
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        // Touching outside does not close the dialog, so it stays up until one of the callbacks
        // dismisses it.
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        //--------------------------------------
        HttpConfig config = new HttpConfig();
        // 8 * 1000 gives 8000, longer than the 3000 used for the advertisement request.
        config.TIMEOUT = 8 * 1000;
        config.cacheTime = 5;//缓存有效时间
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        kjh.post(Constant.getServiceUrl().concat("/about/agreement"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed before parsing, so the dialog closes even when decoding or parsing
                // throws below.
                shapeLoadingDialog.dismiss();
                try {
                    // Same cleanup as the advertisement reply: a % without two hex digits after it
                    // becomes %25, so URLDecoder.decode accepts the text.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = java.net.URLDecoder.decode(t, "utf-8");
                    BackRespondBean brb = gson.fromJson(t, BackRespondBean.class);
                    // A code equal to 0000 selects the success branch, and any other code shows
                    // the server's msg in a Snackbar.
                    if (brb.getCode().equals("0000")) {
                        System.out.println("用户使用协议接口----成功：" + brb.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // A reply without a data key throws JSONException, which is only
                            // printed, leaving tv_agree unchanged.
                            BackAgreeBean backAgreeBean = gson.fromJson(jsonObject.getString("data"), BackAgreeBean.class);
                            TextView textView = (TextView) findViewById(R.id.tv_agree);
                            // Concatenating with an empty string turns the value into text, so a
                            // null context shows as the four letters null.
                            textView.setText(backAgreeBean.getContext() + "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_agree), brb.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(AgreeActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception from decoding or Gson parsing is reported with the
                    // network-check message, not the server's msg.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_agree), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(AgreeActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Both callbacks dismiss the dialog, so it closes whichever way the request ends.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_agree), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(AgreeActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }
}
