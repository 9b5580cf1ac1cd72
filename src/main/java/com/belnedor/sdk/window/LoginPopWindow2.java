/*
 * Shows a centred login popup that offers account and password login, a drop-down of saved
 * accounts, links to password recovery and registration, and third-party login entries. The
 * constructor loads saved account names and posts showWindow, which builds the popup through
 * createPopWindow and initUI, fills remembered credentials and attaches the account list. login
 * sends an encoded request through MarketAPI.checkLogin with this object as listener, and
 * onSuccess or onError clears the isLoggingIn guard. A successful reply goes through getSessionId
 * and mHandler, which stores the credentials, dismisses the popup and may open a tip window.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnedor.sdk.base.info.ClientInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.OverlayPermissionCompat;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.postaction.PostAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPopWindow2 implements ApiAsyncTask.ApiRequestListener {

	private Activity mActivity;
	private LoginListener mLoginListener;
	private PopupWindow mPopupWindow;

	/**
	 * Used as a Message.what code on mHandler to route a rejected login to the failure branch.
	 */
	private final int ERROR_PWD_OR_NAME = -1;

	private EditText etAccount; // 账号
	private EditText etPassword; // 密码
	private ProgressBar progressBar;
	private ProgressBar downloadProgressBar;
	private WebView webView;

	private ListView lvAccountList;
	private TextView tvForgetPassword,
					 tvOneRegister,
					 tvRegisterNow;

	private ImageView ivQQLogin,
					  ivSinaLogin,
					  ivWechatLogin;

	private ArrayList<String> accounts;
	/**
	 * Popup size in dp, converted to pixels with Utils.dip2px when the PopupWindow is built.
	 */
	private int designWidth = 350;
	private int designHeight = 270;
	private float scale;

	private ConfigInfo configInfo;
	private boolean mAutoLogin;

	/**
	 * Set only after a request is sent and cleared in onSuccess or onError, so repeated taps on
	 * the login button send at most one check at a time.
	 */
	private boolean isLoggingIn;

	/**
	 * autoLogin is unboxed on assignment, so passing null throws. Saved accounts are read from
	 * SpModel keys username_0 up to username_(n-1), where n is the stored user count.
	 */
	public LoginPopWindow2(Activity mActivity, Boolean autoLogin, String username, String password, LoginListener loginListener, ConfigInfo configInfo) {
		super();
		this.mActivity = mActivity;
		this.mLoginListener = loginListener;
		this.configInfo = configInfo;
		mPopupWindow = null;
		mAutoLogin = autoLogin;
		int userNums = SpModel.getUserNums(mActivity);
		accounts = new ArrayList<String>();
		for (int i = 0; i < userNums; i++) {
			accounts.add(SpModel.getUserNameByUser(mActivity, "username_"+i));
		}

		showWindow();
	}

	private void createPopWindow(Context context) {
		// The window is built only on the first call; later calls dismiss the existing popup and
		// then show the same instance again.
		if(mPopupWindow != null){
        	//防止和之前的不相同，先消耗掉
			mPopupWindow.dismiss();
        }
        //这里初始化了一个最终内容view PopWindow容器,和设定他的大小
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(
					initUI(),
					Utils.dip2px(mActivity, designWidth),
					Utils.dip2px(mActivity, designHeight)
				);
		}
		//焦点是否在这个PopWindow上
		mPopupWindow.setFocusable(true);
		//不可以触碰的
		mPopupWindow.setOutsideTouchable(false);
		//软键盘的弹出输入模式
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//设置他进出的动画
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity,"style","game_sdk_PopupAnimation"));
        //更新所有东西
		mPopupWindow.update();
		//实例化一个TextView 作为显示PopWindow的父View
		TextView mTextView = new TextView(mActivity);
		Utils.E("createPopWindow  "+mActivity.toString());
		//居中显示
		mPopupWindow.showAtLocation(mTextView, Gravity.CENTER, 0, 0);
	}

	private View initUI() {
		// 创建最终内容View
		View menuView = LayoutInflater.from(mActivity).inflate(
				MResource.getIdByLayout(mActivity, "game_sdk_dialog_login"), null);
		menuView.setBackgroundResource(
				MResource.getIdByDrawable(mActivity, "game_sdk_background"));
		//标题
		ImageView ivBack = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_back"));
		ImageView ivDismiss = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
		TextView tvTitle = (TextView) menuView.findViewById(MResource.getIdById(mActivity, "tv_title"));

		//输入区域
		etAccount = (EditText) menuView.findViewById(MResource.getIdById(mActivity, "et_account"));
		ImageView ivAccountList = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_account_list"));
		etPassword = (EditText) menuView.findViewById(MResource.getIdById(mActivity, "et_password"));
		Button btnLogin = (Button) menuView.findViewById(MResource.getIdById(mActivity, "btn_login"));
		//找回密码
		tvForgetPassword = (TextView) menuView.findViewById(MResource.getIdById(mActivity, "tv_forget_password"));
		//快捷登录
		ivQQLogin = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_qq_login"));
		ivSinaLogin = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_sina_login"));
		ivWechatLogin = (ImageView) menuView.findViewById(MResource.getIdById(mActivity, "iv_wechat_login"));
		//注册下部
		tvOneRegister = (TextView) menuView.findViewById(MResource.getIdById(mActivity, "tv_one_register"));
		tvRegisterNow = (TextView) menuView.findViewById(MResource.getIdById(mActivity, "tv_register_now"));
		//下拉框
		lvAccountList = (ListView) menuView.findViewById(MResource.getIdById(mActivity, "lv_account_list"));

		// 颜色
		tvRegisterNow.setTextColor(Color.rgb(5, 117, 251));
		tvOneRegister.setTextColor(Color.rgb(5, 117, 251));
		tvForgetPassword.setTextColor(Color.rgb(5, 117, 251));

		// 多语言
		tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_loginacc"));
		etAccount.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_account"));
		etPassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_pass"));
		btnLogin.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_login"));
		tvForgetPassword.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_forgetpassandacc"));
		tvOneRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
		tvRegisterNow.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));

		// 快速登录模块控制
		if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
			ivQQLogin.setVisibility(View.VISIBLE);
			ivSinaLogin.setVisibility(View.VISIBLE);
			ivWechatLogin.setVisibility(View.INVISIBLE);
		} else {
			ivQQLogin.setVisibility(View.INVISIBLE);
			ivSinaLogin.setVisibility(View.INVISIBLE);
			ivWechatLogin.setVisibility(View.INVISIBLE);
		}

		//关闭按钮
		ivDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing reports the cancel through the listener held by GMcenter, not through
				// mLoginListener.
				GMcenter.getInstance(mActivity).getLoginListener().logcancelSuccessed("1");
				mPopupWindow.dismiss();
			}
		});

		//账户列表
		ivAccountList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//列表控制
				if (lvAccountList.getVisibility() == View.VISIBLE) {
					hideAccountList();
				} else {
					showAccountList();
				}
			}
		});

		//忘记密码
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				FindPasswordDialog findPasswordDialog = new FindPasswordDialog();
				// The typed account is handed to the recovery dialog so the user doesn't have to
				// enter it again.
				findPasswordDialog.showDialog(mActivity.getFragmentManager(),etAccount.getText().toString());
			}
		});

		//一键注册
		tvOneRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // A CLOSEREG value of 1 blocks both registration paths with a toast and leaves
				 // this popup open.
				 if(configInfo.getCLOSEREG()==1){
					ToastUtil.showShortToast(mActivity,
							MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
				 }else{
					 mPopupWindow.dismiss();
					 new OneRegisterPopWindow(mActivity, mLoginListener, configInfo);
				 }
			}
		});

		//立即注册
		tvRegisterNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(configInfo.getCLOSEREG()==1){
					ToastUtil.showShortToast(mActivity,
							MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
				}else if(configInfo.getISUSEPHONEREGISTER() == 1){
					mPopupWindow.dismiss();
					new PhoneRegisterPopWindow(mActivity, mLoginListener, configInfo);
				}else {
					mPopupWindow.dismiss();
					new RegisterPopWindow(mActivity, mLoginListener, configInfo);
				}
			}
		});

		//QQ登录
		ivQQLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqLogin();
			}
		});

		//新浪登录
		ivSinaLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sinaLogin();
			}
		});

		//微信登录
		ivWechatLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The progress dialog is started only when the app is installed, and
				// thirdPartyLogin stops it again as its first step.
				if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
					ProgressDialogUtil.startLoad(mActivity, "");
					thirdPartyLogin("weixin");
				} else {
					ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_uninstalled_weixin"));
				}
			}
		});

		//登录
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		return menuView;
	}

	/**
	 * The adapter and click listener are attached only when saved accounts exist, so with none the
	 * drop-down stays empty.
	 */
	private void loadData(){
		if(accounts != null && accounts.size() > 0){
			SpinnerListAdapter adapter = new SpinnerListAdapter(mActivity, accounts);
	        lvAccountList.setAdapter(adapter);
	        lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView,
	                                    View view,
	                                    int position,
	                                    long id) {
					String username = accounts.get(position);
	                // The chosen name travels through mHandler with code 2018 instead of updating
	                // the fields inside the click callback.
	                Message msg = new Message();
					msg.what = 2018;
					msg.obj = username.toString();
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * The handler is bound to the looper of the thread that constructs this object, so every
	 * branch runs there in the order messages were posted.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2018:// 下拉选择通知
				String username = msg.obj.toString();//用户名
				dropdownUsernameSelected(username);
				break;
			case ERROR_PWD_OR_NAME:
				// A rejected login is still reported through loginSuccessed, using the value "-1",
				// and the stored session id is removed.
				mLoginListener.loginSuccessed("-1");
				SpModel.removeSessionId(mActivity);
				ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
				//发送游戏内数据打点数据统计
				PostAction.getInstance().onLogin("", "", false);
				break;
			case 1:// 登录成功
				GMcenter.getInstance(mActivity).setUsername(etAccount.getText().toString());
				mLoginListener.loginSuccessed("1");
				// Storing runs after the server has accepted the credentials, so the remembered
				// name and password are always ones that just worked.
				SpModel.setUserName(mActivity, etAccount.getText().toString());
				SpModel.setPassword(mActivity, etPassword.getText().toString());

				//存储登录类型
				String loginType = SpModel.getLoginTypeByUser(mActivity,etAccount.getText().toString()+"_logintype");
				// Accounts with no stored login type are saved as type "1", the same default that
				// login uses.
				if (TextUtils.isEmpty(loginType)) {
					loginType = "1";
				}
				SpModel.setLoginType(mActivity, loginType);

				// Example: saved accounts are a and b and c logs in; c isn't found, so position is
				// 2, it is written as username_2 and password_2 and the count becomes 3. If a logs
				// in again, only password_0 is overwritten.
				boolean isHave = false;
				int position = 0;
				if(accounts != null){
					position = accounts.size();
					for(int i=0;i<accounts.size();i++ ){
						if(accounts.get(i).equals(etAccount.getText().toString())){
							SpModel.setPasswordByUser(mActivity,"password_"+i,etPassword.getText().toString());
							isHave = true;
						}
					}
				}
	    		if(!isHave){
					SpModel.setUserNameByUser(mActivity,"username_"+position,etAccount.getText().toString());
					SpModel.setPasswordByUser(mActivity,"password_"+position,etPassword.getText().toString());
					SpModel.setUserNums(mActivity,position+1);//自加1
				}
	    		GMcenter.getInstance(mActivity).setIsLogin(1);

				TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back")
						+ SpModel.getUserName(mActivity));
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}

				// With no ISNOTIPS value, the tip window appears when ISCHECK is 0, or when
				// ISSHIMING is 0 and ISOPENSHIMING is above 1. With a value, it appears for
				// anything other than "1".
				String isnotips = GMcenter.getInstance(mActivity).getISNOTIPS();
				if(TextUtil.isEmpty(isnotips)){
					int isCheck = configInfo.getISCHECK();
					int isshiming = configInfo.getISSHIMING();
					if (isCheck == 0) {
						// 是否认证
						new LoginTipPopWindow(mActivity);
					} else {
						if (isshiming == 0) {
							if (configInfo.getISOPENSHIMING() > 1) {
								// 是否实名
								new LoginTipPopWindow(mActivity);
							}
						}
					}
				}else if(!isnotips.equals("1")){
					new LoginTipPopWindow(mActivity);
				}
				break;
			}
		}
	};

	/**
	 * qq登录
	 */
	private void qqLogin(){
		// Only product id 1151 opens the web login; both overlay branches make the same call, so
		// the permission check changes only the log line. Any other id only shows a toast.
		if (ClientInfo.DefaultProductId != null && ClientInfo.DefaultProductId.equals("1151")) {
			mPopupWindow.dismiss();
			if (!OverlayPermissionCompat.check(mActivity)) {
				Utils.E("ToolBarWebPopWindow old");
				ToolBarWebPopWindow_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Utils.E("PopupWindow Close");
					}
				});
			}else {
				Utils.E("ToolBarWebPopWindow new");
				ToolBarWebPopWindow_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Utils.E("PopupWindow Close");
					}
				});
			}
		} else {
			ToastUtil.showShortToast(mActivity, "FaceBook");
		}
	}

	/**
	 * sina登录
	 */
	private void sinaLogin(){
		// Follows the same path as qqLogin but passes the sinalogin action to the web window.
		if (ClientInfo.DefaultProductId.equals("1151")) {
			mPopupWindow.dismiss();
			if (!OverlayPermissionCompat.check(mActivity)) {
				Utils.E("ToolBarWebPopWindow old");
				ToolBarWebPopWindow_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Utils.E("PopupWindow Close");
					}
				});
			}else {
				Utils.E("ToolBarWebPopWindow new");
				ToolBarWebPopWindow_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Utils.E("PopupWindow Close");
					}
				});
			}
		} else {
			ToastUtil.showShortToast(mActivity, "Google Login");
		}
	}

	/**
	 * 账号登录
	 */
	public void login() {
		// CLOSELOGIN of 1 blocks every password login before the fields are read.
		if (configInfo.getCLOSELOGIN() == 1) {
			ToastUtil.showShortToast(mActivity,
					MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
			return;
		}
		
		String name = etAccount.getText().toString();
		String password = etPassword.getText().toString();
		// Both fields must be non-empty; otherwise the user sees an error toast and no request is
		// sent.
		if (name != null && !name.equals("") && password != null && !password.equals("")) {

			if (!isLoggingIn) {
				// The login type stored under "<account>_logintype" picks the action name. Values
				// 2, 3 and 4 select the three third-party actions and anything else, including the
				// default "1", selects plain login.
				String loginType = SpModel.getLoginTypeByUser(mActivity,etAccount.getText().toString()+"_logintype");
				if (TextUtil.isEmpty(loginType)) {
					loginType = "1";
				}
				String content= null;
				if(loginType.equals("2")){
					String json = Utils.getJsonInfo("sinalogin", mActivity, etAccount.getText().toString(),
							etPassword.getText().toString(),configInfo);
					// The single-argument URLEncoder.encode uses the platform default charset.
					content = URLEncoder.encode(Utils.toEncode(json));
				}else if(loginType.equals("3")){
					String json = Utils.getJsonInfo("qqlogin", mActivity, etAccount.getText().toString(),
							etPassword.getText().toString(),configInfo);
					content = URLEncoder.encode(Utils.toEncode(json));
				}else if(loginType.equals("4")){
					String json = Utils.getJsonInfo("wxlogin", mActivity, etAccount.getText().toString(),
							etPassword.getText().toString(),configInfo);
					content = URLEncoder.encode(Utils.toEncode(json));
				}else{
					String json = Utils.getJsonInfo("login", mActivity, etAccount.getText().toString(),
							etPassword.getText().toString(),configInfo);
					content = URLEncoder.encode(Utils.toEncode(json));
				}

				// 启动进度框
				ProgressDialogUtil.startLoad(mActivity, "");
				// The reply comes back asynchronously in onSuccess or onError, which clear
				// isLoggingIn. The flag is set only after checkLogin returns, so an exception
				// thrown there leaves it false.
				MarketAPI.checkLogin(mActivity, this, content);
				isLoggingIn = true;
			}
		} else {
			ToastUtil.showShortToast(mActivity,
					MResource.getStringByString(mActivity, "game_sdk_win_account_loginerrorinfo"));
		}
	}
	
	/**
	 * 通过用户名下拉框选择过后更新密码 和用户名
	 * @param username 用户名
	 */
	private void dropdownUsernameSelected(String username) {

        etAccount.setText(username);
        etAccount.setSelection(username.length());
        // If the name isn't found, currIdx stays 0 and the password from password_0 is filled in.
        int currIdx = 0;
        if (username != ""){
            for (int idx = 0; idx < accounts.size(); idx ++){
                if (accounts.get(idx).equals(username)){
                    currIdx = idx;
                }
            }
        }
        // Passwords are looked up by index because the account list order matches the username_i
        // and password_i keys.
        etPassword.setText(
				SpModel.getPasswordByUser(mActivity,"password_"+currIdx));

		hideAccountList();
	}

	/**
	 * Fields are read in order, so a missing key stops parsing early. If code was read first as 1
	 * but a later field is missing, the success branch still runs with default values. If parsing
	 * fails before code is read, code stays 0 and only an error is logged.
	 */
	private void getSessionId(String json) {
		String sessionId = null;
		int uid = 0;
		int isCheck = 0;
		int isshiming = 0;
		int code = 0;
		try {
			JSONObject object = new JSONObject(json);
			code = object.getInt("code");
			sessionId = object.getString("sessionid");
			isCheck = object.getInt("ischeck");// 是否认证
			isshiming = object.getInt("isshiming");
			uid = object.getInt("uid");
			// Analytics receives the type saved by an earlier login, because the handler writes
			// the new type later.
			PostAction.getInstance().onLogin(SpModel.getLoginType(mActivity),uid+"",true);
		} catch (JSONException e) {
            e.printStackTrace();
		}

		if (code == 1) {
			SpModel.setSessionId(mActivity, sessionId);
			GMcenter.getInstance(mActivity).setUid(uid);
			// The review flags go to GMcenter's config, while the success handler reads the
			// configInfo field of this object.
			GMcenter.getConfigInfo().setISCHECK(isCheck);
			GMcenter.getConfigInfo().setISSHIMING(isshiming);
			Message message = new Message();
			// code is 1 here, so the message reaches the success branch of mHandler.
			message.what = code;
			message.obj = SpModel.getUserName(mActivity);
			mHandler.sendMessage(message);
		} else {
			Utils.E("first Login Error");
		}
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		if (requestCode == MarketAPI.ACTION_CHECK_LOGIN) {
			isLoggingIn = false;
			// 结束进度框
			ProgressDialogUtil.stopLoad();
			if (result != null && result.toString().length() > 0) {
				try {
					// The request layer reports network failure by returning the localized error
					// text as the result, so it is compared before any JSON decoding.
					if (result.toString().equals(
							MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
						ToastUtil.showShortToast(mActivity,
								MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
					} else {
						String jsonString = Utils.jsonDecoder(result.toString());
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getInt("code") == 1) {
							getSessionId(jsonString);
							// The floating view is set up only once: an existing view is left as
							// it is on later logins.
							if (!FloatView.getInstance(mActivity).isAddFloatView()) {
								FloatView.getInstance(mActivity).initParams();
							}
						} else {
							Message message = new Message();
							message.what = ERROR_PWD_OR_NAME;
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(int requestCode, int errorCode) {
		// A transport error only clears the guard, stops the dialog and reports a failed login;
		// the user sees no toast from this code.
		if (requestCode == MarketAPI.ACTION_CHECK_LOGIN) {
			isLoggingIn = false;
			// 结束进度框
			ProgressDialogUtil.stopLoad();
			//发送游戏内数据打点数据统计
			PostAction.getInstance().onLogin("", "", false);
		}
	}

	private void thirdPartyLogin(String platform){
		ProgressDialogUtil.stopLoad();
		// If the helper app is installed, it is started with a sign extra and the platform name.
		// Its result arrives with request code 1000 in the Activity, not in this class.
		if (Utils.isInstallApp(mActivity,"com.cy.sdk.iwanhudong")) {
			ComponentName cn = new ComponentName("com.cy.sdk.iwanhudong", "com.cy.sdk.iwanhudong.MainActivity");
			Intent login = new Intent();
			login.setComponent(cn);
			login.putExtra("sign", MD5.toMd5("yyjiasdk".getBytes()));
			login.putExtra("way",platform);
			mActivity.startActivityForResult(login, 1000);
			ProgressDialogUtil.startLoad(mActivity, "");
		}else {
			try {
				// Otherwise the bundled package is copied in 1 KB chunks into private app storage
				// and handed to the system installer. Either way the popup is dismissed at the
				// end.
				InputStream is = mActivity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
				FileOutputStream fos = mActivity.openFileOutput("MediatorSDK.apk", Context.MODE_PRIVATE);
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			File f = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			mActivity.startActivity(i);
		}

		mPopupWindow.dismiss();
	}

	private void hideAccountList() {
		if (lvAccountList.getVisibility() == View.VISIBLE) {
			// GONE, rather than INVISIBLE, lets the list release its layout space.
			lvAccountList.setVisibility(View.GONE);
		}
	}
	
	private void showAccountList() {
		lvAccountList.setVisibility(View.VISIBLE);
	}

	private void showWindow() {
		//延时显示PopWindow
		Handler handler = new Handler();
		// Posting delays the popup until the current message finishes, which lets the constructor
		// return first. etAccount exists only after createPopWindow has run initUI, so autofill
		// and loadData must follow it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				createPopWindow(mActivity);
				if(mAutoLogin){
					etAccount.setText(SpModel.getUserName(mActivity));
					etPassword.setText(SpModel.getPassword(mActivity));
					etAccount.setSelection(etAccount.getText().length());
				}
				loadData();
			}
		});
	}
}
