/*
 * Lets the user pick a place on a Baidu map and hands it back by writing its address and
 * coordinates into static fields of another screen, chosen by the int extra "mapLocation", before
 * finishing. Fixes from LocationClient refresh the location layer and, on the first fix after each
 * (re)start, recenter the map and reverse-geocode the device position, whose POI list fills
 * poisLL; a finished map move reverse-geocodes the new center the same way. Typing asks
 * SuggestionSearch for keywords shown in searchPois, and a submitted keyword runs a city POI
 * search through toSearch, retrying shorter keywords on a miss. The field city, set by each fix,
 * scopes both searches, and the two lists swap visibility as each kind of result arrives.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.adapter.PoiAdapter;
import com.garrono.tusousou.adapter.SugSearchAdapter;
import com.garrono.tusousou.fragment.IndexPickupFragment;
import com.garrono.tusousou.fragment.IndexSendFragment;
import com.garrono.tusousou.utils.PublicWay;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself every SDK listener it uses, so location, geocode, suggestion, POI and
 * map-status callbacks all land in its own methods and share its fields.
 */
public class MapLocationActivity extends MyBaseActivity implements BDLocationListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener, OnGetPoiSearchResultListener, View.OnClickListener, OnGetSuggestionResultListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private GeoCoder geoCoder;
    private PoiSearch mPoiSearch;
    private EditText searchAddress;
    private LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    /**
     * Armed at start and by the locate button; onReceiveLocation clears it on the next fix and
     * only that fix recenters the map and reverse-geocodes the device position.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private ListView poisLL;
    private ImageButton ib_back;
    private TextView tv_search;
    /**
     * Copied from every location fix and passed to both the suggestion and the city POI searches;
     * it stays null until the first fix arrives.
     */
    private String city;
    /**
     * Last keyword given to toSearch, which onGetPoiResult shortens for its retries; being static
     * it outlives the instance, so onDestroy resets it to "".
     */
    private static String twoWords = "";
    private SugSearchAdapter sugSearchAdapter;
    private ListView searchPois;
    /**
     * Device position from the latest fix, overwritten on every fix.
     */
    private LatLng locationLatLng;
    public static Double longitude;
    public static Double latitude;
    private ImageView imageView2;
    /**
     * Created at the end of initView; the text watcher that calls it runs only once the field's
     * text changes.
     */
    private SuggestionSearch mSuggestionSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        // Registers this instance in the shared activity list kept by PublicWay.
        PublicWay.activityList.add(this);

        initView();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.main_bdmap);
        mBaiduMap = mMapView.getMap();
        poisLL = (ListView) findViewById(R.id.main_pois);
        searchAddress = (EditText) findViewById(R.id.main_search_address);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        tv_search = (TextView) findViewById(R.id.tv_serach);
        tv_search.setOnClickListener(this);

        searchPois = (ListView) findViewById(R.id.main_search_pois);
        searchPois.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped suggestion row's item, as text, is run as a full POI search, and the
                // POI list is shown again.
                String word = parent.getItemAtPosition(position).toString();
                toSearch(word);
                hideAlert();
            }
        });

        // Starts at zoom 18, the same level every later recenter in this class uses.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build());
        mBaiduMap.setMapStatus(mapstatusupdate);
        // 设置地图移动监听
        mBaiduMap.setOnMapStatusChangeListener(this);

        // Turns on the location layer so the MyLocationData set in onReceiveLocation is drawn;
        // onDestroy turns it off.
        mBaiduMap.setMyLocationEnabled(true);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode, with direction display on and no custom marker icon.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        // Asks for Baidu bd09ll latitude and longitude, the values passed straight to the map and
        // to the reverse geocode.
        option.setCoorType("bd09ll");
        // Address, location description and nearby POIs are requested with each fix, but
        // onReceiveLocation reads only the city from them.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置高精度模式
        option.setOpenGps(true);
        // A fix arrives every 5000 ms. Only the first one after start, or after a tap on the
        // locate button, reverse-geocodes the device position and rebuilds the POI list, so a
        // search or a pan keeps its list.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);
        // The client is started here and again straight away by the simulated click below.
        mLocClient.start();

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        // The locate button restarts the client and re-arms isFirstLoc, so the next fix pans back
        // to the device and replaces the POI list with places around it.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLocClient.start();
                isFirstLoc = true;
            }
        });
        // Runs the handler once now; isFirstLoc is already true, so its effect here is a second
        // start call.
        imageView2.callOnClick();//模拟一次点击

        searchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard search action or a hardware Enter; event may be null for a
                // plain IME action, hence the null check, and true is returned in both branches so
                // the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The emptiness check is on untrimmed text, so a field of only spaces passes
                    // here; toSearch then receives "" and shows the same prompt itself.
                    if (!TextUtils.isEmpty(searchAddress.getText().toString())) {
                        toSearch(searchAddress.getText().toString().trim());
                        hideAlert();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "请输入地址", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                    return true;
                }
                return false;
            }
        });

        searchAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the suggestion list without a request; any other change
                // sends the whole current text as the keyword.
                if (s.length() <= 0) {
                    searchPois.setVisibility(View.GONE);
                    return;
                }
                // city is still null if no location fix has arrived yet.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString()).city(city));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A missing result or suggestion list leaves both lists as they were.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            return;
        } else {
            // Suggestions cover the POI list until hideAlert or a later geocode or POI result
            // switches back.
            searchPois.setVisibility(View.VISIBLE);
            poisLL.setVisibility(View.GONE);
            List<String> suggest = new ArrayList<String>();
            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                // Entries with a null key are dropped, so three suggestions with one null key give
                // a two-row list.
                if (info.key != null) suggest.add(info.key);
            }
            // A fresh adapter is built for each result rather than updating the previous one.
            sugSearchAdapter = new SugSearchAdapter(MapLocationActivity.this, suggest);
            searchPois.setAdapter(sugSearchAdapter);
            sugSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the POI list again.
     */
    private void hideAlert() {
        poisLL.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back just finishes, the same as the ib_back button.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is driven through the activity lifecycle, as the map SDK requires.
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
        // Location updates stop first so no fix reaches onReceiveLocation while the map is torn
        // down.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // geoCoder and mPoiSearch are created lazily, so either may not exist if no fix arrived or
        // no search ran.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        mMapView = null;
        twoWords = "";
        mSuggestionSearch.destroy();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Skips fixes that carry no location or arrive with no map.
        if (location == null || mBaiduMap == null) {
            return;
        }

        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();

        mBaiduMap.setMyLocationData(locData);

        // The flag is copied before being cleared so the reverse geocode further down still knows
        // this is the located fix.
        boolean locate = isFirstLoc;
        if (isFirstLoc) {
            isFirstLoc = false;
            // Animates to the device position at zoom 18 rather than jumping.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18);
            mBaiduMap.animateMapStatus(update);//改变地图于位置所在的位置
        }
        locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // city is refreshed on every fix, including those that skip the reverse geocode.
        city = location.getCity();

        // 设置反地址编码的查询地址
        if (geoCoder == null) {
            // Created on the first fix; until then onMapStatusChangeFinish skips reverse
            // geocoding.
            geoCoder = GeoCoder.newInstance();
        }
        // Later periodic fixes stop here after refreshing the location layer, locationLatLng and
        // city.
        if (!locate) {
            return;
        }
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(new LatLng(location.getLatitude(), location.getLongitude()));
        geoCoder.reverseGeoCode(option);
        // Attaching the activity here means reverse-geocode results from map moves also arrive in
        // onGetReverseGeoCodeResult once a located fix has run.
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Only a missing result or RESULT_NOT_FOUND shows the message; other error codes fall into
        // the branch below, which stops if there is no POI list.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "未找到结果", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
            snackbar.show();
            return;
        } else {
            // Visibility is switched before the list check, so an empty result still shows poisLL
            // with its previous adapter.
            searchPois.setVisibility(View.GONE);
            poisLL.setVisibility(View.VISIBLE);
            List<PoiInfo> listPoiInfo = result.getPoiList();
            if (listPoiInfo == null || listPoiInfo.size() < 1) {
                return;
            }
            PoiAdapter poiAdapter = new PoiAdapter(this, listPoiInfo);
            poisLL.setAdapter(poiAdapter);
            poisLL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The int extra "mapLocation", read as 0 when absent, picks whose static
                    // fields receive the pick: 2, 3, 12, 13 and 11 each have their own fields, and
                    // any other value, a missing extra included, writes ShopMessageActivity's.
                    if (getIntent().getIntExtra("mapLocation", 0) == 2) {//寄件
                        // Address and name are joined with no separator, so address "5 Main Rd"
                        // and name "Park" store "5 Main RdPark"; coordinates are stored as
                        // String.valueOf of the doubles.
                        IndexSendFragment.str_address_ji = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexSendFragment.ji_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexSendFragment.ji_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 3) {//取件
                        IndexPickupFragment.str_address_qu = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexPickupFragment.qu_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexPickupFragment.qu_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 12) {//寄件收件人
                        IndexSendFragment.str_address_shou = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexSendFragment.ji_shou_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexSendFragment.ji_shou_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 13) {//取件收件人
                        IndexPickupFragment.str_address_shou = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexPickupFragment.qu_shou_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexPickupFragment.qu_shou_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 11) {//确认订单
                        ConfirmStoreOrderActivity.address = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        ConfirmStoreOrderActivity.longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        ConfirmStoreOrderActivity.latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else {//商家信息
                        ShopMessageActivity.address = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        ShopMessageActivity.longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        ShopMessageActivity.latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    }

                    // Recenters and finishes; the pick reaches the caller only through the static
                    // fields just written, as no result intent is set.
                    setUserMapCenter(((PoiInfo) parent.getItemAtPosition(position)).location.latitude, ((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                    MapLocationActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    /**
     * 地图状态改变结束时
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        // target is the map center once the move has ended.
        LatLng ptCenter = status.target;
        // 反Geo搜索
        if (geoCoder == null)
            return;
        // Each finished move reverse-geocodes the new center, and onGetReverseGeoCodeResult then
        // replaces the POI list with places near it.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A miss retries with the last character dropped while the keyword is longer than two
        // characters: "ABCD" fails, "ABC" is searched, then "AB", and only if "AB" fails does the
        // message show; each retry goes through toSearch, which stores the shorter keyword back
        // into twoWords.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {

            if (twoWords != null && twoWords.length() > 2) {
                toSearch(twoWords.substring(0, twoWords.length() - 1));
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "未找到结果", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
            return;
        } else if (result.getAllPoi() != null) {
            searchPois.setVisibility(View.GONE);
            poisLL.setVisibility(View.VISIBLE);
            List<PoiInfo> listPoiInfo = result.getAllPoi();
            if (listPoiInfo == null || listPoiInfo.size() < 1) {
                return;
            }
            // Jumps to the first POI at zoom 18; setUserMapCenter then repeats the same target and
            // zoom.
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(new LatLng(listPoiInfo.get(0).location.latitude, listPoiInfo.get(0).location.longitude), 18);
            mBaiduMap.setMapStatus(update);//改变地图于位置所在的位置
            setUserMapCenter(listPoiInfo.get(0).location.latitude, listPoiInfo.get(0).location.longitude);
            // Rows of this list route the pick exactly as in onGetReverseGeoCodeResult, so a
            // change to one handler needs the same change in the other.
            PoiAdapter poiAdapter = new PoiAdapter(this, listPoiInfo);
            poisLL.setAdapter(poiAdapter);
            poisLL.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same "mapLocation" routing and address joining as the reverse-geocode list:
                    // 2, 3, 12, 13 and 11 pick their own fields, anything else goes to
                    // ShopMessageActivity.
                    if (getIntent().getIntExtra("mapLocation", 0) == 2) {//寄件
                        IndexSendFragment.str_address_ji = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexSendFragment.ji_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexSendFragment.ji_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 3) {//取件
                        IndexPickupFragment.str_address_qu = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexPickupFragment.qu_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexPickupFragment.qu_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 12) {//寄件收件人
                        IndexSendFragment.str_address_shou = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexSendFragment.ji_shou_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexSendFragment.ji_shou_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 13) {//取件收件人
                        IndexPickupFragment.str_address_shou = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        IndexPickupFragment.qu_shou_longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        IndexPickupFragment.qu_shou_latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else if (getIntent().getIntExtra("mapLocation", 0) == 11) {//确认订单
                        ConfirmStoreOrderActivity.address = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        ConfirmStoreOrderActivity.longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        ConfirmStoreOrderActivity.latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    } else {//商家信息
                        ShopMessageActivity.address = ((PoiInfo) parent.getItemAtPosition(position)).address + ((PoiInfo) parent.getItemAtPosition(position)).name;
                        ShopMessageActivity.longitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                        ShopMessageActivity.latitude = String.valueOf(((PoiInfo) parent.getItemAtPosition(position)).location.latitude);
                    }
                    // Recenters on the chosen POI, then finishes.
                    setUserMapCenter(((PoiInfo) parent.getItemAtPosition(position)).location.latitude, ((PoiInfo) parent.getItemAtPosition(position)).location.longitude);
                    MapLocationActivity.this.finish();
                }
            });
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "未找到结果", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
            snackbar.show();
        }
    }

    /**
     * 功能描述：设置地图中心点
     */
    private void setUserMapCenter(double u_latitude, double u_longitude) {
        // Jumps to the point without animation, always at zoom 18.
        LatLng cenpt = new LatLng(u_latitude, u_longitude);
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    /**
     * 功能描述：在指定位置设置覆盖物
     */
    private void setMarker(double u_latitude, double u_longitude) {
        // Each call adds another overlay at the point using the location mipmap icon.
        LatLng cenpt = new LatLng(u_latitude, u_longitude);
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions().position(cenpt).icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Top-bar taps: ib_back finishes, tv_serach submits the field.
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_serach:
                // This path trims before checking, so a field of only spaces shows the prompt here
                // directly.
                if (!"".equals(searchAddress.getText().toString().trim())) {
                    toSearch(searchAddress.getText().toString().trim());
                    hideAlert();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "请输入地址", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
                break;
        }
    }

    private void toSearch(String s) {
        // Stored before the request so onGetPoiResult can retry a miss with a shorter keyword.
        twoWords = s;
        //隐藏软键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchAddress.getWindowToken(), 0);
        // An empty keyword, such as trimmed spaces from the editor action, shows the prompt and
        // sends no request.
        if (!"".equals(s)) {
            // One search object is made on the first query and reused, and its results come back
            // to this activity.
            if (mPoiSearch == null) {
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(this);
            }
            PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
            // Requests the first page (index 0) of up to 20 results, limited to the city from the
            // latest fix.
            citySearchOption.city(city).keyword(s).pageNum(0).pageCapacity(20);
            mPoiSearch.searchInCity(citySearchOption);
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_map_location), "请输入地址", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(MapLocationActivity.this, R.color.snackbarcolor));
            snackbar.show();
        }
    }

    /**
     * Overload that also receives a reason code; nothing is done here.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {

    }
}
