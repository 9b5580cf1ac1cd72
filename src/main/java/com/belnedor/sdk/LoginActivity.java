/*
 * Starts the login flow. It decides from the stored session and flag whether auto-login applies,
 * opens the login window over itself, and passes any activity result on to GMcenter before
 * closing.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.window.LoginDialog;

/**
 * Hosts the login window; the windows that end the login finish it. A sign-in app's answer goes on
 * to GMcenter, which opens the login again, so this emptied activity ends.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto-login needs both a non-empty stored session id and the saved auto-login flag. A
		// session without the flag, or the flag without a session, gives the normal login window.
		boolean autoLogin = !TextUtil.isEmpty(SpModel.getSessionId(this)) && SpModel.isAutoLogin(this);
		// Recreated by the system, the activity gets its windows back from the saved state.
		if (savedInstanceState == null) {
			new LoginDialog(autoLogin, GMcenter.getConfigInfo()).showDialog(getFragmentManager());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to GMcenter together with this activity before finish closes it.
		GMcenter.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
		finish();
	}
}
