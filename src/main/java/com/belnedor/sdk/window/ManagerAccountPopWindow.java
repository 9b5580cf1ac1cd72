/*
 * Builds and shows a code-drawn account-management popup, sized from a 610 by 550 design scaled by
 * the screen factor, and swaps it for a change-password popup held by the same object. The
 * constructor builds the account view and shows it at once. Each screen switch dismisses the
 * current PopupWindow, nulls mPopupWindow, and shows the target view in a fresh window through
 * showWindow. The password form sends its request through MarketAPI with this object as listener,
 * and onSuccess decodes the reply and posts a toast through mHandler. On a successful change, the
 * handler clears saved passwords and logs out.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.PropertiesInfo;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Implements the request listener so MarketAPI.pwdChange can report back through onSuccess and
 * onError on this object.
 */
public class ManagerAccountPopWindow implements ApiAsyncTask.ApiRequestListener {

    /**
     * 0 while the account view is in front and 1 after the change-password row is tapped;
     * backToAccountManagerState and the password screen's back button set it to 0 again.
     */
    private int windowType = 0;
    private OnAccountManagerListener accountManagerListener;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Replaced on every screen switch. createPopWindow only builds a window when this is null, so
     * switch code nulls it first to get a window that wraps the other view.
     */
    private PopupWindow mPopupWindow;
    private Context mContext;
    /**
     * Every pixel size in this class is a design value times this factor; with scale 1.5 the
     * 513-wide rows become (int) 769.5 = 769 pixels.
     */
    private float scale;
    private TextView currentuser;
    private GMcenter gMcenter;
    private PropertiesInfo propertiesInfo;
    /**
     * Popup size in design units; with scale 2.0 the window is 1220 by 1100 pixels.
     */
    private int designWidth = 610;
    private int designHeight = 550;
    // 修改密码
    private TextView changepassword_currentuser;
    private EditText changepassword_oldpassword;
    private EditText changepassword_neweditpassword1;
    private EditText changepassword_neweditpassword2;
    private Button changepassword_button;
    /**
     * Each screen's view is built once and then reused. Because the password fields are the same
     * EditText objects, their text survives going back to the account view and returning.
     */
    private View accountManagerView;
    private View changePasswordView;
    /**
     * True while a change request is in flight. requestChangePassword sends nothing while it is
     * set, and both onSuccess and onError clear it for ACTION_PWD_CHANGE.
     */
    private boolean pwdChange;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * toasts and dismissal posted by showToastTips run there whatever thread delivers the reply.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the sender; showToastTips always puts a String in obj.
            String message = (String) msg.obj;
            switch (msg.what) {
                case 2002://错误提示
                    ToastUtil.showShortToast(mContext, message);
                    break;
                case 2001://成功提示
                    ToastUtil.showShortToast(mContext, message);
                    // The popup is dismissed before preferences are edited and logout runs, so the
                    // form is gone when the session ends.
                    mPopupWindow.dismiss();
                    // 密码已修改：清除本地保存的密码并注销
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The user's "p" entry is cleared. The per-user "password_" entries below are
                    // cleared only where the saved "username_" at the same index matches the
                    // current user. The loop covers indexes 0 to userrnums - 1, and a missing
                    // count of 0 skips it.
                    editor.putString("p" + gMcenter.getUsername(), "");
                    int userCount = sharedPreferences.getInt("userrnums", 0);
                    for (int i = 0; i < userCount; i++) {
                        if (sharedPreferences.getString("username_" + i, null)
                                .equals(gMcenter.getUsername())) {
                            editor.putString("password_" + i, "");
                        }
                    }
                    // commit writes synchronously, so the cleared password entries are stored
                    // before gMcenter.logout runs.
                    editor.commit();
                    gMcenter.logout();

                default:
                    break;

            }
        }
    };

    /**
     * Posts instead of toasting directly, so onSuccess can hand results to the handler's thread.
     * Type 2001 takes the success branch, 2002 the error branch, and any other value does nothing.
     */
    protected void showToastTips(int type, String str) {
        Message msg = mHandler.obtainMessage();
        msg.what = type;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    /**
     * The shared widgets are created before initUI, because initUI adds currentuser to its layout
     * and createChangePasswordUi later adds the changepassword_ fields and button. Building and
     * showing the view here makes the popup appear as soon as the object is constructed.
     */
    public ManagerAccountPopWindow(Context context, OnAccountManagerListener accountManagerListener, PopupWindow.OnDismissListener dismissListener) {
        mContext = context;

        gMcenter = GMcenter.getInstance(context);
        this.accountManagerListener = accountManagerListener;
        this.dismissListener = dismissListener;
        ScreenInfo.getInstance();
        scale = ScreenInfo.getScale(mContext);
        currentuser = new TextView(mContext);
        changepassword_currentuser = new TextView(mContext);
        changepassword_oldpassword = new EditText(mContext);
        changepassword_neweditpassword1 = new EditText(mContext);
        changepassword_neweditpassword2 = new EditText(mContext);
        changepassword_button = new Button(mContext);
        if (propertiesInfo != null) {
            String u = propertiesInfo.username;
            currentuser.setText(u);
            changepassword_currentuser.setText(u);
        }
        accountManagerView = initUI();
        showWindow(accountManagerView);
    }

    private void showWindow(View view) {
        // A popup needs an Activity window. With any other context, or with a finishing Activity,
        // the view is built but nothing is shown and mPopupWindow is left as it was.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            // A new TextView is passed only as the anchor argument for showAtLocation, which
            // centres the window on screen.
            createPopWindow(new TextView(mContext), view);
        }
    }

    private void createPopWindow(TextView textView, View view) {
        // An existing window is kept and re-shown. Switch code sets the field to null first so
        // that a new window is sized around the other view.
        if (mPopupWindow == null) {

            mPopupWindow = new PopupWindow(view, (int) (scale * designWidth), (int) (scale * designHeight));
        }
        // A focusable popup is needed for the EditText fields to take keyboard input; with outside
        // touch off, taps outside the window do not dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // Lets the popup resize when the soft keyboard opens, so the password fields stay
        // reachable.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupWindow.update();
        //设置窗口的位置
        mPopupWindow.showAtLocation(textView, Gravity.CENTER, 0, 0);

    }

    /**
     * Returns the account screen inside a BasePopBackground whose close handler depends on
     * windowType. At 1 it returns to the account view through backToAccountManagerState; otherwise
     * it dismisses the window and tells the caller's dismiss listener.
     */
    private View initUI() {
        BasePopBackground basePopBackground = new BasePopBackground(mContext, scale, true, false, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                if (windowType == 1) {
                    backToAccountManagerState();
                } else {
                    mPopupWindow.dismiss();
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            }

            @Override
            public void backbuttonclick() {
            }
        });
        LayoutParams fllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        basePopBackground.setLayoutParams(fllp);
        android.widget.RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title sits 50 design units from the top and the content 138, so at scale 1 the
        // content starts 88 pixels below the top of the title.
        titleParams.topMargin = (int) (50 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleText = new TextView(mContext);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mContext, "game_sdk_win_account_manage"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(0, scale * 35);

        titleLayout.addView(titleText);

        android.widget.RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout centerlinearlayout = new LinearLayout(mContext);
        centerlinearlayout.setLayoutParams(cllp);
        centerlinearlayout.setOrientation(LinearLayout.VERTICAL);
        cllp.topMargin = (int) (138 * scale);
        centerlinearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams contentlpwrap = new LinearLayout.LayoutParams((int) (513 * scale), LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(contentlpwrap);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView accountLabel = new TextView(mContext);
        accountLabel.setTextColor(Color.parseColor("#047fef"));
        // The caption and gMcenter.getUsername() are joined in this label, so the account name is
        // shown from the session here.
        accountLabel.setText(MResource.getStringByString(mContext, "game_sdk_win_account_curacc") + gMcenter.getUsername());
        accountLabel.setTextSize(0, 26 * scale);
        layout.addView(accountLabel);

        layout.addView(currentuser);
        centerlinearlayout.addView(layout);

        // Each row is 513 by 65 units. The 460-wide label plus the 24-wide arrow use 484 of them,
        // which leaves 29 units to spare.
        LinearLayout.LayoutParams llpp = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        llpp.topMargin = (int) (20 * scale);
        LinearLayout changePasswordRow = new LinearLayout(mContext);
        changePasswordRow.setLayoutParams(llpp);
        changePasswordRow.setOrientation(LinearLayout.HORIZONTAL);
        changePasswordRow.setGravity(Gravity.CENTER_VERTICAL);
        changePasswordRow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        LinearLayout.LayoutParams llp23 = new LinearLayout.LayoutParams((int) (460 * scale), LayoutParams.WRAP_CONTENT);
        TextView pView = new TextView(mContext);
        pView.setTextColor(Color.WHITE);
        pView.setLayoutParams(llp23);
        pView.setTextSize(0, 26 * scale);
        pView.setPadding((int) (12 * scale), 0, 0, 0);
        pView.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_editpass"));

        LinearLayout.LayoutParams llpim2 = new LinearLayout.LayoutParams((int) (24 * scale), (int) (41 * scale));
        Button pbtn = new Button(mContext);
        pbtn.setLayoutParams(llpim2);
        pbtn.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_rightarrow"));
        changePasswordRow.addView(pView);
        changePasswordRow.addView(pbtn);
        // The listener is on the whole row, so a tap on the label area opens the password screen.
        changePasswordRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before switching so that windowType tells the close handlers which screen is
                // in front.
                windowType = 1;
                // Built lazily on the first tap and reused on later taps.
                if (changePasswordView == null) {
                    changePasswordView = createChangePasswordUi();
                }
                // Dismissing and nulling the window makes createPopWindow build a new one around
                // changePasswordView instead of re-showing the window that holds the account view.
                mPopupWindow.dismiss();
                mPopupWindow = null;
                showWindow(changePasswordView);
            }
        });
        centerlinearlayout.addView(changePasswordRow);

        LinearLayout.LayoutParams llp22 = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        llp22.topMargin = (int) (15 * scale);
        LinearLayout securityRow = new LinearLayout(mContext);
        securityRow.setLayoutParams(llp22);
        securityRow.setOrientation(LinearLayout.HORIZONTAL);
        securityRow.setGravity(Gravity.CENTER_VERTICAL);
        securityRow.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        TextView p2View = new TextView(mContext);
        p2View.setTextColor(Color.WHITE);
        p2View.setLayoutParams(llp23);
        p2View.setTextSize(0, 26 * scale);
        p2View.setPadding((int) (12 * scale), 0, 0, 0);
        p2View.setText(MResource.getStringByString(mContext, "game_sdk_win_account_secset"));

        Button pbtn2 = new Button(mContext);
        pbtn2.setLayoutParams(llpim2);
        pbtn2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_rightarrow"));
        securityRow.addView(p2View);
        securityRow.addView(pbtn2);
        securityRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The window is hidden but mPopupWindow keeps it; backToAccountManagerState later
                // dismisses it if it is still showing and nulls it before showing the account view
                // again.
                mPopupWindow.dismiss();
                // When the security window is dismissed, its listener brings this account view
                // back.
                new AccountSecutitySettingPopWindow(mContext, accountManagerListener, new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backToAccountManagerState();
                    }
                });
            }
        });
        // The security row gets its listener in every case but joins the layout only when ISCHECK
        // is not 1, so it is hidden when ISCHECK is 1.
        if (GMcenter.getConfigInfo().getISCHECK() != 1) {
            centerlinearlayout.addView(securityRow);
        }

        LinearLayout.LayoutParams llpin = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        llpin.topMargin = (int) (27 * scale);
        LinearLayout layoutin = new LinearLayout(mContext);
        layoutin.setLayoutParams(llpin);
        layoutin.setOrientation(LinearLayout.VERTICAL);
        layoutin.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams llpimi = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        Button logoutButton = new Button(mContext);
        logoutButton.setLayoutParams(llpimi);
        logoutButton.setPadding(0, 0, 0, 0);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextSize(0, 30 * scale);
        logoutButton.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        logoutButton.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
        logoutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout needs confirmation first; nothing changes until OK is pressed.
                showLogoutAlertDialog();
            }
        });
        logoutButton.getPaint().setFakeBoldText(true);

        logoutButton.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiao"));
        layoutin.addView(logoutButton);
        centerlinearlayout.addView(layoutin);
        basePopBackground.addView(titleLayout);
        basePopBackground.addView(centerlinearlayout);
        return basePopBackground;
    }

    /**
     * Resets windowType, builds the account view only if none is cached, tears down any current
     * window, and shows the cached view in a new one. It is called by the account close handler in
     * password mode and by the security window's dismiss listener.
     */
    protected void backToAccountManagerState() {
        windowType = 0;
        if (accountManagerView == null) {
            accountManagerView = initUI();
        }
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        showWindow(accountManagerView);
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. Example: an empty old
     * password shows the old-password toast even when the new entries differ. Example: new entries
     * " abc1 " and "abc1" compare equal after trim, so only the pending flag can block the
     * request. Example: if checkPassword accepts the first new entry but the second differs, the
     * confirm toast is shown.
     */
    protected void requestChangePassword() {
        String oldpwd = changepassword_oldpassword.getText().toString().trim();
        String newpwd1 = changepassword_neweditpassword1.getText().toString().trim();
        String newpwd2 = changepassword_neweditpassword2.getText().toString().trim();
        if (TextUtils.isEmpty(oldpwd)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_manage_oldpass"));
        } else if (!ToolsUtil.checkPassword(newpwd1)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_manage_newpass"));
        } else if (!newpwd1.equals(newpwd2)) {
            ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_account_passsureinfo"));
        } else if (!pwdChange) {
            // The numeric app id is turned into a String by joining it to an empty string. Both
            // new-password entries are sent, along with the session id.
            MarketAPI.pwdChange(mContext, this, "" + GMcenter.getConfigInfo().getAPPID(), oldpwd, newpwd1, newpwd2, gMcenter.getSid());
            pwdChange = true;
        }
    }

    /**
     * Called once from the account view and cached in changePasswordView. Close dismisses the
     * window and tells the caller's dismiss listener. Back rebuilds the account view if needed and
     * shows it in a new window.
     */
    protected View createChangePasswordUi() {
        final BasePopBackground bg = new BasePopBackground(mContext, scale, true, true, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                //若是有关闭按钮，就先关闭
                if (mPopupWindow != null) {
                    // The window may be null or already hidden by the time close is pressed, so
                    // both are checked before dismissing.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void backbuttonclick() {
                // Resetting windowType makes the account view's close handler dismiss the window
                // instead of trying to return to the account view.
                windowType = 0;
                if (accountManagerView == null) {
                    accountManagerView = initUI();
                }
                //若是有关闭按钮，就先关闭
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = null;
                }
                showWindow(accountManagerView);
            }
        });
        LayoutParams fllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bg.setLayoutParams(fllp);

        android.widget.RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setLayoutParams(titleParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleParams.topMargin = (int) (50 * scale);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView titleText = new TextView(mContext);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mContext, "game_sdk_win_manage_editpass"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(0, 35 * scale);

        titleLayout.addView(titleText);


        android.widget.RelativeLayout.LayoutParams cllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout centerlinearlayout = new LinearLayout(mContext);
        centerlinearlayout.setLayoutParams(cllp);
        centerlinearlayout.setOrientation(LinearLayout.VERTICAL);
        // Content starts at 120 units here, against 138 on the account screen, which leaves room
        // for three inputs and the save button.
        cllp.topMargin = (int) (120 * scale);
        centerlinearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams contentlpwrap = new LinearLayout.LayoutParams((int) (513 * scale), LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setLayoutParams(contentlpwrap);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView accountLabel = new TextView(mContext);
        accountLabel.setTextColor(Color.parseColor("#047fef"));
        accountLabel.setText(MResource.getStringByString(mContext, "game_sdk_win_account_curacc") + gMcenter.getUsername());
        accountLabel.setTextSize(0, 26 * scale);
        // This TextView is styled here in the same blue and size as the caption beside it.
        changepassword_currentuser.setTextColor(Color.parseColor("#047fef"));
        changepassword_currentuser.setTextSize(0, 26 * scale);
        layout.addView(accountLabel);
        layout.addView(changepassword_currentuser);
        centerlinearlayout.addView(layout);

        // The inputs are 506 by 66 units, slightly narrower than the 513-wide save button.
        LinearLayout.LayoutParams llp22 = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        llp22.topMargin = (int) (20 * scale);
        changepassword_oldpassword.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpoldpass"));
        changepassword_oldpassword.setLayoutParams(llp22);
        // All three password fields get this same input type and single-line setting, so they
        // behave alike.
        changepassword_oldpassword.setInputType(129);
        // 设置为单行输入
        changepassword_oldpassword.setSingleLine(true);
        changepassword_oldpassword.setTextColor(MResource.getIdByName(mContext, "color", "game_sdk_black"));
        changepassword_oldpassword.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
        changepassword_oldpassword.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_oldpassword.setPadding((int) (10 * scale), 0, 0, 0);
        changepassword_oldpassword.setTextSize(0, 26 * scale);
        centerlinearlayout.addView(changepassword_oldpassword);

        // This layout object is shared by both new-password fields, so each gets the 15-unit top
        // margin.
        LinearLayout.LayoutParams llpim2 = new LinearLayout.LayoutParams((int) (506 * scale), (int) (66 * scale));
        llpim2.topMargin = (int) (15 * scale);
        changepassword_neweditpassword1.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpnewpass"));
        changepassword_neweditpassword1.setLayoutParams(llpim2);
        changepassword_neweditpassword1.setInputType(129);
        // 设置为单行输入
        changepassword_neweditpassword1.setSingleLine(true);
        changepassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
        changepassword_neweditpassword1.setTextSize(0, 26 * scale);
        changepassword_neweditpassword1.setTextColor(MResource.getIdByName(mContext, "color", "game_sdk_black"));
        changepassword_neweditpassword1.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
        centerlinearlayout.addView(changepassword_neweditpassword1);

        // Uses the same layout parameters as the first new-password field, so the two fields line
        // up with equal spacing.
        changepassword_neweditpassword2.setHint(MResource.getStringByString(mContext, "game_sdk_win_manage_inpsurenewpass"));
        changepassword_neweditpassword2.setLayoutParams(llpim2);
        changepassword_neweditpassword2.setInputType(129);
        // 设置为单行输入
        changepassword_neweditpassword2.setSingleLine(true);
        changepassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
        changepassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
        changepassword_neweditpassword2.setTextSize(0, 26 * scale);
        changepassword_neweditpassword2.setTextColor(MResource.getIdByName(mContext, "color", "game_sdk_black"));
        changepassword_neweditpassword2.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox"));
        centerlinearlayout.addView(changepassword_neweditpassword2);

        LinearLayout.LayoutParams llp23 = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        // A 35-unit gap separates the last input from the save button.
        llp23.topMargin = (int) (35 * scale);
        changepassword_button.setLayoutParams(llp23);
        changepassword_button.setGravity(Gravity.CENTER);
        changepassword_button.setPadding(0, 0, 0, 0);
        changepassword_button.setTextSize(0, 30 * scale);
        changepassword_button.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
        changepassword_button.setText(MResource.getStringByString(mContext, "game_sdk_win_pass_save"));
        changepassword_button.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_inputbox2"));
        changepassword_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only validates and sends the request; the result comes back later
                // through onSuccess or onError.
                requestChangePassword();

            }
        });
        centerlinearlayout.addView(changepassword_button);

        bg.addView(titleLayout);
        bg.addView(centerlinearlayout);
        return bg;
    }

    /**
     * Shows a confirm dialog. OK marks the session logged out, hides the popup and calls logout.
     * Cancel leaves the account popup open. Saved passwords are not cleared on this path.
     */
    private void showLogoutAlertDialog() {
        AlertDialogPopWindow alertDialog = new AlertDialogPopWindow(mContext);
        alertDialog.setTitle(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiao2"));

        alertDialog.setMessage(MResource.getStringByString(mContext, "game_sdk_win_manage_zhuxiaoinfo"));
        alertDialog.setOnClickListener(new AlertDialogPopWindow.DialogClickListener() {

            @Override
            public void ClickOk() {
                // The login flag is cleared before the popup is hidden and logout is called.
                gMcenter.setIsLogin(0);
                mPopupWindow.dismiss();
                gMcenter.logout();
            }

            @Override
            public void ClickCancel() {

            }
        });
        alertDialog.show();
    }


    @Override
    public void onSuccess(int order, Object obj) {
        switch (order) {
            case MarketAPI.ACTION_PWD_CHANGE:
                pwdChange = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String value = Utils.jsonDecoder(obj.toString());
                        if (value != null) {
                            JSONObject json = new JSONObject(value);
                            int code = json.getInt("code");
                            if (code == 1) {
                                showToastTips(2001, MResource.getStringByString(mContext, "game_sdk_win_manage_passsuc"));
                            } else {
                                showToastTips(2002, MResource.getStringByString(mContext, "game_sdk_win_manage_passerr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onError(int order, int error) {
        switch (order) {
            case MarketAPI.ACTION_PWD_CHANGE:
                pwdChange = false;
                break;
        }
    }
}
