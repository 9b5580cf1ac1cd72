/*
 * Shows a centred popup where the signed-in user binds a phone number or email to the account. The
 * user picks a country from a dropdown, enters an address, requests a verification code, and then
 * submits the code together with the address. The constructor builds the widgets, fills the
 * country list and opens the window. initUI lays out the form and wires its buttons to
 * getVerifyCode and toCheckVerifyCode, which call MarketAPI with this object as listener. Replies
 * return through onSuccess and onError, which clear the in-flight flags and post results to
 * mHandler; only a successful bind reports completion and dismisses the window.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.Constants;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own ApiRequestListener, so the bind request and the verify-code request both come
 * back to onSuccess and onError, told apart by requestType.
 */
public class AccountSecutitySettingPopWindow implements
		ApiAsyncTask.ApiRequestListener {
	private Context mContext;
	private OnAccountManagerListener mOnAccountManagerListener;
	private PopupWindow.OnDismissListener onDismissListener;
	private PopupWindow mPopupWindow;
	/**
	 * Multiplier from ScreenInfo that turns the design units used throughout into pixels; with
	 * scale 1.5 a 72-unit row becomes 108 px.
	 */
	private float scale;
	/**
	 * Epoch second when the last verify-code request was let through; -1 means no wait applies, so
	 * the next valid tap sends at once. Editing etName and some failed replies set it back to -1.
	 */
	private long oldTime = -1;
	private TextView currentuser;
	/**
	 * countryCode is never shown; it only stores the dial code for the chosen country, which both
	 * requests read.
	 */
	private EditText etName, countryCode;
	private EditText edittextCheckCode;
	private Button buttonOk;
	private GMcenter gMcenter;
	/**
	 * True while an accountBind request is outstanding, so repeated taps on buttonOk send nothing;
	 * both reply paths clear it.
	 */
	private boolean bindAccount;
	private boolean checkCode;
	/**
	 * Design size of the window in units; at scale 1.5 the popup is 1122 by 870 px.
	 */
	private int designWidth = 748;
	private int designHeight = 580;
	private LinearLayout linearCountryList;
	/**
	 * Kept so showCountryList can rewrite the dropdown's margins in place each time it opens.
	 */
	private RelativeLayout.LayoutParams linearCountryListParams;
	private ListView listCountrys;
	private EditText editcountry;
	private ArrayList<String> countrys;
	private ArrayList<String> countryCodes;

	/**
	 * countrys and countryCodes are read by the same list position in dropdownCountrySelected, so
	 * both must hold the same entries in the same order.
	 */
	public AccountSecutitySettingPopWindow(Context context, OnAccountManagerListener listener, PopupWindow.OnDismissListener dismissListener){
		// The widgets are created here before initUI because initUI and its listeners configure
		// and read these fields. loadData needs listCountrys and countrys set first, and
		// showWindow comes last so the layout is complete when shown.
		mContext = context;
		gMcenter = GMcenter.getInstance(context);
		onDismissListener = dismissListener;
		mOnAccountManagerListener = listener;
		ScreenInfo.getInstance();
		scale = ScreenInfo.getScale(context);

		currentuser = new TextView(mContext);
		etName = new EditText(mContext);
		edittextCheckCode = new EditText(mContext);
		buttonOk = new Button(mContext);
		currentuser.setText(gMcenter.getUsername());
		editcountry = new EditText(mContext);
		countryCode = new EditText(mContext);
		countrys = new ArrayList<String>();
		countryCodes = new ArrayList<String >();
		listCountrys = new ListView(mContext);
		linearCountryList = new LinearLayout(mContext);
		countrys =  getCountries(mContext);
		countryCodes = ConfigInfo.getCountryCodes();
		loadData();
		showWindow();
	}

	/**
	 * Posts the status and text to mHandler instead of touching views, so API callbacks can report
	 * from whatever thread calls them; the handler decides per status whether to only toast or to
	 * finish the flow.
	 */
	protected void showToastTips(int status, String text) {
		Message msg;
		msg = mHandler.obtainMessage();
		msg.what = status;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private void showWindow(){
		// Only an Activity that is not finishing hosts the popup; otherwise nothing is built or
		// shown and mPopupWindow stays null.
		if ((mContext instanceof Activity)&& !((Activity) mContext).isFinishing()){
			// This throwaway view is only the parent argument for showAtLocation; the position
			// itself comes from Gravity.CENTER with zero offsets.
			TextView view = new TextView(mContext);
			createPopWindow(view);
		}
	}

	private void createPopWindow(View anchor) {
		// Content is built once; a later call reuses the same window and only reapplies the
		// settings and listener below.
		if(mPopupWindow == null){
			View mView = initUI();

			mPopupWindow = new PopupWindow(mView, (int)(designWidth * scale), (int)(designHeight * scale));
		}

		// Focus is needed for the EditTexts to receive keyboard input. Outside touches do not
		// dismiss the window, and ADJUST_RESIZE lets the soft keyboard resize the window instead
		// of covering it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		// This hands the dismissal on to the caller's listener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});

		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

	}
	private View initUI() {
		// closewindow reports status 2 to the account listener before the window goes away, while
		// the back button only dismisses and reports nothing.
		BasePopBackground background = new BasePopBackground(mContext,scale, true, true, true,
				new PopWindowInterface() {
					@Override
					public void closewindow() {
						mPopupWindow.dismiss();
						mOnAccountManagerListener.OnSettingComplete(2);
					}
					@Override
					public void backbuttonclick() {
						mPopupWindow.dismiss();
					}
				});
		// The background is the design height of 580 units, matching the window height set in
		// createPopWindow.
		background.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(580*scale)));

		RelativeLayout.LayoutParams popLinearParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		LinearLayout  listLayout1  = new LinearLayout(mContext);
		listLayout1.setLayoutParams(popLinearParam);
		listLayout1.setOrientation(LinearLayout.HORIZONTAL);
		popLinearParam.topMargin = (int)(48*scale);
		listLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView title = new TextView(mContext);
		title.setTextColor(Color.WHITE);
		title.setText(MResource.getStringByString(mContext, "game_sdk_win_account_secset"));
		title.getPaint().setFakeBoldText(true);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);

		listLayout1.addView(title);

		// background1 is the popup's root. It stacks the form background and, added after it, the
		// country dropdown, so the dropdown draws above the form.
		RelativeLayout background1 = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams popRelativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		background1.setLayoutParams(popRelativeParam);
		popRelativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout  listLayout  = new LinearLayout(mContext);
		listLayout.setLayoutParams(popRelativeParam);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		// The 144-unit top margin puts the form below the title row, which sits at 48 units.
		popRelativeParam.topMargin = (int)(144*scale);
		listLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams((int)(660 * scale),LayoutParams.WRAP_CONTENT);
		LinearLayout  linearInner1  = new LinearLayout(mContext);
		linearInner1.setLayoutParams(linearParam);
		linearInner1.setOrientation(LinearLayout.HORIZONTAL);
		linearInner1.setGravity(Gravity.CENTER_VERTICAL);
		TextView text= new TextView(mContext);
		text.setTextColor(Color.parseColor("#047fef"));
		text.setText(MResource.getStringByString(mContext, "game_sdk_win_account_curacc"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		currentuser.setTextColor(Color.parseColor("#047fef"));
		linearInner1.addView(text);
		linearInner1.addView(currentuser);
		listLayout.addView(linearInner1);

		// The second row holds the country box, the dropdown toggle and the address field side by
		// side.
		linearParam = new LinearLayout.LayoutParams((int)(660 * scale),(int)(72 * scale));
		linearParam.topMargin = (int)(30 * scale);
		LinearLayout  linearInner2  = new LinearLayout(mContext);
		linearInner2.setLayoutParams(linearParam);
		linearInner2.setOrientation(LinearLayout.HORIZONTAL);
		linearInner2.setGravity(Gravity.TOP);
		linearInner2.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams countryBoxParam = new LinearLayout.LayoutParams((int)(196*scale),(int)(72*scale));
		LinearLayout  countryBox =  new LinearLayout(mContext);
		countryBox.setLayoutParams(countryBoxParam);
		countryBox.setOrientation(LinearLayout.HORIZONTAL);
		countryBox.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));

		linearParam = new LinearLayout.LayoutParams((int)(126 * scale),(int)(72 * scale));
		linearParam.bottomMargin = 0;
		linearParam.topMargin = 0;
		linearParam.gravity = Gravity.CENTER_VERTICAL;
		editcountry.setLayoutParams(linearParam);
		editcountry.setHint(MResource.getStringByString(mContext, "game_sdk_win_account_inpcountry"));
		editcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36*scale);
		editcountry.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		editcountry.setSingleLine(true);
		editcountry.setSingleLine(true);
		editcountry.setPadding(0, 0, 0, 0);
		editcountry.setBackground(new BitmapDrawable());
		editcountry.setGravity(Gravity.CENTER);
		// The country name cannot be typed; only a dropdown selection changes it.
		editcountry.setEnabled(false);
		editcountry.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		// It shares editcountry's size, but GONE keeps it from taking space in countryBox.
		countryCode.setLayoutParams(linearParam);
		countryCode.setVisibility(View.GONE);

		// The default label and dial code are set together, so a request made without opening the
		// list still sends a matching code. The label is the second entry returned by
		// getCountries.
		editcountry.setText(MResource.getStringByString(mContext, "game_sdk_win_account_country_dalu"));
		countryCode.setText("86");

		countryBox.addView(countryCode);
		countryBox.addView(editcountry);

		linearInner2.addView(countryBox);

		LinearLayout.LayoutParams spinnerButtonparam = new LinearLayout.LayoutParams((int)(72*scale),(int)(72*scale));
		spinnerButtonparam.gravity = Gravity.CENTER_VERTICAL;
		spinnerButtonparam.setMargins(0, 0, (int)(16*scale), 0);
		Button spinnerButton = new Button(mContext);
		spinnerButton.setTextColor(Color.GREEN);
		spinnerButton.setLayoutParams(spinnerButtonparam);
		linearInner2.addView(spinnerButton);
		spinnerButton.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_countrylist"));
		// The button toggles the dropdown; showCountryList repositions it under editcountry on
		// every open.
		spinnerButton.setOnClickListener(new View.OnClickListener() {//点击事件

			@Override
			public void onClick(View v) {
				if( linearCountryList.getVisibility() == View.VISIBLE ){
					hideCountryList();//隐藏国家列表
				}else{
					showCountryList();//显示国家列表
				}
			}
		});

		// The clear button starts GONE (see generateButton), and afterTextChanged shows it only
		// while the address field holds text.
		final Button clearNameBtn = generateButton(generateParam(30,30), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etName.setText("");
			}
		});

		LinearLayout.LayoutParams param =  new LinearLayout.LayoutParams(
				(int) (448 * scale), (int) (72 * scale));
		LinearLayout.LayoutParams paramEt = new LinearLayout.LayoutParams(
				(int) (448 * scale), (int) (72 * scale));
		LinearLayout nameBox = new LinearLayout(mContext);
		nameBox.setLayoutParams(param);
		nameBox.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox_short"));
		etName.setHint(MResource.getStringByString(mContext, "game_sdk_win_account_inpphone"));
		etName.setLayoutParams(paramEt);
		etName.setSingleLine(true);
		etName.setGravity(Gravity.CENTER_VERTICAL);
		etName.setPadding((int)(24*scale),0,0,0);
		etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		etName.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		etName.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		etName.addTextChangedListener(new TextWatcher() {//监听器
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void afterTextChanged(Editable s) {
				// Any edit of the address lifts the 60-second wait, so a changed address can
				// request a code straight away.
				oldTime = -1;
				if(s.length() > 0){
					clearNameBtn.setVisibility(View.VISIBLE);
				}
				else
					clearNameBtn.setVisibility(View.GONE);
			}

		});
		nameBox.addView(etName);
		nameBox.addView(clearNameBtn);
		linearInner2.addView(nameBox);

		linearParam = new LinearLayout.LayoutParams((int)(660 * scale),(int)(72 * scale));
		LinearLayout  linearInner3  = new LinearLayout(mContext);
		linearParam.topMargin = (int)(36 * scale);
		linearInner3.setLayoutParams(linearParam);
		linearInner3.setOrientation(LinearLayout.HORIZONTAL);
		linearInner3.setPadding(0, 0, 0, 0);
		linearInner3.setGravity(Gravity.CENTER);

		// The code row uses the Utils helpers: a 412-unit input box followed by a 232-unit
		// get-code button with a 16-unit gap.
		LinearLayout.LayoutParams param5 = Utils.generateParam(412, 72, scale);
		param5.gravity =Gravity.CENTER;
		
		LinearLayout.LayoutParams param3 = Utils.generateParam(412, 72, scale);
		LinearLayout.LayoutParams param6 = Utils.generateParam(30, 30, scale);
		param6.gravity = Gravity.CENTER_VERTICAL;
		
		LinearLayout  verifyCodeBox = new LinearLayout(mContext);
		verifyCodeBox.setLayoutParams(param5);
		verifyCodeBox.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		verifyCodeBox.setOrientation(LinearLayout.HORIZONTAL);
		
		// Clears the code field; like the address clear button, it is shown only while its field
		// has text.
		final Button clearVerifyCodeBtn = Utils.generateButton(mContext, param6, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittextCheckCode.setText("");
			}
		});
		edittextCheckCode.setHint(MResource.getStringByString(mContext, "game_sdk_win_account_inpcode"));
		edittextCheckCode.setLayoutParams(param3);
		edittextCheckCode.setSingleLine(true);
		edittextCheckCode.setGravity(Gravity.CENTER_VERTICAL);
		edittextCheckCode.setPadding((int)(24*scale),0,0,0);
		edittextCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		edittextCheckCode.setTextColor(mContext.getResources().getColor(MResource.getIdByName(mContext, "color", "game_sdk_black")));
		edittextCheckCode.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
		edittextCheckCode.addTextChangedListener(new TextWatcher() {//监听器
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearVerifyCodeBtn.setVisibility(View.VISIBLE);
				} else {
					clearVerifyCodeBtn.setVisibility(View.GONE);
				}
			}

		});
		
		verifyCodeBox.addView(edittextCheckCode);
		verifyCodeBox.addView(clearVerifyCodeBtn);
		
		linearInner3.addView(verifyCodeBox);

		LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams(
				(int) (232 * scale), (int) (72 * scale));
		param4.gravity = Gravity.CENTER;
		param4.leftMargin = (int)(16 * scale);
		LinearLayout checkCodeFrame = new LinearLayout(mContext);
		checkCodeFrame.setLayoutParams(param4);
		checkCodeFrame.setOrientation(LinearLayout.HORIZONTAL);
		checkCodeFrame.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(
				(int) (232 * scale), (int) (72 * scale));
		Button checkCodeBtn = new Button(mContext);
		checkCodeBtn.setLayoutParams(param7);
		checkCodeBtn.setText(MResource.getStringByString(mContext, "game_sdk_win_pass_getcode"));
		checkCodeBtn.setTextColor(Color.WHITE);
		checkCodeBtn.setPadding(0, 0, 0, 0);
		checkCodeBtn.getPaint().setFakeBoldText(true);
		checkCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		checkCodeBtn.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
		// Starts the verify-code flow; getVerifyCode validates the address and applies the
		// 60-second wait before anything is sent.
		checkCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerifyCode();
			}
		});
		checkCodeFrame.addView(checkCodeBtn);
		linearInner3.addView(checkCodeFrame);

		// Wraps the country/address row and the code row so they stack vertically at the shared
		// 660-unit width.
		LinearLayout.LayoutParams outsideParam = new LinearLayout.LayoutParams((int) (scale * 660), ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout outLinearLayout = new LinearLayout(mContext);
		outsideParam.gravity = Gravity.CENTER;
		outLinearLayout.setLayoutParams(outsideParam);
		outLinearLayout.setOrientation(LinearLayout.VERTICAL);

		outLinearLayout.addView(linearInner2);
		outLinearLayout.addView(linearInner3);
		
		listLayout.addView(outLinearLayout);

		linearParam = new LinearLayout.LayoutParams((int)(660 * scale),(int)(72 * scale));
		linearParam.topMargin = (int)(36 * scale);
		buttonOk.setLayoutParams(linearParam);
		buttonOk.setGravity(Gravity.CENTER);
		buttonOk.setPadding(0, 0, 0, 0);
		buttonOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
		buttonOk.setTextColor(mContext.getResources()
				.getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
		buttonOk.setText(MResource.getStringByString(mContext, "game_sdk_win_account_checkover"));
		buttonOk.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
		// Submits the code and address for binding; toCheckVerifyCode validates both fields first.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toCheckVerifyCode();
			}
		});
		listLayout.addView(buttonOk);

		LinearLayout.LayoutParams infoparam = new LinearLayout.LayoutParams((int) (660 * scale), ViewGroup.LayoutParams.WRAP_CONTENT);
		infoparam.topMargin = (int)(26 * scale);
		LinearLayout  linearInner4  = new LinearLayout(mContext);
		linearInner4.setLayoutParams(infoparam);
		linearInner4.setOrientation(LinearLayout.HORIZONTAL);
		linearInner4.setGravity(Gravity.CENTER);
		TextView text1= new TextView(mContext);
		text1.setTextColor(Color.parseColor("#047fef"));
		text1.setText(MResource.getStringByString(mContext, "game_sdk_win_account_mailinfo"));
		text1.setTextSize( TypedValue.COMPLEX_UNIT_PX,30*scale);
		linearInner4.addView(text1);
		listLayout.addView(linearInner4);

		// The dropdown is 196 units wide, the same as countryBox, so it lines up under the country
		// field; it starts GONE.
		RelativeLayout.LayoutParams linearparam =  new RelativeLayout.LayoutParams((int)(196 * scale),LayoutParams.WRAP_CONTENT);
		linearCountryListParams = linearparam;
		linearCountryList.setLayoutParams(linearparam);
		linearCountryList.setOrientation(LinearLayout.HORIZONTAL);
		linearCountryList.setGravity(Gravity.CENTER);

		linearCountryList.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_downwindow"));
		linearCountryList.setVisibility(View.GONE);

		LinearLayout.LayoutParams listparam =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		listparam.leftMargin  =(int) (15*scale);

		listCountrys.setLayoutParams(listparam);
		// A zero (transparent) cache colour hint stops the list from painting a solid colour
		// behind its rows while scrolling over the drawable background.
		listCountrys.setCacheColorHint(0);
		linearCountryList.addView(listCountrys);

		// The row position is not handled here. It is posted to mHandler as message 2018 with the
		// position as a string, and the handler looks it up in both country lists.
		listCountrys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				((TextView)view).getText();
				Message msg=new Message();
				msg.what= 2018;
				msg.obj=position+"";
				mHandler.sendMessage(msg);
			}
		});

		background.addView(listLayout1);
		background.addView(listLayout);

		background1.addView(background);
		background1.addView(linearCountryList);

		// A touch-down on the form background closes the dropdown. Returning false leaves the
		// event unconsumed, so child views still get their usual touch handling.
		background.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && v != etName) {
					hideCountryList();// 隐藏国家列表
					return false;
				}
				return false;
			}
		});
		return background1;
	}

	/**
	 * 修改账号绑定
	 */
	private void toCheckVerifyCode() {
		// Checks the trimmed code first and then the untrimmed length of the address, with one
		// toast for the first value that is missing. The trimmed code, the trimmed address and the
		// hidden dial code are sent only when no bind is already pending.
		if(TextUtils.isEmpty(edittextCheckCode.getText().toString().trim())){
			ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_codenull"));
		}else if(etName.getText().length() <= 0){
			ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_null"));
		}else{
			if(!bindAccount){
				MarketAPI.accountBind(mContext, this, gMcenter,
						edittextCheckCode.getText().toString().trim(), etName.getText().toString().trim(), countryCode.getText().toString().trim());
				bindAccount = true;
			}
		}

	}

	/**
	 * 输入手机号或电邮后，点击获取验证码，60秒内不重复请求
	 */
	private void getVerifyCode() {
		// An address that fails ToolsUtil.checkPhoneAndEmail is rejected before any timing, so
		// oldTime is left unchanged.
		if(!ToolsUtil.checkPhoneAndEmail(etName.getText().toString().trim())){
			ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_mailerr"));
		}else{
			// Times are in whole seconds. A first tap at 1000 sends and stores 1000; a tap at 1030
			// gets the wait toast because 30 < 60; a tap at 1060 or later sends and stores the new
			// time.
			long currentTime = System.currentTimeMillis()/1000;
			if (oldTime == -1){
				oldTime = currentTime;
				requestGetVerifyCode();
			}else {
				if ((System.currentTimeMillis()/1000 - oldTime) < 60){
					ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_waitsend"));
				}else {
					oldTime = currentTime;
					requestGetVerifyCode();
				}
			}
		}
	}

	private void requestGetVerifyCode(){
		// checkCode blocks a second code request while one is pending. It is cleared in onSuccess
		// and in onError for type 10. If it is still set, the tap does nothing, but
		// oldTime has already been updated.
		if(!checkCode){
			// The payload comes from Utils.getCheckCodeJsonInfo, built from the untrimmed address,
			// the session id, the literal "2" and the dial code. It is passed through
			// Utils.toEncode and then URL-encoded before being handed to verifyCodeGet2.
			MarketAPI.verifyCodeGet2(
					mContext,
					this,
					URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo(
							"checkcode", mContext, etName.getText().toString(), gMcenter.getSid(),"2",countryCode.getText().toString()))));
			checkCode = true;

		}
	}


	/**
	 * Builds a clear button with the game_sdk_clear background that starts hidden; the caller's
	 * TextWatcher toggles its visibility.
	 */
	public Button generateButton(LinearLayout.LayoutParams param,  View.OnClickListener onClickListener) {
		Button clearNameBtn = new Button(mContext);
		clearNameBtn.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_clear"));
		clearNameBtn.setLayoutParams(param);
		clearNameBtn.setVisibility(View.GONE);
		clearNameBtn.setOnClickListener(onClickListener);
		return clearNameBtn;
	}


	/**
	 * Only width and height are scaled; the 10 px side margins are raw pixels. For 30x30 at scale
	 * 1.5 the button is 45x45 px, with 10 px on each side, pinned right and vertically centred.
	 */
	public LinearLayout.LayoutParams generateParam(int width, int height){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (width * scale), (int) (height * scale));
		param.bottomMargin = 0;
		param.topMargin = 0;
		param.rightMargin = 10;
		param.leftMargin = 10;
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		return param;
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this popup, and all its cases run there.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message sent in this file carries a String in obj, including message 2018, so
			// this cast holds for all cases.
			final String message = (String) msg.obj;
			switch (msg.what) {
				// SUCCESS_BIND is the only code that ends the flow: toast, report 1, dismiss.
				case Constants.SUCCESS_BIND:
					ToastUtil.showShortToast(mContext, message);
					mOnAccountManagerListener.OnSettingComplete(1);
					mPopupWindow.dismiss();
					break;
				// Bind failures and send results only toast and keep the window open, so the user
				// can correct input and try again.
				case Constants.ERROR_BIND:
					ToastUtil.showShortToast(mContext, message);
					break;
				case Constants.SUCCESS_SEND:
				case Constants.SEND_ERROR:
					ToastUtil.showShortToast(mContext, message);
					break;
				// The position arrives as a string and is parsed back to an int in
				// dropdownCountrySelected.
				case 2018:
					dropdownCountrySelected( msg.obj.toString() );
					break;
				default:
					break;
			}
		}

	};

	@Override
	public void onSuccess(int requestType, Object response) {
		switch (requestType) {

			case MarketAPI.ACTION_ACCOUNT_BIND:
				bindAccount = false;
				ProgressDialogUtil.stopLoad();
				if(response != null && response.toString().length() > 0){
					try{
						String jsonDecoder = Utils.jsonDecoder(response.toString());
						if(jsonDecoder != null){
							JSONObject obj = new JSONObject(jsonDecoder);
							int code = obj.getInt("code");
							// Code 1 shows the bound address and sets ISCHECK to 1 on the shared
							// config. Code -2 shows the already-bound text, and any other code
							// shows the generic bind error.
							if(code == 1){
								//绑定成功
								showToastTips(Constants.SUCCESS_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_bindsuc")+etName.getText().toString().trim());
								GMcenter.getConfigInfo().setISCHECK(1);
							}else if(code == -2) {
								showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_phonebinded"));
							}else
								showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_binderr"));
						}
					}catch(Exception e){
						// A reply that cannot be parsed also resets oldTime, so the user can
						// request a fresh code without waiting 60 seconds.
						oldTime = -1;
						e.printStackTrace();
						showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_binderr"));
					}
				}else
					showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_binderr"));
				break;
			case MarketAPI.ACTION_VERIFY_CODE:
				checkCode = false;
				ProgressDialogUtil.stopLoad();
				if(response != null && response.toString().length() > 0){
					try{
						String jsonDecoder = Utils.jsonDecoder(response.toString());
						if(jsonDecoder != null){
							JSONObject obj = new JSONObject(jsonDecoder);
							int code = obj.getInt("code");
							// Code 1 toasts the address the code went to. Code -1 resets oldTime
							// and shows the already-bound text under ERROR_BIND, which the handler
							// treats as a toast only. Any other code shows the send error.
							if(code == 1){
								showToastTips(Constants.SUCCESS_SEND, MResource.getStringByString(mContext, "game_sdk_win_account_sendsuc")+etName.getText().toString());
							}else if(code == -1) {
								oldTime = -1;
								showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_phonebinded"));
							}else
								showToastTips(Constants.SEND_ERROR, MResource.getStringByString(mContext, "game_sdk_win_account_senderr"));
						}else
							showToastTips(Constants.SEND_ERROR, MResource.getStringByString(mContext, "game_sdk_win_account_senderr"));
					}catch(Exception e){
						oldTime = -1;
						e.printStackTrace();
						showToastTips(Constants.SEND_ERROR, MResource.getStringByString(mContext, "game_sdk_win_account_senderr"));
					}
				}else
					showToastTips(Constants.SEND_ERROR, MResource.getStringByString(mContext, "game_sdk_win_account_senderr"));

				break;
		}
	}

	@Override
	public void onError(int requestType, int statusCode) {
		// statusCode is not used. Each branch clears its flag and posts a generic failure toast.
		// oldTime is left as it is, so the 60-second wait still applies after a failed code
		// request.
		switch (requestType) {
			case MarketAPI.ACTION_ACCOUNT_BIND:
				bindAccount = false;
				ProgressDialogUtil.stopLoad();
				showToastTips(Constants.ERROR_BIND, MResource.getStringByString(mContext, "game_sdk_win_account_binderr"));
				break;
			case MarketAPI.ACTION_VERIFY_CODE:
				checkCode = false;
				ProgressDialogUtil.stopLoad();
				showToastTips(Constants.SEND_ERROR, MResource.getStringByString(mContext, "game_sdk_win_account_senderr"));

				break;
		}
	}

	/**
	 * Places the dropdown just under editcountry, overlapping it by 8 units. For example, with the
	 * field at y 300 in the window, a height of 108 px and scale 1.5, the top margin is 300 + 108
	 * - 12 = 396. The margins are written into the params already attached to linearCountryList,
	 * and they take effect on the layout pass that the visibility change triggers.
	 */
	private void showCountryList(){
		// 获取editcountry在窗口中的位置，列表显示在其下方
		int[] location = new int[2];
		editcountry.getLocationInWindow(location);
		location[1] = location[1]+editcountry.getHeight() - (int)(8 * scale);
		linearCountryListParams.leftMargin = location[0];
		linearCountryListParams.topMargin = location[1];
		linearCountryList.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing when the dropdown is already hidden, so touch and selection handlers can call
	 * it unconditionally.
	 */
	private void hideCountryList(){
		if( linearCountryList.getVisibility() == View.VISIBLE ){
			linearCountryList.setVisibility(View.GONE);
		}
	}

	/**
	 * The same parsed index picks both the visible label and the stored dial code; the dropdown
	 * then closes.
	 */
	private void dropdownCountrySelected(String inputString){
		editcountry.setText(countrys.get(Integer.parseInt(inputString)));
		countryCode.setText(countryCodes.get(Integer.parseInt(inputString)));
		hideCountryList();
	}

	/**
	 * The adapter is attached only when there are labels; its text size is 36 design units,
	 * converted with scale.
	 */
	private void loadData(){

		if( (countrys != null) && (countrys.size() > 0) ){
			CountryListArrayAdapter countryListArrayAdapter = new CountryListArrayAdapter(mContext, 36 * scale, countrys);
			listCountrys.setAdapter(countryListArrayAdapter);
		}
	}

	/**
	 * Returns two labels read from string resources in a fixed order. The entry at position 1 is
	 * the default that initUI shows in editcountry.
	 */
	public final ArrayList<String>getCountries(Context mContext){

		ArrayList<String> list = new ArrayList<String>();

		list.add(MResource.getStringByString(mContext, "game_sdk_win_account_country_taiwan"));
		list.add(MResource.getStringByString(mContext, "game_sdk_win_account_country_dalu"));

		return list;
	}
}
