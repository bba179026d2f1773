/*
 * Shows the signed-in user's address book, fetched page by page from the server, and lets the user
 * pick an entry, delete one with a long press, or open the add screen. The "addressBookType" extra
 * stored in flag decides the title, the list type requested, and which preference keys and static
 * fields of the order screens a pick fills. onResume, swipe refresh and a successful delete reset
 * pageNo to 1 and call addressBook(false), which replaces the adapter's rows. Load-more raises
 * pageNo and calls addressBook(true), which appends rows. If any load fails, endAddressBookLoad
 * stops the indicators and takes a load-more's page number back.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.AddressBook;
import com.garrono.tusousou.bean.BackAddressBookBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoAddressBookBean;
import com.garrono.tusousou.bean.GoDeleteAddressBookBean;
import com.garrono.tusousou.fragment.IndexPickupFragment;
import com.garrono.tusousou.fragment.IndexSendFragment;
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

public class AddressBookActivity extends MyBaseActivity {

	private SwipeRefreshLayout mSwipeRefreshWidget;
	/**
	 * 1-based page number sent with each list request; onLoadMore raises it before the request and
	 * endAddressBookLoad lowers it again if that request fails.
	 */
	private int pageNo=1;
	private int pageSize=10;
	private XListView xlv_addressBook;
	private AddressBookAdapter addressBookAdapter;
	/**
	 * Starts as the adapter's backing list, but every successful response reassigns it to the page
	 * just received, so after a load-more it holds only that page while the adapter holds all rows
	 * shown.
	 */
	private List<AddressBook> addressBookList=new ArrayList<AddressBook>();
	/**
	 * Read once in onCreate with a default of 0; the click handler also handles the values 12 and
	 * 13, and the same value is passed to the add screen.
	 */
	private int flag=0;//0收件  2寄件  3 取件 111我的地址簿
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		PublicWay.activityList.add(this);
		flag=getIntent().getIntExtra("addressBookType", 0);
		initToolbar();
		initView();
	}

	private void initToolbar() {
		Toolbar toolbar=(Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbar_title=(TextView) findViewById(R.id.toolbar_title);
		// Only 2, 3 and 111 get their own title; 0, 12, 13 and any other value fall through to the
		// receiver title.
		if(flag==2){
			toolbar_title.setText("寄件人地址簿");
		}else if(flag==3){
			toolbar_title.setText("取件人地址簿");
		}else if(flag==111){
			toolbar_title.setText("我的地址簿");
		}else{
			toolbar_title.setText("收件人地址簿");
		}
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private void initView() {
		// The swipe layout owns pull-to-refresh, so XListView's own pull refresh is turned off
		// below and its listener's onRefresh stays empty.
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.circle, R.color.maincolor,
                R.color.triangle,R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner=new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);
        xlv_addressBook=(XListView) findViewById(R.id.myReFreshListView1); 
        addressBookAdapter=new AddressBookAdapter(this, addressBookList);
	    SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(addressBookAdapter);
	    animationAdapter.setInitialDelayMillis(500);
	    animationAdapter.setAbsListView(xlv_addressBook);
	    xlv_addressBook.setAdapter(animationAdapter);
	    // Load-more starts enabled and is turned off by addressBook once a page turns out to be
	    // the last or is empty.
	    xlv_addressBook.setPullLoadEnable(true);
	    xlv_addressBook.setPullRefreshEnable(false);//设置是否下拉刷新
	    xlv_addressBook.setXListViewListener(new mXListViewListener());
	    xlv_addressBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen address is shared with the ordering screens through this
				// "CITY_NAME_SELECT" file.
				SharedPreferences.Editor editor = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit();
				// Each branch copies the same six values under keys with its own suffix: name,
				// phone, location as address, detail address, and longitude and latitude as
				// strings. The coordinates also go into static fields of the screen that uses
				// them. For example, flag 2 writes name_ji and longitude_ji and sets
				// IndexSendFragment.ji_longitude.
				if(flag==2){//寄件人地址簿
					editor.putString("name_ji", ((AddressBook) parent.getItemAtPosition(position)).getUserName());
					editor.putString("phone_ji", ((AddressBook) parent.getItemAtPosition(position)).getPhone());
					editor.putString("address_ji", ((AddressBook) parent.getItemAtPosition(position)).getLocation());
					editor.putString("addressDetail_ji", ((AddressBook) parent.getItemAtPosition(position)).getAddress());
					IndexSendFragment.ji_longitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude());
					IndexSendFragment.ji_latitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude());
					editor.putString("longitude_ji", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude()));
					editor.putString("latitude_ji", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude()));
				}else if(flag==3){//取件人地址簿
					editor.putString("name_qu", ((AddressBook) parent.getItemAtPosition(position)).getUserName());
					editor.putString("phone_qu", ((AddressBook) parent.getItemAtPosition(position)).getPhone());
					editor.putString("address_qu", ((AddressBook) parent.getItemAtPosition(position)).getLocation());
					editor.putString("addressDetail_qu", ((AddressBook) parent.getItemAtPosition(position)).getAddress());
					IndexPickupFragment.qu_longitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude());
					IndexPickupFragment.qu_latitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude());
					editor.putString("longitude_qu", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude()));
					editor.putString("latitude_qu", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude()));
				}else if(flag==12){//寄件收件人地址簿
					editor.putString("name_shou_ji", ((AddressBook) parent.getItemAtPosition(position)).getUserName());
					editor.putString("phone_shou_ji", ((AddressBook) parent.getItemAtPosition(position)).getPhone());
					editor.putString("address_shou_ji", ((AddressBook) parent.getItemAtPosition(position)).getLocation());
					editor.putString("addressDetail_shou_ji", ((AddressBook) parent.getItemAtPosition(position)).getAddress());
					IndexSendFragment.ji_shou_longitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude());
					IndexSendFragment.ji_shou_latitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude());
					editor.putString("longitude_shou_ji", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude()));
					editor.putString("latitude_shou_ji", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude()));
				}else if(flag==13){//取件收件人地址簿
					editor.putString("name_shou_qu", ((AddressBook) parent.getItemAtPosition(position)).getUserName());
					editor.putString("phone_shou_qu", ((AddressBook) parent.getItemAtPosition(position)).getPhone());
					editor.putString("address_shou_qu", ((AddressBook) parent.getItemAtPosition(position)).getLocation());
					editor.putString("addressDetail_shou_qu", ((AddressBook) parent.getItemAtPosition(position)).getAddress());
					IndexPickupFragment.qu_shou_longitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude());
					IndexPickupFragment.qu_shou_latitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude());
					editor.putString("longitude_shou_qu", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude()));
					editor.putString("latitude_shou_qu", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude()));
				}else{//物店收件地址簿
					editor.putString("name_shou_store", ((AddressBook) parent.getItemAtPosition(position)).getUserName());
					editor.putString("phone_shou_store", ((AddressBook) parent.getItemAtPosition(position)).getPhone());
					editor.putString("address_shou_store", ((AddressBook) parent.getItemAtPosition(position)).getLocation());
					editor.putString("addressDetail_shou_store", ((AddressBook) parent.getItemAtPosition(position)).getAddress());
					ConfirmStoreOrderActivity.longitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude());
					ConfirmStoreOrderActivity.latitude=String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude());
					editor.putString("longitude_store", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLongitude()));
					editor.putString("latitude_store", String.valueOf(((AddressBook) parent.getItemAtPosition(position)).getLatitude()));
				}
				// commit writes synchronously, so the values are in the file before this screen
				// finishes and the previous screen comes back.
				editor.commit();
            	AddressBookActivity.this.finish();
			}
		});
	    xlv_addressBook.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(final AdapterView<?> parent, View view,
        			final int position, long id) {
        		// Asks for confirmation first; the row's id is read only when the user taps the
        		// positive button, from the position captured at the long press.
        		AlertDialog.Builder builder = new AlertDialog.Builder(AddressBookActivity.this,
        				R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        		builder.setTitle("提示").setMessage("确定要删除这条地址记录吗？");
        		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				deleteAddressBook(((AddressBook) parent.getItemAtPosition(position)).getAddressInfoId());
				}});

				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning true consumes the long press, so the item click that fills the order
				// form does not also fire.
				return true;
			}
		});
	}
	
    @Override
	protected void onResume() {
		super.onResume();
        // This runs on every return to the screen, including after adding an entry in
        // PerfectInformationActivity. It restarts from page 1 and replaces the list with that page.
        xlv_addressBook.setPullLoadEnable(true);
        pageNo=1;
        addressBook(false);
        // Setting the spinner in code does not call the refresh listener, so the load is started
        // by hand just above.
        mSwipeRefreshWidget.setRefreshing(true);
	}

	/**
	 * Requests one page of addresses and updates the list: isAdd true appends the page for
	 * load-more, false replaces all rows. The userId comes from the "TUSOUSOU" preferences and is
	 * an empty string if absent. The bean is sent as JSON in the "params" field next to the app
	 * key. Every success, server-error and failure path stops the spinner and the load-more
	 * footer.
	 */
	private void addressBook(final boolean isAdd){
    	// TIMEOUT is a static field, so this 8-second value applies to every KJHttp request made
    	// after it; cacheTime 0 keeps a stale page from being served from cache.
    	HttpConfig.TIMEOUT=8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime =0;
        KJHttp kjh=new KJHttp(config);
        HttpParams params = new HttpParams();
        GoAddressBookBean goAddressBookBean=new GoAddressBookBean();
        SharedPreferences userInfo = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goAddressBookBean.setUserId(userInfo.getString("userId", ""));
        // Maps flag to the server's list type: 2 to 2, 3 to 3, 111 to 4, and everything else,
        // including 12 and 13, to 1.
        if(flag==2){
        	goAddressBookBean.setType(2);//寄
        }else if(flag==3){
        	goAddressBookBean.setType(3);//取
        }else if(flag==111){
        	goAddressBookBean.setType(4);//个人账户
        }else{
        	goAddressBookBean.setType(1);//收
        }
        goAddressBookBean.setPageNo(pageNo);
        goAddressBookBean.setPageSize(pageSize);
        final Gson gson=new Gson();
        String jsonStr=gson.toJson(goAddressBookBean);
	    params.put("appkey", Constant.getAppKey());
	    params.put("params", jsonStr);
    	kjh.post(Constant.getServiceUrl().concat("/address/addressList"), params, new HttpCallBack() {
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		try {
    				// Escapes each % that does not start a two-hex-digit escape, so URLDecoder
    				// does not reject it; "50%" becomes "50%25" and decodes back to "50%", while
    				// "a%20b" decodes to "a b". URLDecoder also turns '+' into a space.
    				t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"); //正则匹配不含转义字符之后的%  
    				t=URLDecoder.decode(t, "utf-8");
    				// Only code and msg are read here; "0000" marks success. A missing code throws
    				// inside this try, and the outer catch reports it as a network problem.
    				BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
    				if(backRespondBean.getCode().equals("0000")){
    					try {
    						JSONObject jsonObject=new JSONObject(t);
    						// The same decoded text is parsed again to pull out "data", which
    						// carries the list, its count, and the pageNo and pageSize used below.
    						BackAddressBookBean addressBookBean=gson.fromJson(jsonObject.getString("data"), BackAddressBookBean.class);
    						addressBookList=addressBookBean.getAddressList();
    						// A missing list is turned into an empty one so the size checks and
    						// the adapter calls below can run.
    						if(addressBookList==null){
    							addressBookList=new ArrayList<AddressBook>();
    						}
    						// An empty page means nothing is left, so load-more is disabled and
    						// the last-page notice is shown.
    						if(addressBookList==null||addressBookList.size()==0||addressBookList.equals("[]")){
    							xlv_addressBook.setPullLoadEnable(false);
    							Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "已经是最后一页", Snackbar.LENGTH_SHORT);
        						snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
        						snackbar.show();
    						}else{
    							// Last-page test from the values echoed back: with pageSize 10 and
    							// count 20, page 2 gives 20 >= 20 and disables load-more; with
    							// count 21 it gives 20 < 21 and load-more stays on.
    							if((addressBookBean.getPageNo()*addressBookBean.getPageSize())>=addressBookBean.getCount()){
    								xlv_addressBook.setPullLoadEnable(false);
    								Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "已经是最后一页", Snackbar.LENGTH_SHORT);
    								snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
    								snackbar.show();
    							}else{
    								Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "加载成功", Snackbar.LENGTH_SHORT);
    								snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
    								snackbar.show();
    							}
    						}
    						// Appending keeps earlier pages for load-more. Replacing makes the
    						// adapter use this same page list, which later load-mores then append
    						// into.
    						if(isAdd){
    							addressBookAdapter.addList(addressBookList);
    						}else{
    							addressBookAdapter.replaceList(addressBookList);
    						}
    						addressBookAdapter.notifyDataSetChanged();
    						mSwipeRefreshWidget.setRefreshing(false);
    						// Both indicators are stopped, since either the swipe layout or the
    						// list footer may have started this load.
    						xlv_addressBook.stopLoadMore();
    					} catch (Exception e) {
    						e.printStackTrace();
    						// A malformed "data" part ends the load like a failure, so a failed
    						// load-more goes back one page.
    						endAddressBookLoad(isAdd);
    					}
    				}else{
    					endAddressBookLoad(isAdd);
    					Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
    					snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
    					snackbar.show();
    				}
        		} catch (Exception e) {
        			e.printStackTrace();
        			endAddressBookLoad(isAdd);
        			Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
					snackbar.show();
        		}
        	}
        	@Override
       	 	public void onFailure(int errorNo, String strMsg) {
       		 super.onFailure(errorNo, strMsg);
       		 endAddressBookLoad(isAdd);
       		 Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
				snackbar.show();
       	 	}
        });
    }
    
    /**
     * Only load-more requests raise pageNo, so only they are undone. If loading page 3 fails,
     * pageNo goes back to 2 and the next load-more asks for page 3 again. Replace loads leave
     * pageNo at 1.
     */
    private void endAddressBookLoad(boolean isAdd){
    	if(isAdd){
    		pageNo--;
    	}
    	mSwipeRefreshWidget.setRefreshing(false);
    	xlv_addressBook.stopLoadMore();
    }
    
    /**
     * Posts the userId and the entry's addressInfoId to the delete endpoint. Nothing is removed
     * from the adapter here; a failure only shows a message and leaves the list as it was.
     */
    private void deleteAddressBook(String address_id){
    	HttpConfig.TIMEOUT=8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime =0;
        KJHttp kjh=new KJHttp(config);
        HttpParams params = new HttpParams();
        GoDeleteAddressBookBean goDeleteAddressBookBean=new GoDeleteAddressBookBean();
        SharedPreferences userInfo = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        goDeleteAddressBookBean.setUserId(userInfo.getString("userId", ""));
        goDeleteAddressBookBean.setAddressInfoId(address_id);
        final Gson gson=new Gson();
        String jsonStr=gson.toJson(goDeleteAddressBookBean);
	    params.put("appkey", Constant.getAppKey());
	    params.put("params", jsonStr);
    	kjh.post(Constant.getServiceUrl().concat("/address/deleteAddress"), params, new HttpCallBack() {
        	public void onSuccess(String t) {
        		super.onSuccess(t);
        		try {
    				t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"); //正则匹配不含转义字符之后的%  
    				t=URLDecoder.decode(t, "utf-8");
    				BackRespondBean backRespondBean=gson.fromJson(t, BackRespondBean.class);
    				// After a successful delete, the list is reloaded in replace mode so the
    				// removed entry disappears; it restarts from page 1.
    				if(backRespondBean.getCode().equals("0000")){
    					// Load-more is re-enabled because the earlier pages may have disabled it,
    					// and the row count has changed.
    					xlv_addressBook.setPullLoadEnable(true);
    					pageNo=1;
    					addressBook(false);
    					mSwipeRefreshWidget.setRefreshing(true);
    				}else{
    					Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
    					snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
    					snackbar.show();
    				}
        		} catch (Exception e) {
        			e.printStackTrace();
        			Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
					snackbar.show();
        		}
        	}
        	@Override
       	 	public void onFailure(int errorNo, String strMsg) {
       		 super.onFailure(errorNo, strMsg);
       		 Snackbar snackbar=Snackbar.make(findViewById(R.id.activity_address_book), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(AddressBookActivity.this, R.color.snackbarcolor));
				snackbar.show();
       	 	}
        });
    }
    
    /**
     * Swipe refresh goes back to page 1 and replaces the rows; the layout has already shown its
     * spinner.
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
        	xlv_addressBook.setPullLoadEnable(true);
			pageNo =1;
			addressBook(false);
        }
    }
	
	public class mXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Hides the swipe spinner so only the footer shows progress, and moves to the next
			// page before the append request.
			mSwipeRefreshWidget.setRefreshing(false);
			pageNo++;
			addressBook(true);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the one handled in onOptionsItemSelected to open the add screen.
		menu.add(Menu.NONE, 100, Menu.NONE, "添加")
        .setTitle("添加")
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 100:
			// The add screen gets the same type value this screen was opened with.
			Intent intent=new Intent();
			intent.setClass(this, PerfectInformationActivity.class);
			intent.putExtra("perfectInformationType", flag);
			// Every one of these static text fields in both order fragments and the store order
			// screen is reset to an empty string, whatever the flag is, before the add screen
			// starts.
			IndexSendFragment.str_address_ji="";
			IndexSendFragment.str_addressDetail_ji="";
			IndexSendFragment.str_name_ji="";
			IndexSendFragment.str_phone_ji="";
			IndexSendFragment.str_address_shou="";
			IndexSendFragment.str_addressDetail_shou="";
			IndexSendFragment.str_name_shou="";
			IndexSendFragment.str_phone_shou="";
			IndexPickupFragment.str_address_qu="";
			IndexPickupFragment.str_addressDetail_qu="";
			IndexPickupFragment.str_name_qu="";
			IndexPickupFragment.str_phone_qu="";
			IndexPickupFragment.str_address_shou="";
			IndexPickupFragment.str_addressDetail_shou="";
			IndexPickupFragment.str_name_shou="";
			IndexPickupFragment.str_phone_shou="";
			ConfirmStoreOrderActivity.address="";
			ConfirmStoreOrderActivity.addressDetail="";
			ConfirmStoreOrderActivity.name="";
			ConfirmStoreOrderActivity.phone="";
			startActivity(intent);
            break;
		case android.R.id.home://返回
			AddressBookActivity.this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	} 
	
	/**
	 * Holds a row's three text views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	public class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		TextView tv_address;
	}

	/**
	 * Backs the list with a list reference that changes: addList appends into the current list in
	 * place, while replaceList swaps the reference. Item ids are just positions.
	 */
	public class AddressBookAdapter extends BaseAdapter{
		List<AddressBook> addressBookList;
		LayoutInflater inflater;
		Context context;
		public AddressBookAdapter(Context context,List<AddressBook> addressBookList){
			this.context=context;
			inflater = LayoutInflater.from(context);
			this.addressBookList=addressBookList;
		}
		
		/**
		 * Appends into whatever list the adapter holds now; after a replace, that is the list from
		 * the last replace-mode response.
		 */
		public void addList(List<AddressBook> list){
    		addressBookList.addAll(list);
    	}
		
		public void replaceList(List<AddressBook> list){
			addressBookList=list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise the holder saved
			// in its tag is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_addressbook,
						parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Concatenating with "" makes the name text, so a null name shows as "null". The phone
			// gets a "+86" prefix, and the location and detail address are joined with no
			// separator.
			holder.tv_name.setText(""+addressBookList.get(position).getUserName());
			holder.tv_phone.setText("+86"+addressBookList.get(position).getPhone());
			holder.tv_address.setText(addressBookList.get(position).getLocation()+addressBookList.get(position).getAddress());
			return convertView;
		}

	}
}
