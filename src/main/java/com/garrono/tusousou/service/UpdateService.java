/*
 * Checks a server endpoint for a newer build of the app, then downloads and installs it. Each
 * start posts the installed versionCode; a non-empty URL in the reply leads to an optional or
 * forced update dialog on the newest live activity, depending on the version type. The download
 * goes through the system DownloadManager, whose completion broadcast the registered receiver
 * matches by downloadId; if enqueueing throws, ProcessThread streams the file itself and reports
 * to a main-thread Handler with string codes. Both paths write to tusousou/fileName on external
 * storage, where fileName is the installed versionName set by getVersionCode, so that call must
 * run before any download. The installer is launched only after the archive's package name and
 * signers match the installed app, and then every tracked activity is finished and the process
 * ended.
 */
package com.garrono.tusousou.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.garrono.tusousou.R;
import com.garrono.tusousou.bean.BackRespondBean;
import com.garrono.tusousou.bean.BackWebViewBean;
import com.garrono.tusousou.bean.GoUpDateBean;
import com.garrono.tusousou.utils.CommonUtil;
import com.garrono.tusousou.utils.Constant;
import com.garrono.tusousou.utils.ProviderUtil;
import com.garrono.tusousou.utils.PublicWay;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

@SuppressWarnings("deprecation")
public class UpdateService extends Service {
	/**
	 * Fallback download thread, created fresh by each anotherDownload call and read by the Handler
	 * to stop it.
	 */
	private ProcessThread myThread;
	/**
	 * Progress bar of the fallback download; ProcessThread increments it and the Handler dismisses
	 * it on every message.
	 */
	private ProgressDialog processDialog;
	/**
	 * Built in anotherDownload; ProcessThread posts its result codes to it as string objects.
	 */
	private Handler handler;
	/**
	 * First the bare path from the server reply, then the full address once prefixed with the
	 * download host.
	 */
	private String upDateUrl = "";
	/**
	 * Set to the installed versionName by getVersionCode and used as the file name under tusousou
	 * on external storage.
	 */
	private String fileName = "";
	private DownloadCompleteReceiver receiver;
	/**
	 * Id of the DownloadManager job enqueued here; -1 until one is enqueued, and the receiver
	 * ignores completions with any other id.
	 */
	private long downloadId = -1;
	/**
	 * Requested with request code 1 when write access is missing on Android 6.0 and later.
	 */
	private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	public UpdateService(){}

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null means clients cannot bind; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This receiver is unregistered only in onDestroy, so it is registered once.
		if (receiver == null) {
			receiver = new DownloadCompleteReceiver();
			registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		// Every start command runs a fresh version check, so a repeated start can show the dialog
		// again.
		upDate();
		return super.onStartCommand(intent, flags, startId);
	}

	/** The screen the dialogs show on: the one showing, the last opened that is not finishing. */
	private static Activity host() {
		// Walks from the newest entry backwards; returns null when the list is empty or every
		// activity is finishing.
		for (int i = PublicWay.activityList.size() - 1; i >= 0; i--) {
			if (!PublicWay.activityList.get(i).isFinishing()) {
				return PublicWay.activityList.get(i);
			}
		}
		return null;
	}

	/**
	 * Hands the download to the system DownloadManager, which saves it in the public tusousou
	 * directory and shows a notification with the title and description below.
	 */
	public void downLoadManagerTest() {
		DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upDateUrl));
		request.setDestinationInExternalPublicDir("tusousou", fileName);
		//设置通知的消息，和标题
		request.setTitle("购齐逛起");
		request.setDescription("购齐逛起更新中...");
		//指定下载文件的MimeType
		request.setMimeType("application/vnd.android.package-archive");
		// Kept so DownloadCompleteReceiver can tell this job's completion broadcast from any other
		// download's.
		downloadId = downloadManager.enqueue(request);

	}

	/**
	 * True only when the query finds a row for the id and its status column is successful; a null
	 * cursor or no row gives false, and the cursor is closed either way.
	 */
	private boolean isDownloadSuccessful(long id) {
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Accepts the archive only if it parses, declares this app's package name and has signers
	 * equal to the installed app's; any exception gives false, and a missing file makes the
	 * archive info null, which also gives false.
	 */
	private boolean isOwnPackageArchive(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Sets make the comparison ignore order and duplicates: archive signers [A, B] match
			// installed [B, A], but [A] does not match [A, B].
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Launches the system package installer for the downloaded archive, then ends the app either
	 * way.
	 */
	private void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
		// An archive failing the package and signer check is never offered to the installer; the
		// app is closed instead.
		if (!isOwnPackageArchive(apkFile)) {
			exit();
			return;
		}
		// From Android 7.0 a file URI in an intent throws FileUriExposedException, so a
		// FileProvider content URI is used, with a read grant so the installer can open it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File file = apkFile;
			if (file.exists()) {
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //临时获取文件uri读取权限
				Uri contentUri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), file);
				intent1.setDataAndType(contentUri, "application/vnd.android.package-archive");
				startActivity(intent1);

			}
		} else {
			// Before 7.0 a plain file URI is accepted.
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent1);

		}
		// Runs after the installer is started, finishing all tracked activities and ending this
		// process.
		exit();
	}

	/**
	 * The path is relative to the external storage root; a failed delete is ignored and exceptions
	 * are only printed.
	 */
	public static void deletefile(String delpath) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), delpath);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Guards the case where the service is destroyed before any start command registered the
		// receiver.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Streams the update itself when DownloadManager cannot be used, and is also the click
	 * listener of the progress dialog's buttons.
	 */
	public class ProcessThread extends Thread implements DialogInterface.OnClickListener {
		/**
		 * Non-numeric text: parsing it in run throws NumberFormatException, which is how a stop
		 * request breaks out of the read loop.
		 */
		public String err = "强行停止线程";
		/**
		 * Volatile because the Handler sets it on the main thread while run polls it on this
		 * thread.
		 */
		public volatile boolean isStopThread = false;

		public void run() {
			try {
				URL url = new URL(upDateUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// getContentLength returns -1 when the server sends no length.
				int fileSize = conn.getContentLength();
				int respondCode = conn.getResponseCode();
				if (200 == respondCode) {
					InputStream is = conn.getInputStream();
					try {
					//文件夹
					File file = new File(Environment.getExternalStorageDirectory() + "/tusousou/");
					if (!file.exists()) {
						file.mkdir();
					}
					File file1 = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
					FileOutputStream fos = new FileOutputStream(file1);
					try {
					// rate is bytes per percent of progress. With 5000 bytes rate is 50; with an
					// unknown length of -1, -1 / 100 is 0 and the check below raises it to 1.
					int unitLength = fileSize == 0 ? 1 : fileSize;
					int rate = unitLength / 100;
					// 文件小于100字节或长度未知时避免除零
					if (rate <= 0) {
						rate = 1;
					}
					byte[] buf = new byte[1024];
					int len = -1;
					int sum = 0;
					int count = 0;
					int oldCount = 0;
					// The stop flag is checked once per buffer, so a stop takes effect at the next
					// read and skips the success message.
					while ((len = is.read(buf)) != -1) {
						if (isStopThread) {
							Integer.parseInt(err);
						}
						fos.write(buf, 0, len);
						sum += len;
						// count becomes the percent reached, then only its rise over oldCount.
						// With rate 50, 1024 bytes give 20, so the bar moves 20; 2048 give 40, a
						// rise of 20 again. With rate 1 the first read gives 1024, pushing
						// oldCount past 100, so the bar never moves.
						count = sum / rate;
						count = (count > oldCount) ? (count - oldCount) : 0;
						oldCount += count;
						if (oldCount <= 100) {
							// Same as count != 0: only reads that raised the percent update the
							// bar and pause 100 ms.
							if ((oldCount - count) != oldCount) {
								// 更新这个dialog
								processDialog.incrementProgressBy(count);
								sleep(100);
							}
						}
					}
					fos.flush();
					} finally {
						fos.close();
					}
					} finally {
						is.close();
						conn.disconnect();
					}
					// Codes travel in obj as strings: 0 success, 100 non-200 reply or bad URL, 101
					// FileNotFoundException, 102 other I/O error, 103 stop request. Other
					// exceptions send nothing, leaving the dialog up.
					handler.sendMessage(handler.obtainMessage(1, 1, 1, "0"));
				} else {
					handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, 1, 1, "101"));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, 1, 1, "102"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(1, 1, 1, "103"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// setButton2 registers the negative button: the dialog closes but the thread keeps
				// downloading.
				case DialogInterface.BUTTON_NEGATIVE:// 后台
					if (processDialog != null) {
						processDialog.dismiss();
					}
					break;
				// setButton registers the positive button, labelled cancel: code 1 makes the
				// Handler set the stop flag.
				case DialogInterface.BUTTON_POSITIVE:// 停止
					handler.sendMessage(handler.obtainMessage(1, 1, 1, "1"));
					break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void anotherDownload() {
		// Bound to the Looper of the thread calling anotherDownload; from the dialog clicks that
		// is the main thread, where the dialog and Toasts must run.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (processDialog != null) {
					//取消dialog
					processDialog.dismiss();
				}
				// Codes not listed below do nothing more, though the dialog is already closed.
				int res = Integer.parseInt(msg.obj.toString());
				switch (res) {

					case 0:
						// 安装apk
						update();
						break;
					case 1: {
						// Only raises the flag; the thread throws at its next read and then sends
						// 103.
						myThread.isStopThread = true;
						break;
					}
					case 100: {
						Toast.makeText(host(), "更新失败，请到官网下载最新版本！", Toast.LENGTH_SHORT).show();
						break;
					}
					case 101: {
						Toast.makeText(host(), "无法下载最新版本到本地！", Toast.LENGTH_SHORT).show();
						break;
					}
					case 102: {
						Toast.makeText(host(), "文件读取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						break;
					}
					case 103: {
						Toast.makeText(host(), "取消更新！", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		};
		// The thread is the buttons' listener, so it must exist before setButton; it starts only
		// after the dialog is shown.
		myThread = new ProcessThread();
		processDialog = new ProgressDialog(host());
		processDialog.setTitle("更新升级");
		processDialog.setMessage("正在下载最新版本，请稍后...");
		processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		processDialog.setIndeterminate(false);
		processDialog.setCancelable(true);
		processDialog.setMax(100);
		processDialog.setProgress(0);
		processDialog.setButton("取消", myThread);
		processDialog.setButton2("后台", myThread);
		processDialog.show();
		myThread.start();
	}

	/**
	 * Returns versionCode as text, or "1.0" if the lookup throws. As side effects it sets fileName
	 * to versionName and deletes any file already at that path before a new download.
	 */
	private String getVersionCode(Context context) {
		String result = "1.0";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			fileName = info.versionName;
			result = String.valueOf(info.versionCode);
			File file = new File(Environment.getExternalStorageDirectory() + "/tusousou/" + fileName);
			if (file.isFile() && file.exists()) {
				//文件
				CommonUtil.delete(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Posts the installed version to versionMonitor and branches on the reply; a network failure
	 * does nothing.
	 */
	private void upDate() {
		// TIMEOUT is a static field, so this 20-second value is set for the whole class, not only
		// this client.
		HttpConfig.TIMEOUT = 20 * 1000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		KJHttp kjh = new KJHttp(config);
		final HttpParams params = new HttpParams();
		//版本号
		GoUpDateBean goUpDateBean = new GoUpDateBean();
		goUpDateBean.setPlatformType(1);
		goUpDateBean.setClientType(1);
		// Called for its side effects on fileName and the old file; the next line calls it again
		// for the value sent.
		getVersionCode(getApplicationContext());
		goUpDateBean.setVersionId(getVersionCode(getApplicationContext()));
		final Gson gson = new Gson();
		String json = gson.toJson(goUpDateBean);
		System.out.println("更新监测接口----输入值：" + json);
		params.put("appkey", Constant.getAppKey());
		params.put("params", json);
		String url = Constant.getServiceUrl().concat("/versionMonitor");
		kjh.post(url, params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					System.out.println("更新监测接口----返回值：" + t);
					// Any % not followed by two hex digits is escaped first, because URLDecoder
					// throws on it: "100%" becomes "100%25" and decodes back to "100%".
					String decode = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
					BackRespondBean backRespondBean = gson.fromJson(decode, BackRespondBean.class);
					// Only code 0000 is acted on; other codes and parse errors end silently with
					// the service still running.
					if (backRespondBean.getCode().equals("0000")) {
						System.out.println("更新监测接口----成功：" + backRespondBean.getMsg());
						try {
							JSONObject obj = new JSONObject(decode);
							BackWebViewBean backObtain = gson.fromJson(obj.getString("data"), BackWebViewBean.class);
							upDateUrl = backObtain.getUrl();
							// An empty URL means no update, so the service stops itself.
							if (upDateUrl.equals("")) {
								//关闭服务
								stopSelf();
							} else {
								// On Android 6.0 and later, without write permission it is
								// requested from the host activity and this check goes no further;
								// a later start repeats it.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									//判断是否有权限
									if (ActivityCompat.checkSelfPermission(host(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
										ActivityCompat.requestPermissions(host(), PERMISSIONS_STORAGE,
												1);
									} else {
										// The host prefix is added only here, so the empty check
										// above sees the bare server value.
										upDateUrl = "http://www.download.example" + backObtain.getUrl();
										// Version type 1 offers an optional update, 2 a forced
										// one; any other value shows nothing.
										if ("1".equals(backObtain.getVersionType()) ) {
											//	可以更新的
											upDateDialog();

										} else if ( "2".equals(backObtain.getVersionType())) {
											//强制更新
											mustUpDateDialog();

										}
									}
								} else {
									upDateUrl = "http://www.download.example" + backObtain.getUrl();
									if ("1".equals(backObtain.getVersionType())) {
										//	可以更新的
										upDateDialog();

									} else if ("2".equals(backObtain.getVersionType())) {
										//强制更新
										mustUpDateDialog();

									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}

	private void upDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host(), R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		builder.setTitle("提示");
		builder.setMessage("发现新版本，是否更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// If enqueueing with DownloadManager throws, the in-app thread downloads
					// instead with its own progress dialog.
					downLoadManagerTest();
				} catch (Exception e) {
					e.printStackTrace();
					anotherDownload();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining stops the service without downloading.
				stopSelf();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void mustUpDateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(host(), R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
		builder.setTitle("提示");
		builder.setMessage("发现新版本，请更新");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					downLoadManagerTest();
				} catch (Exception e) {
					e.printStackTrace();
					anotherDownload();

				}
				// Shown after either download path starts: a spinner that back presses and outside
				// touches cannot close.
				showStatusDialog();
			}
		});
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopSelf();
				// Stops the service, then finishes all activities and ends the process, so the app
				// cannot be used without updating.
				exit();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void showStatusDialog() {
		final ProgressDialog mDialog = new ProgressDialog(host());
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("");
		mDialog.setMessage("下载中，请稍候");
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Finishes every non-null activity in the shared list in order, then System.exit(0) ends the
	 * process, this service included.
	 */
	private void exit() {
		for (int i = 0; i < PublicWay.activityList.size(); i++) {
			if (null != PublicWay.activityList.get(i)) {
				PublicWay.activityList.get(i).finish();
			}
		}
		System.exit(0);
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The receiver is registered for this action alone, so the check only guards against
			// other intents.
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				//下载完成后安装
				long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Only this service's own download, once it has succeeded, triggers the install
				// check.
				if (downloadApkId == downloadId && isDownloadSuccessful(downloadApkId)) {
					update();
				}
			}
		}
	}
}
