/*
 * Drives the play-time limit end to end. Each test makes the server demand real names with a
 * one-minute limit and logs in with a fresh phone number. It fills the identity form with a birth
 * year that makes the player 12 or 30, then advances the main looper's clock. A minor must see the
 * limit dialog between 30 and 61 seconds and remain in the game after confirming it. An adult must
 * see no dialog and one new online-state report after 185 seconds. The static upload flag and the
 * server settings are reset before and after each test, so the result does not depend on test
 * order.
 */
package cross;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;
import com.belnedor.sdk.window.IdentityAuthDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AntiAddictionJobTest extends SignInSteps {

	@Before
	public void forcedRealNameWithAOneMinuteLimit() {
		// The flag is static and survives earlier tests, so it is cleared before the online-state
		// report is checked.
		AntiAddictionImp.haveUploadOnlineState = false;
		server.config.put("logincheck", 1);
		server.config.put("logintime2", 1);
		server.config.put("isloginout", 0); // a forced exit would end the test JVM
		server.config.put("childts", "Time is up for today");
	}

	@After
	public void restoreServerSettings() {
		server.config.put("logincheck", 0);
		server.config.put("logintime2", 90);
		server.config.put("isloginout", 1);
		server.config.put("childts", "");
		AntiAddictionImp.haveUploadOnlineState = false;
	}

	/** Lets this much of the game's time pass on the main thread, then the requests it started. */
	private static void later(int seconds) {
		// idleFor advances the looper's virtual clock and runs the delayed messages due in that
		// span; runFor then lets the requests they started finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		runFor(500);
	}

	/** The shown play-time limit dialog, or null. */
	private static AlertDialog limitDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matching on the message text keeps other alerts from counting as the limit dialog.
			if (d instanceof AlertDialog && d.isShowing() && "Time is up for today".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Logs in with one click and fills in the real-name form with a person born this many years ago. */
	private void loginAged(int years) {
		oneClickLogin(newPhone());
		IdentityAuthDialog form = dialog(main, IdentityAuthDialog.class);
		type(form, "et_name", "Li Si");
		type(form, "et_id_number", idCard((Calendar.getInstance().get(Calendar.YEAR) - years) + "0101"));
		click(form, "btn_identity_auth");
		assertNull(dialog(main, IdentityAuthDialog.class));
	}

	@Test
	public void minorGetsTheLimitDialogWhenPlayTimeRunsOut() {
		loginAged(12);
		later(30);
		assertNull(limitDialog());
		// 30 plus 31 puts the total at 61 seconds, just past the one-minute limit, while 30
		// seconds alone was still inside it.
		later(31);
		AlertDialog limit = limitDialog();
		assertNotNull("no limit dialog", limit);
		limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
		assertFalse(limit.isShowing());
		// Confirming the dialog must not finish the activity while isloginout is 0.
		assertFalse(main.isFinishing());
	}

	@Test
	public void adultPlaysOnAndTheOnlineStateIsReported() {
		loginAged(30);
		// Counting after login means only reports sent during the wait are compared.
		int before = server.requests("shiMingData").size();
		later(185);
		assertNull(limitDialog());
		List<Map<String, String>> reports = server.requests("shiMingData");
		assertEquals(before + 1, reports.size());
		String report = reports.get(reports.size() - 1).get("params");
		assertTrue(report, report.contains("\"bt\":\"1\""));
		assertTrue(AntiAddictionImp.haveUploadOnlineState);
	}
}
