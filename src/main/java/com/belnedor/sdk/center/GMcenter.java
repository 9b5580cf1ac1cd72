/*
 * Central singleton for a game SDK that handles startup, login, payment, role reporting, a
 * floating view service and minor play-time limits. getInstance builds the object, which binds
 * FloatViewService, asks for READ_PHONE_STATE and then runs initSdk; initSdk fills configInfo from
 * the manifest metadata and sets up the tracking libraries. It then requests the login key
 * parameters through MarketAPI. Server responses come back to onSuccess/onError and are turned
 * into Messages on mHandler, which notifies the game's InitListener and LoginListener and shows
 * notices. Payments go through a PayWayDialog, and its dismissal reaches the game through the
 * static hookPayListener that wraps gamePayListener.
 */
package com.belnedor.sdk.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.tencent.smtt.sdk.QbSdk;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.Information;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.miit.AppIdsUpdaterImpl;
import com.belnedor.sdk.miit.MiitHelper;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.PreferencesUtil;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.UpdateManager;
import com.belnedor.sdk.util.UpdateUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;
import com.belnedor.sdk.util.postaction.PostAction;
import com.belnedor.sdk.window.BulletinDialog;
import com.belnedor.sdk.window.ExitDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.NoticeDialog;
import com.belnedor.sdk.window.PayWayDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity but is never started as an activity here: the private constructor
 * builds it as a plain object, and implementing ApiRequestListener lets MarketAPI deliver results
 * to onSuccess and onError.
 */
public final class GMcenter extends AppCompatActivity implements ApiAsyncTask.ApiRequestListener {

	/**
	 * Null until initSdk creates it, so every method that reads it assumes init has run; the login
	 * key response and the login response later fill in its flags.
	 */
	public    static ConfigInfo configInfo;
	/**
	 * The game's own pay callback, replaced on every accepted pay call through setPayListeners.
	 */
	private   static PayListener gamePayListener; 
	/**
	 * Wrapper built in createHookCallback that forwards to gamePayListener and adds reporting;
	 * getPayListener returns this one, not the game's.
	 */
	private   static PayListener hookPayListener;
	
	private int isLogin;                                // 1 = logged in, 0 = logged out
	private static GMcenter mCenter;                    // sdk singleton
	private   RoleInfo roleInfo;
	private   String username;
	private   String savedUsername = null;
	private   String password;
	private   int uid;
	
	public    final static String AA_BUTTON = "\u597d\u7684";
	/**
	 * Set to 1 on every getInstance call and back to 0 by onDestroy, SystemExit and exitGame.
	 */
	public    static int isinit;
	/**
	 * Keeps the UpdateManager check to one run per instance; checkUpdate and checkLogin both set
	 * it to 1 after their first check.
	 */
	private   int ischeck = 0;
	
	private static boolean          isCheckOrder           = false;
	/**
	 * Details of the last order accepted by pay, held statically; only payParam_currencyType is
	 * read back in the shown code, by the order reporting in onSuccess.
	 */
	private static String           payParam_cporderid     = null;
	private static String           payParam_serverId      = null;
	private static String           payParam_charId        = null;
	private static float            payParam_rmb           = 0.00f;
	private static String           payParam_productname   = null;
	private static String           payParam_payType       = "alipay";
	private static String           payParam_currencyType  = "CNY";
	
	private InitListener            initListener;
	private PayListener             payListener;
	private LoginListener           loginListener;
	private LogoutListener          logoutListener;
	private ExitGameListener        exitGameListener;

	private Activity                mActivity;
	private Context                 mCurrentContext;
	/**
	 * Application context, kept static so getGMApplicationContext and the static helpers can reach
	 * it after construction.
	 */
	private static Context          mContext;                          // application context
	
	private String                  bbsUrl;
	private String                  moreappUrl;
	private String                  paylogUrl;
	private PayWayDialog            payWayDialog;
	private String                  loginType;
	private String                  ISNOTIPS;
	/**
	 * Set when the bound service connects and cleared on disconnect or exitGame, so every use
	 * checks it for null first.
	 */
	private FloatViewService mFloatViewService;

	/**
	 * Becomes 1 once bindService has been called without throwing; showFloatingView also needs it
	 * to be 1.
	 */
	private int                     isconnectionservice            = 0;
	/**
	 * Shared 500 ms debounce stamp; only checkLogin updates it, while pay only reads it.
	 */
	private long                    clickTime                      = 0;
	
	private MiitHelper miitHelper = null;

	private LinearLayout linear;

	private ImageView splashView;

	private Dialog dialog = null;
	
	/**
	 * Every login and init result ends up here as a Message. The no-argument Handler binds to the
	 * looper of the thread that constructs GMcenter, so getInstance must run on a looper thread,
	 * normally the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case -2: // network error
				ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
				break;
			// Reports the failure through loginSuccessed with "-1" and drops the stored session,
			// so the next checkLogin takes the full login path again.
			case -1: // login failed
				if (loginListener != null)
					loginListener.loginSuccessed("-1");
				ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
				clearSessionId();
				break;
			// Posted by antiAddiction itself every minute, so this case keeps the play-time
			// counter running.
			case Information.MINOR_PLAY:
				antiAddiction();
				break;
			case Information.LOGIN_SUSECCED: // login succeeded
				// Login type "4" greets the user with the stored third-party name; every other
				// type uses the username that getSessionId put in msg.obj.
				if("4".equals(SpModel.getLoginType(mContext))){
					TipToast.getToast(mContext).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + SpModel.getThirdPartName(mContext));
				}else{
					TipToast.getToast(mContext).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + msg.obj.toString());
				}
				if (loginListener != null)
					loginListener.loginSuccessed("1");
				// The listener hears about the login before isLogin changes, so getIsLogin still
				// returns 0 inside loginSuccessed.
				setIsLogin(1);
				// A notice dialog takes precedence: when one is shown, the login tips and the
				// paid-order check below are both skipped.
				if (!showNoticeDialog()) {
					// With no stored notips value, the tip is shown when the account is unchecked
					// (ISCHECK 0) or needs real-name auth (ISSHIMING 0 with ISOPENSHIMING 1); with
					// a stored value, anything other than "1" shows it.
					if (TextUtil.isEmpty(ISNOTIPS)) {
						int ischeck = configInfo.getISCHECK();
						int isshiming = configInfo.getISSHIMING();
						if (ischeck == 0 || (isshiming == 0 && configInfo.getISOPENSHIMING() == 1)) {
							try {
								showLoginNotice();
							} catch (Exception e) {
							}
						}
					} else {
						if (!ISNOTIPS.equals("1")) {
							try {
								showLoginNotice();
							} catch (Exception e) {
							}
						}
					}
					
					// Asks the server for paid orders to report; the answer is handled under
					// ACTION_IS_TT_UP_LOG in onSuccess.
					getIsUploadLogToTT();
				}
				break;
			case Information.INITSUCCESSED: // login key params loaded
				if (initListener != null){
					// An APPID of 0 from the manifest metadata turns even a successful
					// key-parameter response into an app-id failure.
					if(configInfo.getAPPID()==0){
						initListener.onFailure(Information.CODE_GET_APP_ID_ERROR, String.format(MResource.getStringByString(mContext,"game_sdk_get_appid_error"), "IWANHUDONG_APPID"));
					}else{
						// The bulletin dialog, which takes the InitListener, and the app-start
						// report happen only when UpdateUtil reports no pending update.
						if(!UpdateUtil.isUpdate()){
							BulletinDialog.showBulletinDialog(mActivity, initListener);
							try {
								PostAction.getInstance().onAppStart();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				}
				
				break;
			case Information.INITFAILURE: // init failed, msg.arg1 holds the error code
				if (initListener != null){
					if(configInfo.getAPPID()==0){
						initListener.onFailure(Information.CODE_GET_APP_ID_ERROR, String.format(MResource.getStringByString(mContext,"game_sdk_get_appid_error"), "IWANHUDONG_APPID"));
					}else{
						// arg1 and obj are filled by onSuccess (bad data) or onError (time-out)
						// before they send INITFAILURE.
						initListener.onFailure(msg.arg1, (String) msg.obj);
					}
					
				}
				
				break;
			// Reports a successful login without touching isLogin, the toast or the notice
			// dialogs.
			case -4:
				if (loginListener != null)
					loginListener.loginSuccessed("1");
				break;
			default:
				break;
			}
		}

	};

	public Activity getActivity() {
		Utils.E("getActivity");
		return mActivity;
	}

	public Context getContext() {
		Utils.E("getContext");
		return mCurrentContext;
	}

	// returns the existing instance without creating one
	public static GMcenter getCenter(Context context) {
		// Never creates the instance, so it returns null until getInstance has run; the context
		// argument is not read, which is why getIsUploadLogToTT can pass null.
		Utils.E("getCenter");
		if (mCenter == null)
			synchronized (GMcenter.class) {

			}
		return mCenter;
	}

	/**
	 * Passes the arguments straight to Tracking.initWithKeyAndChannelId; initSdk calls it with the
	 * RE_APP_KEY and RE_APP_CHANNEL metadata.
	 */
	public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
		Tracking.initWithKeyAndChannelId(application, appKey, channelId);
	}
	
	/**
	 * Double-checked creation: only the first call runs the constructor and the whole init chain,
	 * and later calls reuse that instance even if they pass a different context.
	 */
	public static GMcenter getInstance(Context context) {
		Utils.E("getInstance");
		if (mCenter == null)
			synchronized (GMcenter.class) {
				if (mCenter == null)
					mCenter = new GMcenter(context);
			}
		isinit =1;
		return mCenter;
	}

	/**
	 * mActivity is the host for the login screen, dialogs, toasts and the update check, so
	 * onCreate must run before checkLogin, login or pay; a null activity leaves the previous value
	 * in place.
	 */
	public void onCreate(Activity activity) {
		Utils.E("onCreate");
		if (activity == null)
			return;
		mActivity = activity;
	}

	public void onStart(Activity activity) {
	}

	/**
	 * Binds instead of starting, so FloatViewService stays alive only while bound; unbinding in
	 * exitGame ends it.
	 */
	private void startService(){
		Utils.E("startService");
         if(mFloatViewService==null){
        	 try{
   		 Intent intent = new Intent(mContext, FloatViewService.class);
         mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
         isconnectionservice=1;
        	 }catch(Exception e){
        		 Utils.E("startService "+e.toString());
        	 }
         }
	}
	
	public void onResume(Activity activity) {
		try {
			// Passes this singleton rather than the activity argument to AppLog, and any exception
			// from AppLog is swallowed.
			AppLog.onResume(this);
		}catch (Exception e){}
	}
	
	public void onPause(Activity activity) {
		try {
			AppLog.onPause(this);
		}catch (Exception e){}
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	/**
	 * Removes the floating view but keeps the service bound; unbinding happens only in exitGame.
	 */
	public void onDestroy(Activity activity) {
		Utils.E("onDestroy");
		if(mFloatViewService!=null){
		mFloatViewService.destroyFloat(activity);
		}
		isinit=0;
	}
	
	/**
	 * Only request code 1000 is handled, as the third-party login result; the loading dialog is
	 * closed before the result is parsed.
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Utils.E("onActivityResult");
		Utils.E( "requestCode = " + requestCode
				+ " ,resultCode = " + resultCode);
		// third-party login result
		if (requestCode == 1000) {
			ProgressDialogUtil.stopLoad();
			thirdPartyLogin(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Entry point for showing login: it checks for updates once, obeys the server's closelogin
	 * flag, reloads the stored credentials and login type, and then opens LoginActivity.
	 */
	public void checkLogin(){
		Utils.E("checkLogin");
		// Two calls 300 ms apart: the second returns at once. Because pay reads the same stamp, a
		// pay made within 500 ms of this call is also ignored.
		if (System.currentTimeMillis() - clickTime < 500) {
			return;
		}
		clickTime = System.currentTimeMillis();
		// Needs mActivity, so the check waits until onCreate has been called.
		if (ischeck == 0 && mActivity != null) {
			UpdateManager m = new UpdateManager(mActivity);
			try {
				m.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
			} catch (IOException e) {
				e.printStackTrace();
			}
			ischeck=1;
		}
		if (configInfo.getCLOSELOGIN() == 1) {
			Utils.E("checkLogin CLOSE");
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
			return;
		}
		Utils.E("checkLogin OPEN");
		
		String sessionId = SpModel.getSessionId(mActivity);
		setLoginType(SpModel.getLoginType(mActivity));
		Utils.E("LoginType = " + SpModel.getLoginType(mActivity));
		savedUsername = SpModel.getUserName(mActivity);
		password = SpModel.getPassword(mActivity);
		setISNOTIPS(SpModel.getNotips(mActivity));
		// A missing stored login type counts as "1", the plain account login, which falls into the
		// else branch below.
		if (TextUtil.isEmpty(loginType)) {
			setLoginType("1");
		}
		String jsonInfo = "";
		// Types "2", "3" and "4" select the sinalogin, qqlogin and wxlogin request names; type "4"
		// also passes the stored third-party id.
		if (loginType.equals("2")) {
			jsonInfo = Utils.getJsonInfo("sinalogin", mContext, savedUsername, password,configInfo);
			URLEncoder
					.encode(Utils.toEncode(jsonInfo));
		} else if (loginType.equals("3")) {
			jsonInfo = Utils.getJsonInfo("qqlogin", mContext, savedUsername, password,configInfo);
			URLEncoder
					.encode(Utils.toEncode(jsonInfo));
		} else if (loginType.equals("4")) {
			jsonInfo = Utils
					.getJsonInfo(
							"wxlogin",
							mContext,
							savedUsername,
							password,
							configInfo,
							SpModel.getThirdPartId(mContext));
			URLEncoder.encode(Utils.toEncode(jsonInfo));
		} else {
			jsonInfo = Utils.getJsonInfo("login", mContext, savedUsername, password,configInfo);
			URLEncoder
					.encode(Utils.toEncode(jsonInfo));
		}
		// With no stored session, or auto-login turned off, login() reloads the credentials and
		// opens LoginActivity from mActivity, or from the construction context cast to Activity
		// when mActivity is unset.
		if (TextUtil.isEmpty(sessionId)
				|| !SpModel.isAutoLogin(mContext)) {
			if(mActivity!=null){
			login(mActivity, loginListener);
			}else{
			login((Activity)mCurrentContext,loginListener);	
			}
		}
		else {
			// With a stored session, LoginActivity opens only while no login request is pending.
			if (!isDoLogin) {
				mActivity.startActivity(new Intent(mActivity,
						LoginActivity.class));
			}
		}
	}
	
	/**
	 * Repeats the closelogin check because the game can call this directly, then reloads the
	 * stored credentials and opens LoginActivity from the given activity.
	 */
	public void login(Activity activity,LoginListener listener) {
		Utils.E( "login:"+configInfo.getCLOSELOGIN() );
		if (configInfo.getCLOSELOGIN() == 1) {
			Utils.E("login CLOSE");
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
			return;
		}
		Utils.E("login OPEN");
		savedUsername = SpModel.getUserName(mActivity);
		password = SpModel.getPassword(mActivity);
		setISNOTIPS(SpModel.getNotips(mActivity));
		// Clears the in-memory username so it is only set again by a successful login response.
		setUsername(null);
		activity.startActivity(new Intent(activity,LoginActivity.class));
		}

	/**
	 * Shows the phone binding tip when the account is not checked.
	 * 
	 * @param params
	 * @return true if the account is already checked
	 */
	public boolean checkPhoneBind(Map<String, Object> params) {
		// Called with null params by the simple pay overloads; with an unchecked account (ISCHECK
		// 0) the tip dialog gets the pay arguments and the pay is stopped.
		if (configInfo.getISCHECK() == 0) {
			LoginTipDialog dialog = new LoginTipDialog();
			dialog.show(mActivity, params);
			return false;
		}
		return true;
	}	

	private GMcenter() {
	}

	/**
	 * Order matters: the contexts are stored first because startService, the device-id lookup and
	 * GDT init all read them, and isHasPermission comes last because it leads to initSdk.
	 */
	private GMcenter(Context context) {
		Utils.E("GMcenter");
		mContext = context.getApplicationContext();
		mCurrentContext = context;
		Utils.setContext(mCurrentContext);
		// Binding starts before configInfo exists; the connection callback only needs mActivity.
		startService();
		try {
			miitHelper = new MiitHelper(new AppIdsUpdaterImpl());
			// A failure here is only printed, so missing device ids never stop init.
			miitHelper.getDeviceIds(context);
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			ApplicationInfo appinfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			initGDT(mContext,appinfo);
		}catch (Exception e){
			e.printStackTrace();
		}

		// Whether or not the permission is granted, this ends in exactly one initSdk call.
		isHasPermission();


	}
	
	/**
	 * Builds configInfo from the channel and the manifest metadata, then starts the update check,
	 * the pay hook, one-tap verification, Tracking, AppLog and the X5 WebView core, and finally
	 * doLogin. Any exception after configInfo exists is printed and stops the rest of the chain,
	 * including doLogin.
	 */
	private void initSdk(){
		try {
				ApplicationInfo appinfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				String coopid=getChannel(mContext);
				// getChannel returns the literal "" when no channel entry exists, so that case
				// falls back to channel "1".
				coopid=coopid==""?"1":coopid;
				int ncoopid = Utils.checkCoopId(coopid);
				int appid = Utils.checkInt(appinfo.metaData.get("IWANHUDONG_APPID"));
				int debugType = Utils.checkInt(appinfo.metaData.get("debug_type"));

				// debug_type 1 in the metadata turns on Utils.sDebug; any other value turns it
				// off.
				Utils.sDebug = debugType==1;

				configInfo= new ConfigInfo("", appid, ncoopid);
				// Does nothing here unless onCreate has already set mActivity; otherwise
				// checkLogin runs the same check later.
				checkUpdate();
				try {

					UpdateUtil.checkUpdate(appid,coopid,mCurrentContext);
					// Must run before any pay call, or getPayListener returns null when the pay
					// dialog closes.
					createHookCallback();

					jVerInit();


					String reAppKey = appinfo.metaData.getString("RE_APP_KEY");
					String reAppChannel = appinfo.metaData.getString("RE_APP_CHANNEL");
					// The application context is cast to Application, which holds for the context
					// returned by getApplicationContext.
					initWithKeyAndChannelId((Application) mContext, reAppKey, reAppChannel);

					String ttAppName = appinfo.metaData.getString("TT_APP_NAME");
					// Bundle.getInt returns 0 when TT_APP_KEY is missing, so AppLog is then set up
					// with the app id "0".
					Integer ttAppKey = appinfo.metaData.getInt("TT_APP_KEY");
					String ttAppChannel = appinfo.metaData.getString("TT_APP_CHANNEL");

					// An empty or missing TT_APP_CHANNEL falls back to TT_APP_NAME as the AppLog
					// channel.
					String channel = (ttAppChannel == null || ttAppChannel.isEmpty()) ? ttAppName : ttAppChannel;
					InitConfig config = new InitConfig("" + ttAppKey, channel);
					config.setUriConfig(0);
					config.setEnablePlay(true);
					config.setEnablePlay(true);
					config.setAutoStart(true);

					AppLog.init(mCurrentContext, config);

					QbSdk.PreInitCallback cb=  new QbSdk.PreInitCallback() {
						@Override
						public void onViewInitFinished(boolean isX5Core) {
						}

						@Override
						public void onCoreInitFinished() {
						}
					};
					// Both X5 callbacks are empty, so nothing waits for the WebView core to finish
					// loading.
					QbSdk.initX5Environment(mContext, cb);

					// Runs last, so the login key request goes out only after all of the above has
					// been set up.
					doLogin();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	}


	/**
	 * Links the bound FloatViewService to this singleton; once connected, it is set up for the
	 * current mActivity.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
	        mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();
	        Utils.E("onServiceConnected");
	        // mActivity may still be null here if the service connects before onCreate has been
	        // called.
	        mFloatViewService.init(mActivity);
	              }

		public void onServiceDisconnected(ComponentName name) {
			Utils.E("onServiceDisconnected");
			mFloatViewService = null;
		}
	};
	
	/**
	 * Creates the hook that the pay dialog's dismiss listener calls, so the SDK can report around
	 * the game's own callbacks.
	 */
	private void createHookCallback(){
         hookPayListener = new PayListener(){
         	
        	@Override
        	public void payGoBack() {
        		Utils.E("gmcenter payGoBack ");
        		// gamePayListener is set by pay before the dialog that triggers this can appear.
        		gamePayListener.payGoBack();

				// One minute after the user leaves the pay screen, the SDK asks the server for
				// paid orders so that they are reported to the tracking libraries.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getIsUploadLogToTT();
					}
				}, 60000);
	        }
        	
        	@Override
    		public void paySuccessed(String status, String message) {
        		Utils.E("gmcenter paySuccessed "+status);
        		gamePayListener.paySuccessed(status, message);
        		if( status != "1"){
        			Tracking.getDeviceId();

        		}

    		}
         };
	}
	
	/**
	 * Requests READ_PHONE_STATE through XXPermissions and always continues to initSdk, whether the
	 * result is a grant, a partial grant or a denial.
	 */
	private void isHasPermission(){

		// The request needs an Activity, so getInstance must get an Activity context whenever the
		// permission is not yet granted.
		if(!XXPermissions.isHasPermission(mCurrentContext, "android.permission.READ_PHONE_STATE")){
			XXPermissions.with((Activity)mCurrentContext).permission("android.permission.READ_PHONE_STATE").request(new OnPermission() {
				@Override
				public void hasPermission(List<String> granted, boolean all) {
					if(all){
						initSdk();
					}else{
						initSdk();
					}

				}

				@Override
				public void noPermission(List<String> denied, boolean never) {
					// A permanent denial also opens the app's permission settings; init goes on at
					// once without waiting for the user.
					if(never) {
						XXPermissions.gotoPermissionSettings(mCurrentContext);
						initSdk();
					}else{
						initSdk();
					}
				}
			});
		}else{
			initSdk();
		}
	}


	// reads the channel from the name of a "yyjiachannel" entry in the apk
	public static String getChannel(Context context) {
		// Scans every entry of the installed APK and keeps the first name that contains
		// "yyjiachannel"; if the APK cannot be read, s stays "".
		String s = "";
		ZipFile zf = null;
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		try {
			zf = new ZipFile(sourceDir);
			Enumeration<?> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.indexOf("yyjiachannel") != -1) {
					s = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns everything after the first underscore: "META-INF/yyjiachannel_12_a" gives
		// "12_a". A name with no underscore, or no matching entry, gives [x] of length 1 and so
		// "".
		String[] ss = s.split("_");
		if (ss != null && ss.length >= 2) {
			return s.substring(ss[0].length()+1);
		} else {
			return "";
		}
	}
	
	
	/**
	 * Same once-only update check as in checkLogin, used during initSdk.
	 */
	private void checkUpdate() {
		if (ischeck == 0 && mActivity != null) {
			UpdateManager m = new UpdateManager(mActivity);
			try {
				m.checkUpdate(configInfo.getAPPID(), configInfo.getCOOPID());
			} catch (IOException e) {
				e.printStackTrace();
			}
			ischeck=1;
		}
	}

	
	/**
	 * Parses the decoded login response: code 1 stores the session, username and login type and
	 * tells the handler about the success, and any other code sends -1.
	 */
	private void getSessionId(String jsonStr) {
		// Any value other than 1 works as the default, so a response that cannot be parsed takes
		// the failure branch.
		int code = 567;
		String sessionId = null;
		String username = null;
		JSONObject json = null;
		int uid=0;
		try {
			json = new JSONObject(jsonStr);
			code = Utils.checkInt(json.get("code"));
			uid = Utils.checkInt(json.get("uid"));
			// The login result is reported to PostAction before success is decided, with code == 1
			// as the success flag.
			PostAction.getInstance().onLogin(SpModel.getLoginType(mActivity),""+uid,code == 1);
			Log.e("-----","\u767b\u5f55\u6210\u529f\u4e86");
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.E("getSessionId object Error = " + e.getMessage());
		}
		if (code == 1) {
			try {
				if (json == null)
					json = new JSONObject(jsonStr);
				sessionId = Utils.checkEmpty(json.get("sessionid"));
				username = Utils.checkEmpty(json.get("username"));
				
				// These three flags decide which login notice the handler's success case shows.
				configInfo.setISCHECK(Utils.checkInt(json.get("ischeck")));
				configInfo.setISSHIMING(Utils.checkInt(json.get("isshiming")));
				configInfo.setISOPENSHIMING(Utils.checkInt(json.get("idcardCheck")));
					
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.E("sessionId Error = " + e.getMessage());
			}
			// If the second parse failed, sessionId and username are still null and are stored as
			// null.
			SpModel.setSessionId(mActivity, sessionId);
			SpModel.setUserName(mActivity, username);
			// remember the login type per user
			SpModel.setLoginTypeByUser(mActivity, username + "_logintype", SpModel.getLoginType(mActivity));
			Utils.E( username + "_logintype");
		    Utils.E("LoginType = " + SpModel.getLoginType(mActivity));
			setUsername(username);

			setUid(uid);

			// what is the server code, 1, so the handler picks the case whose value is 1; obj
			// carries the username just stored.
			Message m = new Message();
			m.what = code;
			m.obj = SpModel.getUserName(mActivity);
			mHandler.sendMessage(m);
			
		} else {
			Utils.E("LOGIN_ERROR");
			Message m = new Message();
			m.what = -1;
			mHandler.sendMessage(m);
		}

	}

	// URL-encoded session id
	public String getSid() {
		Utils.E("getSid");
		String sid = "";
		try {
			// Encodes the stored session id as UTF-8 for use as a URL parameter; the
			// unsupported-encoding case leaves "".
			sid = URLEncoder.encode(SpModel.getSessionId(mActivity), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Utils.E("getSid Error =" + e.getMessage());
		}
		return sid;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}
	public  LoginListener getLoginListener(){
		return loginListener;
	}

	/**
	 * Drops the local session, tells the server, clears the login state and resets both
	 * notice-closed flags, so the notices can show again on the next login. Any exception reports
	 * "-1" instead of "1".
	 */
	public void logout() {
		Utils.E("logout");
		try {
			SpModel.removeSessionId(mActivity);
			logoutServer(SpModel.getUserName(mActivity));
			setIsLogin(0);
			setUsername(null);
			SpModel.setCloseIdentityAuthNotice(mContext, false);
			SpModel.setCloseSafeNotice(mContext, false);
			loginListener.logoutSuccessed("1");
		} catch (Exception e) {
			loginListener.logoutSuccessed("-1");
		}

	}

	private void clearSessionId() {
		SpModel.removeSessionId(mActivity);
	}

	public LogoutListener getLogoutListener() {
		return logoutListener;
	}

	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void logoutServer(String username) {
		MarketAPI.logoutServer(mContext, this, username);
	}

	/**
	 * The reply arrives in onSuccess under ACTION_GET_BAR_URL and fills bbsUrl, moreappUrl and
	 * paylogUrl.
	 */
	public void getbarUrl() {
		MarketAPI.getBarUrl(mContext, this, configInfo.getAPPID() + "");
	}

	/**
	 * Sends the role to the server with the current sid, then reports it to AppLog and PostAction;
	 * roleInfo keeps only the latest role.
	 */
	public void submitRoleInfo(String serverId, String serverName,
			String roleId, String roleName, String roleLevel, String cTime) {
		Utils.E("submitRoleInfo");
		roleInfo = new RoleInfo();
		roleInfo.setAppid(configInfo.getAPPID());
		roleInfo.setServerid(serverId);
		roleInfo.setServername(serverName);
		roleInfo.setRoleid(roleId);
		roleInfo.setRolelevel(roleLevel);
		roleInfo.setRolename(roleName);
		roleInfo.setRolectime(cTime);
		MarketAPI.submitRoleinfo(mContext, this, roleInfo, getSid());

		submitRoleInfoForToutiao(serverId, serverName, roleId, roleName, roleLevel, cTime);

		PostAction.getInstance().onCreateRole(roleName);

	}

	/**
	 * Sends the role as an AppLog "create_gamerole" event; a JSON error skips the event without
	 * notice.
	 */
	private void submitRoleInfoForToutiao(String serverId, String serverName, String roleId,
										  String roleName, String roleLevel, String cTime) {
		Utils.E("submitRoleInfoForToutiao");
        try {
            JSONObject params = new JSONObject();
            params.put("serverId", serverId);
            params.put("serverName", serverName);
            params.put("gamerole_id", roleId);
            params.put("roleName", roleName);
            params.put("roleLevel", roleLevel);
            params.put("roleCTime", cTime);

            AppLog.onEventV3("create_gamerole", params);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * Sends the order as an AppLog "payOrder" event when pay accepts an order.
	 */
	private void setOrderForToutiao(float rmb, String productname, String serverId,
								  String charId, String cporderid) {
		Utils.E("submitRoleInfoForToutiao");
		try {
			JSONObject params = new JSONObject();
			params.put("productname", productname);
			params.put("serverId", serverId);
			params.put("charId", charId);
			params.put("cporderid", cporderid);
			params.put("rmb", rmb);

			AppLog.onEventV3("payOrder", params);
		} catch (JSONException ignored) {
		}
	}

	public String getMoreappUrl() {
		return moreappUrl;
	}

	public void setMoreappUrl(String moreappUrl) {
		this.moreappUrl = moreappUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}

	public String getPaylogUrl() {
		return paylogUrl;
	}

	public void setPaylogUrl(String paylogUrl) {
		this.paylogUrl = paylogUrl;
	}
	
	public static ConfigInfo getConfigInfo(){
		return configInfo;
	}
	
	public static PayListener getPayListener(){
		return hookPayListener;
	}
	
	/**
	 * Stored statically, so the hook reaches the listener from the latest pay call.
	 */
	public void setPayListeners(PayListener payListener){
		gamePayListener=payListener;
	}
	
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}
	public InitListener getInitListener(){
		return initListener;
	}
	
	public void setExitGameListener(ExitGameListener exitGameListener){
		this.exitGameListener=exitGameListener;
	}
	
	public ExitGameListener getExitGameListener(){
		return exitGameListener;
	}
	
	public String getISNOTIPS() {
		return ISNOTIPS;
	}

	public void setISNOTIPS(String noTips) {
		ISNOTIPS = noTips;
	}

	/**
	 * Sorts MarketAPI replies by action. Empty replies are ignored, and parse errors are printed
	 * without informing the game, except for the key-parameter request, which reports INITFAILURE.
	 */
	@Override
	public void onSuccess(int action, Object params) {
		switch (action) {
		case MarketAPI.ACTION_GET_BAR_URL: // forum and more-app urls
			if (params != null && params.toString().length() > 0) {
				try {
					JSONObject json = new JSONObject(params.toString());
					if (Utils.checkInt(json.get("code")) == 1) {
						setBbsUrl(Utils.checkEmpty(json.get("bbsUrl")));
						setMoreappUrl(Utils.checkEmpty(json
								.get("moreappUrl")));
						setPaylogUrl(Utils.checkEmpty(json.get("paylogUrl")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case MarketAPI.ACTION_ACTIVITY_COUNT: // activation counted
			// The reply only has to parse as JSON. The "upload_to_tt" flag then becomes 1 and
			// countActivation stops reporting; a failed parse leaves it at 0, so the next launch
			// tries again.
			if (null != params && params.toString().length() > 0) {
				try {
					JSONObject json = new JSONObject(params.toString());
					PreferencesUtil preferences = new PreferencesUtil(mContext, "abc");
					preferences.putInt("upload_to_tt", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
            case MarketAPI.ACTION_IS_TT_UP_LOG: // paid orders to report
				if (null != params && params.toString().length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(params.toString());
						JSONArray orderlist = jsonObject.getJSONArray("orderlist");
						if(orderlist!=null && orderlist.length() > 0){
							for (int i=0;i < orderlist.length();i++){
								JSONObject orderobj = (JSONObject) orderlist.get(i);
								String paytitle = orderobj.getString("paytitle");
								String cporderid = orderobj.getString("cporderid");
								String paytype = orderobj.getString("paytype");
								Double amountValue = orderobj.getDouble("amount");
								// Amounts under 1 are raised to 1 and others are cut to whole
								// numbers: 0.5 gives 1 and 6.8 gives 6.
								int amount = 1;
								if(amountValue>=1){
									amount = amountValue.intValue();
								}
								// Each order goes to GameReportHelper, Tracking and PostAction,
								// using the static currency type for the last two.
								GameReportHelper.onEventPurchase("",paytitle,cporderid,1,paytype,"rmb",true,amount);
								Tracking.setPayment(cporderid,paytype,payParam_currencyType,amount);
								PostAction.getInstance().onPurchase("", paytitle, "", 1, getChannel(mContext), payParam_currencyType, amount, true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		case MarketAPI.ACTION_CHECK_LOGIN: // login result
			// Any reply, even an empty one, clears the pending-login flag.
			isDoLogin = false;
			if (params != null && params.toString().length() > 0) {
				try {
					// The network error arrives as the same localized string that the SDK shows,
					// so it is matched against that resource.
					if(params.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))){
						Message m = new Message();
						m.what = -2;
						mHandler.sendMessage(m);
					}else{
						String json = params.toString();
						getSessionId(Utils.jsonDecoder(json));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Utils.E("Login Result Failure = " + e.getMessage());
				}
			}
			break;
		case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM: // login key params
			if (params != null && params.toString().length() > 0) {
				try {
					// json.get throws JSONException for a missing key, so any missing required
					// field jumps to the catch; the opt* fields at the end allow their keys to be
					// missing.
					JSONObject json = new JSONObject(params.toString());
					configInfo.setBBS(Utils.checkInt(json.get("bbs")));
					configInfo.setKEFU(Utils.checkEmpty(json.get("kefu")));
					configInfo.setISUSEONEREGISTER(Utils.checkInt(json.get("oneregister")));
					configInfo.setISUSEPHONEREGISTER(Utils.checkInt(json.get("phoneregister")));

					configInfo.setJVER_LOGIN_STATUS(Utils.checkInt(json.get("jverlogin")));
					configInfo.setMANAGE(Utils.checkInt(json.get("manage")));
					configInfo.setMOREAPP(Utils.checkInt(json.get("moreapp")));
					configInfo.setPACK(Utils.checkInt(json.get("pack")));
					configInfo.setPLAYLOG(Utils.checkInt(json.get("paylog")));
					configInfo.setQQ_APPID(Utils.checkEmpty(json.get("qq_appid")));
					configInfo.setQQ_APPSECRET(Utils.checkEmpty(json.get("qq_appsecret")));
					configInfo.setSINA_APPID(Utils.checkEmpty(json.get("sina_appid")));
					configInfo.setSINA_APPSECRET(Utils.checkEmpty(json.get("sina_appsecret")));
					configInfo.setTHIRDSTATUS(Utils.checkInt(json.get("thirdstatus")));
					configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(json.get("qqlogin")));
					configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(json.get("weibologin")));
					configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(json.get("weixinlogin")));
					configInfo.setCLOSELOGIN(Utils.checkInt(json.get("closelogin")));
					configInfo.setCLOSEPAY(Utils.checkInt(json.get("closepay")));
					configInfo.setCLOSEREG(Utils.checkInt(json.get("closereg")));
					configInfo.setGongGaoStatus(Utils.checkInt(json.get("gonggaostatus")));
					configInfo.setGongGaoUrl(Utils.checkEmpty(json.get("gonggaourl")));
					configInfo.setContent(Utils.checkEmpty(json.optString("content")));
					configInfo.setIsclosecon(Utils.checkInt(json.optInt("isclosecon")));
					configInfo.setIsapppay(Utils.checkInt(json.optInt("isapppay")));
					configInfo.setAlipay_Referer(Utils.checkEmpty(json.optString("alipay_Referer")));
					configInfo.setWechat_Referer(Utils.checkEmpty(json.optString("wechat_Referer")));
					configInfo.setChildts(Utils.checkEmpty(json.optString("childts")));

					Message msg = new Message();
					msg.what = Information.INITSUCCESSED;
					// Sent only after every field is stored, so the handler sees a complete
					// configInfo.
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Utils.E( "  ACTION_GET_LOGIN_KEY_PARAM  "
							+ e.toString());
					e.printStackTrace();
					// Fallback defaults keep one-tap and phone registration, manage and pay log
					// switched on; fields set before the failing key keep their new values.
					configInfo.setISUSEONEREGISTER(1);
					configInfo.setISUSEPHONEREGISTER(1);
					configInfo.setMANAGE(1);
					configInfo.setPLAYLOG(1);
					Message msg = mHandler.obtainMessage();
					msg.obj = MResource.getStringByString(mContext, "game_sdk_server_return_data_error");
					msg.arg1 = Information.CODE_SERVER_RETURN_DATA_ERROR;
					msg.what = Information.INITFAILURE;
					mHandler.sendMessage(msg);
				}

			}
			break;
			
		default:
			break;
		}

	}
	
	@Override
	public void onError(int action, int errorCode) {
		Utils.E( "onError  " + action
				+ "  " + errorCode);
		switch (action) {
		case MarketAPI.ACTION_CHECK_LOGIN: // login
			isDoLogin = false;
			// Records the failed login with PostAction but does not notify the LoginListener.
			PostAction.getInstance().onLogin(getLoginType(), "", false);
			break;
		case MarketAPI.ACTION_GET_LOGIN_KEY_PARAM: // login key params
			// Same fallback defaults as a parse failure, but reported with the time-out code and
			// message.
			configInfo.setISUSEONEREGISTER(1);
			configInfo.setISUSEPHONEREGISTER(1);
			configInfo.setMANAGE(1);
			configInfo.setPLAYLOG(1);
			Message msg = mHandler.obtainMessage();
			msg.what = Information.INITFAILURE;
			msg.arg1 = Information.CODE_NET_TIME_OUT;
			msg.obj = MResource.getStringByString(mContext, "game_sdk_net_time_out");
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a full-screen dialog with the belnedor_splash drawable, built on the application
	 * context.
	 */
	public void showSplash() {
		splashView = new ImageView(mContext);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		splashView.setLayoutParams(vParams);
		splashView.setBackgroundResource(MResource.getIdByName(mContext,
				"drawable", "belnedor_splash"));
		splashView.setVisibility(View.VISIBLE);
		linear = new LinearLayout(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linear.setLayoutParams(params);
		linear.addView(splashView);
		// The dialog is created once and reused, so calling showSplash again shows the same
		// window.
		if (dialog == null) {
			dialog = new Dialog(mContext, MResource.getIdByName(mContext,
					"style", "game_sdk_plugin_splash"));
			dialog.setContentView(linear);
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.getWindow().setGravity(Gravity.TOP);
			// Because the dialog has no activity token, it uses a system window type: TYPE_TOAST
			// from API 19, TYPE_PHONE below that.
			if (Build.VERSION.SDK_INT >= 19) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
			}else{
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
		}
		if (dialog.getWindow() != null) {
			dialog.show();
		}

	}

	/**
	 * Dismisses the splash one second later from the Timer's background thread; a new Timer is
	 * created for each call.
	 */
	public void closeSplash() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (dialog != null && dialog.getWindow() != null) {

					dialog.dismiss();
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 1000);
	}
	
	public void showFloatingView(Activity activity){
		Utils.E("showFloatingView");
		// Requires both a bind attempt and a connected service; before the connection arrives, the
		// call does nothing.
		if(isconnectionservice==1){
			if(mFloatViewService!=null){
			     mFloatViewService.showFloat(activity);
			}
		}
	}
	
	public void hideFloatingView(Activity activity){
			if(mFloatViewService!=null){
			 mFloatViewService.hideFloat(activity);
			}
		
	}
	/**
	 * Resets isinit and ends the process with status 0.
	 */
	public static void SystemExit(){
		Utils.E("SystemExit");
		try{
			isinit=0;
			System.exit(0);
		}catch(Exception e){}
	}
	
	public void exitDialog(Activity activity) {
		ExitDialog ed = new ExitDialog();
		ed.show(activity);
	}

	/**
	 * Tears down the floating view and the service binding, then either reports the offline state
	 * to anti-addiction or exits the process. Exceptions, such as unbinding a service that is not
	 * bound, are logged and stop the rest of the method.
	 */
	public void exitGame(Activity activity) {
		Utils.E("exitGame");
		try{
		if(mFloatViewService!=null){
			Utils.E("exitGame222");
		mFloatViewService.destroyFloat(activity);
		mFloatViewService.stopSelf();
		mFloatViewService=null;
		mContext.unbindService(mServiceConnection);
		isconnectionservice=0;
		}else{
			Utils.E("exitGame3333");
			mFloatViewService=null;
			mContext.unbindService(mServiceConnection);
			isconnectionservice=0;
		}
		isinit=0;

			// When an online state has been uploaded, the offline report is sent and the process
			// is not ended here.
			if (AntiAddictionImp.haveUploadOnlineState){
				AntiAddictionImp antiAddictionImp = new AntiAddictionImp();
				antiAddictionImp.postOnlineStateChange(false);
			}else{
				System.exit(0);
			}
		}catch(Exception e){
			Utils.E("exitGame:"+e.toString());
		}
	}
	

	public static void onAppStart() {
	}
	
	/**
	 * Blocks checkLogin from opening LoginActivity over a stored session; a login reply or error
	 * clears it.
	 */
	private boolean isDoLogin = false;

	/**
	 * Stores a completed third-party login as login type "4" and then runs checkLogin, which now
	 * finds a session.
	 */
	private void thirdPartyLogin(int requestCode, int resultCode,
			Intent data) {

		// -1 is Activity.RESULT_OK; any other result, or an action other than onComplete, stores
		// nothing but still runs checkLogin.
		if (resultCode == -1) {
			String actionResult = data.getStringExtra("action");
			String userId = data.getStringExtra("uid");
			if (!"onComplete".equals(actionResult)
					|| TextUtil.isEmpty(userId)) {
			} else if (actionResult.equals("onComplete")) {
				setLoginType("4");
				setUsername("wx_" + userId);
				// The session id is the MD5 of the uid, and the saved password is the first 12
				// characters of that digest.
				SpModel.setSessionId(mActivity, MD5.toMd5(userId.getBytes()));
				// uid "abcdefghijklmnop" is kept in memory as "wx_abcdefghijklmnop" but stored as
				// "wx_abcdefghijkl"; a uid shorter than 12 characters makes substring throw
				// StringIndexOutOfBoundsException.
				SpModel.setUserName(mActivity, "wx_"
						+ userId.substring(0, 12));
				SpModel.setPassword(mActivity, MD5.toMd5(userId.getBytes())
						.substring(0, 12));
				SpModel.setLoginType(mActivity, "4");
				SpModel.setLoginTypeByUser(mActivity, "wx_"+ userId.substring(0, 12) + "_logintype", "4");
				SpModel.setThirdPartId(mActivity, userId);
				Utils.E( "thirdPartyLogin onComplete");
					
			}
		}
		// checkLogin's 500 ms debounce can skip this call if checkLogin ran just before it.
		checkLogin();
		Utils.E("thirdPartyLogin End");
	}

	/**
	 * Overrides Context.checkPermission on this object and always returns 0, the value of
	 * PERMISSION_GRANTED.
	 */
	@Override
	public int checkPermission(String permission, int userId, int siteId) {
		return 0;
	}

	public String getSdkVersion() {
		return "5.68";
	}

	public boolean isCheckPermission(String permission, int userId, int siteId) {
		return false;
	}

	/**
	 * Returns true only when the server enabled the notice (status 1) and gave a non-empty URL, in
	 * which case the notice dialog is shown.
	 */
	private boolean showNoticeDialog() {
		if (configInfo.getGongGaoStatus() == 1) {
			if (!TextUtil.isEmpty(configInfo.getGongGaoUrl())) {
				NoticeDialog dialog = new NoticeDialog();
				dialog.show(mActivity, false);
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Real-name authentication comes first; the account-safety tip is shown only when that one is
	 * not due, and the user can close each one for good.
	 */
	public void showLoginNotice() {
		if (getConfigInfo().getISSHIMING() == 0 && getConfigInfo().getISOPENSHIMING() == 1 && !SpModel.isCloseIdentityAuthNotice(mContext)) {
			IdentityAuthDialog identityAuthDialog = new IdentityAuthDialog();
			identityAuthDialog.show(mActivity);
		} else if (getConfigInfo().getISCHECK() == 0 && !SpModel.isCloseSafeNotice(mContext)) {
			LoginTipDialog loginTipDialog = new LoginTipDialog();
			loginTipDialog.show(mActivity);
		}
	}
	
	/**
	 * Main pay entry: it checks the phone binding and the closepay flag, records and reports the
	 * order, and then shows PayWayDialog. Closing the dialog calls payGoBack on the hook.
	 */
	public void pay(Context context, float rmb, String productname,
			String serverId, String charId, String cporderid,String callbackInfo, PayListener payListener) {
		Utils.E("PAY: " + configInfo.getCLOSEPAY());
		Utils.E("configInfo: " + configInfo.toString());
		// Does not update clickTime, so only a recent checkLogin can block a pay here.
		if (System.currentTimeMillis() - clickTime < 500) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("context", context);
		params.put("rmb", rmb);
		params.put("productname", productname);
		params.put("serverId", serverId);
		params.put("charId", charId);
		params.put("cporderid", cporderid);
		params.put("callbackInfo", callbackInfo);
		params.put("payListener", payListener);
		// When the account is unchecked, the tip dialog receives these same arguments and no pay
		// dialog opens.
		if (checkPhoneBind(params)) {
			if(configInfo.getCLOSEPAY() == 1){
				Utils.E("PAY CLOSE");
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closepay"));
				return;
			}
			Utils.E("PAY OPEN");
			// Must come before the dialog opens, because the hook forwards to whatever listener is
			// stored here.
			setPayListeners(payListener);
			payParam_productname=productname;
			payParam_serverId=serverId;
			payParam_charId=charId;
			payParam_cporderid=cporderid;
			payParam_rmb=rmb;
			// Tracking is given the order in the static currency type.
			Tracking.setOrder(cporderid,payParam_currencyType,rmb);
			setOrderForToutiao(rmb,productname,serverId,charId,cporderid);
			PostAction.getInstance().onCheckOut(productname);
			Utils.E("PAY NEW");
			// The hook listener is read when the dialog is dismissed, not now, so
			// createHookCallback must have run by then.
			PopupWindow.OnDismissListener onDismissListener  = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
                     getPayListener().payGoBack();
				}
			};
			// Any existing dialog is dismissed before a new one is created, so only one pay dialog
			// is ever open.
			if(payWayDialog != null){
				if(payWayDialog.getDialog() != null){
					payWayDialog.dismissDialog();
					payWayDialog = new PayWayDialog();
				}else{
					payWayDialog = new PayWayDialog();
				}
			}else{
				payWayDialog = new PayWayDialog();
			}
			payWayDialog.setParam( "pay", 1, rmb, productname, serverId, charId, cporderid, callbackInfo, onDismissListener);
			payWayDialog.showDialog(mActivity.getFragmentManager());

		} else {
			return;
		}
		
	}

	/**
	 * Opens PayActivity with a fixed amount of 0.01 and the product name "TestProduct".
	 */
	public void pay(Context context) {
		 if (!checkPhoneBind(null)) {
         	return;
         }
		Intent intent = new Intent();
		intent.putExtra("rmb", 0.01f);
		intent.putExtra("productname", "TestProduct");
		intent.putExtra("appid", configInfo.getAPPID());
		intent.putExtra("coopid", configInfo.getCOOPID());
		intent.setClass(context, PayActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens PayActivity directly with the given amount, skipping PayWayDialog, the closepay check
	 * and the order reporting.
	 */
	public void pay(Context context, float rmb, String productname) {
		 if (!checkPhoneBind(null)) {
         	return;
         }
		Intent intent = new Intent();
		intent.putExtra("rmb", rmb);
		intent.putExtra("productname", productname);
		intent.putExtra("appid", configInfo.getAPPID());
		intent.putExtra("coopid", configInfo.getCOOPID());
		intent.setClass(context, PayActivity.class);
		context.startActivity(intent);
	}
	
	public void payAW(Context context, float rmb, String productname,
			String serverId, String charId, String cporderid, String channelPayId, PayListener payListener) {
		
	}

	/**
	 * Reads GDT_APP_KEY as an int, so a missing key becomes "0"; any failure is printed and does
	 * not stop construction.
	 */
	private void initGDT(Context context,ApplicationInfo appinfo){
		try {
			GDTAction.init(context,String.valueOf(appinfo.metaData.getInt("GDT_APP_KEY")),appinfo.metaData.getString("GDT_APP_SECRET"),appinfo.metaData.getString("GDT_APP_CHANNEL"));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sets up JVerification. On result 8000, when verification is possible on this device, it
	 * clears the cached pre-login and runs a new one with a 5000 ms timeout.
	 */
	private void jVerInit(){
		JVerificationInterface.setDebugMode(false);
		JVerificationInterface.init(mContext,new RequestCallback<String>() {
			@Override
			public void onResult(int code, String result) {
				Log.d("iwanjiguang JVerification init","[" + code + "]message=" + result);
				if(code == 8000) {
					if(JVerificationInterface.checkVerifyEnable(mContext)){
						JVerificationInterface.clearPreLoginCache();
						JVerificationInterface.preLogin(mContext, 5000, new PreLoginListener() {
							@Override
							public void onResult(int code, String message) {
								Log.d("iwanjiguang JVerification preLogin","[" + code + "]message=" + message);
							}
						});
					}
				}

				// retry init on these result codes, after a pause
				if(code == 8004 || code == 8005){
					// Posts to mHandler so the retry runs on its looper; there is no cap on how
					// many times it retries.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							jVerInit();
						}
					}, 5000);
				}
			}
		});

	}

	/**
	 * Asks for the login key parameters 500 ms later on a new Handler for the current looper; the
	 * reply reaches onSuccess or onError and ends in INITSUCCESSED or INITFAILURE.
	 */
	private void doLogin(){

		new android.os.Handler().postDelayed(
				new Runnable() {
					public void run() {
						MarketAPI.getLoginKeyParams(mContext, GMcenter.this, "", URLEncoder
								.encode(Utils.toEncode(Utils.getJsonInfo("getloginkey", mContext, "", "", configInfo))));
					}
				},
				500);

		// The activation report is scheduled at once and does not wait for the key parameters.
		countActivation();
	}


	/**
	 * Reports activation 2 s later, but only while the "upload_to_tt" flag in the "abc"
	 * preferences is 0; onSuccess sets it to 1.
	 */
	private void countActivation(){
		PreferencesUtil preferences = new PreferencesUtil(mContext, "abc");
		int i = preferences.getInt("upload_to_tt", 0);
		if(i ==0){
			// report activation once
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MarketAPI.activityCount(mContext, GMcenter.this, URLEncoder
							.encode(Utils.toEncode(Utils.getJsonInfo("activeCount", mContext, "", "", configInfo))));
				}
			}, 2000);

		}

	}

	public void getIsUploadLogToTT(){
		// Uses the singleton's uid from the last login, which is 0 before any login, and the
		// manifest APPID.
		MarketAPI.getIsUploadLogToTT(mContext,this,GMcenter.getCenter(null).getUid()+"",getConfigInfo().getAPPID()+"");

	}

	public static Context getGMApplicationContext() {

	    return mContext;
    }

	/**
	 * Lets other SDK classes post Messages such as MINOR_PLAY into the same dispatch.
	 */
	public Handler getMainHandler(){return mHandler;}

	/**
	 * Adds one minute per tick until the stored play time reaches the minor limit, then shows the
	 * blocking dialog and stops rescheduling.
	 */
	private void antiAddiction(){
		// accumulated play time, counted once per minute
		long times = SpModel.getAAPlayTime(mContext);
		Utils.E("\u7edf\u8ba1\u65f6\u957f "+times);
		long minuteTime = 0;
		// With a limit of 180000 and a stored 120000, this tick stores 180000 and reschedules, and
		// the next tick shows the dialog.
		if (times >= configInfo.getMinorPlayTime()) {
			AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(GMcenter.configInfo.getChildts())
					.setCancelable(false).setPositiveButton(GMcenter.AA_BUTTON, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Pressing the button exits the process only when the server forces a
							// minor exit; otherwise the dialog just closes and no further tick is
							// posted.
							if (configInfo.getForceMinorExit()==1) {
								if(exitGameListener!=null){
									exitGameListener.onSuccess();
								}
								System.exit(0);
							}
						}
					}).show();
		} else {
			minuteTime = times + 60 * 1000;
			SpModel.setAAPlayTime(mContext, minuteTime);
			// The delayed MINOR_PLAY message comes back through mHandler into this method, which
			// keeps the one-minute loop going.
			mHandler.sendEmptyMessageDelayed(Information.MINOR_PLAY, 60 * 1000);
		}
	}

}
