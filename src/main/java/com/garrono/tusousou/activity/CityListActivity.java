/*
 * Lets the user pick a city from the server's list of open cities, saves the choice to the
 * "CITY_NAME_SELECT" preferences under "cityName" and then closes. The header shows the city name
 * passed in the intent. cityList shows a loading dialog, posts the app key to the openCity
 * endpoint and builds the adapter from the reply. Each row marks itself as selected when its name
 * matches the stored one. Tapping a row through either of its two listeners writes that name and
 * calls finish.
 */
package com.garrono.tusousou.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackCityListBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.CityList;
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

public class CityListActivity extends MyBaseActivity {
    //创建全局变量
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView tv_cityName;
    private ListView lv_cityList;
    private CityListAdapter cityListAdapter;
    private List<CityList> cityList = new ArrayList<>();

    /**
     * Editor for the shared selection file, used both by the list's item listener and by each
     * row's own click listener.
     */
    private SharedPreferences.Editor editor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        //将这个activity加到list集合
        PublicWay.activityList.add(this);
        //初始化页面控件

        initToolbar();
        initView();

    }

    //初始化布局
    private void initToolbar() {
        Toolbar tb_bar = (Toolbar) findViewById(R.id.toolbar);
        tb_bar.setTitle("");
        TextView tv_toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        tv_toolbar_title.setText("选择城市");
        tb_bar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(tb_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        //实例化城市名称的editor
        editor = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).edit();
        //获取titlebar的textview，并填充传过来的城市名称。
        tv_cityName = (TextView) findViewById(R.id.tv_cityName);
        String cityName;
        // The placeholder text 选择城市 or an empty extra means there is no known location, so the
        // header shows 无位置信息; any other value is shown as passed.
        if ("选择城市".equals(getIntent().getStringExtra("cityName"))||"".equals(getIntent().getStringExtra("cityName"))) {
            cityName = "无位置信息";
        } else {
            cityName = getIntent().getStringExtra("cityName");
        }
        tv_cityName.setText(cityName);
        lv_cityList = (ListView) findViewById(R.id.lv_cityList);
        cityList();
    }

    public void cityList() {
        // A new dialog is created on every call and cannot be dismissed by touching outside it, so
        // the screen waits until the request ends; both callbacks dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpConfig config = new HttpConfig();
        // TIMEOUT is static and shared by every HttpConfig, whereas cacheTime belongs to this
        // config only.
        HttpConfig.TIMEOUT = 8000;
        config.cacheTime = 5;
        final KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        final Gson gson = new Gson();
        params.put("appkey", Constant.getAppKey());
        kjh.post(Constant.getServiceUrl() + "/user/openCity", params, new HttpCallBack() {
            @Override
            public void onSuccess(final String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Replaces each '%' that is not followed by two hex digits with %25, so that
                    // URLDecoder, which throws IllegalArgumentException on a bad escape, keeps it
                    // as a literal percent. For example, "50%" becomes "50%25" and decodes back to
                    // "50%", while "%E5" stays an escape.
                    String reg = "%(?![0-9a-fA-F]{2})";
                    String replace = "%25";
                    String s1 = t.replaceAll(reg, replace);
                    String s = URLDecoder.decode(s1, "utf-8");
                    // Parsed first for code and msg only; on 0000 the "data" object is read again
                    // through JSONObject into BackCityListBean.
                    BackRespondBean backBean = gson.fromJson(s, BackRespondBean.class);
                    String code = backBean.getCode();
                    if (code.equals("0000")) {
                        try {
                            JSONObject jobject = new JSONObject(s);
                            BackCityListBean backCityListBean = gson.fromJson(jobject.getString("data"), BackCityListBean.class);
                            cityList = backCityListBean.getCityList();
                            // A missing list becomes an empty one so the adapter's size and get
                            // calls work.
                            if (cityList == null) {
                                cityList = new ArrayList<>();
                            }
                            // The adapter exists only after a successful reply; until then the
                            // ListView has no adapter at all.
                            cityListAdapter = new CityListAdapter(CityListActivity.this, cityList);
                            lv_cityList.setAdapter(cityListAdapter);
                            cityListAdapter.notifyDataSetChanged();
                            //点击某城市后保存所选城市并关闭页面
                            lv_cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Gets the CityList through the adapter's getItem; commit
                                    // writes synchronously before the screen closes.
                                    CityList city = (CityList) parent.getItemAtPosition(position);
                                    editor.putString("cityName", city.getCityIdName());
                                    editor.commit();
                                    finish();

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_city_list), backBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(CityListActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any other error, including a decode failure, is shown as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_city_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(CityListActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_city_list), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(CityListActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }

    public class CityListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        /**
         * The same list object the activity received from the reply.
         */
        List<CityList> cityList;

        public CityListAdapter(Context context, List<CityList> cityList) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.cityList = cityList;
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_citylist, parent, false);
                holder = new ViewHolder();
                holder.tv_cityName = (TextView) convertView.findViewById(R.id.tv_cityName);
                holder.iv_select_city = (ImageView) convertView.findViewById(R.id.iv_select_city);
                holder.rl_click = (RelativeLayout) convertView.findViewById(R.id.rl_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_cityName.setText(cityList.get(position).getCityIdName() + "");
            // The stored selection is read again for every row, so the mark follows the last
            // committed choice.
            String cityName = getSharedPreferences("CITY_NAME_SELECT", MODE_PRIVATE).getString("cityName", "");
            // The row matching the stored name gets the selected icon, and every other row is set
            // back explicitly, because a recycled view may still show the mark from an earlier
            // row.
            if (cityName != null && cityList.get(position).getCityIdName().equals(cityName)) {
                holder.iv_select_city.setImageResource(R.mipmap.icon_city_select);
            } else {
                holder.iv_select_city.setImageResource(R.mipmap.icon_city_unselect);
            }
            // A new listener is set on each bind so a recycled row saves the city at its current
            // position; it marks the row, saves the same key as the list's item listener and
            // closes the screen.
            holder.rl_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_select_city.setImageResource(R.mipmap.icon_city_select);
                    editor.putString("cityName", cityList.get(position).getCityIdName());
                    editor.commit();
                    finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Views of one city row, kept in the row's tag.
     */
    public class ViewHolder {
        TextView tv_cityName;
        ImageView iv_select_city;
        RelativeLayout rl_click;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initToolbar closes the screen and consumes the event.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }


}
