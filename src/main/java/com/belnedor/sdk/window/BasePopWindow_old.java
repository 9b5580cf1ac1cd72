/*
 * Builds a popup window's background as one bitmap at a fixed design size: a background drawable
 * stretched to fill it, with optional back and close buttons drawn over it in their normal or
 * pressed images. Touches are tested against square regions in the top-left and top-right corners,
 * sized by _scale. A press sets a pressed flag and redraws, and a later release fires the listener
 * callback for whichever flag is set. Every state change rebuilds the whole bitmap through
 * refreshBackGround. One constructor sets the canvas size directly; the other keeps the defaults
 * and can make it taller.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.PopWindowInterface;

import java.io.InputStream;

public class BasePopWindow_old extends RelativeLayout implements View.OnTouchListener {

    /**
     * Pressed flags are set by a down event inside a button's region and cleared on release.
     * createWindowBackground reads them to choose the normal or pressed image.
     */
    private boolean _backButtonDown = false;
    private boolean _closeButtonDown = false;

    /**
     * When a flag is false, that button is neither drawn nor hit-tested, so its pressed flag is
     * never set.
     */
    private boolean _needBackButton = true;
    private boolean _needCloseButton = true;

    /**
     * _scale multiplies the 100-unit hit squares. With scale 1.5, the back region is x,y ≤ 150,
     * and with designWidth 610 the close region is x ≥ 765 and y ≤ 150.
     */
    private float   _scale;

    private Context context;

    private PopWindowInterface listener;

    /**
     * These also set the size of the background bitmap, and either constructor path may overwrite
     * them before the first draw.
     */
    private int designWidth = 610; // 设计的画布的宽度
    private int designHeight = 427; // 设计的画布的高度

    public BasePopWindow_old(Context context, float scale, int width, int height, boolean needBackButton, boolean needCloseButton, PopWindowInterface listeners){
        super(context);
        // Both values are assigned before init, because init calls refreshBackGround, which sizes
        // the bitmap from these fields.
        this.designWidth = width;
        this.designHeight = height;
        init(context, scale, false, needBackButton, needCloseButton, listeners);
    }

    public BasePopWindow_old(Context context, float scale, boolean centerHeight, boolean needBackButton, boolean needCloseButton, PopWindowInterface listeners) {
        super(context);

        init(context, scale, centerHeight, needBackButton, needCloseButton, listeners);
    }

    private void init(Context context, float scale, boolean centerHeight, boolean needBackButton, boolean needCloseButton, PopWindowInterface listeners) {
        this.context=context;
        this.listener = listeners;

        _scale = scale;
        _needBackButton = needBackButton;
        _needCloseButton = needCloseButton;

        setOnTouchListener(this);

        // Only the height is replaced; the width keeps its default of 610.
        if(centerHeight)
            this.designHeight = 550;
        refreshBackGround();
    }

    private void backClick()
    {
        listener.backbuttonclick();
    }

    private void closeClick()
    {
        listener.closewindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match their cases no matter which finger caused them.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int indexRawXOrY = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointCount = event.getPointerCount();
        for (int i = 0; i < pointCount; ++i) {
            // A move visits every pointer; any other action visits only the pointer it refers to,
            // so each press or release is tested once.
            if (event.getAction() == MotionEvent.ACTION_MOVE|| i == indexRawXOrY) {
                event.getPointerId(i);
                final int x = (int) event.getX(i);
                final int y = (int) event.getY(i);
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        checkTouch(x,y,true);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_POINTER_UP: {

                        // Release coordinates are passed on, but checkTouch does not test them.
                        // Lifting anywhere fires the callback for a button that was pressed.
                        checkTouch(x,y,false);

                        break;
                    }
                }
            }
        }
        // Always returning true consumes the gesture, so the view keeps receiving the move and up
        // events that follow the down.
        return true;
    }

    private void refreshBackGround() {
        Drawable bg = createWindowBackground("");
        this.setBackgroundDrawable(bg);
    }

    //点击区域检测
    private void checkTouch(float x, float y, boolean isDown){
        if(isDown){
            if(_needBackButton)
                if(x<=100*_scale&&y<=100*_scale){
                    _backButtonDown = true;
                    refreshBackGround();
                }
            if(_needCloseButton)
                if(x>=(designWidth-100)*_scale&&y<=100*_scale){
                    _closeButtonDown = true;
                    refreshBackGround();
                }

        }
        else{
            // A callback fires only if its press was recorded. The flag is cleared and the normal
            // image redrawn before the listener is called.
            if(_needBackButton)
                if(_backButtonDown){
                    _backButtonDown = false;
                    refreshBackGround();
                    backClick();
                }

            if(_needCloseButton)
                if(_closeButtonDown){
                    _closeButtonDown = false;
                    refreshBackGround();
                    closeClick();
                }

        }
    }

    private Drawable createWindowBackground(String content){


        // The bitmap has the design size, not the view's measured size, and starts fully
        // transparent.
        Bitmap b = Bitmap.createBitmap(designWidth,
                designHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(0x00000000);
        Paint     paint = new Paint();

        //画背景

        InputStream is = context.getResources().openRawResource(MResource.getIdByName(context, "drawable","game_sdk_background"));
        BitmapDrawable mBitmapDrawable = new BitmapDrawable(is);
        Bitmap mBitmap = mBitmapDrawable.getBitmap();
        //对她进行缩放
        Bitmap resizeBmp = BasePopWindow_old.scaleBitmap(context,mBitmap,designWidth,designHeight);

        if(resizeBmp!=null){
            canvas.drawBitmap(resizeBmp,0,0,paint);
        }

        //画返回箭头
        if(_needBackButton)
            if(_backButtonDown == false){
                // The back button sits at a fixed offset of (20,15) in design pixels; only its
                // image changes when pressed.
                Bitmap button = ((BitmapDrawable)context.getResources().getDrawable(MResource.getIdByName(context, "drawable","game_sdk_back"))).getBitmap();
                if(button!=null)
                    canvas.drawBitmap(button,20,15,paint);
            }
            else{
                Bitmap button = ((BitmapDrawable)context.getResources().getDrawable(MResource.getIdByName(context, "drawable","game_sdk_back_click"))).getBitmap();
                if(button!=null)
                    canvas.drawBitmap(button,20,15,paint);
            }

        if(_needCloseButton)
            if(_closeButtonDown == false){
                // The close image is right-aligned 15 pixels from the edge. With width 610 and a
                // 40-pixel button, it is drawn at x = 555.
                Bitmap button = new BitmapDrawable(context.getResources().openRawResource(MResource.getIdByName(context, "drawable","game_sdk_close"))).getBitmap();
                if(button!=null)
                    canvas.drawBitmap(button,designWidth-button.getWidth()-15,15,paint);
            }
            else{
                Bitmap button = new BitmapDrawable(context.getResources().openRawResource(MResource.getIdByName(context, "drawable","game_sdk_close_click"))).getBitmap();
                if(button!=null)
                    canvas.drawBitmap(button,designWidth-button.getWidth()-15,15,paint);
            }

          if(b!=null)
              return new BitmapDrawable(b);
        else
              return null;
    }

    /**
     * The x and y scales are computed separately. For example, a 1220×854 source resized to
     * 610×427 gets 0.5 on both axes. A null source returns null, and the caller then skips
     * drawing.
     */
    static private Bitmap scaleBitmap (Context context, Bitmap object, int width, int height) {
        Bitmap resize_bitmap = null;
        if(object!=null){
            int bitmapWidth = object.getWidth();
            int bitmapHeight = object.getHeight();
            int dstWidth  = width;
            int dstHeight = height;

            if (width == 0) {
                dstWidth  = (int)(bitmapWidth * 0);
                dstHeight = (int)(bitmapHeight * 0);
            } else if(height == 0) {
                dstWidth  = (int)(bitmapWidth * 0);
                dstHeight = (int)(bitmapHeight * 0);
            } else {
                dstWidth  = width;
                dstHeight = height;
            }

            float widthScale = (float) dstWidth / bitmapWidth;
            float heightScale = (float) dstHeight / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);  //长和宽放大的比例

            // 利用相对缩放度对象生成一副缩放后的图片
            resize_bitmap = Bitmap.createBitmap(object, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return resize_bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets each event continue to onTouchEvent, which does the actual
        // handling.
        return false;
    }


}
