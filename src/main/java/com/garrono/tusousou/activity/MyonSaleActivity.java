/*
 * Shows the signed-in user's coupons in a paged list and, when opened with the int extra "mflag"
 * set to 1, lets the user pick one coupon for an order. Each page comes from a POST to
 * "/backticket/findTicket". searOnsale(false) replaces the adapter's rows and searOnsale(true)
 * appends them, while pageNo is the page counter shared by the swipe refresh, load-more and
 * failure paths. On a valid pick, the coupon's fields are written into static fields of
 * ConfirmOrderActivity, and the activity finishes with result code 999.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackOnsaleDataBean;
import com.garrono.tusousou.bean.BackOnsaleListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoMyTicketListBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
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

/**
 * 我的优惠券界面
 */
public class MyonSaleActivity extends MyBaseActivity {

	/** 刷新组件 */
	private SwipeRefreshLayout mSwipeRefreshWidget;

	/** 我的优惠券列表 */
	private XListView xlv_myonsale;

    /**
     * Wrapped by SwingBottomInAnimationAdapter before it reaches the list; notifyDataSetChanged is
     * still called on this inner adapter after each page arrives.
     */
    private OnsaleAdapter myOnsaleAdapter;
	
	/**
	 * Passed by reference to the adapter at creation, so the first append goes into this same
	 * list. After the first successful response the field is reassigned to that page alone, and
	 * the adapter keeps its own reference.
	 */
	private List<BackOnsaleDataBean> myOnsaleList = new ArrayList<BackOnsaleDataBean>();
    
    /** 当前页,默认为第一页*/
 	private int pageNo = 1;
 		
 	/** 每页显示的数据量*/
 	private int pageSize = 10;
 	
 	/** 使用规则是否单行显示*/
	private boolean sinalFlag = false;
   
	/**
	 * Both init steps depend on setContentView having run first, because they look up views by id.
	 * initview also sends the first page request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myonsale);
        // Adds this activity to the shared static list in PublicWay.
        PublicWay.activityList.add(this);
		
		//初始化Toolbar
		initToolbar();
		
		//初始化界面控件
		initview();
  }
	
	/**
	 * 初始化界面控件
	 */
	private void initview(){
		//拿到刷新组件id
		mSwipeRefreshWidget = (SwipeRefreshLayout)findViewById(R.id.item_record);
		//为刷新组件设置渐变的颜色
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
				R.color.maincolor, R.color.triangle, R.color.maincolor);
		//刷新组件的监听
		mSwipeRefreshWidget.setOnRefreshListener(new mOnRefreshListrner());
		
		//拿到优惠券列表控件id
		xlv_myonsale = (XListView)findViewById(R.id.listview_record);
		//创建优惠券列表适配器对象
		myOnsaleAdapter = new OnsaleAdapter(MyonSaleActivity.this, myOnsaleList);
		//实现给组件的移动与停止的动画
		SwingBottomInAnimationAdapter animationAdapter =new SwingBottomInAnimationAdapter(myOnsaleAdapter);		
		//设置动画的开始的时间
		animationAdapter.setInitialDelayMillis(500); 
		// The animation wrapper needs the target list view set before the wrapper is installed as
		// the list's adapter.
		animationAdapter.setAbsListView(xlv_myonsale);
		//为列表设置适配器
		xlv_myonsale.setAdapter(animationAdapter);
		//设置列表可以加载更多
		xlv_myonsale.setPullLoadEnable(true);
		//禁用列表下拉刷新
		xlv_myonsale.setPullRefreshEnable(false);
		//列表加载更多的监听
		xlv_myonsale.setXListViewListener(new mXListViewListener());
		// Selection works only in the "mflag" == 1 mode. Any other mode ignores taps.
		xlv_myonsale.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Rows with longTime "3" or "4" and rows with isUse "1" are refused with a Snackbar
			// and the screen stays open. Any other row is handed back through
			// ConfirmOrderActivity's static fields.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//当前activity是否是订单确认界面进来
				if(getIntent().getIntExtra("mflag", 0)==1){
					//判断该优惠券是否已过期或尚未生效
					if(((BackOnsaleDataBean) parent.getItemAtPosition(position)).getLongTime().equals("3")||((BackOnsaleDataBean) parent.getItemAtPosition(position)).getLongTime().equals("4")){
						Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "当前优惠券已过期或尚未生效,请重新选择!", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
						snackbar.show();
						return;
					}else{
						//判断该优惠券是否已使用
						if(((BackOnsaleDataBean) parent.getItemAtPosition(position)).getIsUse().equals("1")){
							Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "当前优惠券已使用,请重新选择!", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
							snackbar.show();
							return;
						}else{
							ConfirmOrderActivity.onsaleId=((BackOnsaleDataBean) parent.getItemAtPosition(position)).getId();//给订单界面的优惠券id赋值
							ConfirmOrderActivity.onsaleName=((BackOnsaleDataBean) parent.getItemAtPosition(position)).getCname();
							ConfirmOrderActivity.onsaleNum=((BackOnsaleDataBean) parent.getItemAtPosition(position)).getCsum();
							ConfirmOrderActivity.onsaleType=((BackOnsaleDataBean) parent.getItemAtPosition(position)).getType();
							Intent mintent = new Intent();
							// The Intent is empty; the caller must read the coupon from
							// ConfirmOrderActivity.onsaleId, onsaleName, onsaleNum and onsaleType,
							// not from the result data.
							MyonSaleActivity.this.setResult(999, mintent);
							MyonSaleActivity.this.finish();
						}
					}
				}else{
					return;
				}
				
			}});
		
		// The first load runs with pageNo 1 and replaces the list rather than appending.
		searOnsale(false);
		
		// Shows the spinner while the first request is in flight; the success and failure paths
		// switch it off again.
		mSwipeRefreshWidget.setRefreshing(true);
	}
	
	/**
	 * 加载我的优惠券列表
	 */
	private void searOnsale(final boolean isAdd){
		// TIMEOUT is a static field of HttpConfig, so this 8-second value is shared, not limited
		// to this request.
		HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 不缓存
        final KJHttp kjh = new KJHttp(config);
 		
        HttpParams hp = new HttpParams();
 		// The request body is this bean serialized to JSON and sent as the "params" form field,
 		// next to "appkey".
 		GoMyTicketListBean myTicketListBean = new GoMyTicketListBean();
 		
 		//设置当前页
		myTicketListBean.setPageNo(pageNo);
		//设置每页数据量
		myTicketListBean.setPageSize(pageSize);
		
		//设置用户ID
		myTicketListBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId",""));
		//设置订单ID
		if(getIntent().getStringExtra("orderId")!=null&&getIntent().getStringExtra("orderId").length()>0){
			// When the screen was opened with an orderId, the server receives it alongside the
			// user id. Otherwise an empty string is sent.
			myTicketListBean.setOrderId(getIntent().getStringExtra("orderId"));
		}else{
			myTicketListBean.setOrderId("");
		}
		
		final Gson gson = new Gson();
 		String params = gson.toJson(myTicketListBean);
 		
 		hp.put("appkey", Constant.getAppKey());
 		hp.put("params", params);
 		
 		kjh.post(Constant.getServiceUrl().concat("/backticket/findTicket"), hp, new HttpCallBack() {
 			@Override
 			public void onSuccess(String t) {
 				super.onSuccess(t);
 				try{
 					System.out.println("我的优惠券列表接口----返回值："+t);
 					// URLDecoder turns '+' into a space, so literal plus signs are first rewritten
 					// as "%2B" to keep them as '+' after decoding.
 					String backMsg =  URLDecoder.decode(t.replaceAll("\\+", "%2B"), "utf-8");
 					BackRespondBean respondBean = gson.fromJson(backMsg, BackRespondBean.class);
 					// Only code "0000" counts as success. Any other code shows the server's msg
 					// and rolls back a load-more page.
 					if(respondBean.getCode().equals("0000")){
 						try {
 							JSONObject jsonob = new JSONObject(backMsg);
	 						// The "data" member is parsed again from the decoded text into the
	 						// paged list bean, which also carries pageNo, pageSize and count.
	 						BackOnsaleListBean myOnsaleBean = gson.fromJson(jsonob.getString("data"),BackOnsaleListBean.class);
							
	 						myOnsaleList = myOnsaleBean.getList(); 
	 						
	 						// No rows means no further pages, so load-more is switched off and the
	 						// user is told this is the last page.
	 						if(myOnsaleList==null||myOnsaleList.size()==0||myOnsaleList.equals("[]")){
	 							xlv_myonsale.setPullLoadEnable(false);
	 							Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "已经是最后一页", Snackbar.LENGTH_SHORT);
	 							snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
	 							snackbar.show();
	 						}else{
		 						// Last-page test: pageNo 2, pageSize 10 and count 17 give 20 >=
		 						// 17, so load-more is switched off. pageNo 1 with count 17 gives
		 						// 10 < 17 and more pages stay available.
		 						if(myOnsaleBean.getPageNo()*myOnsaleBean.getPageSize()>=myOnsaleBean.getCount()){
		 							xlv_myonsale.setPullLoadEnable(false);
		 							Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "已经是最后一页", Snackbar.LENGTH_SHORT);
		 							snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
		 							snackbar.show();
		 						}else{
		 							Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "加载成功", Snackbar.LENGTH_SHORT);
		 							snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
		 							snackbar.show();
		 						}
	 						}
		 					
	 						// A load-more appends the page. A refresh or the first load replaces
	 						// all rows, which also clears every row's single-line state.
	 						if(isAdd){
		 						myOnsaleAdapter.addList(myOnsaleList);
		 					}else{
		 						myOnsaleAdapter.replaceList(myOnsaleList);
		 					}
		 					
		 					//通知Adapter刷新列表
		 					myOnsaleAdapter.notifyDataSetChanged();
		 					//停止刷新
		 					mSwipeRefreshWidget.setRefreshing(false);
		 					//停止加载更多
		 					xlv_myonsale.stopLoadMore();
	 						
	 					} catch (Exception e) {
	 						// Reached when the "data" member cannot be parsed; the spinner stops
	 						// and a failed load-more page is rolled back, with no message shown.
	 						e.printStackTrace();
	 						stopLoading(isAdd);
	 					}
 					}else{
 						stopLoading(isAdd);
 						Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
 						snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
						snackbar.show();
 					}
				}catch(final Exception e){
					// Catches decode and top-level parse failures, including a null code in the
					// response, and reports them with the network-connection message.
					e.printStackTrace();
					stopLoading(isAdd);
					Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
					snackbar.show();
					
				}
				
 			}
 			
 			@Override
 			public void onFailure(int errorNo, String strMsg) {
 				super.onFailure(errorNo, strMsg);
 				// A failed transfer undoes the page increment of a load-more, so the next
 				// load-more asks for the same page again.
 				stopLoading(isAdd);
 				
 				Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_my_onsale), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyonSaleActivity.this,R.color.snackbarcolor));
				snackbar.show();
				
 			}
 		});
	}
	
	/**
	 * Stops both loading indicators. When isAdd is true it also reverses onLoadMore's pageNo += 1;
	 * for example, a failed load of page 3 leaves pageNo at 2.
	 */
	private void stopLoading(boolean isAdd) {
		mSwipeRefreshWidget.setRefreshing(false);
		xlv_myonsale.stopLoadMore();
		if (isAdd) {
			pageNo-=1;
		}
	}

	/**
	 * 初始化Toolbar
	 */
	private void initToolbar() {
		//可以在activity中直接引用toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		// The title depends on the same "mflag" extra that enables coupon selection.
		if(getIntent().getIntExtra("mflag", 0)==1){
			toolbar_title.setText("我的网递优惠券");
		}else{
			toolbar_title.setText("我的优惠券");
		}
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);

		//显示左上角的返回箭头，默认是没有的
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Item id 100 is matched in onOptionsItemSelected to open the usage-instructions screen.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//在ToolBar中添加"使用说明"
		menu.add(0, 100, 0, "使用说明").setTitle("使用说明").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen without setting a result.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}else if(item.getItemId()==100){
			startActivity(new Intent(MyonSaleActivity.this,OnsaleUseExplainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 优惠券列表适配器
	 */
	private class OnsaleAdapter extends BaseAdapter{
		
		/** 上下文 */
		Context context;
		
		/**
		 * Starts as the activity's list. After replaceList it is whatever list was passed in, or a
		 * fresh empty list when that was null.
		 */
		List<BackOnsaleDataBean> myOnsaleList;
		
		/** 定义LayoutInflater */
		LayoutInflater inflater;
		
		/** 各行使用规则是否单行显示 */
		android.util.SparseBooleanArray singleLines = new android.util.SparseBooleanArray();

		/**
		 * Holds the list by reference; nothing is copied.
		 */
		public OnsaleAdapter(Context context,List<BackOnsaleDataBean> myOnsaleList){
			this.context=context;
			//创建LayoutInflater
			inflater =LayoutInflater.from(context);
			this.myOnsaleList=myOnsaleList;
		}
		
		/**
		 * 添加某些数据到列表内
		 */
		public void addList(List<BackOnsaleDataBean> list){
			// A null page is ignored. Row state in singleLines is kept, since the existing
			// positions do not change.
			if(list!=null){
				myOnsaleList.addAll(list);
			}
		}
		
		/**
		 * 替换当前列表的数据
		 */
		public void replaceList(List<BackOnsaleDataBean> list){
			// A null replacement becomes an empty list so getCount never dereferences null.
			// singleLines is cleared because positions now refer to new coupons.
			myOnsaleList=list!=null?list:new ArrayList<BackOnsaleDataBean>();
			singleLines.clear();
		}
		
		@Override
		public int getCount() {
			return myOnsaleList.size();
		}

		@Override
		public Object getItem(int position) {
			return myOnsaleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, with no stable id from the coupon.
			return position;
		}

		/**
		 * Builds or reuses a row through the ViewHolder stored in the view's tag, then restyles it
		 * from the coupon's longTime and isUse codes. Grey #CFCFCF marks rows with a status icon
		 * (used, stale or not begun), and orange #FF9A00 marks usable ones.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.listview_onsale_item,parent,false);
				holder = new ViewHolder();
				holder.tv_onsale_num = (TextView) convertView.findViewById(R.id.tv_onsale_num);
				holder.tv_onsale_type = (TextView) convertView.findViewById(R.id.tv_onsale_type);
				holder.tv_onsale_name = (TextView) convertView.findViewById(R.id.tv_onsale_name);
				
				holder.tv_use_area = (TextView) convertView.findViewById(R.id.tv_use_area);
				holder.tv_can_use_time = (TextView) convertView.findViewById(R.id.tv_can_use_time);
				holder.tv_regular = (TextView) convertView.findViewById(R.id.tv_regular);
				
				holder.iv_time_falg = (ImageView) convertView.findViewById(R.id.iv_time_falg);
				holder.tv_money_flag = (TextView) convertView.findViewById(R.id.tv_money_flag);
				
				holder.iv_regular=(ImageView) convertView.findViewById(R.id.iv_regular);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_onsale_num.setText(myOnsaleList.get(position).getCsum());
			// type "1" shows the unit "折" and "2" shows "元". Any other type leaves the recycled
			// view's previous unit text.
			if("1".equals(myOnsaleList.get(position).getType())){
				holder.tv_onsale_type.setText("折");
			}else if("2".equals(myOnsaleList.get(position).getType())){
				holder.tv_onsale_type.setText("元");
			}
			holder.tv_onsale_name.setText(myOnsaleList.get(position).getCname());
			
			holder.tv_use_area.setText(myOnsaleList.get(position).getValidArea());
			// longTime "1" shows "永久有效" instead of a date range; "2", "3" and "4" show beginTime
			// to endTime.
			if("1".equals(myOnsaleList.get(position).getLongTime())){
				
				holder.tv_can_use_time.setText("永久有效");
				if("1".equals(myOnsaleList.get(position).getIsUse())){
					holder.iv_time_falg.setVisibility(View.VISIBLE);
					holder.iv_time_falg.setBackgroundResource(R.mipmap.icon_used);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_regular.setTextColor(Color.parseColor("#CFCFCF"));
				}else if("2".equals(myOnsaleList.get(position).getIsUse())){
					holder.iv_time_falg.setVisibility(View.INVISIBLE);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#7F7F7F"));
					holder.tv_regular.setTextColor(Color.parseColor("#7F7F7F"));
				}
				
			}else if("2".equals(myOnsaleList.get(position).getLongTime())){
				holder.tv_can_use_time.setText("有效期:"+myOnsaleList.get(position).getBeginTime()+"日至"+myOnsaleList.get(position).getEndTime()+"日");
				if("1".equals(myOnsaleList.get(position).getIsUse())){
					holder.iv_time_falg.setVisibility(View.VISIBLE);
					holder.iv_time_falg.setBackgroundResource(R.mipmap.icon_used);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_regular.setTextColor(Color.parseColor("#CFCFCF"));
				}else if("2".equals(myOnsaleList.get(position).getIsUse())){
					holder.iv_time_falg.setVisibility(View.INVISIBLE);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#FF9A00"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#7F7F7F"));
					holder.tv_regular.setTextColor(Color.parseColor("#7F7F7F"));
				}
			}else if("3".equals(myOnsaleList.get(position).getLongTime())){
				holder.tv_can_use_time.setText("有效期:"+myOnsaleList.get(position).getBeginTime()+"日至"+myOnsaleList.get(position).getEndTime()+"日");
				if("1".equals(myOnsaleList.get(position).getIsUse())){
					holder.iv_time_falg.setVisibility(View.VISIBLE);
					holder.iv_time_falg.setBackgroundResource(R.mipmap.icon_used);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_regular.setTextColor(Color.parseColor("#CFCFCF"));
				}else if("2".equals(myOnsaleList.get(position).getIsUse())){
					// With longTime "3", an unused coupon (isUse "2") is still greyed, but with
					// the icon_stale image instead of icon_used.
					holder.iv_time_falg.setVisibility(View.VISIBLE);
					holder.iv_time_falg.setBackgroundResource(R.mipmap.icon_stale);
					holder.tv_onsale_name.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_num.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_onsale_type.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_money_flag.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_can_use_time.setTextColor(Color.parseColor("#CFCFCF"));
					holder.tv_regular.setTextColor(Color.parseColor("#CFCFCF"));
				}
			} else if("4".equals(myOnsaleList.get(position).getLongTime())){
				// longTime "4" is greyed with icon_no_begin whatever isUse holds.
				holder.tv_can_use_time.setText("有效期:"+myOnsaleList.get(position).getBeginTime()+"日至"+myOnsaleList.get(position).getEndTime()+"日");
				holder.iv_time_falg.setVisibility(View.VISIBLE);
				holder.iv_time_falg.setBackgroundResource(R.mipmap.icon_no_begin);
				holder.tv_onsale_name.setTextColor(Color.parseColor("#CFCFCF"));
				holder.tv_onsale_num.setTextColor(Color.parseColor("#CFCFCF"));
				holder.tv_onsale_type.setTextColor(Color.parseColor("#CFCFCF"));
				holder.tv_money_flag.setTextColor(Color.parseColor("#CFCFCF"));
				holder.tv_can_use_time.setTextColor(Color.parseColor("#CFCFCF"));
				holder.tv_regular.setTextColor(Color.parseColor("#CFCFCF"));
			}
			
			holder.tv_regular.setText("使用规则:"+myOnsaleList.get(position).getCouDesc());
			// SparseBooleanArray returns false for unset positions, so every row starts multi-line
			// with the icon_onsale_top arrow.
			holder.tv_regular.setSingleLine(singleLines.get(position));
			holder.iv_regular.setBackgroundResource(singleLines.get(position)?R.mipmap.icon_onsale_down:R.mipmap.icon_onsale_top);
			
			// The inner listeners need a final reference. They are re-bound on every getView, so a
			// recycled view always toggles the position it currently shows.
			final ViewHolder finalHolder = holder;
			holder.tv_regular.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The single-line state is kept per position, so each row toggles on its own.
					if(!singleLines.get(position)){
						singleLines.put(position, true);
						finalHolder.tv_regular.setSingleLine(true);
						finalHolder.iv_regular.setBackgroundResource(R.mipmap.icon_onsale_down);
					}else{
						singleLines.put(position, false);
						finalHolder.tv_regular.setSingleLine(false);
						finalHolder.iv_regular.setBackgroundResource(R.mipmap.icon_onsale_top);
					}
				}
			});
			
			// Tapping the arrow image toggles the same state as tapping the text, so both stay in
			// step.
			holder.iv_regular.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!singleLines.get(position)){
						singleLines.put(position, true);
						finalHolder.tv_regular.setSingleLine(true);
						finalHolder.iv_regular.setBackgroundResource(R.mipmap.icon_onsale_down);
					}else{
						singleLines.put(position, false);
						finalHolder.tv_regular.setSingleLine(false);
						finalHolder.iv_regular.setBackgroundResource(R.mipmap.icon_onsale_top);
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder{
		
		/** 优惠券数额*/
		TextView tv_onsale_num;
		
		/** 优惠券类型*/
		TextView tv_onsale_type;
		
		/** 优惠券名称*/
		TextView tv_onsale_name;
		
		/** 可使用区域*/
		TextView tv_use_area;
		
		/** 可使用时间*/
		TextView tv_can_use_time;
		
		/** 可使用规则*/
		TextView tv_regular;
		
		/** 有效标识*/
		ImageView iv_time_falg;
		
		/** 右侧符号钱币*/
		TextView tv_money_flag;
		
		/** 右侧下拉*/
		ImageView iv_regular;
		
	}
	
	/**
	 * 刷新组件监听
	 */
	public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener{
		/**
		 * Resets paging to page 1 and re-enables load-more, which an earlier last-page response
		 * may have disabled, then replaces the whole list.
		 */
		@Override
		public void onRefresh() {
			xlv_myonsale.setPullLoadEnable(true);//重启上加载更多功能
			//重置为第一页
			pageNo=1;
			searOnsale(false);
		}
		
	}
	
	/**
	 * 列表加载监听
	 */
	public class mXListViewListener implements XListView.IXListViewListener {
		/**
		 * Left empty; pull-down refresh on the list is disabled in initview, and refresh comes
		 * from the SwipeRefreshLayout.
		 */
		@Override
		public void onRefresh() {

		}
		@Override
		public void onLoadMore() {
			// Hides the swipe spinner so only the footer's loading state shows during a load-more.
			mSwipeRefreshWidget.setRefreshing(false);//设置刷新圈消失掉
			// Advanced before the request; stopLoading takes it back if the request fails.
			pageNo+=1;//当前页+1
			searOnsale(true);//拿到更新数据
		}
	}
}
