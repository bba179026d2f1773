/*
 * Shows the signed-in user's bill records as a paged list with two tabs, and fetches each page
 * from the server's /user/withdrawals endpoint. The tabs set searchType to 1 (ll_sousou) or 2
 * (ll_yue). The billList method sends the user id, searchType, pageNo and pageSize, then either
 * replaces or appends the adapter's rows. A swipe refresh or a tab switch resets to page 1 and
 * replaces the rows. Pulling up on the XListView raises pageNo and appends, and stopLoading undoes
 * that increment when the append fails. pageNo, searchType and the row list are shared by the
 * listeners, the HTTP callbacks and the adapter.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackBillBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.Bill;
import com.garrono.tusousou.bean.GoBillBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.view.XListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class NewBillActivity extends MyBaseActivity{
	/**
	 * At first this is the same list object given to the adapter; each successful response then
	 * points this field at the page it just received.
	 */
	private List<Bill> billList=new ArrayList<>();
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private LinearLayout ll_sousou;
	private LinearLayout ll_yue;
	private View v_sousou;
	private View v_yue;
	/**
	 * One-based page index: incremented before a load-more request, reset to 1 on refresh or tab
	 * switch, decremented again by stopLoading after a failed append.
	 */
	private int pageNo=1;
	private int pageSize=10;//每页的数据条数
	/**
	 * Sent to the server as moneyType and read by the adapter to pick the row format.
	 */
	private int searchType=2;//默认为余额明细
	private XListView xlv_billList;
	private BillListAdapter billListAdapter;
	
	public NewBillActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bill);
		PublicWay.activityList.add(this);
		initToolbar();
		initView();
	}
    //设置标题部分
 	private void initToolbar() {
 		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
 		mToolbar.setTitle("");
 		TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
 		toolbar_title.setText("账单列表");
 		mToolbar.setBackgroundResource(R.color.toolbarcolor);
 		setSupportActionBar(mToolbar);
 		// The up arrow this shows is handled in onOptionsItemSelected, which finishes the
 		// activity.
 		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
 	}
	
 	private void initView() {
 		
 		ll_sousou=(LinearLayout) findViewById(R.id.ll_sousou);
 		ll_yue=(LinearLayout) findViewById(R.id.ll_yue);
 		v_sousou=findViewById(R.id.v_sousou);
 		v_yue=findViewById(R.id.v_yue);
 		MyClick myClick=new MyClick();
 		ll_sousou.setOnClickListener(myClick);
 		ll_yue.setOnClickListener(myClick);
 		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
 		  mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
			      R.color.maincolor, R.color.triangle, R.color.maincolor);
	    mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
	    mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);
	    xlv_billList=(XListView) findViewById(R.id.myReFreshListView1);
        billListAdapter=new BillListAdapter(NewBillActivity.this, billList);
        SwingBottomInAnimationAdapter animationAdapter=new SwingBottomInAnimationAdapter(billListAdapter);
        animationAdapter.setInitialDelayMillis(500);
        animationAdapter.setAbsListView(xlv_billList);
 		xlv_billList.setAdapter(animationAdapter);
 		// 设置xListView的属性
 		xlv_billList.setPullLoadEnable(true);
 		// Pull-to-refresh at the top is done by the surrounding SwipeRefreshLayout, so the
 		// XListView only handles loading more at the bottom.
 		xlv_billList.setPullRefreshEnable(false);
 		mXListViewListener mXListViewListener = new mXListViewListener();
 		xlv_billList.setXListViewListener(mXListViewListener);
 		// First load is page 1 of type 2, with the swipe spinner shown while it runs.
 		billList(false);
	    mSwipeRefreshWidget.setRefreshing(true);
	    
	}
	
	/**
	 * isdown true means the result is the next page to append; false means it replaces the list.
	 */
	private void billList(final boolean isdown){
 		HttpConfig.TIMEOUT=8000;
 		HttpConfig config=new HttpConfig();
 		config.cacheTime=0;
 		final KJHttp kjh = new KJHttp(config);
 		// Captures the type at send time; both callbacks drop the response if the user switched
 		// tabs meanwhile, e.g. a type-2 reply arriving after ll_sousou set searchType to 1 returns
 		// early.
 		final int requestType=searchType;
 	    HttpParams params = new HttpParams();
 	    GoBillBean goBillBean=new GoBillBean();
 	    SharedPreferences sharedPreferences=getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
         // Falls back to an empty user id when no userId was saved under the TUSOUSOU preferences.
         String userId=sharedPreferences.getString("userId", "");
         goBillBean.setUserId(userId);
         goBillBean.setUserType(1);
         goBillBean.setMoneyType(searchType);
         goBillBean.setPageSize(pageSize);
         goBillBean.setPageNo(pageNo);
          Gson gson = new Gson();  
          // The request bean goes to the server as a JSON string under "params", next to the
          // appkey.
          String jsonStudent =gson.toJson(goBillBean);  
 	   	  params.put("appkey",Constant.getAppKey());
 	   	  params.put("params", jsonStudent); //带上参数
 		  kjh.post(Constant.getServiceUrl() + "/user/withdrawals", params,
 		     new HttpCallBack() {
 		      @Override
 		      public void onSuccess(String t) {
 		          super.onSuccess(t);
 		          if(requestType!=searchType){
 		        	  return;
 		          }
 		          try {
					// Plus signs are escaped to %2B first because URLDecoder turns a bare + into a
					// space, which would corrupt literal pluses in the reply.
					String getData=URLDecoder.decode(t.replaceAll("\\+", "%2B"), "utf-8");
					BackRespondBean backRespondBean=gson.fromJson(getData, BackRespondBean.class);
					// The rows are parsed only when the reply's code equals "0000"; any other code
					// shows the server's msg instead.
					if(backRespondBean.getCode().equals("0000")){
						try {
							JSONObject jsonObject=new JSONObject(getData);
							// The data member is taken out as raw JSON text and parsed a second
							// time into BackBillBean.
							String data=jsonObject.getString("data");
							BackBillBean backBillBean=gson.fromJson(data, BackBillBean.class);
							billList=backBillBean.getFlowRecord();
							// A missing flowRecord becomes an empty list, so the size check and
							// the adapter calls below work on an empty page.
							if(billList==null){
								billList=new ArrayList<>();
							}
							if(billList==null||billList.size()==0||billList.equals("[]")){
								xlv_billList.setPullLoadEnable(false);
								Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "已经是最后一页", Snackbar.LENGTH_SHORT);
						    	snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
						    	snackbar.show();
						    	
							}else if(backBillBean.getPageNo()*backBillBean.getPageSize()<backBillBean.getCount()){
								Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "加载成功", Snackbar.LENGTH_SHORT);
						    	snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
						    	snackbar.show();
							}else{
								xlv_billList.setPullLoadEnable(false);
								Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "已经是最后一页", Snackbar.LENGTH_SHORT);
						    	snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
						    	snackbar.show();
							}
							// When appending, the adapter adds this page to the list it already
							// holds; when replacing, it switches to this list object.
							if(isdown){
								billListAdapter.addList(billList);
							}else{
								billListAdapter.replaceList(billList);
							}
							billListAdapter.notifyDataSetChanged();
							mSwipeRefreshWidget.setRefreshing(false);
							xlv_billList.stopLoadMore();
							
						} catch (Exception e) {
							e.printStackTrace();
							stopLoading(isdown);
							Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "加载失败，请稍后再试", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
							snackbar.show();
						}
						
					}else{
						stopLoading(isdown);
						Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
				    	snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
				    	snackbar.show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					stopLoading(isdown);
					Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
			    	snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
			    	snackbar.show();
				}
 		       }
 		      @Override
 			public void onFailure(int errorNo, String strMsg) {
 			   super.onFailure(errorNo, strMsg);
 			   if(requestType!=searchType){
 				   return;
 			   }
 			   stopLoading(isdown);
 			   Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_bill_new), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
  		       snackbar.getView().setBackgroundColor(ContextCompat.getColor(NewBillActivity.this, R.color.snackbarcolor));
 			   snackbar.show();
		       }
 		       });
 	}
	/**
	 * Ends both loading indicators. On a failed append it rolls pageNo back, so onLoadMore taking
	 * pageNo from 2 to 3 and failing leaves it at 2, and the next pull asks for page 3 again.
	 */
	private void stopLoading(boolean isdown){
		mSwipeRefreshWidget.setRefreshing(false);
		xlv_billList.stopLoadMore();
		if(isdown){
			pageNo--;
		}
	}
	//刷新事件
		public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {

			@Override
			public void onRefresh() {
				xlv_billList.setPullLoadEnable(true);//重新设置上拉加载，否则当已显示最后一页时，可能回造成再也无法加载的情况
				pageNo=1;
				billList(false);
			}

		}
		
		public class mXListViewListener implements XListView.IXListViewListener {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Clears the top spinner so only the list's footer shows progress while the next
				// page loads.
				mSwipeRefreshWidget.setRefreshing(false);
				pageNo++;
				billList(true);
			}

		}
		
		public class MyClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// Each tab moves the underline to itself, sets searchType, restarts at page 1 with
				// a replacing load and re-enables load-more, which an earlier last page may have
				// turned off.
				switch (v.getId()) {
				case R.id.ll_sousou:
					v_sousou.setVisibility(View.VISIBLE);
					v_yue.setVisibility(View.INVISIBLE);
					searchType=1;
					pageNo=1;
					billList(false);
					mSwipeRefreshWidget.setRefreshing(true);
					xlv_billList.setPullLoadEnable(true);
					break;
				case R.id.ll_yue:
					v_yue.setVisibility(View.VISIBLE);
					v_sousou.setVisibility(View.INVISIBLE);
					searchType=2;
					pageNo=1;
					billList(false);
					mSwipeRefreshWidget.setRefreshing(true);
					xlv_billList.setPullLoadEnable(true);
					break;
				default:
					break;
				}
				
			}
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Finishes on the toolbar's up arrow, but still passes the item to the superclass.
			if (item.getItemId() == android.R.id.home) {   
			         finish();  
			    }
			return super.onOptionsItemSelected(item);
		}

	/**
	 * Renders the list it holds by reference: replaceList swaps in the caller's list object, and
	 * addList appends into whichever list was set last, so that object is shared with the caller.
	 */
	public class BillListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;
		List<Bill> billList;

		public BillListAdapter(Context context,List<Bill> billList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.billList=billList;
		}
		  public void addList(List<Bill> billList){ 
			  this.billList.addAll(billList);
		  }
		  public void replaceList(List<Bill> billList){ 
			  this.billList=billList;
		  }

		@Override
		public int getCount() {
			return billList.size();
		}

		@Override
		public Object getItem(int position) {
			return billList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered, and keeps its subviews in a
			// ViewHolder stored as the view's tag so later calls skip the lookups.
			ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_item_bill,
							parent, false);
					holder = new ViewHolder();
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
					holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
					holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
					holder.currency=(ImageView) convertView.findViewById(R.id.currency);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			holder.tv_time.setText(billList.get(position).getCreateTime());
			// Appending "" turns the amount into text, whatever numeric type getWithdrawMoney
			// returns.
			holder.tv_money.setText(billList.get(position).getWithdrawMoney()+"");
			holder.tv_name.setText(billList.get(position).getCashName());
			// A non-empty logo is treated as a path on a fixed image host, with iconrmb shown as
			// the placeholder; an empty logo loads the local iconrmb directly.
			if(!TextUtils.isEmpty(billList.get(position).getCashLogo())){
				Glide.with(NewBillActivity.this).load("http://www.billing-images.example"+billList.get(position).getCashLogo()).asBitmap().placeholder(R.mipmap.iconrmb).into(holder.currency);
			}else{
				Picasso.with(NewBillActivity.this).load(R.mipmap.iconrmb).into(holder.currency);
			}
			// Type-1 rows add a status suffix from turnoverState: "1" in black, "2" in green, "3"
			// in red; type-2 rows show the plain type in black.
			if(searchType==1){
				if(billList.get(position).getTurnoverState().equals("1")){
					holder.tv_content.setText(billList.get(position).getTurnoverType()+"(待处理)");
					holder.tv_content.setTextColor(Color.parseColor("#000000"));
				}else if(billList.get(position).getTurnoverState().equals("2")){
					holder.tv_content.setText(billList.get(position).getTurnoverType()+"(成功)");
					holder.tv_content.setTextColor(Color.parseColor("#28bb00"));
				}else if(billList.get(position).getTurnoverState().equals("3")){
					holder.tv_content.setText(billList.get(position).getTurnoverType()+"(失败)");
					holder.tv_content.setTextColor(Color.parseColor("#ff3000"));
				}
			}else{
				holder.tv_content.setText(billList.get(position).getTurnoverType()+"");
				holder.tv_content.setTextColor(Color.parseColor("#000000"));
			}
			return convertView;
		}
		}	
	/**
	 * Holds the subviews of one inflated row; it is stored as the row's tag and reused when the
	 * row is recycled.
	 */
	public class ViewHolder {
		TextView tv_content;
		TextView tv_time;
		TextView tv_money;
		TextView tv_name;
		ImageView currency;
	}
}
