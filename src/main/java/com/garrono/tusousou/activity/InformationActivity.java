/*
 * Shows and edits the signed-in user's profile. It loads name, mobile, WeChat, avatar and two
 * verification statuses from the server, using the userId stored in the "TUSOUSOU" preferences.
 * Tapping the avatar checks storage and camera permissions, then offers camera or gallery; the
 * picked image is rotation-corrected, recompressed into a "small_" copy, previewed, and its path
 * kept in imageView_path. Submitting sends the name plus either that file or the previously
 * fetched photo URL through MultiUpload, whose callbacks reach the UI through a Handler. The flag
 * field makes onStart reload the profile after the user returns from a verification screen.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tusousou.MyBaseActivity;
import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackInformationBean;
import com.garrono.tusousou.bean.BackIsAuthenticationBean;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.GoUserIdBean;
import com.garrono.tusousou.utils.CommonUtil;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.MultiUpload;
import com.garrono.tusousou.utils.PictureUtil;
import com.garrono.tusousou.utils.ProviderUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.garrono.tusousou.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class InformationActivity extends MyBaseActivity {

	private RoundImageView iv_headimage;
	private EditText et_name_inform;
	private TextView tv_num;
	private TextView tv_weChart;
	private TextView tv_safe;
	private TextView tv_notapprove, tv_com_notapprove;
	private Button bt_order_inform;
	private LinearLayout ll_head;
	private ShapeLoadingDialog shapeLoadingDialog;


	/**
	 * Set by createImageFile before the camera starts, or by getRealPathFromURI after a gallery
	 * pick; an empty value tells upload() that no new avatar was chosen.
	 */
	private String picturePath = "";// 文件路径
	/**
	 * After a successful save() this points to the compressed "small_" copy, which is what showImg
	 * previews and upload sends.
	 */
	private String rotatedPicturePath = "";// 旋转后的图片路径
	/**
	 * Holds only the avatar view, added in initView, so slot 0 is the only valid entry.
	 */
	private List<ImageView> imageView_list = new ArrayList<>();
	/**
	 * Never changes from 0 in this class, so showImg always targets the avatar.
	 */
	private int index = 0;//下标
	/**
	 * Maps a view slot to the path of the image previewed there; upload() reads key 0.
	 */
	private Map<Integer, String> imageView_path = new HashMap<Integer, String>();
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
	 * still points to this instance.
	 */
	public static InformationActivity informationActivity;
	/**
	 * Photo URL returned by the server; it is sent back as photo2 when the user picked no new
	 * image.
	 */
	private String newPicturePath = "";
	/**
	 * 1 means nothing to do; 2 means the next onStart must reload the profile, then reset to 1.
	 */
	private int flag = 1;//标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view must be set before initToolbar and initView, since both look views up
		// by id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		// Registered in the shared activity list here and removed again in onDestroy.
		PublicWay.activityList.add(this);
		informationActivity = this;
		initToolbar();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// On the first start flag is still 1, so this does not repeat the load already started
		// from initView.
		if (flag == 2) {
			getInformation();
			flag = 1;
		}
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		((TextView) findViewById(R.id.toolbar_title)).setText("个人资料");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void initView() {
		iv_headimage = (RoundImageView) findViewById(R.id.iv_headimage);
		et_name_inform = (EditText) findViewById(R.id.et_name_inform);
		// Runs before the server data arrives, so the cursor is placed at the end of the layout's
		// initial text.
		et_name_inform.requestFocus();
		et_name_inform.setSelection(et_name_inform.getText().toString().length());

		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_weChart = (TextView) findViewById(R.id.tv_wechat);
		tv_safe = (TextView) findViewById(R.id.tv_safe);
		tv_notapprove = (TextView) findViewById(R.id.tv_notapprove);
		tv_com_notapprove = (TextView) findViewById(R.id.tv_com_notapprove);
		bt_order_inform = (Button) findViewById(R.id.bt_order_inform);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);

		MyClick click = new MyClick();
		iv_headimage.setOnClickListener(click);
		tv_weChart.setOnClickListener(click);
		tv_safe.setOnClickListener(click);
		tv_notapprove.setOnClickListener(click);
		tv_com_notapprove.setOnClickListener(click);
		bt_order_inform.setOnClickListener(click);
		ll_head.setOnClickListener(click);

		// Puts the avatar at slot 0, the slot that showImg and upload use.
		imageView_list.add(iv_headimage);

		getInformation();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 and 1002 are the request codes passed to startActivityForResult in
		// taskPictureDialog. With EXTRA_OUTPUT set, the camera writes to picturePath rather than
		// returning data, so the path comes from createImageFile.
		if (requestCode == 1001) {// 相机回调
			if (resultCode == RESULT_OK) {
				rotatedPicturePath = CommonUtil.amendRotatePhoto(picturePath, this);
				// 将图片添加到系统图库中
				PictureUtil.galleryAddPic(this, rotatedPicturePath);
				save();
				showImg();
			} else {
				// 删除临时文件
				PictureUtil.deleteTempFile(picturePath);
				PictureUtil.deleteTempFile(rotatedPicturePath);
				picturePath = "";
				rotatedPicturePath = "";
			}
		} else if (requestCode == 1002) {// 相册回调
			// 判断照片是否已选择
			if (resultCode == RESULT_OK && null != data) {
				try {
					// 获取数据
					Uri selectedImage = data.getData();
					if (null != selectedImage) {
						// Turns the content URI into a file path so it can be rotated and
						// compressed like a camera file.
						picturePath = getRealPathFromURI(selectedImage);
						rotatedPicturePath = CommonUtil.amendRotatePhoto(picturePath, this);
						try {
							save();
							showImg();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// No URI came back, so picturePath is cleared and the old avatar stays in
						// place.
						Snackbar snackbar = Snackbar
								.make(findViewById(R.id.activity_information), "从相册获取图片失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
						snackbar.show();
						picturePath = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * dialog拍照还是相册
	 */
	private void taskPictureDialog() {
		String[] items = new String[]{"拍照", "选择相册"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		// Choosing an item acts at once and closes the dialog; item 0 is only the initial
		// highlight.
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// 打开相机
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						File pictureFile = createImageFile();
						// 高版本使用文件共享的Uri
						if (Build.VERSION.SDK_INT <= 23) {
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
						} else {
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									FileProvider.getUriForFile(InformationActivity.this,
											ProviderUtil.getFileProviderName(InformationActivity.this), pictureFile));
						}
						startActivityForResult(cameraIntent, 1001);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// 打开相册
					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, 1002);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 创建图片文件
	 */
	private File createImageFile() throws IOException {
		// 创建一个图片名称
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		// The timestamp has a resolution of seconds, prefixed with "tusousou" and stored in the
		// album directory.
		String imageFileName = "tusousou" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// 保存文件路径
		picturePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * 压缩并保存图片
	 */
	private void save() {
		// The size reduction comes from PictureUtil.getSmallBitmap; quality 100 only re-encodes it
		// as JPEG. On an exception rotatedPicturePath keeps its value, so the following showImg
		// previews the uncompressed file.
		if (rotatedPicturePath != null) {
			try {
				/**
				 * 将File转换为bitmap，进行压缩
				 * 压缩后的bitmap保存到新的文件里，path重置
				 * path为null则提示重新选择图片
				 */

				File file = new File(rotatedPicturePath);
				Bitmap bitmap = PictureUtil.getSmallBitmap(rotatedPicturePath);
				File newfile = new File(PictureUtil.getAlbumDir(), "small_" + file.getName());

				FileOutputStream os = new FileOutputStream(newfile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				} finally {
					// Closes the stream even if compress throws, before the outer catch shows the
					// message.
					os.close();
				}
				// Switches all later use, including upload, to the compressed copy.
				rotatedPicturePath = newfile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				Snackbar snackbar = Snackbar
						.make(findViewById(R.id.activity_information), "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
				snackbar.show();
			}

		} else {
			// Clearing picturePath makes upload send the previously fetched photo URL instead of a
			// file.
			picturePath = "";
			Snackbar snackbar = Snackbar
					.make(findViewById(R.id.activity_information), "请重新选择图片", Snackbar.LENGTH_SHORT);
			snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
			snackbar.show();
		}
	}

	private void showImg() {
		Glide.with(this).load("file://" + rotatedPicturePath).asBitmap().into(imageView_list.get(index));
		imageView_path.put(index, rotatedPicturePath);
	}

	/**
	 * Queries the DATA column of the media store. A null cursor, a missing column or an empty
	 * result all throw inside the try and fall through to the URI's own path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			try {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			/**
			 * 查询失败时直接返回uri的path
			 */
			return contentUri.getPath();
		}
	}

	/**
	 * 所需的权限
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

	/**
	 * One listener handles every clickable view, dispatched by view id.
	 */
	public class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_headimage: case R.id.ll_head://上传头像
					// Below API 23 permissions are granted at install, so the picker opens
					// directly. Here the picker opens only when both permissions are already
					// granted at click time.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
						int permission = ActivityCompat.checkSelfPermission(InformationActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(InformationActivity.this, PERMISSIONS_STORAGE, 1);
						} else {
							int permission1 = ActivityCompat.checkSelfPermission(InformationActivity.this,
									Manifest.permission.CAMERA);
							if (permission1 != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(InformationActivity.this, PERMISSIONS_STORAGE, 1);
							} else {
								//选择拍照或相册
								taskPictureDialog();
							}
						}
					} else {
						//选择拍照或相册
						taskPictureDialog();
					}

					break;
				case R.id.tv_safe://安全设置
					Intent intent = new Intent(InformationActivity.this, SecuritySettingActivity.class);
					startActivity(intent);
					break;
				case R.id.tv_notapprove://实名
					// Reads the status saved under "shimingRZ1" by getInformation; 4 opens the
					// result screen. Any other value opens the verification form and sets flag so
					// the status reloads on return.
					int auth = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getInt("shimingRZ1", 0);
					if (auth == 4) {
						intent = new Intent(InformationActivity.this, RealnameAuthenticationResultActivity.class);
						startActivity(intent);
					} else {
						flag = 2;
						intent = new Intent(InformationActivity.this, RealnameAuthenticationActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.tv_com_notapprove://企业
					//flag用于标识是否需要重新加载信息
					flag = 2;
					// getInformation makes this view unclickable for states 2 and 4, so this
					// branch is only reached in the other states.
					intent = new Intent(InformationActivity.this, CompanyAuthenticationActivity.class);
					startActivity(intent);
					break;
				case R.id.bt_order_inform://提交
					// Only a fully empty name is rejected; whitespace passes through to the
					// upload.
					if (et_name_inform.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar
								.make(findViewById(R.id.activity_information), "请输入用户名", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
						snackbar.show();
					} else {
						goInformation();
					}
					break;

			}

		}

	}
	/**
	 * Posts the userId as JSON to /user/approve and stores the three statuses under "shimingRZ",
	 * "qiyeRZ" and "peisongRZ". These are not the "1"-suffixed keys the click handler reads. A
	 * passed real-name status stays clickable, while a passed company status is disabled.
	 */
	private void isAuthentication(){
		/**
		 * 获取是否认证通过接口
		 */
		HttpConfig.TIMEOUT = 8 * 1000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		final KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoUserIdBean goUserIdBean = new GoUserIdBean();
		goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
		Gson gson = new Gson();
		final String st = gson.toJson(goUserIdBean);
		System.out.println("认证是否通过接口----输入值：" + st);
		params.put("appkey", Constant.getAppKey());
		params.put("params", st);
		System.out.println("认证是否通过接口----地址：" + Constant.getServiceUrl().concat("/user/approve"));
		kjh.post(Constant.getServiceUrl().concat("/user/approve"),
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							System.out.println("认证是否通过接口----返回值：" + t);
							// Escapes a % that is not followed by two hex digits so URLDecoder
							// does not throw. For example, "100%" becomes "100%25" and decodes to
							// "100%", while "%41" is left alone and decodes to "A".
							t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
							String a = URLDecoder.decode(t, "utf-8");
							Gson gson = new Gson();
							BackRespondBean backRespondBean = gson.fromJson(a, BackRespondBean.class);
							// Only the code "0000" counts as success. Any other code shows the
							// server's msg, and a missing code throws into the outer catch, which
							// shows the network message.
							if (backRespondBean.getCode().equals("0000")) {
								try {
									// The data field is taken as a string and parsed again into
									// its own bean.
									JSONObject jsonObject = new JSONObject(a);
									BackIsAuthenticationBean backIsAuthenticationBean =
											gson.fromJson(jsonObject.getString("data"), BackIsAuthenticationBean.class);
									//把实名认证，企业认证，配送认证信息保存在本地
									SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
									editor.putInt("shimingRZ", backIsAuthenticationBean.getIsRealAuthentication());
									editor.putInt("qiyeRZ", backIsAuthenticationBean.getIsFirmAdit());
									editor.putInt("peisongRZ", backIsAuthenticationBean.getDistributor());
									editor.commit();
									// Status 2 shows "in review" and blocks taps, 3 shows "not
									// passed", 4 shows "passed", and anything else shows "not
									// verified".
									if (backIsAuthenticationBean.getIsRealAuthentication() == 2) {
										tv_notapprove.setText("认证中");
										tv_notapprove.setClickable(false);
									} else if (backIsAuthenticationBean.getIsRealAuthentication() == 3) {
										tv_notapprove.setText("未通过");
										tv_notapprove.setClickable(true);
									} else if (backIsAuthenticationBean.getIsRealAuthentication() == 4) {
										tv_notapprove.setText("已通过");
										tv_notapprove.setClickable(true);
									} else {
										tv_notapprove.setText("未认证");
										tv_notapprove.setClickable(true);
									}
									if (backIsAuthenticationBean.getIsFirmAdit() == 2) {
										tv_com_notapprove.setText("认证中");
										tv_com_notapprove.setClickable(false);
									} else if (backIsAuthenticationBean.getIsFirmAdit() == 3) {
										tv_com_notapprove.setText("未通过");
										tv_com_notapprove.setClickable(true);
									} else if (backIsAuthenticationBean.getIsFirmAdit() == 4) {
										tv_com_notapprove.setText("已通过");
										tv_com_notapprove.setClickable(false);
									} else {
										tv_com_notapprove.setText("未认证");
										tv_com_notapprove.setClickable(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								System.out.println("认证是否通过接口----失败：" + backRespondBean.getMsg());
								Snackbar snackbar = Snackbar
										.make(findViewById(R.id.activity_information), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
								snackbar.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Snackbar snackbar = Snackbar
									.make(findViewById(R.id.activity_information), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
							snackbar.show();
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						System.out.println("认证是否通过接口----返回值：" + strMsg);
						Snackbar snackbar = Snackbar
								.make(findViewById(R.id.activity_information), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
						snackbar.show();
					}

				});
	}

	private void getInformation(){
		// A new loading dialog is created on every call and dismissed in both the success and
		// failure callbacks.
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		HttpConfig.TIMEOUT = 8 * 1000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoUserIdBean goUserIdBean = new GoUserIdBean();
		goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
		Gson gson = new Gson();
		String st = gson.toJson(goUserIdBean);
		params.put("appkey", Constant.getAppKey());
		params.put("params", st);
		kjh.post(Constant.getServiceUrl().concat("/user/findUserInfo2"),
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						shapeLoadingDialog.dismiss();
							try {
								// Same lone-% escaping as in isAuthentication, so a stray % in the
								// response does not make decoding fail.
								t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
								String s = URLDecoder.decode(t, "utf-8");
								Gson gson = new Gson();
								BackRespondBean backRespondBean = gson.fromJson(s, BackRespondBean.class);
								if (backRespondBean.getCode().equals("0000")) {
									try {
										JSONObject jsonObject = new JSONObject(s);
										BackInformationBean backInformationBean =
												gson.fromJson(jsonObject.getString("data"), BackInformationBean.class);
										// Kept so a submit without a new picture sends the current
										// photo URL back unchanged.
										newPicturePath = backInformationBean.getPhoto();
										Glide.with(InformationActivity.this).load(newPicturePath).asBitmap().placeholder(R.mipmap.head).
												into(iv_headimage);
										et_name_inform.setText(backInformationBean.getName() + "");
										tv_num.setText(backInformationBean.getMobile() + "");
										tv_weChart.setText(backInformationBean.getWeixinCode());
										// Same status mapping as in isAuthentication, with
										// "verified" text; a verified company status is not
										// clickable, while a verified real-name status remains
										// clickable.
										if (backInformationBean.getIsAuthentic() == 2) {
											tv_notapprove.setText("认证中");
											tv_notapprove.setClickable(false);
										} else if (backInformationBean.getIsAuthentic() == 3) {
											tv_notapprove.setText("未通过");
											tv_notapprove.setClickable(true);
										} else if (backInformationBean.getIsAuthentic() == 4) {
											tv_notapprove.setText("已认证");
											tv_notapprove.setClickable(true);
										} else {
											tv_notapprove.setText("未认证");
											tv_notapprove.setClickable(true);
										}
										if (backInformationBean.getIsPass() == 2) {
											tv_com_notapprove.setText("认证中");
											tv_com_notapprove.setClickable(false);
										} else if (backInformationBean.getIsPass() == 3) {
											tv_com_notapprove.setText("未通过");
											tv_com_notapprove.setClickable(true);
										} else if (backInformationBean.getIsPass() == 4) {
											tv_com_notapprove.setText("已认证");
											tv_com_notapprove.setClickable(false);
										} else {
											tv_com_notapprove.setText("未认证");
											tv_com_notapprove.setClickable(true);
										}
										//把实名认证信息，企业认证信息保存在本地
										SharedPreferences.Editor editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
										// These "1"-suffixed keys are the ones the real-name click
										// handler reads to choose its screen.
										editor.putInt("shimingRZ1", backInformationBean.getIsAuthentic());
										editor.putInt("qiyeRZ1", backInformationBean.getIsPass());
										editor.commit();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Snackbar snackbar = Snackbar
											.make(findViewById(R.id.activity_information), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
									snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
									snackbar.show();
								}
							}catch(Exception e){
								e.printStackTrace();
								Snackbar snackbar = Snackbar
										.make(findViewById(R.id.activity_information), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
								snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
								snackbar.show();
							}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						shapeLoadingDialog.dismiss();
						Snackbar snackbar = Snackbar
								.make(findViewById(R.id.activity_information), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
						snackbar.show();
					}

				});
	}
	/**
	 * 提交
	 */
	@SuppressLint("HandlerLeak")
	public void goInformation(){
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// The no-argument Handler binds to the calling thread's Looper, here the UI thread, so the
		// upload callbacks can touch views through it from whatever thread MultiUpload uses.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 carries the response text from uploadSuccess; any other value comes from
				// connectTimeOut.
				if (msg.what == 0) {
					shapeLoadingDialog.dismiss();
					String responseinfo = msg.obj.toString();
					System.out.println("上传个人资料接口----成功：" + responseinfo);
					Gson gson = new Gson();
					try {
						BackRespondBean backRespondBean = gson.fromJson(responseinfo, BackRespondBean.class);
						if (backRespondBean.getCode().equals("0000")) {
							System.out.println("上传个人资料接口----成功原因：" + backRespondBean.getMsg());
							Snackbar snackbar = Snackbar
									.make(findViewById(R.id.activity_information), "提交成功", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
							snackbar.show();
							// On success the picture state is cleared before the activity closes,
							// so a reused instance would not resend the file.
							picturePath = "";
							imageView_path.clear();
							finish();

						} else {
							System.out.println("上传个人资料接口----失败原因：" + backRespondBean.getMsg());
							Snackbar snackbar = Snackbar
									.make(findViewById(R.id.activity_information), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
							snackbar.show();
						}
					}catch (Exception e){
						e.printStackTrace();
						Snackbar snackbar = Snackbar
								.make(findViewById(R.id.activity_information), "提交失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
						snackbar.show();
					}

				} else {
					shapeLoadingDialog.dismiss();
					Snackbar snackbar = Snackbar
							.make(findViewById(R.id.activity_information), "提交失败", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(InformationActivity.this, R.color.snackbarcolor));
					snackbar.show();
				}

			}
		};
		upload(mHandler);
	}

	public void upload(final Handler mHandler) {

		// Progress counts are ignored; only success and timeout are turned into messages.
		MultiUpload.IuploadProgress iuploadProgress = new MultiUpload.IuploadProgress() {
			@Override
			public void uploadProgress(int count) {

			}

			@Override
			public void uploadSuccess(String responseinfo) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = responseinfo;
				mHandler.sendMessage(msg);
			}

			@Override
			public void connectTimeOut() {
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

		};
		MultiUpload multiUpload = null;
		// The endpoint is a full address rather than built from Constant.getServiceUrl like the
		// other requests, and it carries no appkey.
		multiUpload = new MultiUpload("https://www.app-host.example/api/rest/1.0/user/updateUserInfoApp", iuploadProgress);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
		params.add(new BasicNameValuePair("name", et_name_inform.getText().toString()));
		// With no new picture, the old URL goes in photo2 and no files are sent. Otherwise photo2
		// is empty and the compressed file is attached under the field name "photo".
		if (picturePath.equals("")) {
			params.add(new BasicNameValuePair("photo2", newPicturePath));
			multiUpload.upload(params,null);
		} else {
			params.add(new BasicNameValuePair("photo2", ""));
			HashMap<File, String> files = new HashMap<File, String>();
			// Relies on showImg having stored slot 0; this branch assumes a non-empty picturePath
			// means that happened.
			files.put(new File(imageView_path.get(0)), "photo");
			multiUpload.upload(params, files);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the static handle is cleared only if a newer
		// instance has not already replaced it.
		PublicWay.activityList.remove(this);
		if (informationActivity == this) {
			informationActivity = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow, enabled in initToolbar, just closes this screen.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
