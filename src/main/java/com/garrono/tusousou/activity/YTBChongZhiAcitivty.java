/*
 * Shows a deposit screen for one currency, built from Intent extras: notice texts, the company and
 * user addresses with copy buttons and a long-press copy popup, and a QR image loaded by Picasso.
 * onCreate reads the currency names first because initToolbar and initview both use them, and
 * initPopupWindow must run after initview because it attaches long-click listeners to address
 * views that initview looks up. Tapping confirm checks the entered amount and calls sumbitCZ. That
 * posts JSON built from the stored user id, the cashKind extra and the amount, then decodes the
 * URL-encoded JSON reply and closes the screen on code 0000 or shows the server message in a
 * Snackbar.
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
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoChongZhiDataBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 充值
 */
public class YTBChongZhiAcitivty extends MyBaseActivity implements View.OnClickListener {

    /**
     * Created anew on each submission and dismissed by whichever HTTP callback runs.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView tv_two;
    private String ChineseName,Englishname;
    private TextView tv_one;
    private TextView tv_three;
    private TextView tv_four;
    private TextView tv_five;
    private TextView tv_six;
    private TextView tv_seven;
    private TextView tv_eight;
    private ImageView iv_qrCode;
    private TextView tv_confirm_sumbit;
    private EditText et_input_num;
    private TextView tv_company_address;
    private TextView tv_user_address;
    private TextView tv_company_copy;
    private TextView tv_useraddress_copy;
    /**
     * Shared by every long-pressed address view; it is built once and shown below whichever view
     * was pressed.
     */
    private PopupWindow mPopupWindow;
    /**
     * Text captured by the last long press, read later by the popup's copy button; it stays null
     * until a long press happens.
     */
    private String mCopiedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ytm_acitivty_chong_zhi);
        PublicWay.activityList.add(this);
        // If an extra is missing, the field stays null and the string concatenations below display
        // the literal text null.
        ChineseName = getIntent().getStringExtra("currencyChinesename");//中文名
        Englishname=getIntent().getStringExtra("currencyEnglishname");
        initToolbar();
        initview();
        initPopupWindow();
    }

    private void initview() {
        tv_one = (TextView) findViewById(R.id.tv_one);
        // The notices below insert the currency names read in onCreate, so those reads must happen
        // before this method runs.
        tv_one.setText(ChineseName+"充值:");

        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_two.setText("1.请勿向上述地址充值任何非"+Englishname+" 资产，否则资产将不可找回。");

        tv_three = (TextView) findViewById(R.id.tv_three);
        tv_three.setText("2.最小充值金额：0.001 "+Englishname+"，小于最小金额的充值将不会上账且无法退回。");

        tv_four = (TextView) findViewById(R.id.tv_four);
        tv_four.setText("3.必须使用您账户所绑定的"+ChineseName+"地址进行充值，使用其他地址充值将不会到账，资产将不可找回。");

        tv_five = (TextView) findViewById(R.id.tv_five);
        tv_five.setText("4.您充值至上述地址后，需要整个区块链网络节点的确认，15次网络确认后到账。");

        tv_six= (TextView) findViewById(R.id.tv_six);
        tv_six.setText("5.请根据下方提示 "+Englishname+" 地址进行钱包转账，建议一键复制或者扫描二维码。");

        tv_seven= (TextView) findViewById(R.id.tv_seven);
        tv_seven.setText("6.在进行线下钱包转账时，请保证转账金额和充值金额完全一致，金额不一致将无法到账。");

        tv_eight = (TextView) findViewById(R.id.tv_eight);
        tv_eight.setText("7.如因地址错误等上述操作失误造成财产损失，资产将不可找回，请慎重填写。");

        iv_qrCode = (ImageView) findViewById(R.id.iv_qrCode);

        tv_confirm_sumbit = (TextView) findViewById(R.id.tv_confirm_sumbit);

        tv_company_address= (TextView) findViewById(R.id.tv_company_address);
        tv_user_address= (TextView) findViewById(R.id.tv_user_address);
        //充值金额
        et_input_num = (EditText) findViewById(R.id.et_input_num);
        // Number input with the decimal flag limits the keyboard to digits and a point, but a lone
        // point can still be typed, which onClick checks for.
        et_input_num.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        tv_confirm_sumbit.setOnClickListener(this);

        String companyaddress=getIntent().getStringExtra("companyAddress");
        String useraddress= getIntent().getStringExtra("userAddress");
        // Used as the URL or path that Picasso loads into the QR image view at the end of this
        // method.
        String Currencyorcode = getIntent().getStringExtra("CurrencyQRcode");
        tv_company_address.setText(companyaddress);
        tv_user_address.setText(useraddress);


        tv_company_copy = (TextView) findViewById(R.id.tv_company_copy);
        tv_company_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy buttons copy the current displayed address, trimmed, rather than a
                // value saved at setup.
                copyText(tv_company_address.getText().toString().trim());
                Toast.makeText(YTBChongZhiAcitivty.this,"地址信息已复制",Toast.LENGTH_SHORT).show();
            }
        });

        tv_useraddress_copy = (TextView) findViewById(R.id.tv_useraddress_copy);
        tv_useraddress_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(tv_user_address.getText().toString().trim());
                Toast.makeText(YTBChongZhiAcitivty.this,"地址信息已复制",Toast.LENGTH_SHORT).show();
            }
        });

        //展示二维码
        Picasso.with(this).load(Currencyorcode).into(iv_qrCode);
    }

    private void initPopupWindow() {
        // 利用layoutInflater获得View   加载布局文件
        View popupWindow = getLayoutInflater().inflate(R.layout.layout_popup_window, null);
        // The final true makes the popup focusable, so it takes input focus while shown.
        mPopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        //设置mPopupWindow的背景，一定要设置背景，这样在mPopupWindow点击空白处也可以使mPopupWindow消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //设置mPopupWindow的点击事件，各个控件的id从xml文件中去找就好了
        Button btn_copy = (Button) popupWindow.findViewById(R.id.btn_copy);
        //复制按钮的点击事件处理
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制内容到粘贴板，然后关闭弹框
                copyText(mCopiedText);
                // Guards against dismissing a popup that was already closed by an outside touch.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Captures the pressed view's text so the copy button copies the address that
                // opened the popup.
                mCopiedText = ((TextView) v).getText().toString().trim();
                mPopupWindow.showAsDropDown(v);
                // Returning true consumes the long press so it is not also handled as a normal
                // click.
                return true;
            }
        };
        tv_company_address.setOnLongClickListener(longClick);
        tv_user_address.setOnLongClickListener(longClick);
    }

    /**
     * 复制文本
     */
    private void copyText(String copiedText) {
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, copiedText);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this activity as listener; the copy buttons
        // use their own anonymous listeners.
        if (v.getId()==R.id.tv_confirm_sumbit){
            String num= et_input_num.getText().toString().trim();
            // trim never returns null, so the emptiness check is what decides between the two
            // toasts.
            if (num!=null&&num.length()>0) {
                // A lone "." is rejected before parsing because Double.valueOf(".") throws
                // NumberFormatException. Example: "0.005" parses below 0.01 and shows the minimum
                // toast, while "0.5" passes and is submitted.
                if (!num.equals(".") && Double.valueOf(num) >= 0.01) {
                    // Disabling the button blocks repeat submissions; both HTTP callbacks make it
                    // clickable again.
                    tv_confirm_sumbit.setClickable(false);
                    sumbitCZ(num);
                } else {
                    Toast.makeText(this,"以太币充值，单次不能少于0.01",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"请输入充值数量",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 提交充值
     * @param num
     */
    private void sumbitCZ(String num) {
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so this 8000 ms value applies to any later KJHttp request in
        // the process, not just this one.
        HttpConfig.TIMEOUT = 8000;  // 8 seconds
        HttpConfig config = new HttpConfig();
        // A cache time of zero keeps a stored reply from being returned for this request.
        config.cacheTime=0;
        // 获取到KJHttp对象
        KJHttp kjh = new KJHttp(config);
        // 创建请求参数params
        HttpParams params = new HttpParams();
        GoChongZhiDataBean bean= new GoChongZhiDataBean();
        SharedPreferences pref = getSharedPreferences("TUSOUSOU", MODE_PRIVATE);
        // An empty string is sent as the user id when no userId was saved in preferences.
        bean.setUserId(pref.getString("userId", ""));
        bean.setCashKind(getIntent().getStringExtra("cashKind"));
        bean.setCashAmount(num);
        final Gson gson = new Gson();
        final String json = gson.toJson(bean);
        System.out.println("充值接口----输入值："+json);

        // The whole bean goes as one form field named params holding its JSON text.
        params.put("params",json);
        String url= Constant.getServiceUrl().concat("/account/cashRecharge");
        System.out.println("充值接口----地址："+url);

        // 开始http的POST请求，参数是没有加密的
        kjh.post(url,params,new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                tv_confirm_sumbit.setClickable(true);
                try{
                    System.out.println("我的钱包接口----返回值："+t);
                    // Escapes any percent sign not followed by two hex digits so URLDecoder does
                    // not throw on it. Example: "100%" becomes "100%25", which decodes back to
                    // "100%", while "%41" is left alone and decodes to "A".
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String belstr= URLDecoder.decode(t,"utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(belstr,BackRespondBean.class);
                    // A null code, a decode failure or malformed JSON all throw here or above and
                    // land in the catch, which shows the network message instead.
                    if (backRespondBean.getCode().equals("0000")){
                        System.out.println("充值接口----成功："+backRespondBean.getMsg());
                        Toast.makeText(YTBChongZhiAcitivty.this,backRespondBean.getMsg(),Toast.LENGTH_SHORT).show();
                        // Closing the screen after a successful deposit returns the user to the
                        // previous activity.
                        finish();
                    }else {
                        System.out.println("充值接口----失败："+backRespondBean.getMsg());
                        // On a non-0000 code the server's own message is shown and the screen
                        // stays open, so the user can retry.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.chongzhi), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(YTBChongZhiAcitivty.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.chongzhi), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(YTBChongZhiAcitivty.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The loading dialog must be dismissed and the button re-enabled here too, or the
                // screen would stay blocked after a network error.
                shapeLoadingDialog.dismiss();
                tv_confirm_sumbit.setClickable(true);
                System.out.println("充值接口----返回值："+strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.chongzhi), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(YTBChongZhiAcitivty.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The system title is blanked because the layout's own toolbar_title view shows the
        // currency name instead.
        toolbar.setTitle("");
        TextView toolbar_title= (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText(ChineseName+"充值");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Enabling the home arrow is what makes android.R.id.home reach onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回键可用
    }

    //创建标题菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    //设置标题菜单的点击响应事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow finishes the activity, and the item is still passed on to the
                // superclass afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
