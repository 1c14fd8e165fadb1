/*
 * Asks the server for the latest version and, when it is newer than the installed one, prompts the
 * user, downloads the APK on a worker thread and then launches the installer. checkUpdate stores
 * the server's version in listversion. A forceUpgrade of "0" shows a dismissible dialog; "1" shows
 * one whose cancel leads to a download-or-exit choice. The download dialog starts downApkRunnable,
 * which writes the file under updateApkFile/ on external storage. The worker reports to the
 * main-thread handler with message codes 0 (done, then install and open login), 1 (progress) and 2
 * (failure). The worker thread and the UI share progress, filename and isInterceptDownload.
 */
package com.priletra.priletra_android.util.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.VersionInfo;
import com.priletra.priletra_android.ui.LoginActivity;
import com.priletra.priletra_android.ui.MyHoriztalProgressBar;
import com.priletra.priletra_android.ui.SelfDialog;
import com.priletra.priletra_android.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateManager {

	private Context mContext;

	private VersionInfo info = null;

	/**
	 * Volatile because the cancel button sets it on the UI thread while the download thread reads
	 * it.
	 */
	private volatile boolean isInterceptDownload = false;

	private MyHoriztalProgressBar progressBar;

	private AlertDialog downloadDialog;

	/**
	 * A 0–100 percentage written by the download thread and read by the handler when it gets
	 * message 1.
	 */
	private int progress = 0;// 设置进度条的进度默认值

	private String data;

	/**
	 * Holds at most one entry, because it is cleared before each add; index 0 is read by the
	 * dialogs and by the download thread.
	 */
	List<VersionInfo> listversion = new ArrayList<VersionInfo>();

	List<String> listcontent = new ArrayList<String>();

	/**
	 * The last path segment of the download URL, set by the worker thread and read later by
	 * installApk to find the file.
	 */
	String filename;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查更新
	 * 
	 */
	public void checkUpdate() {
		{

			UserAPI.getUpDate(mContext, new ResponseHandler() {

				private String data;

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String respData) {

					// A body that starts with a byte-order mark fails JSON parsing in
					// ResponseHandler and so arrives here as raw text; stripping the mark lets it
					// parse now.
					data = removeBOM(respData);
					try {
						JSONObject obj = new JSONObject(data);
						if (obj != null) {
							JSONObject dataJO = obj.optJSONObject("data");
							if (dataJO != null) {
								String versionCodefw = dataJO
										.optString("versionCode");
								String link = dataJO.optString("link");
								String version = dataJO.optString("version");
								String size = dataJO.optString("size");
								String utime = dataJO.optString("utime");
								String content = dataJO.optString("content");
								String forceUpgrade = dataJO.optString("forceUpgrade");
								listversion.clear();
								// parseInt throws when "versionCode" is missing or not numeric
								// (optString gives ""); the catch below turns that into a toast.
								listversion.add(new VersionInfo(link, Integer.parseInt(versionCodefw), version,
										size, utime, content));// 把版本升级信息保存下来

								PackageInfo pi = mContext
										.getPackageManager()
										.getPackageInfo(mContext.getPackageName(),
												PackageManager.GET_CONFIGURATIONS);

								int versionCode = pi.versionCode;

								// For example, installed 5 and server "6" gives a prompt; an equal
								// or lower server version does nothing.
								if (versionCode < Integer.parseInt(versionCodefw)) {

									// A forceUpgrade value other than "0" or "1" shows no dialog
									// at all.
									if ("0".equals(forceUpgrade)) {
										showUpdateDialog();
									} else if ("1".equals(forceUpgrade)) {
										showUpdateDialogforce();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						T.showMsgS(mContext, "网络数据异常2");
					}
				}

				@Override
				public void onFailure(String responseString,
						String exceptionString) {
							// Called both for HTTP errors and for responses whose rsp is not "1";
							// the raw body is shown to the user.
							T.showMsgS(mContext, "请求失败" + responseString);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});

		}

	}

	/**
	 * 更新提示框
	 */
	private void showUpdateDialog() {
		// Needs listversion to be non-empty, which onSuccess ensures before calling this.
		VersionInfo getversion = listversion.get(0);

		data = "版本：" + getversion.getVersion() + "\n包大小：" + getversion.getSize()
				+ "\n更新时间：" + getversion.getUtime() + "\n"
				+ getContent(getversion.getContent());

		SelfDialog.Builder selfDialog = new SelfDialog.Builder(mContext);
		selfDialog.setTitle("示例应用更新").setMessage(data);
		// Cancelling the optional dialog does nothing more.
		selfDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {

			}
		});
		selfDialog.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		selfDialog.setNegativeButton("以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		selfDialog.create().show();

	}

	/**
	 * 更新提示框-强制更新
	 */
	private void showUpdateDialogforce() {
		VersionInfo getversion = listversion.get(0);

		data = "版本：" + getversion.getVersion() + "\n包大小：" + getversion.getSize()
				+ "\n更新时间：" + getversion.getUtime() + "\n"
				+ getContent(getversion.getContent());

		SelfDialog.Builder selfDialog = new SelfDialog.Builder(mContext);
		selfDialog.setTitle("示例应用更新").setMessage(data);
		// The forced dialog has no "later" button; cancelling it leads to a second dialog offering
		// download or exit.
		selfDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				showDownHint();
			}
		});
		selfDialog.setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		selfDialog.create().show();

	}

	private void showDownHint() {
		SelfDialog.Builder builder = new SelfDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("温馨提示：不升级APP的部分功能将不能正常使用，确认退出吗?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				ActivityManager.getInstance().finishAllActivity();
			}
		});

		// Cancelling this hint exits the app, just like the exit button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				ActivityManager.getInstance().finishAllActivity();
			}
		});

		builder.create().show();

	}

	private void showDownloadDialog() {
		// Not cancelable, so the only way to close it is the cancel button, which also stops the
		// worker.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("版本更新中");
		LayoutInflater inflater = LayoutInflater.from(mContext);
		builder.setCancelable(false);

		final View v = inflater.inflate(R.layout.progressbar, null);
		// progressBar is assigned before downloadApk starts, so the handler's message 1 finds it
		// set.
		progressBar = (MyHoriztalProgressBar) v.findViewById(R.id.progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				// The worker checks this flag only after writing each chunk, so it stops after its
				// current write and never sends message 0.
				isInterceptDownload = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// 正在下载
		downloadApk();
	}

	private void downloadApk() {
		// Resetting the flag keeps an earlier cancellation from stopping a new download.
		isInterceptDownload = false;
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	public Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 对话框须在界面线程创建
				handler.post(new Runnable() {
					@Override
					public void run() {
						SelfDialog.Builder builder = new SelfDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("当前设备无SD卡，数据无法下载");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}
				});
			} else {
				try {
					// The stored link is URL-decoded as UTF-8 before use.
					URL url = new URL(URLDecoder.decode(listversion.get(0)
							.getLink(), "utf-8"));
					String strurl = url + "";
					// For example, ".../files/app.apk" gives "app.apk".
					filename = strurl.substring(strurl.lastIndexOf("/") + 1);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// The byte total reported by the server, used as the denominator for progress.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/updateApkFile/");

					if (!file.exists()) {
						file.mkdir();
					}

					String apkFile = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/updateApkFile/"
							+ filename;
					File ApkFile = new File(apkFile);
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					while (true) {
						int numread = is.read(buf);
						count += numread;
						// For example, 51200 of 102400 bytes gives 50.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(1);
						// read returns -1 at end of stream; message 0 then triggers installation.
						if (numread <= 0) {
							// 下载完成通知安装
							handler.sendEmptyMessage(0);
							break;
						}
						fos.write(buf, 0, numread);
						if (isInterceptDownload) {// 下载取消
							break;
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Both URL and I/O errors send message 2, which closes the download dialog.
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}
	};

	/**
	 * 安装APK
	 */
	private void installApk() {
		// Rebuilds the same path the worker wrote to, so filename must already be set.
		File apkfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/updateApkFile/" + filename);

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkfile.getAbsolutePath())),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	/**
	 * 安装APK后跳转登陆页
	 */
	private void LoginMain() {
		// The cast on the next line requires mContext to be an Activity.
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				installApk();
				LoginMain();
				break;
			case 1:
				// Reads the field when the message is handled, so it shows the newest value, not
				// the value at the time the message was sent.
				progressBar.setProgress(progress);
				break;
			case 2:// 下载失败
				downloadDialog.dismiss();
				T.showMsgS(mContext, "下载失败，请稍后重试");
				break;
			}
		}
	};

	/**
	 * Null or empty input is returned unchanged; only one leading U+FEFF is removed.
	 */
	public static final String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (data.startsWith("\uFEFF")) {
			return data.substring(1);
		} else {
			return data;
		}

	}

	public String getContent(String content) {

		String returnstr = "";
		Gson gson = new Gson();

		// content must be a JSON array of strings. For example, ["a","b"] gives "a\nb"; null or
		// empty input makes Gson return null.
		String[] arr = gson.fromJson(content, String[].class);
		if (arr == null) {// 没有更新内容
			return returnstr;
		}
		for (int i = 0; i < arr.length; i++) {
			// The first element gets no newline before it; after that, each element is preceded by
			// one.
			if ("".equals(returnstr)) {
				returnstr = returnstr + arr[i];
			} else {
				returnstr = returnstr + "\n" + arr[i];
			}
		}
		return returnstr;
	}

}
