/*
 * Persists login and player state through SPUtils. Session, user name, login type, float-view and
 * notice flags go to the "abc" store through the application context, tips go to a "notips" store,
 * and visitor, question, real-name and play-time data go through the single-argument
 * SPUtils.getInstance; a value must be read through the same form it was written with. Many keys
 * append the current name from getUserName, so passwords, bound phone, questions and real-name and
 * play-time entries are per account. setUserName must run before them, and changing the stored
 * name redirects them to another account's entries without moving any data.
 */
package com.belnedor.sdk.data;

import android.content.Context;

import com.belnedor.sdk.util.SPUtils;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONArray;

public class SpModel {
		
	/** 登陆成功后返回的sessionid */
	public static void setSessionId(Context context, String sessionId) {

		SPUtils.getInstance(context.getApplicationContext(), "abc")
				.put("sessionid", sessionId);
	}

	public static String getSessionId(Context context) {

		// Returns "" when no session was saved or after removeSessionId.
		return SPUtils.getInstance(context.getApplicationContext(), "abc")
				.getString("sessionid", "");
	}
	
	public static void removeSessionId(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("sessionid");
	}

	/** 用户名 */
	public static void setUserName(Context context, String userName) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("u",
				userName);
	}

	public static String getUserName(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc")
				.getString("u", "");
	}
	
	public static void removeUserName(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("u");
	}
	
	/** 用户名通过key去保存 */
	public static void setUserNameByUser(Context context, String key, String userName) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, userName);
	}

	public static String getUserNameByUser(Context context, String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}
	

	/** 密码 */
	public static void setPassword(Context context, String password) {
		// The key is "p" followed by the current user name, so user "IW100" stores under "pIW100".
		// With no user saved, the key is just "p".
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("p"+getUserName(context), password);
	}

	public static String getPassword(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("p"+getUserName(context), "");
	}

	public static void removePassword(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("p"+getUserName(context));
	}
	
	/** 游客密码，按游客帐号保存 */
	public static void setVisitorPassword(Context context, String password) {
		// The key suffix comes from getVisitorUserName, which reads the single-argument store,
		// while the password itself is kept in "abc".
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("visitor_pwd"+getVisitorUserName(context), password);
	}
	
	public static String getVisitorPassword(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("visitor_pwd"+getVisitorUserName(context), "");
	}
	
	public static void removeVisitorPassword(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("visitor_pwd"+getVisitorUserName(context));
	}
	
	/** 密码通过key去保存 */
	public static void setPasswordByUser(Context context, String key, String password) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(key, password);
	}

	public static String getPasswordByUser(Context context, String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}
	

	/** 登陆类型 */
	public static void setLoginType(Context context, String loginType) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(
				"logintype", loginType);
	}

	public static String getLoginType(Context context) {
		// Defaults to "1" when nothing was saved, unlike the neighbouring getters, which default
		// to "".
		return SPUtils.getInstance(context.getApplicationContext(), "abc")
				.getString("logintype", "1");
	}
	
	/** 登陆类型通过key去保存 */
	public static void setLoginTypeByUser(Context context, String key, String value) {
		SPUtils.getInstance(context.getApplicationContext(), "abc")
				.put(key, value);
	}
	
	public static String getLoginTypeByUser(Context context, String key) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(key, "");
	}
	

	/** 账号数量 */
	public static void setUserNums(Context context, int nums) {
		// The key spelled "userrnums" is shared by set, get and remove; changing one spelling
		// alone would hide saved counts.
		SPUtils.getInstance(context.getApplicationContext(), "abc").put(
				"userrnums", nums);
	}

	public static int getUserNums(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc")
				.getInt("userrnums", 0);
	}

	public static void removeUserNums(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("userrnums");
	}
	public static void setNotips(Context context, String notips) {
		
		// Kept in its own "notips" store, so removals of "abc" keys never touch it.
		SPUtils.getInstance(context.getApplicationContext(), "notips").put(
				"notips", notips);
	}
	public static String getNotips(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(),
				"notips").getString(
				"notips", "");
	}
	
	public static void setFloatViewPosition(Context context, int x, int y) {
		// Saved as the text "x,y"; for example, (120, 340) is stored as "120,340".
		String values = x + "," + y;
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_position", values);
	}
	
	public static int[] getFloatViewPosition(Context context) {
		String values = SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_position");
		if(TextUtil.isEmpty(values)){
			// null means no position was saved, and callers must handle it before indexing.
			return null;
		}
		// Expects exactly the format written by setFloatViewPosition: fewer than two parts throws
		// ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, and
		// neither is caught here.
		String[] datas = values.split(",");
		int[] final_data = new int[2];
		for(int i=0; i<2; i++){
			final_data[i] = Integer.parseInt(datas[i]);
		}
		return final_data;
	}
	
	public static void removeFloatViewPosition(Context context) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove("float_view_position");
	}
	
	public static void setFloatViewBackground(Context context, String res_name) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("float_view_bg_res_name", res_name);
	}
	
	public static String getFloatViewBackground(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("float_view_bg_res_name", "");
	}
	
	public static void setThirdPartId(Context context, String thirdpartid) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartId", thirdpartid);
	}
	
	public static String getThirdPartId(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartId");
	}
	
	public static void setThirdPartName(Context context, String thirdpartname) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("thirdPartName", thirdpartname);
	}
	
	public static String getThirdPartName(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("thirdPartName");
	}
	
	public static void setCloseSafeNotice(Context context, boolean closeSafeNotice) {
		// Stores the closeSafeNotice argument as passed under the key "is_open_safe_notice";
		// isCloseSafeNotice reads that same key back. The identity-auth pair below follows the
		// same pattern.
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_safe_notice", closeSafeNotice);
	}
	
	public static boolean isCloseSafeNotice(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_safe_notice");
	}
	
	public static void setCloseIdentityAuthNotice(Context context, boolean closeIdentityAuthNotice) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_open_identity_auth", closeIdentityAuthNotice);
	}
	
	public static boolean isCloseIdentityAuthNotice(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_open_identity_auth");
	}
	
	//是否自动登录
	public static void setAutoLogin(Context context, boolean is_auto_login) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_auto_login", is_auto_login);
	}
	
	public static boolean isAutoLogin(Context context) {
		// Auto-login counts as on until it is explicitly set to false.
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_auto_login", true);
	}
	
	public static void setIsFirstOpenApp(Context context) {
		// Only false is ever written, so isFirstOpenApp returns true until this has run once and
		// false from then on.
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_first_open_app", false);
	}
	
	public static boolean isFirstOpenApp(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_first_open_app", true);
	}
	
	public static void setIsVisitorLogin(Context context, boolean isVisitorLogin) {
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("is_visitor_login", isVisitorLogin);
	}
	
	public static boolean isVisitorLogin(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getBoolean("is_visitor_login", false);
	}
	
	public static void setBindedPhone(Context context, String user_phone){
		// Null, empty or values shorter than 11 characters are ignored, and any phone saved
		// earlier stays.
		if(TextUtil.isEmpty(user_phone) || user_phone.length() < 11){
			return;
		}
		try{
			// The key is the bare user name with no prefix, which makes the phone per account; any
			// exception while saving is swallowed.
			SPUtils.getInstance(context.getApplicationContext(), "abc").put(getUserName(context), user_phone);
		}catch(Exception e){
			
		}
		
	}
	
	public static String getBindedPhone(Context context){
		try{
			// Returns "" only when an exception is thrown; a missing entry gives whatever
			// SPUtils.getString returns without a default.
			return SPUtils.getInstance(context.getApplicationContext(), "abc").getString(getUserName(context));
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	public static void clearBindPhone(Context context){
		SPUtils.getInstance(context.getApplicationContext(), "abc").remove(getUserName(context));
	}
	
	public static void setVisitorUserName(Context context, String name){
		// Uses the single-argument store, not "abc"; getVisitorUserName reads from the same store.
		SPUtils.getInstance(context).put("visitor_name", name);
	}
	
	public static String getVisitorUserName(Context context){
		return SPUtils.getInstance(context).getString("visitor_name");
	}
	
	
	public static void setOnlineQuestion(Context context, JSONArray array){		
		// array must not be null; it is stored as JSON text under "o_q_" plus the user name.
		SPUtils.getInstance(context).put("o_q_"+getUserName(context), array.toString());
	}
	
	public static JSONArray getOnlineQuestion(Context context){
		String question_str = SPUtils.getInstance(context).getString("o_q_"+getUserName(context));
		// Missing text, unparsable text and an empty array all return null, so callers only ever
		// get null or a non-empty array.
		if(TextUtil.isEmpty(question_str)){
			return null;
		}
		
		try{
			JSONArray array = new JSONArray(question_str);
			if(array.length() == 0){
				return null;
			}else{
				return array;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	public static void removeOnlineQuestion(Context context){
		SPUtils.getInstance(context).remove("o_q_"+getUserName(context));
	}
	
	public static void saveForceShiMing(Context context, boolean isForce){
		// Stored per account under "f_s_" plus the user name, and read back from the same key by
		// isForceShiMing.
		SPUtils.getInstance(context).put("f_s_"+getUserName(context), isForce);
	}
	
	public static boolean isForceShiMing(Context context){
		return SPUtils.getInstance(context).getBoolean("f_s_"+getUserName(context));
	}
	
	public static void saveAAShiMingStatus(Context context, int ts){
		SPUtils.getInstance(context).put("aa_sm_status_"+getUserName(context), ts);
	}
	
	public static int getAAShiMingStatus(Context context){
		return SPUtils.getInstance(context).getInt("aa_sm_status_"+getUserName(context), 0);
	}
	
	public static void saveAASi(Context context, String value){
		SPUtils.getInstance(context).put("aasi_"+getUserName(context), value);
	}
	
	public static String getAASi(Context context){
		return SPUtils.getInstance(context).getString("aasi_"+getUserName(context));
	}
	
	public static void saveAAPi(Context context, String api){
		SPUtils.getInstance(context).put("aapi_"+getUserName(context), api);
	}
	
	public static String getAAPi(Context context){
		return SPUtils.getInstance(context).getString("aapi_"+getUserName(context));
	}
	
	public static long getAAPlayTime(Context context){
		// The key includes Utils.getToday(), so time is kept per user per day and each new day
		// starts at 0; this class never removes earlier days' entries.
		return SPUtils.getInstance(context).getLong("aa_pt_"+getUserName(context)+Utils.getToday(), 0);
	}
	
	public static void setAAPlayTime(Context context, long time){
		SPUtils.getInstance(context).put("aa_pt_"+getUserName(context)+Utils.getToday(), time);
	}
	
	public static boolean getValue(Context context, String key){
		// Generic per-account flag: the key is the given prefix plus the user name, built the same
		// way in setValue.
		return SPUtils.getInstance(context).getBoolean(key+getUserName(context));
	}
	
	public static void setValue(Context context, String key, boolean value){
		SPUtils.getInstance(context).put(key+getUserName(context), value);
	}

	public static void setUserName4Report(Context context, String userName) {
		// A separate "u_r" entry, independent of "u", so the name used for reports can differ from
		// the current login name.
		SPUtils.getInstance(context.getApplicationContext(), "abc").put("u_r", userName);
	}

	public static String getUserName4Report(Context context) {
		return SPUtils.getInstance(context.getApplicationContext(), "abc").getString("u_r", "");
	}
}
