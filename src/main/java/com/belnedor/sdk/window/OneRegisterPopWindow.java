/*
 * Shows a centred popup that offers a generated account name and lets the player pick a password,
 * then registers the account with the server in one step. The constructor builds the input
 * widgets, initUI lays them out, and showWindow/createPopWindow display the result. Pressing the
 * register button checks the input, sends one request through MarketAPI and blocks repeat requests
 * with isRequest until onSuccess or onError reports back. The server's result code is turned into
 * a local message code and posted to mHandler, which shows a toast and, on success, saves the
 * credentials and opens LoginPopWindow.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.belnedor.sdk.util.postaction.PostAction;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener{
    private PopupWindow mPopupWindow;
    private Activity mActivity;

    private ConfigInfo configInfo;

    /**
     * True while a registration request is outstanding; register() sets it after sending and
     * onSuccess/onError clear it only for ACTION_REGISTER_ONE replies, so one press cannot start
     * two requests.
     */
    private boolean isRequest;

    private GMcenter gMcenter;

    private LoginListener mLoginListener;

    private EditText editusername;

    private EditText editPwd;

    private EditText editPwdRepeat;

    private Button clearusername;

    private Button clearpassword;

    private Button btnRegister;

    /**
     * Factor from ScreenInfo that multiplies every design-pixel size below, so the whole layout
     * grows or shrinks together.
     */
    private float scale ;

    /**
     * Popup size in design pixels; with a scale of 1.5 createPopWindow makes the window 1122 by
     * 870 pixels.
     */
    private int designWidth = 748;

    private int designHeight = 580;

    /**
     * Local message codes for mHandler, separate from the server codes handled in getResultCode:
     * server 1 maps to 200, 0 to 0 and -3 to 400.
     */
    private static final int REGISTER_SUCCESS = 200;

    private static final int REGISTER_ERROR = 0;

    private static final int REGISTER_EXISTED = 400;

    /**
     * Handler() with no Looper binds to the thread that builds this window, so toasts and popup
     * changes from the request callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_SUCCESS:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_success"));

                    // The old popup is dismissed before the entered name and password are saved
                    // and passed on to the login popup.
                    mPopupWindow.dismiss();
                    SpModel.setUserName(mActivity, editusername.getText().toString());
                    SpModel.setPassword(mActivity, editPwd.getText().toString());

                    new LoginPopWindow(mActivity, true, editusername.getText().toString(),
                            editPwd.getText().toString(), mLoginListener, configInfo);
                    break;
                case REGISTER_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_error"));
                    break;
                case REGISTER_EXISTED:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_accountexist"));
                    break;
            }
        }
    };

    /**
     * Widgets are created here, before showWindow, because initUI configures and adds these same
     * instances and the TextWatchers and click listeners refer to the fields.
     */
    public OneRegisterPopWindow(Activity mActivity, LoginListener loginListener, ConfigInfo configInfo) {
        this.mActivity = mActivity;
        this.configInfo = configInfo;
        this.gMcenter = GMcenter.getInstance(mActivity);
        this.mLoginListener = loginListener;

        // Must be set before showWindow, since both initUI and createPopWindow multiply sizes by
        // it.
        scale  = ScreenInfo.getInstance().getScale(mActivity);

        editusername = new EditText(mActivity);
        editPwd = new EditText(mActivity);
        editPwdRepeat = new EditText(mActivity);
        clearusername = new Button(mActivity);
        clearpassword = new Button(mActivity);
        btnRegister = new Button(mActivity);

        this.showWindow();
    }

    private void showWindow() {
        // Nothing is shown if the activity is finishing; the window then stays unbuilt and
        // mPopupWindow remains null.
        if (mActivity instanceof Activity && !mActivity.isFinishing()) {
            // A new TextView serves as the parent view passed to showAtLocation; with
            // Gravity.CENTER and zero offsets the popup is centred.
            TextView textview = new TextView(mActivity);
            this.createPopWindow(textview);
        }
    }

    private void createPopWindow(TextView textview) {
        // The view tree is built only once; a second call would reuse the existing popup and just
        // reapply the settings below.
        if (mPopupWindow == null) {
            View popupView = this.initUI();
            int width =  (int)(designWidth * scale);
            int height = (int)(designHeight * scale);
            mPopupWindow = new PopupWindow(popupView, width, height);
        }
        // Focusable is needed so the EditTexts can take keyboard input, and outside touches do not
        // close the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // ADJUST_RESIZE lets the window resize when the soft keyboard appears, so the input fields
        // stay reachable.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        mPopupWindow.showAtLocation(textview, Gravity.CENTER, 0, 0);
    }

    private View initUI() {

        // The close action only dismisses, while the back action also calls gMcenter.checkLogin()
        // after dismissing.
        BasePopBackground viewParent = new BasePopBackground(mActivity, scale, false, true, false, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        RelativeLayout.LayoutParams paramsRelativeLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,   (int)(580 * scale));
        viewParent.setLayoutParams(paramsRelativeLayout);

        RelativeLayout.LayoutParams paramsTitleLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout titleLayout = new LinearLayout(mActivity);
        titleLayout.setLayoutParams(paramsTitleLayout);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Title and content both sit at the top of the parent; the 48 and 144 top margins place
        // the content below the title.
        paramsTitleLayout.topMargin = (int)(48 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleTV = new TextView(mActivity);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
        titleTV.getPaint().setFakeBoldText(true);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,48 * scale);
        titleLayout.addView(titleTV);

        RelativeLayout.LayoutParams paramsContentLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(mActivity);
        contentLayout.setLayoutParams(paramsContentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        paramsContentLayout.topMargin = (int)(144 * scale);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams tipsParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParam.setMargins(0, 0, 0, (int) (20 * scale));
        LinearLayout tipsLayout = new LinearLayout(mActivity);
        tipsLayout.setLayoutParams(tipsParam);
        tipsLayout.setOrientation(LinearLayout.HORIZONTAL);
        tipsLayout.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams tipsTVParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tipsTV = new TextView(mActivity);
        tipsTV.setLayoutParams(tipsTVParam);
        tipsTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
        tipsTV.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_oneregister_tips"));
        tipsTV.setTextColor(Color.WHITE);
        tipsLayout.addView(tipsTV);
        contentLayout.addView(tipsLayout);

        LinearLayout.LayoutParams inputLayoutParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        RelativeLayout accountLayout = new RelativeLayout(mActivity);
        accountLayout.setLayoutParams(inputLayoutParam);

        RelativeLayout passwordLayout = new RelativeLayout(mActivity);
        passwordLayout.setLayoutParams(inputLayoutParam);

        LinearLayout.LayoutParams userParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        userParam.topMargin = (int) (36 * scale);

        // The generated name is "IW" plus the millisecond clock from index 8 on plus a whole
        // number from 0 to 99; for time 1700000012345 and random 42.7 this gives "IW1234542".
        String time = ""+System.currentTimeMillis();
        double random= Math.random() * 100;

        editusername.setTop((int) (20 * scale));
        editusername.setText("IW"+ time.substring(8, time.length())+(int)random);
        editusername.setLayoutParams(userParam);
        editusername.setSingleLine(true);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        editusername.setPadding((int) (24 * scale), 0, 0, 0);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editusername.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));


        // The username watcher restores the hint when the field is emptied and shows the clear
        // button only while text is present.
        editusername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() <= 0) {
                    editusername.setHint(MResource.getStringByString
                            (mActivity,"game_sdk_win_account_inpuser"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearusername.setVisibility(View.GONE);
                } else {
                    clearusername.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs after setText so the cursor starts at the end of the generated name.
        editusername.setSelection(editusername.getText().length());

        RelativeLayout.LayoutParams clearnameParam =
                new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        // The left margin places the 30-pixel clear button from 610 to 640 inside the 660-wide
        // row, and from 15 to 45 in height, at scale 1.
        clearnameParam.setMargins((int) (610 * scale), (int) (15 * scale), 0, 0);
        clearusername.setLayoutParams(clearnameParam);
        // Visible at start because the username field is pre-filled; clearpassword below starts
        // GONE because the password starts empty.
        clearusername.setVisibility(View.VISIBLE);
        clearusername.setSingleLine(true);
        clearusername.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
        clearusername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearusername.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_clear"));
        clearusername.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editusername.setText("");
                editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpuser"));
            }
        });
        accountLayout.addView(editusername);
        accountLayout.addView(clearusername);
        contentLayout.addView(accountLayout);

        LinearLayout.LayoutParams usernameErrorParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvUsernameError = new TextView(mActivity);
        tvUsernameError.setLayoutParams(usernameErrorParam);
        tvUsernameError.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        tvUsernameError.setText("");
        tvUsernameError.setTextColor(Color.rgb(200, 0, 0));
        contentLayout.addView(tvUsernameError);

        LinearLayout.LayoutParams passwordParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        passwordParam.topMargin = (int) (36 * scale);

        editPwd.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
        editPwd.setText("");
        editPwd.setLayoutParams(passwordParam);
        editPwd.setSingleLine(true);
        editPwd.setGravity(Gravity.CENTER_VERTICAL);
        editPwd.setPadding((int) (24 * scale), 0, 0, 0);

        editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName
                (mActivity, "color", "game_sdk_black")));
        editPwd.setBackgroundResource(MResource.getIdByName
                (mActivity, "drawable", "game_sdk_inputbox"));

        // Only afterTextChanged acts, toggling the password clear button with the field's length.
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearpassword.setVisibility(View.GONE);
                } else {
                    clearpassword.setVisibility(View.VISIBLE);
                }
            }
        });

        RelativeLayout.LayoutParams clearpwdParam =
                new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        clearpwdParam.setMargins((int) (610 * scale), (int) (15 * scale), 0, 0);
        clearpassword.setLayoutParams(clearpwdParam);
        clearpassword.setVisibility(View.GONE);
        clearpassword.setSingleLine(true);
        clearpassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearpassword.setBackgroundResource(MResource.getIdByName
                (mActivity, "drawable", "game_sdk_clear"));
        clearpassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which hides this button again.
                editPwd.setText("");
            }
        });
        passwordLayout.addView(editPwd);
        passwordLayout.addView(clearpassword);
        contentLayout.addView(passwordLayout);


        LinearLayout.LayoutParams pwdErrorParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvPwdError = new TextView(mActivity);
        tvPwdError.setLayoutParams(pwdErrorParam);
        tvPwdError.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        tvPwdError.setText("");

        tvPwdError.setTextColor(Color.rgb(200, 0, 0));
        contentLayout.addView(tvPwdError);


        LinearLayout.LayoutParams registerParam = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        registerParam.topMargin = (int) (10 * scale);

        btnRegister.setLayoutParams(registerParam);
        btnRegister.setGravity(Gravity.CENTER);
        btnRegister.setPadding(0, 0, 0, 0);
        btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        btnRegister.setTextColor(Color.WHITE);
        btnRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_register_register"));
        btnRegister.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        btnRegister.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Values are trimmed before validation; editPwdRepeat is passed as the third
                // value.
                register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(), editPwdRepeat.getText().toString().trim());
            }
        });
        contentLayout.addView(btnRegister);

        viewParent.addView(titleLayout);
        viewParent.addView(contentLayout);
        return viewParent;
    }

    /**
     * The account is checked first, then the password, and each failure shows its own toast and
     * returns before any network work.
     */
    private void register(String account, String pwd, String confirmPwd) {
        if (!ToolsUtil.checkAccount(account)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
            return;
        }
        if (!ToolsUtil.checkPassword(pwd)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
            return;
        }

        // While a request is outstanding further presses pass validation but send nothing.
        if (!isRequest) {
            // The payload is built from the current field text, then encoded with Utils.toEncode
            // and URL-encoded before MarketAPI.registerOne sends it with this object as listener.
            String jsonStr = Utils.getJsonInfo("reg", mActivity, editusername.getText().toString(), editPwd.getText().toString(), configInfo);
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.registerOne(mActivity, this, URLEncoder.encode(Utils.toEncode(jsonStr)));
            // Set after the send call; if registerOne throws, the flag stays false and the button
            // can retry.
            isRequest = true;
        }
    }

    @Override
    public void onSuccess(int requestAction, Object obj) {
        Utils.E("ACTION_REGISTER_ONE  "+requestAction+"  obj  "+obj);
        // 14: one-tap register request
        if(requestAction == MarketAPI.ACTION_REGISTER_ONE){
            // The guard and the loading dialog are released before the body is parsed, so a parse
            // failure still leaves the button usable.
            isRequest = false;
            ProgressDialogUtil.stopLoad();
            // A null or empty body counts as a failed registration.
            if(obj != null && obj.toString().length()> 0){
                try {
                    String data = obj.toString();
                    // The raw body is decoded with Utils.jsonDecoder before parsing; any exception
                    // there or in getResultCode is reported as REGISTER_ERROR.
                    data =  Utils.jsonDecoder(data);
                    Utils.E("ACTION_REGISTER_ONE  "+data);
                    getResultCode(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                }
            }else{
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
            }
        }
    }

    private void getResultCode(String data) {
        // Defaults give code 0 and an empty uid; if "code" parses but "uid" is missing, the catch
        // resets code to 0 so the result counts as a failure.
        int code = 0;
        String uid = "";
        try {
            JSONObject json = new JSONObject(data);
            code = json.getInt("code");
            uid =  Integer.toString(json.getInt("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
            uid = "";
            code = 0;
        }
        // Only codes 1, 0 and -3 produce a message; any other code shows nothing and leaves the
        // popup open.
        switch (code) {
            case 1://注册成功
                // The registration is recorded with PostAction under "guest" and the returned uid
                // before the success message is posted.
                PostAction.getInstance().onRegister("guest",uid,true);
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
                break;
            case 0://注册失败
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
            case -3://账号已存在
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestAction, int statusCode) {
        Utils.E("ACTION_REGISTER_ONE  "+requestAction+"  statusCode  "+statusCode);
        // 14: one-tap register request
        if(requestAction == MarketAPI.ACTION_REGISTER_ONE){
            // Clearing the flag here lets the user press register again after an error.
            isRequest = false;
            ProgressDialogUtil.stopLoad();
            mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
        }
    }
}
