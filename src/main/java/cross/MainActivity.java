/*
 * Launcher activity that owns the SDK session for the game. onCreate shows the splash, gets the
 * GMcenter instance and registers the init, login, logout, pay and exit listeners. Their results
 * go to StatServies or to static fields. Every lifecycle callback and every activity result is
 * then forwarded to GMcenter with this activity. ins and mSplashDialog are static, so other code
 * can reach the running activity and its splash.
 */
package cross;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.ExitGameListener;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.LogoutListener;
import com.belnedor.sdk.listener.PayListener;

/**
 * The game app's launcher activity: shows the splash, starts the SDK and hands its results to the
 * game through StatServies.
 */
public class MainActivity extends Activity {
	/**
	 * Overwritten in each onCreate; AppHarness sets it back to null between tests.
	 */
	public static MainActivity ins;
	public static SplashDialog mSplashDialog;
	/** Set once the SDK's init listener reports success; the game asks for the login after it. */
	public static boolean sdkReady;
	public GMcenter gMcenter;

	/**
	 * Used both as the registered pay listener and in every payProduct call, so purchases report
	 * the same way either way. StatServies.onBuyResult receives the message first and the status
	 * second.
	 */
	private final PayListener payListener = new PayListener() {
		@Override
		public void paySuccessed(String status, String message) {
			Log.e("LayaBox", "pay result " + status + " " + message);
			StatServies.onBuyResult(message, status);
		}

		@Override
		public void payGoBack() {
			Log.e("LayaBox", "pay window closed");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ins = this;
		mSplashDialog = new SplashDialog(this);
		mSplashDialog.showSplash();
		gMcenter = GMcenter.getInstance(this);
		gMcenter.onCreate(this);
		gMcenter.setInitListener(new InitListener() {
			@Override
			public void onSuccess(int code) {
				Log.e("LayaBox", "sdk init success");
				sdkReady = true;
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.e("LayaBox", "sdk init failure " + code + " " + msg);
			}
		});
		gMcenter.setLoginListener(new LoginListener() {
			@Override
			public void loginSuccessed(String code) {
				// Only code "1" counts; any other code is ignored here, for logout as well.
				if ("1".equals(code)) {
					StatServies.loginSucc();
					// The floating view is shown after a login and hidden after a logout, so it
					// lives only as long as the session.
					gMcenter.showFloatingView(MainActivity.this);
				}
			}

			@Override
			public void logoutSuccessed(String code) {
				if ("1".equals(code)) {
					StatServies.SDkLoginOut();
					gMcenter.hideFloatingView(MainActivity.this);
				}
			}

			@Override
			public void logcancelSuccessed(String code) {
				Log.e("LayaBox", "login cancelled");
			}
		});
		gMcenter.setLogoutListener(new LogoutListener() {
		});
		gMcenter.setPayListeners(payListener);
		gMcenter.setExitGameListener(new ExitGameListener() {
			@Override
			public void onSuccess() {
				// When the exit comes from ExitDialog, this finish runs before GMcenter.exitGame.
				finish();
			}
		});
	}

	public void payProduct(float price, String goodName, String serverID, String roleID, String orderID) {
		gMcenter.pay(this, price, goodName, serverID, roleID, orderID, "", payListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gMcenter.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gMcenter.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gMcenter.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gMcenter.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		gMcenter.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gMcenter.onDestroy(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key never finishes the activity by
		// itself; gMcenter.exitDialog takes over.
		gMcenter.exitDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding lets SDK screens started from this activity receive their results.
		super.onActivityResult(requestCode, resultCode, data);
		gMcenter.onActivityResult(this, requestCode, resultCode, data);
	}
}
