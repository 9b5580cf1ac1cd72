/*
 * Shows a popup form for real-name verification that takes a real name and an identity-card number
 * and submits them through MarketAPI.bindShiming, with this object as the request listener. The
 * constructor builds the widgets, lays them out in initUI and shows the window at once. A submit
 * first checks the input locally, then starts a progress dialog and sends an encoded JSON message.
 * onSuccess or onError stops the dialog and turns the server's result code into a message for
 * mHandler. mHandler shows a toast and, on success, closes the popup and reports 1 to the
 * listener. When the config flag ISOPENSHIMING is 2, the close and back callbacks keep the popup
 * open.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 实名认证
 */
public class ShiMingPopWindow implements ApiAsyncTask.ApiRequestListener {
    private GMcenter gMcenter;
    private Activity mActivity;
    /**
     * Layout sizes are in design units and are multiplied by scale when used. With a scale of 1.5
     * the popup is (int)(748*1.5)=1122 by (int)(660*1.5)=990 pixels.
     */
    private int designWidth = 748;
    private int designHeight = 660;
    private EditText editPwdRepeat;
    private Button btnRegister;
    private PopupWindow mPopupWindow;
    /**
     * Every dimension in initUI is computed as (int)(units * scale), so fractions of a pixel are
     * dropped.
     */
    private float scale;
    private EditText editname, editsfz;//真实姓名//身份证号码
    private Button clearusername, clearsfz;// 清除按钮
    private ConfigInfo configInfo;
    /**
     * These are the what-codes for mHandler. BIND_ERROR is 0, which is also the code getResultCode
     * falls back to.
     */
    private static final int BIND_ERROR = 0;//绑定失败
    private static final int BIND_SUCCESS = 200;//绑定成功
    private static final int REGISTER_EXISTED = 400;
    /**
     * This flag stops a second submission while one is pending. bindshiming sets it after sending,
     * and onSuccess and onError clear it for ACTION_SHIMING.
     */
    private boolean isRequest;
    /**
     * The listener gets OnSettingComplete(1) after a successful bind. It gets 2 when the popup is
     * closed through closewindow or the logout button.
     */
    private OnAccountManagerListener listener;

    /**
     * The widget fields are created before showWindow because initUI configures them and the text
     * watchers and click handlers refer to them. Constructing the object also displays the popup.
     */
    public ShiMingPopWindow(Activity context, OnAccountManagerListener listener) {
        mActivity = context;
        gMcenter = GMcenter.getInstance(context);
        this.listener = listener;
        // 根据屏幕实际大小进行缩放
        scale = ScreenInfo.getInstance().getScale(mActivity);
        editname = new EditText(mActivity);
        editsfz = new EditText(mActivity);
        clearusername = new Button(mActivity);
        clearsfz = new Button(mActivity);
        btnRegister = new Button(mActivity);
        showWindow();
    }

    private void showWindow() {// 显示window
        // The instanceof test fails only when mActivity is null. Nothing is shown for a null or
        // finishing activity.
        if (mActivity instanceof Activity) {
            Activity activity = mActivity;
            if (!activity.isFinishing()) {
                // A new TextView is passed as the parent view for showAtLocation.
                TextView parent = new TextView(mActivity);
                this.createPopWindow(parent);
            }
        }
    }

    /* 创建PopWindow */
    private void createPopWindow(TextView parent) {
        // The content view and popup are built only when mPopupWindow is still null, so the
        // existing instance is reused otherwise.
        if (mPopupWindow == null) {
            View contentView = initUI();
            mPopupWindow = new PopupWindow(contentView, (int) (designWidth * scale), (int) (designHeight * scale));
        }
        // 获取焦点，外部点击不消失
        mPopupWindow.setFocusable(true);
        // The popup takes focus so the edit fields can receive keyboard input. Outside touches do
        // not close it, so the only ways out are the background's close and back callbacks or the
        // logout and success paths.
        mPopupWindow.setOutsideTouchable(false);
        // 软键盘弹出时调整窗口大小
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置动画风格
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        // update() applies the settings above to the popup.
        mPopupWindow.update();
        //popupWindow隐藏时触发
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private View initUI() {
        // The close and back callbacks both check ISOPENSHIMING. When it is 2, message 6 shows the
        // "verification needed" toast and the popup stays open. Otherwise closewindow dismisses
        // and reports 2, while backbuttonclick only dismisses and does not call the listener.
        BasePopBackground bg = new BasePopBackground(mActivity, scale, false, true, true,
                new PopWindowInterface() {
                    @Override
                    public void closewindow() {
                        if (gMcenter.getConfigInfo().getISOPENSHIMING() == 2) {
                            // 强制实名时提示需要实名
                            mHandler.sendMessage(mHandler.obtainMessage(6));
                        } else {
                            mPopupWindow.dismiss();
                            listener.OnSettingComplete(2);
                        }
                    }

                    @Override
                    public void backbuttonclick() {
                        if (gMcenter.getConfigInfo().getISOPENSHIMING() == 2) {
                            // 强制实名时提示需要实名
                            mHandler.sendMessage(mHandler.obtainMessage(6));
                        } else {
                            mPopupWindow.dismiss();
                        }

                    }
                });
        // The background height matches the popup height of designHeight*scale.
        bg.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (designHeight * scale)));

        /* create title layout */
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mActivity);
        titleLayout.setLayoutParams(paramsTitle);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title sits 48 units from the top and the menu 144 units, so the title's 48-unit text
        // fits above the menu.
        paramsTitle.topMargin = (int) (48 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView mtitle = new TextView(mActivity);
        mtitle.setTextColor(Color.WHITE);
        mtitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_shiming"));
        mtitle.getPaint().setFakeBoldText(true);
        mtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        titleLayout.addView(mtitle);

        /* create menu */
        RelativeLayout.LayoutParams paramsMenu = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setLayoutParams(paramsMenu);
        menu.setOrientation(LinearLayout.VERTICAL);
        paramsMenu.topMargin = (int) (144 * scale);
        menu.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams paramsTips = new LinearLayout.LayoutParams((int) (660 * scale), LayoutParams.WRAP_CONTENT);
        paramsTips.setMargins(0, 0, 0, (int) (20 * scale));
        LinearLayout lltips = new LinearLayout(mActivity);
        lltips.setLayoutParams(paramsTips);
        lltips.setOrientation(LinearLayout.HORIZONTAL);
        lltips.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams((int) (660 * scale), LayoutParams.WRAP_CONTENT);
        TextView tips = new TextView(mActivity);
        tips.setLayoutParams(params11);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * scale);
        tips.setGravity(Gravity.CENTER_HORIZONTAL);
        tips.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_shiming_tips"));
        tips.setTextColor(Color.WHITE);
        lltips.addView(tips);

        menu.addView(lltips);

        // The name row and the ID row share this 660x72 layout parameter object.
        LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams((int) (660 * scale), (int)(72 * scale));
        RelativeLayout username = new RelativeLayout(mActivity);
        username.setLayoutParams(paramsName);

        RelativeLayout usersfz = new RelativeLayout(mActivity);
        usersfz.setLayoutParams(paramsName);

        LinearLayout.LayoutParams paramsNameTxt = new LinearLayout.LayoutParams((int) (660 * scale), (int)(72 * scale));
        paramsNameTxt.topMargin = (int) (36 * scale);

        editname.setTop((int) (20 * scale));
        editname.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpname"));
        editname.setLayoutParams(paramsNameTxt);
        editname.setSingleLine(true);
        editname.setGravity(Gravity.CENTER_VERTICAL);
        editname.setPadding((int) (24 * scale), 0, 0, 0);
        editname.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editname.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editname.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        // When the name field is emptied, its hint is set again. After each edit, the clear button
        // is shown only while the field holds text.
        editname.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() <= 0) {
                    editname.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpname"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    clearusername.setVisibility(View.GONE);
                } else {
                    clearusername.setVisibility(View.VISIBLE);
                }
            }
        });
        // The field is still empty here, so the cursor goes to position 0.
        editname.setSelection(editname.getText().length());

        RelativeLayout.LayoutParams paramsclearuser = new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        // RelativeLayout children overlap, so the 30-unit clear button sits inside the 660-unit
        // input row from x=610 to x=640, starting 15 units down.
        paramsclearuser.setMargins((int) (610 * scale), (int) (15 * scale), 0, 0);

        clearusername.setLayoutParams(paramsclearuser);
        clearusername.setVisibility(View.GONE);
        clearusername.setSingleLine(true);
        clearusername.setPadding((int) (10 * scale), (int) (10 * scale), (int) (10 * scale), (int) (10 * scale));
        clearusername.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearusername.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_clear"));
        clearusername.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editname.setText("");
                editname.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpname"));
            }
        });

        username.addView(editname);
        username.addView(clearusername);

        menu.addView(username);

        LinearLayout.LayoutParams paramserrornameshow = new LinearLayout.LayoutParams((int) (660 * scale), LayoutParams.WRAP_CONTENT);
        TextView errornameshow = new TextView(mActivity);
        errornameshow.setLayoutParams(paramserrornameshow);
        errornameshow.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        errornameshow.setText("");
        errornameshow.setTextColor(Color.rgb(200, 0, 0));

        menu.addView(errornameshow);

        LinearLayout.LayoutParams paramssfzTxt = new LinearLayout.LayoutParams((int) (660 * scale), (int)(72 * scale));
        paramssfzTxt.topMargin = (int) (36 * scale);
        editsfz.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpsfz"));
        editsfz.setText("");
        editsfz.setLayoutParams(paramssfzTxt);
        editsfz.setSingleLine(true);
        editsfz.setGravity(Gravity.CENTER_VERTICAL);
        editsfz.setPadding((int) (24 * scale), 0, 0, 0);
        editsfz.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        editsfz.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editsfz.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        // Only afterTextChanged acts: it shows the ID clear button while the field is non-empty.
        // Unlike the name field, the hint is not set again here, because the clear button sets it
        // on click.
        editsfz.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    clearsfz.setVisibility(View.GONE);
                } else {
                    clearsfz.setVisibility(View.VISIBLE);
                }
            }
        });

        RelativeLayout.LayoutParams paramssclearuser = new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
        paramssclearuser.setMargins((int) (610 * scale), (int) (15 * scale), 0, 0);

        clearsfz.setLayoutParams(paramssclearuser);
        clearsfz.setVisibility(View.GONE);
        clearsfz.setSingleLine(true);
        clearsfz.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        clearsfz.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_clear"));
        clearsfz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editsfz.setText("");
                editsfz.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpsfz"));
            }
        });

        usersfz.addView(editsfz);
        usersfz.addView(clearsfz);

        menu.addView(usersfz);

        LinearLayout.LayoutParams paramserrorusershow = new LinearLayout.LayoutParams((int) (660 * scale), LayoutParams.WRAP_CONTENT);
        TextView errorusershow = new TextView(mActivity);
        errorusershow.setLayoutParams(paramserrorusershow);
        errorusershow.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        errorusershow.setText("");
        errorusershow.setTextColor(Color.rgb(200, 0, 0));

        menu.addView(errorusershow);

        // The submit button gets a 10-unit top gap, and the logout button below it gets 30 units.
        LinearLayout.LayoutParams paramsbind = new LinearLayout.LayoutParams((int) (660 * scale), (int)(72 * scale));
        paramsbind.topMargin = (int) (10 * scale);
        btnRegister.setLayoutParams(paramsbind);
        btnRegister.setGravity(Gravity.CENTER);
        btnRegister.setPadding(0, 0, 0, 0);
        btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        btnRegister.setTextColor(Color.WHITE);
        btnRegister.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_shiming"));
        btnRegister.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed before validation. bindshiming still reads the name
                // field again itself.
                String userNameText = editname.getText().toString().trim();
                String sfzText = editsfz.getText().toString().trim();
                bindshiming(userNameText, sfzText);
            }
        });

        menu.addView(btnRegister);

        LinearLayout.LayoutParams paramsswitchname = new LinearLayout.LayoutParams((int) (660 * scale), (int)(72 * scale));
        paramsswitchname.topMargin = (int) (30 * scale);
        Button zhuxiao = new Button(mActivity);
        zhuxiao.setLayoutParams(paramsswitchname);
        zhuxiao.setGravity(Gravity.CENTER);
        zhuxiao.setPadding(0, 0, 0, 0);
        zhuxiao.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        zhuxiao.setTextColor(Color.WHITE);
        zhuxiao.setText(MResource.getStringByString(mActivity, "game_sdk_win_manage_zhuxiao"));
        zhuxiao.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));

        zhuxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is logout, checkLogin, dismiss and then listener code 2, so the
                // listener runs after the session has already been reset.
                gMcenter.logout();
                gMcenter.checkLogin();
                mPopupWindow.dismiss();
                listener.OnSettingComplete(2);
            }
        });

        menu.addView(zhuxiao);

        bg.addView(titleLayout);
        bg.addView(menu);
        return bg;
    }

    /*
     * 绑定实名
     */
    private void bindshiming(String username, String sfz) {
        // The ID number is checked first. An invalid ID shows the ID toast even when the name is
        // also empty, and the name check runs only once the ID passes.
        if (!ToolsUtil.checkSfz(sfz)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
        } else if (editname.getText().toString().trim() == null || editname.getText().toString().trim().equals("")) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
        } else {
            // While a request is pending, further taps do nothing and show no toast.
            if (!isRequest) {
                // The message built from the trimmed name, the trimmed ID and the config is passed
                // through Utils.toEncode and then URLEncoder.encode. That one-argument form uses
                // the platform default charset. The plain trimmed name is passed as the last
                // argument.
                String message = Utils.getJsonInfoByShiming("shiming", mActivity, editname.getText().toString().trim(),
                        editsfz.getText().toString().trim(), GMcenter.getConfigInfo());
                // The progress dialog started here is stopped in onSuccess or onError for
                // ACTION_SHIMING.
                ProgressDialogUtil.startLoad(mActivity, "");
                MarketAPI.bindShiming(mActivity, this, URLEncoder.encode(Utils.toEncode(message)), editname.getText().toString().trim());
                isRequest = true;
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * toasts, dismiss and listener calls run there. The what-codes are 200 for success, 0 for a
     * generic error, 4 for a name problem, 5 for an ID problem and 6 for "verification needed".
     * Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Success is the only message that closes the popup here, and it reports 1 to the
                // listener.
                case BIND_SUCCESS:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_success"));
                    mPopupWindow.dismiss();
                    listener.OnSettingComplete(1);
                    break;
                case 4:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
                    break;
                case BIND_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_error"));
                    break;
                case 5:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
                    break;
                case 6:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
                    break;
            }
        }
    };

    /**
     * The server's "code" field is mapped to a handler message: 1 becomes BIND_SUCCESS; 0, 2 and 3
     * become BIND_ERROR; 4 and 5 are passed through. Any other code sends nothing, so no toast
     * appears and the popup stays open.
     */
    private void getResultCode(String result) {
        int code = 0;
        // If the text is not JSON or has no integer "code", the JSONException is caught and code
        // stays 0. For example, a response of "ok" gives code 0, which leads to BIND_ERROR and the
        // generic error toast.
        try {
            code = new JSONObject(result).getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 1:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
                break;
            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 3:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
            case 4:
                mHandler.sendMessage(mHandler.obtainMessage(4));
                break;
            case 5:
                mHandler.sendMessage(mHandler.obtainMessage(5));
                break;
        }
    }

    @Override
    public void onSuccess(int action, Object obj) {
        // The action and the raw response object are logged before they are handled.
        Utils.E("ACTION_SHIMING  " + action + "  obj  " + obj);
        switch (action) {
            case MarketAPI.ACTION_SHIMING:
                // The pending flag is cleared and the dialog stopped before the result is parsed,
                // so the user can submit again even if the response turns out to be an error.
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                // A null response or one whose text is empty counts as a failure. Any exception
                // thrown while handling the code also leads to BIND_ERROR.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        getResultCode(obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                }
                break;
        }
    }

    @Override
    public void onError(int action, int httpStatusCode) {
        // The action and HTTP status are logged. The status does not change the outcome.
        Utils.E("ACTION_SHIMING  " + action + "  statusCode  " + httpStatusCode);
        switch (action) {
            // Every error for ACTION_SHIMING gets the same handling whatever the status code: the
            // flag is cleared, the dialog stopped and the generic error toast shown. Errors for
            // other actions are ignored.
            case MarketAPI.ACTION_SHIMING:
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));
                break;
        }
    }
}
