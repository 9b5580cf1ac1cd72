package cross;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.window.LoginDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps to the login window and through it, shared by the account job tests. */
public abstract class SignInSteps extends AppHarness {
	private static final AtomicInteger numbers = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));
	protected LoginActivity login;

	/** A mobile number no test has used yet in this JVM. */
	protected static String newPhone() {
		return String.format("139%08d", numbers.incrementAndGet());
	}

	/** Gives the device a ready SIM with this number, readable by the app. */
	protected static void simWithNumber(String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setLine1Number(number);
	}

	/** The user's pause between two actions: GMcenter.checkLogin ignores a call within 500 ms of the last. */
	protected static void userPause() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The game asks for the login; the login window opens. */
	protected LoginDialog openLogin() {
		userPause();
		StatServies.createAccount("");
		runFor(200);
		login = launchNext(main, LoginActivity.class);
		LoginDialog d = dialog(login, LoginDialog.class);
		assertNotNull("no login window", d);
		return d;
	}

	/** On the first start the user picks account login; an auto login is cancelled. */
	protected static void toAccountLogin(LoginDialog d) {
		if (view(d, "ll_first_login").getVisibility() == View.VISIBLE) {
			click(d, "ll_account_login");
		} else if (view(d, "ll_auto_login").getVisibility() == View.VISIBLE) {
			click(d, "tv_change_account");
		}
	}

	/** Types the account and password in the login window and logs in. */
	protected static void typeLogin(LoginDialog d, String name, String password) {
		toAccountLogin(d);
		type(d, "et_account", name);
		type(d, "et_password", password);
		click(d, "btn_login");
		runFor(1000);
	}

	/** Starts the app on a device with this number and logs in with one click. */
	protected void oneClickLogin(String phone) {
		simWithNumber(phone);
		startApp();
		click(openLogin(), "ll_phone_login");
		runFor(1000);
	}

	/** The text of the app's string resource. */
	protected static String text(String name) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A resident ID number with a valid check digit for someone born on this date (yyyyMMdd). */
	protected static String idCard(String birth) {
		String base = "110101" + birth + "123";
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (base.charAt(i) - '0') * weight[i];
		}
		return base + "10X98765432".charAt(sum % 11);
	}
}
