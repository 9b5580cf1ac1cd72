/*
 * Draws a popup frame into one bitmap that becomes the layout's background, and turns raw touches
 * into back and close clicks. The constructors fix the design size and which buttons exist, then
 * init draws once. onTouchEvent hands each changed pointer's coordinates to checkTouch. checkTouch
 * compares them with fixed hit areas scaled by _scale, records the pressed state and redraws
 * through refreshBackGround. On release, a pressed button calls backbuttonclick or closewindow on
 * the PopWindowInterface listener. createWindowBackground reads the press flags on every draw, so
 * a flag must change before the redraw that should show it.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * Layout whose background is a bitmap drawn in code: a scaled background image plus optional back
 * and close buttons. Button hits are found in onTouchEvent from coordinates, not from child views.
 */
public class BasePopBackground extends RelativeLayout implements View.OnTouchListener{

	/**
	 * Multiplies only the hit-area thresholds in checkTouch; drawing uses the unscaled design
	 * pixels of the bitmap.
	 */
	private float _scale;
	private Context context;
	/**
	 * Set by a down inside the button's area and cleared by the next release; they pick the normal
	 * or the pressed image when drawing.
	 */
	private boolean _backButtonDown=false;
	private boolean _closeButtonDown=false;
	/**
	 * When false, the button is neither drawn nor hit-tested, and its click can never fire.
	 */
	private boolean _needBackButton=true;
	private boolean _needCloseButton=true;
	private PopWindowInterface listener;
	/**
	 * Design size of the background bitmap in pixels. It defaults to 748x580, becomes 550 high
	 * when lowHeight is set, or takes the values passed to the first constructor.
	 */
	private int designWidth=748;
	private int designHeight=580;
	
	/**
	 * The listener is called directly on a click, so it must be non-null whenever a button is
	 * enabled.
	 */
	public BasePopBackground(Context context, float scale,int _designWidth,int _designHeight,boolean _needBackBtn, boolean _needCloseBtn, PopWindowInterface listener) {
		super(context);
		designWidth=_designWidth;
		designHeight=_designHeight;
		
		
		// lowHeight is false here, so the height passed in is kept.
		init(context, scale, false, _needBackBtn, _needCloseBtn, listener);
		

	}
	
	/**
	 * lowHeight changes only the bitmap height; the hit areas in checkTouch stay the same.
	 */
	public BasePopBackground(Context context, float scale,boolean lowHeight, boolean _needBackBtn, boolean _needCloseBtn, PopWindowInterface listener) {
		super(context);
		init(context, scale,  lowHeight, _needBackBtn,  _needCloseBtn,listener);
	}
	
	/**
	 * Every setting is stored before refreshBackGround, because drawing reads the button flags and
	 * the possibly lowered designHeight.
	 */
	private void init(Context context, float scale,boolean lowHeight, boolean _needBackBtn, boolean _needCloseBtn, PopWindowInterface listener){
		this.context = context;
		this.listener = listener;
		_scale = scale;
		_needBackButton=_needBackBtn;
		_needCloseButton=_needCloseBtn;
		// onTouch returns false, so touches go on to onTouchEvent.
		setOnTouchListener(this);
		if(lowHeight){
			designHeight = 550;
		}
		refreshBackGround();
	}

	private void backClick() {
		listener.backbuttonclick();
	}

	private void closeClick() {
		listener.closewindow();
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        
        // Strips the pointer index bits, so a second finger going down reads as
        // ACTION_POINTER_DOWN whatever its index.
        final int flag = action & MotionEvent.ACTION_MASK;
        // Holds the pointer index for ACTION_POINTER_DOWN and ACTION_POINTER_UP, and is 0 for
        // other actions.
        final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        // All pointers are visited, but only those chosen by the test below reach checkTouch.
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            // Only the pointer that changed is checked. ACTION_MOVE is the exception, since it
            // carries every pointer.
            if (MotionEvent.ACTION_MOVE == event.getAction() || i == index) {
                int id = event.getPointerId(i);
                int x = (int) event.getX(i);
                int y = (int) event.getY(i);
                switch(flag) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
            			checkTouch(x,y,true);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
            			checkTouch(x,y,false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are ignored, so sliding off a pressed button does not cancel its
                        // click.
                        break;

                    default:
                        break;
                }
            }
        }
		// Every event is consumed, so the UP that follows a DOWN is still delivered here.
		return true;
    }

	/**
	 * Replaces the whole background with a freshly drawn drawable that reflects the current press
	 * flags.
	 */
	private void refreshBackGround(){
		setBackgroundDrawable(createWindowBackground(""));
	}

	/**
	 * Example with _scale 1.5: a down at (120, 140) is in the back area because both values are at
	 * most 150. A down at (800, 100) is in the close area because 800 is at least 765 and 100 is
	 * at most 150.
	 */
	private void checkTouch(float x, float y, boolean _isDown){
		if(_isDown){
			// The back hit area is the top-left square of 100 scaled pixels. The close hit area
			// has x at or beyond 510 scaled and y within 100 scaled. Each press rebuilds the
			// background to show the pressed image.
			if(_needBackButton&&x<=100*_scale&&y<=100*_scale){					
					_backButtonDown=true;
					refreshBackGround();
			}
			if(_needCloseButton&&x>=(510*_scale)&&y<=100*_scale){
				_closeButtonDown=true;
				refreshBackGround();
			}
		}else{
			// Releasing any pointer fires a pressed button's click, wherever it lands. CANCEL and
			// OUTSIDE also fire it.
			if(_needBackButton&&_backButtonDown){
				_backButtonDown=false;
				// The pressed state is cleared and redrawn before the listener runs, so a listener
				// that closes the window never leaves it pressed.
				refreshBackGround();
				backClick();
			}
			if(_needCloseButton&&_closeButtonDown){		
				_closeButtonDown=false;
				refreshBackGround();
				closeClick();
			}
		}
	}

	/**
	 * Layers the stretched background, then the back image, then the close image on a transparent
	 * canvas of the design size; later layers cover earlier ones.
	 */
	private Drawable createWindowBackground(String type) {
		// A new ARGB_8888 bitmap of the design size is allocated on every press-state change.
		Bitmap newBitmap = Bitmap.createBitmap(designWidth, designHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		Paint paint = new Paint();
		// Each image id comes from MResource.getIdByName with type drawable, and openRawResource
		// reads that resource's bytes for BitmapDrawable to decode.
		InputStream is = context.getResources().openRawResource(MResource.getIdByName(context, "drawable", "game_sdk_background"));
		BitmapDrawable bmpDraw = new BitmapDrawable(is);
		Bitmap bitmap = bmpDraw.getBitmap();

		// The background image is stretched to the design size. It is skipped if scaling returns
		// null.
		bitmap = scaleBitmap(context,bitmap,designWidth,designHeight);
		if(bitmap!=null)canvas.drawBitmap(bitmap, 0,0, paint);
		
		if(_needBackButton){
			if(!_backButtonDown){
				Drawable d=context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "game_sdk_back"));
				BitmapDrawable bmpDraw2=(BitmapDrawable)d;
				bitmap = bmpDraw2.getBitmap();
				// The back button is drawn at a fixed (20, 15) in bitmap pixels, unscaled.
				if(bitmap!=null)canvas.drawBitmap(bitmap, 20,15, paint);
			}else{
				Drawable d=context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "game_sdk_back_click"));
				BitmapDrawable bmpDraw2=(BitmapDrawable)d;
				bitmap = bmpDraw2.getBitmap();
				if(bitmap!=null)canvas.drawBitmap(bitmap, 20,15, paint);
			}
		}
		
		if(_needCloseButton){
			if(!_closeButtonDown){
				is = context.getResources().openRawResource(MResource.getIdByName(context, "drawable", "game_sdk_close"));//关闭按钮图
				bmpDraw=new BitmapDrawable(is);
				bitmap = bmpDraw.getBitmap();
				// The close button is right-aligned 15 px from the edge using its own width, 15 px
				// from the top.
				if(bitmap!=null)canvas.drawBitmap(bitmap, (designWidth-bitmap.getWidth()-15),15, paint);
			}else{
				is = context.getResources().openRawResource(MResource.getIdByName(context, "drawable", "game_sdk_close_click"));//关闭按钮按下图
				bmpDraw=new BitmapDrawable(is);
				bitmap = bmpDraw.getBitmap();
				// Same placement for the pressed image. For example, designWidth 748 and a 60 px
				// wide image put it at x = 748 - 60 - 15 = 673.
				if(bitmap!=null)canvas.drawBitmap(bitmap, (designWidth-bitmap.getWidth()-15),15, paint);
			}
		}
		
		if (newBitmap != null) {
			return new BitmapDrawable(newBitmap);
		} 
		return null;
	}
	
	/**
	 * Resizes bitmap toward width x height through a Matrix. Returns null when bitmap is null.
	 */
	private static Bitmap scaleBitmap(Context context,Bitmap bitmap,int width,int height) {     
        if (bitmap == null) {
            return null;
        }
         
        int widthOrg = bitmap.getWidth();     
        int heightOrg = bitmap.getHeight();     
         
        int newWidth = width ;     
        int newHeight = height;
        if(newWidth==0){
        	newHeight=(int)(heightOrg*0);
        }
        if(newHeight==0){
        	newWidth=(int)(widthOrg*0);
        }
        // Example: a 374x290 source with target 748x580 gives a scale of 2.0 on both axes, and
        // createBitmap with filtering returns a 748x580 copy.
        float scaleWidth=((float)newWidth)/widthOrg;     
        float scaleHeight=((float)newHeight)/heightOrg;     
        Matrix matrix = new Matrix();     
        matrix.postScale(scaleWidth, scaleHeight);     
        Bitmap resizedBitmap =Bitmap.createBitmap(bitmap, 0, 0, widthOrg,      
                            heightOrg, matrix, true);     
        return resizedBitmap;     
    }     

		
}
