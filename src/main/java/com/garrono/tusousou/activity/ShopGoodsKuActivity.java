/*
 * Shows the product library of the user whose id is stored in shared preferences, in two paged
 * tabs (on sale and storehouse), and lets the user shelve, unshelve, delete or pick a product.
 * find posts a page query for the current tab and either replaces or appends the adapter's rows.
 * Tab clicks, swipe refresh, and a successful shelf change or delete each reset pageNo to 1 and
 * reload. Load-more increments pageNo and appends, and stopLoading rolls that increment back on
 * failure. pageNo, searchType and the loading dialog field are the state these paths share. A
 * row's modify button hands its product id to ShopGoodsActivity through a static field and closes
 * the screen.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tusousou.bean.BackGoodsKuBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoDeleteGoodsBean;
import com.garrono.tusousou.bean.GoGoodsKuBean;
import com.garrono.tusousou.bean.GoGoodsUpBean;
import com.garrono.tusousou.bean.GoodsMessage;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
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

public class ShopGoodsKuActivity extends MyBaseActivity {

    /**
     * One dialog field is shared by upDown and delete; each call creates a new dialog, and its
     * callbacks dismiss whichever instance the field holds at that time.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    private LinearLayout ll_sell,ll_storehouse;
    /**
     * Underline indicators under the two tab buttons; MyClick shows one and hides the other.
     */
    private View v_sell,v_storehouse;
    /**
     * 1 means the on-sale tab and 2 means the storehouse tab. The same value sets productState in
     * the query, blocks long-click delete, picks the row button label and picks the shelf
     * direction in upDown. It is static so that ShopGoodsActivity reads the tab of an edit;
     * onCreate sets it back to 1, so each open starts on the on-sale tab.
     */
    public static int searchType = 1;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_myGoods;
    /**
     * Activity-side list. Before the first response it is the same object the adapter was built
     * with; find later points it at each page list the server returns.
     */
    private List<GoodsMessage> myGoodsList = new ArrayList<>();
    private MyGoodsAdapter myGoodsAdapter;
    /**
     * pageNo is 1-based and changes in only three ways: onLoadMore raises it, stopLoading lowers
     * it after a failed load-more, and every reload path sets it to 1. pageSize stays 10 and, with
     * pageNo, is sent in each query.
     */
    private int pageNo = 1,pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_goods_ku);
        // Registers this activity in the shared PublicWay list.
        PublicWay.activityList.add(this);
        initToolbar();
        // The reset must come before initView, because initView runs the first find, which reads
        // searchType for productState.
        searchType = 1;
        initView();
    }

    private void initView() {
        ll_sell = (LinearLayout) findViewById(R.id.ll_sell);
        ll_storehouse = (LinearLayout) findViewById(R.id.ll_storehouse);
        v_sell = findViewById(R.id.v_sell);
        v_storehouse = findViewById(R.id.v_storehouse);
        MyClick myClick = new MyClick();
        ll_sell.setOnClickListener(myClick);
        ll_storehouse.setOnClickListener(myClick);
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(
                R.color.circle, R.color.maincolor,
                R.color.triangle, R.color.maincolor);
        mOnRefreshListrner listrner = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(listrner);
        xlv_myGoods = (XListView) findViewById(R.id.myReFreshListView1);
        myGoodsAdapter = new MyGoodsAdapter(this,myGoodsList);
        // Wraps the adapter for a bottom-in row animation; find still calls notifyDataSetChanged
        // on the inner adapter.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(myGoodsAdapter);
        animationAdapter.setInitialDelayMillis(500);
        animationAdapter.setAbsListView(xlv_myGoods);
        xlv_myGoods.setAdapter(animationAdapter);
        // Paging uses XListView's footer load-more. Pull-to-refresh on the list is off because
        // refreshing goes through the surrounding SwipeRefreshLayout.
        xlv_myGoods.setPullLoadEnable(true);
        xlv_myGoods.setPullRefreshEnable(false);
        xlv_myGoods.setXListViewListener(new mXListViewListener());
        xlv_myGoods.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-click delete works only on the storehouse tab; on the on-sale tab it just
                // shows a notice. Returning true consumes the long click in both cases.
                if (searchType == 1) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "出售中的商品不能删除", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    exitDialog(((GoodsMessage) parent.getItemAtPosition(position)).getProductId());
                }
                return true;
            }
        });
        // The first load replaces the rows with page 1 of the on-sale tab. setRefreshing shows the
        // spinner until find's callback turns it off.
        find(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    // 查询数据
    private void find(final boolean isAdd) {
        /**
         * 超时设置
         */
        HttpConfig.TIMEOUT = 8000;// 超时时间

        /**
         * 缓存设置
         */
        HttpConfig config = new HttpConfig();
        // HttpConfig.TIMEOUT above is a static field, so that assignment changes the value for all
        // code that reads it, not just this request.
        config.cacheTime = 0;// 缓存时间

        /**
         * 创建KJHttp对象
         */
        final KJHttp kjh = new KJHttp(config);

        /**
         * 设置请求参数
         */
        HttpParams params = new HttpParams();
        // The request body is this bean serialized to JSON and sent as the "params" form field
        // next to the app key.
        final GoGoodsKuBean goGoodsKuBean = new GoGoodsKuBean();
        goGoodsKuBean.setPageNo(pageNo);
        goGoodsKuBean.setPageSize(pageSize);
        goGoodsKuBean.setProductState(searchType);
        // Snapshot of the tab at send time. The callbacks compare it with the current searchType,
        // so a reply for a tab the user has already left is dropped without touching the rows or
        // spinners.
        final int requestType = searchType;
        // A missing userId is sent as an empty string; nothing here checks for it.
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = sp.getString("userId","");
        goGoodsKuBean.setUserId(userId);
        final Gson gson = new Gson();
        String json = gson.toJson(goGoodsKuBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params",json);
        kjh.post(Constant.getServiceUrl().concat("/user/salePro"),params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // Example: the user is on the on-sale tab and switches to storehouse
                        // before the reply arrives. The on-sale reply has requestType 1 against
                        // searchType 2 and is ignored, while the storehouse reply is handled.
                        if (requestType != searchType) {
                            return;
                        }
                        try {
                            // The regex turns any % not followed by two hex digits into %25, so
                            // URLDecoder does not throw on it. For example, "50%off" becomes
                            // "50%25off" and decodes back to "50%off", while "%20" still decodes
                            // to a space. As with any URLDecoder call, '+' also becomes a space.
                            String result = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                            // Only code and msg are read from this first parse. A null code throws
                            // and lands in the outer catch, which shows the network message.
                            final BackRespondBean respondBean = gson.fromJson(result,BackRespondBean.class);
                            // "0000" marks success. Any other code shows the server's msg and
                            // rolls back paging through stopLoading.
                            if (respondBean.getCode().equals("0000")) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // The product page sits under "data" and is parsed a second
                                    // time into BackGoodsKuBean.
                                    BackGoodsKuBean backGoodsKuBean = gson.fromJson(object.getString("data"),BackGoodsKuBean.class);
                                    myGoodsList = backGoodsKuBean.getProductInfoList();
                                    // A missing productInfoList becomes an empty list, so the
                                    // checks and the adapter below never see null.
                                    if (myGoodsList == null) {
                                        myGoodsList = new ArrayList<>();
                                    }
                                    if (myGoodsList == null || myGoodsList.size() == 0 || myGoodsList.equals("[]")) {
                                        // 隐藏加载view
                                        xlv_myGoods.setPullLoadEnable(false);
                                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                                        snackbar.show();
                                    } else {
                                        // The last page is reached when pageNo*pageSize reaches
                                        // count, using the server's echoed values. With count 25
                                        // and pageSize 10, page 2 gives 20 < 25 and shows "加载成功".
                                        // Page 3 gives 30 >= 25 and disables load-more.
                                        if (backGoodsKuBean.getPageNo() * backGoodsKuBean.getPageSize() >= backGoodsKuBean.getCount()) {
                                            // 隐藏加载view
                                            xlv_myGoods.setPullLoadEnable(false);
                                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                                            snackbar.show();
                                        } else {
                                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "加载成功", Snackbar.LENGTH_SHORT);
                                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                                            snackbar.show();
                                        }
                                    }
                                    // Load-more appends into the adapter's own list. A reload
                                    // hands the adapter this new page list instead, replacing its
                                    // rows.
                                    if (isAdd) {
                                        myGoodsAdapter.addList(myGoodsList);
                                    } else {
                                        myGoodsAdapter.replaceList(myGoodsList);
                                    }
                                    myGoodsAdapter.notifyDataSetChanged();
                                    // Both spinners are stopped whichever one started the load.
                                    mSwipeRefreshWidget.setRefreshing(false);
                                    xlv_myGoods.stopLoadMore();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    stopLoading(isAdd);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "加载失败", Snackbar.LENGTH_SHORT);
                                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            } else {
                                stopLoading(isAdd);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            stopLoading(isAdd);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Transport failures also skip replies for a tab the user has left;
                        // otherwise they stop the spinners and roll back paging.
                        if (requestType != searchType) {
                            return;
                        }
                        stopLoading(isAdd);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                });
    }

    /**
     * Shared failure path for find. It stops both spinners and, for load-more, undoes onLoadMore's
     * increment so the next pull asks for the same page. For example, pageNo goes from 2 to 3 on a
     * pull, the request fails, and pageNo returns to 2.
     */
    private void stopLoading(boolean isAdd) {
        mSwipeRefreshWidget.setRefreshing(false);
        xlv_myGoods.stopLoadMore();
        if (isAdd) {
            pageNo--;
        }
    }

    // 商品上架或者下架
    private void upDown(int isShelf, final String productId) {
        // A blocking loading dialog that outside touches cannot cancel; either callback dismisses
        // it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        /**
         * 超时设置
         */
        HttpConfig.TIMEOUT = 8000;// 超时时间

        /**
         * 缓存设置
         */
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 缓存时间

        /**
         * 创建KJHttp对象
         */
        final KJHttp kjh = new KJHttp(config);

        /**
         * 设置请求参数
         */
        HttpParams params = new HttpParams();
        final GoGoodsUpBean goGoodsUpBean = new GoGoodsUpBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = sp.getString("userId","");
        goGoodsUpBean.setUserId(userId);
        // isShelf comes from the row button: 2 when pressed on the on-sale tab, 1 on the
        // storehouse tab.
        goGoodsUpBean.setIsShelf(isShelf);
        // The request takes an array of ids; this screen always sends exactly one.
        List<String> array = new ArrayList<>();
        array.add(productId);
        goGoodsUpBean.setArray(array);
        final Gson gson = new Gson();
        String json = gson.toJson(goGoodsUpBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params",json);
        kjh.post(Constant.getServiceUrl().concat("/user/commodityUpAndDown"),params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String result = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    final BackRespondBean respondBean = gson.fromJson(result,BackRespondBean.class);
                    // On success the current tab is reloaded from page 1 so the rows reflect the
                    // server's new state.
                    if (respondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // pageNo is reset before find because find reads it. Load-more is
                        // re-enabled in case an earlier last-page result turned it off.
                        pageNo = 1;
                        xlv_myGoods.setPullLoadEnable(true);
                        find(false);
                        mSwipeRefreshWidget.setRefreshing(true);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    // 删除商品前提示
    private void exitDialog(final String id) {
        // 创建AlertDialog构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        // A confirmation dialog that calls delete only from the positive button; the negative
        // button just closes it.
        builder.setTitle("提示");
        builder.setMessage("确定删除当前商品吗？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    // 确定时删除商品
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // The dialog is dismissed before delete shows its own loading dialog.
                        delete(id);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    // 初始化 Toolbar
    private void initToolbar() {
        // The title is shown through the custom toolbar_title view, so the toolbar's own title is
        // blanked.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText("商品库");
        mToolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(mToolbar);

        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        // setSupportActionBar must run first, or getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 删除商品的方法
    private void delete(final String id) {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        /**
         * 超时设置
         */
        HttpConfig.TIMEOUT = 8000;// 超时时间

        /**
         * 缓存设置
         */
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 缓存时间

        /**
         * 创建KJHttp对象
         */
        final KJHttp kjh = new KJHttp(config);

        /**
         * 设置请求参数
         */
        HttpParams params = new HttpParams();
        // The delete body carries the user id and one product id, which comes from the
        // long-pressed row via exitDialog.
        final GoDeleteGoodsBean deleteGoodsBean = new GoDeleteGoodsBean();
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        String userId = sp.getString("userId","");
        deleteGoodsBean.setUserId(userId);
        deleteGoodsBean.setId(id);
        final Gson gson = new Gson();
        String json = gson.toJson(deleteGoodsBean);
        params.put("appkey", Constant.getAppKey());
        params.put("params",json);
        kjh.post(Constant.getServiceUrl().concat("/user/removePro"),params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String result = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    final BackRespondBean respondBean = gson.fromJson(result,BackRespondBean.class);
                    if (respondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Same reset-and-reload as after a successful shelf change.
                        pageNo = 1;
                        xlv_myGoods.setPullLoadEnable(true);
                        find(false);
                        mSwipeRefreshWidget.setRefreshing(true);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), respondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_shop_goods_ku), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ShopGoodsKuActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Tab switcher. Each branch moves the underline, resets pageNo and re-enables load-more, so
     * the new tab starts at page 1 and replaces the rows.
     */
    public class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_sell:
                    v_sell.setVisibility(View.VISIBLE);
                    v_storehouse.setVisibility(View.INVISIBLE);
                    // Set before find so the query's productState and the row button labels follow
                    // the new tab.
                    searchType = 1;
                    pageNo = 1;
                    xlv_myGoods.setPullLoadEnable(true);
                    find(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
                case R.id.ll_storehouse:
                    v_sell.setVisibility(View.INVISIBLE);
                    v_storehouse.setVisibility(View.VISIBLE);
                    searchType = 2;
                    pageNo = 1;
                    xlv_myGoods.setPullLoadEnable(true);
                    find(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    mSwipeRefreshWidget.setRefreshing(true);
                    break;
            }
        }
    }

    /**
     * XListView callbacks. onRefresh is left empty because pull refresh is disabled on the list in
     * initView; refreshing goes through mOnRefreshListrner.
     */
    public class mXListViewListener implements XListView.IXListViewListener {

        // 下拉刷新
        @Override
        public void onRefresh() {

        }

        // 上拉加载
        @Override
        public void onLoadMore() {
            // Stops the swipe spinner so only the footer shows progress. pageNo is advanced before
            // find sends it, and stopLoading undoes the increment on failure.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;
            find(true);
        }
    }

    /**
     * Row view cache stored as the row's tag, so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        ImageView iv_logo;
        TextView tv_name, tv_describe, tv_money, tv_number, btn_modify, btn_remove;
    }

    /**
     * The adapter keeps its own list reference. Its myGoodsList field shadows the activity's, so
     * getView and the row listeners read the adapter's rows.
     */
    public class MyGoodsAdapter extends BaseAdapter {
        Context context;
        List<GoodsMessage> myGoodsList;
        LayoutInflater inflater;

        public MyGoodsAdapter(Context context, List<GoodsMessage> myGoodsList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.myGoodsList = myGoodsList;
        }

        /**
         * Appends into whatever list the adapter currently holds; after a replaceList, that is the
         * list from the last reload.
         */
        public void addList(List<GoodsMessage> list) {
            myGoodsList.addAll(list);
        }

        /**
         * Swaps the reference without copying; the caller still has to call notifyDataSetChanged.
         */
        public void replaceList(List<GoodsMessage> list) {
            this.myGoodsList = list;
        }

        @Override
        public int getCount() {
            return myGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return myGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; no stable ids are offered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and looked up only for new rows; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_goodsku,
                        parent, false);
                holder = new ViewHolder();
                holder.iv_logo = (ImageView) convertView
                        .findViewById(R.id.iv_logo);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_describe = (TextView) convertView
                        .findViewById(R.id.tv_describe);
                holder.tv_money = (TextView) convertView
                        .findViewById(R.id.tv_money);
                holder.tv_number = (TextView) convertView
                        .findViewById(R.id.tv_number);
                holder.btn_modify = (TextView) convertView
                        .findViewById(R.id.btn_modify);
                holder.btn_remove = (TextView) convertView
                        .findViewById(R.id.btn_remove);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image URL is a fixed host plus the product's picture path. The placeholder shows
            // while loading, including in a recycled row until its new image arrives.
            Glide.with(ShopGoodsKuActivity.this).load("http://www.goods-images.example" + this.myGoodsList.get(position).getPicture())
                    .placeholder(R.drawable.edittext_bg).into(holder.iv_logo);
            holder.tv_name.setText(this.myGoodsList.get(position).getProductName());
            holder.tv_describe.setText(this.myGoodsList.get(position).getProductType());
            holder.tv_money.setText("￥" + this.myGoodsList.get(position).getProductPrice());
            holder.tv_number.setText("x" + this.myGoodsList.get(position).getProductPum());
            // The button label follows the tab at bind time, so a tab switch relabels rows as they
            // are rebound after notifyDataSetChanged.
            if (searchType == 1) {
                holder.btn_remove.setText("下架");
            } else {
                holder.btn_remove.setText("上架");
            }

            holder.btn_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the chosen product id to ShopGoodsActivity through its static
                    // productId field, then closes this screen.
                    ShopGoodsActivity.productId = myGoodsList.get(position).getProductId();
                    finish();
                }
            });

            // Listeners are set on every bind, so a recycled row acts on its current position
            // rather than the one it was first bound to.
            holder.btn_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tab is read at click time: tab 1 sends isShelf 2, tab 2 sends 1.
                    if (searchType == 1) {
                        upDown(2,myGoodsList.get(position).getProductId());
                    } else {
                        upDown(1,myGoodsList.get(position).getProductId());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Swipe refresh starts again from page 1 and replaces the rows. Load-more is re-enabled
     * because a new count may allow more pages.
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            xlv_myGoods.setPullLoadEnable(true);
            pageNo = 1;
            find(false);
        }
    }

    // menu item 监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the call still goes to super, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
