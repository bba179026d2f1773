/*
 * Shows one store's details and a two-pane product menu, where the user picks quantities,
 * favourites the store and starts an order. onCreate sets up the toolbar and views, then
 * storeDetail posts the user and store ids. Its success callback fills the header and builds, for
 * each category, an adapter, a product list, a subtotal and a list of chosen goods. It then wires
 * the category list and the order button. A plus or minus tap in a product row updates that
 * adapter's count map, rebuilds the chosen goods and the subtotal stored under nowposition, and
 * rewrites the total label. The order button leads to getDirectSend, which copies the chosen goods
 * of every category into the static data list and then opens the confirmation screen.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackDirectSendBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackStoreDetailBean;
import com.garrono.tusousou.bean.GoCollectBean;
import com.garrono.tusousou.bean.GoStoreDetailBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.LeftBean;
import com.garrono.tusousou.bean.RightBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class StoreDetailActivity extends MyBaseActivity {

    private ImageView iv_logo;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_time;
    private TextView tv_total;
    private ListView lv_left;
    private ListView lv_right;
    private Button bt_order;

    /**
     * Categories from the detail response. storeDetail replaces the list, and LeftAdapter reads
     * from the same list object.
     */
    private List<LeftBean> data_left = new ArrayList<>();
    /**
     * Reassigned to the product list of the category being loaded, both in the category click
     * handler and in the eager load of category 0. The loop in storeDetail declares a local of the
     * same name, which shadows this field there.
     */
    private List<RightBean> data_right = new ArrayList<>();
    private LeftAdapter leftAdapter;


    /**
     * Scratch accumulator for plus and minus taps. Each tap adds price times count for every
     * chosen product, stores the sum in tlist and resets this field to 0, so it holds 0 between
     * taps.
     */
    private double total = 0;

    /**
     * 1 means the store is favourited: the menu shows the cancel title and collect() sends isValid
     * 2. Any other value, including the default 2 before the detail arrives, shows the favourite
     * title.
     */
    private int isCollect = 2;
    /**
     * The logo path, name and address are kept here so getDirectSend can pass them as extras to
     * the confirmation screen.
     */
    private String storeLogo = "";
    private String storeName = "";
    private String storeAddress = "";
    /**
     * Taken from the "storeId" intent extra, or 0 when that extra is missing. It is sent as a
     * string in the detail and favourite requests and in the order extras.
     */
    private int storeId = 0;

    /**
     * Each request creates a new dialog in this field, and that request's callbacks dismiss
     * whatever dialog the field holds when they run.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * Becomes clickable only after a successful detail load, which sets its listener.
     */
    private RelativeLayout rl_bg;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        // Adds this instance to the list held in PublicWay.
        PublicWay.activityList.add(this);
        // setContentView must run before these calls, because both look up views by id. initView
        // also starts the network request whose callback writes into those views.
        initToolbar();
        initView();

    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the button label follows the unpaid flag even
        // when it changed on another screen.
        super.onResume();

        // A missing "isNotPay" key reads as "", so only the exact value "1" shows the unpaid-order
        // label.
        SharedPreferences spf = getSharedPreferences("TUSOUSOU",MODE_PRIVATE);
        if(spf.getString("isNotPay","").equals("1")) {
            bt_order.setText("有未支付订单");
        }else{
            bt_order.setText("立即下单");
        }

    }


    /**
     * Static field, so other code can read it without a reference to this instance. getDirectSend
     * clears it and refills it with the chosen goods of all categories just before it opens the
     * confirmation screen.
     */
    public static List<RightBean> data = new ArrayList<>();
    /**
     * The title comes from the "storeName" extra. It is also kept in storeName for the order
     * extras. The toolbar's own title is blanked so only the custom title view shows text.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //去除默认Title显示
        toolbar.setTitle("");
        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        storeName = getIntent().getStringExtra("storeName");
        toolbar_title.setText(storeName);
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);

        // The up arrow's tap arrives as android.R.id.home in onOptionsItemSelected, which finishes
        // this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {

        storeId = getIntent().getIntExtra("storeId", 0);
        rl_bg = (RelativeLayout)findViewById(R.id.rl_bg);
        iv_logo = (ImageView)findViewById(R.id.iv_logo);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_time = (TextView)findViewById(R.id.tv_time);
        tv_total = (TextView)findViewById(R.id.tv_total);
        lv_left = (ListView)findViewById(R.id.lv_left);
        lv_right = (ListView)findViewById(R.id.lv_right);
        // The order button is bound through the bt_pay id. onResume and the order listener both
        // use this field.
        bt_order = (Button)findViewById(R.id.bt_pay);

        // Starts the only request that fills the screen. Until it succeeds, the order button and
        // the header have no listeners.
        storeDetail();

    }

    /**
     * Posts the user id and the store id, then turns the response into the header, the category
     * list and the per-category structures. Each field used later (isCollect, storeLogo,
     * storeAddress, mylist, storerightlist, tlist, totalGoods) is reset here. Every error path
     * ends in a Snackbar.
     */
    public void storeDetail() {

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig config = new HttpConfig();
        // TIMEOUT is a static field of HttpConfig, so this 8000 ms value is a class-wide setting,
        // not a setting of the config object created just above.
        HttpConfig.TIMEOUT = 8000;//毫秒timeout milliseconds
        // A cache time of 0 seconds, so the response is not served from a cache.
        config.cacheTime = 0;//设置缓存过期时间(秒)
        KJHttp kJHttp = new KJHttp(config);
        //添加post参数
        HttpParams params = new HttpParams();
        GoStoreDetailBean goStoreDetailBean = new GoStoreDetailBean();
        // The user id saved in the app's preferences. An empty string is sent when no id is saved.
        goStoreDetailBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goStoreDetailBean.setMerchantId(storeId+"");

        Gson gson = new Gson();
        String goToJson = gson.toJson(goStoreDetailBean);

        // The request body has two form fields: the app key, and the bean serialized to a JSON
        // string.
        params.put("appkey", Constant.getAppKey());
        params.put("params", goToJson);

        String url = Constant.getServiceUrl()+"/mall/home";
        kJHttp.post(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try{
                    // The lookahead matches a '%' that is not followed by two hex digits. The next
                    // line turns each such '%' into "%25", so URLDecoder.decode does not throw on
                    // it. For example, "50%" becomes "50%25" and decodes back to "50%", while
                    // "%2F" is left as it is and decodes to "/".
                    String charSet = "(?![0-9a-fA-F]{2})";
                    t = t.replaceAll("%"+charSet,"%25");
                    t = URLDecoder.decode(t, "utf-8");
                    // 将服务器返回数据转换成对象
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // "0000" is the success code. A response without a code gives null here, and
                    // the equals call then throws; the outer catch turns that into the
                    // network-check Snackbar.
                    String code = backRespondBean.getCode();

                    if (code.equals("0000")) {

                        try {
                            // The decoded text is parsed again as a JSONObject so that "data" can
                            // be pulled out as a string and mapped onto its own bean class.
                            JSONObject jsonObject = new JSONObject(t);
                            String data = jsonObject.getString("data");
                            final BackStoreDetailBean backStoreDetailBean = gson.fromJson(data, BackStoreDetailBean.class);
                            storeLogo = backStoreDetailBean.getLogoUrl();
                            // The logo URL is a fixed image-host prefix plus the logoUrl path. The
                            // placeholder shows while the image loads.
                            Glide.with(StoreDetailActivity.this).load("http://www.store-images.example"+storeLogo).placeholder(R.drawable.edittext_bg).into(iv_logo);
                            storeAddress =  backStoreDetailBean.getAddress();
                            // When a value is null or empty, each label shows only its prefix. The
                            // phone number also gets the +86 prefix when present.
                            tv_address.setText((storeAddress == null || storeAddress.equals(""))?"商家地址："+"":"商家地址："+backStoreDetailBean.getAddress());
                            tv_phone.setText((backStoreDetailBean.getPhone() == null || backStoreDetailBean.getPhone().equals(""))?"商家电话："+"":"商家电话："+"+86"+backStoreDetailBean.getPhone());
                            tv_time.setText((backStoreDetailBean.getShopHours() == null || backStoreDetailBean.getShopHours().equals(""))?"营业时间："+"":"营业时间："+backStoreDetailBean.getShopHours());

                            // The detail bean is captured here, so tapping the header opens the
                            // environment screen with the picture value from this response.
                            rl_bg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(StoreDetailActivity.this, ShopEnvironmentActivity.class);
                                    intent.putExtra("picture",backStoreDetailBean.getPicture());
                                    startActivity(intent);
                                }
                            });

                            // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the
                            // menu title follows the favourite state just read.
                            isCollect = backStoreDetailBean.getIsCollect();

                            invalidateOptionsMenu();
                            //左侧菜单
                            data_left = backStoreDetailBean.getClassifyList();
                            leftAdapter = new LeftAdapter(StoreDetailActivity.this, data_left);

                            // Four parallel lists, all indexed by category position and each the
                            // same size as data_left: adapters, product lists, subtotals and
                            // chosen goods.
                            mylist = new ArrayList<>();
                            storerightlist = new ArrayList<>();
                            tlist = new ArrayList<>();
                            totalGoods = new ArrayList<>();

                            // Each category starts with an adapter over an empty list, a subtotal
                            // of 0 and no chosen goods. For example, three categories give three
                            // entries in each list. A category's real products are attached only
                            // when it is first shown.
                            for (LeftBean leftBean : data_left) {
                                List<RightBean> data_right = new ArrayList<>();
                                RightAdapter rightAdapter = new RightAdapter(StoreDetailActivity.this, data_right);
                                double tmp = 0;
                                List<RightBean> totallist = new ArrayList<>();
                                mylist.add(rightAdapter);
                                storerightlist.add(data_right);
                                tlist.add(tmp);
                                totalGoods.add(totallist);
                            }

                            lv_left.setAdapter(leftAdapter);

                            lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    // nowposition is set before the loaded check, so later plus
                                    // and minus taps store their subtotal under the tapped
                                    // category. It is rolled back below when that category turns
                                    // out to be empty.
                                    nowposition=position;
                                    //未加载判断
                                    if (storerightlist.get(position) == null || storerightlist.get(position).size()==0) {
                                        LeftBean leftBean = (LeftBean) parent.getItemAtPosition(position);
                                        data_right = leftBean.getProductInfoList();
                                        // A null list is stored too. A category with no products
                                        // therefore passes this check again on every tap and shows
                                        // the empty Snackbar each time.
                                        storerightlist.set(position, data_right);
                                        if (data_right == null) {
                                            // Rolls back to the highlighted category. The
                                            // selection and the right-hand list stay unchanged.
                                            nowposition = leftAdapter.mSelect;
                                            Snackbar snackbar = Snackbar.make(
                                                    findViewById(R.id.activity_store_detail),
                                                    "这里面空空如也",
                                                    Snackbar.LENGTH_SHORT);
                                            View sbView = snackbar.getView();
                                            sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                                            snackbar.show();
                                        } else {
                                            leftAdapter.changeSelected(position);//刷新
                                            // Replaces the placeholder adapter with one over the
                                            // real products. Its counts start at 0, and the
                                            // adapter is kept in mylist for later taps.
                                            mylist.set(position,new RightAdapter(StoreDetailActivity.this, storerightlist.get(position)));
                                            mylist.get(position).notifyDataSetChanged();
                                            lv_right.setAdapter(mylist.get(position));

                                        }
                                    } else {
                                        // The category is already loaded, so its saved adapter is
                                        // reused. The quantities in that adapter's count map
                                        // therefore survive a switch between categories.
                                        leftAdapter.changeSelected(position);//刷新
                                        lv_right.setAdapter(mylist.get(position));


                                    }

                                }
                            });


                            // The first category is loaded at once so the right pane is not empty.
                            // nowposition is reset to 0 to match leftAdapter.mSelect, which also
                            // starts at 0.
                            if(data_left.size() != 0) {
                                data_right = data_left.get(0).getProductInfoList();
                                // null is turned into an empty list because the RightAdapter
                                // constructor calls size() on the list it receives.
                                if (data_right == null) {
                                    data_right = new ArrayList<>();
                                }
                                storerightlist.set(0, data_right);
                                mylist.set(0,new RightAdapter(StoreDetailActivity.this, storerightlist.get(0)));
                                lv_right.setAdapter(mylist.get(0));
                                nowposition = 0;

                                // The order button gets its listener only when the store has at
                                // least one category. Otherwise it has no listener.
                                bt_order.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SharedPreferences spf = getSharedPreferences("TUSOUSOU",MODE_PRIVATE);
                                        // An unpaid order takes priority: the order list opens
                                        // instead of a new order.
                                        if(spf.getString("isNotPay","").equals("1")) {
                                            Intent intent = new Intent();
                                            intent.setClass(StoreDetailActivity.this,MyOrderActivity.class);
                                            startActivity(intent);
                                        }else{
                                            // Only an isOrder value of 1 allows ordering. Any
                                            // other value shows the out-of-hours message.
                                            if (backStoreDetailBean.getIsOrder() == 1) {
                                                // The total is parsed from the label after its first
                                                // character is dropped, so "￥28.46" gives 28.46.
                                                // Text that is not a number after that character
                                                // makes parseDouble throw inside this click.
                                                Double totalNum = Double.parseDouble(tv_total.getText().toString().substring(1, tv_total.getText().toString().length()));
                                                // A total of 0 means no product has a count above 0,
                                                // so the user is asked to choose goods.
                                                if (totalNum == 0) {
                                                    Snackbar snackbar = Snackbar.make(
                                                            findViewById(R.id.activity_store_detail),
                                                            "请选择商品",
                                                            Snackbar.LENGTH_SHORT);
                                                    View sbView = snackbar.getView();
                                                    sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                                                    snackbar.show();
                                                } else {
                                                    getDirectSend();
                                                }
                                            } else {
                                                Snackbar snackbar = Snackbar.make(
                                                        findViewById(R.id.activity_store_detail),
                                                        "不在营业时间范围内",
                                                        Snackbar.LENGTH_SHORT);
                                                View sbView = snackbar.getView();
                                                sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                                                snackbar.show();
                                            }
                                        }
                                    }
                                });



                            } else {
                                // The store has no categories, so only the empty message is shown.
                                Snackbar snackbar = Snackbar.make(
                                        findViewById(R.id.activity_store_detail),
                                        "这里面空空如也",
                                        Snackbar.LENGTH_SHORT);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }


                        } catch (JSONException e) {
                            // A missing "data" key is only logged. The user sees no message, and
                            // the lists keep their values from before this response.
                            e.printStackTrace();


                        }

                    } else {
                        // For any code other than "0000", the server's msg text is shown.
                        Snackbar snackbar = Snackbar.make(
                                findViewById(R.id.activity_store_detail),
                                backRespondBean.getMsg(),
                                Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                    }
                } catch (Exception e) {
                    // Every other exception, including JSON mapping errors and null values, ends
                    // up here and shows the network-check message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(
                            findViewById(R.id.activity_store_detail),
                            "请检查您的网络连接！",
                            Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Called when the request itself fails. The dialog is dismissed and the user sees
                // the connection-failure message.
                super.onFailure(errorNo, strMsg);
                // 需要网络权限 <uses-permission android:name="android.permission.INTERNET" />
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.activity_store_detail),
                        "网络连接失败，请稍后再试",
                        Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                snackbar.show();


            }
        });

    }


    /**
     * Caches a category row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView tv_typeName;
        View view;
    }

    /**
     * Shows the category names and highlights the one at mSelect. mSelect starts at 0, matching
     * the category that storeDetail loads first.
     */
    public class LeftAdapter extends BaseAdapter {

        List<LeftBean> data_left;
        Context context;
        LayoutInflater inflater;
        int mSelect = 0; //选中项

        //构造方法
        public LeftAdapter(Context context, List<LeftBean> data_left) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data_left = data_left;
        }

        //改变选中项
        public void changeSelected(int positon) {
            // Only a real change of selection redraws the list. Tapping the selected category
            // again does nothing here.
            if (positon != mSelect) {
                mSelect = positon;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data_left.size();
        }

        @Override
        public Object getItem(int position) {
            return data_left.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_left, parent, false);
                holder = new ViewHolder();
                holder.tv_typeName = (TextView) convertView.findViewById(R.id.tv_typeName);
                holder.view = convertView.findViewById(R.id.view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Appending "" turns a null name into the text "null" instead of passing null to
            // setText.
            holder.tv_typeName.setText(data_left.get(position).getProductTpyeName() + "");

            // Both branches set the color and the visibility, because a recycled row may still
            // show the state of another position.
            if (mSelect == position) { //判断该项是否被选中
                holder.tv_typeName.setTextColor(Color.rgb(255, 161, 15));
                holder.view.setVisibility(View.VISIBLE);
            } else {
                holder.tv_typeName.setTextColor(Color.rgb(79, 79, 79));
                holder.view.setVisibility(View.INVISIBLE);
            }

            return convertView;

        }
    }

    /**
     * Caches a product row's image, button and text views in the row's tag.
     */
    public class ViewHolder1 {
        ImageView iv_picture;
        ImageView iv_minus;
        ImageView iv_plus;
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;
    }

    /**
     * One instance exists per category and is kept in mylist. mapHours keeps each product's chosen
     * quantity by position for as long as the adapter is reused. Each plus or minus tap rebuilds
     * the goods and subtotal stored under nowposition, then the overall total.
     */
    public class RightAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        List<RightBean> data_right;

        /**
         * Shared scratch value. It is still 0 when the constructor runs, so every product starts
         * with quantity 0. Each tap overwrites it.
         */
        private int count = 0;
        /**
         * Maps a product's position in data_right to its chosen quantity, from 0 to 99.
         */
        private Map<Integer, Integer> mapHours;

        public RightAdapter(Context context, List<RightBean> data_right) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data_right = data_right;
            mapHours = new HashMap<>();
            // Fills every position up front, so getView and the totals loops always find a value
            // for each key.
            for (int i = 0; i < data_right.size(); i++) {
                mapHours.put(i, count);
            }
        }


        @Override
        public int getCount() {
            return data_right.size();
        }

        @Override
        public Object getItem(int position) {
            return data_right.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder1 holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_right, parent, false);
                holder = new ViewHolder1();
                holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
                holder.iv_minus = (ImageView) convertView.findViewById(R.id.iv_minus);
                holder.iv_plus = (ImageView) convertView.findViewById(R.id.iv_plus);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }

            // The product picture URL is the same fixed image-host prefix plus the product's
            // picture path.
            Glide.with(StoreDetailActivity.this).load("http://www.store-images.example"+data_right.get(position).getPicture()).placeholder(R.drawable.edittext_bg).into(holder.iv_picture);
            holder.tv_name.setText(data_right.get(position).getProductName() + "");
            holder.tv_price.setText("￥"+data_right.get(position).getProductPrice() + "");


            // The count shown comes from mapHours. The plus and minus handlers read this text back
            // as their starting quantity.
            holder.tv_count.setText("" + String.valueOf(mapHours.get(position)));

            // A new listener is attached on every bind and captures the current position, so a
            // recycled row changes the product it now shows.
            holder.iv_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A displayed count of 0 or less blocks the decrement and shows the
                    // lower-bound message instead.
                    if (Integer.parseInt(holder.tv_count.getText().toString()) <= 0) {
                        Snackbar snackbar = Snackbar.make(
                                findViewById(R.id.activity_store_detail),
                                "数量不能小于0",
                                Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        count = Integer.parseInt(holder.tv_count.getText().toString());
                        count--;
                        // notifyDataSetChanged redraws the rows, so the new count appears in the
                        // TextView.
                        mapHours.put(position, count);
                        notifyDataSetChanged();
                        // The chosen goods for nowposition are rebuilt from scratch out of
                        // mapHours, so every product with a count above 0 appears once with its
                        // current count.
                        totalGoods.get(nowposition).clear();
                        for (Integer key : mapHours.keySet()) {
                            int value = mapHours.get(key);
                            if (value != 0) {
                                // The price is a string parsed on each tap. For example, prices
                                // "12.5" and "3" with counts 2 and 1 give 12.5*2 + 3*1 = 28.0.
                                total += Double.parseDouble(data_right.get(key).getProductPrice()) * value;
                                // A new RightBean carries a copy of the product's fields plus the
                                // count, so the menu's list entries are not changed.
                                RightBean rightBean = new RightBean();
                                rightBean.setPicture(data_right.get(key).getPicture());
                                rightBean.setProductName(data_right.get(key).getProductName());
                                rightBean.setProductPrice(data_right.get(key).getProductPrice());
                                rightBean.setProductId(data_right.get(key).getProductId());
                                rightBean.setProductSpec(data_right.get(key).getProductSpec());
                                rightBean.setCount(value);
                                totalGoods.get(nowposition).add(rightBean);
                            }
                        }
                        // The subtotal is stored for nowposition, which is the category last
                        // tapped on the left.
                        tlist.set(nowposition,total);
                        double tmp =0;
                        // Adds the subtotals of all categories. Rounding to two decimals works by
                        // scaling: 28.456 * 100 = 2845.6, which rounds to 2846, and 2846 / 100.0 =
                        // 28.46.
                        for (int index = 0; index < tlist.size(); index ++) {
                            tmp += tlist.get(index);

                        }
                        tv_total.setText("￥"+Math.round(tmp * 100) / 100.0);
                        // Reset so the next tap starts its sum from 0.
                        total = 0;
                    }
                }
            });

            // Same flow as the minus listener, with an upper bound in place of the lower one.
            holder.iv_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A count of 99 or more blocks the increment, so quantities stay between 0 and
                    // 99.
                    if (Integer.parseInt(holder.tv_count.getText().toString()) >= 99) {
                        Snackbar snackbar = Snackbar.make(
                                findViewById(R.id.activity_store_detail),
                                "数量不能大于99",
                                Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        count = Integer.parseInt(holder.tv_count.getText().toString());
                        count++;
                        mapHours.put(position, count);
                        notifyDataSetChanged();

                        // As with minus, the chosen goods for nowposition are cleared and rebuilt
                        // from every nonzero count in mapHours.
                        totalGoods.get(nowposition).clear();
                        for (Integer key : mapHours.keySet()) {
                            int value = mapHours.get(key);
                            if (value != 0) {
                                total += Double.parseDouble(data_right.get(key).getProductPrice()) * value;
                                RightBean rightBean = new RightBean();
                                rightBean.setPicture(data_right.get(key).getPicture());
                                rightBean.setProductName(data_right.get(key).getProductName());
                                rightBean.setProductPrice(data_right.get(key).getProductPrice());
                                rightBean.setProductId(data_right.get(key).getProductId());
                                rightBean.setProductSpec(data_right.get(key).getProductSpec());
                                rightBean.setCount(value);
                                totalGoods.get(nowposition).add(rightBean);
                            }
                        }

                        // The new subtotal for nowposition is summed with the other categories'
                        // subtotals and rounded to two decimals for the label. total then goes
                        // back to 0.
                        tlist.set(nowposition,total);
                        double tmp =0;
                        for (int t = 0; t < tlist.size(); t ++) {
                            tmp += tlist.get(t);

                        }
                        tv_total.setText("￥"+Math.round(tmp * 100) / 100.0);
                        total = 0;

                    }
                }
            });

            return convertView;

        }


    }

    /**
     * Adapter for each category position. It starts as an adapter over an empty list and is
     * replaced when the category is first loaded.
     */
    private List<RightAdapter> mylist ;
    /**
     * Product list for each category. An empty or null entry means not loaded yet.
     */
    private List<List<RightBean>> storerightlist ;
    /**
     * Subtotal for each category, written by the plus and minus taps and summed into the total
     * label.
     */
    private List<Double> tlist ;
    /**
     * Static, so it outlives an instance of this screen. It is set back to 0 when a store's first
     * category is shown, and then keeps the index last tapped until the next category click.
     */
    public  static  int nowposition = 0;
    /**
     * Chosen goods with their counts for each category. getDirectSend flattens these lists into
     * the static data list.
     */
    public List<List<RightBean>> totalGoods;



    /**
     * Rebuilt after each invalidateOptionsMenu call. The single item uses id 100, which
     * onOptionsItemSelected handles, and action flag 2 (SHOW_AS_ACTION_ALWAYS) keeps it in the
     * toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isCollect == 1) {
            menu.add(0, 100, 0, "取消收藏").setTitle("取消收藏").setShowAsAction(2);
        } else {
            menu.add(0, 100, 0, "收藏").setTitle("收藏").setShowAsAction(2);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Id 100 is the favourite item added in onCreateOptionsMenu.
            case 100:
                collect();
                break;
            case android.R.id.home:
                finish();
                break;

            default:
                break;

        }
        // The superclass result is returned after the switch, including for the handled ids.
        return super.onOptionsItemSelected(item);

    }

    /**
     * Toggles the favourite on the server. The local isCollect flag and the menu title change only
     * after a success code comes back.
     */
    private void collect() {

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // Same class-wide timeout as in storeDetail, set here before the config is created.
        HttpConfig.TIMEOUT = 8000;//毫秒
        HttpConfig config = new HttpConfig();
        config.cacheTime=0;//设置缓存过期时间(秒)
        KJHttp kJHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoCollectBean goCollectBean = new GoCollectBean();
        goCollectBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goCollectBean.setMerchantId(storeId+"");

        // Requests the opposite of the current state: isValid 2 when the store is favourited
        // (isCollect 1), otherwise 1.
        if (isCollect == 1) {
            goCollectBean.setIsValid(2);
        } else {
            goCollectBean.setIsValid(1);
        }

        Gson gson = new Gson();
        String goToJson = gson.toJson(goCollectBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", goToJson);

        String url = Constant.getServiceUrl()+"/mall/businessCollection";
        kJHttp.post(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try{
                    String charSet = "(?![0-9a-fA-F]{2})";
                    t = t.replaceAll("%"+charSet,"%25");
                    t = URLDecoder.decode(t, "utf-8");
                    // 将服务器返回数据转换成对象
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    if (code.equals("0000")) {
                        // Flips the local state to match the request that just succeeded, then
                        // shows the matching message.
                        if (isCollect == 1) {
                            isCollect = 2;
                            Snackbar snackbar = Snackbar.make(
                                    findViewById(R.id.activity_store_detail),
                                    "取消收藏",
                                    Snackbar.LENGTH_SHORT);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            isCollect = 1;
                            Snackbar snackbar = Snackbar.make(
                                    findViewById(R.id.activity_store_detail),
                                    "收藏成功",
                                    Snackbar.LENGTH_SHORT);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                        // Rebuilds the menu so its title matches the new isCollect.
                        invalidateOptionsMenu();
                    } else {
                        Snackbar snackbar = Snackbar.make(
                                findViewById(R.id.activity_store_detail),
                                backRespondBean.getMsg(),
                                Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(
                            findViewById(R.id.activity_store_detail),
                            "请检查您的网络连接！",
                            Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // 需要网络权限 <uses-permission android:name="android.permission.INTERNET" />
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.activity_store_detail),
                        "网络连接失败，请稍后再试",
                        Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }

    /**
     * Fetches the directSend value for the user. It then starts ConfirmStoreOrderActivity with the
     * store fields, the displayed total and the directSend value as extras, after refilling the
     * static data list with the chosen goods.
     */
    private void getDirectSend() {

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig.TIMEOUT = 8000;//毫秒
        HttpConfig config = new HttpConfig();
        config.cacheTime=0;//设置缓存过期时间(秒)
        KJHttp kJHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // Only the user id is sent. The store and the goods go to the next screen through extras
        // and the static list.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));

        Gson gson = new Gson();
        String goToJson = gson.toJson(goUserIdBean);

        params.put("appkey", Constant.getAppKey());
        params.put("params", goToJson);

        String url = Constant.getServiceUrl()+"/order/getDirectSend";
        kJHttp.post(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try{
                    String charSet = "(?![0-9a-fA-F]{2})";
                    t = t.replaceAll("%"+charSet,"%25");
                    t = URLDecoder.decode(t, "utf-8");
                    // 将服务器返回数据转换成对象
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    String code = backRespondBean.getCode();
                    if (code.equals("0000")) {

                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            String data = jsonObject.getString("data");
                            BackDirectSendBean backDirectSendBean = gson.fromJson(data, BackDirectSendBean.class);

                            Intent intent = new Intent(StoreDetailActivity.this, ConfirmStoreOrderActivity.class);
                            intent.putExtra("directMoney", backDirectSendBean.getDirectSend());
                            intent.putExtra("storeLogo", storeLogo);
                            intent.putExtra("storeName", storeName);
                            intent.putExtra("storeAddress", storeAddress);
                            // The total is parsed from the label the same way as in the order
                            // click: the first character is dropped and the rest is parsed.
                            intent.putExtra("total", Double.parseDouble(tv_total.getText().toString().substring(1, tv_total.getText().toString().length())));
                            intent.putExtra("storeId", storeId + "");
                            // The list is cleared and then refilled with the chosen goods of every
                            // category in category order, so nothing from an earlier order is left
                            // in it.
                            StoreDetailActivity.data.clear();
                            for (int i = 0; i < totalGoods.size(); i ++) {
                                StoreDetailActivity.data.addAll(totalGoods.get(i));
                            }

                            startActivity(intent);
                        } catch (JSONException e) {
                            // A missing "data" key is only logged, and the confirmation screen
                            // does not open.
                            e.printStackTrace();


                        }

                    } else {
                        // For any code other than "0000", the server's msg text is shown and no
                        // screen opens.
                        Snackbar snackbar = Snackbar.make(
                                findViewById(R.id.activity_store_detail),
                                backRespondBean.getMsg(),
                                Snackbar.LENGTH_SHORT);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(
                            findViewById(R.id.activity_store_detail),
                            "请检查您的网络连接！",
                            Snackbar.LENGTH_SHORT);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // 需要网络权限 <uses-permission android:name="android.permission.INTERNET" />
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(
                        findViewById(R.id.activity_store_detail),
                        "网络连接失败，请稍后再试",
                        Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(StoreDetailActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }


}
