/*
 * Keeps one full-width strip docked at the bottom of the activity's window, added directly to the
 * WindowManager as an application panel and hidden at first. getInstance builds it once, and the
 * constructor adds it at once through initParams. Callers pass a drag point to
 * updateFloatPosition, which records whether it lies in the bottom-centre zone. The next hide()
 * then also hides FloatView and clears its saved position before hiding this strip. destroy()
 * removes the window and clears the singleton, so a later getInstance builds a new one.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.Utils;

public class FloatCancelView extends LinearLayout {

    /*** Context */
    private Context mContext;

    /*** WindowManager */
    private WindowManager mWindowManager;
    /*** 窗口的参数 */
    private WindowManager.LayoutParams mWmParams;
    /*** 隐藏Logo */
    private boolean mCanHide;

    /**
     * Screen size in pixels, used by updateFloatPosition and show; onConfigurationChanged
     * refreshes it.
     */
    private int mScreenWidth, mScreenHeight;

    /**
     * Strip size in pixels, converted from 87.3dp by 200dp; the width also sets the width of the
     * centred drop zone.
     */
    public int ICON_HEIGHT;
    public int ICON_WIDTH;

    private final int HANDLER_TYPE_HIDE_LOGO = 100;

    /**
     * Set only after WindowManager.addView succeeds.
     */
    private boolean isAddFloatView = false;

    /**
     * 1 when the last point passed to updateFloatPosition lay in the drop zone, otherwise 0;
     * hide() reads it.
     */
    private byte twoFloatAllHide = 0;

    private static FloatCancelView fView;


    /**
     * Only the first Activity passed is used, and later calls return the view bound to it until
     * destroy() clears it. Any exception during construction clears the instance and calls
     * GMcenter.SystemExit().
     */
    public static FloatCancelView getInstance(Activity act) {
        try {
            if (fView == null) {
                synchronized (FloatCancelView.class) {
                    if (fView == null) {
                        fView = new FloatCancelView(act);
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
     * Runs on the looper of the thread that created the view. A HIDE_LOGO message applies
     * mWmParams to the window again only while mCanHide is set, and message 200 runs initParams
     * again.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_TYPE_HIDE_LOGO:
                    if (mCanHide) {
                        mCanHide = false;
                        // 更新窗口布局参数
                        mWindowManager.updateViewLayout(FloatCancelView.this, mWmParams);
                    }
                    break;
                case 200:
                    initParams();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private FloatCancelView(Activity act) {
        super(act);
        init(act);

    }

    /**
     * Builds the window parameters, inflates the layout, adds this view to the WindowManager and
     * hides it. It expects init to have set mWindowManager and mContext.
     */
    protected void initParams() {
        ICON_HEIGHT = Utils.dip2px(mContext, 87.3f);
        ICON_WIDTH = Utils.dip2px(mContext, 200f);
        // 取得窗口属性
        mWmParams = new WindowManager.LayoutParams();

        // 窗口的类型:应用面板子窗口
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        // 设置图片格式
        mWmParams.format = PixelFormat.RGBA_8888;

        // 设置浮动窗口不可聚焦，并保持屏幕常亮
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // 调整悬浮窗口至左上角
        mWmParams.gravity = Gravity.TOP | Gravity.LEFT;

        // The taller of the default display height and the real height is used, so the strip sits
        // at the physical bottom of the screen.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

        // 真实屏幕高度更大时采用真实高度
        DisplayMetrics realMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        int realHeight = realMetrics.heightPixels;
        if (realHeight > mScreenHeight) {
            mScreenHeight = realHeight;
        }

        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        mWmParams.x = 0;
        // The top edge is placed ICON_HEIGHT above the bottom, for example 1920 - 262 = 1658 px,
        // and in portrait with a navigation bar it is also raised by that bar's height.
        if (Utils.isPortrait(mContext)) {// 竖屏
            if (Utils.checkDeviceHasNavigationBar(mContext)) {
                mWmParams.y = mScreenHeight - ICON_HEIGHT - Utils.getBottomStatusHeight((Activity) mContext);
            } else {
                mWmParams.y = mScreenHeight - ICON_HEIGHT;
            }
        } else {// 横屏
            mWmParams.y = mScreenHeight - ICON_HEIGHT;
        }

        // 设置悬浮窗口长宽数据
        mWmParams.width = LayoutParams.MATCH_PARENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;

        View view = createView(mContext);

        //remove View from its parent
        Utils.removeParentView(view);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //remove View from its parent
        Utils.removeParentView(this);
        // If adding fails, isAddFloatView stays false and the view is still hidden below.
        try {
            // 显示myFloatView图像
            mWindowManager.addView(this, mWmParams);
            isAddFloatView = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 默认隐藏
        hide();
    }

    private void init(Activity act) {
        this.mContext = act;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // During construction the flag is still false, so initParams always runs here.
        if (!isAddFloatView) {
            initParams();
        }
    }

    private View createView(Context context) {
        return LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "game_sdk_float_cancel"), null);
    }

    /**
     * 移除floatView
     */
    public void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新floatView
     *
     * @param x
     * @param y
     */
    public void updateFloatPosition(float x, float y) {

        // The drop zone is ICON_WIDTH wide, centred on the screen, and covers the last ICON_HEIGHT
        // pixels. For example, a width of 1080 and an ICON_WIDTH of 600 accept x strictly between
        // 240 and 840.
        int centerX = mScreenWidth >> 1;
        int w = ICON_WIDTH >> 1;
        if (y >= (mScreenHeight - ICON_HEIGHT) && (centerX - w) < x && x < (centerX + w)) {
            twoFloatAllHide = 1;
        } else {
            twoFloatAllHide = 0;
        }
    }

    /**
     * 隐藏floatView
     */
    public void hide() {
        // If the last reported point was in the drop zone, hiding also hides FloatView and removes
        // its stored position.
        if (twoFloatAllHide == 1) {
            FloatView.getInstance((Activity) mContext).hide();
            SpModel.removeFloatViewPosition(mContext);
        }
        // 将悬浮球图标状态设置为隐藏
        this.setVisibility(View.GONE);
        Message msg = mTimerHandler.obtainMessage();
        msg.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(msg);
    }

    /**
     * 显示floatView
     */
    public void show() {

        DisplayMetrics realMetrics = new DisplayMetrics();
        // getRealMetrics needs API 17; a larger real height replaces both stored sizes.
        if (Build.VERSION.SDK_INT >= 17) {
            mWindowManager.getDefaultDisplay().getRealMetrics(realMetrics);

            int realHeight = realMetrics.heightPixels;
            if (realHeight > mScreenHeight) {
                mScreenHeight = realHeight;
                mScreenWidth = realMetrics.widthPixels;
            }
        }

        // 将悬浮球设置为可见的
        if (this.getVisibility() != View.VISIBLE) {
            // Only a hidden strip is moved back to x 0 and 100 px above the bottom before the
            // layout message is queued.
            this.setVisibility(View.VISIBLE);
            // 当前坐标图坐标回到初始位置
            mWmParams.x = 0;
            mWmParams.y = mScreenHeight - 100;
            Message msg = mTimerHandler.obtainMessage();
            msg.what = HANDLER_TYPE_HIDE_LOGO;
            mTimerHandler.sendMessage(msg);
        }
    }

    /**
     * 销毁悬浮标
     */
    public void destroy() {
        try {
            hide();
            removeFloatView();
            mTimerHandler.removeMessages(1);
        } catch (Exception e) {
            Utils.E("destory" + e.toString());
        }
        // Clearing the singleton lets getInstance build a new view, even if the steps above threw.
        fView = null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Reloads the screen size after a rotation so the drop zone follows the new orientation;
        // this uses getMetrics, not the real height.
        try {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
