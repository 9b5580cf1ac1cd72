/*
 * Shared steps for the sign-in tests: a SIM the app may read, a one-click login, recreating the
 * login activity from saved state, ticking check boxes, reading the game's last login script and
 * building valid ID numbers. login is the harness's current LoginActivity, which recreate
 * replaces, so dialogs must be looked up again after it.
 */
package cross;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.window.FloatView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import eldetia.game.browser.ConchJNI;

import static org.robolectric.Shadows.shadowOf;

/** The user's steps to the login window and through it, shared by the login, register and account job tests. */
public abstract class SignInSteps extends AppHarness {

	/** Gives the device a ready SIM with this number, readable by the app. */
	protected static void simWithNumber(String number) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setLine1Number(number);
	}

	/** Starts the app on a device with this number and logs in with one click. */
	protected void oneClickLogin(String phone) {
		simWithNumber(phone);
		startApp();
		click(openLogin(), "ll_phone_login");
		// Leaves a second for the one-click login to reach the server and come back.
		runFor(1000);
	}

	/** The system recreates the login window's activity, as after a rotation; it becomes the login window's activity. */
	protected void recreate() {
		Bundle state = new Bundle();
		// Saves the activity state through instrumentation as the system would, then builds a new
		// LoginActivity with the same intent, restored from that bundle.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(login, state);
		login = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup(state).get();
	}

	protected static void check(DialogFragment dialog, String id) {
		((CheckBox) view(dialog, id)).setChecked(true);
	}

	/** Waits for the game to get the login and returns the script it got. */
	protected String loginScript() {
		waitUntil(() -> !ConchJNI.scripts.isEmpty());
		// Returns only the last script, so earlier scripts from the same run are ignored.
		return ConchJNI.scripts.get(ConchJNI.scripts.size() - 1);
	}

	protected boolean floatBallShown() {
		return FloatView.getInstance(main).getVisibility() == View.VISIBLE;
	}

	/** A resident ID number with a valid check digit for someone born on this date (yyyyMMdd). */
	protected static String idCard(String birth) {
		// Seventeen digits: a fixed six-digit prefix, the eight-digit birth date and a fixed
		// three-digit sequence; for 19900101 this gives 11010119900101123.
		String base = "110101" + birth + "123";
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (base.charAt(i) - '0') * weight[i];
		}
		// The check character is picked by the weighted sum mod 11: for 19900101 the sum is 126,
		// 126 mod 11 is 5, and index 5 is '7', so the number ends in 7.
		return base + "10X98765432".charAt(sum % 11);
	}
}
