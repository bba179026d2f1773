/*
 * Shows one order's details and lets the user rate it. On creation the screen binds its views and
 * listeners, then posts the order code from the launching intent to the order-detail service. The
 * success callback URL-decodes the reply, parses it with Gson, and fills the text fields, product
 * list, fee rows and rating bars. The three rating bars write into string fields that the submit
 * button later sends to the evaluate service, together with the courier id saved from the detail
 * reply, so a useful submission depends on the detail request having finished first. The info link
 * either shows a status message or opens the map screen, depending on the order state passed in
 * the intent.
 */
package com.garrono.tusousou.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackMyOrderDetailBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoEvaluateBean;
import com.garrono.tusousou.bean.GoMyOrderDetailBean;
import com.garrono.tusousou.bean.RightBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.MyListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MyOrderDetailActivity extends MyBaseActivity {

	/**
	 * Filled once the detail reply arrives; the fields ending in 1 hold the merchant name, phone
	 * and address, while tv_addname, tv_addnum and tv_address hold the receiver's.
	 */
	private TextView tv_time, tv_name, tv_number, tv_addname, tv_addnum,
			tv_address, tv_tools_name, tv_goodInformation, tv_payMethod,
			tv_peisong, tv_zhinazhisong, tv_xiaofei, tv_dikou, tv_heji,
			tv_orderCode, tv_time1, tv_time2, tv_time3, tv_remark, tv_addname1,
			tv_addnum1, tv_address1,tv_youhui;
	private MyListView mlv_commodity;
	private RatingBar ratingBar1, ratingBar2, ratingBar3;
	/**
	 * Backing list for MyAdapter. It starts empty so the list renders nothing before the reply,
	 * and the reply replaces it with a new list rather than changing it in place.
	 */
	private List<RightBean> commodityList = new ArrayList<RightBean>();
	private LinearLayout ll_zhinazhisong, ll_xiaofei, ll_dikou, ll_pingjia,ll_youhui;
	private Button button;
	/**
	 * Courier id copied from the detail reply and sent as the evaluated user; it stays empty if
	 * evaluate runs before the reply has been parsed.
	 */
	private String eduserId = "";
	//评论后的评分
	private String appraiseItem1 ="5.0";
	/**
	 * Like appraiseItem1, these hold float strings such as "5.0" that evaluate truncates at the
	 * dot, so a bar the user never touches submits 5.
	 */
	private String appraiseItem2 ="5.0";
	private String appraiseItem3="5.0";
	private TextView tv_addinform;
	/**
	 * Both requests share this field: each request makes a new dialog, and its callbacks dismiss
	 * whatever dialog the field holds when they run.
	 */
	private ShapeLoadingDialog shapeLoadingDialog;
	
	private String orderId;//订单ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initToolbar and initVeiw look up views by id.
		setContentView(R.layout.activity_my_order_detail);
		// 将该活动添加到活动管理器里
		PublicWay.activityList.add(this);
		initToolbar();
		initVeiw();
	}

	/**
	 * The Toolbar's own title is cleared and the text shown in a separate TextView; the up arrow
	 * enabled here is handled in onOptionsItemSelected.
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView textView = (TextView) findViewById(R.id.toolbar_title);
		textView.setText("订单详情");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Binds every view, attaches one shared click listener and one shared rating listener, then
	 * fires the detail request last so all views exist when the callback fills them.
	 */
	private void initVeiw() {
		ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
		// The evaluation area is shown only when the caller passes pingjiaFlag 1; a missing extra
		// reads as 0 and hides it.
		if (getIntent().getIntExtra("pingjiaFlag", 0) == 1) {// 为1时显示评价区域
			ll_pingjia.setVisibility(View.VISIBLE);
		} else {
			ll_pingjia.setVisibility(View.GONE);
		}
		ll_zhinazhisong = (LinearLayout) findViewById(R.id.ll_zhinazhisong);
		ll_xiaofei = (LinearLayout) findViewById(R.id.ll_xiaofei);
		ll_dikou = (LinearLayout) findViewById(R.id.ll_dikou);
		tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_addname1 = (TextView) findViewById(R.id.tv_addname1);
		tv_addnum1 = (TextView) findViewById(R.id.tv_addnum1);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_goodInformation = (TextView) findViewById(R.id.tv_goodInformation);
		tv_peisong = (TextView) findViewById(R.id.tv_peisong);
		tv_zhinazhisong = (TextView) findViewById(R.id.tv_zhinazhisong);
		tv_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
		tv_dikou = (TextView) findViewById(R.id.tv_dikou);
		tv_heji = (TextView) findViewById(R.id.tv_heji);
		tv_payMethod = (TextView) findViewById(R.id.tv_payMethod);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_addinform = (TextView) findViewById(R.id.tv_addinform);
		tv_addname = (TextView) findViewById(R.id.tv_addname);
		tv_addnum = (TextView) findViewById(R.id.tv_addnum);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tools_name = (TextView) findViewById(R.id.tv_tools_name);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
		ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);
		button = (Button) findViewById(R.id.button);
		mlv_commodity = (MyListView) findViewById(R.id.lv_myListview);
		ll_youhui=(LinearLayout) findViewById(R.id.ll_youhui);
		tv_youhui=(TextView) findViewById(R.id.tv_youhui);
		// An adapter is set on the still-empty list so the list view has one before the reply; the
		// reply path sets a fresh one.
		MyAdapter adapter = new MyAdapter();
		mlv_commodity.setAdapter(adapter);
		MyClick click = new MyClick();
		tv_addinform.setOnClickListener(click);
		button.setOnClickListener(click);
		MyRatingBarClick ratingBarClick = new MyRatingBarClick();
		ratingBar1.setOnRatingBarChangeListener(ratingBarClick);
		ratingBar2.setOnRatingBarChangeListener(ratingBarClick);
		ratingBar3.setOnRatingBarChangeListener(ratingBarClick);
		orderDetail();
	}

	// 订单详情接口
	private void orderDetail() {
		// The dialog cannot be dismissed by an outside touch, so it stays up until one of the
		// callbacks dismisses it.
		shapeLoadingDialog = new ShapeLoadingDialog(MyOrderDetailActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// TIMEOUT is a static field, so this assignment applies to every later KJHttp request, not
		// only this one; cacheTime 0 on this instance's config keeps the reply from being served
		// from cache.
		HttpConfig.TIMEOUT = 8000;// 连接超时时间8秒
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;// 不缓存
		KJHttp kjh = new KJHttp(config);
		HttpParams httpParams = new HttpParams();
		// The body is the Gson JSON of a bean holding the intent's orderId extra as the order
		// code, sent as the "params" form field beside the app key.
		GoMyOrderDetailBean goMyOrderDetailBean = new GoMyOrderDetailBean();
		goMyOrderDetailBean.setOrderCode(getIntent().getStringExtra("orderId"));
		Gson gson = new Gson();
		String bodyjson = gson.toJson(goMyOrderDetailBean);
		httpParams.put("appkey", Constant.getAppKey());
		httpParams.put("params", bodyjson);
		kjh.post(Constant.getServiceUrl().concat("/order/orderDetail"), httpParams,
				new HttpCallBack() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						shapeLoadingDialog.dismiss();
						try {
							System.out.println("订单详情接口----返回值：" + s);
							// 网络请求数据编码转换
							String replace = s.replaceAll("%(?![0-9a-fA-F]{2})",
									"%25");
							// The replace above escapes any % not followed by two hex digits as
							// %25, so URLDecoder does not throw on a stray percent: "50%off"
							// becomes "50%25off" and decodes back to "50%off", while valid escapes
							// decode normally. URLDecoder also turns + into a space.
							String decode = URLDecoder
									.decode(replace, "utf-8");
							Gson gson = new Gson();
							// The reply is parsed twice: first whole into BackRespondBean to read
							// code and msg, then only its "data" member into
							// BackMyOrderDetailBean.
							BackRespondBean backregisterbean = gson.fromJson(
									decode, BackRespondBean.class);
							// Only code "0000" takes the fill path; any other code shows the
							// server's msg in a Snackbar and leaves the views unchanged.
							if (backregisterbean.getCode().equals("0000")) {
								System.out.println("订单详情接口----成功："
										+ backregisterbean.getMsg());
								try {
									JSONObject backjson = new JSONObject(decode);
									BackMyOrderDetailBean backMyOrderDetailBean = gson
											.fromJson(backjson
													.getString("data"),
													BackMyOrderDetailBean.class);
									tv_time3.setText("(预约取件时间:"+backMyOrderDetailBean.getSendTime()+")");
									// Concatenating with "" turns a null getter result into the
									// text "null" instead of throwing.
									tv_orderCode.setText(""
											+ backMyOrderDetailBean
													.getOrderCode());
									tv_time.setText(""
											+ backMyOrderDetailBean
													.getPlaceOrderTime());
									tv_time2.setText(""
											+ backMyOrderDetailBean
													.getPostTime());
									tv_time1.setText(""
											+ backMyOrderDetailBean
													.getArriveTime());
									tv_remark.setText(""
											+ backMyOrderDetailBean
													.getRemarks());
									tv_addname1.setText(""
											+ backMyOrderDetailBean
													.getMerName());// 商家名称
									tv_addnum1.setText(""
											+ backMyOrderDetailBean
													.getMerPhone());// 商家电话
									tv_address1.setText(""
											+ backMyOrderDetailBean
													.getMerAddress());// 商家地址
									// Kept for evaluate, which sends it as the evaluated user id.
									eduserId = backMyOrderDetailBean
											.getSendUserId();// 配送员Id
									tv_name.setText(""
											+ backMyOrderDetailBean
													.getSendUserName());// 配送员名
									tv_number.setText(""
											+ backMyOrderDetailBean
													.getSendUserPhone()); // 配送员电话
									tv_addname
											.setText(""
													+ backMyOrderDetailBean
															.getEdSendUserName()); // 收货人名
									tv_addnum
											.setText(""
													+ backMyOrderDetailBean
															.getEdSendUserIphone());// 收货人电话
									tv_address
											.setText(""
													+ backMyOrderDetailBean
															.getEdSendUserAddress());// 收货地址
									tv_tools_name
											.setText(""
													+ backMyOrderDetailBean
															.getDisToolsName());// 配送工具

									// With no products, the goods header is hidden and the list
									// keeps its earlier contents. Otherwise the field is swapped
									// to the reply's list and a new adapter makes the list view
									// read it again.
									if (backMyOrderDetailBean.getProduct() == null
											|| backMyOrderDetailBean
													.getProduct().size() == 0
											|| backMyOrderDetailBean
													.getProduct().equals("[]")) {// 商品明细
										tv_goodInformation
												.setVisibility(View.GONE);
									} else {
										tv_goodInformation
												.setVisibility(View.VISIBLE);
										commodityList = backMyOrderDetailBean
												.getProduct();
										MyAdapter adapter = new MyAdapter();
										mlv_commodity.setAdapter(adapter);
									}
									// Payment codes 1, 2 and 3 map to balance, Alipay and WeChat
									// labels; any other code leaves the text as the layout set it.
									if (backMyOrderDetailBean
											.getPaymentMethod().equals("1")) {// 支付方式
										tv_payMethod.setText("余额支付");
									} else if (backMyOrderDetailBean
											.getPaymentMethod().equals("2")) {
										tv_payMethod.setText("支付宝支付");
									} else if (backMyOrderDetailBean
											.getPaymentMethod().equals("3")) {
										tv_payMethod.setText("微信支付");
									}
									tv_peisong
											.setText("￥"
													+ backMyOrderDetailBean
															.getPostAmount());
									// An empty direct-send amount hides the row; any other value
									// is shown, so "0" appears as ￥0.
									if (backMyOrderDetailBean
											.getDirectSendAmount().equals("")) {// 直拿直送费用
										ll_zhinazhisong.setVisibility(View.GONE);
									} else {
										ll_zhinazhisong
												.setVisibility(View.VISIBLE);
										tv_zhinazhisong
												.setText("￥"
														+ backMyOrderDetailBean
																.getDirectSendAmount());
									}
									// The tip row is hidden for "", "0" or "0.00". Otherwise
									// tipType "1" shows the tip as a coin count, e.g. "3" becomes
									// "3个飕飕币", and any other type shows it as money, "￥3".
									if (backMyOrderDetailBean.getTip().equals("")
											|| backMyOrderDetailBean.getTip()
													.equals("0")
											|| backMyOrderDetailBean.getTip()
													.equals("0.00")) {
										ll_xiaofei.setVisibility(View.GONE);
									} else {// 消费
										ll_xiaofei.setVisibility(View.VISIBLE);
										if (backMyOrderDetailBean
												.getTipType().equals("1")) {
											tv_xiaofei
													.setText(backMyOrderDetailBean
															.getTip() + "个飕飕币");// 消费
										} else {
											tv_xiaofei
													.setText("￥"
															+ backMyOrderDetailBean
																	.getTip());// 消费
										}
									}
									// The deduction row is hidden for "", "0.0" or "0"; other
									// values are shown with a minus sign, e.g. "2.5" becomes
									// "￥-2.5".
									if (backMyOrderDetailBean.getDkAmount()
											.equals("")
											|| backMyOrderDetailBean
													.getDkAmount().equals("0.0")
											|| backMyOrderDetailBean
													.getDkAmount().equals("0")) {
										ll_dikou.setVisibility(View.GONE);
									} else {
										ll_dikou.setVisibility(View.VISIBLE);
										tv_dikou.setText("￥-"
												+ backMyOrderDetailBean
														.getDkAmount());
									}
									// Unlike the rows above, this check tests for null first, then
									// hides the row on a null or empty amount.
									if (backMyOrderDetailBean.getCdkAmount() == null
											|| backMyOrderDetailBean
													.getCdkAmount().length() <= 0) {
										ll_youhui.setVisibility(View.GONE);
									} else {
										ll_youhui.setVisibility(View.VISIBLE);
										tv_youhui.setText("￥-"
												+ backMyOrderDetailBean
														.getCdkAmount());
									}
									tv_heji.setText("￥"
											+ backMyOrderDetailBean.getAmount());
									// An evalSpeed of 0 is read as not yet rated, so the button
									// stays active for submission. Otherwise the stored scores are
									// loaded into the bars, and setRating fires MyRatingBarClick,
									// which copies them into the appraiseItem fields.
									if (backMyOrderDetailBean.getEvalSpeed() == 0) {
										button.setText("提交评价");
										button.setClickable(true);// 按钮变为可点击状态
									} else {
										ratingBar1.setRating(backMyOrderDetailBean
												.getEvalSpeed());
										ratingBar2.setRating(backMyOrderDetailBean
												.getEvalServer());
										ratingBar3.setRating(backMyOrderDetailBean
												.getEvalClear());
										button.setText("已评价");
										button.setClickable(false);// 按钮变为不可点击状态
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Snackbar snackbar = Snackbar.make(
										findViewById(R.id.activity_my_order_detail),
										backregisterbean.getMsg(),
										Snackbar.LENGTH_SHORT);
								snackbar.getView()
										.setBackgroundColor(
												ContextCompat
														.getColor(
																MyOrderDetailActivity.this,
																R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "请检查您的网络连接！",
									Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(
									ContextCompat.getColor(
											MyOrderDetailActivity.this,
											R.color.snackbarcolor));
							snackbar.show();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						shapeLoadingDialog.dismiss();
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "网络连接失败，请稍后再试",
								Snackbar.LENGTH_SHORT);
						snackbar.getView()
								.setBackgroundColor(
										ContextCompat.getColor(
												MyOrderDetailActivity.this,
												R.color.snackbarcolor));
						snackbar.show();
					}
				});
	}

	// 评价接口
	private void evaluate() {
		// Posts the three ratings for this order with the signed-in user id from the TUSOUSOU
		// preferences, user type 1, and the courier id from the detail reply.
		shapeLoadingDialog = new ShapeLoadingDialog(MyOrderDetailActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;// 连接超时时间8秒
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;// 不缓存
		KJHttp kjh = new KJHttp(config);
		HttpParams httpParams = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU",
				Activity.MODE_PRIVATE);
		// If no userId is stored, an empty string is sent.
		String userId = sharedPreferences.getString("userId", "");// 用户ID
		GoEvaluateBean goEvaluateBean = new GoEvaluateBean();
		goEvaluateBean.setUserId(userId);
		goEvaluateBean.setUserType("1");
		goEvaluateBean.setOrderId(getIntent().getStringExtra("orderId"));
		goEvaluateBean.setEdUserId(eduserId);
		// Each score is cut at the dot, so "4.0" sends "4" and a half-star "3.5" sends "3".
		// String.valueOf of a float always contains a dot, so indexOf here finds one.
		goEvaluateBean.setEvalSpeed(appraiseItem1.substring(0, appraiseItem1.indexOf(".")));
		goEvaluateBean.setEvalServer(appraiseItem2.substring(0, appraiseItem2.indexOf(".")));
		goEvaluateBean.setEvalClea(appraiseItem3.substring(0, appraiseItem3.indexOf(".")));
		Gson gson = new Gson();
		String bodyjson = gson.toJson(goEvaluateBean);
		httpParams.put("appkey", Constant.getAppKey());
		httpParams.put("params", bodyjson);
		kjh.post(Constant.getServiceUrl().concat("/user/evaluate"), httpParams,
				new HttpCallBack() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						shapeLoadingDialog.dismiss();
						try {
							// 网络请求数据编码转换
							String replace = s.replaceAll("%(?![0-9a-fA-F]{2})",
									"%25");
							String decode = URLDecoder
									.decode(replace, "utf-8");
							Gson gson = new Gson();
							BackRespondBean backregisterbean = gson.fromJson(
									decode, BackRespondBean.class);
							// On success the server's message is shown and the screen closes; any
							// other code keeps the screen open so the user can submit again.
							if (backregisterbean.getCode().equals("0000")) {
								Snackbar snackbar = Snackbar.make(
										findViewById(R.id.activity_my_order_detail),
										backregisterbean.getMsg(),
										Snackbar.LENGTH_SHORT);
								snackbar.getView()
										.setBackgroundColor(
												ContextCompat
														.getColor(
																MyOrderDetailActivity.this,
																R.color.snackbarcolor));
								snackbar.show();
								finish();
							} else {
								Snackbar snackbar = Snackbar.make(
										findViewById(R.id.activity_my_order_detail),
										backregisterbean.getMsg(),
										Snackbar.LENGTH_SHORT);
								snackbar.getView()
										.setBackgroundColor(
												ContextCompat
														.getColor(
																MyOrderDetailActivity.this,
																R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "请检查您的网络连接！",
									Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(
									ContextCompat.getColor(
											MyOrderDetailActivity.this,
											R.color.snackbarcolor));
							snackbar.show();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						shapeLoadingDialog.dismiss();
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "网络连接失败，请稍后再试",
								Snackbar.LENGTH_SHORT);
						snackbar.getView()
								.setBackgroundColor(
										ContextCompat.getColor(
												MyOrderDetailActivity.this,
												R.color.snackbarcolor));
						snackbar.show();
					}
				});
	}

	/**
	 * 点击监听
	 */
	public class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// One listener serves both the info link and the submit button; they are told apart by
			// view id.
			switch (view.getId()) {
			case R.id.tv_addinform:
				// The order state comes from the launching intent, not from the detail reply.
				// States 1, 2 or 3, 6 and 7 only show a status message; any other state opens
				// MapActivity with the order id under ORDERID.
				if (getIntent().getStringExtra("orderState").equals("1")) {
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "订单未支付",
							Snackbar.LENGTH_SHORT);
					snackbar.getView()
							.setBackgroundColor(
									ContextCompat.getColor( MyOrderDetailActivity.this,
											R.color.snackbarcolor));
					snackbar.show();
				} else if (getIntent().getStringExtra("orderState").equals("2")
						|| getIntent().getStringExtra("orderState")
								.equals("3")) {
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "等待接单",
							Snackbar.LENGTH_SHORT);
					snackbar.getView()
							.setBackgroundColor(
									ContextCompat.getColor(MyOrderDetailActivity.this,
											R.color.snackbarcolor));
					snackbar.show();
				} else if (getIntent().getStringExtra("orderState")
						.equals("6")) {
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "订单已完成",
							Snackbar.LENGTH_SHORT);
					snackbar.getView()
							.setBackgroundColor(
									ContextCompat.getColor(MyOrderDetailActivity.this,
											R.color.snackbarcolor));
					snackbar.show();
				} else if (getIntent().getStringExtra("orderState")
						.equals("7")) {

					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_order_detail), "订单已取消",
							Snackbar.LENGTH_SHORT);
					snackbar.getView()
							.setBackgroundColor(
									ContextCompat.getColor(MyOrderDetailActivity.this,
											R.color.snackbarcolor));
					snackbar.show();
				} else {
					Intent intent = new Intent(MyOrderDetailActivity.this,
							MapActivity.class);
					intent.putExtra("ORDERID",
							getIntent().getStringExtra("orderId"));
					startActivity(intent);
				}
				break;
			case R.id.button:
				// Sends the bars' current values. If the detail reply has not arrived yet,
				// eduserId is still empty.
				evaluate();
				break;
			}
		}
	}

	/**
	 * 评分点击
	 */
	public class MyRatingBarClick implements RatingBar.OnRatingBarChangeListener{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser){
			// A rating of 0 is raised to 1, so the lowest score sent is 1. Setting the bar calls
			// this listener again with 1.0, and that second call also stores "1.0" through the
			// else branch.
			switch(ratingBar.getId())
			{
			case R.id.ratingBar1:
				
				if(rating == 0)
				{
					ratingBar1.setRating((float) 1.0);
					appraiseItem1 ="1.0";
				}else{
					// String.valueOf gives forms such as "4.0" or "3.5", which evaluate later
					// truncates to the whole part.
					appraiseItem1 = String.valueOf(rating);
				}
				break;
			case R.id.ratingBar2:
				if(rating == 0)
				{
					ratingBar2.setRating((float) 1.0);
					appraiseItem2 = "1.0";
				}else{
					appraiseItem2 = String.valueOf(rating);
				}
				break;
			case R.id.ratingBar3:
				if(rating == 0)
				{
					ratingBar3.setRating((float) 1.0);
					appraiseItem3 = "1.0";
				}else{
					appraiseItem3 = String.valueOf(rating);
				}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * 适配
	 */
	public class MyAdapter extends BaseAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// Reads the outer commodityList field on every call, so it reflects whichever list the
			// field holds at that moment.
			return commodityList.size();
		}

		@Override
		public Object getItem(int i) {
			return commodityList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position doubles as the row id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LayoutInflater inflater = getLayoutInflater();
			ViewHolder holder;
			// Recycled rows reuse the views cached in their ViewHolder tag; only new rows are
			// inflated and looked up.
			if (view == null) {
				view = inflater.inflate(R.layout.listview_item_commodity,
						viewGroup, false);
				holder = new ViewHolder();
				holder.iv_picture = (ImageView) view
						.findViewById(R.id.iv_picture);
				holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The product's picture path is appended to a fixed image host; the placeholder
			// drawable shows while Glide loads.
			Glide.with(MyOrderDetailActivity.this)
					.load("http://www.images.example"
							+ commodityList.get(i).getPicture())
					.placeholder(R.drawable.edittext_bg)
					.into(holder.iv_picture);
			holder.tv_name.setText(""
					+ commodityList.get(i).getProductName());
			// Amount and count are shown with prefixes, e.g. amount 12 and count 2 display as
			// "￥12" and "x2".
			holder.tv_price.setText("￥" + commodityList.get(i).getAmount());
			holder.tv_count.setText("x" + commodityList.get(i).getCount());
			return view;
		}
	}

	/**
	 * Caches one row's views in the row's tag, so getView skips findViewById for recycled rows.
	 */
	public class ViewHolder {
		ImageView iv_picture;
		TextView tv_name, tv_price, tv_count;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar up arrow closes this screen; the item is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
