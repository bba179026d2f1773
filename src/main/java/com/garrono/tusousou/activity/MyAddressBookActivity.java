/*
 * Shows the user's saved addresses in a paged list split into three tabs, where the chosen tab
 * sets the type sent with each request. A refresh, resume or tab switch resets to page 1 and
 * replaces the list, and scrolling to the bottom fetches the next page and appends it. Every list
 * request goes through addressBook, which shares flag and pageNo with the listeners, so callers
 * must set both before calling. Long-pressing a row asks for confirmation, posts a delete, then
 * reloads page 1. The menu opens PerfectInformationActivity with the current tab's flag.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.AddressBook;
import com.garrono.tusousou.bean.BackAddressBookBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoAddressBookBean;
import com.garrono.tusousou.bean.GoDeleteAddressBookBean;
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
 * @ClassName:MyAddressBookActivity(我的淘-地址类)
 */

public class MyAddressBookActivity extends MyBaseActivity{
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private LinearLayout ll_ji,ll_qu,ll_shou;
	private View v_ji,v_qu,v_shou;
	private XListView xlv_addressBook;
	private AddressBookAdapter addressBookAdapter;
	/**
	 * The adapter starts with this same list object, but each response reassigns this field to the
	 * list just received.
	 */
	private List<AddressBook> addressBookList = new ArrayList<AddressBook>();
	/**
	 * One-based page index: load-more increments it before requesting, and stopLoading undoes that
	 * increment when the append fails.
	 */
	private int pageNo= 1;
	private int pageSize = 10;
	/**
	 * Holds 2, 3 or 1 for the ll_ji, ll_qu and ll_shou tabs; it is sent as the request type and
	 * checked again when a response arrives.
	 */
	private int flag = 2;  //默认显示寄件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address_book);
		// Registers this activity in a shared static list kept by PublicWay.
		PublicWay.activityList.add(this);
		initToolbar();
		initView();
	}

	private void initView() {
		ll_ji=(LinearLayout) findViewById(R.id.ll_ji);
		ll_qu=(LinearLayout) findViewById(R.id.ll_qu);
		ll_shou=(LinearLayout) findViewById(R.id.ll_shou);
		v_ji=(View) findViewById(R.id.v_ji);
		v_qu=(View) findViewById(R.id.v_qu);
		v_shou=(View) findViewById(R.id.v_shou);
		MyClick myclick = new MyClick();
		ll_ji.setOnClickListener(myclick);
		ll_qu.setOnClickListener(myclick);
		ll_shou.setOnClickListener(myclick);
		
		// 下拉刷新
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
		// The four colors cycle in the swipe-down spinner.
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
				R.color.maincolor, R.color.triangle, R.color.maincolor);
		mOnRefreshListrner listrner = new mOnRefreshListrner();
		mSwipeRefreshWidget.setOnRefreshListener(listrner);
		xlv_addressBook=(XListView)findViewById(R.id.myReFreshListView1);
		addressBookAdapter = new AddressBookAdapter(this, addressBookList);
		// The list gets the animating wrapper, so rows enter with an animation after a 500 ms
		// start delay rather than drawing from the bare adapter.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(addressBookAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(xlv_addressBook);
		xlv_addressBook.setAdapter(swingBottomInAnimationAdapter);
		
		/* 设置下拉刷新和加载更多 */
		xlv_addressBook.setPullLoadEnable(true);
		// XListView's own pull-down is off because the surrounding SwipeRefreshLayout handles
		// pull-down, so only its bottom load-more stays active.
		xlv_addressBook.setPullRefreshEnable(false);
		xlv_addressBook.setXListViewListener(new mXListViewListener());
		// A long press opens a confirmation dialog; only the positive button deletes, and it
		// passes the tapped row's addressInfoId.
		xlv_addressBook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){ 
			   @Override 
			   public boolean onItemLongClick(final AdapterView<?> parent, final View view, 
						final int position, long id) 
					{ 
						AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressBookActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
						builder.setTitle("提示");
						builder.setMessage("确定要删除这条地址记录吗？");
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						 
						            @Override
						            public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						                // The row is read through the list view at the
						                // long-pressed position, when the positive button is
						                // clicked.
						                AddressBook addressBook =(AddressBook) parent.getItemAtPosition(position);
						                deleteAddressBook(addressBook.getAddressInfoId());
						            }
						        });
						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						 
						            @Override
						            public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						            }
						        });
						builder.show();
						   // Returning true consumes the long press so no ordinary item click
						   // follows it.
						   return true; 
					} 
			});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// This runs after onCreate and whenever the screen returns, so the first load happens here
		// and any address added on the next screen shows up on return.
		pageNo = 1;
		xlv_addressBook.setPullLoadEnable(true);
		addressBook(false);
		mSwipeRefreshWidget.setRefreshing(true);
	}
	/**
	 * 查询地址列表，同时带有下拉、上拉功能
	 */
	private void addressBook(final boolean isAdd) {
		// TIMEOUT is a static field, so the 8000 ms value applies to every KJHttp request made
		// after this line, not only this one.
		HttpConfig.TIMEOUT=8000;
		HttpConfig config = new HttpConfig();
		// A zero cache time keeps a reload from reusing an earlier response.
		config.cacheTime=0;
		KJHttp kjh = new KJHttp(config);
		final HttpParams params = new HttpParams();
		GoAddressBookBean goAddressBookBean = new GoAddressBookBean();
		// The user id comes from shared preferences; if none is stored, an empty string is sent.
		goAddressBookBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
		// flag maps straight to the type (2, 3, otherwise 1), so any unexpected flag value is sent
		// as type 1.
		if(flag==2){
			goAddressBookBean.setType(2);
		}else if(flag==3){
			goAddressBookBean.setType(3);
		}else{
			goAddressBookBean.setType(1);
		}
		goAddressBookBean.setPageNo(pageNo);
		goAddressBookBean.setPageSize(pageSize);
		final Gson gson = new Gson();
		String jsonString = gson.toJson(goAddressBookBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", jsonString);
		// The tab is captured at request time: if the user switches tabs before the reply, both
		// callbacks see requestFlag != flag and drop the stale response without touching the list
		// or spinners.
		final int requestFlag = flag;
		kjh.post(Constant.getServiceUrl() + "/address/addressList", params, new HttpCallBack() {
			@Override
			public void onSuccess(String Value) {
				super.onSuccess(Value);
				if (requestFlag != flag) {
					return;
				}
				// For example, a body containing "50%off" becomes "50%25off" and decodes back to
				// "50%off", where the bare "%of" would make URLDecoder throw. URLDecoder also
				// turns any '+' into a space.
				try {
					// 先把不成对的“%”转义为“%25”，再解码
					Value = URLDecoder.decode(
							Value.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
							"utf-8");
					BackRespondBean b = gson.fromJson(Value,
							BackRespondBean.class);
					// Only this code leads to parsing the data; any other code stops the spinners
					// and shows the server's msg text.
					if (b.getCode().equals("0000")) {
						try {
							// 得到JSONOject对象
							JSONObject jo = new JSONObject(Value);
							// The data object is pulled out by hand and parsed again as
							// BackAddressBookBean, which holds the page list and the paging
							// fields.
							BackAddressBookBean backAddressBookBean = gson.fromJson(jo.getString("data"), BackAddressBookBean.class);
							addressBookList = backAddressBookBean.getAddressList();
							// A missing list becomes empty, so the add and replace calls below
							// never receive null.
							if (addressBookList == null) {
								addressBookList = new ArrayList<AddressBook>();
							}
							if (addressBookList != null
									&& addressBookList.size() != 0
									&& !addressBookList.equals("[]")) {
								// Example: with pageNo 2, pageSize 10 and count 15, 20 >= 15, so
								// load-more is switched off; with count 25, 20 < 25, so more pages
								// stay loadable.
								if(backAddressBookBean.getPageNo()*backAddressBookBean.getPageSize()>=backAddressBookBean.getCount()){//这种情况下，数据已经是最后一页了
									xlv_addressBook.setPullLoadEnable(false);
									Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "已经是最后一页", Snackbar.LENGTH_SHORT);
									snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
									snackbar.show();
								}else{//这种情况下，数据并不是最后一页，可以继续加载
									Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "加载成功", Snackbar.LENGTH_SHORT); 
									snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
									snackbar.show();
								}
							} else {
								// An empty page also ends paging. On a load-more, pageNo stays at
								// the empty page, but load-more is disabled so it is not requested
								// again.
								xlv_addressBook.setPullLoadEnable(false);
								Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "已经是最后一页", Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
								snackbar.show();
							}
							// 接下来赋值
							if (isAdd) {
								// Appending adds the new page to the adapter's current list;
								// replacing makes the adapter hold the received list object
								// itself.
								addressBookAdapter.addList(addressBookList);
							} else {
								addressBookAdapter.replaceList(addressBookList);
							}
							// The spinner and the footer are stopped together because this
							// callback may finish either a refresh or a load-more.
							addressBookAdapter.notifyDataSetChanged();
							mSwipeRefreshWidget.setRefreshing(false);
							xlv_addressBook.stopLoadMore();
						} catch (Exception e) {
							e.printStackTrace();
							stopLoading(isAdd);
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
							snackbar.show();
						}

					} else {
						stopLoading(isAdd);
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_my_address_book),
								b.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(
										MyAddressBookActivity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					// Decode, Gson or field errors all land here and get the same network-check
					// message as a parse failure.
					e.printStackTrace();
					stopLoading(isAdd);
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_my_address_book),
							"请检查您的网络连接！",
							Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(
									MyAddressBookActivity.this,
									R.color.snackbarcolor));
					snackbar.show();
				}
			}

			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A failed request for a tab that is no longer selected is ignored, so the current
				// tab's spinners stay as they are.
				if (requestFlag != flag) {
					return;
				}
				stopLoading(isAdd);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
				snackbar.show();
			};
		});
	}
	
	/**
	 * Stops both loading indicators. For a failed append it rolls pageNo back: a load-more from
	 * page 2 asks for page 3, then returns to 2, so the next attempt requests page 3 again.
	 */
	private void stopLoading(boolean isAdd) {
		mSwipeRefreshWidget.setRefreshing(false);
		xlv_addressBook.stopLoadMore();
		if (isAdd) {
			// The decrement is only for appends, because refreshes already set pageNo to 1 before
			// requesting.
			pageNo--;
		}
	}
	
	/**
	 * 删除地址记录
	 */
	private void deleteAddressBook(final String addressInfoId) {
		// Posts the delete with the same appkey and params form and the same decode step as the
		// list request, but without a tab guard or page rollback.
		HttpConfig.TIMEOUT=8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime=0;
		KJHttp kjh = new KJHttp(config);
		final HttpParams params = new HttpParams();
		GoDeleteAddressBookBean goDeleteAddressBookBean = new GoDeleteAddressBookBean();
		goDeleteAddressBookBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
		goDeleteAddressBookBean.setAddressInfoId(addressInfoId);
		final Gson gson = new Gson();
		String jsonString = gson.toJson(goDeleteAddressBookBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", jsonString);
		kjh.post(Constant.getServiceUrl() + "/address/deleteAddress", params, new HttpCallBack() {
			@Override
			public void onSuccess(String Value) {
				super.onSuccess(Value);
				try {
					// 先把不成对的“%”转义为“%25”，再解码
					Value = URLDecoder.decode(
							Value.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
							"utf-8");
					BackRespondBean b = gson.fromJson(Value,
							BackRespondBean.class);
					if (b.getCode().equals("0000")) {
						// After a delete, the current tab is reloaded from page 1 with load-more
						// re-enabled and the spinner showing, just as a manual refresh would.
						pageNo = 1;
						xlv_addressBook.setPullLoadEnable(true);
						addressBook(false);
						mSwipeRefreshWidget.setRefreshing(true);
					} else {
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_my_address_book),
								b.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(
										MyAddressBookActivity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_my_address_book),
							"请检查您的网络连接！",
							Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(
									MyAddressBookActivity.this,
									R.color.snackbarcolor));
					snackbar.show();
				}
			}

			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_my_address_book), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyAddressBookActivity.this, R.color.snackbarcolor));
				snackbar.show();
			};
		});
	}
	/**
	 * @ClassName: AddressBookAdapter(地址列表填充类)
	 */

	public class AddressBookAdapter extends BaseAdapter {
		/**
		 * Renders the rows from whichever list it currently holds; getCount and getItem both read
		 * that list.
		 */
		LayoutInflater inflater;
		Context context;
		List<AddressBook> addressBookList;

		public AddressBookAdapter(Context context,
				List<AddressBook> addressBookList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.addressBookList = addressBookList;
		}

		/**
		 * Appends into the held list; once replaceList has run, that list is the one the latest
		 * refresh received.
		 */
		public void addList(List<AddressBook> addressBookList) {
			this.addressBookList.addAll(addressBookList);
		}

		/**
		 * Only the reference is swapped; the caller must still call notifyDataSetChanged, as
		 * addressBook does.
		 */
		public void replaceList(List<AddressBook> addressBookList) {
			this.addressBookList = addressBookList;
		}

		@Override
		public int getCount() {
			return addressBookList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressBookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id, so ids change whenever rows are replaced or
			// deleted.
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when no recycled one is given; recycled views keep
			// their looked-up TextViews in the tag, so the setText calls below always overwrite
			// earlier content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_addressbook, parent, false);
				holder = new ViewHolder();
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone=(TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(""+addressBookList.get(position).getUserName());
			// The phone number is shown with a +86 prefix, and the address line joins location and
			// address with no separator.
			holder.tv_phone.setText("+86"+addressBookList.get(position).getPhone());
			holder.tv_address.setText(addressBookList.get(position).getLocation()+addressBookList.get(position).getAddress());
			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of one row view.
	 */
	public class ViewHolder {
		TextView tv_name,tv_phone,tv_address;
		  
	}
	/**
	 * @ClassName: mOnRefreshListrner
	 * @Description:下拉刷新监听
	 */

	public class mOnRefreshListrner implements
			SwipeRefreshLayout.OnRefreshListener {
		/**
		 * A swipe-down re-enables load-more and replaces the list with page 1 of the current tab.
		 */
		@Override
		public void onRefresh() {
			xlv_addressBook.setPullLoadEnable(true);
			pageNo = 1;
			addressBook(false);
		}
	}
	/**
	 * @ClassName: mXListViewListener(上拉加载更多监听)
	 */

	public class mXListViewListener implements
			XListView.IXListViewListener {
		/**
		 * Left empty because pull-down on the XListView is disabled in initView.
		 */
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Clears any swipe spinner, then asks for the next page as an append; a failure undoes
			// the increment in stopLoading.
			mSwipeRefreshWidget.setRefreshing(false);
			pageNo++;
			addressBook(true);
		}
	}
	/**
	 * @ClassName: MyClick(寄件/取件/收件切换的点击事件)
	 */

	public class MyClick implements View.OnClickListener {

		/**
		 * Each tab marks its own indicator, sets flag, resets to page 1 and reloads; flag must
		 * change before addressBook, since it is read both to build the request and in the
		 * stale-response check.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_ji:
				v_ji.setVisibility(View.VISIBLE);
				v_qu.setVisibility(View.INVISIBLE);
				v_shou.setVisibility(View.INVISIBLE);
				flag = 2;
				pageNo = 1;
				addressBook(false);
				mSwipeRefreshWidget.setRefreshing(true);
				xlv_addressBook.setPullLoadEnable(true);
				break;
			case R.id.ll_qu:
				v_qu.setVisibility(View.VISIBLE);
				v_ji.setVisibility(View.INVISIBLE);
				v_shou.setVisibility(View.INVISIBLE);
				flag = 3;
				pageNo = 1;
				addressBook(false);
				mSwipeRefreshWidget.setRefreshing(true);
				xlv_addressBook.setPullLoadEnable(true);
				break;
			case R.id.ll_shou:
				v_shou.setVisibility(View.VISIBLE);
				v_qu.setVisibility(View.INVISIBLE);
				v_ji.setVisibility(View.INVISIBLE);
				flag = 1;
				pageNo = 1;
				addressBook(false);
				mSwipeRefreshWidget.setRefreshing(true);
				xlv_addressBook.setPullLoadEnable(true);
				break;
			}
		}
	}
	/**
	 * The toolbar's own title is blanked, and the text is shown in the separate toolbar_title
	 * view.
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText("我的地址簿");
		toolbar.setBackgroundResource(R.color.toolbarcolor);// 设置toolbar的背景色
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "添加" item uses id 100 and is always shown as an action.
		menu.add(0, 100, 0, "添加")
				.setTitle("添加")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	};
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// case 100 matches the id given in onCreateOptionsMenu.
		switch (id) { // 注意这里不是R.id...
		case 100:
			Intent intent = new Intent();
			intent.setClass(MyAddressBookActivity.this, PerfectInformationActivity.class);
			// Passes the current flag (1, 2 or 3) so the next screen knows which tab is selected.
			intent.putExtra("perfectInformationType", flag);
			startActivity(intent);
			break;
		case android.R.id.home:
			this.finish();
			break;
		}
		// The super call runs for every item, including the handled ones.
		return super.onOptionsItemSelected(item);
	}
}
