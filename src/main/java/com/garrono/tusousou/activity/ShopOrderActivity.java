/*
 * Shows the signed-in user's shop orders as a paged list and lets the user act on orders that are
 * still open. searchResult posts the stored userId, pageNo and pageSize, then replaces or extends
 * the adapter's rows; a swipe refresh resets pageNo to 1, load-more raises it, and stopLoading
 * undoes that raise on failure. Each row's two buttons call cancelOrder with a flag. After the
 * server accepts, flag "1" reloads page one, while flag "2" branches on payMethod to orderState,
 * alipyRefund or weChartRefund, and each of these reloads page one when it succeeds.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackShopOrderBean;
import com.garrono.tusousou.bean.GoAlipyRefundBean;
import com.garrono.tusousou.bean.GoCancelShopOrderBean;
import com.garrono.tusousou.bean.GoOrderStateBean;
import com.garrono.tusousou.bean.GoShopOrderBean;
import com.garrono.tusousou.bean.GoWeChartRefundBean;
import com.garrono.tusousou.bean.ShopOrderList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

@Deprecated
public class ShopOrderActivity extends MyBaseActivity {
	
	/**
	 * List view that supplies load-more paging and row clicks; its own pull-to-refresh is switched
	 * off in initView, so refreshing goes through mSwipeRefreshWidget instead.
	 */
	private XListView xlv_shopOrder;
	
	private ShopOrderAdapter shopOrderAdapter;
	
	private SwipeRefreshLayout mSwipeRefreshWidget;
	
	/**
	 * This starting list is the same object the adapter is built with, so the two share rows until
	 * the first response reassigns this field and replaceList points the adapter at the new list.
	 */
	private List<ShopOrderList> shopOrderList = new ArrayList<ShopOrderList>();
	
	/**
	 * One-based page index sent with every list request. It is reset to 1 before each full reload
	 * and raised before each load-more, and stopLoading lowers it again if that page fails, so the
	 * next load-more asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Fixed page length sent to the server; the last-page check compares its product with pageNo
	 * against the returned count.
	 */
	private int pageSize = 10;
	
	/**
	 * Kept as a field so the cancelOrder callbacks can dismiss the dialog that cancelOrder shows;
	 * a new dialog is created on each call.
	 */
	private ShapeLoadingDialog shapeLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_order);
		
		// Registers this activity in the shared list held by PublicWay.
		PublicWay.activityList.add(this);
		
		initToolbar();
		initView();
	}
	
	private void initView() {
		mSwipeRefreshWidget = (SwipeRefreshLayout)findViewById(R.id.item_card);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
		mOnRefreshListrner ml = new mOnRefreshListrner();
		mSwipeRefreshWidget.setOnRefreshListener(ml);
		
		xlv_shopOrder = (XListView)findViewById(R.id.myReFreshListView1);
		shopOrderAdapter = new ShopOrderAdapter(this,shopOrderList);
		// The animation wrapper sits between the list and ShopOrderAdapter. Later
		// notifyDataSetChanged calls go to the inner adapter, which the wrapper is assumed to pass
		// on to the list.
		SwingBottomInAnimationAdapter swingAdapter=new SwingBottomInAnimationAdapter(shopOrderAdapter);  
  		swingAdapter.setInitialDelayMillis(500)  ;
  		swingAdapter.setAbsListView(xlv_shopOrder);
  		xlv_shopOrder.setAdapter(swingAdapter);
  		
  		xlv_shopOrder.setPullLoadEnable(true);
  		xlv_shopOrder.setPullRefreshEnable(false);
  		mXListViewListener  rl = new mXListViewListener();
  		xlv_shopOrder.setXListViewListener(rl);
  		// The item is read through the parent rather than by indexing shopOrderList, so it comes
  		// from the adapter the list actually holds.
  		xlv_shopOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ShopOrderActivity.this,MyOrderDetailActivity.class);
        		intent.putExtra("orderId", ((ShopOrderList)parent.getItemAtPosition(position)).getId());
        		intent.putExtra("orderState", ((ShopOrderList)parent.getItemAtPosition(position)).getOrderState());
        		startActivity(intent);
				
			}
		});
  		
  		// The first page is requested with isAdd false so it replaces the rows. The spinner is
  		// switched on after the call is made, because the response comes back later through a
  		// callback and its handlers switch the spinner off.
  		searchResult(false);
  		mSwipeRefreshWidget.setRefreshing(true);
	}
	
	public class mXListViewListener implements XListView.IXListViewListener
	{

		/**
		 * Left empty because setPullRefreshEnable(false) means XListView never starts its own
		 * refresh; the swipe layout's listener does that work.
		 */
		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			// Stops any swipe spinner first so only the footer shows progress. The page number is
			// raised before the request, and a failure rolls it back through stopLoading(true).
			mSwipeRefreshWidget.setRefreshing(false);
			pageNo++;
			searchResult(true);
		}
		
	}
	
	public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener
	{

		@Override
		public void onRefresh() {
			// Load-more is turned back on because reaching the last page earlier switched it off,
			// and a fresh first page may have more after it.
			xlv_shopOrder.setPullLoadEnable(true);
			pageNo = 1;
			searchResult(false);
		}
		
	}
	
	/**
	 * isAdd picks append (load-more) or replace (first page). The request body is a
	 * GoShopOrderBean serialized by Gson, sent as the "params" form field next to the app key, and
	 * the same pattern is used by every request in this activity.
	 */
	private void searchResult(final boolean isAdd) {
		// TIMEOUT is assigned through the class, so it is a static setting shared by every KJHttp
		// client. It is set again before each request, with cacheTime 0 on a fresh config.
		HttpConfig.TIMEOUT = 8000;
		final HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		final KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoShopOrderBean goShopOrderBean = new GoShopOrderBean();
		SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		// An empty userId is still sent when nothing has been stored; the server's reply decides
		// what happens next.
		String userId = sharedPreferences.getString("userId", "");
		goShopOrderBean.setUserId(userId);
		goShopOrderBean.setPageNo(pageNo);
		goShopOrderBean.setPageSize(pageSize);
		
		final Gson gson = new Gson();
		String str = gson.toJson(goShopOrderBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", str);
		kjh.post(Constant.getServiceUrl().concat("/order/merOrderManager"), params, new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// escape stray '%' so URL decoding does not fail
					String test = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(test, "utf-8");
					BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
					// Only the response code "0000" is taken as success. Any other code shows the
					// server's msg and rolls back a load-more through stopLoading.
					if (backRespondBean.getCode().equals("0000")) {
						try {
							// The whole reply is parsed a second time as a JSONObject so the
							// "data" member can be pulled out as text and mapped onto
							// BackShopOrderBean.
							JSONObject jsonObject = new JSONObject(json);
							BackShopOrderBean backShopOrderBean = gson.fromJson(jsonObject.getString("data"), BackShopOrderBean.class);
							shopOrderList = backShopOrderBean.getOrderList();
							if (shopOrderList == null) {
								shopOrderList = new ArrayList<ShopOrderList>();
							}
							// An empty page means the end was passed. Load-more is turned off and
							// the message is shown, but the adapter still gets the empty list
							// below, so a replace clears the rows and an append adds nothing.
							if (shopOrderList == null || shopOrderList.size() == 0 || shopOrderList.equals("[]")) {
								xlv_shopOrder.setPullLoadEnable(false);
								Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "已经是最后一页", Snackbar.LENGTH_SHORT);
	    						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
	    						snackbar.show();
							}else {
								// End test on the server's own paging numbers. With pageNo 3,
								// pageSize 10 and count 25, 30 ≥ 25, so load-more is turned off.
								// With pageNo 2, 20 < 25, so the loaded message is shown and
								// paging stays on.
								if (backShopOrderBean.getPageNo() * backShopOrderBean.getPageSize() >= backShopOrderBean.getCount()) {
									xlv_shopOrder.setPullLoadEnable(false);
									Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "已经是最后一页", Snackbar.LENGTH_SHORT);
		    						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
		    						snackbar.show();
		    					}else {
		    						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "加载成功", Snackbar.LENGTH_SHORT);
		    						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
		    						snackbar.show();
		    					}
							}
							// The append path adds into whatever list the adapter holds at that
							// moment. Once a replace has run, that is the list from the earlier
							// response, so the pages build up in it.
							if (isAdd) {
								shopOrderAdapter.addList(shopOrderList);
							}else {
								shopOrderAdapter.replaceList(shopOrderList);
							}
							// The view is refreshed and both progress indicators are stopped only
							// on this success path; every failure path reaches the same cleanup
							// through stopLoading instead.
							shopOrderAdapter.notifyDataSetChanged();
							mSwipeRefreshWidget.setRefreshing(false);
							xlv_shopOrder.stopLoadMore();
						} catch (Exception e) {
							e.printStackTrace();
							stopLoading(isAdd);
						}

					}else {
						stopLoading(isAdd);
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopLoading(isAdd);
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				stopLoading(isAdd);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}			
		});
	}
	
	/**
	 * Shared cleanup for failed list requests. It clears both spinners and, for a load-more,
	 * lowers pageNo so the page that was not received is asked for again next time.
	 */
	private void stopLoading(boolean isAdd) {
		mSwipeRefreshWidget.setRefreshing(false);
		xlv_shopOrder.stopLoadMore();
		if (isAdd) {
			pageNo--;
		}
	}

	/**
	 * Plain list adapter over ShopOrderList rows. Its list reference is swapped by replaceList and
	 * extended by addList, and the caller must then call notifyDataSetChanged.
	 */
	public class ShopOrderAdapter extends BaseAdapter
    {
		Context context;
		LayoutInflater inflater;
		List<ShopOrderList> shopOrderList;
		
		public ShopOrderAdapter(Context context, List<ShopOrderList> shopOrderLisrt)
		{
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.shopOrderList = shopOrderLisrt;
		}
		
		public void addList(List<ShopOrderList> list){
			this.shopOrderList.addAll(list);
		}
		
		/**
		 * The adapter keeps the caller's list object itself, not a copy, so a later addList writes
		 * into that same list.
		 */
		public void replaceList(List<ShopOrderList> list){
			this.shopOrderList = list;
		}
		
		@Override
		public int getCount() {
			return shopOrderList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id; it is not used for lookup, since rows are read by
			// position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			
			// Standard view recycling: row views are inflated once, and their child lookups are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listview_item_shoporderlist, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
				viewHolder.tv_save = (TextView) convertView.findViewById(R.id.tv_save);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
				// Listeners are set again on every bind, not only when the row is inflated,
				// because a recycled view must act on its current position and not the one it was
				// first built for.
				viewHolder.tv_save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Flag "1" goes with tv_save and "2" with tv_cancel. The refund amount
						// passed on is getAmount, which is a separate field from the
						// getProductPrice shown in the row.
						cancelOrder(shopOrderList.get(position).getId(), "1",shopOrderList.get(position).getPayMethod(),shopOrderList.get(position).getOrderCode(),shopOrderList.get(position).getAmount());
						
					}
				});
				viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelOrder(shopOrderList.get(position).getId(), "2",shopOrderList.get(position).getPayMethod(),shopOrderList.get(position).getOrderCode(),shopOrderList.get(position).getAmount());
						
					}
				});
			
			viewHolder.tv_id.setText("订单编号：" + shopOrderList.get(position).getOrderCode());
			viewHolder.tv_time.setText("下单时间：" + shopOrderList.get(position).getCreateTime());
			viewHolder.tv_money.setText("订单金额：￥" + shopOrderList.get(position).getProductPrice());
			// Button visibility follows the state code. States "1" and "2" show both buttons, "3"
			// and "4" show only tv_cancel, and every other code, including ones not listed, hides
			// both. Each branch sets both visibilities, so a recycled row never keeps the previous
			// row's buttons.
			if (shopOrderList.get(position).getOrderState().equals("1")) {
				viewHolder.tv_state.setText("待支付");
				viewHolder.tv_cancel.setVisibility(View.VISIBLE);
				viewHolder.tv_save.setVisibility(View.VISIBLE);
			}else if (shopOrderList.get(position).getOrderState().equals("2")) {
				viewHolder.tv_state.setText("待接单");
				viewHolder.tv_cancel.setVisibility(View.VISIBLE);
				viewHolder.tv_save.setVisibility(View.VISIBLE);
			}else if (shopOrderList.get(position).getOrderState().equals("3")) {
				viewHolder.tv_state.setText("待配送员接单");
				viewHolder.tv_cancel.setVisibility(View.VISIBLE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}else if (shopOrderList.get(position).getOrderState().equals("4")) {
				viewHolder.tv_state.setText("待配送");
				viewHolder.tv_cancel.setVisibility(View.VISIBLE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}else if (shopOrderList.get(position).getOrderState().equals("5")) {
				viewHolder.tv_state.setText("配送中");
				viewHolder.tv_cancel.setVisibility(View.GONE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}else if (shopOrderList.get(position).getOrderState().equals("6")) {
				viewHolder.tv_state.setText("已完成");
				viewHolder.tv_cancel.setVisibility(View.GONE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}else if (shopOrderList.get(position).getOrderState().equals("7")) {
				viewHolder.tv_state.setText("已取消");
				viewHolder.tv_cancel.setVisibility(View.GONE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}else {
				viewHolder.tv_state.setText("状态");
				viewHolder.tv_cancel.setVisibility(View.GONE);
				viewHolder.tv_save.setVisibility(View.GONE);
			}
			return convertView;
		}
    	
    }
	
	/**
	 * Holds the six text views found once per inflated row, so rebinding does not search the view
	 * tree again.
	 */
	public class ViewHolder
	{
		TextView tv_id;
		TextView tv_time;
		TextView tv_money;
		TextView tv_state;
		TextView tv_cancel;
		TextView tv_save;
	}
	
	/**
	 * Sends the user's decision on one order. The blocking dialog stays up until either callback
	 * dismisses it. The remaining arguments are used only in the flag "2" success path, where they
	 * choose and feed the refund request.
	 */
	private void cancelOrder(final String id,final String isOrder, final String payType,final String orderCode, final String money){
		shapeLoadingDialog = new ShapeLoadingDialog(ShopOrderActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		final HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		final KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoCancelShopOrderBean goCancelShopOrderBean = new GoCancelShopOrderBean();
		SharedPreferences sharedPreferences = getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", "");
		goCancelShopOrderBean.setUserId(userId);
		goCancelShopOrderBean.setOrderId(id);
		goCancelShopOrderBean.setIsOrder(isOrder);
		
		final Gson gson = new Gson();
		String str = gson.toJson(goCancelShopOrderBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", str);
		kjh.post(Constant.getServiceUrl().concat("/order/merchantOrderTake"), params, new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				shapeLoadingDialog.dismiss();
				try {
					// Same escaping as the list request. For example, "5%" becomes "5%25" and
					// decodes back to "5%", while a valid escape such as "%41" is left for the
					// decoder.
					String test = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(test, "utf-8");
					BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
					if (backRespondBean.getCode().equals("0000")) {
						// After the server accepts flag "1", the code only reloads page one. Flag
						// "2" is followed by one more request chosen by payType.
						if (isOrder.equals("1")) {
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
							snackbar.show();
							pageNo = 1;
							xlv_shopOrder.setPullLoadEnable(true);
							searchResult(false);
							mSwipeRefreshWidget.setRefreshing(true);
						}else {
							// A payType other than "1", "2" or "3" sends no follow-up request and
							// shows nothing; the dialog has already been dismissed. A money value
							// that is not a number throws inside Double.parseDouble and ends in
							// the connection message.
							if (payType.equals("1")) {
								orderState(orderCode);
							}else if (payType.equals("2")) {
								alipyRefund(orderCode, Double.parseDouble(money));
							}else if (payType.equals("3")) {
								weChartRefund(orderCode, Double.parseDouble(money));
							}
						}
					}else {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}			
		});
	}
	
	/**
	 * Receives the order code from cancelOrder and sends it as the bean's id. On a "0000" reply it
	 * reloads page one without a message; any other code shows the server's msg.
	 */
	private void orderState(String orderId) {
		HttpConfig.TIMEOUT = 8000;
		final HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		final KJHttp kjHttp = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoOrderStateBean goOrderStateBean = new GoOrderStateBean();
		goOrderStateBean.setId(orderId);
		final Gson gson = new Gson();
		String str = gson.toJson(goOrderStateBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", str);
		kjHttp.post(Constant.getServiceUrl().concat("/order/rufundAfterHandler"), params, new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					String test = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(test, "utf-8");
					BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
					if (backRespondBean.getCode().equals("0000")) {
						pageNo = 1;
						xlv_shopOrder.setPullLoadEnable(true);
						searchResult(false);
						mSwipeRefreshWidget.setRefreshing(true);
					}else {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}			
		});
	}
	
	/**
	 * Posts to a fixed payment host rather than Constant.getServiceUrl(). The amount is sent as
	 * the double's decimal string, for example 12.5 becomes "12.5".
	 */
	private void alipyRefund(String outTradeNo, double amount){
		HttpConfig.TIMEOUT = 8000;
		final HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		final KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoAlipyRefundBean goAlipyRefundBean = new GoAlipyRefundBean();
		goAlipyRefundBean.setOutTradeNo(outTradeNo);
		goAlipyRefundBean.setTradeNo("");
		goAlipyRefundBean.setRefundAmount(String.valueOf(amount));
		goAlipyRefundBean.setRefundReason("示例网递退款");
		goAlipyRefundBean.setOutRequestNo("");
		final Gson gson = new Gson();
		String str = gson.toJson(goAlipyRefundBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", str);
		kjh.post("https://www.payment-host.example/app".concat("/AliPay/Refund"), params, new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Unlike the service replies, this one is parsed without URL decoding. The
					// "data" member is itself a JSON string, so it is parsed a second time before
					// refundResult is read.
					JSONObject jsonObject = new JSONObject(t);
					String json = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(json);
					// Only the exact text "SUCCESS" counts as a refund that went through. Any
					// other value shows the refund-failed message and leaves the list as it is.
					if (jsonObject2.getString("refundResult").equals("SUCCESS")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "退款成功", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
						pageNo = 1;
						xlv_shopOrder.setPullLoadEnable(true);
						searchResult(false);
						mSwipeRefreshWidget.setRefreshing(true);
					}else {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "退款失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}			
		});
	}
	
	/**
	 * Same request and reply handling as alipyRefund, but on its own path. It sends a whole-number
	 * fee where alipyRefund sends the decimal amount.
	 */
	private void weChartRefund(String outTradeNo,double amount){
		HttpConfig.TIMEOUT = 8000;
		final HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		final KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoWeChartRefundBean goWeChartRefundBean = new GoWeChartRefundBean();
		goWeChartRefundBean.setOutTradeNo(outTradeNo);
		// The refund number is the current time in milliseconds, so each attempt sends a new
		// value.
		goWeChartRefundBean.setOutRefundNo(System.currentTimeMillis()+"");
		// amount in yuan, fees in fen
		double ncount = amount*100;
		goWeChartRefundBean.setTotalFee(String.valueOf(Math.round(ncount)));
		goWeChartRefundBean.setRefundFee(String.valueOf(Math.round(ncount)));
		final Gson gson = new Gson();
		String str = gson.toJson(goWeChartRefundBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", str);
		kjh.post("https://www.payment-host.example/app".concat("/weipay/Refund"), params, new HttpCallBack(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The reply is read the same way as in alipyRefund: the "data" string is
					// parsed again, and only refundResult equal to "SUCCESS" reloads the list.
					JSONObject jsonObject = new JSONObject(t);
					String json = jsonObject.getString("data");
					JSONObject jsonObject2 = new JSONObject(json);
					if (jsonObject2.getString("refundResult").equals("SUCCESS")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "退款成功", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
						pageNo = 1;
						xlv_shopOrder.setPullLoadEnable(true);
						searchResult(false);
						mSwipeRefreshWidget.setRefreshing(true);
					}else {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "退款失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopOrderActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}			
		});
	}

	/**
	 * The Toolbar's own title is blanked, and the text goes in the separate toolbar_title view
	 * instead. The up arrow is enabled here and handled as android.R.id.home in
	 * onOptionsItemSelected.
	 */
	private void initToolbar(){
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView tv = (TextView)findViewById(R.id.toolbar_title);
		tv.setText("订单管理");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is made up here at runtime with no menu resource, and onOptionsItemSelected
		// matches the same number to open ShopSalesTotalActivity.
		menu.add(0, 100, 0, "销量统计").setTitle("销量统计").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
        switch (item.getItemId()) {  
        case android.R.id.home:  
            finish();
            break;  
        case 100:
        	startActivity(new Intent(ShopOrderActivity.this,ShopSalesTotalActivity.class));
        	break;
        default:  
            break;  
        }  
        // Both handled cases still fall through to the superclass, whose return value is passed
        // back unchanged.
        return super.onOptionsItemSelected(item);  
    }
}
