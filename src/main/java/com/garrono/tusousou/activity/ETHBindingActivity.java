/*
 * Lets the user type an ETH address and bind it to the user id stored in the "TUSOUSOU"
 * preferences by posting both as JSON to the service's /account/uAddressBind endpoint. A long
 * press on the address field opens a popup whose copy button puts the field's text on the
 * clipboard; the long-press handler stores that text in mCopiedText for the button to read. The
 * reply is escaped, URL-decoded and parsed: code "0000" closes the screen, and any other code, a
 * thrown exception or a request failure shows a Snackbar.
 */
package com.garrono.tusousou.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoBindAddressBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ETHBindingActivity extends MyBaseActivity implements View.OnClickListener{
    private PopupWindow mPopupWindow;
    /**
     * Holds the field text taken at the last long press, so the copy button copies the text as it
     * was when the popup opened.
     */
    private String mCopiedText;

    private EditText et_eth_address;
    private TextView confirm_binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethbinding);
        PublicWay.activityList.add(this);
        initToolbar();
        initview();
        initPopupWindow();
    }

    private void initview(){
        et_eth_address = (EditText) findViewById(R.id.et_eth_address);
        confirm_binding = (TextView) findViewById(R.id.confirm_binding);
        confirm_binding.setOnClickListener(this);

        // The listener is set before initPopupWindow runs, but it only reads mPopupWindow when a
        // long press happens, which is after onCreate has finished.
        et_eth_address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mPopupWindow.showAsDropDown(view);

                mCopiedText = ((TextView) view).getText().toString();

                // Returning false leaves the long press unconsumed, so the EditText's own
                // long-press behaviour still runs alongside the popup.
                return false;
            }
        });
    }

    private void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_popup_window, null);
        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // showing.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        Button btnCopy = (Button) contentView.findViewById(R.id.btn_copy);
        // 复制 按钮的点击事件
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                copyText(mCopiedText);
                // The copy button lives inside the popup, so the popup can only be showing here;
                // the check just keeps dismiss from running on a closed window.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets no label; only the plain text is stored.
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirm_binding:
                // Trimming first means input made only of spaces reaches the length check as an
                // empty string and gets the warning toast instead of being sent.
                String address = et_eth_address.getText().toString().trim();
                if(address==null||address.length()<=0){
                    Toast.makeText(this, "请正确填写地址信息!!",Toast.LENGTH_SHORT).show();
                }else{
                    sumbit(address);
                }
                break;
        }
    }

    /**
     * 绑定信息
     */
    private void sumbit(String address) {
        // TIMEOUT is assigned through the class rather than the config instance, so it is a shared
        // setting, not one tied to this request.
        HttpConfig.TIMEOUT = 8000;    //设置超时时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; //设置缓存时间
        final KJHttp http = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoBindAddressBean item = new GoBindAddressBean();
        // The user id comes from the private preference file, saved under "userId", and is sent
        // together with the typed address.
        SharedPreferences sp = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE);
        item.setUserId(sp.getString("userId", ""));
        item.setAddress(address);
        final Gson gson = new Gson();
        String json = gson.toJson(item);
        System.out.println("绑定接口----输入值：" + json);
        // The whole bean goes to the server as one JSON string in the single form field "params".
        params.put("params", json);
        System.out.println("绑定接口----地址：" + Constant.getServiceUrl().concat("/account/uAddressBind"));
        http.post(Constant.getServiceUrl().concat("/account/uAddressBind"), params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    System.out.println("绑定接口----返回值：" + s);
                    //注意编码，此处为utf-8,后面的方法也要相同编码，编码不匹配获取的值可能会是乱码
                    s = s.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    s = URLDecoder.decode(s, "utf-8");
                    BackRespondBean re = gson.fromJson(s, BackRespondBean.class);
                    // Only code "0000" counts as success and closes the screen. If the body cannot
                    // be decoded or parsed, or has no code, the exception falls to the catch
                    // below.
                    if (re.getCode().equals("0000")) {
                        System.out.println("绑定接口----成功：" + re.getMsg());
                        finish();
                    } else {
                        System.out.println("绑定接口----失败：" + re.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.ethbind), re.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(ETHBindingActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Decode and parse errors show the same network message as a failed request,
                    // so the user cannot tell the two apart.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.ethbind), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(ETHBindingActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
                System.out.println("绑定接口----返回值：" + s);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.ethbind), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(ETHBindingActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is cleared so that only the centred toolbar_title text view shows the
        // screen name.
        toolbar.setTitle("");

        TextView mtitle = (TextView)findViewById(R.id.toolbar_title);
        mtitle.setText("ETH绑定");

        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        return super.onCreateOptionsMenu(paramMenu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        switch (paramMenuItem.getItemId()) {
            // The home button, enabled in initToolbar, closes this screen the same way a
            // successful bind does.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(paramMenuItem);
    }
}
