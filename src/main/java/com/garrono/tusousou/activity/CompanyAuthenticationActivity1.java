/*
 * Collects a company's verification details and three photos, checks them, and submits them as one
 * multipart upload. Tapping a photo slot sets the shared index, checks permissions and offers
 * camera or gallery. onActivityResult hands the chosen image to save(), which swaps picturePath to
 * a compressed copy. showImg() then displays that copy, records it under the current index in
 * imageView_path and reveals the next slot. The confirm button checks the fields in a fixed order
 * and submits only when all three slots hold a photo; upload() reports back through a Handler,
 * which companyAuthentication() turns into a success dialog or an error snackbar.
 */
package com.garrono.tusousou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v7.app.ActionBar;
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
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.utils.MultiUpload;
import com.garrono.tusousou.utils.PictureUtil;
import com.garrono.tusousou.utils.ProviderUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.garrono.tusousou.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CompanyAuthenticationActivity1 extends MyBaseActivity{

	private ImageView iv0,iv1,iv2;
	private EditText et_companyName,et_companyAddress,et_name,et_number,et_phone,et_linkname,et_licenseNumber;
	private Button bt_confirm;
	/**
	 * Path of the image being handled. createImageFile sets it before a capture and
	 * getRealPathFromURI sets it after a gallery pick; save() then replaces it with the compressed
	 * copy. It becomes null when compression fails, and it is reset to empty after a cancelled
	 * capture or a successful submit.
	 */
	private String picturePath = "";
	private ShapeLoadingDialog shapeLoadingDialog;
	// 存储空间需要的权限
	private static String[] PERMISSIONS_STORAGE = { "android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };
	/**
	 * imageView_list and linearLayouts are parallel: position 0, 1 and 2 match the index of the
	 * tapped slot, as filled in by initView.
	 */
	private List<ImageView> imageView_list = new ArrayList<>();
	private List<LinearLayout> linearLayouts = new ArrayList<>();
	/**
	 * The slot last tapped. It must be set before taskPictureDialog opens, because showImg reads
	 * it only when the activity result comes back.
	 */
	private int index = 0;
	/**
	 * Keys are only 0, 1 or 2, and picking again for a slot replaces its entry, so a size of 3
	 * means every slot is filled.
	 */
	private Map<Integer,String> imageView_path = new HashMap<>();
	private LinearLayout ll1,ll2,ll3;
	/**
	 * matches() tests the whole string: 11 digits, the first is 1 and the second is one of 3, 4,
	 * 5, 7 or 8. For example "15000000000" passes, while "12000000000" fails on the second digit.
	 */
	private String telRegex = "[1][34578]\\d{9}";
	/**
	 * Accepts exactly 15 digits, or 17 digits followed by a digit or an uppercase X; a lowercase x
	 * does not match.
	 */
	private String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_authentication1);
		PublicWay.activityList.add(this);
		initToolbar();
		initView();
	}

	private void initView() {

		et_companyName = (EditText) findViewById(R.id.et_companyName);
		et_companyAddress = (EditText) findViewById(R.id.et_companyAddress);
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_linkname = (EditText) findViewById(R.id.et_linkname);
		et_licenseNumber = (EditText) findViewById(R.id.et_licenseNumber);

		iv0 = (ImageView) findViewById(R.id.imageView0);
		iv1 = (ImageView) findViewById(R.id.imageView1);
		iv2 = (ImageView) findViewById(R.id.imageView2);
		ll1 = (LinearLayout)findViewById(R.id.ll1);
		ll2 = (LinearLayout)findViewById(R.id.ll2);
		ll3 = (LinearLayout)findViewById(R.id.ll3);

		bt_confirm = (Button) findViewById(R.id.bt_confirm);

		MyClick click = new MyClick();

		iv0.setOnClickListener(click);
		iv1.setOnClickListener(click);
		iv2.setOnClickListener(click);
		bt_confirm.setOnClickListener(click);

		imageView_list.add(iv0);
		imageView_list.add(iv1);
		imageView_list.add(iv2);
		linearLayouts.add(ll1);
		linearLayouts.add(ll2);
		linearLayouts.add(ll3);
	}

	/**
	 * One listener serves the three photo slots and the confirm button, dispatching on the view
	 * id.
	 */
	private class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
				case R.id.imageView0:
					index = 0;
					// Below API 23 permissions are granted at install time, so the dialog opens
					// directly. From 23 on, storage write is checked first and camera second, and
					// any missing permission requests all three.
					if (Build.VERSION.SDK_INT >= 23) {
						int permission0 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permission0 != PackageManager.PERMISSION_GRANTED) {
							// requestPermissions is asynchronous and this branch does not open the
							// dialog, so the user must tap the slot again after granting.
							ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
							snackbar.show();
						} else {
							int permission1 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.CAMERA);
							if (permission1 != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							} else {
								taskPictureDialog();
							}
						}
					} else {
						taskPictureDialog();
					}
					break;
				case R.id.imageView1:
					index = 1;
					if (Build.VERSION.SDK_INT >= 23) {
						int permission0 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permission0 != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
							snackbar.show();
						} else {
							int permission1 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.CAMERA);
							if (permission1 != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							} else {
								taskPictureDialog();
							}
						}
					} else {
						taskPictureDialog();
					}
					break;
				case R.id.imageView2:
					index = 2;
					if (Build.VERSION.SDK_INT >= 23) {
						int permission0 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permission0 != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
							snackbar.show();
						} else {
							int permission1 = ActivityCompat.checkSelfPermission(CompanyAuthenticationActivity1.this, Manifest.permission.CAMERA);
							if (permission1 != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(CompanyAuthenticationActivity1.this, PERMISSIONS_STORAGE, 1);
							} else {
								taskPictureDialog();
							}
						}
					} else {
						taskPictureDialog();
					}
					break;
				case R.id.bt_confirm:
					// Checks run in order and stop at the first failure, showing one snackbar. The
					// ID and phone checks use regexes, so they also reject empty input.
					if (et_companyName.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写企业名称", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (et_companyAddress.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写企业地址", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (et_name.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写法人姓名", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (!et_number.getText().toString().matches(REGEX_ID_CARD)) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写正确的身份证号", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (et_licenseNumber.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写执照编号", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (et_linkname.getText().toString().equals("")) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请填写联系人姓名", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					} else if (!et_phone.getText().toString().matches(telRegex)) {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"手机号格式不正确", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else if (imageView_path.size()<3){
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请补全照片", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this,R.color.snackbarcolor));
						snackbar.show();
					}else {
						companyAuthentication();
					}
					break;
			}
		}
	}

	private void taskPictureDialog(){
		// Item 0 starts the camera; any other choice opens the gallery picker.
		final String[] dialog = new String[]{"拍照","选择相册"};
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(CompanyAuthenticationActivity1.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		dialog_builder.setSingleChoiceItems(dialog, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog_, int which) {
				if (which == 0){
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							// createImageFile already stores the target path in picturePath, so
							// the result handler knows where the camera wrote the photo.
							File photoFile = createImageFile();

							if (android.os.Build.VERSION.SDK_INT <= 23) {
								Uri uri = Uri.fromFile(photoFile);
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							} else {
								Uri photoUri = FileProvider.getUriForFile(CompanyAuthenticationActivity1.this, ProviderUtil.getFileProviderName(CompanyAuthenticationActivity1.this), photoFile);
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							}
							startActivityForResult(takePictureIntent, 1001);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}else{
					Intent intent_album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent_album, 1002);
				}
				// The dialog closes after either choice, so each tap yields at most one request.
				dialog_.dismiss();
			}
		});
		dialog_builder.show();
	}

	/**
	 * Only builds a File object in the album folder; nothing is written here. The name uses local
	 * time to the second, so two captures within the same second get the same name.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		String imageFileName = "tusousou" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(),imageFileName);
		picturePath = image.getAbsolutePath();
		return image;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {

				// Registers the full-size capture with the gallery before save() switches
				// picturePath to the compressed copy.
				PictureUtil.galleryAddPic(this, picturePath);

				save();
				if (picturePath != null) {
					showImg();
				}
			}else {
				// A cancelled or failed capture leaves an unused target file, which is deleted
				// here; picturePath is then cleared.
				PictureUtil.deleteTempFile(picturePath);
				picturePath = "";
			}
		} else if (requestCode == 1002) {
			if (resultCode == RESULT_OK && data != null) {
				try {
					Uri selectedImage = data.getData();

					if (selectedImage != null) {
						// Gives the DATA column path when the query works, otherwise the Uri's own
						// path.
						picturePath = getRealPathFromURI(selectedImage);
						try {
							save();
							if (picturePath != null) {
								showImg();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"从相册获取图片失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.snackbarcolor));
						snackbar.show();
						picturePath = "";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes a reduced bitmap with PictureUtil.getSmallBitmap and writes it as JPEG at quality
	 * 100 next to the album files. For example, "/pics/tusousouA.jpg" becomes
	 * "<album>/small_tusousouA.jpg". A false return from compress is turned into an IOException so
	 * that it reaches the same catch, and the stream is closed in finally either way.
	 */
	private void save(){
		if (picturePath != null) {
			try {
				File file1 = new File(picturePath);
				Bitmap bitmap = PictureUtil.getSmallBitmap(picturePath);
				File file = new File(PictureUtil.getAlbumDir(), "small_" + file1.getName());
				// picturePath is switched before the write, so from here on it points at the
				// compressed file; if compression throws, it is cleared to null.
				picturePath = file.getAbsolutePath();
				FileOutputStream out = new FileOutputStream(file);
				try {
					if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						throw new IOException("compress");
					}
				} finally {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				picturePath = null;
				Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
				snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.snackbarcolor));
				snackbar.show();
			}
		}else{
			Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1),"请重新选择图片", Snackbar.LENGTH_SHORT);
			snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.snackbarcolor));
			snackbar.show();
		}
	}

	private void showImg() {
		Glide.with(this).load("file://" + picturePath).into(imageView_list.get(index));
		imageView_path.put(index,picturePath);
		// Filling slot 0 shows linearLayouts[1] and slot 1 shows linearLayouts[2]. Slot 2 is the
		// last slot, so nothing further is revealed.
		if (index < 2){
			linearLayouts.get(index+1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Queries only the DATA column of the content Uri. Any exception, including a null cursor,
	 * falls through to the outer catch and returns the Uri path instead.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(contentUri, proj,
					null, null, null);
			try {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The result of moveToFirst is not checked. On an empty cursor getString throws,
				// which also leads to the fallback path.
				cursor.moveToFirst();
				return cursor.getString(column_index);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			return contentUri.getPath();
		}
	}

	@SuppressLint("HandlerLeak")
	public void companyAuthentication() {
		// The loading dialog cannot be dismissed by touching outside it; only the handler below
		// dismisses it, on both outcomes.
		shapeLoadingDialog = new ShapeLoadingDialog(this);
		shapeLoadingDialog.setLoadingText("加载中");
		shapeLoadingDialog.setCanceledOnTouchOutside(false);
		shapeLoadingDialog.show();
		// The Handler is created on the UI thread, so handleMessage runs there whichever thread
		// MultiUpload calls back from, and it may touch views.
		upload(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 carries the response body in obj; any other value means a timeout and has
				// no body.
				if (msg.what == 0) {
					shapeLoadingDialog.dismiss();
					String result = msg.obj.toString();
					Gson gson = new Gson();
					try {
						final BackRespondBean backRespondBean = gson.fromJson(result, BackRespondBean.class);
						// Only the code "0000" counts as success; any other code shows the
						// server's msg in a snackbar. A null code or body throws and is reported
						// by the catch below.
						if (backRespondBean.getCode().equals("0000")) {
							AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CompanyAuthenticationActivity1.this,R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
							alertBuilder.setTitle("温馨提示");
							alertBuilder.setMessage("企业认证资料提交成功，请等待审核，此账号可以正常使用。");
							alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Clearing state before finish() means any later submit from
									// this instance would fail the photo check.
									picturePath = "";
									imageView_path.clear();
									finish();
								}
							});
							// The dialog is not cancelable, so the user must press the button,
							// which closes the activity.
							alertBuilder.setCancelable(false);
							alertBuilder.show();
						} else {
							Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
							snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
							snackbar.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), "提交失败", Snackbar.LENGTH_SHORT);
						snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
						snackbar.show();
					}
				} else {
					shapeLoadingDialog.dismiss();
					Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_company_authentication1), "提交失败", Snackbar.LENGTH_SHORT);
					snackbar.getView().setBackgroundColor(ContextCompat.getColor(CompanyAuthenticationActivity1.this, R.color.snackbarcolor));
					snackbar.show();
				}

			}
		});
	}

	public void upload(final Handler mHandler) {
		MultiUpload.IuploadProgress iuploadProgress = new MultiUpload.IuploadProgress() {
			@Override
			public void uploadProgress(int progress) {

			}

			@Override
			public void uploadSuccess(String result) {
				// uploadSuccess and connectTimeOut encode their outcome in what (0 or 1), which
				// handleMessage in companyAuthentication reads.
				Message message = Message.obtain();
				message.what = 0;
				message.obj = result;
				mHandler.sendMessage(message);
			}

			@Override
			public void connectTimeOut() {
				Message message = Message.obtain();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		List<BasicNameValuePair> postParmas = new ArrayList<>();
		// Sends an empty userId when the preferences hold none.
		postParmas.add(new BasicNameValuePair("userId",getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId","")));
		postParmas.add(new BasicNameValuePair("firmName",et_companyName.getText().toString()));
		postParmas.add(new BasicNameValuePair("firmAddress",et_companyAddress.getText().toString()));
		postParmas.add(new BasicNameValuePair("corporation",et_name.getText().toString()));
		postParmas.add(new BasicNameValuePair("firmLinkman",et_linkname.getText().toString()));
		postParmas.add(new BasicNameValuePair("idCard",et_number.getText().toString()));
		postParmas.add(new BasicNameValuePair("licenseNo",et_licenseNumber.getText().toString()));
		postParmas.add(new BasicNameValuePair("phone",et_phone.getText().toString()));
		// City precedence: the city chosen in MainActivity, then the located city, then a fixed
		// default name. Only the located city is null-checked; cityName_select is compared
		// directly.
		if (!MainActivity.cityName_select.equals("")){
			postParmas.add(new BasicNameValuePair("cityName",MainActivity.cityName_select));
		}else if (MainActivity.cityName_location != null && !MainActivity.cityName_location.equals("")){
			postParmas.add(new BasicNameValuePair("cityName",MainActivity.cityName_location));
		}else {
			postParmas.add(new BasicNameValuePair("cityName", "哈尔滨市"));
		}
		// Keys are the compressed files and values are the form field names. Slot 0 is sent as
		// FacePic, slot 1 as licensePic and slot 2 as idCardPic1.
		HashMap<File,String> files = new HashMap<>();
		// All three get() calls find a path only because the confirm check required three entries
		// before calling companyAuthentication.
		files.put(new File(imageView_path.get(0)), "FacePic");
		files.put(new File(imageView_path.get(1)), "licensePic");
		files.put(new File(imageView_path.get(2)), "idCardPic1");
		new MultiUpload("https://www.app.example/app/api/rest/1.0/user/realAuthentication",iuploadProgress).upload(postParmas,files);
	}

	/**
	 * The Toolbar's own title is blanked so the title appears only in the separate toolbar_title
	 * TextView.
	 */
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("企业认证");

		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in initToolbar simply finishes this activity.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
