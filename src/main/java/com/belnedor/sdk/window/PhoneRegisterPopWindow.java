/*
 * Builds and shows a scaled popup window for registering an account by phone number, and reports
 * server results back to the user. The constructor creates the views, fills the country list and
 * shows the window; initUI lays out a country picker, a phone field, a code field with a request
 * button, a password field and a register button. Both network calls go through MarketAPI with
 * this object as listener, and onSuccess and onError clear the matching in-flight flag before
 * posting codes to mHandler, which shows toasts or, on success, opens LoginPopWindow. The hidden
 * countryCode field carries the selected dialing code into both requests, and countrys and
 * countryCodes are read as parallel lists indexed by list position.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one PopupWindow and receives the async results of its own verify-code and register requests
 * as the ApiRequestListener.
 */
public class PhoneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {
	private PopupWindow mPopupWindow;
	private Activity mActivity;
	private EditText editusername;
	private EditText editcountry;
	private EditText countryCode;
	private ArrayList<String> countrys;
	private ArrayList<String> countryCodes;
	private ListView listCountrys;
	private EditText editcode;
	private Button buttonGetCheckCode;
	private Button clearusername;
	private EditText editPwd;
	private EditText editpassword2;
	private Button button;
	private LinearLayout linearCountryList;
	/**
	 * Time in seconds of the last accepted verify-code request, or -1 when none is pending a
	 * cooldown; a failed verify-code response resets it to -1 so the user can retry at once.
	 */
	private long oldTime = -1;
	private LoginListener mLoginListener;
	/**
	 * True while a verify-code request is in flight; it blocks a second request until onSuccess or
	 * onError clears it.
	 */
	private boolean verifyCodeGet;
	/**
	 * True while a register request is in flight; it is cleared the same way as verifyCodeGet, so
	 * double taps send one request.
	 */
	private boolean registerPhone;
	private GMcenter gMcenter;
	/**
	 * Multiplier from ScreenInfo applied to every design-pixel size in this window; it must be set
	 * before initUI runs.
	 */
	private float scale;
	/**
	 * Kept as a field so showCountryList can move the dropdown by changing these margins after
	 * layout.
	 */
	private RelativeLayout.LayoutParams linearCountryListParams;
	private ConfigInfo configInfo;
	/**
	 * 设计的宽和高
	 */
	private int designWidth = 748;
	/**
	 * With a scale of 1.5, the window becomes 1122 by 870 pixels.
	 */
	private int designHeight = 580;

	/**
	 * Does nothing when the activity is finishing, so no window is shown for an activity that is
	 * going away.
	 */
	private void showWindow() {
		if (!mActivity.isFinishing()) {
			TextView anchor = new TextView(mActivity);
			createPopWindow(anchor);
		}
	}

	/**
	 * Builds the view tree only on the first call and reuses the same PopupWindow afterwards; the
	 * int cast truncates, so 748 at scale 1.33 gives 994 pixels.
	 */
	private void createPopWindow(TextView anchor) {
		if (mPopupWindow == null) {
			View popWindowView = initUI();
			int width = (int) (designWidth * scale);
			int height = (int) (designHeight * scale);
			mPopupWindow = new PopupWindow(popWindowView, width, height);
		}
		// Focusable lets the EditTexts take keyboard input, and ADJUST_RESIZE lets the window
		// resize when the keyboard opens.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The animation style is looked up by name through MResource, as are all drawables,
		// strings and colors here.
		mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// The window is centered on screen, so the anchor's own position plays no part in
		// placement.
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * The order here matters: the fields must exist before initUI configures them, scale must be
	 * set before any size is computed, and countrys must be filled before loadData builds the
	 * adapter.
	 */
	public PhoneRegisterPopWindow(Activity activity, LoginListener loginListener, ConfigInfo configInfo) {
		this.mActivity = activity;
		this.configInfo = configInfo;
		this.gMcenter = GMcenter.getInstance(activity);
		this.mLoginListener = loginListener;
		ScreenInfo.getInstance();
		this.scale = ScreenInfo.getScale(mActivity);
		editusername = new EditText(mActivity);
		editcountry = new EditText(mActivity);
		countryCode = new EditText(mActivity);
		countrys = new ArrayList<String>();
		countryCodes = new ArrayList<String>();
		listCountrys = new ListView(mActivity);
		editcode = new EditText(mActivity);
		buttonGetCheckCode = new Button(mActivity);
		clearusername = new Button(mActivity);
		editPwd = new EditText(mActivity);
		editpassword2 = new EditText(mActivity);
		button = new Button(mActivity);
		linearCountryList = new LinearLayout(mActivity);
		// Replaces the empty list created a few lines above with the two-entry list from
		// getCountries.
		countrys = getCountries(mActivity);
		// Its order must match countrys, because dropdownCountrySelected reads both lists at the
		// same index.
		countryCodes = ConfigInfo.getCountryCodes(); // 国家区号
		loadData();
		showWindow();
	}

	/**
	 * Returns the root RelativeLayout: a BasePopBackground holding a title row and the form
	 * column, with the country dropdown added after it so the dropdown draws on top.
	 */
	private View initUI() {
		RelativeLayout windowContainer = new RelativeLayout(mActivity);
		BasePopBackground background = new BasePopBackground(mActivity, scale, true, true, false,
				new PopWindowInterface() {
					@Override
					public void closewindow() {
						mPopupWindow.dismiss();
					}

					// The back button closes this window and hands control to GMcenter.checkLogin.
					@Override
					public void backbuttonclick() {
						mPopupWindow.dismiss();
						gMcenter.checkLogin();
					}
				});
		RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (scale * designHeight));
		background.setLayoutParams(backgroundParams);

		RelativeLayout.LayoutParams linearFatherLine1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout linearFatherLine1 = new LinearLayout(mActivity);
		linearFatherLine1.setLayoutParams(linearFatherLine1Params);
		linearFatherLine1.setOrientation(LinearLayout.HORIZONTAL);
		linearFatherLine1Params.topMargin = (int) (scale * 48);
		linearFatherLine1.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView mTextView = new TextView(mActivity);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
		mTextView.getPaint().setFakeBoldText(true);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
		linearFatherLine1.addView(mTextView);

		// The root is sized to the design size, and the background fills its width at the full
		// design height.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams((int) (designWidth * scale),
				(int) (designHeight * scale));
		windowContainer.setLayoutParams(relativeParams);
		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		relativeParams1.topMargin = (int) (144 * scale);
		LinearLayout linearFatherLine2 = new LinearLayout(mActivity);
		linearFatherLine2.setLayoutParams(relativeParams1);
		linearFatherLine2.setOrientation(LinearLayout.HORIZONTAL);
		linearFatherLine2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		LinearLayout linear = new LinearLayout(mActivity);
		linear.setLayoutParams(linearParams);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setGravity(Gravity.CENTER);

		// Country box: a visible, disabled field showing the country name beside a GONE field that
		// holds the code actually sent to the server.
		LinearLayout linearCountry = new LinearLayout(mActivity);
		LayoutParams linearCountryParams = new LinearLayout.LayoutParams((int) (196 * scale), (int) (72 * scale));
		linearCountryParams.gravity = Gravity.CENTER;
		linearCountry.setLayoutParams(linearCountryParams);
		linearCountry.setOrientation(LinearLayout.HORIZONTAL);
		linearCountry.setGravity(Gravity.CENTER);
		linearCountry.setBackgroundResource(
				MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		LinearLayout.LayoutParams countryEdit = new LinearLayout.LayoutParams((int) (126 * scale), (int) (72 * scale));
		countryEdit.bottomMargin = 0;
		countryEdit.topMargin = 0;
		countryEdit.gravity = Gravity.CENTER;
		editcountry.setLayoutParams(countryEdit);
		editcountry.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcountry"));
		editcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editcountry.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editcountry.setSingleLine(true);
		editcountry.setPadding(0, 0, 0, 0);
		editcountry.setBackground(new BitmapDrawable());
		editcountry.setGravity(Gravity.CENTER);
		// Disabled so the name cannot be typed; it changes only through a selection in the
		// dropdown.
		editcountry.setEnabled(false);
		editcountry.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		countryCode.setLayoutParams(countryEdit);
		countryCode.setVisibility(View.GONE);
		// Sets the default pair; a dropdown selection replaces both values together.
		editcountry.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_country_dalu"));
		countryCode.setText("86");
		linearCountry.addView(countryCode);
		linearCountry.addView(editcountry);

		linear.addView(linearCountry);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (72 * scale), (int) (72 * scale));
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		Button countryListButton = new Button(mActivity);
		countryListButton.setTextColor(Color.GREEN);
		countryListButton.setLayoutParams(buttonParams);
		linear.addView(countryListButton);
		countryListButton.setBackgroundResource(
				MResource.getIdByName(mActivity, "drawable", "game_sdk_countrylist"));
		// Toggles the dropdown; showCountryList recomputes its position each time it opens.
		countryListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int visibility = linearCountryList.getVisibility();
				if (visibility == View.VISIBLE) {
					hideCountryList();
				} else {
					showCountryList();
				}
			}
		});

		LayoutParams editusernameParams = new LayoutParams((int) (448 * scale), (int) (72 * scale));
		editusernameParams.bottomMargin = 0;
		editusernameParams.topMargin = 0;
		editusernameParams.gravity = Gravity.CENTER_VERTICAL;
		// Shared by all three clear buttons; the side margins of 10 are raw pixels and are not
		// multiplied by scale.
		LayoutParams clearUserNameParams = new LayoutParams((int) (30 * scale), (int) (30 * scale));
		clearUserNameParams.bottomMargin = 0;
		clearUserNameParams.topMargin = 0;
		clearUserNameParams.rightMargin = 10;
		clearUserNameParams.leftMargin = 10;
		clearUserNameParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		final Button clearUserNameBtn = generateButton(clearUserNameParams, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editusername.setText("");
			}
		});
		LinearLayout usernameLayout = new LinearLayout(mActivity);
		LayoutParams usernameLayoutParms = new LayoutParams((int) (448 * scale), (int) (72 * scale));
		usernameLayoutParms.leftMargin = (int) (16 * scale);
		usernameLayout.setLayoutParams(usernameLayoutParms);
		usernameLayout.setOrientation(LinearLayout.HORIZONTAL);
		usernameLayout.setBackgroundResource(
				MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		editusername.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		editusername.setLayoutParams(editusernameParams);
		editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpphone"));
		editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editusername.setSingleLine(true);
		editusername.setPadding((int) (24 * scale), 0, 0, 0);
		editusername.setGravity(Gravity.CENTER_VERTICAL);
		// Shows the clear button only while the field has text and puts the hint back when the
		// field is emptied; the password and code fields use the same pattern.
		editusername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpphone"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					clearUserNameBtn.setVisibility(View.GONE);
				} else {
					clearUserNameBtn.setVisibility(View.VISIBLE);
				}
			}

		});
		usernameLayout.addView(editusername);
		usernameLayout.addView(clearUserNameBtn);
		linear.addView(usernameLayout);
		LinearLayout.LayoutParams linear1Params = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		LinearLayout mLinear1 = new LinearLayout(mActivity);
		linear1Params.topMargin = (int) (36 * scale);
		mLinear1.setLayoutParams(linear1Params);
		mLinear1.setOrientation(LinearLayout.HORIZONTAL);
		mLinear1.setPadding(0, 0, 0, 0);
		mLinear1.setGravity(Gravity.CENTER);
		LinearLayout codeLayout = new LinearLayout(mActivity);
		LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams((int) (412 * scale),
				(int) (72 * scale));
		codeLayoutParams.gravity = Gravity.CENTER;
		codeLayout.setLayoutParams(codeLayoutParams);
		codeLayout.setOrientation(LinearLayout.HORIZONTAL);
		codeLayout.setGravity(Gravity.CENTER);
		final Button clearCodeBtn = generateButton(clearUserNameParams, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editcode.setText("");
			}
		});
		LinearLayout.LayoutParams editcodeParams = new LinearLayout.LayoutParams((int) (412 * scale),
				(int) (72 * scale));
		editcodeParams.bottomMargin = 0;
		editcodeParams.topMargin = 0;
		editcodeParams.gravity = Gravity.CENTER;
		editcode.setLayoutParams(editcodeParams);
		editcode.setSingleLine(true);
		editcode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
		editcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editcode.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editcode.setPadding((int) (24 * scale), 0, 0, 0);
		editcode.setSingleLine(true);
		editcode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		editcode.setGravity(Gravity.CENTER_VERTICAL);
		editcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					editcode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					clearCodeBtn.setVisibility(View.GONE);
				} else {
					clearCodeBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		codeLayout.addView(editcode);
		mLinear1.addView(codeLayout);
		LinearLayout.LayoutParams linear2Params = new LinearLayout.LayoutParams((int) (232 * scale), (int) (72 * scale));
		linear2Params.gravity = Gravity.CENTER;
		linear2Params.leftMargin = (int) (16 * scale);
		LinearLayout mLinear2 = new LinearLayout(mActivity);
		mLinear2.setLayoutParams(linear2Params);
		mLinear2.setOrientation(LinearLayout.HORIZONTAL);
		mLinear2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams button1Params = new LinearLayout.LayoutParams((int) (232 * scale), (int) (72 * scale));
		buttonGetCheckCode.setLayoutParams(button1Params);
		buttonGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_getcode"));
		buttonGetCheckCode.setTextColor(Color.WHITE);
		buttonGetCheckCode.setPadding(0, 0, 0, 0);
		buttonGetCheckCode.getPaint().setFakeBoldText(true);
		buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		buttonGetCheckCode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		// The cooldown and the phone-format check happen in getVerifyCode before any request is
		// sent.
		buttonGetCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		mLinear2.addView(buttonGetCheckCode);
		mLinear1.addView(mLinear2);

		// The fixed height of 180 fits the two rows exactly: a 72 phone row, a 36 top margin and a
		// 72 code row.
		LayoutParams mLinearLayoutParams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (180 * scale));
		LinearLayout mLinear = new LinearLayout(mActivity);
		mLinearLayoutParams.gravity = Gravity.CENTER;
		mLinear.setLayoutParams(mLinearLayoutParams);
		mLinear.setOrientation(LinearLayout.VERTICAL);
		mLinear.addView(linear);
		mLinear.addView(mLinear1);

		LayoutParams mLinearFatherLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout mLinearFather = new LinearLayout(mActivity);
		mLinearFather.setLayoutParams(mLinearFatherLayoutParams);
		mLinearFather.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams editPwdParams = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		editPwdParams.bottomMargin = 0;
		editPwdParams.topMargin = (int) (36 * scale);
		editPwdParams.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout passwordLayout = new LinearLayout(mActivity);
		passwordLayout.setLayoutParams(editPwdParams);
		passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
		passwordLayout.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
		final Button clearPwdBtn = generateButton(clearUserNameParams, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPwd.setText("");
			}
		});
		LinearLayout.LayoutParams editPwdLayoutParams = new LinearLayout.LayoutParams((int) (660 * scale),
				(int) (72 * scale));
		editPwdLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		editPwd.setLayoutParams(editPwdLayoutParams);
		editPwd.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
		editPwd.setSingleLine(true);
		editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
		editPwd.setPadding((int) (24 * scale), 0, 0, 0);
		editPwd.setSingleLine(true);
		editPwd.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
		editPwd.setGravity(Gravity.CENTER_VERTICAL);
		editPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					editPwd.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					clearPwdBtn.setVisibility(View.GONE);
				} else {
					clearPwdBtn.setVisibility(View.VISIBLE);
				}
			}

		});
		passwordLayout.addView(editPwd);
		passwordLayout.addView(clearPwdBtn);

		mLinearFather.addView(passwordLayout);

		LayoutParams button2Params = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
		button2Params.topMargin = (int) (20 * scale);
		button.setLayoutParams(button2Params);
		button.setGravity(Gravity.CENTER);
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		button.setTextColor(Color.WHITE);
		button.setText(MResource.getStringByString(mActivity, "game_sdk_win_register_register"));
		button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
		// Passes trimmed copies of the three fields; register validates these copies.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(),
						editcode.getText().toString().trim());
			}
		});

		mLinearFather.addView(button);
		LayoutParams linearFatherLine3Params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LinearLayout linearFatherLine3 = new LinearLayout(mActivity);
		linearFatherLine3.setLayoutParams(linearFatherLine3Params);
		linearFatherLine3.setOrientation(LinearLayout.VERTICAL);
		linearFatherLine3.addView(mLinear);
		linearFatherLine3.addView(mLinearFather);
		linearFatherLine2.addView(linearFatherLine3);

		// 国家列表,初始化隐藏
		linearCountryListParams = new RelativeLayout.LayoutParams((int) (160 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width is 160 scaled pixels and the height wraps the list; the left and top margins are
		// set later by showCountryList.
		linearCountryList.setLayoutParams(linearCountryListParams);
		linearCountryList.setOrientation(LinearLayout.HORIZONTAL);
		linearCountryList.setGravity(Gravity.CENTER);
		linearCountryList.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_downwindow"));
		linearCountryList.setVisibility(View.GONE);
		LinearLayout.LayoutParams listCountrysParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listCountrysParams.leftMargin = (int) (15 * scale);
		listCountrys.setLayoutParams(listCountrysParams);
		listCountrys.setCacheColorHint(0);
		linearCountryList.addView(listCountrys);
		// Posts the clicked position as a string with what 2018 instead of acting directly;
		// mHandler parses it back in dropdownCountrySelected.
		listCountrys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) view).getText();
				Message message = new Message();
				message.what = 2018;
				message.obj = position + "";
				mHandler.sendMessage(message);
			}
		});
		background.addView(linearFatherLine1);
		background.addView(linearFatherLine2);
		windowContainer.addView(background);
		// Added after the background, so the dropdown is drawn above the form it overlaps.
		windowContainer.addView(linearCountryList);
		// Any touch-down on the background closes an open dropdown; returning false lets the touch
		// continue to be handled normally.
		background.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (v != editusername)
						hideCountryList();
				}
				return false;
			}
		});
		return windowContainer;
	}

	/**
	 * Returns a clear button that starts GONE; the field's TextWatcher makes it visible once the
	 * field has text.
	 */
	public Button generateButton(LinearLayout.LayoutParams layoutParam, View.OnClickListener listener) {
		Button btn = new Button(mActivity);
		int drawableId = MResource.getIdByName(mActivity, "drawable", "game_sdk_clear");
		btn.setBackgroundResource(drawableId);
		btn.setLayoutParams(layoutParam);
		btn.setVisibility(View.GONE);
		btn.setOnClickListener(listener);
		return btn;
	}

	/**
	 * Checks the phone format first, then enforces a 60-second gap between accepted requests.
	 * Example: a tap at 1000 s sends the request and stores 1000; a tap at 1030 gives a difference
	 * of 30 and shows the wait toast; a tap at 1065 sends again and stores 1065.
	 */
	private void getVerifyCode() {
		String phone = editusername.getText().toString().trim();
		boolean bResult = ToolsUtil.checkPhoneAndEmail(phone);
		if (bResult) {
			long curTime = System.currentTimeMillis() / 1000;
			// oldTime is stored before the request completes, so a transport failure reported
			// through onError still leaves the 60-second wait in place.
			if (oldTime == -1) {
				oldTime = curTime;
				requestGetVerifyCode();
			} else {
				long difTime = System.currentTimeMillis() / 1000 - oldTime;
				if (difTime < 60) {
					ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
				} else {
					oldTime = curTime;
					requestGetVerifyCode();
				}
			}
		} else {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phoneerr"));
		}
	}

	/**
	 * Skipped while a previous request is in flight; the payload is built by Utils, passed through
	 * Utils.toEncode, URL-encoded and sent with this object as the callback.
	 */
	private void requestGetVerifyCode() {
		if (!verifyCodeGet) {
			ProgressDialogUtil.startLoad(mActivity, "");
			String verifyCodeInfo = Utils.getCheckCodeJsonInfo("checkcode", mActivity,
					editusername.getText().toString(), editusername.getText().toString(), "3",
						countryCode.getText().toString());
			verifyCodeInfo = Utils.toEncode(verifyCodeInfo);
			MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(verifyCodeInfo));
			verifyCodeGet = true;
		}
	}

	// 显示Toast
	protected void showToastTips(int what, String tips) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = tips;
		mHandler.sendMessage(msg);
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns: phone
	 * format, password rule, code length of at least 6, then country code. For example, a code of
	 * "12345" has length 5 and stops with the code toast.
	 */
	private void register(String phone, String passWord, String checkCode) {
		boolean bResult = ToolsUtil.checkPhoneAndEmail(phone);
		if (!bResult) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phoneerr"));
			return;
		}
		boolean bPass = ToolsUtil.checkPassword(passWord);
		if (!bPass) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
			return;
		}
		if (checkCode.length() < 6) {
			ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
			return;
		}
		if (countryCode.getText().toString() == null || countryCode.getText().toString() == "") {
			ToastUtil.showShortToast(mActivity,
				MResource.getStringByString(mActivity, "game_sdk_win_account_country_codenulls"));
			return;
		}

		if (!registerPhone) {
			ProgressDialogUtil.startLoad(mActivity, "");
			// The request body reads the EditTexts again, so it takes their raw text and not the
			// trimmed values that were validated.
			String registerInfo = Utils.getPhoneJsonInfo("reg_phone", mActivity,
					editusername.getText().toString(), editPwd.getText().toString(), editcode.getText().toString(),
						countryCode.getText().toString(), configInfo);
			registerInfo = Utils.toEncode(registerInfo);
			MarketAPI.registerPhone(mActivity, this, URLEncoder.encode(registerInfo));
			registerPhone = true;
		}
	}

	/**
	 * Dispatches by what: 0, 1, -1111 and -1112 come from getResultCode, 2001 and 2002 from
	 * showToastTips, and 2018 from a dropdown item click; obj is a String or null, so the cast
	 * does not fail.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String errorinfo = (String) msg.obj;
			switch (msg.what) {
			case 0:
				/**
				 * 注册成功
				 */
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
				// On success the window is dismissed, the entered phone and password are stored
				// through SpModel, and a LoginPopWindow is opened with the same values.
				mPopupWindow.dismiss();
				SpModel.setUserName(mActivity, editusername.getText().toString());
				SpModel.setPassword(mActivity, editPwd.getText().toString());
				new LoginPopWindow(mActivity, true, editusername.getText().toString(), editPwd.getText().toString(),
						mLoginListener, configInfo);
				break;
			case 1:
				/**
				 * 帐号已存在
				 */
				ToastUtil.showShortToast(mActivity,
						MResource.getStringByString(mActivity, "game_sdk_win_register_account_phoneexist"));
				break;
			case -1111:
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));
				break;
			case -1112:
				ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
				break;
			case 2001:
			case 2002:
				ToastUtil.showShortToast(mActivity, errorinfo);
				break;
			case 2018:
				String strPosition = msg.obj.toString();
				dropdownCountrySelected(strPosition);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps the server code to a handler message: -1 and -3 become 1, 1 becomes 0, and -1111 and
	 * -1112 pass through unchanged. Any other code sends nothing, including the starting 233 that
	 * stays when the response cannot be parsed.
	 */
	private void getResultCode(String response) {
		int code = 233;
		try {
			JSONObject jsonObject = new JSONObject(response);
			code = jsonObject.getInt("code");
			// The code is assigned before this call, so a response whose code parses but has no
			// sessionid still dispatches that code.
			jsonObject.getString("sessionid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Message msg = new Message();
		switch (code) {
		case -1:
			msg.what = 1;
			mHandler.sendMessage(msg);
			break;
		case -3:
			msg.what = 1;
			mHandler.sendMessage(msg);
			break;
		case 1:
			msg.what = 0;
			mHandler.sendMessage(msg);
			break;
		case -1112:
			msg.what = -1112;
			mHandler.sendMessage(msg);
			break;
		case -1111:
			msg.what = -1111;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Each branch first clears its in-flight flag and stops the progress dialog, so a later tap
	 * can send again even when the response body is empty and nothing else happens.
	 */
	@Override
	public void onSuccess(int requestCode, Object obj) {
		switch (requestCode) {
		case MarketAPI.ACTION_REGISTER_PHONE:
			registerPhone = false;
			ProgressDialogUtil.stopLoad();
			if (obj != null && obj.toString().length() > 0) {
				try {
					// The body goes through Utils.jsonDecoder before JSON parsing; any exception
					// is only logged, so the user sees no toast.
					String strResult = Utils.jsonDecoder(obj.toString());
					getResultCode(strResult);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MarketAPI.ACTION_VERIFY_CODE:
			verifyCodeGet = false;
			ProgressDialogUtil.stopLoad();
			if (obj != null && obj.toString().length() > 0) {
				try {
					String strResult = obj.toString();
					strResult = Utils.jsonDecoder(strResult);
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						int code = jsonObject.getInt("code");
						// Only code 1 keeps the cooldown running; every other result, a null
						// decode and an exception all reset oldTime to -1 so the user can ask
						// again without waiting.
						if (code == 1) {
							// The success tip has the entered phone number appended to the
							// localized message.
							showToastTips(2001, MResource
									.getStringByString(mActivity, "game_sdk_win_account_sendsuc")
									+ editusername.getText().toString());
						} else if (code == -1) {
							oldTime = -1;
							showToastTips(2002,
								MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
						} else if (code == -2) {
							oldTime = -1;
							showToastTips(2002,
								MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
						} else if (code == -3) {
							oldTime = -1;
							showToastTips(2002,
								MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));
						} else {
							oldTime = -1;
							showToastTips(2002,
								MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
						}
					} else {
						oldTime = -1;
						showToastTips(2002,
							MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
					}
				} catch (Exception e) {
					oldTime = -1;
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the matching flag and the progress dialog without a toast; oldTime is left as it was.
	 */
	@Override
	public void onError(int requestCode, int errorCode) {
		switch (requestCode) {
		case MarketAPI.ACTION_REGISTER_PHONE:
			registerPhone = false;
			ProgressDialogUtil.stopLoad();
			break;
		case MarketAPI.ACTION_VERIFY_CODE:
			verifyCodeGet = false;
			ProgressDialogUtil.stopLoad();
			break;
		}
	}

	/**
	 * Places the dropdown just under the country field, overlapping it by 8 scaled pixels.
	 * Example: at scale 1, a field at y 200 with height 72 gives a top margin of 264.
	 */
	private void showCountryList() {
		int[] locationXY = new int[2];
		editcountry.getLocationInWindow(locationXY);
		Utils.E("location" + locationXY.toString() + "00" + locationXY[0]);
		locationXY[1] = locationXY[1] + editcountry.getHeight() - (int) (8 * scale);
		// These margins are set on the params object attached in initUI, so the new position takes
		// effect on the layout pass that follows the visibility change.
		linearCountryListParams.leftMargin = locationXY[0];
		linearCountryListParams.topMargin = locationXY[1];
		linearCountryList.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the list is already hidden.
	 */
	private void hideCountryList() {
		int visibility = linearCountryList.getVisibility();
		if (visibility == View.VISIBLE) {
			linearCountryList.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses one position for both lists: position "1" shows the second entry of countrys and stores
	 * countryCodes.get(1) in the hidden code field. countryCodes must have at least as many
	 * entries as countrys, or get throws IndexOutOfBoundsException.
	 */
	private void dropdownCountrySelected(String strPosition) {
		int position = Integer.parseInt(strPosition);
		String countryStr = countrys.get(position);
		editcountry.setText(countryStr);
		countryCode.setText(countryCodes.get(position));
		hideCountryList();
	}

	/**
	 * The adapter is set only when countrys has entries; with an empty list the dropdown stays
	 * without an adapter and shows nothing.
	 */
	private void loadData() {
		if (countrys != null && countrys.size() > 0) {
			listCountrys.setAdapter(new CountryListArrayAdapter(mActivity, 36 * scale, countrys));
		}
	}

	/**
	 * The order of these entries defines the list positions, and it must match the order of
	 * ConfigInfo.getCountryCodes.
	 */
	public final ArrayList<String> getCountries(Context context) {
		ArrayList<String> countries = new ArrayList<String>();
		countries.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
		countries.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
		return countries;
	}
}
