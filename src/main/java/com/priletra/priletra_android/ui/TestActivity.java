package com.priletra.priletra_android.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.viewbadger.BadgeView;
import com.priletra.priletra_android.ActivityManager;
import com.priletra.priletra_android.R;
import com.priletra.priletra_android.api.UserAPI;
import com.priletra.priletra_android.fragment.MainNewFragment;
import com.priletra.priletra_android.fragment.MessageFragment;
import com.priletra.priletra_android.fragment.MoreFragment;
import com.priletra.priletra_android.ui.base.BaseActivity;
import com.priletra.priletra_android.util.T;
import com.priletra.priletra_android.util.UserManager;
import com.priletra.priletra_android.util.http.CookieUtils;
import com.priletra.priletra_android.util.http.ResponseHandler;

import org.json.JSONObject;

import im.delight.android.webview.AdvancedWebView;

/**
 * 显示一个WebView的Activity
 * Fragment切换流程
 *
 *
 */
public class TestActivity extends BaseActivity implements AdvancedWebView.Listener{
	/**
	 * 跳转的url
	 */
	public static final String KEY_EXTRA_URL = "extra_url";

	/**
	 * 请求通讯录代码
	 */
	private static final int REQUEST_CODE_PERMISSION_CONTACT = 403;

	private BadgeView badgeView;


	/**标记当前fragment的tag*/
	private String curremtFragment = null;
	private LinearLayout main_layout, more_layout, massage_layout;
	private ImageView main_img, more_img, massage_img;
	private TextView main_tv, more_tv, massage_tv;
	private LinearLayout main_dav;
	private MainNewFragment mainFragment; //首页webview的fragment
	private com.priletra.priletra_android.fragment.MoreFragment moreFragment;//更多界面的fragment
	private MessageFragment massageFragment;//消息界面的fragment
	private FragmentManager manager;//fragment管理器对象

	

    private static TestActivity sInstance;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

	@Override
    protected void initView(Bundle savedInstanceState) {
    	
    	// Holds the most recently created instance for getInstance. Nothing shown clears it.
    	sInstance = this;
    	
    	main_layout = findView(R.id.main_layout);
    	main_img = findView(R.id.main_img);
    	main_tv = findView(R.id.main_tv);
    	
    	more_layout = findView(R.id.more_layout);
    	more_img = findView(R.id.more_img);
    	more_tv = findView(R.id.more_tv);
    	
    	massage_layout = findView(R.id.massage_layout);
    	massage_img = findView(R.id.massage_img);
    	massage_tv = findView(R.id.massage_tv);
    	main_dav = findView(R.id.main_dav);
    	
    	
    	//创建BadgeView对象
    	badgeView = new BadgeView(this, massage_img);
    	


    }

	@Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
    	
    	initFragment();
		// 6.0动态申请权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSION_CONTACT);
		};
		isCustomer();
    }

    /**
     * 判断是否客户端
     */
    private void isCustomer() {
        // parseInt throws NumberFormatException if the stored supplier ID is not numeric. Only an
        // ID of 0 shows the dialog.
        int supid = Integer.parseInt(UserManager.getInstance().getSupplierID(this));
        if (supid == 0) {
            SelfDialog.Builder builder = new SelfDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("温馨提示：我们的客户版在APP端已经下线，" +
                    "要使用客户端请关注微信公众号:\"示例订货\",然后点击-进入系统->登录系统。" +
                    "11月15日我们正式推出微信端商城式订货系统，体验将更优，敬请期待！");

            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityManager.getInstance().getCurrentActivity();
                    CookieUtils.clear();
                    UserManager.getInstance().cacheToken("logout", TestActivity.this);
                    ActivityManager.getInstance().finishAllActivity();
                    startActivity(new Intent(TestActivity.this, LoginActivity.class));
                    finish();
                }
            });

            // Dismissing the dialog without pressing the button still clears all activities and
            // returns to login, so the screen cannot be used with this ID.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    ActivityManager.getInstance().finishAllActivity();
                    startActivity(new Intent(TestActivity.this, LoginActivity.class));
                    finish();
                }
            });

            builder.create().show();
        }
    }

    @Override
    protected void setListener() {
    	main_layout.setOnClickListener(this);
    	massage_layout.setOnClickListener(this);
    	more_layout.setOnClickListener(this);
    	
    	
    }

    @Override
    protected void onViewClick(View v) {
    	int id = v.getId();
    	switch (id) {
		case R.id.main_layout:
			
			switchFragment("main");
			break;
		case R.id.massage_layout:
			
			switchFragment("massage");
			break;
		case R.id.more_layout:
			
			switchFragment("more");
			break;
		
		default:
			break;
		}
    }
    /**
     * 初始化Fragment
     */
    public void initFragment(){
    	//创建Fragment对象（页面重建时沿用onAttachFragment取回的已恢复的Fragment）
    	boolean restored = mainFragment != null;
    	// A non-null mainFragment means the fragments came back through onAttachFragment. Adding
    	// them again would put a second copy of each into webView_fl.
    	if (!restored) {
    		mainFragment = new MainNewFragment();
    		massageFragment = new MessageFragment();
    		moreFragment = new MoreFragment();
    	}
    	
    	//得到fragment的管理器
    	manager = getSupportFragmentManager();
    	//开启事务
    	FragmentTransaction transaction = manager.beginTransaction();
    	//游览器页面添进来
    	if (!restored) {
    		// These tags must match the strings switchFragment, setTextBack and goback compare
    		// against.
    		transaction.add(R.id.webView_fl, mainFragment, "main").add(R.id.webView_fl, massageFragment, "massage").add(R.id.webView_fl, moreFragment, "more").commit();
    	}
    	
    	// A null extra, or one not containing "massage", opens the home tab.
    	String msgintent = getIntent().getStringExtra(TestActivity.KEY_EXTRA_URL);
    	if (msgintent != null && msgintent.contains("massage")) {
    		switchFragment("massage");  //显示消息Fragment
		}else {
			switchFragment("main"); //显示首页Fragment
		}
    }
    /**
     * 选中的标签变样式
     * @param tag
     */
    public void switchFragment(String tag){
    	curremtFragment = tag;
		FragmentTransaction transaction = manager.beginTransaction();
		if("main".equals(tag)){
			transaction.show(mainFragment).hide(massageFragment).hide(moreFragment);
			
		}else if("massage".equals(tag)){
			transaction.show(massageFragment).hide(mainFragment).hide(moreFragment);
			
		}else if("more".equals(tag)){
			transaction.show(moreFragment).hide(mainFragment).hide(massageFragment);
		}
		setTextBack(tag);
    	transaction.commit();//提交事务
    }
    
    //控制字体和图标变色
	private void setTextBack(String tag) {
		//判断有没有新消息
		isMsgCnt();
		//如果点击就变色
		if ("main".equals(tag)) {	
			//字体
			main_tv.setTextColor(getResources().getColor(R.color.login_tv));
			//图标
			main_img.setImageResource(R.drawable.main_homepage);
			//字体
			massage_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			massage_img.setImageResource(R.drawable.main_news_normal);
			//字体
			more_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			more_img.setImageResource(R.drawable.main_more_normal);
		} else if ("massage".equals(tag)) {
			//字体
			massage_tv.setTextColor(getResources().getColor(R.color.login_tv));
			//图标
			massage_img.setImageResource(R.drawable.main_news);
			//字体
			main_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			main_img.setImageResource(R.drawable.main_homepage_normal);
			//字体
			more_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			more_img.setImageResource(R.drawable.main_more_normal);
		} else if ("more".equals(tag)) {
			//字体
			more_tv.setTextColor(getResources().getColor(R.color.login_tv));
			//图标
			more_img.setImageResource(R.drawable.main_more);
			//字体
			massage_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			massage_img.setImageResource(R.drawable.main_news_normal);
			//字体
			main_tv.setTextColor(getResources().getColor(R.color.login_normal));
			//图标
			main_img.setImageResource(R.drawable.main_homepage_normal);
		}
	}
	
	/**
	 * 判断消息数量
	 */
	public void isMsgCnt() {
		UserAPI.getmsgList(this, new ResponseHandler() {
			private String data;

			@Override
			public void onSuccess(String responseString) {
				data = TestActivity.removeBOM(responseString);

				try {
					JSONObject jsonObject = new JSONObject(data);
					
					if(jsonObject != null) {
						JSONObject dataObj = jsonObject.optJSONObject("data");
						if(dataObj != null) {
							//mcnt:消息数量
							String mcnt = dataObj.optString("mcnt");
							// An empty or non-numeric mcnt throws here and ends in the catch,
							// which shows a toast. A negative count matches neither branch and
							// leaves the badge as it was.
							if (Integer.parseInt(mcnt)>0) {
								badgeView.setTextSize(8);//设置字体大小
								badgeView.setBadgeMargin(2);//边距
								// Counts of 100 or more are capped on the badge, so 150 shows
								// "99+" while 99 shows "99".
								if(Integer.parseInt(mcnt)>=100) {
									//显示的数量
									badgeView.setText("99+");
								}else {
									//显示的数量
									badgeView.setText(mcnt);
								}
								//显示
								badgeView.show();
							}else if (Integer.parseInt(mcnt) == 0) {
								//隐藏
								badgeView.hide();//隐藏
							}
						}

					}
				}catch (Exception e) {
					e.printStackTrace();
					T.showMsgS(TestActivity.this, "网络数据异常2");
				}
			}

			@Override
			public void onFailure(String responseString, String exceptionString) {

			}
		});
	}
	
	/**
	 * 返回键事件
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拿到PackageManager对象
		PackageManager pm = getPackageManager();
		//通过解析意图过滤器拿到resolveInfo对象
		ResolveInfo homeInfo =
		pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
		.addCategory(Intent.CATEGORY_HOME), 0);
		// Back is consumed here and the home screen is launched instead, so the app goes to the
		// background rather than closing. The default back-key handling is skipped because this
		// returns without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		ActivityInfo ai = homeInfo.activityInfo;
		Intent startIntent = new Intent(Intent.ACTION_MAIN);
		startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startIntent.setComponent(new ComponentName(ai.packageName,
		ai.name));
		startActivitySafely(startIntent);

		return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }
	
	private void startActivitySafely(Intent intent) {
		// Starts the home activity in its own task rather than on top of this one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
		startActivity(intent);
		} catch (ActivityNotFoundException e) {
		Toast.makeText(this, "null",Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null",
			Toast.LENGTH_SHORT).show();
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

	/**
	 * 判断是否显示标签
	 * 
	 * @param isshow
	 */
	public void isshowtab(boolean isshow) {
		if (isshow) {
			main_dav.setVisibility(View.VISIBLE);
		} else {
			main_dav.setVisibility(View.GONE);
		}
	}

	public void goback(){
		// Finishes only when a tab has been selected. With a null or unknown tag it does nothing.
		if("main".equals(curremtFragment)){
			finish();
		}else if("massage".equals(curremtFragment)){
			finish();
		}else if("more".equals(curremtFragment)){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goback();
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Refreshes the badge each time the screen comes back to the front.
		isMsgCnt();
		super.onResume();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on to the home fragment. This is skipped if it has not been created yet.
        if(mainFragment!=null)
		    mainFragment.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(String url) {

	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {

	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

	}

	@Override
	public void onExternalPageRequest(String url) {

	}
	/**
	 * 得到当前tab栏的实例
	 * @return
	 */
	public static TestActivity getInstance(){
		return sInstance;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
        // During recreation this runs before initFragment and refills the fields with the restored
        // fragments, so initFragment sees mainFragment set and adds nothing. The null checks keep
        // the first instance of each type that attaches.
        if(null == mainFragment && fragment instanceof MainNewFragment)
            mainFragment= (MainNewFragment) fragment;
        else if(null == massageFragment && fragment instanceof MessageFragment)
            massageFragment= (MessageFragment) fragment;
        else if(null == moreFragment && fragment instanceof MoreFragment)
            moreFragment= (MoreFragment) fragment;
	}
}
