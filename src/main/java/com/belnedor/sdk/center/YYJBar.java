/*
 * Builds a horizontal toolbar of icon buttons whose set depends on server-side switches. Each
 * constructor sends a login-key request through MarketAPI with the bar itself as listener;
 * onSuccess parses the JSON reply into ConfigInfo, stores the letter count and posts message 200,
 * and the handler then runs initParams, which lists button codes from the config flags and hands
 * them to initUI to rebuild the views. The bar stays empty until a successful reply arrives. Taps
 * are dispatched in onClick by each button's text, which is its code.
 */
package com.belnedor.sdk.center;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bun.miitmdid.R;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.window.ToolBarWebPopWindowFloat;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class YYJBar extends LinearLayout implements View.OnClickListener, ApiAsyncTask.ApiRequestListener
{

	
	private Context mContext;
	
	private ActionBarlistener mListener;
	
	private boolean isRight;
	
	private Button[] mButtons = null;
	
	/**
	 * Static, so shared by every bar instance; initParams assigns it and initUI reads it within
	 * the same call.
	 */
	private static String[] mCodes;

	private List<String> list = new LinkedList<String>();
	
	private List<Button> listbtn = new LinkedList<Button>();
	
	private Button button;
	
	private static final int mResID[] = new int[] { R.layout.notification_action_tombstone,// 0
			R.layout.notification_template_custom_big,// 1
			R.layout.notification_template_icon_group,// 2
			R.layout.notification_template_part_chronometer,// 3
			R.layout.notification_action,// 4
	};

	private GMcenter gMcenter;

	private float scale;

	private ConfigInfo configInfo;

	/**
	 * Set once a login-key request is sent; onSuccess and onError clear it when the reply comes
	 * back.
	 */
	private boolean isRequest;

	public YYJBar(Context context, ActionBarlistener listener)
	{
		super(context);
		this.mListener = listener;

		this.mContext = context;
		this.gMcenter = GMcenter.getInstance(mContext);
		ScreenInfo.getInstance();
		this.scale = ScreenInfo.getScale(mContext);
		
		configInfo = GMcenter.getConfigInfo();
		
		if(!isRequest){
			// Sends uid, app id and coop id as strings; the reply reaches onSuccess or onError on
			// this bar.
			MarketAPI.getLoginKey(mContext, this, gMcenter.getUid()+"", GMcenter.getConfigInfo().getAPPID()+"", GMcenter.getConfigInfo().getCOOPID()+"");
			isRequest = true;
		}
	}
	
	public YYJBar(Context context, ActionBarlistener listener, boolean right)
	{
		super(context);
		this.isRight = right;
		this.mListener = listener;

		this.mContext = context;
		this.gMcenter = GMcenter.getInstance(mContext);
		ScreenInfo.getInstance();
		this.scale = ScreenInfo.getScale(mContext);
		
		configInfo = GMcenter.getConfigInfo();
		
		if(!isRequest){
			// Unlike the first constructor, sends only the uid plus the side flag.
			MarketAPI.getLoginKeyByBar(mContext, this, gMcenter.getUid()+"", isRight);
			isRequest = true;
		}
	}

	/**
	 * Unread-letter count from the last reply; above 0 it switches the manage icon to its letter
	 * variant.
	 */
	private int letternum = 0;
	
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the Looper of the
	 * thread that created the bar.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 200){
				//刷新底部工具栏
				initParams();
			}
		}
	};
	
	/**
	 * Codes keep the edge pair on the outside: a left bar gives e, then any of a, p, m, b, ps
	 * whose flag is 1, then r; a right bar swaps e and r. For example, a left bar with only
	 * MOREAPP and MANAGE at 1 yields e, a, m, r.
	 */
	private void initParams()
	{
		Utils.E("initParams"+isRight);
		list.clear();
		listbtn.clear();
		if(!isRight){
		list.add("e");
		listbtn.add(button);
		}else{
		list.add("r");
		listbtn.add(button);
		}
		
		if(GMcenter.getConfigInfo().getMOREAPP() == 1){
		list.add("a");
		listbtn.add(button);
		}
		if(GMcenter.getConfigInfo().getPLAYLOG() == 1){
		list.add("p");
		listbtn.add(button);
		}
		if(GMcenter.getConfigInfo().getMANAGE() == 1){
		list.add("m");
		listbtn.add(button);
		}
		if(GMcenter.getConfigInfo().getBBS() == 1){
		list.add("b");
		listbtn.add(button);
		}
		if(GMcenter.getConfigInfo().getPACK() == 1){
		list.add("ps");
		listbtn.add(button);
		}
		if(!isRight){
			list.add("r");
			listbtn.add(button);
		}else{
			list.add("e");
			listbtn.add(button);
		}
		mCodes = new String[]{};
		mButtons = null;
		// Each add to list is paired with one to listbtn, so mCodes and mButtons have equal length;
		// initUI indexes both with the same i.
		mCodes = list.toArray(new String[]{});
		mButtons = listbtn.toArray(new Button[]{});
		
		Utils.E("BUTTONS:"+listbtn.size());
		
		initUI();
		
	}

	private void initUI()
	{
		
		this.removeAllViews();

		this.setOrientation(LinearLayout.HORIZONTAL);

		// Each slot gets a new Button, so the list contents only set how many buttons are made.
		for (int i = 0; i < mButtons.length; i++)
		{

			mButtons[i] = new Button(mContext);
			mButtons[i].setBackgroundColor(Color.TRANSPARENT);
			// The code is stored as the button text and read back in onClick; the 1f size makes it
			// barely visible over the icon.
			mButtons[i].setText(mCodes[i]);
			mButtons[i].setTextSize(1f);
			mButtons[i].setPadding(Utils.dip2px(mContext , 10f), 0, 0, 0);
			mButtons[i].setGravity(Gravity.CENTER_VERTICAL);
			mButtons[i].setTextColor(Color.parseColor("#444444"));
			mButtons[i].setOnClickListener(this);
			String iconName = "";
			
			// Edge buttons pick their icon by side: r maps to end or rightend, e to left or right.
			if (mCodes[i] == "r")
			{
				if(!isRight){
					iconName = "end";
				}else{
					iconName = "rightend";
				}
			}
			else if (mCodes[i] == "b")
			{

				iconName = "bbs";
			}
			else if (mCodes[i] == "a")
			{

				iconName = "moreapp";
			}
			else if (mCodes[i] == "m")
			{
				if(letternum > 0){
					iconName = "manage_letter";
				}else{
					iconName = "manage";
				}
				
			}
			else if (mCodes[i] == "p")
			{

				iconName = "paylog";
			}
			else if(mCodes[i] == "ps"){
				iconName = "pack";
			}
			else if (mCodes[i] == "e")
			{
				if(!isRight){
					iconName = "left";
				}else{
					iconName = "right";
				}
			}
			
			// Any code without a branch above falls back to the logo icon.
			if (iconName.isEmpty())
				iconName = "logo";

			// The drawable is looked up by name as game_sdk_toolbaricon_ plus the icon name, e.g.
			// game_sdk_toolbaricon_manage_letter when letternum is 3.
			mButtons[i].setBackgroundResource(MResource.getIdByName(mContext,
					"drawable", "game_sdk_toolbaricon_" + iconName));
			this.addView(mButtons[i]);

		}

	}

	@Override
	public void onClick(View v)
	{
		// 窗体关闭回调
		PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				Utils.E("PopupWindow Close");
			}
		};

		// code is the one set in initUI; "e" and "r" have no branch, so those buttons do nothing
		// here.
		String code = ((Button) v).getText().toString();
		if(code.equals("b")){
			mListener.changeBar(0);
			ToolBarWebPopWindowFloat.getInstance(mContext).setParam("bbs",
					dismissListener);
		}else if (code.equals("a")){// 更多游戏
			mListener.changeBar(0);
			ToolBarWebPopWindowFloat.getInstance(mContext).setParam("moreapp",
					dismissListener);
		}else if (code.equals("m")){// 游戏管理
			
			// Only code m checks login: when getIsLogin returns 1 the listener gets changeBar(1)
			// and the manage page opens; otherwise it gets changeBar(0) and a not-logged-in toast.
			// Every other handled code calls changeBar(0) before opening its page.
			if(gMcenter.getIsLogin() == 1){
				mListener.changeBar(1);
			ToolBarWebPopWindowFloat.getInstance(mContext).setParam("manage",
					dismissListener);
			}else{
				mListener.changeBar(0);
				ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_hint_no_login"));
			}
			
			
			
		}else if (code.equals("p")){// 充值记录
			mListener.changeBar(0);
			ToolBarWebPopWindowFloat.getInstance(mContext).setParam("payorder",
					dismissListener);
		}else if(code.equals("ps")){
			mListener.changeBar(0);
			ToolBarWebPopWindowFloat.getInstance(mContext).setParam("pack",
					dismissListener);
		}
	}

	@Override
	public void onSuccess(int action, Object data)
	{
		switch (action)
		{
			case MarketAPI.ACTION_GET_LOGIN_KEY:

				isRequest = false;
				// A null or empty reply only clears isRequest and falls through to break; the
				// buttons stay as they were.
				if (data != null && data.toString().length() > 0)
				{
					try
					{
						JSONObject result = new JSONObject(data.toString());

						// JSONObject.get throws when a key is missing, so one absent key skips the
						// remaining setters and the refresh message, while values already written
						// to configInfo stay.
						letternum = Utils.checkInt(result.get("letternum"));
						
						configInfo.setTHIRDSTATUS(result.getInt("thirdstatus"));
						configInfo.setQQ_LOGIN_STATUS(Utils.checkInt(result.get("qqlogin")));
						configInfo.setWEIBO_LOGIN_STATUS(Utils.checkInt(result.get("weibologin")));
						configInfo.setWEIXIN_LOGIN_STATUS(Utils.checkInt(result.get("weixinlogin")));

						configInfo.setBBS(Utils.checkInt(result.get("bbs")));
						configInfo.setMOREAPP(Utils.checkInt(result.get("moreapp")));
						configInfo.setMANAGE(Utils.checkInt(result.get("manage")));
						configInfo.setPLAYLOG(Utils.checkInt(result.get("paylog")));
						configInfo.setPACK(Utils.checkInt(result.get("pack")));
						
						configInfo.setQQ_APPID(Utils.checkEmpty(result.get("qq_appid")));
						configInfo.setQQ_APPSECRET(Utils.checkEmpty(result.get("qq_appsecret")));
						configInfo.setSINA_APPID(Utils.checkEmpty(result.get("sina_appid")));
						configInfo.setSINA_APPSECRET(Utils.checkEmpty(result.get("sina_appsecret")));
						// what 200 is the value mHandler checks before calling initParams.
						Message msg = new Message();
						msg.what = 200;
						mHandler.sendMessage(msg);

					} catch (Exception e)
					{
						e.printStackTrace();
					}
					return;
				}

				break;
		}
	
		
	}

	@Override
	public void onError(int action, int errorCode)
	{
		switch (action)
		{
			case MarketAPI.ACTION_GET_LOGIN_KEY:
				// Errors only clear isRequest; the bar keeps its current buttons and nothing here
				// retries the request.
				isRequest = false;
				break;
		}


	}
}
