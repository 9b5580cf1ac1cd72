package com.belnedor.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.window.LoginDialog;

/** Hosts the login window; the windows that end the login finish it. */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean autoLogin = !TextUtil.isEmpty(SpModel.getSessionId(this)) && SpModel.isAutoLogin(this);
		new LoginDialog(autoLogin, GMcenter.getConfigInfo()).showDialog(getFragmentManager());
	}
}
