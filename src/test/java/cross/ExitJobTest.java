/*
 * Covers leaving the game. Back on the game's activity shows an exit prompt: its negative button
 * keeps everything running, and its positive button finishes the activity, resets GMcenter.isinit
 * to 0 and unbinds the service. A second test times the SDK's own splash close. The anti-addiction
 * online flag is set inside the test and cleared after each one, so no later test inherits it.
 */
package cross;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExitJobTest extends SignInSteps {

	@After
	public void forgetOnlineState() {
		AntiAddictionImp.haveUploadOnlineState = false;
	}

	/** The system's Back key on the game's activity. */
	private void pressBack() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		runFor(100);
	}

	@Test
	public void backAsksAndLeavesTheGameOnlyWhenConfirmed() {
		oneClickLogin(newPhone());
		// Without a reported online state exitGame ends the process (System.exit), which would end
		// the test JVM; with it and no forced real-name, nothing more is reported.
		AntiAddictionImp.haveUploadOnlineState = true;
		// Counting shiMingData requests before the exit lets the end compare, proving the exit
		// sent no real-name report.
		int reports = server.requests("shiMingData").size();
		Application app = RuntimeEnvironment.getApplication();

		pressBack();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string("game_sdk_exit_game_tips"), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(100);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
		assertEquals(1, GMcenter.isinit);

		pressBack();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(300);
		assertTrue(main.isFinishing());
		assertEquals(0, GMcenter.isinit);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(reports, server.requests("shiMingData").size());
	}

	@Test
	public void splashShowsAndClosesASecondLater() throws InterruptedException {
		startApp();
		main.gMcenter.showSplash();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertNotSame(MainActivity.mSplashDialog, splash);
		assertTrue(splash.isShowing());
		main.gMcenter.closeSplash();
		runFor(100);
		assertTrue(splash.isShowing());
		// closeSplash leaves the splash up after 100 ms, so the test sleeps past a second of real
		// time and runs the looper again before expecting it gone.
		Thread.sleep(1300);
		runFor(100);
		assertFalse(splash.isShowing());
	}
}
