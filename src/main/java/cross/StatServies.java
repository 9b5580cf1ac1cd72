/*
 * Connects the game's script layer to the GMcenter object held by MainActivity.ins. Entry points
 * take plain strings or JSON text. Each entry point first checks getUseSDK and reads the fields it
 * needs from the JSON. It then posts the GMcenter or activity call through m_Handler so that the
 * call runs on the main looper's thread. Results go the other way as JavaScript call strings
 * handed to ConchJNI.RunJS, such as StatServies.platLoginSucc. All state is static and shared, and
 * MainActivity.ins must be set before any GMcenter call can be reached.
 */
package cross;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnedor.sdk.center.GMcenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import eldetia.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class StatServies {
	/**
	 * Bound to the main looper, so every Runnable posted here runs on the main thread in posting
	 * order.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());
	public static String YYB = "com.tencent.tmgp.nk.mjwwy";
	public static String HW = "com.nk.awhd.mega.mjw.huawei";
	public static String SLL = "com.nk.awhd.mega.mjw.qihoo";
	public static String OPPO = "com.nk.awhd.mega.mjw.nearme.gamecenter";
	public static String TAP = "com.youqibing.zq1";

	/**
	 * Returns true as soon as checkLogin is queued, before it runs, and returns false only when
	 * getUseSDK is not 1; roleId is only logged.
	 */
	public static boolean createAccount(final String roleId) {

		int UseSDK = getUseSDK();
		if (UseSDK != 1) {
			return false;
		}

		final MainActivity ins = MainActivity.ins;
		Log.e("LayaBox", "==============createAccount============== java" + roleId);
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				ins.gMcenter.checkLogin();
			}
		});
		return true;
	}

	/**
	 * Always returns 1, so every gate below passes: createAccount needs exactly 1, while the
	 * others reject only 0.
	 */
	public static int getUseSDK() {
		return 1;
	}
	
	public static void loginOut()
	{
		int UseSDK = getUseSDK();
		if(UseSDK == 0)
		{
			return;
		}
		Log.e("LayaBox", "==============loginOut============== false");
		final MainActivity ins = MainActivity.ins;
		// Nothing is posted while the activity or its GMcenter is not yet set.
		if(ins == null || ins.gMcenter == null  )
		{
			return;
		}
		m_Handler.post(new Runnable() {			
			@Override
			public void run() {
				MainActivity.ins.gMcenter.logout();				
			}
		});
	}
	
	public static void loginSucc() {
		int UseSDK = getUseSDK();
		if(UseSDK == 0)
		{
			return;
		}

		final MainActivity ins = MainActivity.ins;
		GMcenter lvMcenter = ins == null ? null : ins.gMcenter;
		if(lvMcenter == null)
		{
			return;
		}
		
		// Runs on the caller's thread and uses the four arguments uid, userinfo, token and cbid;
		// userinfo is empty and cbid is fixed at "0". For example, uid 42 and sid "t9" give
		// StatServies.platLoginSucc('42','','t9','0').
		String stoken = lvMcenter.getSid();
		String suserid = lvMcenter.getUid()+"";
		Log.e("LayaBox",suserid);
		String juserinfo = "";
		Log.e("LayaBox",juserinfo);
		String scbid = "0";
		ConchJNI.RunJS(String.format("StatServies.platLoginSucc('%s','%s','%s','%s')",suserid,juserinfo,stoken,scbid));		
	}
	
	public static void simpleEvent(String eventName) {

	}
	
	public static void advanceEvent(String value) {

		// Each top-level key is copied into a Bundle as a string; text that fails to parse or
		// lacks eventName throws JSONException, which is swallowed, so the method returns quietly.
		Map lvMap = new HashMap();
		try {

			JSONObject jobj = new JSONObject(value);
			String key = jobj.getString("eventName");			
			Iterator iterator = jobj.keys();
			String jsonkey;
			String jsonvalue;
			Bundle eventValue = new Bundle();
			while (iterator.hasNext()) {
				jsonkey = (String) iterator.next();
				jsonvalue = jobj.getString(jsonkey);
				eventValue.putString(jsonkey, jsonvalue);
			}
				
		} catch (JSONException e) {
		}
	}
	
	public static void buy(String goodID)
	{

	}

	public static void handleStock(String value)
	{

	}
	
	public static void platGoodsChrg(String value) throws JSONException
	{
		int UseSDK = getUseSDK();
		if(UseSDK == 0)
		{
			return;
		}

		// Fields are read on the caller's thread, so a missing key throws JSONException to the
		// caller before anything is posted; the order ID comes from the key "roderID".
		JSONObject jobj = new JSONObject(value);		
		final String price= jobj.getString("price");
		final String goodName = jobj.getString("goodName");
		final String serverID = jobj.getString("serverID");
		final String roleID = jobj.getString("roleID");
		final String orderID = jobj.getString("roderID");

		final MainActivity activity=MainActivity.ins;

		// With no activity set, the charge request is dropped without an error.
		if(activity != null)
		{
			m_Handler.post(new Runnable() {

				@Override
				public void run() {

					// Price arrives as text and is parsed inside the posted task, so "6.00"
					// becomes 6.0f, and a non-numeric price throws on the main thread instead of
					// reaching the caller.
					float priceF = Float.parseFloat(price);
					activity.payProduct(priceF , goodName,serverID,roleID,orderID);
					Log.e("LayaBox","java拉起平台充值"+
					"price"+price + 
					"goodName"  +goodName +
					"serverID" + serverID+
					"roleID" + roleID+
					"roderID" + orderID);
				}
			});
		}
	}
	
	public static void upLoadRole(String value) throws JSONException
	{
		int UseSDK = getUseSDK();
		if(UseSDK == 0)
		{
			return;
		}

		Log.e("LayaBox","lvParamin");  
		final MainActivity ins = MainActivity.ins;
		final GMcenter lvMcenter = ins == null ? null : ins.gMcenter;

		// Without an activity or GMcenter the JSON is never parsed; otherwise all six keys,
		// including "createTime", are required and are read before posting.
		if(lvMcenter != null)
		{
			Log.e("LayaBox","lvParamindata");
			JSONObject jobj = new JSONObject(value);
			final String serverID = jobj.getString("serverID");
			final String serverName = jobj.getString("serverName");
			final String roleID = jobj.getString("roleID");
			final String roleName = jobj.getString("roleName");
			final String roleLevel = jobj.getString("roleLevel");
			final String roleCTime = jobj.getString("createTime");
			Log.e("LayaBox",value);
			m_Handler.post(new Runnable() {	
				@Override
				public void run() {
					lvMcenter.submitRoleInfo(serverID,serverName,roleID,roleName,roleLevel,roleCTime);	
				}
			});
			Log.e("LayaBox","lvParamout");
		}

	}
	
	public static void onBuyResult(String orderID, String jarg)
	{

	}
	public static void onVerifyResult(String jarg)
	{

	}
	
	public static int getNotchHeight() {
		return 0;
	}

	public static void hideSplash() {
		if (MainActivity.mSplashDialog != null) {
			MainActivity.mSplashDialog.dismissSplash();
		}
	}
	public void logPurchasedEvent(int quantity, String productId, String productType, String currency, double price) {
	}
	public static String getVersionName(String packageName) {
		return "";
	}
	
	public static void purchase(int quantity, String productId, String productType, String currency, double price){
		
	}
	public static void SDkLoginOut(){
		int UseSDK = getUseSDK();
		// Runs the call string StatServies.LoginOut() through ConchJNI.RunJS, and only when
		// getUseSDK is exactly 1.
		if(UseSDK == 1)
		{
			ConchJNI.RunJS("StatServies.LoginOut()");
		}
	}		
}
