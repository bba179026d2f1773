/*
 * Shows the current merchant's licence image and identity-card image. On creation it sets up the
 * toolbar and binds the two ImageViews. It then posts the stored userId to the merchant
 * information endpoint while a modal loading dialog is shown. The reply is decoded, and on code
 * "0000" its data field becomes a BackShopInfoBean whose picture paths Glide loads into the views.
 * Any other code, a parse error or a transport failure ends in a Snackbar instead.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackShopInfoBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ShopIntelligenceActivity extends MyBaseActivity {

	private ImageView iv_licence, iv_personlicence;
	private ShapeLoadingDialog shapeLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_intelligence);
		// Adds this instance to the static PublicWay.activityList that other activities share.
		PublicWay.activityList.add(this);
		initToolbar();
		initView();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText("企业资质管理");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initView() {
		iv_licence = (ImageView) findViewById(R.id.iv_licence);
		iv_personlicence = (ImageView) findViewById(R.id.iv_personlicence);

		check();
	}

	private void check() {
		// The dialog is dismissed first thing in both callbacks, so it closes whether the request
		// succeeds, returns an error code or fails. setCanceledOnTouchOutside(false) keeps a stray
		// tap from hiding it before the reply arrives.
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// TIMEOUT is assigned through the class, so this 8000 value applies to every later KJHttp
		// request, not just this one.
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 5;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoUserIdBean goUserIdBean = new GoUserIdBean();
		// 获取userId
		SharedPreferences sp = this.getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no userId has been stored, and the request is still
		// sent with it.
		String userId = sp.getString("userId", "");
		goUserIdBean.setUserId(userId);
		Gson gson = new Gson();
		String params1 = gson.toJson(goUserIdBean);
		// The body is two form fields: appkey, and params holding the userId bean serialized to
		// JSON by Gson.
		params.put("appkey", Constant.getAppKey());
		params.put("params", params1);
		kjh.post(Constant.getServiceUrl().concat(
				"/merchant/information"), params, new HttpCallBack() {

			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				shapeLoadingDialog.dismiss();
				try {
					// Rewrites each % that is not followed by two hex digits as %25, so URLDecoder
					// does not reject the text. For example "100%" becomes "100%25" and decodes
					// back to "100%", while a valid escape such as %2F is left for the decoder.
					String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(str1, "utf-8");
					BackRespondBean brb = gson.fromJson(json,
							BackRespondBean.class);
					// If brb or its code is null, the resulting NullPointerException falls to the
					// outer catch and shows the network message.
					if (brb.getCode().equals("0000")) {
						try {
							// 解析返回数据中的data字段
							JSONObject jsonObject = new JSONObject(json);
							// The data field is taken out as a raw string and handed to Gson a
							// second time to build the shop info bean.
							String data = jsonObject.getString("data");
							BackShopInfoBean bssb = gson.fromJson(data,
									BackShopInfoBean.class);

							// Each picture path is appended to a fixed image host, and the
							// placeholder drawable shows until Glide has the image.
							Glide.with(ShopIntelligenceActivity.this)
									.load("http://www.shop-images.example"
											+ bssb.getLicensePic())
									.placeholder(R.drawable.edittext_bg)
									.into(iv_licence);
							Glide.with(ShopIntelligenceActivity.this)
									.load("http://www.shop-images.example"
											+ bssb.getIdCardPic1())
									.placeholder(R.drawable.edittext_bg)
									.into(iv_personlicence);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_shop_intelligence),
								brb.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(
										ShopIntelligenceActivity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_shop_intelligence),
							"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(
									ShopIntelligenceActivity.this,
									R.color.snackbarcolor));
					snackbar.show();

				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.activity_shop_intelligence),
						"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(
						ContextCompat.getColor(ShopIntelligenceActivity.this,
								R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// The up arrow enabled in initToolbar arrives as android.R.id.home and closes the screen.
		if (i == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
