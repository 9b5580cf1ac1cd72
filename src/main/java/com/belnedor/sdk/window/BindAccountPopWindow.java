/*
 * Shows a centered popup in which the user binds a username and password to the account that
 * GMcenter currently holds. The constructor creates every widget, reads the screen scale and shows
 * the popup at once. The bind button trims the three inputs and checks them in register.
 * requestThirdAccountBound then sends the encoded credentials through MarketAPI, with this object
 * as the listener. A reply arrives in onSuccess or onError with request code 9. A success stores
 * the credentials in shared preferences, marks GMcenter as logged in and posts to mHandler, which
 * shows a toast and dismisses the popup.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.base.info.GameInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.OnLoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为第三方账号绑定账号和密码的弹窗
 */
public class BindAccountPopWindow implements PopWindowInterface, ApiAsyncTask.ApiRequestListener, PopupWindow.OnDismissListener {

    /**
     * Created once by createPopWindow and reused if that method runs again; every close path in
     * this class (back, close, the login link, a successful bind) calls its dismiss.
     */
    private PopupWindow mPopupWindow;
    /**
     * onDismiss forwards to this only when it is non-null.
     */
    private PopupWindow.OnDismissListener onDismissListener = null;

    /**
     * Design-space size of the popup, multiplied by scale when the PopupWindow is created; with
     * scale 1.5 the window is 915 by 825 pixels.
     */
    private int designWidth = 610;
    private int designHeight = 550;
    private Activity mActivity;
    private TextView textTitle;
    /**
     * 缩放比例
     */
    private float scale;
    /**
     * linearEditText holds the username, password, agreement and bind-button rows;
     * linearShowThirdBound holds the current-account line and the bind-login button.
     */
    private LinearLayout linearEditText, linearShowThirdBound;
    /**
     * Main bind button; the agreement checkbox listener enables and disables it.
     */
    private Button button;
    private EditText editusername, editpassword1, editpassword2;

    private GMcenter gMcenter;

    /**
     * Kept by requestThirdAccountBound so that onSuccess, which runs after the asynchronous reply,
     * can write them to preferences and GMcenter.
     */
    private String userName;
    private String passWord;

    private Button boundButton;
    private TextView currentuserUUID;

    private GameInfo gameInfo;

    /**
     * Widgets are created here before showWindow because createMyUi only configures these fields.
     * scale must be read first because every size in createMyUi is multiplied by it. Showing the
     * popup is part of construction, so the activity must be able to host a window when this runs.
     */
    public BindAccountPopWindow(Activity activity) {
        this.mActivity = activity;
        gMcenter = GMcenter.getInstance(activity);
        // Must be false before showWindow, since createMyUi reads it to decide which section is
        // visible.
        mIsThirdAccount = false;

        editusername = new EditText(mActivity);
        editpassword1 = new EditText(mActivity);
        editpassword2 = new EditText(mActivity);
        button = new Button(mActivity);
        boundButton = new Button(mActivity);
        textTitle = new TextView(mActivity);
        currentuserUUID = new TextView(mActivity);
        linearEditText = new LinearLayout(mActivity);
        linearShowThirdBound = new LinearLayout(mActivity);
        scale = ScreenInfo.getInstance().getScale(mActivity);

        showWindow();
        initData();
    }

    private OnLoginListener loginListener;

    private void showWindow() {

        // When the activity is finishing, no window is created and mPopupWindow stays null.
        if (mActivity instanceof Activity && !mActivity.isFinishing()) {
            // The new TextView serves only as the anchor view passed to showAtLocation.
            View view = new TextView(mActivity);
            this.createPopWindow(view);
        }
    }

    // 快速创建windowpop
    public void createPopWindow(View popView) {

        // The view tree is built only on the first call; later calls reapply the flags and show
        // the same window again.
        if (mPopupWindow == null) {
            View popparentView = createMyUi();
            mPopupWindow = new PopupWindow(popparentView, (int) (designWidth * scale), (int) (designHeight * scale));
        }
        // Focusable lets the EditTexts receive keyboard input, and outside touches do not dismiss,
        // so the popup closes only through the dismiss calls in this class. ADJUST_RESIZE lets the
        // window shrink when the soft keyboard opens.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
        // Every dismissal is routed to onDismiss below, which passes it on to onDismissListener.
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the view tree on a BasePopBackground and places children by scaled top margins: the
     * title at 45, the input column at 115 and the third-party section at 225 design units. The
     * last two therefore occupy overlapping space, and the visibility settings at the end decide
     * which one shows.
     */
    public View createMyUi() {

        // This object is passed in as the callback argument; its backbuttonclick and closewindow
        // implementations each dismiss the popup.
        BasePopBackground baseBackground = new BasePopBackground(mActivity, scale, true, false, true, this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        baseBackground.setLayoutParams(relativeLayoutParams);

        LinearLayout linearTitleText = new LinearLayout(mActivity);
        RelativeLayout.LayoutParams linearTitleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearTitleText.setLayoutParams(linearTitleTextParams);
        linearTitleText.setOrientation(LinearLayout.HORIZONTAL);
        // The margin is set after setLayoutParams but still applies, because the view keeps a
        // reference to this same params object and reads it at layout time.
        linearTitleTextParams.topMargin = (int) (45 * scale);
        linearTitleText.setGravity(Gravity.CENTER_HORIZONTAL);

        textTitle.setTextColor(Color.WHITE);
        // The title is replaced when mIsThirdAccount is true, and boundButtonClick sets it back to
        // this text.
        textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_bindacc"));
        textTitle.getPaint().setFakeBoldText(true);
        // Sizes use COMPLEX_UNIT_PX with the design value times scale, so the text scales with the
        // popup rather than with the system font setting.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);
        linearTitleText.addView(textTitle);

        RelativeLayout.LayoutParams linearEditTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearEditText.setLayoutParams(linearEditTextParams);
        linearEditText.setOrientation(LinearLayout.VERTICAL);
        linearEditTextParams.topMargin = (int) (115 * scale);
        linearEditText.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout linearUsername = new LinearLayout(mActivity);
        // Each input row is 506 by 66 design units; with scale 0.8 that is 404 by 52 pixels after
        // the int casts truncate.
        LinearLayout.LayoutParams linearUsernameParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        linearUsername.setLayoutParams(linearUsernameParams);
        linearUsername.setOrientation(LinearLayout.HORIZONTAL);
        linearUsername.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams editusernameParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));

        editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpuser"));
        editusername.setLayoutParams(editusernameParams);
        editusername.setSingleLine(true);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        editusername.setPadding((int) (10 * scale), 0, 0, 0);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editusername.setTextColor(Color.rgb(0, 0, 0));
        editusername.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        linearUsername.addView(editusername);
        linearEditText.addView(linearUsername);

        // Both password fields share one params object, so each gets the 15-unit top margin, and
        // changing the object affects both.
        LinearLayout.LayoutParams editpasswordParams = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        editpasswordParams.topMargin = (int) (15 * scale);

        editpassword1.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
        editpassword1.setLayoutParams(editpasswordParams);
        // Combining TYPE_CLASS_TEXT with the password variation makes the field mask what is
        // typed.
        editpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editpassword1.setSingleLine(true);
        editpassword1.setGravity(Gravity.CENTER_VERTICAL);
        editpassword1.setPadding((int) (10 * scale), 0, 0, 0);
        editpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editpassword1.setTextColor(Color.rgb(0, 0, 0));
        editpassword1.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        linearEditText.addView(editpassword1);

        editpassword2.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpsurepass"));
        editpassword2.setLayoutParams(editpasswordParams);
        editpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editpassword2.setSingleLine(true);
        editpassword2.setGravity(Gravity.CENTER_VERTICAL);
        editpassword2.setPadding((int) (10 * scale), 0, 0, 0);
        editpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editpassword2.setTextColor(Color.rgb(0, 0, 0));
        editpassword2.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        linearEditText.addView(editpassword2);

        LinearLayout.LayoutParams agreementParams = new LinearLayout.LayoutParams((int) (506 * scale), LayoutParams.WRAP_CONTENT);
        agreementParams.topMargin = (int) (10 * scale);
        LinearLayout linearAgreement = new LinearLayout(mActivity);
        linearAgreement.setLayoutParams(agreementParams);
        linearAgreement.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearAgreement.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));

        CheckBox checkbox = new CheckBox(mActivity);
        checkbox.setLayoutParams(checkParams);
        // An empty BitmapDrawable removes the default check mark, so the checked state shows only
        // through the background swap in the listener below.
        checkbox.setButtonDrawable(new BitmapDrawable());
        checkbox.setPadding(0, 0, 0, 0);
        // Starts checked, so the bind button starts enabled; the listener is attached afterwards
        // and does not fire for this initial state.
        checkbox.setChecked(true);
        checkbox.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_checked"));
        checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking disables the bind button and changes its background, so register
                // cannot be reached until the box is checked again.
                if (isChecked) {
                    buttonView.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_checked"));
                    button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_longbluebutton"));
                    button.setEnabled(true);
                } else {
                    buttonView.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unchecked"));
                    button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_longbluebutton_disable"));
                    button.setEnabled(false);
                }
            }
        });

        TextView textAgreeView = new TextView(mActivity);
        textAgreeView.setTextColor(Color.rgb(0, 0, 0));
        textAgreeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        textAgreeView.setSingleLine(true);
        textAgreeView.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_agree"));

        TextView textView = new TextView(mActivity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        textView.setSingleLine(true);
        textView.setText(String.format(MResource.getStringByString(mActivity, "game_sdk_win_account_agreename"), "SAMPLEPLAY"));
        textView.setTextColor(Color.rgb(21, 125, 250));
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        linearAgreement.addView(checkbox);
        linearAgreement.addView(textAgreeView);
        linearAgreement.addView(textView);
        linearEditText.addView(linearAgreement);

        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams((int) (506 * scale), LayoutParams.WRAP_CONTENT);
        registerParams.topMargin = (int) (5 * scale);
        LinearLayout linearRegister = new LinearLayout(mActivity);
        linearRegister.setLayoutParams(registerParams);
        linearRegister.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearRegister.setOrientation(LinearLayout.HORIZONTAL);

        TextView textRegisterView = new TextView(mActivity);
        textRegisterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * scale);
        textRegisterView.setSingleLine(true);
        textRegisterView.setText(String.format(MResource.getStringByString(mActivity, "game_sdk_win_account_alredyreg"), "SAMPLEPLAY"));
        textRegisterView.setTextColor(Color.rgb(21, 125, 250));
        textRegisterView.setPadding(0, 0, 5, 0);
        // Hands control to GMcenter's login check and closes this popup; the dismiss also reaches
        // onDismiss and the external listener.
        textRegisterView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gMcenter.checkLogin();
                mPopupWindow.dismiss();
            }
        });

        linearRegister.addView(textRegisterView);

        // The button is 513 design units wide, slightly wider than the 506-unit inputs above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        layoutParams.topMargin = (int) (15 * scale);

        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        button.setTextColor(Color.WHITE);
        button.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_bind"));
        button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps between inputbox2_click on press and inputbox2 on release as pressed
                // feedback.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
                }
                // Returning false leaves the event unconsumed, so normal click handling still runs
                // and onClick fires.
                return false;
            }
        });

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Values are trimmed, so surrounding spaces never reach validation or the server;
                // these locals shadow the userName field, which is only set later in
                // requestThirdAccountBound.
                String userName = editusername.getText().toString().trim();
                String passWord1 = editpassword1.getText().toString().trim();
                String passWord2 = editpassword2.getText().toString().trim();

                register(userName, passWord1, passWord2);
            }
        });
        linearEditText.addView(button);

        // ------------------显示第三方登录账号------------------

        RelativeLayout.LayoutParams linearShowThirdBoundParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearShowThirdBound.setLayoutParams(linearShowThirdBoundParams);
        linearShowThirdBound.setOrientation(LinearLayout.VERTICAL);
        linearShowThirdBoundParams.topMargin = (int) (225 * scale);
        linearShowThirdBound.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout linearCurrentUsername = new LinearLayout(mActivity);
        LinearLayout.LayoutParams linearCurrentUsernameParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (56 * scale));
        linearCurrentUsername.setLayoutParams(linearCurrentUsernameParams);
        linearCurrentUsername.setOrientation(LinearLayout.HORIZONTAL);
        linearCurrentUsername.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView currentuserUUID = new TextView(mActivity);
        currentuserUUID.setTextColor(Color.rgb(0, 0, 0));
        // The label text is concatenated with gMcenter.getUsername() once, while the UI is built,
        // so a later username change does not update it.
        currentuserUUID.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc") + gMcenter.getUsername());
        currentuserUUID.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);

        linearCurrentUsername.addView(currentuserUUID);

        linearShowThirdBound.addView(linearCurrentUsername);

        LinearLayout.LayoutParams layoutBindPhoneParams = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        boundButton.setLayoutParams(layoutBindPhoneParams);
        boundButton.setGravity(Gravity.CENTER);
        boundButton.setPadding(0, 0, 0, 0);
        boundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        boundButton.setTextColor(Color.WHITE);
        boundButton.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_bindloginacc"));
        boundButton.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        boundButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press and release background swap as on the bind button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
                }
                return false;
            }
        });

        boundButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches the popup from the current-account view to the input column.
                boundButtonClick();
            }
        });

        linearShowThirdBound.addView(boundButton);

        // ---------------------------END--------------------------

        baseBackground.addView(linearTitleText);
        // Read once while building; because the constructor sets it to false before showWindow,
        // the constructor path always takes the else branch.
        if (mIsThirdAccount) {
            textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_manage"));
            // 显示第三方登录账号绑定
            linearEditText.setVisibility(View.VISIBLE);
        } else {
            linearShowThirdBound.setVisibility(View.GONE);
            linearEditText.setVisibility(View.VISIBLE);
        }

        // RelativeLayout draws children in the order they are added, so linearShowThirdBound,
        // added last, draws above linearEditText where they overlap.
        baseBackground.addView(linearEditText);
        baseBackground.addView(linearShowThirdBound);
        return baseBackground;
    }

    /**
     * Checks the account, then the password, then the confirmation, and stops at the first failure
     * with a toast, so one click shows at most one message. Example: if both ToolsUtil checks
     * accept the input but the fields hold secret1 and secret2, equals fails and only the
     * passsureinfo toast appears.
     */
    private void register(String userName, String passWord1, String passWord2) {

        if (!ToolsUtil.checkAccount(userName)) {
            // 账号错误，提示重新输入
            TipToast.getToast(mActivity).show(MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
            return;
        } else {
            if (!ToolsUtil.checkPassword(passWord1)) {
                // 密码错误，提示重新输入
                TipToast.getToast(mActivity).show(MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
                return;
            } else {
                // Both values were trimmed in onClick, so "pw " and "pw" count as equal here.
                if (!passWord1.equals(passWord2)) {
                    // 确认密码错误，提示重新输入
                    TipToast.getToast(mActivity).show(MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
                    return;
                }
            }
        }

        // 第三方账号绑定
        requestThirdAccountBound(userName, passWord1);
    }

    private boolean mIsThirdAccount = false;

    /**
     * Restores the bind title and swaps visibility so that the input column shows and the
     * third-party section is gone; nothing in this class switches back.
     */
    private void boundButtonClick() {
        textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_bindacc"));
        // 第三方登录账号绑定
        linearShowThirdBound.setVisibility(View.GONE);
        linearEditText.setVisibility(View.VISIBLE);
    }

    private void requestQuickLoginRegister(String userName, String passWord1) {
    }

    /**
     * onSuccess and onError act only when the reply carries this code.
     */
    private static final int THIRD_ACCOUNT_BIND_REQUEST = 9;

    /**
     * 第三方绑定
     */
    private void requestThirdAccountBound(String userName, String passWord1) {
        // These fields are written on every call, before the pending-request check, so onSuccess
        // stores the values from the most recent call.
        this.userName = userName;
        this.passWord = passWord1;
        JSONObject object = new JSONObject();
        try {
            object.put("username", this.userName);
            object.put("password", this.passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // accountThirdBind guards against duplicate requests: it is set after sending and cleared
        // in onSuccess or onError, so repeated clicks send only one request until a reply arrives.
        if (accountThirdBind == false) {
            // The JSON string goes through Utils.toEncode and is sent along with the session id
            // from gMcenter.getSid().
            MarketAPI.accountThirdBind(mActivity, this, gMcenter.getSid(), Utils.toEncode(object.toString()));
            accountThirdBind = true;
        }
    }

    /**
     * Defaults to false; it is true while a bind request is waiting for a reply.
     */
    private boolean accountThirdBind;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this popup;
     * posting through it hands the toast and the dismiss to that thread.
     */
    protected final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String textTips = (String) msg.obj;
            // A what of -1 shows the server message as an ordinary toast and keeps the popup open
            // for another try; 1 shows it at the top and closes the popup; other values do
            // nothing.
            switch (msg.what) {
            case -1:
                TipToast.getToast(mActivity).show(textTips);
                break;

            case 1:

                TipToast.getToast(mActivity).showAtTop(textTips);
                mPopupWindow.dismiss();
                break;
            }
        }
    };

    /**
     * Builds a message in the shape the handler expects: what selects the case and obj carries the
     * toast text.
     */
    protected void showToastTips(int what, String toastTips) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = toastTips;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDismiss() {
        // PopupWindow calls this for every dismissal, including those made inside this class.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void backbuttonclick() {
        // Both this and closewindow only dismiss the popup, which then reaches onDismiss.
        mPopupWindow.dismiss();

    }

    @Override
    public void closewindow() {
        mPopupWindow.dismiss();
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        // Clears the guard flag and the progress dialog before looking at the body, so both happen
        // even when the body is empty or fails to parse.
        if (requestCode == THIRD_ACCOUNT_BIND_REQUEST) {
            accountThirdBind = false;
            // 取消加载进度条
            ProgressDialogUtil.stopLoad();

            JSONObject jsonObject = null;
            // A null or empty response ends here with no toast, and the popup stays open.
            if (response != null && response.toString().length() > 0) {
                try {
                    // 解码
                    String json = Utils.jsonDecoder(response.toString());

                    jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {

                        // 绑定成功，在sharepreferences中记录这次的账号和密码
                        SharedPreferences.Editor editor = mActivity.getSharedPreferences("abc", Context.MODE_PRIVATE).edit();
                        editor.putString("u", this.userName);
                        editor.putString("p" + this.userName, this.passWord);
                        editor.putString("logintype", "1");
                        // 提交
                        editor.commit();
                        // GMcenter switches to logged in with this username and login type 1,
                        // matching the values just stored.
                        gMcenter.setIsLogin(1);
                        gMcenter.setUsername(this.userName);
                        gMcenter.setLoginType("1");

                        Message msg = new Message();
                        msg.what = 1;
                        // The server's msg text becomes the toast text, and what 1 makes the
                        // handler dismiss the popup.
                        msg.obj = jsonObject.getString("msg");
                        mHandler.sendMessage(msg);

                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.obj = jsonObject.getString("msg");
                        mHandler.sendMessage(msg);

                    }

                } catch (Exception e) {
                    // Any decode, parse or missing-key failure is only printed; no toast appears
                    // and the popup stays open.
                    e.printStackTrace();

                }
            }
        }
    }

    private void requestRegistMember() {
    }

    @Override
    public void onError(int requestCode, int errorStatus) {
        // Clears the guard flag and the progress dialog so the user can retry; errorStatus is not
        // shown to the user.
        if (requestCode == THIRD_ACCOUNT_BIND_REQUEST) {
            accountThirdBind = false;
            // 取消加载进度条
            ProgressDialogUtil.stopLoad();
        }
    }

    private void initData() {
    }
}
