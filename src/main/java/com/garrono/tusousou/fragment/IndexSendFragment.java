/*
 * Runs a screen for placing a send-order: it shows sender (_ji) and recipient (_shou) details, an
 * item type, a weight and a vehicle, then posts an order. onResume reloads both parties from the
 * CITY_NAME_SELECT preferences each time the screen comes back, and falls back to MainActivity's
 * location for the sender address. Weight comes from a dialog, and the vehicle from a server list
 * fetched by getMethods and shown by showSelectVehicleDialog. The bt_order handler checks its
 * conditions in a fixed order: login, unpaid order, sender, recipient, weight, vehicle. Only when
 * all pass does order() post and open ConfirmOrderActivity. The static toolsId and toolsName carry
 * the vehicle choice between the dialog, the order request and onDestroy.
 */
package com.garrono.tusousou.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.R;
import com.garrono.tusousou.activity.AddressBookActivity;
import com.garrono.tusousou.activity.ConfirmOrderActivity;
import com.garrono.tusousou.activity.LoginActivity;
import com.garrono.tusousou.activity.MainActivity;
import com.garrono.tusousou.activity.MyOrderActivity;
import com.garrono.tusousou.activity.PerfectInformationActivity;
import com.garrono.tusousou.adapter.AllVehicleMethodAdapter;
import com.garrono.tusousou.bean.BackAllToolsBean;
import com.garrono.tusousou.bean.BackOrderBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoOrderBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.CommonUtil;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.utils.ToastUtil;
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

import static android.content.Context.MODE_PRIVATE;

/**
 * ClassName: IndexSendFragment
 * Function: 首页代寄件
 */
public class IndexSendFragment extends MyBaseFragment {
	/**
	 * Root of the inflated layout; every findViewById and every Snackbar anchor
	 * (rl_indexSendFragment) goes through it.
	 */
	private View view;
	private TextView tv_name_ji,tv_phone_ji,tv_name_shou,tv_phone_shou,tv_shipinyinliao,tv_xianhua,
	tv_wenjian,tv_shuiguo,tv_qita,tv_address_shou,tv_addBook_ji,tv_addBook_shou;
	/**
	 * Static, so it holds the label from the most recently created view of any instance of this
	 * class.
	 */
	public static TextView tv_address_ji;
	private ImageView iv_plus, iv_minus;
	private EditText et_weight;
	/**
	 * Static like tv_address_ji; it refers to the button of the last view built by initView.
	 */
	public static Button bt_order;//一键下单
	/**
	 * Kept in step with et_weight by the TextWatcher and the plus and minus buttons. order() does
	 * not send it; it sends select_weight.
	 */
	private int weight = 1;//托寄物重量
	/**
	 * Starts at 5, the value MyClick gives tv_qita, so the item type defaults to that option.
	 * MyClick sets 1 to 5 and order() sends it as commoditiesType.
	 */
	private int mailingType = 5;//托寄物类型
	private RelativeLayout rl_bg_ji,rl_bg_shou;
	/**
	 * Editor on CITY_NAME_SELECT, the same file onResume reads; MyClick writes the current values
	 * through it before opening PerfectInformationActivity.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Filled from CITY_NAME_SELECT on every onResume; empty until then.
	 */
	public static String str_name_ji="",str_phone_ji="",str_address_ji="",str_addressDetail_ji="",
			str_name_shou="",str_phone_shou="",str_address_shou="",str_addressDetail_shou="";//寄件人、收件人姓名，电话，地址
	/**
	 * Sender coordinates as strings. They come from the saved _ji keys when a sender address is
	 * stored, or otherwise from MainActivity.longitude and latitude.
	 */
	public static String ji_longitude="",ji_latitude="";
	/**
	 * Recipient coordinates. They are only set when a recipient address is stored, so otherwise
	 * they keep their previous value, which starts as "".
	 */
	public static String ji_shou_longitude="",ji_shou_latitude="";
	private TextView tv_select_weight;//选择重量
	private TextView tv_select_vehicle;//选择交通工具
	/**
	 * Replaced on each successful getMethods response; the grid dialog reads it by position.
	 */
	private List<BackAllToolsBean.UserToolsBean>  myUserToolsList = new ArrayList<>();//车辆列表
	private ShapeLoadingDialog shapeLoadingDialog;
	private AllVehicleMethodAdapter gvAdapter;//车辆适配器
	/**
	 * 0 means no weight has been confirmed yet, and bt_order refuses to order until the weight
	 * dialog's confirm sets it.
	 */
	private int select_weight = 0;//选择重量
	/**
	 * Set by a grid click in the vehicle dialog and cleared by its cancel button and by onDestroy.
	 * bt_order requires both to be non-empty.
	 */
	public static String toolsId = "",toolsName="";//交通工具信息
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params come from whatever container the
		// fragment is attached to.
		view = inflater.inflate(R.layout.fragment_jijian,null);
		PublicWay.activityList.add(getActivity());
		// This instance serves getMethods; order() creates its own replacement, and later calls
		// then use that one.
		shapeLoadingDialog = new ShapeLoadingDialog(getActivity());
		initView();
		return view;
	}
	/**
	 * Binds every widget from view, so it must run after inflation. It installs the weight
	 * TextWatcher and routes all clicks through one MyClick.
	 */
	private void initView() {
		editor = getActivity().getSharedPreferences("CITY_NAME_SELECT",
				MODE_PRIVATE).edit();
		rl_bg_ji = (RelativeLayout)view.findViewById(R.id.rl_bg_ji);
		rl_bg_shou = (RelativeLayout)view.findViewById(R.id.rl_bg_shou);
		tv_name_ji = (TextView)view.findViewById(R.id.tv_name_ji);
		tv_phone_ji = (TextView)view.findViewById(R.id.tv_phone_ji);
		tv_address_ji = (TextView)view.findViewById(R.id.tv_address_ji);
		tv_addBook_ji = (TextView)view.findViewById(R.id.tv_addBook_ji);
		tv_name_shou = (TextView)view.findViewById(R.id.tv_name_shou);
		tv_phone_shou = (TextView)view.findViewById(R.id.tv_phone_shou);
		tv_address_shou = (TextView)view.findViewById(R.id.tv_address_shou);
		tv_addBook_shou = (TextView)view.findViewById(R.id.tv_addBook_shou);
		tv_shipinyinliao = (TextView)view.findViewById(R.id.tv_shipinyinliao);
		tv_xianhua = (TextView)view.findViewById(R.id.tv_xianhua);
		tv_wenjian = (TextView)view.findViewById(R.id.tv_wenjian);
		tv_shuiguo = (TextView)view.findViewById(R.id.tv_shuiguo);
		tv_qita = (TextView)view.findViewById(R.id.tv_qita);
		iv_minus = (ImageView)view.findViewById(R.id.iv_minus);
		iv_plus = (ImageView)view.findViewById(R.id.iv_plus);
		et_weight = (EditText)view.findViewById(R.id.et_weight);
		bt_order = (Button)view.findViewById(R.id.bt_order);
		// Normalises typed weight. Empty text or text starting with "0" becomes "1"; anything else
		// is parsed into weight.
		et_weight.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Example: typing "05" or clearing the field sets "1". That setText fires this
				// watcher again with "1", which then parses to weight = 1.
				if (et_weight.getText().toString().startsWith("0") || et_weight.getText().toString().equals("")){
					et_weight.setText("1");
					weight = 1;
				} else {
					weight = Integer.parseInt(et_weight.getText().toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		tv_select_weight = (TextView)view.findViewById(R.id.tv_select_weight);
		tv_select_vehicle =  (TextView)view.findViewById(R.id.tv_select_vehicle);
		// One listener instance serves every clickable view and dispatches on the view id.
		MyClick click = new MyClick();
		rl_bg_ji.setOnClickListener(click);
		rl_bg_shou.setOnClickListener(click);
		tv_addBook_ji.setOnClickListener(click);
		tv_addBook_shou.setOnClickListener(click);
		tv_shipinyinliao.setOnClickListener(click);
		tv_xianhua.setOnClickListener(click);
		tv_wenjian.setOnClickListener(click);
		tv_shuiguo.setOnClickListener(click);
		tv_qita.setOnClickListener(click);
		iv_minus.setOnClickListener(click);
		iv_plus.setOnClickListener(click);
		bt_order.setOnClickListener(click);
		tv_select_weight.setOnClickListener(click);
		tv_select_vehicle.setOnClickListener(click);
	}
	/**
	 * 获取配送方式
	 */
	private void getMethods() {
		// Blocks the screen while the vehicle list loads; every result path below dismisses it.
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// TIMEOUT is assigned on the class, not on httpConfig, so it affects every request made
		// through the library after this point.
		HttpConfig.TIMEOUT = 8000;
		HttpConfig httpConfig=new HttpConfig();
		httpConfig.cacheTime = 0;
		KJHttp kjh = new KJHttp(httpConfig);
		HttpParams params = new HttpParams();
		GoUserIdBean goUserIdBean = new GoUserIdBean();
		// Falls back to "" when no userId has been stored.
		goUserIdBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
		final Gson gson = new Gson();
		String goUserJson = gson.toJson(goUserIdBean);
		// The request is a form with two fields: the app key and the request bean serialised to
		// JSON.
		params.put("appkey", Constant.getAppKey());
		params.put("params", goUserJson);
		String url = Constant.getServiceUrl().concat("/distools/getAllToolsList");
		kjh.post(url, params,new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					System.out.println("获取配送方式----返回值："+t);
					// URLDecoder throws on a '%' not followed by two hex digits, so each such '%'
					// is first escaped to "%25". Example: "100%" becomes "100%25", then decodes
					// back to "100%". Decoding also turns any '+' into a space.
					String codeDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
					BackRespondBean respondBean = gson.fromJson(codeDecode, BackRespondBean.class);
					// "0000" is the success code. Any other code shows the server's msg, and a
					// null code throws into the outer catch.
					if (respondBean.getCode().equals("0000")){
						try {
							shapeLoadingDialog.dismiss();
							JSONObject jsonObject = new JSONObject(codeDecode);
							// The payload sits under the "data" key and is parsed a second time
							// into BackAllToolsBean.
							BackAllToolsBean backAllToolsBean = gson.fromJson(jsonObject.getString("data"), BackAllToolsBean.class);
							myUserToolsList = backAllToolsBean.getList();
							// A null or empty list shows an error instead of opening an empty
							// vehicle dialog.
							if (myUserToolsList != null && myUserToolsList.size() > 0){
								showSelectVehicleDialog(myUserToolsList);
							} else {
								Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "获取数据失败,请重试!", Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							shapeLoadingDialog.dismiss();
							Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
							snackbar.show();
						}
					} else {
						shapeLoadingDialog.dismiss();
						Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e){
					e.printStackTrace();//有可能输入编码异常
					shapeLoadingDialog.dismiss();
					Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
					snackbar.show();
				}
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				System.out.println("首页接口----返回值："+strMsg);
				// Once the fragment is detached, getActivity() is null and the Snackbar colour
				// lookup cannot run, so it stops after dismissing the dialog.
				if (getActivity() == null) {
					return;
				}
				Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each key is re-read on every resume, so values written to CITY_NAME_SELECT while another
		// screen was on top appear when this one returns.
		str_name_ji=getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("name_ji", "");
		str_phone_ji = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("phone_ji", "");
		str_address_ji = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("address_ji", "");
		str_addressDetail_ji = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("addressDetail_ji", "");
		//收
		str_name_shou=getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("name_shou_ji", "");
		str_phone_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("phone_shou_ji", "");
		str_address_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("address_shou_ji", "");
		str_addressDetail_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
				.getString("addressDetail_shou_ji", "");
		// A stored sender address fills all three labels. Without one, only the address label and
		// coordinates come from MainActivity, and the name and phone labels keep their layout
		// text.
		if (!"".equals(str_address_ji)){
			tv_name_ji.setText(str_name_ji);
			// The "+86" prefix makes a full 11-digit phone 14 characters long, which is what the
			// length check in bt_order relies on.
			tv_phone_ji.setText("+86"+str_phone_ji);
			tv_address_ji.setText(str_address_ji + str_addressDetail_ji);
			ji_longitude = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
			.getString("longitude_ji", "");
			ji_latitude = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
			.getString("latitude_ji", "");
		} else {
			// When MainActivity has no location either, the address label and coordinates keep
			// whatever they held before.
			if (MainActivity.address_location != null){
				tv_address_ji.setText(MainActivity.address_location);
				ji_longitude = String.valueOf(MainActivity.longitude);
				ji_latitude = String.valueOf(MainActivity.latitude);
			}
		}
		// Recipient has no fallback; with no stored address its labels keep their layout
		// placeholders, which bt_order rejects.
		if (!"".equals(str_address_shou)) {
			tv_name_shou.setText(str_name_shou);
			tv_phone_shou.setText("+86"+str_phone_shou);
			tv_address_shou.setText(str_address_shou + str_addressDetail_shou);
			ji_shou_longitude = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
					.getString("longitude_shou_ji", "");
			ji_shou_latitude = getActivity().getSharedPreferences("CITY_NAME_SELECT",MODE_PRIVATE)
					.getString("latitude_shou_ji", "");
		}
	}

	/**
	 * Counter used by the weight dialog's plus and minus. It is a field, so the last value
	 * survives between openings of the dialog; 0 means never opened and becomes 1 on first show.
	 */
	private int middle_num = 0;//重量
	/**
	 * 选择重量弹出框
	 */
	private void showSelectDialog(){
		// Builds a fresh dialog on each call. Its counter starts from middle_num, and only confirm
		// copies the value into select_weight.
		View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_weight, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(inflate).create();
		TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);//确定
		TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);//取消
		ImageView iv_minus = (ImageView) inflate.findViewById(R.id.iv_minus);//减少
		ImageView iv_plus = (ImageView) inflate.findViewById(R.id.iv_plus);//增加
		final TextView tv_input_weight = (TextView) inflate.findViewById(R.id.tv_input_weight);//输入框
		if (middle_num == 0){
			middle_num = 1;
			tv_input_weight.setText("1");
		} else {
			tv_input_weight.setText(middle_num+"");
		}
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm rejects values below 1. Otherwise it stores the number and shows it with
				// "kg"; for example 3 becomes "3kg" in orange.
				if (Integer.parseInt(tv_input_weight.getText().toString()) < 1){
					ToastUtil.showToast(getActivity(),"不能小于1kg");
				} else {
					select_weight = Integer.parseInt(tv_input_weight.getText().toString());
					tv_select_weight.setText(tv_input_weight.getText().toString() + "kg");
					tv_select_weight.setTextColor(Color.parseColor("#FF9F04"));
					dialog.dismiss();
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// Together with plus, this keeps the counter within 1 to 99: minus refuses at 1 or below,
		// plus refuses at 99 or above.
		iv_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Integer.parseInt(tv_input_weight.getText().toString()) <= 1){
					ToastUtil.showToast(getActivity(),"不能小于1kg");
				} else {
					middle_num--;
					tv_input_weight.setText(String.valueOf(middle_num));
				}
			}
		});
		iv_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Integer.parseInt(tv_input_weight.getText().toString()) >= 99){
					ToastUtil.showToast(getActivity(),"不能大于99kg");
				} else {
					middle_num++;
					tv_input_weight.setText(String.valueOf(middle_num));
				}
			}
		});
		// The window attributes are changed after show(). The transparent background lets the
		// layout's own background show.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(dw);
		// Example: a 1080-pixel-wide screen gives a dialog width of (int)(1080 * 0.85) = 918.
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
	}

	/**
	 * 选择车辆交通工具
	 */
	private void showSelectVehicleDialog(final List<BackAllToolsBean.UserToolsBean> myUserToolsList){
		// Shows the list as a grid. A tap stores the id and name at once; confirm only copies
		// toolsName onto the label.
		View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_vehicle, null, false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(inflate).create();
		TextView tv_confirm = (TextView) inflate.findViewById(R.id.tv_confirm);//确定
		TextView tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);//取消
		final TextView tv_desc = (TextView) inflate.findViewById(R.id.tv_desc);//车辆描述信息
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no cell was tapped in this dialog, the label gets whatever toolsName already
				// held, which may be "" or an earlier choice.
				dialog.dismiss();
				tv_select_vehicle.setText(toolsName);
				tv_select_vehicle.setTextColor(Color.parseColor("#FF9F04"));
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Clears the static choice, so bt_order blocks until a vehicle is picked again.
				toolsName = "";
				toolsId = "";
			}
		});
		GridView gridView = (GridView) inflate.findViewById(R.id.gv_select_vehicle);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes the same list that was handed to the adapter, so the
				// description, id and name all belong to the tapped cell.
				tv_desc.setText(myUserToolsList.get(i).getDescribing());
				toolsId = myUserToolsList.get(i).getId();
				toolsName = myUserToolsList.get(i).getToolsName();
				// Marks the tapped cell as selected so its selected-state drawable can apply.
				view.setSelected(true);
			}
		});
		// A new adapter is built for each dialog from the list just fetched.
		gvAdapter =  new AllVehicleMethodAdapter(getActivity(),myUserToolsList);
		gridView.setAdapter(gvAdapter);
		gvAdapter.notifyDataSetChanged();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(dw);
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		p.gravity = Gravity.CENTER;
		window.setAttributes(p);
	}
	/**
	 * 动态设置GridView的高度
	 * @param gv gridView 控件
	 * @param userToolsList 车辆列表数据
     */
	public void setGridViewHeight(GridView gv,List<BackAllToolsBean.UserToolsBean> userToolsList){
		// Height steps by item count: up to 4 gives 60dp, 5 to 6 gives 100dp, 7 to 8 gives 130dp,
		// and more gives 160dp. Example: 5 items give 100dp, converted to pixels by
		// CommonUtil.dip2px.
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		if (userToolsList.size() <= 4){
			params.height = CommonUtil.dip2px(getActivity(),60.0F);
		} else if(userToolsList.size() > 4 && userToolsList.size() <= 6) {
			params.height = CommonUtil.dip2px(getActivity(),100.0F);
		} else if (userToolsList.size() > 6 && userToolsList.size() <= 8){
			params.height = CommonUtil.dip2px(getActivity(),130.0F);
		} else {
			params.height = CommonUtil.dip2px(getActivity(),160.0F);
		}
		gv.setLayoutParams(params);
	}
	/**
	 * 点击某一个个体，其余全部自动关闭
	 */
	private void closeIcon() {
		// Sets all five type buttons to their _dark icons. Each type case in MyClick calls this
		// first and then lights only its own button, so exactly one appears selected.
		tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(getActivity(),
				R.mipmap.yinliao_dark), null, null);
		tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(getActivity(),R.mipmap.xianhua_dark)
				, null, null);
		tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.wenjian_dark)
				, null, null);
		tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.shuiguo_dark)
				, null, null);
		tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.qita_dark)
				, null, null);

	}
	/**
	 * Central click handler. Screens that need an account first check isLogin in TUSOUSOU and send
	 * the user to LoginActivity otherwise.
	 */
	public class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_bg_ji://添加寄件人信息
					// isLogin defaults to 2 when absent, and only the value 1 counts as logged in.
					if (getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin",2) == 1){//已登录
						Intent intent=new Intent(getActivity(),PerfectInformationActivity.class);
						// Type 2 marks the sender flow and 12 the recipient flow; the address book
						// cases below use the same two numbers.
						intent.putExtra("perfectInformationType",2);
						// The current values are written back to CITY_NAME_SELECT with a
						// synchronous commit before the next screen starts, so they are on disk
						// when it opens.
						editor.putString("name_ji", str_name_ji);
						editor.putString("phone_ji", str_phone_ji);
						editor.putString("address_ji", str_address_ji);
						editor.putString("addressDetail_ji", str_addressDetail_ji);
						editor.commit();
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.rl_bg_shou://添加收件人信息
					if (getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin",2) == 1){//已登录
						Intent intent1=new Intent(getActivity(),PerfectInformationActivity.class);
						intent1.putExtra("perfectInformationType",12);
						editor.putString("name_shou_ji", str_name_shou);
						editor.putString("phone_shou_ji", str_phone_shou);
						editor.putString("address_shou_ji", str_address_shou);
						editor.putString("addressDetail_shou_ji", str_addressDetail_shou);
						editor.commit();
						startActivity(intent1);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.tv_addBook_ji:
					if (getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin",2) == 1){
						//已登录
						Intent intent = new Intent(getActivity(),AddressBookActivity.class);
						intent.putExtra("addressBookType",2);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.tv_addBook_shou:
					if (getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin",2) == 1){
						//已登录
						Intent intent = new Intent(getActivity(),AddressBookActivity.class);
						intent.putExtra("addressBookType",12);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				// Item type values: tv_shipinyinliao 1, tv_xianhua 2, tv_wenjian 3, tv_shuiguo 4,
				// tv_qita 5.
				case R.id.tv_shipinyinliao:
					mailingType = 1;
					closeIcon();
					tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null,
							ContextCompat.getDrawable(getActivity(), R.mipmap.yinliao_light), null, null);
					break;
				case R.id.tv_xianhua:
					mailingType = 2;
					closeIcon();
					tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null,ContextCompat.getDrawable(getActivity(), R.mipmap.xianhua_light)
							, null, null);
					break;
				case R.id.tv_wenjian:
					mailingType = 3;
					closeIcon();
					tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.wenjian_light)
							, null, null);
					break;
				case R.id.tv_shuiguo:
					mailingType = 4;
					closeIcon();
					tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.shuiguo_light)
							, null, null);
					break;
				case R.id.tv_qita:
					mailingType = 5;
					closeIcon();
					tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(),R.mipmap.qita_light)
							, null, null);
					break;
				case R.id.iv_minus://减号
					// Both buttons parse et_weight directly and keep it within 1 to 99. The
					// setText that follows also runs the TextWatcher, which stores the same number
					// in weight.
					if (Integer.parseInt(et_weight.getText().toString()) <= 1) {
						Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "不能小于1kg", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
						snackbar.show();
					} else {
						weight = Integer.parseInt(et_weight.getText().toString());
						weight--;
						et_weight.setText(String.valueOf(weight));
					}
					break;
				case R.id.iv_plus://加号
					if (Integer.parseInt(et_weight.getText().toString()) >= 99) {
						Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "不能大于99kg", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
						snackbar.show();
					} else {
						weight = Integer.parseInt(et_weight.getText().toString());
						weight++;
						et_weight.setText(String.valueOf(weight));
					}
					break;
				case R.id.bt_order:
					// Checks run in a fixed order, and the first failure shows its message and
					// stops: login, unpaid order, sender, recipient, weight, vehicle.
					if (getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("isLogin", 2) == 1) {//已登录
						// When isNotPay is "1", the user is sent to MyOrderActivity and no new
						// order is placed.
						if (getActivity().getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("isNotPay","").equals("1")){
							//去待支付页面
							Intent intent=new Intent();
							intent.setClass(getActivity(), MyOrderActivity.class);
							startActivity(intent);
						} else {
							// Each label fails if it still shows its placeholder text or is empty,
							// and a phone also fails if it is shorter than 14 characters, the
							// length of "+86" plus 11 digits.
							if ((tv_name_ji.getText().toString().equals("寄件人姓名") || "".equals(tv_name_ji.getText().toString()))
									||(tv_phone_ji.getText().toString().equals("寄件人电话") || tv_phone_ji.getText().toString().length() < 14)
									|| (tv_address_ji.getText().toString().equals("寄件人地址") || "".equals(tv_address_ji.getText().toString()))) {
								Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "请完善寄件人信息", Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
								snackbar.show();
							} else {
								if ((tv_name_shou.getText().toString().equals("收件人姓名") || "".equals(tv_name_shou.getText().toString()))
										|| (tv_phone_shou.getText().toString().equals("收件人电话") || tv_phone_shou.getText().toString().length() < 14)
										|| (tv_address_shou.getText().toString().equals("收件人地址") || "".equals(tv_address_shou.getText().toString()))) {
									Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "请完善收件人信息", Snackbar.LENGTH_SHORT);
									snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
									snackbar.show();
								} else {
									//去下单
									if (select_weight == 0){//选择重量为0
										Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "请选择托寄物重量", Snackbar.LENGTH_SHORT);
										snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
										snackbar.show();
									} else {
										// Both parts of the vehicle choice must be set; the cancel
										// button and onDestroy clear them together.
										if (toolsId.equals("") || toolsName.equals("")){//交通工具没选
											Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "请选择交通工具", Snackbar.LENGTH_SHORT);
											snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
											snackbar.show();
										} else {
											order();
										}
									}
								}
							}
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.tv_select_weight://选择重量
					showSelectDialog();
					break;
				case R.id.tv_select_vehicle://选择车辆
					// The vehicle list is fetched from the server on every tap; nothing is cached
					// between taps.
					getMethods();
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 代寄件下单
	 */
	private void order() {
		// Replaces the field's dialog, so later getMethods calls show and dismiss this new
		// instance.
		shapeLoadingDialog = new ShapeLoadingDialog(getActivity());
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig httpConfig=new HttpConfig();
		httpConfig.cacheTime = 0;
		KJHttp kjh = new KJHttp(httpConfig);
		HttpParams params = new HttpParams();
		GoOrderBean goOrderBean = new GoOrderBean();
		goOrderBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId",""));
		// Order type 1 is sent here and passed again as the orderType extra to
		// ConfirmOrderActivity.
		goOrderBean.setOrderType(1);
		goOrderBean.setLongitude_ji(ji_longitude);
		goOrderBean.setLatitude_ji(ji_latitude);
		goOrderBean.setLongitude_shou(ji_shou_longitude);
		goOrderBean.setLatitude_shou(ji_shou_latitude);
		goOrderBean.setSenderName(tv_name_ji.getText().toString());
		// The phone label carries the "+86" prefix added in onResume, so characters 3 to 13 give
		// the 11-digit number; for example "+86" followed by 11 digits is 14 characters long. Any
		// shorter text, such as a phone that was never loaded, is stopped by the check at bt_order.
		goOrderBean.setSenderPhone(tv_phone_ji.getText().toString().substring(3,14));
		goOrderBean.setSenderLocation(tv_address_ji.getText().toString());
		goOrderBean.setAddressName(tv_name_shou.getText().toString());
		// Same "+86" stripping as the sender phone; bt_order's check on the recipient phone length
		// guarantees at least 14 characters.
		goOrderBean.setAddressPhone(tv_phone_shou.getText().toString().substring(3,14));
		goOrderBean.setAddressLocation(tv_address_shou.getText().toString());
		// The weight sent is select_weight from the dialog, not the weight field tied to
		// et_weight.
		goOrderBean.setCommoditiesType(mailingType);
		goOrderBean.setWeight(select_weight);
		goOrderBean.setToolsId(toolsId);
		goOrderBean.setToolsName(toolsName);
		final Gson gson = new Gson();
		String goOrderJson = gson.toJson(goOrderBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", goOrderJson);
		String url = Constant.getServiceUrl().concat("/order/placeAnOrder");
		kjh.post(url, params,new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The loading dialog is dismissed before parsing, so every outcome below runs with
				// it closed.
				shapeLoadingDialog.dismiss();
				try {
					// Uses the same '%' escaping as getMethods so a stray '%' does not stop
					// decoding.
					String codeDecode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
					BackRespondBean respondBean = gson.fromJson(codeDecode, BackRespondBean.class);
					if (respondBean.getCode().equals("0000")){
						try {
							JSONObject jsonObject = new JSONObject(codeDecode);
							BackOrderBean backOrderBean = gson.fromJson(jsonObject.getString("data"), BackOrderBean.class);
							// The server's order id, count, direct-send money and instance are
							// forwarded with the chosen vehicle to the confirmation screen.
							Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
							intent.putExtra("orderId",backOrderBean.getOrderId());
							intent.putExtra("orderCount",backOrderBean.getOrderCount());
							intent.putExtra("directSendMoney",backOrderBean.getDirectSendMoney());
							intent.putExtra("orderType",1);
							intent.putExtra("instance",backOrderBean.getInstance());
							intent.putExtra("toolsId",toolsId);
							intent.putExtra("toolsName",toolsName);
							startActivity(intent);
							// orderCode is saved to TUSOUSOU with a synchronous commit, after the
							// confirmation screen has been started.
							SharedPreferences.Editor edit = getActivity().getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
							edit.putString("orderCode",backOrderBean.getOrderCode());
							edit.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e){
					e.printStackTrace();//有可能输入编码异常
					Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
					snackbar.show();
				}
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				// Same detach check as in getMethods: a null activity skips the Snackbar.
				if (getActivity() == null) {
					return;
				}
				Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexSendFragment), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static vehicle choice so a later instance starts with none selected.
		toolsName = ""; toolsId = "";
	}
}
