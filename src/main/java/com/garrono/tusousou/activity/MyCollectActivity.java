/*
 * Shows the signed-in user's collected merchants as a paged list, fetched by a POST to the user
 * collection endpoint. onCreate builds the toolbar and the list, then initView requests page 1 and
 * shows the swipe spinner. Swipe-to-refresh resets pageNo to 1 and replaces the rows, while
 * scrolling to load more raises pageNo and appends. Both paths go through collectList, which reads
 * the shared pageNo field when it builds the request, so that field has to be set before each
 * call.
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
import com.garrono.tusousou.bean.BackCollectListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoCollectListBean;
import com.garrono.tusousou.bean.SelectedMerchants;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.view.XListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MyCollectActivity extends MyBaseActivity {
	/**
	 * Handed to the adapter at start-up; each successful response then reassigns this field to the
	 * page just received before passing it to the adapter.
	 */
	private List<SelectedMerchants> collectList = new ArrayList<SelectedMerchants>();
	private CollectAdapter collectAdapter;
	private XListView xlv_collect;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	/**
	 * 1-based page number sent with each request; onLoadMore raises it, refresh resets it to 1,
	 * and stopLoading lowers it again when an append fails.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		PublicWay.activityList.add(this);
		initToolbar();
		initView();
	}

	private void initView() {
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
				R.color.maincolor, R.color.triangle, R.color.maincolor);
		mOnRefreshListrner mOnRefreshListrner = new mOnRefreshListrner();
		mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);

		xlv_collect = (XListView) findViewById(R.id.myReFreshListView1);
		collectAdapter = new CollectAdapter(this, collectList);
		// Wraps the adapter so rows animate in from the bottom after a 500 ms delay; the list view
		// is given to the wrapper as well as the wrapper to the list view.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				collectAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(500);
		swingBottomInAnimationAdapter.setAbsListView(xlv_collect);
		xlv_collect.setAdapter(swingBottomInAnimationAdapter);
		// Pulling at the bottom triggers onLoadMore; the list's own pull-to-refresh is off because
		// refreshing comes from the surrounding SwipeRefreshLayout.
		xlv_collect.setPullLoadEnable(true);
		xlv_collect.setPullRefreshEnable(false);
		xlv_collect.setXListViewListener(new mXListViewListener());

		xlv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped merchant's id and name to the store detail screen under the
				// keys storeId and storeName.
				Intent intent2 = new Intent(MyCollectActivity.this,
						StoreDetailActivity.class);
				intent2.putExtra("storeId",
						((SelectedMerchants) parent.getItemAtPosition(position))
								.getMerchantId());
				intent2.putExtra("storeName",
						((SelectedMerchants) parent.getItemAtPosition(position))
								.getName());
				startActivity(intent2);
			}

		});

		// The first load replaces rows with page 1; the spinner is switched on by hand because
		// setRefreshing does not fire the refresh listener, so no second request is sent.
		collectList(false);
		mSwipeRefreshWidget.setRefreshing(true);
	}

	/**
	 * Builds and posts one page request; isAdd chooses whether the received page is appended or
	 * replaces the rows, and whether a failure rolls pageNo back.
	 */
	private void collectList(final boolean isAdd) {

		// Sets a library-wide static timeout of 8000 ms, and cacheTime 0 keeps responses from
		// being reused from cache.
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		final KJHttp kjh = new KJHttp(config);// 实例化对象
		HttpParams params = new HttpParams();

		GoCollectListBean goCollectListBean = new GoCollectListBean();
		// The bean is serialized to JSON and sent as the params form field next to the app key; a
		// missing userId is sent as an empty string.
		SharedPreferences sp_userId = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
		goCollectListBean.setUserId(sp_userId.getString("userId", ""));
		goCollectListBean.setPageNo(pageNo);
		goCollectListBean.setPageSize(pageSize);
		final Gson gson = new Gson();
		String goCollectListBeanJson = gson.toJson(goCollectListBean);
		
		params.put("appkey", Constant.getAppKey());
		params.put("params", goCollectListBeanJson);

		kjh.post(Constant.getServiceUrl().concat("/user/userCollection"),
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {						
						super.onSuccess(t);
						try {
							// escape stray '%' signs so URL decoding does not fail
							t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
							t = URLDecoder.decode(t, "utf-8");
							BackRespondBean backRespondBean = gson.fromJson(t,
									BackRespondBean.class);
							// Only code "0000" goes on to parse the list; any other code rolls
							// back like a failure and shows the server's msg text.
							if (backRespondBean.getCode().equals("0000")){
								JSONObject respondJson;
								try {
									respondJson = new JSONObject(t);
									// The data field is taken out as a raw string and parsed again
									// by Gson into the paging bean.
									String backDataJsonStr = respondJson.getString("data");
									BackCollectListBean backCollectListBean = gson.fromJson(
											backDataJsonStr, BackCollectListBean.class);
									collectList = backCollectListBean.getBusinessList();
								
									// A missing or empty page means there is nothing more to load,
									// so load-more is disabled and the last-page notice is shown.
									if (collectList == null
											|| collectList.size() == 0
											|| collectList.equals("[]")) {
										xlv_collect.setPullLoadEnable(false);
										Snackbar snackbar = Snackbar
												.make(findViewById(R.id.activity_collect),
														"已经是最后一页", Snackbar.LENGTH_SHORT);
										snackbar.getView().setBackgroundColor(
												ContextCompat.getColor(MyCollectActivity.this,
														R.color.snackbarcolor));
										snackbar.show();
									} else {
										// Otherwise the page is the last once pageNo times
										// pageSize reaches the server's count: page 3 of size 10
										// with count 25 gives 30 >= 25, so load-more is turned
										// off; page 2 gives 20 < 25 and the success notice is
										// shown.
										if ((backCollectListBean.getPageNo() * backCollectListBean
												.getPageSize()) >= backCollectListBean
												.getCount()) {
											xlv_collect.setPullLoadEnable(false);
											Snackbar snackbar = Snackbar
													.make(findViewById(R.id.activity_collect),
															"已经是最后一页", Snackbar.LENGTH_SHORT);
											snackbar.getView().setBackgroundColor(
													ContextCompat
															.getColor(MyCollectActivity.this,
																	R.color.snackbarcolor));
											snackbar.show();
										} else {
											Snackbar snackbar = Snackbar
													.make(findViewById(R.id.activity_collect),
															"加载成功", Snackbar.LENGTH_SHORT);
											snackbar.getView().setBackgroundColor(
													ContextCompat
															.getColor(MyCollectActivity.this,
																	R.color.snackbarcolor));
											snackbar.show();
										}
									}

									// A null page becomes an empty list so the adapter calls below
									// never receive null.
									if (collectList == null) {
										collectList = new ArrayList<SelectedMerchants>();
									}
									if (isAdd) {
										collectAdapter.addList(collectList);
									} else {
										collectAdapter.replaceList(collectList);
									}
									collectAdapter.notifyDataSetChanged();
									mSwipeRefreshWidget.setRefreshing(false);
									xlv_collect.stopLoadMore();
								} catch (Exception e) {
									e.printStackTrace();
									// Rethrowing hands the error to the outer catch, which stops
									// the indicators, rolls back an append and shows the
									// network-error notice.
									throw e;
								}
							}else{
								stopLoading(isAdd);
								Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_collect),
										backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(
										ContextCompat.getColor(MyCollectActivity.this,
												R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							stopLoading(isAdd);
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_collect),
									"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(
									ContextCompat.getColor(MyCollectActivity.this,
											R.color.snackbarcolor));
							snackbar.show();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						stopLoading(isAdd);
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_collect),
								"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(MyCollectActivity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				});
	}

	/**
	 * Hides both loading indicators; for an append it undoes the pageNo++ from onLoadMore, so when
	 * a request for page 2 fails pageNo returns to 1 and the next load-more asks for page 2 again.
	 */
	private void stopLoading(boolean isAdd) {
		mSwipeRefreshWidget.setRefreshing(false);
		xlv_collect.stopLoadMore();
		if (isAdd) {
			pageNo--;
		}
	}

	public class mXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			// Hides the swipe spinner, then requests the next page as an append.
			mSwipeRefreshWidget.setRefreshing(false);
			pageNo++;
			collectList(true);
		}

	}

	public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Re-enables load-more, which an earlier last page may have turned off, and reloads
			// from page 1, replacing the current rows.
			xlv_collect.setPullLoadEnable(true);
			pageNo = 1;
			collectList(false);
		}

	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("我的收藏");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	
	
	/**
	 * Adapter over a list of merchants: addList appends into the list it currently holds, while
	 * replaceList swaps in the given list object itself. Neither method notifies the view, so the
	 * caller runs notifyDataSetChanged afterwards.
	 */
	public class CollectAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;
		List<SelectedMerchants> collectList;

		public CollectAdapter(Context context, List<SelectedMerchants> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.collectList = list;
		}
		
		public void addList(List<SelectedMerchants> mList){
			collectList.addAll(mList);
		}
		public void replaceList(List<SelectedMerchants> mList){
			collectList=mList;
		}

		@Override
		public int getCount() {
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the child views cached in its tag instead of looking them up
			// again; only a new row is inflated and has its holder filled.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listview_item_selectedmerchants, parent, false);
				holder = new ViewHolder();
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The logo path is appended to a fixed host prefix, and the placeholder drawable shows
			// until Glide finishes loading.
			Glide.with(MyCollectActivity.this)
			.load("http://www.shop.example" + collectList.get(position).getLogoUrl())
			.placeholder(R.drawable.edittext_bg).into(holder.iv_logo);
			// Appending "" turns a null field into the text "null" instead of passing null to
			// setText; the phone number is shown with a +86 prefix.
			holder.tv_name.setText(collectList.get(position).getName()+"");
			holder.tv_phone.setText("+86"+collectList.get(position).getPhone()+"");
			holder.tv_address.setText(collectList.get(position).getAddress()+"");

			
			return convertView;
		}

		public class ViewHolder {
			ImageView iv_logo;
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
		}

	}

}
