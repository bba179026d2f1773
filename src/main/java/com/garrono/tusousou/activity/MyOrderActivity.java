/*
 * Shows the signed-in user's orders as a paged list. From a row the user can pay, cancel with a
 * follow-up refund, or, when the screen was started with a flag extra of 1, pick a finished order
 * to fill in invoice data. searchResult posts page number, page size, tab kind and the stored user
 * id to the order list endpoint, then either replaces or appends the adapter's rows. Swipe
 * refresh, the two tabs, and confirmed state changes, Alipay payments or refunds reset pageNo to 1
 * and reload, while load-more increments it. Row buttons first save the order code under
 * "orderCode" in the TUSOUSOU preferences, and the later payment, state and refund requests read
 * it back from there, so that write has to come first. Payment follows the pay type: a server-side
 * path behind a no-password flag or pay-password check, an Alipay task on a worker thread reported
 * through mHandler, or a WeChat pay request.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackMyOrderListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoAlipyRefundBean;
import com.garrono.tusousou.bean.GoCancelOrderBean;
import com.garrono.tusousou.bean.GoCheckPayPasswordBean;
import com.garrono.tusousou.bean.GoMyOrderListBean;
import com.garrono.tusousou.bean.GoOrderStateBean;
import com.garrono.tusousou.bean.GoPayBean;
import com.garrono.tusousou.bean.GoWeChartRefundBean;
import com.garrono.tusousou.bean.MyOrderList;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PayResult;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.XListView;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class MyOrderActivity extends MyBaseActivity {
    private View v_all,v_notpingjia;
    private LinearLayout ll_all,ll_notpingjia;
    /**
     * Starts as the same list object the adapter is given, but searchResult reassigns it to each
     * fetched page, so after a load it holds the latest page. The rows on screen live in the
     * adapter's own myOrderList field, which shadows this one inside MyOrderAdapter and is what
     * getView and the row buttons read.
     */
    private List<MyOrderList> myOrderList=new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_myOrder;
    private MyOrderAdapter myOrderAdapter;
    /**
     * 1-based page requested from the server. Load-more raises it by one before the request, and
     * stopSearchLoading lowers it again if an appended page fails, so a retry asks for the same
     * page.
     */
    private int pageNo=1;
    private int pageSize=10;
    /**
     * Sent as orderKind: 1 for the ll_all tab, 2 for the ll_notpingjia tab. searchResult callbacks
     * compare it with the value captured at send time to drop answers for a tab the user has
     * already left.
     */
    private int searchType =1;
    /**
     * Holds the most recently created loading dialog. cancelOrder and checkPayPassword each create
     * and show a new one, and their callbacks dismiss whatever this field holds when the answer
     * arrives.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Assigned by payDialog each time the dialog is built and read by checkPayPassword, so
     * checkPayPassword has to run after payDialog has inflated its view.
     */
    private GridPasswordView gpv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Adds this screen to PublicWay's shared static activityList.
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }
    private void initToolbar() {
        // The toolbar's own title is blanked and the text goes into the custom toolbar_title view.
        // The up arrow enabled below is handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title= (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("我的订单");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void initView() {
        v_all= (View) findViewById(R.id.v_all);
        v_notpingjia= (View) findViewById(R.id.v_notpingjia);
        ll_all= (LinearLayout) findViewById(R.id.ll_all);
        ll_notpingjia= (LinearLayout) findViewById(R.id.ll_notpingjia);
        MyClick myClick=new MyClick();
        ll_all.setOnClickListener(myClick);
        ll_notpingjia.setOnClickListener(myClick);
        mSwipeRefreshWidget= (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.maincolor, R.color.triangle, R.color.maincolor);
        mOnRefreshListrner mOnRefreshListrner=new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefreshListrner);
        xlv_myOrder= (XListView) findViewById(R.id.myReFreshListView1);
        myOrderAdapter=new MyOrderAdapter(this,myOrderList);
        // The list view is given this wrapper around myOrderAdapter rather than the adapter
        // itself, and setAbsListView hands the wrapper the list it animates. The item click
        // handler casts getItemAtPosition results to MyOrderList, so the wrapper must keep
        // returning those rows.
        final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter=new SwingBottomInAnimationAdapter(myOrderAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500); // 时间延迟
        swingBottomInAnimationAdapter.setAbsListView(xlv_myOrder);
        xlv_myOrder.setAdapter(swingBottomInAnimationAdapter);
        // Only XListView's bottom load-more gesture is used. Refresh at the top is handled by the
        // SwipeRefreshLayout listener, which is why mXListViewListener.onRefresh does nothing.
        xlv_myOrder.setPullLoadEnable(true);
        xlv_myOrder.setPullRefreshEnable(false);
        mXListViewListener mXListViewListener=new mXListViewListener();
        xlv_myOrder.setXListViewListener(mXListViewListener);
        xlv_myOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //发票
                if(getIntent().getIntExtra("flag",0)==1){
                    // Invoice mode: a row can be picked only when its payState is "6", the state
                    // the rows label as completed. Any other state shows a not-finished message
                    // and the screen stays open.
                    if(((MyOrderList) parent.getItemAtPosition(position)).getPayState().equals("6")){
                        // Both postAmount, a string parsed with Double.parseDouble, and amount
                        // must be non-zero. A postAmount that is not a number makes parseDouble
                        // throw inside this click handler.
                        if(Double.parseDouble(((MyOrderList) parent.getItemAtPosition(position)).getPostAmount())!=0&&((MyOrderList) parent.getItemAtPosition(position)).getAmount()!=0){
                            // The invoice amount is the smaller of the two. With postAmount "15.0"
                            // and amount 12.0, money becomes "12.0". With postAmount "8.5" and
                            // amount 12.0, the string "8.5" is kept. On a tie the postAmount
                            // string is used.
                            if(Double.parseDouble(((MyOrderList) parent.getItemAtPosition(position)).getPostAmount())> ((MyOrderList) parent.getItemAtPosition(position)).getAmount()){
                                InvoiceActivity.money= String.valueOf(((MyOrderList) parent.getItemAtPosition(position)).getAmount());
                            }else{
                                    InvoiceActivity.money=((MyOrderList) parent.getItemAtPosition(position)).getPostAmount();
                            }
                            // The choice is handed over through InvoiceActivity's static money and
                            // orderId fields before finish() closes this picker; no activity
                            // result is set.
                            InvoiceActivity.orderId=((MyOrderList) parent.getItemAtPosition(position)).getId();
                            finish();
                        }else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "此订单不能开发票", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "当前订单未完成", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                }else {
                    // Normal mode opens the detail screen with the order id and its payState.
                    // pingjiaFlag is 1 for payState "6" and 2 for any other state.
                    Intent intent=new Intent(MyOrderActivity.this,MyOrderDetailActivity.class);
                    intent.putExtra("orderId",((MyOrderList) parent.getItemAtPosition(position)).getId());
                    intent.putExtra("orderState",((MyOrderList) parent.getItemAtPosition(position)).getPayState());
                    if(((MyOrderList) parent.getItemAtPosition(position)).getPayState().equals("6")){
                        intent.putExtra("pingjiaFlag",1);
                    }else {
                        intent.putExtra("pingjiaFlag",2);
                    }
                    startActivity(intent);
                }
            }
        });
        // First load for tab 1, page 1, replacing the empty list. The spinner switched on here is
        // turned off by the success path or by stopSearchLoading.
        searchResult(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }
    /**
     * Caches one row's views. location is rewritten on each getView, so the click listeners,
     * attached once per inflated row, act on the order that row currently shows rather than the
     * one it was first built for.
     */
    public class ViewHolder {
   int location;
        ImageView iv_ji;
        TextView tv_ji_name;
        TextView tv_ji_number;
        TextView tv_ji_add;
        TextView tv_money;
        TextView tv_shou_name;
        TextView tv_shou_number;
        TextView tv_shou_add;
        TextView tv_order_head;
        TextView tv_cancel;
        TextView tv_pay;
        TextView tv_state;
    }
    /**
     * Row adapter backed by its own list reference. replaceList swaps that reference and addList
     * appends to whatever list it holds. Neither notifies the list view, so callers follow them
     * with notifyDataSetChanged, as searchResult does.
     */
    public class MyOrderAdapter extends BaseAdapter{
        Context context;
        LayoutInflater inflater;
        List<MyOrderList> myOrderList;
        public MyOrderAdapter(Context context,List<MyOrderList> myOrderList) {
            this.context=context;
            inflater=LayoutInflater.from(context);
            this.myOrderList=myOrderList;
        }
        /**
         * Appends in place. After replaceList(page1), a later addList(page2) grows that same page1
         * list object.
         */
        public void addList(List<MyOrderList> newOrderList){
            this.myOrderList.addAll(newOrderList);
        }
        public void replaceList(List<MyOrderList> newOrderList){
            this.myOrderList=newOrderList;
        }

        @Override
        public int getCount() {
            return myOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return myOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is replaced or items are
            // appended ahead of a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. Inflation, view lookup and the two button listeners happen only
            // for a new row; a recycled row gets its holder back from the tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.listview_item_myorderlist,parent,false);
                holder=new ViewHolder();
                holder.iv_ji= (ImageView) convertView.findViewById(R.id.iv_ji);
                holder.tv_ji_name= (TextView) convertView.findViewById(R.id.tv_ji_name);
                holder.tv_ji_number= (TextView) convertView.findViewById(R.id.tv_ji_number);
                holder.tv_ji_add= (TextView) convertView.findViewById(R.id.tv_ji_add);
                holder.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_shou_name= (TextView) convertView.findViewById(R.id.tv_shou_name);
                holder.tv_shou_number= (TextView) convertView.findViewById(R.id.tv_shou_number);
                holder.tv_shou_add= (TextView) convertView.findViewById(R.id.tv_shou_add);
                holder.tv_order_head= (TextView) convertView.findViewById(R.id.tv_order_head);
                holder.tv_state= (TextView) convertView.findViewById(R.id.tv_state);
                holder.tv_cancel= (TextView) convertView.findViewById(R.id.tv_cancel);
                // A final copy is needed for the anonymous listeners. They read
                // clickHolder.location at click time, not when they were created.
                final ViewHolder clickHolder=holder;
                holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Orders of type "3" get the notice dialog instead of a cancel prompt; the
                        // same check guards the pay button.
                        if("3".equals(myOrderList.get(clickHolder.location).getOrderType())){
                            noticeDialog();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                            builder.setTitle("温馨提示");
                            builder.setMessage("若长时间没有接单，可以尝试增加小费重新下单，提高接单概率，是否取消此订单？");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The code goes into preferences before cancelOrder because
                                    // the follow-up calls (orderState, alipyRefund, weChartRefund)
                                    // read the order code from "orderCode", not from a parameter.
                                    // commit writes synchronously, so the value is present when
                                    // they run.
                                    SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
                                    editor.putString("orderCode", myOrderList.get(clickHolder.location).getOrderCode());
                                    editor.commit();
                                    cancelOrder(myOrderList.get(clickHolder.location).getOrderCode(),myOrderList.get(clickHolder.location).getPayType(),myOrderList.get(clickHolder.location).getAmount(),myOrderList.get(clickHolder.location).getPayState());
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so the prompt closes only through one of its two
                            // buttons.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                });
                holder.tv_pay= (TextView) convertView.findViewById(R.id.tv_pay);
                holder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("3".equals(myOrderList.get(clickHolder.location).getOrderType())){
                            noticeDialog();
                        }else{
                            // Stored first for the same reason as in the cancel path: orderState,
                            // alipay and weChart all read the order code from preferences.
                            SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit();
                            editor.putString("orderCode", myOrderList.get(clickHolder.location).getOrderCode());
                            editor.commit();
                            // Pay type "1" is settled through the server. With isNoPassword equal
                            // to 1 the order is marked paid directly. With isPayPassword equal to
                            // 1 the password dialog comes first. With neither,
                            // ResetPasswordActivity opens with passwordType 1. Types "2" and "3"
                            // go to alipay and weChart with the row amount; any other type does
                            // nothing.
                            if(myOrderList.get(clickHolder.location).getPayType().equals("1")){
                                if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isNoPassword", 0)==1){
                                    orderState("/order/payAfterHandler");
                                }else{
                                    if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isPayPassword", 0)==1){
                                        payDialog();
                                    }else{
                                        Intent intent = new Intent(MyOrderActivity.this, ResetPasswordActivity.class);
                                        intent.putExtra("passwordType", 1);
                                        startActivity(intent);
                                    }
                                }
                            }else if(myOrderList.get(clickHolder.location).getPayType().equals("2")){
                                alipay(myOrderList.get(clickHolder.location).getAmount());
                            }else if(myOrderList.get(clickHolder.location).getPayType().equals("3")){
                                weChart(myOrderList.get(clickHolder.location).getAmount());
                            }
                        }
                    }
                });
                // The holder is kept in the row's tag so the else branch can recover it when the
                // row is recycled.
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            // Order type "2" gets the qu icon and all other types the ji icon. The header text
            // below separates "3", "2" and everything else.
            if(myOrderList.get(position).getOrderType().equals("2")){
                holder.iv_ji.setImageResource(R.mipmap.qu);
            }else{
                holder.iv_ji.setImageResource(R.mipmap.ji);
            }
            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            // The phone numbers get their +86 prefix the same way, so a null phone shows as
            // "+86null".
            holder.tv_ji_name.setText(""+myOrderList.get(position).getSenderName());
            holder.tv_ji_number.setText("+86"+myOrderList.get(position).getSenderPhone());
            holder.tv_ji_add.setText(""+myOrderList.get(position).getMailingAddress());
            holder.tv_money.setText("订单金额："+"￥"+myOrderList.get(position).getAmount());
            holder.tv_shou_name.setText(""+myOrderList.get(position).getAddressName());
            holder.tv_shou_number.setText("+86"+myOrderList.get(position).getAddressPhone());
            holder.tv_shou_add.setText(""+myOrderList.get(position).getConsigneeAddress());
            if(myOrderList.get(position).getOrderType().equals("3")){
                holder.tv_order_head.setText("商品订单");
            }else if(myOrderList.get(position).getOrderType().equals("2")){
                holder.tv_order_head.setText("网递订单（取）");
            }else{
                holder.tv_order_head.setText("网递订单（寄）");
            }
            // payState sets the label and the buttons. "1" shows cancel and pay. "2", "3" and "4"
            // show only cancel. "5", "6", "7" and unknown states show neither. Each branch sets
            // both visibilities, so a recycled row does not keep the previous row's buttons.
            if(myOrderList.get(position).getPayState().equals("1")){
                holder.tv_state.setText("待支付");
                holder.tv_cancel.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.VISIBLE);
            }else if(myOrderList.get(position).getPayState().equals("2")){
                holder.tv_state.setText("待接单");
                holder.tv_cancel.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.GONE);
            }else if(myOrderList.get(position).getPayState().equals("3")){
                holder.tv_state.setText("待接单");
                holder.tv_cancel.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.GONE);
            }else if(myOrderList.get(position).getPayState().equals("4")){
                holder.tv_state.setText("待配送");
                holder.tv_cancel.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.GONE);
            }else if(myOrderList.get(position).getPayState().equals("5")){
                holder.tv_state.setText("配送中");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_pay.setVisibility(View.GONE);
            }else if(myOrderList.get(position).getPayState().equals("6")){
                holder.tv_state.setText("已完成");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_pay.setVisibility(View.GONE);
            }else if(myOrderList.get(position).getPayState().equals("7")){
                holder.tv_state.setText("已取消");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_pay.setVisibility(View.GONE);
            }else{
                holder.tv_state.setText("状态");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.tv_pay.setVisibility(View.GONE);
            }
            // Set last so the listeners attached when the row was created see this row's current
            // position.
            holder.location=position;
            return convertView;
        }
    }

    /**
     * Loads one page for the current tab. flag false replaces the rows (first load, refresh, tab
     * change, after a state change); flag true appends them for load-more. The GoMyOrderListBean
     * is serialized by Gson and sent under "params" next to the app key.
     */
    private void searchResult(final boolean flag){
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoMyOrderListBean goMyOrderListBean=new GoMyOrderListBean();
        goMyOrderListBean.setPageNo(pageNo);
        goMyOrderListBean.setPageSize(pageSize);
        goMyOrderListBean.setOrderKind(searchType);
        // Captures the tab at send time. Both callbacks return early when searchType has changed
        // since then, so a slow answer for one tab cannot overwrite the other tab's list.
        final int requestType=searchType;
        // An empty string is sent as userId when none is stored.
        goMyOrderListBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        Gson gson=new Gson();
        String params_str=gson.toJson(goMyOrderListBean);
        params.put("appkey",Constant.getAppKey());
        params.put("params",params_str);
        kjh.post(Constant.getServiceUrl().concat("/order/orderList"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                if(requestType!=searchType){
                    return;
                }
                try {
                    // URLDecoder throws on a % not followed by two hex digits, so each such lone %
                    // is first rewritten to %25. "50% off" becomes "50%25 off" and decodes back to
                    // "50% off", while a valid "%E4" sequence is left alone. The decoder also
                    // turns + into a space.
                    data = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    data= URLDecoder.decode(data, "utf-8");
                    // The response is read twice. Gson takes code and msg from the envelope; on
                    // code "0000", the "data" member is pulled out as a string and parsed again as
                    // BackMyOrderListBean.
                    BackRespondBean backRespondBean=gson.fromJson(data,BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            BackMyOrderListBean backMyOrderListBean=gson.fromJson(jsonObject.getString("data"),BackMyOrderListBean.class);
                            myOrderList=backMyOrderListBean.getOrderList();
                            // A missing orderList is treated as an empty page, so the empty-page
                            // branch below handles it.
                            if(myOrderList==null){
                                myOrderList=new ArrayList<>();
                            }
                            // An empty page turns load-more off and reports the last page. The
                            // adapter call below still runs, so replacing with an empty page
                            // clears the list.
                            if(myOrderList==null||myOrderList.size()==0||myOrderList.equals("[]")){
                                xlv_myOrder.setPullLoadEnable(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                                snackbar.show();
                            }else{
                                // The server's paging figures decide whether more pages exist.
                                // pageNo 3, pageSize 10 and count 25 give 30 >= 25, so load-more
                                // is turned off. pageNo 2 with the same values gives 20 < 25, and
                                // load-more stays on.
                                if(backMyOrderListBean.getPageNo()*backMyOrderListBean.getPageSize()>=backMyOrderListBean.getCount()){
                                    xlv_myOrder.setPullLoadEnable(false);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                                    snackbar.show();
                                }else{
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "加载成功", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            }
                            // addList appends the new page to the rows already shown. replaceList
                            // makes the fetched list itself the adapter's data.
                            if(flag){
                                myOrderAdapter.addList(myOrderList);
                            }else{
                                myOrderAdapter.replaceList(myOrderList);
                            }
                            myOrderAdapter.notifyDataSetChanged();
                            mSwipeRefreshWidget.setRefreshing(false);
                            xlv_myOrder.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopSearchLoading(flag);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "加载失败，请稍后再试", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }else{
                        stopSearchLoading(flag);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e1) {
                    // Errors while decoding or parsing the envelope also land here and are
                    // reported with the network-check message.
                    e1.printStackTrace();
                    stopSearchLoading(flag);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                if(requestType!=searchType){
                    return;
                }
                // Transport failures likewise end the indicators and roll back the page number for
                // load-more.
                stopSearchLoading(flag);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Ends both loading indicators and, for a failed append, lowers pageNo again. Load-more moved
     * it from 2 to 3; a failure returns it to 2, so the next load-more asks for page 3 once more.
     */
    private void stopSearchLoading(boolean flag){
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_myOrder.stopLoadMore();
        if(flag){
            pageNo-=1;
        }
    }

    /**
     * Cancels the order on the server, then settles payment based on payType and orderState, the
     * row's values captured when the button was pressed. The orderCode argument is used for the
     * cancel request itself, while the follow-up calls read the copy saved in preferences.
     */
    private void cancelOrder(String orderCode,final String payType,final double money,final String orderState){
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCancelOrderBean goCancelOrderBean=new GoCancelOrderBean();
        goCancelOrderBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goCancelOrderBean.setOrderCode(orderCode);
        Gson gson=new Gson();
        String params_str=gson.toJson(goCancelOrderBean);
        params.put("appkey",Constant.getAppKey());
        params.put("params",params_str);
        kjh.post(Constant.getServiceUrl().concat("/order/orderCancel"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                shapeLoadingDialog.dismiss();
                try {
                    data = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    data= URLDecoder.decode(data, "utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(data,BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        // Pay type "1", and orders of type "2" or "3" whose payState is still "1",
                        // go straight to the server refund handler. Other orders of type "2" or
                        // "3" are refunded through alipyRefund or weChartRefund with the row
                        // amount. Any other pay type gets no follow-up and no message.
                        if(payType.equals("1")){
                            orderState("/order/rufundAfterHandler");
                        }else if(payType.equals("2")){
                            if(orderState.equals("1")){
                                orderState("/order/rufundAfterHandler");
                            }else{
                                alipyRefund(money);
                            }
                        }else if(payType.equals("3")){
                            if(orderState.equals("1")){
                                orderState("/order/rufundAfterHandler");
                            }else{
                                weChartRefund(money);
                            }
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Posts the stored order code as id to the given order path: payAfterHandler after a pay-type
     * "1" payment, rufundAfterHandler after a cancel. The response is decoded the same way as in
     * searchResult.
     */
    private void orderState(final String url){
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoOrderStateBean goOrderStateBean=new GoOrderStateBean();
        // Reads the code saved by the row button; if nothing was saved, an empty id is sent.
        goOrderStateBean.setId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("orderCode", ""));
        Gson gson=new Gson();
        String params_str=gson.toJson(goOrderStateBean);
        params.put("appkey",Constant.getAppKey());
        params.put("params",params_str);
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    data = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    data= URLDecoder.decode(data, "utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(data,BackRespondBean.class);
                    if(backRespondBean.getCode().equals("0000")){
                        // On success, paging restarts at page 1, load-more is re-enabled and the
                        // list is replaced, so the row shows its new state.
                        pageNo=1;
                        xlv_myOrder.setPullLoadEnable(true);
                        searchResult(false);
                        mSwipeRefreshWidget.setRefreshing(true);
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks the payment server to build an Alipay order string for the saved order code and amount,
     * then hands it to the Alipay SDK. The outcome is handled in mHandler under message what 0,
     * not here.
     */
    private void alipay(final double money) {
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPayBean goPayBean=new GoPayBean();
        goPayBean.setOutTradeNo(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("orderCode", ""));
        // The amount is sent in its decimal form, so 12.5 becomes "12.5", unlike weChart, which
        // converts to hundredths.
        goPayBean.setTotalFee(String.valueOf(money));
        Gson gson=new Gson();
        String params_str=gson.toJson(goPayBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_str);
        kjh.post("https://www.payserver.example/service"+"/AliPay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    // The "data" member is itself JSON text, so it is parsed a second time to
                    // reach orderString.
                    String resposeCode=jsonObject.getString("data");
                    JSONObject jsonObject2=new JSONObject(resposeCode);
                    final String orderString=jsonObject2.getString("orderString");
                    // payV2 waits until the user leaves the payment UI, so it runs on a thread of
                    // its own. Its result map travels back as a Message so the UI updates happen
                    // on mHandler's thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MyOrderActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Built in a field initializer while the activity is constructed, so it binds to that thread's
     * looper and its handleMessage runs there. Only what 0, sent by the Alipay thread, is acted
     * on.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // PayResult wraps the SDK's result map; only its resultStatus is used to pick
                    // success or failure.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "支付成功", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        // After success the list is reloaded from page 1 so the order shows its
                        // new state; this path does not call orderState.
                        pageNo=1;
                        xlv_myOrder.setPullLoadEnable(true);
                        searchResult(false);
                        mSwipeRefreshWidget.setRefreshing(true);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "支付失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Asks the payment server for WeChat prepay parameters for the saved order code, builds a
     * PayReq from them and passes it to WeChat through the open SDK.
     */
    private void weChart( double money) {
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPayBean goPayBean=new GoPayBean();
        goPayBean.setOutTradeNo(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("orderCode", ""));
        // The amount is rounded to hundredths rather than truncated. 0.29 * 100 is
        // 28.999999999999996 in double arithmetic; Math.round turns it into 29, where a cast to
        // long would give 28.
        double d1=money * 100;
        // 元转分，四舍五入避免浮点误差
        goPayBean.setTotalFee(String.valueOf(Math.round(d1)));
        Gson gson=new Gson();
        String params_str=gson.toJson(goPayBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_str);
        kjh.post("https://www.payserver.example/service"+"/weipay/App", params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String respose=jsonObject.getString("data");
                    JSONObject jsonObject2=new JSONObject(respose);
                    // The API object is created and registered before sendReq; the appId placed in
                    // the request is taken from the server response.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(MyOrderActivity.this, "YOUR_WECHAT_APP_ID");
                    msgApi.registerApp("YOUR_WECHAT_APP_ID");
                    PayReq request = new PayReq();
                    request.appId = jsonObject2.getString("appid");
                    request.partnerId = jsonObject2.getString("partnerid");
                    request.prepayId= jsonObject2.getString("prepayid");
                    request.nonceStr= jsonObject2.getString("noncestr");
                    request.timeStamp= jsonObject2.getString("timestamp");
                    // Every field except packageValue and extData is copied unchanged from the
                    // server response.
                    request.packageValue = "Sign=WXPay";
                    request.sign= jsonObject2.getString("sign");
                    request.extData = "app data";
                    msgApi.sendReq(request);
                    // The screen closes right after the request goes to WeChat, so this activity
                    // does not handle the payment outcome.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Swipe down re-enables load-more, returns to page 1 and replaces the list. The layout shows
     * its own spinner, which searchResult or stopSearchLoading turns off.
     */
    public class mOnRefreshListrner implements  SwipeRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh() {
            xlv_myOrder.setPullLoadEnable(true);
            pageNo=1;
            searchResult(false);
        }
    }
    public class mXListViewListener implements XListView.IXListViewListener{
        /**
         * XListView's own refresh gesture is disabled in initView, so this callback has nothing to
         * do.
         */
        @Override
        public void onRefresh() {

        }
        @Override
        public void onLoadMore() {
            // Hides the swipe spinner, moves to the next page and appends. stopSearchLoading steps
            // pageNo back if the request fails.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo+=1;
            searchResult(true);
        }
    }
    /**
     * Tab switch: shows the chosen tab's indicator view, sets searchType, restarts paging at page
     * 1 and replaces the list. Answers still in flight for the other tab are then dropped by the
     * requestType check in searchResult.
     */
    public class  MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_all:
                    v_all.setVisibility(View.VISIBLE);
                    v_notpingjia.setVisibility(View.INVISIBLE);
                    searchType =1;
                    pageNo=1;
                    xlv_myOrder.setPullLoadEnable(true);
                    searchResult(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
                case R.id.ll_notpingjia:
                    v_all.setVisibility(View.INVISIBLE);
                    v_notpingjia.setVisibility(View.VISIBLE);
                    searchType =2;
                    pageNo=1;
                    xlv_myOrder.setPullLoadEnable(true);
                    searchResult(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Password dialog for pay type "1". The dialog is dismissed before the input is checked, so
     * after a too-short entry the user has to tap pay again.
     */
    private void payDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("请输入支付密码：");
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_paypassword, null);
        builder.setView(view);
        gpv = (GridPasswordView) view.findViewById(R.id.pswView);
        // Clears any input in the freshly inflated password view before it is shown.
        gpv.clearPassword();
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Fewer than six characters is rejected locally; six or more go to
                        // checkPayPassword, which reads gpv again.
                        if(gpv.getPassWord().length()<6){
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "格式错误，请重新输入", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                            snackbar.show();
                        }else{
                            checkPayPassword();
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Verifies the entered pay password with the server. On code "0000" it marks the order paid
     * through orderState("/order/payAfterHandler"), which then reloads the list; otherwise the
     * server's msg is shown.
     */
    private void checkPayPassword() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCheckPayPasswordBean goCheckPayPasswordBean=new GoCheckPayPasswordBean();
        goCheckPayPasswordBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        // The password is sent as typed inside the JSON params, next to the stored userId.
        goCheckPayPasswordBean.setPayPassword(gpv.getPassWord().toString());
        Gson gson=new Gson();
        String params_str=gson.toJson(goCheckPayPasswordBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_str);
        kjh.post(Constant.getServiceUrl().concat("/user/verifyPayPassword"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                shapeLoadingDialog.dismiss();
                try {
                    data = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    data= URLDecoder.decode(data, "utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(data,BackRespondBean.class);
                    //更改支付标记
                    if(backRespondBean.getCode().equals("0000")){
                        orderState("/order/payAfterHandler");
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks the payment server to refund the saved order through Alipay. Success means the nested
     * "refundResult" member equals "SUCCESS"; that shows a message and reloads the first page.
     */
    private void alipyRefund(final double money) {
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoAlipyRefundBean goAlipyRefundBean=new GoAlipyRefundBean();
        goAlipyRefundBean.setOutTradeNo(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("orderCode", ""));
        // Trade number and out request number are sent as empty strings, so only the order code
        // identifies the payment in this request.
        goAlipyRefundBean.setTradeNo("");
        // The refund amount uses the decimal form of the row amount, as alipay does.
        goAlipyRefundBean.setRefundAmount(String.valueOf(money));
        goAlipyRefundBean.setRefundReason("快快网递退款");
        goAlipyRefundBean.setOutRequestNo("");
        Gson gson=new Gson();
        String params_str=gson.toJson(goAlipyRefundBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_str);
        kjh.post("https://www.payserver.example/service"+"/AliPay/Refund", params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String resposeCode=jsonObject.getString("data");
                    JSONObject jsonObject2=new JSONObject(resposeCode);
                   if(jsonObject2.getString("refundResult").equals("SUCCESS")){
                       Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "退款成功", Snackbar.LENGTH_SHORT);
                       snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                       snackbar.show();
                       pageNo=1;
                       xlv_myOrder.setPullLoadEnable(true);
                       searchResult(false);
                       mSwipeRefreshWidget.setRefreshing(true);
                   }else{
                       Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "退款失败", Snackbar.LENGTH_SHORT);
                       snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                       snackbar.show();
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    /**
     * WeChat refund for the saved order code. The answer is checked the same way as in
     * alipyRefund, refundResult equal to "SUCCESS", followed by a first-page reload.
     */
    private void weChartRefund(double money) {
        //设置链接超时
        HttpConfig.TIMEOUT = 8000;
        //设置缓存时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        //创建KJHttp核心
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoWeChartRefundBean goWeChartRefundBean=new GoWeChartRefundBean();
        goWeChartRefundBean.setOutTradeNo(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("orderCode", ""));
        // The refund request number is the current epoch time in milliseconds, giving a different
        // value for each call made at a later instant.
        goWeChartRefundBean.setOutRefundNo(""+System.currentTimeMillis());
        double dd =money * 100;
        // 元转分，四舍五入避免浮点误差
        goWeChartRefundBean.setTotalFee(String.valueOf(Math.round(dd)));
        // Total and refund fee are the same rounded hundredths value, so the whole amount is
        // refunded: 12.34 gives "1234" for both.
        goWeChartRefundBean.setRefundFee(String.valueOf(Math.round(dd)));
        Gson gson=new Gson();
        String params_str=gson.toJson(goWeChartRefundBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params", params_str);
        kjh.post("https://www.payserver.example/service"+"/weipay/Refund", params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    String resposeCode=jsonObject.getString("data");
                    JSONObject jsonObject2=new JSONObject(resposeCode);
                    if(jsonObject2.getString("refundResult").equals("SUCCESS")){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "退款成功", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                        pageNo=1;
                        xlv_myOrder.setPullLoadEnable(true);
                        searchResult(false);
                        mSwipeRefreshWidget.setRefreshing(true);
                    }else{
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "退款失败", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo,String strMsg) {
                super.onFailure(errorNo,strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MyOrderActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    /**
     * The toolbar's up arrow, enabled in initToolbar, closes the screen; other items fall through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /*

    提示
     */
    private void noticeDialog() {
        // Shown instead of the cancel or pay flow for orders of type "3". It only informs and has
        // a single dismiss button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle("温馨提示");
        builder.setMessage("当前订单无法进行修改,请前往商城进行操作");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
