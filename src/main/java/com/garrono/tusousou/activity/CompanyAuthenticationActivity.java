/*
 * Runs the enterprise-verification screen: one button starts a chain of three server calls with an
 * identity-check step in between. A click either forwards to CompanyAuthenticationActivity1
 * (stored status 4) or, once storage and camera permissions are held, asks the server how many
 * attempts remain. If any remain, it fetches a token and ticket, runs RPSDK, and reports a pass
 * with that ticket. Each request shows a loading dialog that its callback dismisses. Every reply
 * goes through the same percent-escape, URL-decode and code check, where "0000" means success.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.security.rp.RPSDK;
import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRealnameAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.bean.GorealnameAuthenticationBean;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Holds no state across requests except the loading dialog. The user id is read from the
 * "TUSOUSOU" preferences on each call, so the stored value at request time is what gets sent.
 */
public class CompanyAuthenticationActivity extends MyBaseActivity{
	/**
	 * Replaced by each request method before its call and dismissed in that call's callbacks. The
	 * requests run one after another, so each callback dismisses the dialog its own method opened.
	 */
	private ShapeLoadingDialog shapeLoadingDialog;

	//所需申请的権限数组
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,    //读取权限
			Manifest.permission.WRITE_EXTERNAL_STORAGE,    //写入权限
			Manifest.permission.CAMERA
	};

	/**
	 * Registers this activity in PublicWay's shared list, sets up the toolbar and wires the
	 * confirm button. Nothing is sent to the server until the button is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_authentication);
		PublicWay.activityList.add(this);
		initToolbar();
		Button bt_confirm=(Button)findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences userInfoSharedPreferences = getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE);
				// A missing key reads as 0, which is treated like any value other than 4 and
				// starts the verification flow.
				int shimingRZ1 = userInfoSharedPreferences.getInt("shimingRZ1",0);
				if(shimingRZ1 != 4){
					// Below Android 6.0 permissions are granted at install, so the runtime checks
					// are skipped and the flow starts at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// The storage check and the camera check both request the full array under
						// code 1. The flow then resumes in onRequestPermissionsResult, not here.
						if (ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity.this,
								"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(CompanyAuthenticationActivity.this,
									PERMISSIONS_STORAGE, 1);
						} else {
							if (ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity.this,
									"android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(CompanyAuthenticationActivity.this,
										PERMISSIONS_STORAGE, 1);
							} else {
								getRemainder();
							}
						}
					} else {
						getRemainder();
					}
				}else{
					Intent intent =new Intent(CompanyAuthenticationActivity.this,CompanyAuthenticationActivity1.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * First step of the chain: posts the user id as Gson JSON in "params", together with "appkey".
	 * It continues to realnameAuthenticationToken only when the reply code is "0000" and the
	 * remainder is not "0".
	 */
	private void getRemainder(){
		shapeLoadingDialog = new ShapeLoadingDialog(CompanyAuthenticationActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// TIMEOUT is a static field, so this 8-second value also applies to any other KJHttp use
		// in the process. cacheTime 0 keeps a cached reply from being reused for this POST.
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0; // 缓存过期时间
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoUserIdBean jsonGoUserId = new GoUserIdBean();
		SharedPreferences userInfoSharedPreferences = getSharedPreferences("TUSOUSOU",Activity.MODE_PRIVATE);//私有数据
		String userId = userInfoSharedPreferences.getString("userId", "");
		jsonGoUserId.setUserId(userId);
		Gson gs = new Gson();
		String param = gs.toJson(jsonGoUserId);
		params.put("appkey", Constant.getAppKey());
		params.put("params", param);
		final String url = Constant.getServiceUrl()+"/user/selAufrequency";
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				shapeLoadingDialog.dismiss();
				try{
					// Escapes every '%' not followed by two hex digits so URLDecoder does not
					// throw on it. For example "50%x" becomes "50%25x" and decodes back to "50%x",
					// while "%41" is left as is and decoded. URLDecoder also turns '+' into a
					// space.
					String encode = content.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String decode = URLDecoder.decode(encode, "utf-8");
					BackRespondBean jsonBackRespond = gs.fromJson(decode, BackRespondBean.class);
					String code = jsonBackRespond.getCode();
					// A null code from the bean would throw here and fall into the outer catch,
					// which shows the network-connection message.
					if(code.equals("0000")){
						try {
							JSONObject jsonObject = new JSONObject(decode);
							String data = jsonObject.getString("data");
							BackRealnameAuthenticationBean jsonBackRealnameAuthentication = gs.fromJson(data, BackRealnameAuthenticationBean.class);
							String remainder = jsonBackRealnameAuthentication.getRemainder();
							// Compares as a string, so "0" blocks further attempts while any other
							// value, such as "00" or "2", proceeds. A missing remainder field
							// gives null and lands in the outer catch.
							if(remainder.equals("0")){
								Snackbar snackbar2 = Snackbar.make(findViewById(R.id.activity_company_authentication),"此账号多次认证失败，不能再进行认证。", Snackbar.LENGTH_LONG);
								snackbar2.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
								snackbar2.show();
							}else{
								realnameAuthenticationToken();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication),jsonBackRespond.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	/**
	 * Second step: posts only the appkey to a fixed portal endpoint rather than
	 * Constant.getServiceUrl(). It expects "data" to be a JSON string that itself holds "token"
	 * and "ticketId".
	 */
	private void realnameAuthenticationToken(){
		shapeLoadingDialog = new ShapeLoadingDialog(CompanyAuthenticationActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0; // 缓存过期时间
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		Gson gs = new Gson();
		params.put("appkey", Constant.getAppKey());
		final String url = "http://www.app.example/portal"+"/AliYun/RPBasic";
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				shapeLoadingDialog.dismiss();
				try{
					String encode = content.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String decode = URLDecoder.decode(encode, "utf-8");
					BackRespondBean jsonBackRespond = gs.fromJson(decode, BackRespondBean.class);
					String code = jsonBackRespond.getCode();
					if(code.equals("0000")){
						JSONObject jsonObject = new JSONObject(decode);
						String data = jsonObject.getString("data");
						// "data" is read as a string and parsed a second time, so a nested object
						// or an embedded JSON string both work here. A missing key throws
						// JSONException, which the outer catch handles.
						jsonObject = new JSONObject(data);
						final String token = jsonObject.getString("token");
						final String ticketId = jsonObject.getString("ticketId");
						//开始认证开始回调方法
						RPSDK.start(token, CompanyAuthenticationActivity.this,new RPSDK.RPCompletedListener() {
							@Override
							public void onAuditResult(RPSDK.AUDIT audit) {
								// Only a pass is reported to the server, always with result "1".
								// Every other outcome shows a toast, closes the screen and sends
								// nothing.
								if (audit == RPSDK.AUDIT.AUDIT_PASS) {
									realnameAuthentication("1",ticketId);
								} else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
									Toast.makeText(CompanyAuthenticationActivity.this, "认证未通过", Toast.LENGTH_SHORT).show();
									finish();
								} else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
									Toast.makeText(CompanyAuthenticationActivity.this, "认证中", Toast.LENGTH_SHORT).show();
									finish();
								} else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
									Toast.makeText(CompanyAuthenticationActivity.this, "取消认证", Toast.LENGTH_SHORT).show();
									finish();
								} else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {
									Toast.makeText(CompanyAuthenticationActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									finish();
								}
							}
						});
					}else{
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication),jsonBackRespond.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	/**
	 * Final step: posts user id, result flag and ticket id. On "0000" it opens the result screen
	 * with flag 1, on "1003" it shows the remaining-attempts dialog, and otherwise it shows the
	 * server message.
	 */
	private void realnameAuthentication(String authenticationResults,final String ticketId){
		shapeLoadingDialog = new ShapeLoadingDialog(CompanyAuthenticationActivity.this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0; // 缓存过期时间
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GorealnameAuthenticationBean jsonGoRealnameAuthentication = new GorealnameAuthenticationBean();
		SharedPreferences userInfoSharedPreferences = getSharedPreferences("TUSOUSOU",Activity.MODE_PRIVATE);//私有数据
		String userId = userInfoSharedPreferences.getString("userId", "");
		jsonGoRealnameAuthentication.setUserId(userId);
		jsonGoRealnameAuthentication.setAuthenticationResults(authenticationResults);
		jsonGoRealnameAuthentication.setTicketId(ticketId);
		Gson gs = new Gson();
		String param = gs.toJson(jsonGoRealnameAuthentication);
		params.put("appkey", Constant.getAppKey());
		params.put("params", param);
		final String url = Constant.getServiceUrl()+"/user/realNameAuthentication";
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				shapeLoadingDialog.dismiss();
				try{
					String encode = content.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
					String decode = URLDecoder.decode(encode, "utf-8");
					BackRespondBean jsonBackRespond = gs.fromJson(decode, BackRespondBean.class);
					String code = jsonBackRespond.getCode();
					if(code.equals("0000")){
						Intent intent =new Intent(CompanyAuthenticationActivity.this,RealnameAuthenticationResultActivity.class);
						intent.putExtra("flag",1);
						startActivity(intent);
						finish();
					}else if(code.equals("1003")){
						try {
							JSONObject jsonObject = new JSONObject(decode);
							String data = jsonObject.getString("data");
							final BackRealnameAuthenticationBean jsonBackRealnameAuthentication = gs.fromJson(data, BackRealnameAuthenticationBean.class);
							AlertDialog.Builder builder = new AlertDialog.Builder(CompanyAuthenticationActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
							builder.setTitle("温馨提示");
							builder.setMessage("同一张身份证只能认证一次，该身份证已通过认证，此账号剩余认证次数仅剩"+jsonBackRealnameAuthentication.getRemainder()+"次，请慎用。");
							// 设置确定按钮
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							builder.setCancelable(false);
							builder.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication),jsonBackRespond.getMsg(), Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
						snackbar.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
					snackbar.show();
				}
			}
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				shapeLoadingDialog.dismiss();
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity.this,R.color.snackbarcolor));
				snackbar.show();
			}
		});
	}

	/**
	 * The toolbar's own title is cleared so that only the custom toolbar_title TextView shows the
	 * heading. The up arrow is then handled in onOptionsItemSelected.
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_title.setText("企业认证");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar up arrow simply closes this screen without returning any result.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Handles request code 1 from the button and from its own re-request. Only the camera
	 * permission decides the outcome, and a grant resumes the flow at getRemainder.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//判断是否是本页权限申请的回调
		if (requestCode == 1) {
			//判断是否已授予相机权限
			if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				//判断是否勾选禁止后不再询问
				boolean showRequestPermission = shouldShowRequestPermissionRationale(
						"android.permission.CAMERA");
				// True when the user denied without choosing not to be asked again, so the same
				// request is repeated. False after a permanent denial, which leads to the dialog
				// below.
				if (showRequestPermission) {
					//从新申请权限
					ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(CompanyAuthenticationActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
					// 设置不可点击外部和返回键取消
					builder.setCancelable(false);
					builder.setTitle("提示");
					builder.setMessage("请在权限管理中开启相机权限。");
					// 设置确定按钮，跳转到应用设置页
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Opens this app's system details page, built from the package URI, so
							// the user can enable the camera there. The flow does not restart on
							// return; the user must press the button again.
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.parse("package:" + getPackageName());
							intent.setData(uri);
							startActivity(intent);
						}
					});
					builder.show();

					return;
				}

			}else{
				getRemainder();
			}
		}
	}

}
