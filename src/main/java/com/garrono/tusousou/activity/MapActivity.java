/*
 * Shows where an order's sender, receiver and courier are by fetching the order detail once in
 * onCreate and adding a map marker for each position the order holds. orderDetail posts the order
 * code from the launching intent, repairs and URL-decodes the reply, and hands the parsed detail
 * to showPositions. showPositions calls addMarker three times and centres the map on the first
 * position it finds. Server and network errors reach the user only as a snackbar on the root view.
 * The MapView is given the activity's resume, pause and destroy calls so the map follows the
 * activity's lifecycle.
 */
package com.garrono.tusousou.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackMyOrderDetailBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoMyOrderDetailBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Marks an order's sender, receiver and courier on the map. The order code comes in the "ORDERID"
 * extra and the positions from /order/orderDetail.
 */
public class MapActivity extends MyBaseActivity {

    private MapView mMapView;
    /**
     * Map controller taken from mMapView in onCreate; markers and the camera move go through it,
     * so it must be set before orderDetail runs.
     */
    private BaiduMap mBaiduMap;
    private TextView tv_courier;
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        PublicWay.activityList.add(this);
        initToolbar();
        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        tv_courier = (TextView) findViewById(R.id.tv_courier);
        // Called last, after mBaiduMap and tv_courier are found, because the reply writes to both.
        orderDetail();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("订单位置");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // 订单详情接口，取寄件人、收件人和配送员的位置
    private void orderDetail() {
        // A new dialog is made for each request and kept in the field so both callbacks can
        // dismiss it; touching outside does not close it, so it stays until a callback runs.
        shapeLoadingDialog = new ShapeLoadingDialog(MapActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so this assignment changes it for every user of HttpConfig in
        // the process, not only for this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoMyOrderDetailBean goMyOrderDetailBean = new GoMyOrderDetailBean();
        // If the "ORDERID" extra is missing, the code is null and Gson leaves it out of the params
        // JSON.
        goMyOrderDetailBean.setOrderCode(getIntent().getStringExtra("ORDERID"));
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        // The request body is two form fields: the app key, and the bean serialized to JSON under
        // "params".
        params.put("params", gson.toJson(goMyOrderDetailBean));
        kjh.post(Constant.getServiceUrl().concat("/order/orderDetail"), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed first so the dialog closes even when parsing below throws.
                shapeLoadingDialog.dismiss();
                try {
                    // URLDecoder throws on a '%' not followed by two hex digits, so each such '%'
                    // is first escaped to "%25": "50%off" becomes "50%25off" and decodes back to
                    // "50%off", while "%41" is left alone and decodes to "A". As with any
                    // URLDecoder call, a '+' in the body turns into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Only the code "0000" counts as success; any other code shows the server's
                    // msg. A reply with no code makes getCode() null, and the exception from
                    // equals lands in the catch.
                    if (backRespondBean.getCode().equals("0000")) {
                        // The reply is read a second time with org.json to pull out "data" as
                        // text; getString gives a nested object back as its JSON text, and a
                        // missing "data" throws JSONException into the catch.
                        JSONObject jsonObject = new JSONObject(t);
                        BackMyOrderDetailBean detail = gson.fromJson(jsonObject.getString("data"), BackMyOrderDetailBean.class);
                        showPositions(detail);
                    } else {
                        showSnackbar(backRespondBean.getMsg());
                    }
                } catch (Exception e) {
                    // Any decode or parse failure is reported with the same message as a lost
                    // connection.
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    /**
     * A position that is missing or can't be parsed gives null from addMarker and simply gets no
     * marker.
     */
    private void showPositions(BackMyOrderDetailBean detail) {
        LatLng ji = addMarker(detail.getLatitudeJi(), detail.getLongitudeJi(), R.mipmap.ji);
        LatLng shou = addMarker(detail.getLatitudeShou(), detail.getLongitudeShou(), R.mipmap.location);
        LatLng post = addMarker(detail.getLatitudePost(), detail.getLongitudePost(), R.mipmap.icon_ddc);

        // 以配送员为中心，没有配送员位置时以寄件人、收件人为中心
        LatLng center = post != null ? post : (ji != null ? ji : shou);
        // Example: with no courier position but a parsed sender position, the sender becomes the
        // centre; if none of the three parsed, center is null and the map keeps its current view.
        if (center != null) {
            // The centre and zoom level 16 are applied together in one status update.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(center, 16);
            mBaiduMap.setMapStatus(update);
        }

        // The courier line is shown only when the courier has both a position and a name;
        // otherwise the placeholder appears, even if a name exists without a position.
        if (post != null && !TextUtils.isEmpty(detail.getSendUserName())) {
            tv_courier.setText("配送员：" + detail.getSendUserName() + "  " + detail.getSendUserPhone());
        } else {
            tv_courier.setText("暂无配送员位置");
        }
    }

    /**
     * Adds one marker; returns its point, or null when the order holds no such position.
     */
    private LatLng addMarker(String latitude, String longitude, int icon) {
        // TextUtils.isEmpty treats null and "" alike, so either coordinate missing skips the
        // marker.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return null;
        }
        LatLng point;
        try {
            // Double.parseDouble trims surrounding whitespace, so " 30.5" parses; text such as
            // "abc" throws and becomes null below, so one bad position does not stop the other
            // markers.
            point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        } catch (NumberFormatException e) {
            return null;
        }
        // The icon descriptor is built from the given drawable resource on each call; position and
        // icon are all the marker options carry.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
        MarkerOptions option = new MarkerOptions().position(point).icon(bitmap);
        mBaiduMap.addOverlay(option);
        return point;
    }

    private void showSnackbar(String msg) {
        // Anchored to the layout root R.id.activity_map, so the snackbar shows over this screen's
        // content.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map), msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapActivity.this, R.color.snackbarcolor));
        snackbar.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is told of each lifecycle step so it can pause and resume drawing along with
        // the screen.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Map resources are released after the activity's own teardown.
        mMapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled, and it closes this screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
