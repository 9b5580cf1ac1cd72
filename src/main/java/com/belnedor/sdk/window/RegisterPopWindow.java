/*
 * Builds and shows a centered quick-registration popup over the given Activity, checks the entered
 * account and passwords, and sends a registration request through MarketAPI with this object as
 * the listener. The constructor creates the input views and shows the window at once. initUI lays
 * those same views out and wires the button to register(). The reply comes back in onSuccess or
 * onError, is decoded and read by getResultCode, which posts a message to mHandler. The handler
 * shows the outcome, and on success closes the popup and saves the username and password through
 * SpModel; the register flag allows only one request in flight.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.base.info.GameInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册弹窗
 * 
 */
public class RegisterPopWindow implements ApiAsyncTask.ApiRequestListener {

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private LoginListener mLoginListener;
	private GMcenter gMcenter;
	/**
	 * Ratio from ScreenInfo applied to every size in the 748 by 580 design; with a scale of 0.5
	 * the popup is 374 by 290 pixels and the 48 title text becomes 24 pixels.
	 */
	private float scale;
	private ArrayList<String> recommendNames = new ArrayList<String>();
	private EditText editusername, editpassword1, editpassword2;
	private Button button;
	/**
	 * True from the moment a request is sent until onSuccess or onError clears it; while it is
	 * true, clicks pass validation but send nothing.
	 */
	private boolean register;
	/**
	 * Design-space size of the popup, multiplied by scale when the PopupWindow is built;
	 * designHeight also sets the background height.
	 */
	private int designWidth = 748;
	private int designHeight = 580;
	private ConfigInfo configInfo;
	private GameInfo gameInfo = new GameInfo();

	/** 重写handler处理 */
	private Handler mHandler = new Handler() {

		// Runs on the looper of the thread that constructed this object, since the no-argument
		// Handler binds to the current thread when the field is initialized; what 0 means success
		// and what 1 means the account already exists.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
				// The saved values are read straight from the text fields at this moment.
				mPopupWindow.dismiss();
				SpModel.setUserName(mActivity, editusername.getText().toString());
				SpModel.setPassword(mActivity, editpassword1.getText().toString());
				break;

			case 1:

				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_accountexist"));

				break;
			}
		};
	};

	// 获取数据处理
	private void getResultCode(String json) {

		// 233 stays as the code when the JSON cannot be parsed or has no code, and then matches no
		// case, so nothing is shown. Because code is assigned before sessionid is read, a reply
		// lacking sessionid still keeps its code.
		int code = 233;
		try {
			JSONObject jsonObject = new JSONObject(json);
			code = jsonObject.getInt("code");
			jsonObject.getString("sessionid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only 1 (success) and -3 (account exists) are acted on; any other code ends with no toast
		// and the popup left open.
		switch (code) {
		case 1:
			// Posting to mHandler, instead of touching the views here, keeps the toast and the
			// dismissal on the handler's thread.
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);
			break;
		case -3:
			// 云平台已经有此账号
			Message messagef = new Message();
			messagef.what = 1;
			mHandler.sendMessage(messagef);
			break;
		}

	}

	private void changeToResult(String reresult) {
	}

	/**
	 * Builds the four input views before showWindow because initUI places these exact instances,
	 * and the handler and click listener later read them; the popup is shown as part of
	 * construction.
	 */
	public RegisterPopWindow(Activity mActivity, LoginListener loginListener,ConfigInfo configInfo) {
		this.mActivity = mActivity;
		this.configInfo=configInfo;
		gMcenter = GMcenter.getInstance(mActivity);
		this.mLoginListener = loginListener;
		scale = ScreenInfo.getInstance().getScale(mActivity);
		editusername = new EditText(mActivity);
		editpassword1 = new EditText(mActivity);
		editpassword2 = new EditText(mActivity);
		button = new Button(mActivity);
		showWindow();
	}

	private void showWindow() {
		// When the Activity is finishing nothing is built, so mPopupWindow stays null.
		if (mActivity instanceof Activity && !mActivity.isFinishing()) {
			TextView anchor = new TextView(mActivity);

			createPopWindow(anchor);
		}
	}

	private void createPopWindow(TextView anchor) {
		// The content view and size are created only once; later calls reuse the same window and
		// only reapply the settings below.
		if (mPopupWindow == null) {
			View contentView = initUI();
			mPopupWindow = new PopupWindow(contentView, (int) (designWidth * scale), (int) (designHeight * scale));
		}
		// Focusable lets the EditText fields take keyboard input, outside touches do not close the
		// window, and ADJUST_RESIZE lets the soft keyboard shrink the window instead of covering
		// the fields.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Centered on the screen with no offset; the anchor only supplies the view that
		// showAtLocation requires.
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * 初始化弹窗UI
	 */
	private View initUI() {
		// 背景
		BasePopBackground bpop = new BasePopBackground(mActivity, scale, true, true, false, new PopWindowInterface() {
			@Override
			public void closewindow() {
				// Closing only hides the popup, with no call back into GMcenter.
				mPopupWindow.dismiss();
			}

			@Override
			public void backbuttonclick() {
				mPopupWindow.dismiss();
				// 返回上级时回调gmcenter的checklogin方法
				gMcenter.checkLogin();
			}
		});
		// Background fills the popup width and is fixed to the scaled design height, 580 * scale
		// pixels.
		bpop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (designHeight * scale)));
		int layoutpadding;
		// title
		RelativeLayout.LayoutParams titlelayoutparent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout titlelayout = new LinearLayout(mActivity);
		titlelayout.setLayoutParams(titlelayoutparent);
		titlelayout.setOrientation(LinearLayout.HORIZONTAL);
		// Title sits 48 * scale below the top; the content block starts 144 * scale down, leaving
		// room for the title.
		layoutpadding = (int) (48 * scale);
		titlelayoutparent.topMargin = layoutpadding;
		titlelayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 标题
		TextView title = new TextView(mActivity);

		title.setTextColor(Color.WHITE);
		title.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		titlelayout.addView(title);
		// 内容
		RelativeLayout.LayoutParams contentlayoutparent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout contentlayout = new LinearLayout(mActivity);
		contentlayout.setLayoutParams(contentlayoutparent);
		contentlayout.setOrientation(LinearLayout.VERTICAL);
		layoutpadding = (int) (144 * scale);
		contentlayoutparent.topMargin = layoutpadding;
		contentlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// 用户名
		// 提示
		LinearLayout.LayoutParams inparamstiptop = new LinearLayout.LayoutParams((int)(660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tip1 = new TextView(mActivity);
		tip1.setLayoutParams(inparamstiptop);
		tip1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
		tip1.setText("");
		tip1.setTextColor(Color.rgb(200, 0, 0));
		// 输入框
		LinearLayout.LayoutParams inparams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpuser"));
		editusername.setLayoutParams(inparams);
		editusername.setSingleLine(true);
		editusername.setGravity(Gravity.CENTER_VERTICAL);
		editusername.setPadding((int) (24 * scale), 0, 0, 0);
		editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editusername.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentlayout.addView(editusername);

		// 密码输入
		// 提示
		LinearLayout.LayoutParams inparamstiptow = new LinearLayout.LayoutParams((int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tip2 = new TextView(mActivity);
		tip2.setLayoutParams(inparamstiptow);
		tip2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		tip2.setText("");
		tip2.setTextColor(Color.rgb(200, 0, 0));
		contentlayout.addView(tip2);

		
		// One LayoutParams object is shared by both password fields, so each gets the same 5 *
		// scale top margin.
		LinearLayout.LayoutParams inparamse = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		inparamse.topMargin = (int) (5 * scale);
		editpassword1.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
		editpassword1.setLayoutParams(inparamse);
		// The password variation combined with the text class masks the typed characters.
		editpassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		editpassword1.setSingleLine(true);
		editpassword1.setGravity(Gravity.CENTER_VERTICAL);
		editpassword1.setPadding((int) (24 * scale), 0, 0, 0);
		editpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editpassword1.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editpassword1.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentlayout.addView(editpassword1);

		editpassword2.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpsurepass"));
		editpassword2.setLayoutParams(inparamse);
		editpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		editpassword2.setSingleLine(true);
		editpassword2.setGravity(Gravity.CENTER_VERTICAL);
		editpassword2.setPadding((int) (24 * scale), 0, 0, 0);
		editpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editpassword2.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editpassword2.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		contentlayout.addView(editpassword2);

		// 提示
		LinearLayout.LayoutParams inparamstiptwo = new LinearLayout.LayoutParams((int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView tip3 = new TextView(mActivity);
		tip3.setLayoutParams(inparamstiptwo);
		tip3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * scale);
		tip3.setText("");
		tip3.setTextColor(Color.rgb(200, 0, 0));
		contentlayout.addView(tip3);

		// 注册
		LinearLayout.LayoutParams buttondparent = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		buttondparent.topMargin = (int) (10 * scale);
		button.setLayoutParams(buttondparent);
		button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		button.setTextColor(Color.WHITE);
		button.setText(MResource.getStringByString(mActivity, "game_sdk_win_register_register"));
		button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Trimmed values go to register for validation.
				register(editusername.getText().toString().trim(), editpassword1.getText().toString().trim(), editpassword2.getText().toString().trim());

			}
		});
		contentlayout.addView(button);

		bpop.addView(titlelayout);
		bpop.addView(contentlayout);
		return bpop;
	}

	// 注册业务逻辑
	private void register(String username, String pass, String pass2) {

		// Checks run in order and stop at the first failure with its own toast: account format,
		// then password format, then that both passwords match exactly.
		if (!ToolsUtil.checkAccount(username)) {

			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
			return;
		}
		if (!ToolsUtil.checkPassword(pass)) {

			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
			return;
		}
		if (!pass.equals(pass2)) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
			return;
		}
		if (!register) {
			// The request body is built by Utils.getJsonInfo with action reg, the field text and
			// configInfo, passed through Utils.toEncode and then URL-encoded; this object receives
			// the answer.
			MarketAPI.register(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("reg", mActivity, editusername.getText().toString(), editpassword1.getText().toString(),
					configInfo))));
			// Set right after the call so a second click before the reply sends nothing.
			register = true;
		}
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		// Only register replies are handled; other request codes are ignored.
		if (requestCode == MarketAPI.ACTION_REGISTER_ACTION) { // 注册回调
			// Cleared before parsing so a failed parse still allows another attempt.
			register = false;
			// A null or empty result shows nothing and leaves the popup open.
			if (null != result && result.toString().length() > 0) {
				try {
					String json = Utils.jsonDecoder(result.toString());
					getResultCode(json);
				} catch (Exception e) {
					// Decoding errors are only printed; the user sees no message.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onError(int requestCode, int resultCode) {
		if (requestCode == MarketAPI.ACTION_REGISTER_ACTION) {
			// On a failed request the flag is reset so the user can press register again; no
			// message is shown.
			register = false;
		}
	}

}
