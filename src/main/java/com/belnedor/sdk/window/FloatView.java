/*
 * Shows a draggable floating logo in an application panel window over the activity. Released, it
 * snaps to the nearer side edge. After a timer it shrinks to a half-width, translucent edge icon,
 * and a tap opens the action dialog or starts a login check. A single instance is kept in the
 * static fView: the constructor calls init, which measures the screen and calls initParams, which
 * inflates the layout through createView and adds this view to the WindowManager. Touches move the
 * window by editing mWmParams and save position and icon to SpModel, while a Timer posts messages
 * to mTimerHandler so that shrinking runs on the handler's thread. onSuccess copies a config
 * response into letternum and the shared ConfigInfo, then sends message 200 to rebuild the window.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.listener.ShowListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FloatView extends LinearLayout implements View.OnTouchListener,ApiAsyncTask.ApiRequestListener{

	/**
	 * Alpha given to the icon once it shrinks to the edge; setFloatIvParam puts it back to 1.0 on
	 * the next touch.
	 */
	public  static final float FLOAT_ALPHA = 0.4f;
	/**
	 * Message code that shrinks the icon to its edge form in mTimerHandler; hide, show and the
	 * timer task all send it.
	 */
	private final int HANDLER_TYPE_HIDE_LOGO = 100;
	private final int HANDLER_TYPE_CANCEL_ANIM = 101;

	/**
	 * Singleton built by getInstance; destroy and newInstance set it back to null so the next call
	 * builds a new view.
	 */
	private static FloatView fView = null;
	private FrameLayout mFloatView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWmParams;
	/**
	 * Set false on touch down and true once a drag passes the move threshold.
	 */
	private boolean isMoving = true;

	private Context mContext;
	private static GMcenter mCenter;
	/**
	 * Filled in init from GMcenter and overwritten field by field in onSuccess.
	 */
	private static ConfigInfo configInfo;

	private LinearLayout mMenuView;
	private ShowListener mListener;

	/**
	 * Edge the icon is docked at, set on release and in show; it picks the edge drawables and
	 * which side the menu bar is laid out on.
	 */
	private boolean mIsRight;
	/**
	 * True once a move passes the threshold; the click listener reads it so that releasing a drag
	 * does not also count as a tap.
	 */
	private boolean mDragging;

	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * A value of 1 selects the logo and letter drawables; it comes from the config key letternum
	 * and is reset to 0 when the bar reports code 1.
	 */
	private int letternum = 0;

	/**
	 * Raw screen coordinates of ACTION_DOWN, measured against during moves to decide whether a
	 * drag has begun.
	 */
	private float mTouchStartX;
	private float mTouchStartY;

	private Timer mTimer;
	private TimerTask mTimerTask;
	private ImageView mImageView;
	/**
	 * Side in dp of the square icon and height of the menu row; the shrunk icon is 30 dp wide.
	 */
	public final int FLOAT_WIDTH = 60; // dp
	/**
	 * Set by timerForHide and cleared by the handler on its first shrink, so later timer ticks do
	 * nothing until the next release or show.
	 */
	private boolean mCanHide;
	/**
	 * True only after WindowManager.addView succeeded; init and initParams check it before adding
	 * or removing the window.
	 */
	private boolean isAddFloatView =false;
	private View rootFloatView;
	private FloatViewBar menuBar;

	/**
	 * Double-checked creation under the class lock. If building the view throws, fView is cleared
	 * and GMcenter.SystemExit is called, so no half-built view stays in the singleton.
	 */
	public static FloatView getInstance(Activity context) {
		try {
			if (fView == null) {
				synchronized (FloatView.class) {
					if (fView == null) {
						fView = new FloatView(context,ToolBarWebPopWindowFloat.getInstance(context));
					}
				}
			}
		} catch (Exception e) {
			fView = null;
			GMcenter.SystemExit();
		}
		return fView;
	}

	/**
	 * mListener must be set before init, because init runs initParams, which ends in hide and so
	 * calls mListener.onHide. The cancel view is created first so that drag handling can fetch it
	 * later.
	 */
	private FloatView(Activity context, ShowListener listener) {
		super(context);
		FloatCancelView.getInstance(context);
		mCenter = GMcenter.getCenter(context);
		mListener = listener;
		init(context);
	}

	private FloatView(Context context) {
		super(context);
	}

	/**
	 * TYPE_APPLICATION_PANEL ties the window to the activity's window, and FLAG_NOT_FOCUSABLE
	 * leaves key input to the activity. The view always ends this method hidden, so show must be
	 * called to display it. A new Timer is created on each call.
	 */
	protected void initParams() {
		mWmParams = new WindowManager.LayoutParams();
		mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mWmParams.format = PixelFormat.RGBA_8888;
		mWmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		mWmParams.gravity = Gravity.LEFT | Gravity.TOP;

		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		mWmParams.x = 0;
		// With top-left gravity the window's top edge starts at mid-height; for a 1920 px tall
		// display, y = 960.
		mWmParams.y = mScreenHeight / 2;
		mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		View floatView = createView(mContext);
		// A view that already has a parent cannot be added again, so it is detached first. This
		// matters when this method runs a second time after the config arrives, when the layout
		// built the first time is removed as well.
		Utils.removeParentView(floatView);
		removeAllViews();
		addView(floatView);
		// The window added the first time is removed, so that this view can be added again.
		if (isAddFloatView) {
			removeFloatView();
			isAddFloatView = false;
		}
		Utils.removeParentView(this);
		// A failed addView is swallowed and leaves isAddFloatView false.
		try {
			mWindowManager.addView(this, mWmParams);
			isAddFloatView = true;
		} catch (Exception e) {
		}
		mTimer = new Timer();
		hide();
	}

	public boolean isAddFloatView() {
		return isAddFloatView;
	}

	/**
	 * Screen size is measured once here; afterwards only onConfigurationChanged updates it.
	 */
	private void init(Activity context) {
		this.mContext = context;
		configInfo = GMcenter.getConfigInfo();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		if(!isAddFloatView){
			initParams();
		}
	}
 
	/**
	 * After a rotation the screen size is measured again. A right-docked icon is moved to the new
	 * width, for example x from 1080 to 1920 when going from portrait to landscape, while a
	 * left-docked icon and y keep their values. Both orientations are handled the same way.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		int viewX = mWmParams.x;
		int viewY = mWmParams.y;
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = viewY;
			} else {
				mWmParams.x = viewX;
				mWmParams.y = viewY;
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (mIsRight) {
				mWmParams.x = mScreenWidth;
				mWmParams.y = viewY;
			} else {
				mWmParams.x = viewX;
				mWmParams.y = viewY;
			}
			break;

		default:
			break;
		}

		mWindowManager.updateViewLayout(FloatView.this, mWmParams);
	}

	/**
	 * Resources are looked up by name through MResource. The icon is sized to a 60 dp square. The
	 * menu bar built here is not added to mMenuView; refreshFloatMenu adds the bar it rebuilds.
	 */
	private View createView(final Context context) {

		int id = MResource.getIdByName(context, "layout", "game_sdk_float_view");
		rootFloatView = LayoutInflater.from(context).inflate(id,null);

		int idview = MResource.getIdByName(context, "id", "game_sdk_float_view");
		mFloatView = rootFloatView.findViewById(idview);

		int idmenu = MResource.getIdByName(context, "id", "game_sdk_menu");
		mMenuView = rootFloatView.findViewById(idmenu);

		int idimageview = MResource.getIdByName(context, "id", "game_sdk_float_view_icon_imageView");
		mImageView = rootFloatView.findViewById(idimageview);
		mImageView.setLayoutParams(new FrameLayout.LayoutParams(Utils.dip2px(mContext,FLOAT_WIDTH),Utils.dip2px(mContext,FLOAT_WIDTH)));
		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.E("mImageView  onClick mDraging  " + mDragging);
				// A tap with the user logged in (getIsLogin() == 1) opens the action dialog;
				// otherwise it starts a login check.
				if (!mDragging) {
					if (GMcenter.getInstance(getContext()).getIsLogin() == 1) {
						MoreActionDialog.showMoreAction((Activity) mContext);
					} else {
						GMcenter.getInstance(getContext()).checkLogin();
					}
				}

			}
		});

		menuBar = new FloatViewBar(mContext,new ActionBarlistener(){

			@Override
			public void changeBar(int code) {
				Utils.E(" changeBar " + code);
				if (code == 1) {
					letternum = 0;
				}
				mMenuView.setVisibility(View.GONE);
			}
			
		},mIsRight);

		Utils.removeParentView(menuBar);
		// onTouch returns false, so the click listener above still receives the tap.
		mFloatView.setOnTouchListener(this);
		return rootFloatView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any event cancels the pending shrink task; release schedules a new one.
		removeTimerTask();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDragging = false;
			isMoving = false;
			Utils.E("ACTION_DOWN");
			mTouchStartX = event.getRawX();
			mTouchStartY = event.getRawY();

			// Brings the icon back to full size and full opacity, undoing the edge shrink.
			setFloatIvParam(Utils.dip2px(mContext, FLOAT_WIDTH),Utils.dip2px(mContext, FLOAT_WIDTH));
			if(letternum ==1){
				mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_logo"));
			}else{
				mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon"));
			}
			
			mWindowManager.updateViewLayout(this, mWmParams);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Utils.E("ACTION_MOVE");
			float mCurrentX = event.getRawX();
			float mCurrentY = event.getRawY();
			// A drag starts only after the finger moves more than 50 px sideways or 20 px up or
			// down. Anything smaller counts as a tap, and mDragging stays false so the click
			// handler opens the menu.
			if (Math.abs(mTouchStartX - mCurrentX) > 50
					|| Math.abs(mTouchStartY - mCurrentY) > 20) {
				Utils.E("ACTION_MOVE2");
				mDragging = true;
				// Centers the icon under the finger: raw (500, 800) with a 180 px icon gives x =
				// 410, y = 710.
				mWmParams.x = (int) mCurrentX - mImageView.getMeasuredWidth() / 2;
				mWmParams.y = (int) mCurrentY - mImageView.getMeasuredHeight() / 2;
				mWindowManager.updateViewLayout(this, mWmParams);
				mMenuView.setVisibility(View.GONE);
				// The cancel view follows the finger while dragging and is hidden again on
				// release.
				FloatCancelView floatCancelView = FloatCancelView.getInstance((Activity) mContext);
				floatCancelView.updateFloatPosition(mCurrentX,mCurrentY);
				floatCancelView.show();

				
				isMoving = true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			Utils.E("ACTION_CANCEL");
			// Snaps to the nearer edge: with a 1080 px wide screen, x = 600 is at least 540, so x
			// becomes 1080 and the icon docks right; x = 300 docks left at 0.
			if (mWmParams.x >= mScreenWidth / 2) {
				mWmParams.x = mScreenWidth;
				mIsRight = true;
			} else if (mWmParams.x < mScreenWidth / 2) {
				mIsRight = false;
				mWmParams.x = 0;
			}
			
			if(letternum ==1){
				mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_logo"));
				// The icon name and position are stored so that show can restore the docked
				// position.
				SpModel.setFloatViewBackground(mContext,"game_sdk_toolbaricon_logo");
			}else{
				mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon"));
				SpModel.setFloatViewBackground(mContext,"game_sdk_toolbaricon");
			}

			SpModel.setFloatViewPosition(mContext,mWmParams.x,mWmParams.y);
			// The menu bar is rebuilt for the new side before the shrink timer starts and the
			// layout is pushed to the window.
			refreshFloatMenu(mIsRight);
			timerForHide();
			mWindowManager.updateViewLayout(this, mWmParams);
			mTouchStartX = mTouchStartY = 0;
			FloatCancelView floatCancelView = FloatCancelView.getInstance((Activity) mContext);
			floatCancelView.hide();
			break;
		}
		}
		return false;
	}

	/**
	 * Cancels only the pending task; mTimer and its thread keep running until destroy.
	 */
	private void removeTimerTask() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * If removal fails, for example when the view is not attached, the exception is printed and
	 * not thrown.
	 */
	public void removeFloatView() {
		try {
			mWindowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The shrink message is queued and handled later on the handler's looper; it changes the icon
	 * only if mCanHide is still set.
	 */
	public void hide() {
		this.mListener.onHide();
		setVisibility(View.GONE);
		Message msg = mTimerHandler.obtainMessage();
		msg.what = HANDLER_TYPE_HIDE_LOGO;
		mTimerHandler.sendMessage(msg);
		removeTimerTask();
	}

	/**
	 * Acts only when the view is not already visible, so repeated calls do not move the icon or
	 * restart the timer. A null saved position keeps the current mWmParams.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) { 
			setVisibility(View.VISIBLE);
			this.mListener.onShow();
			int[] position = SpModel.getFloatViewPosition(mContext);
			if (position != null) {
				mWmParams.x = position[0];
				mWmParams.y = position[1];
			}
			if (mWmParams.x >= mScreenWidth / 2) {
				mIsRight = true;
			} else if (mWmParams.x < mScreenWidth / 2) {
				mIsRight = false;
			}
			Message msg = mTimerHandler.obtainMessage();
			msg.what = HANDLER_TYPE_HIDE_LOGO;
			mTimerHandler.sendMessage(msg);
			removeTimerTask();
			timerForHide();
		}
	}

	/**
	 * The bar is replaced, not reused, because FloatViewBar is given its side when it is
	 * constructed. On the right, the icon and frame gravity go right and the bar gets a 60 dp
	 * right margin to keep clear of the icon; the left side mirrors this.
	 */
	private void refreshFloatMenu(boolean isRight) {
		mMenuView.removeView(menuBar);
		menuBar.removeAllViews();

		menuBar = new FloatViewBar(mContext,new ActionBarlistener(){

			@Override
			public void changeBar(int code) {
				Utils.E(" changeBar " + code);
				if (code == 1) {
					letternum = 0;
				}
				mMenuView.setVisibility(View.GONE);
			}
			
		},mIsRight);

		mMenuView.addView(menuBar);
		mMenuView.setGravity(Gravity.CENTER);
		if (isRight) {
			FrameLayout.LayoutParams imagelp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
			imagelp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mImageView.setLayoutParams(imagelp);
			
			FrameLayout.LayoutParams menulp = (android.widget.FrameLayout.LayoutParams) mFloatView.getLayoutParams();
			menulp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			mFloatView.setLayoutParams(menulp);

			// This cast works only because addView above gave menuBar default LinearLayout
			// params. The order of these steps must not change.
			LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) menuBar.getLayoutParams();
			barParams.rightMargin = Utils.dip2px(mContext, FLOAT_WIDTH);
			menuBar.setLayoutParams(barParams);

			FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, FLOAT_WIDTH));
			mMenuView.setLayoutParams(mp);

		} else {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mImageView.setLayoutParams(lp);
			
			FrameLayout.LayoutParams menulp = (android.widget.FrameLayout.LayoutParams) mFloatView.getLayoutParams();
			menulp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			mFloatView.setLayoutParams(menulp);
			
			LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) menuBar.getLayoutParams();
			barParams.leftMargin = Utils.dip2px(mContext, FLOAT_WIDTH);
			menuBar.setLayoutParams(barParams);
			
			FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, FLOAT_WIDTH));
			mMenuView.setLayoutParams(mp);
		}
	}

	/**
	 * Never removes the last child left: with one child, (1 - 1) > 0 fails and nothing is removed.
	 */
	private void removeView() {
		int count = mMenuView.getChildCount();
		if ((count - 1) > 0) {
			mMenuView.removeViewAt((count - 1));
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so messages
	 * posted from the Timer thread run their view changes there.
	 */
	final Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TYPE_HIDE_LOGO:
				if (mCanHide) {
					mCanHide = false;
					// The edge form is 30 dp wide and 60 dp tall, uses a left or right drawable
					// (the letter variant when letternum is 1), is drawn at FLOAT_ALPHA, and hides
					// the menu row.
					setFloatIvParam(Utils.dip2px(mContext, 30),Utils.dip2px(mContext, FLOAT_WIDTH));
					if (mIsRight) {
						if (letternum ==1) {
							mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_iconright_letter"));
						} else {
							mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_iconright"));
						}

					} else {
						if (letternum ==1) {
							mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_iconleft_letter"));
						} else {
							mImageView.setImageResource(MResource.getIdByName(mContext,"drawable", "game_sdk_toolbaricon_iconleft"));
						}

					}

					mImageView.setAlpha(FLOAT_ALPHA);

					mWindowManager.updateViewLayout(FloatView.this, mWmParams);
					mMenuView.setVisibility(View.GONE);
				}
				break;
			// Sent by onSuccess, this rebuilds the window through initParams so that the new
			// letternum takes effect.
			case 200:
				initParams();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * mCanHide is always true when the check below is reached, so a task is always scheduled:
	 * first after 3000 ms, then every 10000 ms. Only the first run changes anything, because the
	 * handler clears mCanHide.
	 */
	private void timerForHide() {
		mCanHide = true;
		if (this.mTimerTask != null) {
			try {
				this.mTimerTask.cancel();
				this.mTimerTask = null;
			} catch (Exception e) {
				
			}
		}
		this.mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = mTimerHandler.obtainMessage();
				msg.what = HANDLER_TYPE_HIDE_LOGO;
				mTimerHandler.sendMessage(msg);
			}
		};
		if (mCanHide) {
			// 3 seconds to hide the logo
			mTimer.schedule(this.mTimerTask, 3000, 10000);
		}

	}

	/**
	 * Order matters: hide and remove the window, stop the task and the Timer, drop queued messages
	 * including the one hide just sent, then destroy the cancel view and clear the singleton. This
	 * instance is not reused afterwards.
	 */
	public void destroy() {
		hide();
		removeFloatView();
		removeTimerTask();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		try {
			mTimerHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Utils.E("destory" + e.toString());
		}
		mFloatView = null;
		FloatCancelView.getInstance((Activity) mContext).destroy();
		fView = null;
	}

	/**
	 * Only request id 0 is handled, and empty bodies are ignored. json.get throws when a key is
	 * missing; the fields set before that key keep their new values, and message 200 is not sent.
	 */
	@Override
	public void onSuccess(int id, Object obj) {
		if (id != 0) {
			return;
		}
		if (obj == null || obj.toString().length() <= 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(obj.toString());
			letternum = Utils.checkInt(json.get("letternum"));
			configInfo.setTHIRDSTATUS(Utils.checkInt(json.get("thirdstatus")));
			configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(json.get("qqlogin")));
			configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(json.get("weibologin")));
			configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(json.get("weixinlogin")));
			configInfo.setBBS(Utils.checkInt(json.get("bbs")));
			configInfo.setMOREAPP(Utils.checkInt(json.get("moreapp")));
			configInfo.setMANAGE(Utils.checkInt(json.get("manage")));
			configInfo.setPLAYLOG(Utils.checkInt(json.get("paylog")));
			configInfo.setPACK(Utils.checkInt(json.get("pack")));
			configInfo.setQQ_APPID(Utils.checkEmpty(json.get("qq_appid")));
			configInfo.setQQ_APPSECRET(Utils.checkEmpty(json.get("qq_appsecret")));
			configInfo.setSINA_APPID(Utils.checkEmpty(json.get("sina_appid")));
			configInfo.setSINA_APPSECRET(Utils.checkEmpty(json.get("sina_appsecret")));
			configInfo.setCLOSELOGIN(Utils.checkInt(json.get("closelogin")));
			configInfo.setCLOSEPAY(Utils.checkInt((json.get("closepay"))));
			configInfo.setCLOSEREG(Utils.checkInt(json.get("closereg")));
			configInfo.setISSHIMING(Utils.checkInt(json.get("shimingrenzheng")));
			configInfo.setISOPENSHIMING(Utils.checkInt(json.get("isopenshiming")));
			mTimerHandler.sendEmptyMessage(200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors leave letternum and the config as they were.
	 */
	@Override
	public void onError(int id, int message) {
	}
	
	/**
	 * The new params drop the gravity and margins that refreshFloatMenu set; they are applied
	 * again on release.
	 */
	private void setFloatIvParam(int width ,int height){
		if(mImageView != null){
			mImageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			mImageView.setAlpha(1.0f);
		}
	}
	/**
	 * Clears the singleton and builds a new view through getInstance.
	 */
	public FloatView newInstance(Activity context){
		fView = null;
		fView = getInstance(context);
		return fView;
	}
}
