/*
 * Lets a merchant list, add, edit and delete their goods categories, each with a name and a sort
 * identifier. On creation it fetches the list and shows it in a ListView. Tapping a row stores
 * that row's id, sort value and name in fields and opens a modify/delete chooser, while the
 * toolbar's add item opens the same edit dialog blank. The flag field tells GoodSetDialog and
 * add() which case is active, so it must be set before the dialog opens. Every add, edit or delete
 * that the server accepts with code "0000" triggers a fresh find(), so the list reflects the
 * change.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackFindGoodsBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoGoodsDelBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.GoodsKindList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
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

/**
 * 商家商品类别管理
 */
public class ShopKindsActicity extends MyBaseActivity {

	private ListView lv_kindList;
	/**
	 * Each request stores a new loading dialog here, and its callbacks dismiss whatever this field
	 * holds at that moment. add() and delete() dismiss theirs before calling find(), which then
	 * stores its own.
	 */
	private ShapeLoadingDialog shapeLoadingDialog;
	/**
	 * Replaced by a new list on each successful fetch rather than updated in place.
	 */
	private List<GoodsKindList> kindList = new ArrayList<>();// 商品类别集合
	/**
	 * Set to 1 only by the add menu item and to 0 only by the modify choice; both GoodSetDialog
	 * and add() read it.
	 */
	private int flag = 0;// 0 为修改，1为添加
	/**
	 * Copied from the tapped row and sent for modify and delete; an add sends an empty id instead.
	 */
	private String id = "";// 商品类别的id
	/**
	 * code and name are copied from the tapped row so the modify dialog opens prefilled.
	 */
	private String code = "";// 商品类别的排序方式
	private String name = "";// 商品类别的名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_kinds_acticity);
		PublicWay.activityList.add(this);// 把当前Activity添加到集合中
		initToolbar();
		initView();
	}

	private void initView() {
		lv_kindList = (ListView) findViewById(R.id.lv_kindList);
		find();
	}

	// 商品类别的添加和修改
	private void GoodSetDialog() {
		AlertDialog.Builder mdialog = new AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		// With flag 1 the fields stay empty for a new category; with flag 0 they are filled from
		// the name and code of the last tapped row.
		if (flag == 1) {
			mdialog.setTitle("添加商品类别");
		} else {
			mdialog.setTitle("修改商品类别");
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_kind,
				null);
		mdialog.setView(view);
		final EditText et_kinds = (EditText) view.findViewById(R.id.et_kinds);
		final EditText et_nums = (EditText) view.findViewById(R.id.et_nums);
		if (flag == 0) {
			et_kinds.setText(name);
			et_nums.setText(code);
		}
		mdialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The name is checked before the sort value, so with both blank only the category
				// prompt appears. add() is called with the entered text only when both fields are
				// non-empty.
				if (et_kinds.getText().toString().equals("")) {
					// 消息提示
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_shop_kinds_acticity),
							"请填写商品类别", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(ShopKindsActicity.this,
									R.color.snackbarcolor));
					snackbar.show();
				} else if (et_nums.getText().toString().equals("")) {
					// 消息提示
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_shop_kinds_acticity),
							"请填写排序标识", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(ShopKindsActicity.this,
									R.color.snackbarcolor));
					snackbar.show();
				} else {
					dialog.dismiss();
					// 添加或修改
					add(et_kinds.getText().toString(), et_nums.getText()
							.toString());
				}
			}
		});
		mdialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mdialog.show();
	}

	/**
	 * Offers modify or delete for the row whose values the item click stored. Choosing an entry
	 * acts at once, with no confirm button. Index 0 sets flag to 0 and opens the edit dialog
	 * prefilled, and any other index sends the stored id to delete().
	 */
	private void Dialog() {
		final String[] items = { "修改", "删除" };
		AlertDialog.Builder mdialog = new AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		// The 0 argument only preselects the first entry; the listener fires when the user taps
		// one.
		mdialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					flag = 0;
					GoodSetDialog();
				} else {
					delete(id);
				}
				dialog.dismiss();
			}
		});
		mdialog.show();
	}

	/**
	 * 添加或修改接口
	 */
	private void add(String productTpye, String orderNo) {
		// 提示性弹出框
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		// The GoodsKindList type used for list rows doubles as the request body, carrying userId,
		// the entered name and sort value, and an id.
		GoodsKindList goodsKindList = new GoodsKindList();
		// 获取userId
		SharedPreferences sp = this.getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		goodsKindList.setUserId(userId);
		goodsKindList.setProductTpye(productTpye);
		goodsKindList.setOrderNo(orderNo);
		// For an add (flag 1) the id is sent empty; for a modify, the id stored from the tapped
		// row goes with it.
		if (flag == 1) {
			goodsKindList.setId("");
		} else {
			goodsKindList.setId(id);
		}
		Gson gson = new Gson();
		String params1 = gson.toJson(goodsKindList);
		params.put("appkey", Constant.getAppKey());
		params.put("params", params1);
		kjh.post(Constant.getServiceUrl().concat(
				"/user/addProType"), params,new HttpCallBack() {

			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				shapeLoadingDialog.dismiss();
				try {
					// Same stray-percent escaping as the other replies: a % without two hex digits
					// after it becomes %25 before decoding.
					String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(str1, "utf-8");
					BackRespondBean brb = gson.fromJson(json,
							BackRespondBean.class);
					// On success the list is fetched again rather than patched locally, so the
					// screen shows the server's values and order.
					if (brb.getCode().equals("0000")) {
						find();
					} else {
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_shop_kinds_acticity),
								brb.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(
										ShopKindsActicity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_shop_kinds_acticity),
							"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(
									ShopKindsActicity.this,
									R.color.snackbarcolor));
					snackbar.show();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.activity_shop_kinds_acticity),
						"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(
						ContextCompat.getColor(ShopKindsActicity.this,
								R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	/**
	 * 商品类别列表接口
	 */
	private void find() {
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		// cacheTime is 0 here, in add() and in delete(), unlike the 5 used on the intelligence
		// screen, so a refetch after a change is not served an earlier cached list.
		config.cacheTime = 0;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoUserIdBean goUserIdBean = new GoUserIdBean();
		// 获取userId
		SharedPreferences sp = this.getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		goUserIdBean.setUserId(userId);
		Gson gson = new Gson();
		String params1 = gson.toJson(goUserIdBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", params1);
		kjh.post(Constant.getServiceUrl().concat(
				"/user/findProTypeApp"),
				params, new HttpCallBack() {

					@Override
					public void onSuccess(String str) {
						super.onSuccess(str);
						shapeLoadingDialog.dismiss();
						try {
							String str1 = str.replaceAll(
									"%(?![0-9a-fA-F]{2})", "%25");
							String json = URLDecoder.decode(str1, "utf-8");
							BackRespondBean brb = gson.fromJson(json,
									BackRespondBean.class);
							if (brb.getCode().equals("0000")) {
								try {
									// 解析返回数据中的data字段
									JSONObject jsonObject = new JSONObject(json);
									String data = jsonObject.getString("data");
									BackFindGoodsBean bssb = gson.fromJson(data,
											BackFindGoodsBean.class);
									// A null or empty typeList becomes a new empty list, so the
									// adapter is never given null and an emptied category list
									// clears the screen.
									if (bssb.getTypeList() != null
											&& bssb.getTypeList().size() != 0
											&& !bssb.getTypeList().equals("[]")) {
										kindList = bssb.getTypeList();
									} else {
										kindList = new ArrayList<>();
									}
									// listview显示
									GoodsKindListAdapter goodsKindListAdapter = new GoodsKindListAdapter(
											ShopKindsActicity.this, kindList);
									lv_kindList
											.setAdapter(goodsKindListAdapter);
									lv_kindList
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View itemView, int position,
														long rowId) {
													// The row is read through parent.getItemAtPosition,
													// which goes to the adapter's getItem. Its id, sort
													// value and name are saved in the fields that Dialog
													// and GoodSetDialog rely on.
													id = ((GoodsKindList) parent
															.getItemAtPosition(position))
															.getId();
													code = ((GoodsKindList) parent
															.getItemAtPosition(position))
															.getOrderNo();
													name = ((GoodsKindList) parent
															.getItemAtPosition(position))
															.getProductTpye();
													Dialog();
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A code other than 0000 shows the server's msg text.
								Snackbar snackbar = Snackbar
										.make(findViewById(R.id.activity_shop_kinds_acticity),
												brb.getMsg(), Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(
										ContextCompat.getColor(
												ShopKindsActicity.this,
												R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (Exception e) {
							// Decoding, JSON or Gson failures and a null code all end here with
							// the generic network message.
							e.printStackTrace();
							Snackbar snackbar = Snackbar.make(
									findViewById(R.id.activity_shop_kinds_acticity),
									"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(
									ContextCompat.getColor(
											ShopKindsActicity.this,
											R.color.snackbarcolor));
							snackbar.show();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// KJHttp's error number and message are not shown; the user sees a fixed
						// prompt instead.
						super.onFailure(errorNo, strMsg);
						shapeLoadingDialog.dismiss();
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_shop_kinds_acticity),
								"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(ShopKindsActicity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				});
	}

	/**
	 * 删除接口
	 */
	private void delete(String id) {
		// Runs right after the delete entry is chosen, with the id stored from the tapped row.
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoGoodsDelBean goGoodsDelBean = new GoGoodsDelBean();
		// 获取userId
		SharedPreferences sp = this.getSharedPreferences("TUSOUSOU",
				Context.MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		goGoodsDelBean.setUserId(userId);
		// The body carries only userId and the category id.
		goGoodsDelBean.setId(id);
		Gson gson = new Gson();
		String params1 = gson.toJson(goGoodsDelBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", params1);
		kjh.post(Constant.getServiceUrl().concat(
				"/user/delProType"), params,new HttpCallBack() {

			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				shapeLoadingDialog.dismiss();
				try {
					String str1 = str.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String json = URLDecoder.decode(str1, "utf-8");
					BackRespondBean brb = gson.fromJson(json,
							BackRespondBean.class);
					if (brb.getCode().equals("0000")) {
						find();
					} else {
						Snackbar snackbar = Snackbar.make(
								findViewById(R.id.activity_shop_kinds_acticity),
								brb.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(
								ContextCompat.getColor(
										ShopKindsActicity.this,
										R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(
							findViewById(R.id.activity_shop_kinds_acticity),
							"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(
							ContextCompat.getColor(
									ShopKindsActicity.this,
									R.color.snackbarcolor));
					snackbar.show();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(
						findViewById(R.id.activity_shop_kinds_acticity),
						"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(
						ContextCompat.getColor(ShopKindsActicity.this,
								R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText("类别管理");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	//菜单显示
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the add entry matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS
		// keeps it visible in the toolbar rather than in the overflow menu.
		MenuItem m = menu.add(0, 100, 0, "添加");
		m.setTitle("添加").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		switch (i) {
		case 100:
			// flag must be set to 1 before GoodSetDialog so the dialog opens empty and add() sends
			// an empty id.
			flag = 1;
			GoodSetDialog();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps its own reference to the list passed in, which shadows the activity's kindList. Later
	 * reassignments of the activity field do not reach an existing adapter, which is why find()
	 * builds a new one each time.
	 */
	public class GoodsKindListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		List<GoodsKindList> kindList;

		public GoodsKindListAdapter(Context context,
				List<GoodsKindList> kindList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.kindList = kindList;
		}

		@Override
		public int getCount() {
			return kindList.size();
		}

		@Override
		public Object getItem(int i) {
			return kindList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id; the click handler reads the object through
			// getItem, not through this value.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Rows are recycled: a view is inflated and its TextViews cached in a ViewHolder tag
			// only when no old view is supplied; otherwise the cached holder is reused.
			if (view == null) {
				view = inflater.inflate(R.layout.listview_item_kindlist,
						viewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.tv_kind = (TextView) view.findViewById(R.id.tv_kind);
				viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Appending "" hands setText a String whatever the getter returns, and a null value
			// shows as the text null.
			viewHolder.tv_kind.setText(kindList.get(i).getProductTpye() + "");
			viewHolder.tv_num.setText(kindList.get(i).getOrderNo() + "");

			return view;
		}
	}

	/**
	 * Holds one row's two TextViews so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView tv_kind;
		TextView tv_num;
	}
}
