/*
 * Builds a square toolbar popup with four tappable tiles and a close button in the middle, and
 * shows it over an activity. setContext must run first. It stores the activity, reads the scale
 * factor and builds the view tree through initUI. show then wraps that tree in a PopupWindow that
 * is created on the first call and reused afterwards. Three tiles pass a key string and this
 * instance to ToolBarWebPopWindowFloat, and the account tile branches on GMcenter's login flag.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.OnLoginListener;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.UiPublicFunctions;
import com.belnedor.sdk.util.Utils;

/**
 * 工具条PopWindow
 */
public final class ToolBarPopWindow implements PopupWindow.OnDismissListener {
	/**
	 * This is the activity that owns the popup. It is set only in setContext and is used for every
	 * view, resource lookup and toast.
	 */
	private Activity mActivity = null;

	private boolean isTempHide = false;

	/**
	 * It comes from GMcenter.getInstance in setContext. The account tile reads its login flag and
	 * calls checkLogin through it.
	 */
	private GMcenter gMcenter = null;

	/**
	 * show creates this lazily and keeps it for later calls. The close button dismisses it without
	 * a null check, which holds because that button exists only inside this popup.
	 */
	private PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener onDismissListener;
	private View windowView = null;

	private ImageView imageAccountManage;
	private ImageView imagePlayerArea;
	private ImageView imageSearchMoney;
	private ImageView imageMore;

	/**
	 * The factor from ScreenInfo.getScale is applied to every design-pixel size and margin. With a
	 * scale of 1.5, a 120×150 tile becomes 180×225 pixels, and the 508 window becomes 762.
	 */
	private float scale;

	/**
	 * An exception while building views is logged and swallowed. windowView and the image fields
	 * then keep whatever was assigned before the failure.
	 */
	public void setContext(Activity activity) {
		mActivity = activity;
		gMcenter = GMcenter.getInstance(mActivity);

		try {
			scale = ScreenInfo.getScale(mActivity);

			// The four image views are created here, before initUI, because initUI only sizes
			// them, sets their backgrounds and adds them to the tiles.
			imageAccountManage = new ImageView(mActivity);
			imageMore = new ImageView(mActivity);
			imagePlayerArea = new ImageView(mActivity);
			imageSearchMoney = new ImageView(mActivity);
			windowView = initUI();
		} catch (Exception e) {
			Utils.E(e.toString());
		}
	}

	/**
	 * Tiles are placed by absolute margins in a RelativeLayout, with left edges at 75 and 322 and
	 * tops at 70 and 270, giving a grid of two columns by two rows. Each tile is a vertical
	 * LinearLayout with an image over a caption, and its click listener sits on the whole tile.
	 */
	private View initUI() {
		RelativeLayout allitemLayout = new RelativeLayout(mActivity);
		allitemLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		// The drawable is found by name through MResource instead of by a generated R constant.
		allitemLayout.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_background_toolbar"));

		// 游戏社区

		RelativeLayout.LayoutParams paramsColumn1 = new RelativeLayout.LayoutParams(
				(int) (120 * scale), (int) (150 * scale));
		LinearLayout column1layout = new LinearLayout(mActivity);
		column1layout.setLayoutParams(paramsColumn1);
		column1layout.setOrientation(LinearLayout.VERTICAL);
		column1layout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Margins are set after the params are attached, which still works because the view holds
		// this same params object and reads it at layout time.
		paramsColumn1.leftMargin = (int) (75 * scale);
		paramsColumn1.topMargin = (int) (70 * scale);

		// imagePlayerArea and imageMore share this params object, so changing it resizes both.
		// paramsColumn32 is shared in the same way by the two right-hand images.
		LinearLayout.LayoutParams paramsColumn12 = new LinearLayout.LayoutParams(
				(int) (103 * scale), (int) (99 * scale));

		imagePlayerArea.setLayoutParams(paramsColumn12);
		imagePlayerArea.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_bbs"));

		column1layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This passes the key and this toolbar instance to ToolBarWebPopWindowFloat, and
				// the toolbar is not dismissed here.
				ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("bbs", ToolBarPopWindow.this);
			}
		});

		TextView textView1 = new TextView(mActivity);
		textView1.setPadding(0, 0, 0, 0); // 去除文字四周空白
		textView1.setTextColor(Color.WHITE);
		// The size is given in raw pixels as 26 times scale, so captions follow the layout scale
		// and ignore the user's font-size setting.
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); // 玩家社区（文字居中）
		textView1.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_tool_shequ"));
		column1layout.addView(imagePlayerArea);
		column1layout.addView(textView1);

		// 更多精品
		RelativeLayout.LayoutParams paramsColumn2 = new RelativeLayout.LayoutParams(
				(int) (120 * scale), (int) (150 * scale));
		LinearLayout column2layout = new LinearLayout(mActivity);
		column2layout.setLayoutParams(paramsColumn2);
		column2layout.setOrientation(LinearLayout.VERTICAL);
		column2layout.setGravity(Gravity.CENTER_HORIZONTAL);

		paramsColumn2.leftMargin = (int) (75 * scale);
		paramsColumn2.topMargin = (int) (270 * scale);

		imageMore.setLayoutParams(paramsColumn12);
		imageMore.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_moreapp"));

		column2layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only this tile checks connectivity first. With no network it shows a toast and
				// returns without opening anything.
				if (!UiPublicFunctions.isNetworkConnected(mActivity)) {
					ToastUtil.showShortToast(
							mActivity,
							MResource.getStringByString(mActivity,
									"game_sdk_win_tool_networkerr"));
					return;
				}
				ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("moreapp", ToolBarPopWindow.this);
			}
		});

		TextView textView2 = new TextView(mActivity);
		textView2.setPadding(0, 0, 0, 0); // 去除文字四周空白
		textView2.setTextColor(Color.WHITE);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); // 更多精品（文字居中）
		textView2.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_tool_moreapp"));

		column2layout.addView(imageMore);
		column2layout.addView(textView2);

		// 账号管理
		RelativeLayout.LayoutParams paramsColumn3 = new RelativeLayout.LayoutParams(
				(int) (120 * scale), (int) (150 * scale));
		LinearLayout column3layout = new LinearLayout(mActivity);
		column3layout.setLayoutParams(paramsColumn3);
		column3layout.setOrientation(LinearLayout.VERTICAL);
		column3layout.setGravity(Gravity.CENTER_HORIZONTAL);

		paramsColumn3.leftMargin = (int) (322 * scale);
		paramsColumn3.topMargin = (int) (70 * scale);

		LinearLayout.LayoutParams paramsColumn32 = new LinearLayout.LayoutParams(
				(int) (99 * scale), (int) (103 * scale));
		imageAccountManage.setLayoutParams(paramsColumn32);
		imageAccountManage.setBackgroundResource(MResource.getIdByName(
				mActivity, "drawable", "game_sdk_user"));

		column3layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A login flag of exactly 1 opens the account manager. Any other value closes the
				// toolbar, shows a toast and asks GMcenter to check the login.
				if (gMcenter.getIsLogin() == 1) {
					showAccountManage(new OnAccountManagerListener() {

						@Override
						public void OnLogout() {
						}

						@Override
						public void OnSettingComplete(int code) {
						}

					}, new OnLoginListener() {
						@Override
						public void OnLoginComplete(String username,
								String password, String sessionid) {
						}

						@Override
						public void OnLoginFailed() {
						}

						@Override
						public void OnLoginCancel() {
						}
					}, new OnDismissListener() {

						// This dismiss listener closes the toolbar when the account popup is
						// dismissed, so both close together.
						@Override
						public void onDismiss() {
							if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}

						}
					});
				} else {
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					ToastUtil.showShortToast(
							mActivity,
							MResource.getStringByString(mActivity,
									"game_sdk_win_tool_nologin"));
					gMcenter.checkLogin();
				}
			}
		});

		TextView textView3 = new TextView(mActivity);
		textView3.setPadding(0, 0, 0, 0); // 去除文字四周空白
		textView3.setTextColor(Color.WHITE);
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL); // 账号（文字居中）
		textView3.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_account_manage"));

		column3layout.addView(imageAccountManage);
		column3layout.addView(textView3);

		// 充值记录
		RelativeLayout.LayoutParams paramsColumn4 = new RelativeLayout.LayoutParams(
				(int) (120 * scale), (int) (150 * scale));
		LinearLayout column4layout = new LinearLayout(mActivity);
		column4layout.setLayoutParams(paramsColumn4);
		column4layout.setOrientation(LinearLayout.VERTICAL);
		column4layout.setGravity(Gravity.CENTER_HORIZONTAL);

		paramsColumn4.leftMargin = (int) (322 * scale);
		paramsColumn4.topMargin = (int) (270 * scale);

		imageSearchMoney.setLayoutParams(paramsColumn32);
		imageSearchMoney.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_payorder"));

		column4layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("payorder", ToolBarPopWindow.this);
			}
		});

		TextView textView4 = new TextView(mActivity);
		textView4.setPadding(0, 0, 0, 0); // 去除文字四周空白
		textView4.setTextColor(Color.WHITE);
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
		textView4.setGravity(Gravity.CENTER_HORIZONTAL); // 充值记录（文字居中）
		textView4.setText(MResource.getStringByString(mActivity,
				"game_sdk_win_tool_paylog"));

		column4layout.addView(imageSearchMoney);
		column4layout.addView(textView4);

		// 关闭弹窗按钮

		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(
				(int) (100 * scale), (int) (103 * scale));

		Button btnClose = new Button(mActivity);
		btnClose.setLayoutParams(paramsClose);

		// The button is 100 wide and starts at 203, so its centre is at 253, close to half of the
		// 508 window. This puts it in the middle between the four tiles.
		paramsClose.leftMargin = (int) (203 * scale);
		paramsClose.topMargin = (int) (203 * scale);

		btnClose.setBackgroundResource(MResource.getIdByName(mActivity,
				"drawable", "game_sdk_bg"));
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}

		});

		allitemLayout.addView(column1layout);
		allitemLayout.addView(column2layout);
		allitemLayout.addView(column3layout);
		allitemLayout.addView(column4layout);
		allitemLayout.addView(btnClose);

		return allitemLayout;
	}

	/**
	 * The popup is returned even when the activity is finishing. In that case it is built but not
	 * shown.
	 */
	public PopupWindow show() {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(windowView,
					(int) (508 * scale), (int) (508 * scale));

			// A focusable, outside-touchable popup can be dismissed by an outside touch or the
			// back key. The BitmapDrawable background is what PopupWindow needs on older platform
			// versions for that dismissal to take effect.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity,
					"style", "game_sdk_MyAnim"));
			mPopupWindow.update();
		}
		if (mActivity instanceof Activity) {
			if (!mActivity.isFinishing()) {
				mPopupWindow.showAtLocation(new TextView(mActivity),
						Gravity.CENTER, 0, 0);
			}
		}
		return mPopupWindow;

	}

	/**
	 * Builds a ManagerAccountPopWindow from the activity, the account listener and the dismiss
	 * listener.
	 */
	private void showAccountManage(OnAccountManagerListener listener,
			OnLoginListener loginListener,
			PopupWindow.OnDismissListener onDismissListener) {
		new ManagerAccountPopWindow(mActivity, listener, onDismissListener);
	}

	/**
	 * This implements the PopupWindow.OnDismissListener interface declared by the class. It is not
	 * registered on mPopupWindow here.
	 */
	@Override
	public void onDismiss() {
	}

}
