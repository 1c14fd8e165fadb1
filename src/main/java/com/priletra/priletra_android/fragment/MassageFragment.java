/*
 * Shows the server's message list in a WebView and lets that page call back into the app. findView
 * builds the page address from the app version code and the cached token and sets up the WebView,
 * and setData then loads it, so findView must run first. Page scripts reach a single JsInterface
 * object to dial a number, refresh the token, show or hide the host activity's tab bar through the
 * handler, or fetch share data that showShareDialog and share send to a chat platform.
 * MyWebViewClient routes links, and MyWebChromeClient together with onActivityResult return
 * file-chooser picks to the page through stored callbacks.
 */
package com.priletra.priletra_android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.UrlConstant;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.bean.Contact;
import com.priletra.priletra_android.bean.ShareSupplierInfo;
import com.priletra.priletra_android.ui.ContactActivity;
import com.priletra.priletra_android.ui.ExternalActivity;
import com.priletra.priletra_android.ui.MainActivity;
import com.priletra.priletra_android.ui.base.BaseFragment;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.HostManager;
import com.priletra.priletra_android.util.http.ResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MassageFragment extends BaseFragment {
	/**
	 * Null until findView runs, which is why getUrl and canGoBack check it.
	 */
	private WebView mwebview;
	private WebSettings webSettings;
	/**
	 * Fixed when findView runs. setData and both showTab overloads reload this exact string, so a
	 * token cached later by newToken does not appear in it until findView runs again.
	 */
	String url;
	View view;
	/**
	 * Kept so shouldOverrideUrlLoading can rebuild the message-list address.
	 */
	private int versionCode;

	@Override
	@SuppressLint("JavascriptInterface")
	public View getView(LayoutInflater inflater, ViewGroup container) {
		// Not attached here (attachToRoot is false) because the fragment framework adds the
		// returned view itself; the reference is kept for findView.
		view = inflater.inflate(R.layout.fragment_massage, container, false);
		return view;
	}

	@Override
	public void findView() {
		PackageInfo pi = null;
		try {
			pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCode = pi.versionCode;
		// With host H, version 12 and token abc this gives
		// H/QuoMsg/SysMsg/mlist?versionCode=12&token=abc.
		url = HostManager.getApiHost() + "/QuoMsg/SysMsg/mlist?versionCode=" + versionCode + "&token="
				+ UserManager.getInstance().getToken(getActivity());
		mwebview = (WebView) view.findViewById(R.id.webView_massage);
		webSettings = mwebview.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Scripts must be enabled, or the page cannot reach the bridge and the javascript: URLs
		// loaded by showTab would not run.
		webSettings.setJavaScriptEnabled(true);   
		JsInterface jsInterface = new JsInterface();
        // The same instance is registered under three names, so the page can call any bridge
        // method through JsInterface, JsEdit or JsBack.
        mwebview.addJavascriptInterface(jsInterface, "JsInterface");
        mwebview.addJavascriptInterface(jsInterface, "JsEdit");
        mwebview.addJavascriptInterface(jsInterface, "JsBack");
		mwebview.setWebChromeClient(new MyWebChromeClient());
		mwebview.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Bound to the looper of the thread that builds the fragment. Bridge calls arrive on a WebView
	 * background thread and hand their UI work to this handler. Message 0 hides the MainActivity
	 * tab bar; 1, 2 and 3 all show it; any other value is ignored.
	 */
	public Handler handler = new Handler() {//处理消息
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					((MainActivity) getActivity()).isshowtab(false);
					break;
				case 1:
					((MainActivity) getActivity()).isshowtab(true);
					break;
				case 2:
					((MainActivity) getActivity()).isshowtab(true);
					break;
				case 3:
					((MainActivity) getActivity()).isshowtab(true);
					break;
			}
		}
	};

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links are first offered to ExternalActivity.openOutside, and they
			// load in this WebView only if it declines them. Other schemes are never loaded here.
			if (URLUtil.isNetworkUrl(url)) {
				if (!ExternalActivity.openOutside(getActivity(), url)) {// 外部网址在不带JS桥接的页面中打开
					view.loadUrl(url);
				}
			}
			// Checked separately from the branch above. A navigation link switches the activity to
			// its main fragment and resets this WebView to the message list, rebuilt with the
			// token cached at that moment.
			if (url.contains("/QuoB/My/navi")) {
				((MainActivity) getActivity()).switchFragment("main");
				mwebview.loadUrl(HostManager.getApiHost() + "/QuoMsg/SysMsg/mlist?versionCode="
						+ versionCode + "&token=" + UserManager.getInstance().getToken(getActivity()));
			}
			// Returning true in every case means the WebView never navigates on its own; every
			// load goes through the code above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Main pages send message 2, which shows the tab bar; any other page sends 0, which
			// hides it.
			if (UrlConstant.isMainPage(url)) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void setListener() {
	}

	@Override
	public void setData() {
		mwebview.loadUrl(url);
	}

	/**
	 * Bridge methods run on the WebView's own thread, so each one that touches views or the
	 * WebView moves that work to the main thread through runOnUiThread or handler.
	 */
	private class JsInterface {
		@JavascriptInterface
		public void openEvent() {
		}

		@JavascriptInterface
		public void call(final String phone) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showMsgS(getActivity(), "请开启拨号权限");
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}

		@JavascriptInterface
		public void newToken(final String token, final String url) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserAPI.getOutNewToken(getActivity(), removeBOM(url), token, new ResponseHandler() {
						@Override
						public void onSuccess(String responseString) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								if (jsonObject != null) {
									JSONObject dataObj = jsonObject.optJSONObject("data");
									if (dataObj != null) {
										String token = dataObj.optString("token");
										String supplierID = dataObj.optString("supid");
										if (TextUtils.isEmpty(token)) {
											T.showMsgS(getActivity(), "服务器数据异常");
										} else {
											UserManager.getInstance().cacheToken(token, getActivity());
											UserManager.getInstance().cacheSupplierID(supplierID, getActivity());
										}
									}
								} else {
									T.showMsgS(getActivity(), "服务器数据异常");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								T.showMsgS(getActivity(), "服务器数据异常");
							}
						}

						@Override
						public void onFailure(String responseString, String exceptionString) {
							T.showMsgS(getActivity(), exceptionString);
						}
					});
				}
			});
		}

		@JavascriptInterface
		public void showTab(String main, String freshen, final String showDetail) {
			if (freshen.equals("1")) {
				handler.post(new Runnable() {// 在主线程操作WebView
					@Override
					public void run() {
						mwebview.loadUrl(url);
					}
				});
			}
			handler.sendEmptyMessage(Integer.parseInt(main));
			handler.post(new Runnable() {
				@Override
				public void run() {
					mwebview.loadUrl("javascript:" + showDetail + ";");
				}
			});
		}

		@JavascriptInterface
		public void showTab(String main, String freshen) {
			handler.sendEmptyMessage(Integer.parseInt(main));
			if (freshen.equals("1")) {
				handler.post(new Runnable() {// 在主线程操作WebView
					@Override
					public void run() {
						mwebview.loadUrl(url);
					}
				});
			}
		}

		@JavascriptInterface
		public void shareSupplier() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserAPI.getShareSupplierInfo(getActivity(), new ResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progress.show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							progress.dismiss();
						}

						@Override
						public void onSuccess(String responseString) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								if (jsonObject != null) {
									JSONObject dataObj = jsonObject.optJSONObject("data");
									ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject(dataObj.toString(), ShareSupplierInfo.class);
									showShareDialog(shareSupplierInfo);
								} else {
									T.showMsgS(getActivity(), "服务器数据异常");
								}
							} catch (JSONException e) {
								T.showMsgS(getActivity(), "服务器数据异常");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String responseString, String exceptionString) {
							T.showMsgS(getActivity(), exceptionString);
						}
					});
				}
			});

		}

		@JavascriptInterface
		public void inviteSupplier() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserAPI.getShareInviteSupplierInfo(getActivity(), new ResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							progress.show();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							progress.dismiss();
						}

						@Override
						public void onSuccess(String responseString) {
							try {
								JSONObject jsonObject = new JSONObject(responseString);
								if (jsonObject != null) {
									JSONObject dataObj = jsonObject.optJSONObject("data");
									ShareSupplierInfo shareSupplierInfo = dataObj == null ? null : JSON.parseObject(dataObj.toString(), ShareSupplierInfo.class);
									showShareDialog(shareSupplierInfo);
								} else {
									T.showMsgS(getActivity(), "服务器数据异常");
								}
							} catch (JSONException e) {
								T.showMsgS(getActivity(), "服务器数据异常");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String responseString, String exceptionString) {
							T.showMsgS(getActivity(), exceptionString);
						}
					});
				}
			});
		}
	}

	public static final String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}

	private void showShareDialog(ShareSupplierInfo shareSupplierInfo) {
		if (shareSupplierInfo == null) {
			T.showMsgS(getActivity(), "未获取到分享数据");
		} else {
			// The dialog cannot be cancelled by the back key or an outside touch, so only its
			// three views close it. Each of the two platform buttons dismisses it before sharing
			// to that platform.
			Dialog shareDialog = new Dialog(getActivity(), R.style.CustomDialog_Margin);
			View contentView = getLayoutInflater(Bundle.EMPTY).inflate(R.layout.dialog_share, null);
			TextView wechatTv = (TextView) contentView.findViewById(R.id.dialog_share_wechat_tv);
			TextView momentTv = (TextView) contentView.findViewById(R.id.dialog_share_moment_tv);
			ImageView closeIv = (ImageView) contentView.findViewById(R.id.dialog_share_close_iv);
			View.OnClickListener shareClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						case R.id.dialog_share_wechat_tv:
							shareDialog.dismiss();
							share(shareSupplierInfo, Wechat.NAME);
							break;
						case R.id.dialog_share_moment_tv:
							shareDialog.dismiss();
							share(shareSupplierInfo, WechatMoments.NAME);
							break;
						case R.id.dialog_share_close_iv:
							shareDialog.dismiss();
							break;
					}
				}
			};
			wechatTv.setOnClickListener(shareClickListener);
			momentTv.setOnClickListener(shareClickListener);
			closeIv.setOnClickListener(shareClickListener);
			shareDialog.setContentView(contentView);
			shareDialog.setCancelable(false);
			shareDialog.setCanceledOnTouchOutside(false);
			shareDialog.show();
		}
	}

	private void share(ShareSupplierInfo shareInfo, String platformName) {
		if (shareInfo == null) {
			T.showMsgS(getActivity(), "暂无分享数据");
		} else {
			// Any empty field falls back to a default: the app name for the title, fixed text for
			// the content, a fixed address for the link and UrlConstant.SHARE_IMAGE_DEFAULT for
			// the image.
			String shareTitle = shareInfo.getTitle();
			String shareContent = shareInfo.getDes();
			String shareUrl = shareInfo.getUrl();
			String shareImage = shareInfo.getPic();
			if (TextUtils.isEmpty(shareTitle)) {
				shareTitle = getString(R.string.app_name);
			}
			if (TextUtils.isEmpty(shareContent)) {
				shareContent = "点击查看详情";
			}
			if (TextUtils.isEmpty(shareUrl)) {
				shareUrl = "http://app.sharehost.example/QuoB/WxLogin/index";
			}
			if (TextUtils.isEmpty(shareImage)) {
				shareImage = UrlConstant.SHARE_IMAGE_DEFAULT;
			}
			final OnekeyShare oks = new OnekeyShare();
			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(shareTitle);
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(shareUrl);
			// text是分享文本，所有平台都需要这个字段
			oks.setText(shareContent);
			//网络图片的url
			oks.setImageUrl(shareImage);
			// url在微信、微博，Facebook等平台中使用
			oks.setUrl(shareUrl);
			//site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl(getString(R.string.app_siteUrl));
			// The target platform is fixed by the button the user pressed in showShareDialog.
			oks.setPlatform(platformName);
			oks.setSilent(true);
			// 启动分享
			oks.show(getActivity());
		}
	}

	/**
	 * Returns "" before findView has run; otherwise returns whatever the WebView reports.
	 */
	public String getUrl() {
		String url = "";
		if (mwebview != null) {
			url = mwebview.getUrl();
		}
		return url;
	}

	/**
	 * Steps back one page when history allows, then returns the WebView's canGoBack as seen right
	 * after that step. Returns false when there is no WebView.
	 */
	public boolean canGoBack() {
		boolean canGoBack = false;
		if (mwebview != null) {
			if (mwebview.canGoBack()) {
				mwebview.goBack();
			}
			canGoBack = mwebview.canGoBack();
		}
		return canGoBack;
	}

	public class MyWebChromeClient extends WebChromeClient {
		// Legacy file chooser callback
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooserImpl(uploadMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
			openFileChooserImplForAndroid5(uploadMsg);
			return true;
		}

		// Legacy file chooser callback
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooserImpl(uploadMsg);
		}

		// Legacy file chooser callback
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserImpl(uploadMsg);
		}
	}

	/**
	 * Held between starting the chooser and onActivityResult; request codes 1, 2 and 901 tell the
	 * results apart.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1;
	private static final int REQUEST_CODE_GET_CONTACT = 901;

	private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		// Only images are offered, whatever the page's input asks for.
		startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
	}

	public ValueCallback<Uri[]> mUploadMessageForAndroid5;
	public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

	private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
		mUploadMessageForAndroid5 = uploadMsg;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		// The content intent is wrapped in ACTION_CHOOSER so the user picks which app supplies the
		// image.
		startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) return;
			// A cancel or an empty result gives null, but the callback is still answered. It is
			// then cleared so the same pick is not delivered twice.
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		} else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
			if (null == mUploadMessageForAndroid5) return;
			Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
			if (result != null) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
			} else {
				// An empty array rather than null tells the page nothing was chosen.
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
			}
			mUploadMessageForAndroid5 = null;
		}
		// Checked after the chooser branches and independently of them, for screens that return
		// data.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			switch (requestCode) {
				case REQUEST_CODE_GET_CONTACT:
					// The list is read from the extra named AddedContacts. If it is non-empty, the
					// WebView reloads and then opens the customer page, and that loadUrl takes
					// over from the reload.
					List<Contact> newAddedContacts = (List<Contact>) intent.getSerializableExtra("AddedContacts");
					if (newAddedContacts != null && newAddedContacts.size() > 0) {
						mwebview.reload();
						mwebview.loadUrl(HostManager.getApiHost() + "/QuoS/Customer/index");
					}
					break;
			}
		}
	}

}
