/*
 * Loads the signed-in user's real-name verification record from the server and shows it with the
 * name and ID number partly masked. onCreate builds the toolbar and views, decides from the
 * launching intent whether the next-step button is visible, and then starts the request.
 * realnameAuthenticationResult posts the stored userId and, once the response arrives, URL-decodes
 * it, checks the status code and either fills the two TextViews or shows a snackbar. The loading
 * dialog opened before the request is dismissed in both the success and the failure callback.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRealnameAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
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

/**
 *	实名认证结果处理类
 */
public class RealnameAuthenticationResultActivity extends MyBaseActivity {
    /**
     * Filled only after a successful response, so they keep their layout text until then or when
     * the request fails.
     */
    TextView tv_name, tv_card;
    //加载提示框
    private ShapeLoadingDialog shapeLoadingDialog;

    private Button bt_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication_result);
        PublicWay.activityList.add(this);
        initToolbar();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        bt_next = (Button)findViewById(R.id.btn_next);
        // A missing extra gives 0, so only a caller that passes flag = 1 sees the button.
        int flag = getIntent().getIntExtra("flag",0);
        if (flag == 1){
            //显示下一步按钮
            bt_next.setVisibility(View.VISIBLE);
        }else {
            bt_next.setVisibility(View.GONE);
        }
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button replaces this screen with CompanyAuthenticationActivity1, so going
                // back does not return here.
                Intent intent = new Intent(RealnameAuthenticationResultActivity.this,CompanyAuthenticationActivity1.class);
                startActivity(intent);
                finish();
            }
        });
        // Runs last so that every view the callbacks write to is already found.
        realnameAuthenticationResult();
    }

    /**
     * 实名认证结果接口调用
     */
    private void realnameAuthenticationResult() {
        shapeLoadingDialog = new ShapeLoadingDialog(RealnameAuthenticationResultActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // 请求超时 8秒
        HttpConfig.TIMEOUT = 8000;
        // HttpConfig.TIMEOUT, set just above, is a static field, so the 8-second value is shared
        // across the process rather than tied to this config object.
        HttpConfig config = new HttpConfig();
        // 不缓存
        config.cacheTime = 0;
        // 创建KJHttp
        final KJHttp kjh = new KJHttp(config);
        // 创建HttpParams以封装请求参数
        HttpParams params = new HttpParams();
        GoUserIdBean bean = new GoUserIdBean();
        // If no userId was ever stored, an empty string is posted and the server's answer decides
        // what is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        bean.setUserId(sharedPreferences.getString("userId", ""));
        final Gson gson = new Gson();
        final String jsonStr = gson.toJson(bean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonStr);
        kjh.post(Constant.getServiceUrl().concat("/user/authenticationInformation"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Turns any '%' that is not followed by two hex digits into "%25", so
                    // URLDecoder does not throw on it; for example "50%x" becomes "50%25x" and
                    // decodes back to "50%x". URLDecoder also turns '+' into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decode_t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decode_t, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    // A response without a code gives null here, which throws and ends in the
                    // outer catch with the network message.
                    if (code.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(decode_t);
                            // Only the "data" member is mapped to the bean; a missing member
                            // raises JSONException, which is only logged, and the views stay
                            // unchanged.
                            String data = jsonObject.getString("data");
                            BackRealnameAuthenticationBean backFindPasswordBean = gson.fromJson(data, BackRealnameAuthenticationBean.class);
                            String name = backFindPasswordBean.getName();
                            String idCar = backFindPasswordBean.getIdentificationNumber();
                            // Keeps every character except the first, which becomes '*'. For
                            // example, a three-character name shows as '*' plus its last two
                            // characters. An empty name throws and reaches the outer catch.
                            tv_name.setText("*" + name.substring(1));
                            // For a 15-character ID the six characters at indices 6–11 are masked,
                            // leaving the first six and the last three visible. Any other length
                            // masks the eight characters at indices 6–13, which leaves six in
                            // front and four behind for an 18-character ID. String.replace swaps
                            // every occurrence of that substring, not only the one at index 6.
                            if (idCar.length() == 15) {
                                tv_card.setText(idCar.replace(idCar.substring(6,12), "******"));
                            } else {
                                tv_card.setText(idCar.replace(idCar.substring(6, 14), "********"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    // Reached by decode, parse or substring errors as well as network problems,
                    // all of which show the same message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }

        });
    }

    private void initToolbar() {
        //通过findViewById()方法实例化Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("实名认证结果");
        toolbar.setBackgroundResource(R.color.toolbarcolor);//设置背景颜色
        setSupportActionBar(toolbar);
        //给左上角添加返回图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Home finishes the activity and still falls through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //当点击“返回”按钮时结束当前Activity
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
