/*
 * Builds and shows a centered confirmation popup with a title, a message, and OK and Cancel
 * buttons, all made in code and sized by ScreenInfo's scale factor. The title and message views
 * exist from construction, so setTitle and setMessage work before or after show. show builds the
 * PopupWindow once and reuses it. Each button dismisses the popup and then calls the matching
 * DialogClickListener method, so a listener must be set first.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ScreenInfo;

public class AlertDialogPopWindow{
	private PopupWindow mPopupWindow;
	private Context mContext;

	private TextView textTitle;
	private TextView textMessage;
	private DialogClickListener onClickListener;

	private float scale;

	/**
	 * Scale is read once here, and initUI multiplies every size and margin by it.
	 */
	public AlertDialogPopWindow(Context context){
		mContext = context;
		textTitle = new TextView(mContext);
		textMessage = new TextView(mContext);
		scale = ScreenInfo.getScale(mContext);
	}

	public void setTitle(String title){
		textTitle.setText(title);
	}

	public void setMessage(String message){
		textMessage.setText(message);
	}

	public void setOnClickListener(DialogClickListener listener){
		onClickListener = listener;
	}

	public void show(){
		// Nothing is shown unless the context is an Activity that is not finishing. For any other
		// context show does nothing.
		if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
			// A fresh TextView is passed only as the parent view for showAtLocation.
			createPopWindow(new TextView(mContext));
		}
	}

	private void createPopWindow(TextView v) {
		if (mPopupWindow == null) {
			// The content and size are built only the first time, so later shows reuse the same
			// view tree. With scale 1.5 the window is 990 by 870 pixels.
			mPopupWindow = new PopupWindow(initUI(), (int)(scale*660), (int)(scale*580));
		}
		// The popup takes focus, and setOutsideTouchable(false) keeps touches outside its window
		// from being sent to it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	
	}
	
	private View initUI(){		
		// A RelativeLayout with no placement rules puts every child at its top. The title, message
		// and button rows are therefore separated only by their scaled top margins of 48, 144 and
		// 280.
		RelativeLayout baseTotalLayout = new RelativeLayout(mContext);
		baseTotalLayout.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "game_sdk_dlgbackup"));
		LayoutParams rLayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		baseTotalLayout.setLayoutParams(rLayoutParams);	

		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(mContext);
		titleLayout.setLayoutParams(titleParams);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The margin is set after setLayoutParams, but on the same params object, so it still
		// applies at layout.
		titleParams.topMargin=(int)(48*scale);
		titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);


		textTitle.getPaint().setFakeBoldText(true);
		textTitle.setTextColor(Color.rgb(255, 255, 255));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (48*scale));
		titleLayout.addView(textTitle);


		LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout messageLayout = new LinearLayout(mContext);
		messageLayout.setLayoutParams(messageParams);
		messageLayout.setOrientation(LinearLayout.HORIZONTAL);
		messageParams.topMargin=(int)(144*scale);
		messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		this.textMessage.setTextColor(Color.WHITE);
		// A side padding of 24 scaled pixels keeps long centered messages away from the popup
		// edges.
		this.textMessage.setPadding((int)(24*scale), 0, (int)(24*scale), 0);
		this.textMessage.setGravity(Gravity.CENTER);
		this.textMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36*scale));
		messageLayout.addView(this.textMessage);

		LayoutParams buttonParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout btnLayout = new LinearLayout(mContext);
		btnLayout.setLayoutParams(buttonParams);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonParams.topMargin=(int)(280*scale);
		// 设置两个按钮的上下边距（手动调得）
		btnLayout.setGravity(Gravity.CENTER);
		//sure button
		LinearLayout.LayoutParams sureParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout sureLayout = new LinearLayout(mContext);
		sureLayout.setLayoutParams(sureParams);
		sureLayout.setOrientation(LinearLayout.HORIZONTAL);
		sureLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Both buttons share this 180 by 70 scaled size, and both wrappers share sureParams, so
		// editing either params object changes both buttons.
		LinearLayout.LayoutParams surebuttonParams = new LinearLayout.LayoutParams((int)(180*scale), (int)(70*scale));
		Button sureButton = new Button(mContext);
		sureButton.setLayoutParams(surebuttonParams);
		sureButton.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
		sureButton.setPadding(0, 0, 0, 0);//设置Button内内容居中
		sureButton.setGravity(Gravity.CENTER);
		sureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36*scale));

		sureButton.setText(MResource.getStringByString(mContext, "game_sdk_win_alert_sure"));
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the callback runs. With no listener set, the call
				// below throws after dismissal.
				mPopupWindow.dismiss();
				onClickListener.ClickOk();
			}
		});
		sureLayout.addView(sureButton);

		//cancel button
		LinearLayout cancelLayout = new LinearLayout(mContext);
		cancelLayout.setLayoutParams(sureParams);
		cancelLayout.setOrientation(LinearLayout.HORIZONTAL);
		cancelLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		Button cancelButton = new Button(mContext);
		cancelButton.setLayoutParams(surebuttonParams);
		cancelButton.setTextColor(mContext.getResources().getColorStateList(MResource.getIdByName(mContext, "drawable", "game_sdk_white_base")));
		cancelButton.setPadding(0, 0, 0, 0);//设置Button内内容居中
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (36*scale));

		cancelButton.setText(MResource.getStringByString(mContext, "game_sdk_win_alert_cancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same order as OK: dismiss first, then ClickCancel.
				mPopupWindow.dismiss();
				onClickListener.ClickCancel();
			}
		});

		cancelLayout.addView(cancelButton);

		// OK is added before Cancel, so it sits on the left of the centered row.
		btnLayout.addView(sureLayout);
		btnLayout.addView(cancelLayout);

		//布局
		baseTotalLayout.addView(titleLayout);
		baseTotalLayout.addView(messageLayout);
		baseTotalLayout.addView(btnLayout);
		
		return baseTotalLayout;		
	}
	

	
	/**
	 * Callbacks for the two buttons. Each runs once per click, after the popup has been dismissed.
	 */
	public interface DialogClickListener {
		
		void ClickOk();
		
		void ClickCancel();
	}
}
