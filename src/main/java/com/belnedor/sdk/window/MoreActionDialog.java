/*
 * Shows the in-game account menu as a dialog fragment that sits at the bottom of the screen in
 * portrait and at the left edge in landscape. Its rows cover phone binding, identity verification,
 * password change, help, customer service, account switching and visitor upgrade. Account state is
 * read once in onViewCreated from SpModel and GMcenter's config, and it decides the labels, icons
 * and which rows are visible. The floating view is hidden while the menu is up; the
 * dismissThenShowFloat flag, written by row clicks and by MyDialog's touch handling, decides in
 * onDismiss whether it comes back. Rows that lead to another dialog close the menu, and some of
 * those dialogs reopen it through showMoreAction when they finish.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class MoreActionDialog extends DialogFragment {

    private Context mContext;
    /**
     * Starts true so a plain close brings the floating view back; rows that hand off to another
     * dialog set it false so the view stays hidden while that dialog is open, and
     * MyDialog.onTouchEvent rewrites it on each touch it receives.
     */
    private boolean dismissThenShowFloat = true;

    /**
     * Each call builds a new instance, so account state is read again every time; the listeners
     * below reopen the menu this way after a sub-dialog reports back.
     */
    public static void showMoreAction(Activity activity) {
        MoreActionDialog dialog = new MoreActionDialog();
        dialog.show(activity.getFragmentManager(), "MoreActionDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for resource lookups and SpModel reads; dialogs and
        // toasts opened from the rows use the activity held by GMcenter instead.
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(MResource.getIdByLayout(mContext, "game_sdk_dialog_more_action"), null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The enter and exit animation is picked once here from the orientation at creation;
        // resetDialog later moves the window on rotation but leaves this animation as it was.
        if (Utils.isPortrait(mContext)) {
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mContext, "game_sdk_MyAnim_bottom");
        } else {
            getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mContext, "game_sdk_MyAnim_left");
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returning MyDialog lets its touch handling feed dismissThenShowFloat.
        MyDialog dialog = new MyDialog(getActivity(), getTheme());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //这里隐藏，结束时会弹出
        FloatView.getInstance(getActivity()).hide();
        view.findViewById(MResource.getIdById(mContext, "iv_dismiss")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvTitle = view.findViewById(MResource.getIdById(mContext, "tv_title"));
        ImageView ivPhoneBind = view.findViewById(MResource.getIdById(mContext, "iv_phone_bind"));
        TextView tvPhoneBind = view.findViewById(MResource.getIdById(mContext, "tv_phone_bind"));
        ImageView ivShiming = view.findViewById(MResource.getIdById(mContext, "iv_shiming"));
        TextView tvShiming = view.findViewById(MResource.getIdById(mContext, "tv_shiming"));
        View llBindPhone = view.findViewById(MResource.getIdById(mContext, "ll_ma_bind_phone"));
        View llRealAuth = view.findViewById(MResource.getIdById(mContext, "ll_ma_real_auth"));
        View llOnlineQuestion = view.findViewById(MResource.getIdById(mContext, "ll_ma_online_question"));
        View llContactService = view.findViewById(MResource.getIdById(mContext, "ll_ma_contact_service"));
        View llChangeAccount = view.findViewById(MResource.getIdById(mContext, "ll_change_account"));
        View llChangePwd = view.findViewById(MResource.getIdById(mContext, "ll_ma_change_pwd"));
        View llTouristUpdate = view.findViewById(MResource.getIdById(mContext, "ll_ma_tourist_update"));
        View ivPhoneBindArrow = view.findViewById(MResource.getIdById(mContext, "iv_phone_bind_arrow"));
        View ivShimingArrow = view.findViewById(MResource.getIdById(mContext, "iv_shiming_arrow"));
        // These four values are captured once and are final, so every click listener below acts on
        // the state as it was when the menu was built, not on later changes.
        final String username = SpModel.getUserName(mContext);
        final boolean isShiMing = GMcenter.getConfigInfo().getISSHIMING() == 1;
        final boolean isBindedPhone = GMcenter.getConfigInfo().getISCHECK() == 1;
        final boolean isTourist = SpModel.isVisitorLogin(mContext);
        // The title is the account label followed by either the visitor label or the stored user
        // name.
        tvTitle.setText(
                new StringBuffer(MResource.getStringByString(mContext, "game_sdk_account"))
                        .append(isTourist ? MResource.getStringByString(mContext, "game_sdk_win_dialog_tourist") :
                                username));
        if (isBindedPhone) {
            String phone = SpModel.getBindedPhone(mContext);
            // When the account is bound but no phone number is stored, the fixed "已绑定" text is
            // shown instead of a masked number.
            tvPhoneBind.setText(!TextUtil.isEmpty(phone) ? MResource.getStringByString(mContext, "game_sdk_already_bind") +
                    Utils.maskPhoneNumber(phone) : "已绑定");
        } else {
            tvPhoneBind.setText(MResource.getStringByString(mContext, "game_sdk_bind_phone1"));
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so the row text stays aligned
        // whether or not the arrow shows.
        ivPhoneBindArrow.setVisibility(isBindedPhone ? View.INVISIBLE : View.VISIBLE);

        tvShiming.setText(MResource.getStringByString(mContext, isShiMing ? "game_sdk_already_shiming" : "game_sdk_win_account_shiming"));
        ivShimingArrow.setVisibility(isShiMing ? View.INVISIBLE : View.VISIBLE);

        // Visitors get the upgrade row in place of the password row, so exactly one of the two is
        // visible.
        llChangePwd.setVisibility(isTourist ? View.GONE : View.VISIBLE);
        llTouristUpdate.setVisibility(isTourist ? View.VISIBLE : View.GONE);

        ivPhoneBind.setImageResource(MResource.getIdByDrawable(mContext, isBindedPhone ? "game_sdk_phone_binded" : "game_sdk_phone_bind"));
        ivShiming.setImageResource(MResource.getIdByDrawable(mContext, isShiMing ? "game_sdk_real_t" : "game_sdk_real_f"));


        // Passed only to IdentityAuthDialog; both callbacks rebuild the menu through
        // showMoreAction with the activity GMcenter holds, whatever value is passed.
        OnAccountManagerListener managerListener = new OnAccountManagerListener() {
            @Override
            public void OnLogout() {
                showMoreAction(GMcenter.getInstance(mContext).getActivity());
            }

            @Override
            public void OnSettingComplete(int i) {
                showMoreAction(GMcenter.getInstance(mContext).getActivity());
            }
        };

        llBindPhone.setOnClickListener(new View.OnClickListener() {
            //绑定手机
            @Override
            public void onClick(View v) {
                // For an account that is already bound, this row does nothing on click.
                if (!isBindedPhone) {
                    BindTelDialog bindTelDialog = new BindTelDialog(mContext, new OnAccountManagerListener() {
                        @Override
                        public void OnSettingComplete(int i) {
                            // Only result code 2 reopens the menu; any other code leaves it
                            // closed, and the floating view stays hidden because the flag was
                            // cleared.
                            if (i == 2) showMoreAction(GMcenter.getCenter(mContext).getActivity());
                        }

                        @Override
                        public void OnLogout() {

                        }
                    });
                    bindTelDialog.showDialog(GMcenter.getCenter(mContext).getActivity().getFragmentManager());
                    // The fragment's onDismiss arrives through the dialog's message handler after
                    // this click returns, so the flag cleared on the next line is already false
                    // when it runs and the floating view stays hidden.
                    dismissAllowingStateLoss();
                    dismissThenShowFloat = false;
                }
            }
        });

        llRealAuth.setOnClickListener(new View.OnClickListener() {
            //实名认证
            @Override
            public void onClick(View v) {
                // Status 1 only shows a toast and the menu stays. The identity dialog opens only
                // when the account is not yet verified.
                if (SpModel.getAAShiMingStatus(GMcenter.getGMApplicationContext()) == 1) {
                    // Status 1 is read from SpModel at click time, unlike the cached isShiMing
                    // flag used in the branch below.
                    ToastUtil.showShortToast(GMcenter.getCenter(mContext).getActivity(),MResource.getStringByString(GMcenter.getCenter(mContext).getActivity(), "game_sdk_win_shiming_ing"));
                } else
                //未实名认证时弹出实名认证
                if (!isShiMing) {
                    IdentityAuthDialog.show(GMcenter.getCenter(mContext).getActivity(), managerListener);
                    dismissAllowingStateLoss();
                    dismissThenShowFloat = false;
                }
            }
        });

        llChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other hand-off rows, this one leaves the flag as it is, so closing
                // the menu here shows the floating view again while the password dialog opens.
                ChangePasswordDialog.showDialog(GMcenter.getCenter(mContext).getActivity());
                dismissAllowingStateLoss();
            }
        });

        llOnlineQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlineQuestionDialog.showOnlineQuestion(GMcenter.getCenter(mContext).getActivity());
                dismissAllowingStateLoss();
                dismissThenShowFloat = false;
            }
        });

        llContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatViewWebViewDialog dialog = new FloatViewWebViewDialog();
                // The floating view is brought back when the web dialog closes, because this
                // menu's own onDismiss skips it once the flag is cleared.
                dialog.setParam("appkefu", new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        FloatView.getInstance(GMcenter.getCenter(mContext).getActivity()).show();
                    }
                });
                dialog.showDialog(GMcenter.getCenter(mContext).getActivity().getFragmentManager());
                dismissAllowingStateLoss();
                dismissThenShowFloat = false;
            }
        });
        llChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                // The cancel text sits on the positive button and the confirm text on the negative
                // one, so the account switch runs in onNegativeButtonHandle and the positive
                // handler does nothing.
                map.put("positiveButtonName", "取消");
                map.put("negativeButtonName", "确定");
                map.put("title", "提示");
                map.put("msg", "确定切换帐号？");

                Utils.showAlert(GMcenter.getCenter(mContext).getActivity(), map, new Utils.AlertDialogHandle() {
                    @Override
                    public void onPositiveButtonHandle() {

                    }

                    @Override
                    public void onNegativeButtonHandle() {
                        // Only a visitor's stored name and password are removed; a regular account
                        // keeps both and only has auto-login turned off below.
                        if (SpModel.isVisitorLogin(mContext)) {
                            SpModel.removeUserName(mContext);
                            SpModel.removePassword(mContext);
                        }
                        SpModel.setAutoLogin(mContext, false);
                        // Logout runs before checkLogin, and the menu is dismissed between the two
                        // calls.
                        GMcenter.getInstance(mContext).logout();
                        dismissAllowingStateLoss();
                        GMcenter.getInstance(mContext).checkLogin();
                        dismissThenShowFloat = false;
                    }
                });
            }
        });
        llTouristUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TouristUpdateDialog.showIt(GMcenter.getCenter(mContext).getActivity());
                dismissAllowingStateLoss();
                dismissThenShowFloat = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout is applied again on every resume, since the window's size and gravity depend on
        // the current screen size and orientation.
        resetDialog();
    }

    private int lastOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // lastOrientation starts at 0, which matches no real orientation value, so the first
        // configuration change always resets the window; after that, only a swap between portrait
        // and landscape (for example 1 to 2) resets it.
        if (lastOrientation != newConfig.orientation) {
            resetDialog();
        }
        lastOrientation = newConfig.orientation;
    }

    /**
     * 触摸事件的结果决定关闭时是否重新显示浮标。
     */
    class MyDialog extends Dialog {

        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dialog.onTouchEvent returns true when a touch outside the window canceled the
            // dialog, which resetDialog enables; that case lets onDismiss show the floating view
            // again, while any other touch reaching here sets the flag to false.
            boolean cancelled = super.onTouchEvent(event);
            dismissThenShowFloat = cancelled;
            return cancelled;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is read only at dismiss time, so whichever writer ran last decides whether the
        // floating view returns.
        if (dismissThenShowFloat)
            FloatView.getInstance(getActivity()).show();
    }

    private void resetDialog() {
        int screenWidth = ScreenInfo.getScreenWidth(mContext);
        int screenHeight = ScreenInfo.getScreenHeight(mContext);
        boolean isPortrait = ScreenInfo.isPortrait(mContext);
        // The shorter screen side sets the width in both orientations. On a 1080×2340 portrait
        // screen the window is 1080 wide with content height. In landscape (2340×1080) it is a
        // 1080×1080 square against the left edge.
        int minDeviceSide = Math.min(screenWidth, screenHeight);
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(minDeviceSide, isPortrait ?LinearLayout.LayoutParams.WRAP_CONTENT : minDeviceSide);
        // The transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_DIM_BEHIND is set but the amount is 0, so nothing behind the menu is darkened.
        lp.dimAmount = 0f;
        lp.gravity = isPortrait ? Gravity.BOTTOM : Gravity.LEFT;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        // Outside touches cancel the dialog, which is the case MyDialog.onTouchEvent detects to
        // bring the floating view back.
        getDialog().setCanceledOnTouchOutside(true);
    }
}
