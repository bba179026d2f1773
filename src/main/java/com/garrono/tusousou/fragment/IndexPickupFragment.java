/*
 * Collects a pickup order: sender and receiver contacts, goods category, weight and vehicle, then
 * posts it to the server and opens order confirmation. onResume reloads both contacts from the
 * "CITY_NAME_SELECT" preferences, and when no receiver address is stored the receiver takes
 * MainActivity's located address and coordinates. MyClick handles every tap. A category sets
 * mailingType, the weight dialog sets select_weight, and the vehicle entry calls getMethods, which
 * fetches the tool list and opens a grid dialog that fills the static toolsId and toolsName. The
 * order button checks login and unpaid state and validates the form before order() builds the
 * request from the views and statics. Both requests escape stray '%', URL-decode the reply, parse
 * it with Gson and branch on code "0000".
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

/**
 * 首页取件
 */
public class IndexPickupFragment extends MyBaseFragment {
    /**
     * These statics are shared by every instance. The data fields stay set after the fragment is
     * gone, while the two views are cleared in onDestroy. onResume
     * points the views at its own and overwrites the address fields each time it runs.
     */
    public static TextView tv_address_shou;
    //取件人信息
    public static String str_addressDetail_shou = "",str_addressDetail_qu = "",str_name_qu = "",str_phone_qu = "",str_address_qu = "",str_name_shou = "",str_phone_shou = "",str_address_shou = "";
    //经纬度
    public static String qu_longitude = "",qu_latitude = "",qu_shou_longitude = "",qu_shou_latitude = "";
    //工具
    public static String toolsId = "",toolsName = "";
    //下单按钮
    public static Button bt_order;
    /**
     * Steppers for et_weight that move it by one within 1 to 99; they change only the typed
     * weight, not select_weight.
     */
    private ImageView iv_plus,iv_minus;
    private TextView tv_name_qu,tv_phone_qu,tv_address_qu,tv_addBook_qu,tv_name_shou,tv_phone_shou,tv_addBook_shou,tv_shipinyinliao,
                     tv_xianhua,tv_wenjian,tv_shuiguo,tv_qita,tv_select_weight,tv_select_vehicle;
    /**
     * Tapping these areas opens the info-editing screen for the sender (qu) or the receiver
     * (shou).
     */
    private RelativeLayout rl_bg_qu,rl_bg_shou;
    /**
     * Typed weight; the TextWatcher in initView keeps the weight field in step with its text.
     */
    private EditText et_weight;
    private View view;
    /**
     * Editor on "CITY_NAME_SELECT", created in initView; MyClick writes the current contact
     * strings through it before opening the editing screen.
     */
    private SharedPreferences.Editor editor;
    /**
     * order() replaces this with a new dialog each time; getMethods shows whichever instance the
     * field holds.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * weight starts at 1 to match the field's reset value. mailingType defaults to 5, the code the
     * "其它" category sets, and is sent as commoditiesType.
     */
    private int weight = 1,mailingType = 5;
    /**
     * Replaced by the list from each successful getMethods reply.
     */
    private List<BackAllToolsBean.UserToolsBean> myUserToolsList = new ArrayList<>();
    //选中的重量
    private int select_weight = 0,middle_num = 0;
    /**
     * Adapter of the most recently shown vehicle dialog.
     */
    private AllVehicleMethodAdapter gvAdapter;

    /**
     * Inflates the layout without a parent and records the host activity in
     * PublicWay.activityList. It then runs initView, which needs view to be set first.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qujian, null);
        // Appends on every creation of the view, so one activity can be added more than once if
        // the view is rebuilt.
        PublicWay.activityList.add(getActivity());
        shapeLoadingDialog = new ShapeLoadingDialog(getActivity());
        initView();
        return view;
    }

    /**
     * Binds every view, installs the weight watcher, and routes all clickable views to one shared
     * MyClick instance.
     */
    private void initView() {
        // The editor is kept for later; nothing is written until a MyClick branch calls commit().
        editor = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).edit();
        rl_bg_qu = view.findViewById(R.id.rl_bg_qu);
        rl_bg_shou = view.findViewById(R.id.rl_bg_shou);
        tv_name_qu = view.findViewById(R.id.tv_name_qu);
        tv_phone_qu = view.findViewById(R.id.tv_phone_qu);
        tv_address_qu = view.findViewById(R.id.tv_address_qu);
        tv_addBook_qu = view.findViewById(R.id.tv_addBook_qu);
        tv_name_shou = view.findViewById(R.id.tv_name_shou);
        tv_phone_shou = view.findViewById(R.id.tv_phone_shou);
        tv_address_shou = view.findViewById(R.id.tv_address_shou);
        tv_addBook_shou = view.findViewById(R.id.tv_addBook_shou);
        tv_shipinyinliao = view.findViewById(R.id.tv_shipinyinliao);
        tv_xianhua = view.findViewById(R.id.tv_xianhua);
        tv_wenjian = view.findViewById(R.id.tv_wenjian);
        tv_shuiguo = view.findViewById(R.id.tv_shuiguo);
        tv_qita = view.findViewById(R.id.tv_qita);
        iv_minus = view.findViewById(R.id.iv_minus);
        iv_plus = view.findViewById(R.id.iv_plus);
        et_weight = view.findViewById(R.id.et_weight);
        bt_order = view.findViewById(R.id.bt_order);
        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text that is empty or starts with "0" is reset to "1". That setText fires this
                // watcher again, which now sees "1" and takes the else branch. For example, typing
                // "05" becomes "1" with weight 1, so the field never stays empty.
                if (et_weight.getText().toString().startsWith("0") || et_weight.getText().toString().equals("")){
                    et_weight.setText("1");
                    weight = 1;
                }else {
                    // Any other text is parsed as a whole number; "12" gives weight 12.
                    weight = Integer.parseInt(et_weight.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tv_select_weight = view.findViewById(R.id.tv_select_weight);
        tv_select_vehicle = view.findViewById(R.id.tv_select_vehicle);
        // MyClick dispatches on the view id, so each view listed below needs a matching case to
        // react.
        MyClick myClick = new MyClick();
        rl_bg_qu.setOnClickListener(myClick);
        rl_bg_shou.setOnClickListener(myClick);
        tv_addBook_qu.setOnClickListener(myClick);
        tv_addBook_shou.setOnClickListener(myClick);
        tv_shipinyinliao.setOnClickListener(myClick);
        tv_xianhua.setOnClickListener(myClick);
        tv_wenjian.setOnClickListener(myClick);
        tv_shuiguo.setOnClickListener(myClick);
        tv_qita.setOnClickListener(myClick);
        iv_minus.setOnClickListener(myClick);
        iv_plus.setOnClickListener(myClick);
        bt_order.setOnClickListener(myClick);
        tv_select_weight.setOnClickListener(myClick);
        tv_select_vehicle.setOnClickListener(myClick);
    }

    @Override
    public void onResume() {
        // Reloads both contacts from preferences every time the fragment shows, so changes saved
        // by the editing or address-book screens appear on return.
        super.onResume();
        // The two shared views point at the showing instance again; onDestroy may have cleared them.
        tv_address_shou = view.findViewById(R.id.tv_address_shou);
        bt_order = view.findViewById(R.id.bt_order);
        //取件人
        str_name_qu = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("name_qu","");
        str_phone_qu = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("phone_qu","");
        str_address_qu = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("address_qu","");
        str_addressDetail_qu = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("addressDetail_qu","");
        //收件人
        str_name_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("name_shou_qu","");
        str_phone_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("phone_shou_qu","");
        str_address_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("address_shou_qu","");
        str_addressDetail_shou = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("addressDetail_shou_qu","");
        //给收件人赋值
        if (!"".equals(str_address_shou)){
            tv_name_shou.setText(str_name_shou);
            tv_phone_shou.setText("+86" + str_phone_shou);
            tv_address_shou.setText(str_address_shou + str_addressDetail_shou);
            // Receiver coordinates come from the same preferences file as the address, so both
            // stay from one saved choice.
            qu_shou_longitude = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("longitude_shou_qu","");
            qu_shou_latitude = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("latitude_shou_qu","");
        }else {
            // Without a stored receiver address, the receiver shows MainActivity's located address
            // and its coordinates, while name and phone keep their current text. When
            // address_location is null nothing changes here and the coordinate statics keep their
            // previous values.
            if (MainActivity.address_location != null){
                tv_address_shou.setText(MainActivity.address_location);
                qu_shou_longitude = String.valueOf(MainActivity.longitude);
                qu_shou_latitude = String.valueOf(MainActivity.latitude);
            }
        }
        //给取件人赋值
        if (!"".equals(str_address_qu)) {
            tv_name_qu.setText(str_name_qu);
            tv_phone_qu.setText("+86" + str_phone_qu);
            tv_address_qu.setText(str_address_qu + str_addressDetail_qu);
            qu_longitude = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("longitude_qu","");
            qu_latitude = getActivity().getSharedPreferences("CITY_NAME_SELECT", Context.MODE_PRIVATE).getString("latitude_qu","");
        }
    }

    /**
     * Weight picker. The steppers change middle_num and the displayed number, and only confirm
     * copies the number into select_weight and the label.
     */
    private void showSelectDialog(){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_weight, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        ImageView iv_minus = dialogView.findViewById(R.id.iv_minus);
        ImageView iv_plus = dialogView.findViewById(R.id.iv_plus);
        final TextView tv_input_weight = dialogView.findViewById(R.id.tv_input_weight);
        // Starts at "1" while middle_num is 0, otherwise at the last stepped value, for example 7
        // after stepping to 7 earlier.
        if (middle_num == 0) {
            tv_input_weight.setText("1");
        }else {
            tv_input_weight.setText("" + middle_num);
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm rejects values below 1. Otherwise "3" sets select_weight to 3, shows
                // "3kg" in orange and closes the dialog.
                if (Integer.parseInt(tv_input_weight.getText().toString()) < 1){
                    ToastUtil.showToast(getActivity(),"不能小于1kg");
                }else {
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
        iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minus is blocked at 1 or below. Otherwise it decrements middle_num, which equals
                // the displayed number after any plus step, so "2" becomes "1".
                if (Integer.parseInt(tv_input_weight.getText().toString()) <= 1) {
                    ToastUtil.showToast(getActivity(), "不能小于1kg");
                }else {
                    middle_num = middle_num - 1;
                    tv_input_weight.setText(String.valueOf(middle_num));
                }
            }
        });
        iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plus is blocked at 99 or above. It adds one to the displayed number, not to
                // middle_num, so the first press from "1" with middle_num 0 gives 2.
                if (Integer.parseInt(tv_input_weight.getText().toString()) >= 99){
                    ToastUtil.showToast(getActivity(),"不能大于99kg");
                }else {
                    // 以当前显示的重量为基准加一
                    middle_num = Integer.parseInt(tv_input_weight.getText().toString()) + 1;
                    tv_input_weight.setText(String.valueOf(middle_num));
                }
            }
        });
        // Once the dialog is shown it is made modal to outside touches, and its window gets a
        // transparent background and a width of 85% of the display. On a 1080 px display that is
        // 918.0, truncated to 918 px.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        lp.width = (int) (display.getWidth()*0.85);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Shows the loader and posts the user id to "/distools/getAllToolsList". Every reply path
     * dismisses the loader, and a non-empty list opens showSelectVehicleDialog.
     */
    private void getMethods(){
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so the 8000 value also applies to every later HttpConfig,
        // including the one in order().
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        final HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // The user id comes from the "TUSOUSOU" preferences, or "" if absent. The server receives
        // it as JSON in the "params" form field next to "appkey".
        goUserIdBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId",""));
        final Gson gson = new Gson();
        String toJson = gson.toJson(goUserIdBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", toJson);
        kjHttp.post(Constant.getServiceUrl().concat("/distools/getAllToolsList"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("获取配送方式----返回值：" + t);
                    // 预处理所有转义字符
                    String json = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // 语句解码
                    json = URLDecoder.decode(json, "utf-8");
                    // Before decoding, any '%' not followed by two hex digits becomes "%25", so
                    // URLDecoder reads it as a literal percent instead of throwing. For example,
                    // "50%" turns into "50%25" and decodes back to "50%". URLDecoder also turns
                    // '+' into a space.
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    // "0000" marks success. Any other code shows the server's msg, and a reply
                    // with no code lands in the outer catch as a network error.
                    if (code.equals("0000")) {
                        try {
                            shapeLoadingDialog.dismiss();
                            // The reply is read twice: Gson reads the envelope for code and msg,
                            // then org.json pulls out the "data" string, which Gson maps to
                            // BackAllToolsBean.
                            JSONObject jsonObject = new JSONObject(json);
                            BackAllToolsBean backAllToolsBean = gson.fromJson(jsonObject.getString("data"), BackAllToolsBean.class);
                            myUserToolsList = backAllToolsBean.getList();
                            // A null or empty list shows a failure snackbar; the dialog opens only
                            // when there is at least one tool.
                            if (myUserToolsList != null && myUserToolsList.size() > 0){
                                showSelectVehicleDialog(myUserToolsList);
                            }else {
                                Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "获取数据失败,请重试!", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                snackbar.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            shapeLoadingDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } else {
                        shapeLoadingDialog.dismiss();
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other exception, such as a decode or parse failure, dismisses the loader
                    // and shows the generic network message.
                    e.printStackTrace();
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                System.out.println("首页接口----返回值：" + strMsg);
                if (getActivity() == null) {
                    return;
                }
                Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "网络异常,请重试!", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Vehicle picker over the fetched list (the parameter shadows the field). Tapping a cell
     * writes the static toolsId and toolsName at once, confirm only copies toolsName to the label,
     * and cancel clears both statics.
     */
    private void showSelectVehicleDialog(final List<BackAllToolsBean.UserToolsBean> myUserToolsList){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.view_select_vehicle, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        final TextView tv_desc = dialogView.findViewById(R.id.tv_desc);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm shows whatever toolsName holds, which can be "" or an earlier choice if
                // no cell was tapped in this dialog.
                dialog.dismiss();
                tv_select_vehicle.setText(toolsName);
                tv_select_vehicle.setTextColor(Color.parseColor("#FF9F04"));
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Clearing both statics makes the order button ask for a vehicle again.
                toolsName = "";
                toolsId = "";
            }
        });
        GridView gv_select_vehicle = dialogView.findViewById(R.id.gv_select_vehicle);
        gv_select_vehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i of the grid maps to the same index in the list: its description goes to
                // tv_desc, and its id and name become the current choice.
                tv_desc.setText(myUserToolsList.get(i).getDescribing());
                toolsId = myUserToolsList.get(i).getId();
                toolsName = myUserToolsList.get(i).getToolsName();
                view.setSelected(true);
            }
        });
        // A new adapter is built for each dialog from the list just fetched.
        gvAdapter = new AllVehicleMethodAdapter(getActivity(), myUserToolsList);
        gv_select_vehicle.setAdapter(gvAdapter);
        gvAdapter.notifyDataSetChanged();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        lp.width = (int) (display.getWidth()*0.85);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * 设置girdview的高度
     */
    public void setGridViewHeight(GridView grivView, List<BackAllToolsBean.UserToolsBean> list){
        // Height grows with the item count: up to 4 items gives 60dp, 5 or 6 gives 90dp, and more
        // gives 120dp, converted to pixels by CommonUtil.dip2px. For example, 5 items get 90dp.
        ViewGroup.LayoutParams layoutParams = grivView.getLayoutParams();
        if (list.size() <= 4){
            layoutParams.height = CommonUtil.dip2px(getActivity(), 60.0F);
        }else if (list.size() > 4 && list.size() <= 6){
            layoutParams.height = CommonUtil.dip2px(getActivity(), 90.0F);
        }else {
            layoutParams.height = CommonUtil.dip2px(getActivity(), 120.0F);
        }
        grivView.setLayoutParams(layoutParams);
    }

    /**
     * Resets all five category icons to their dark variants. Each category tap calls this before
     * lighting its own icon, so after a tap only that one is lit.
     */
    private void closeIcon(){
        tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.yinliao_dark), null, null);
        tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.xianhua_dark), null, null);
        tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.wenjian_dark), null, null);
        tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.shuiguo_dark), null, null);
        tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.qita_dark), null, null);
    }

    /**
     * Posts the order to "/order/placeAnOrder" and opens ConfirmOrderActivity when the server
     * accepts it. It runs only after MyClick's validation has passed.
     */
    private void order(){
        shapeLoadingDialog = new ShapeLoadingDialog(getActivity());
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        final HttpParams params = new HttpParams();
        GoOrderBean goOrderBean = new GoOrderBean();
        goOrderBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId",""));
        // Order type 2 is fixed here and is passed again as "orderType" to the confirmation
        // screen.
        goOrderBean.setOrderType(2);
        // The "_ji" fields take the sender coordinates and the "_shou" fields the receiver
        // coordinates, all from the statics set in onResume.
        goOrderBean.setLongitude_ji(qu_longitude);
        goOrderBean.setLatitude_ji(qu_latitude);
        goOrderBean.setLongitude_shou(qu_shou_longitude);
        goOrderBean.setLatitude_shou(qu_shou_latitude);
        goOrderBean.setSenderName(tv_name_qu.getText().toString());
        // substring(3,14) drops the "+86" prefix and keeps the next 11 characters. Validation
        // requires at least 14 characters, so the range fits, and any longer text is cut to 11.
        goOrderBean.setSenderPhone(tv_phone_qu.getText().toString().substring(3,14));
        goOrderBean.setSenderLocation(tv_address_qu.getText().toString());
        goOrderBean.setAddressName(tv_name_shou.getText().toString());
        goOrderBean.setAddressPhone(tv_phone_shou.getText().toString().substring(3,14));
        goOrderBean.setAddressLocation(tv_address_shou.getText().toString());
        // The weight sent is select_weight from the weight dialog, not the weight field tied to
        // et_weight.
        goOrderBean.setCommoditiesType(mailingType);
        goOrderBean.setWeight(select_weight);
        goOrderBean.setToolsId(toolsId);
        goOrderBean.setToolsName(toolsName);
        final Gson gson = new Gson();
        String toJson = gson.toJson(goOrderBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", toJson);
        kjHttp.post(Constant.getServiceUrl().concat("/order/placeAnOrder"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The loader is closed before parsing, so each reply path below only needs to
                // report its result.
                shapeLoadingDialog.dismiss();
                try {
                    // 预处理所有转义字符
                    String json = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // 语句解码
                    json = URLDecoder.decode(json, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    // On success, data maps to BackOrderBean, the confirmation screen starts with
                    // the order values and the chosen tool, and then orderCode is saved to
                    // "TUSOUSOU" with a synchronous commit().
                    if (code.equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            BackOrderBean backOrderBean = gson.fromJson(jsonObject.getString("data"), BackOrderBean.class);
                            //跳转到确认订单
                            Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                            intent.putExtra("orderId", backOrderBean.getOrderId());
                            intent.putExtra("orderCount", backOrderBean.getOrderCount());
                            intent.putExtra("directSendMoney", backOrderBean.getDirectSendMoney());
                            intent.putExtra("orderType", 2);
                            intent.putExtra("instance", backOrderBean.getInstance());
                            intent.putExtra("toolsId", toolsId);
                            intent.putExtra("toolsName", toolsName);
                            startActivity(intent);
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
                            editor.putString("orderCode", backOrderBean.getOrderCode());
                            editor.commit();
                        } catch (JSONException e) {
                            // A JSONException here is only printed; the user gets no message and
                            // stays on this screen.
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other parse or decode failure shows a connection message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Snackbar snackbar = Snackbar.make(view.findViewById(R.id.rl_indexPickupFragment), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * One listener for every clickable view in the layout, dispatched on the view id; ids with no
     * case are ignored.
     */
    public class MyClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.rl_bg_qu:
                    //去完善信息
                    if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent(getActivity(), PerfectInformationActivity.class);
                        // Type 3 marks the sender and 13 the receiver; the address-book cases
                        // below use the same 3 and 13 pairing.
                        intent.putExtra("perfectInformationType",3);
                        // The current sender strings are written back under the keys onResume
                        // reads, and commit() writes them synchronously before the next screen
                        // starts.
                        editor.putString("name_qu", str_name_qu);
                        editor.putString("phone_qu", str_phone_qu);
                        editor.putString("address_qu", str_address_qu);
                        editor.putString("addressDetail_qu", str_addressDetail_qu);
                        editor.commit();
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_bg_shou:
                    //去完善信息
                    if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent(getActivity(), PerfectInformationActivity.class);
                        intent.putExtra("perfectInformationType",13);
                        // Same write-back for the receiver, using the "_shou_qu" keys.
                        editor.putString("name_shou_qu", str_name_shou);
                        editor.putString("phone_shou_qu", str_phone_shou);
                        editor.putString("address_shou_qu", str_address_shou);
                        editor.putString("addressDetail_shou_qu", str_addressDetail_shou);
                        editor.commit();
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_qu:
                    //地址簿
                    if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent(getActivity(), AddressBookActivity.class);
                        intent.putExtra("addressBookType",3);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_addBook_shou:
                    //地址簿
                    if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        Intent intent = new Intent(getActivity(), AddressBookActivity.class);
                        intent.putExtra("addressBookType",13);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_minus:
                    // At 1 or below a snackbar refuses the step. Otherwise, for example, "5"
                    // becomes "4", and that setText also runs the watcher, which sets weight to 4
                    // again.
                    if (Integer.parseInt(et_weight.getText().toString()) <= 1){
                        Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "不能小于1kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        weight = Integer.parseInt(et_weight.getText().toString());
                        weight--;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.iv_plus:
                    // At 99 or above a snackbar refuses; otherwise "98" becomes "99".
                    if (Integer.parseInt(et_weight.getText().toString()) >= 99){
                        Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "不能大于99kg", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        weight = Integer.parseInt(et_weight.getText().toString());
                        weight++;
                        et_weight.setText(String.valueOf(weight));
                    }
                    break;
                case R.id.tv_shipinyinliao:
                    //食品饮料
                    mailingType = 1;
                    closeIcon();
                    tv_shipinyinliao.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.yinliao_light), null, null);
                    break;
                case R.id.tv_xianhua:
                    //鲜花
                    mailingType = 2;
                    closeIcon();
                    tv_xianhua.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.xianhua_light), null, null);
                    break;
                case R.id.tv_wenjian:
                    //文件
                    mailingType = 3;
                    closeIcon();
                    tv_wenjian.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.wenjian_light), null, null);
                    break;
                case R.id.tv_shuiguo:
                    //水果
                    mailingType = 4;
                    closeIcon();
                    tv_shuiguo.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.shuiguo_light), null, null);
                    break;
                case R.id.tv_qita:
                    //其它
                    mailingType = 5;
                    closeIcon();
                    tv_qita.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.mipmap.qita_light), null, null);
                    break;
                case R.id.bt_order:
                    //下单
                    if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isLogin", 2) == 1) {
                        // isNotPay equal to "1" opens MyOrderActivity instead of placing a new
                        // order.
                        if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("isNotPay", "").equals("1")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), MyOrderActivity.class);
                            startActivity(intent);
                        } else {
                            // A field counts as missing when it is empty or still shows its
                            // placeholder text, a phone also when it is shorter than "+86" and 11
                            // digits. Checks run in order: sender, receiver, weight,
                            // vehicle, and only the first failure is reported.
                            if (!tv_name_qu.getText().toString().equals("取件人姓名") && !"".equals(tv_name_qu.getText().toString()) &&
                                    !tv_phone_qu.getText().toString().equals("取件人电话") && tv_phone_qu.getText().toString().length() >= 14 &&
                                    !tv_address_qu.getText().toString().equals("取件人地址") && !"".equals(tv_address_qu.getText().toString())) {
                                if (!tv_name_shou.getText().toString().equals("收件人姓名") && !"".equals(tv_name_shou.getText().toString()) &&
                                        !tv_phone_shou.getText().toString().equals("收件人电话") && tv_phone_shou.getText().toString().length() >= 14 &&
                                        !tv_address_shou.getText().toString().equals("收件人地址") && !"".equals(tv_address_shou.getText().toString())) {
                                    // 0 means the weight dialog has never been confirmed.
                                    if (select_weight == 0){
                                        Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "请选择托寄物重量", Snackbar.LENGTH_SHORT);
                                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                        snackbar.show();
                                    }else {
                                        // Both id and name must be set. Cancelling the vehicle
                                        // dialog and onDestroy clear them.
                                        if (toolsId.equals("") || toolsName.equals("")) {
                                            Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "请选择交通工具", Snackbar.LENGTH_SHORT);
                                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                            snackbar.show();
                                        }else {
                                            order();
                                        }
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "请完善收件人信息", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(IndexPickupFragment.this.view.findViewById(R.id.rl_indexPickupFragment), "请完善取件人信息", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                                snackbar.show();
                            }
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_select_weight:
                    //选择重量
                    showSelectDialog();
                    break;
                case R.id.tv_select_vehicle:
                    //选择交通工具
                    getMethods();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //重置交通工具
        toolsId = "";
        toolsName = "";
        if (view != null && tv_address_shou == view.findViewById(R.id.tv_address_shou)) {
            tv_address_shou = null;
        }
        if (view != null && bt_order == view.findViewById(R.id.bt_order)) {
            bt_order = null;
        }
    }
}
