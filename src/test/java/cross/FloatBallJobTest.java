/*
 * Drives the floating ball with synthetic touch events through its life. It is hidden after start
 * and shown after login, opens the user centre on a tap, and docks at an edge and saves its place
 * on a drag. It goes away on the cancel area, opens the service page from its bar, and is rebuilt
 * or replaced when settings arrive or the activity ends. Positions are read both from the window
 * layout params and from the place SpModel saved.
 */
package cross;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.FloatCancelView;
import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.FloatViewWebViewDialog;
import com.belnedor.sdk.window.MoreActionDialog;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FloatBallJobTest extends CentreHarness {

	/**
	 * Every event has the same down and event time, so the ball sees only positions and actions,
	 * never durations.
	 */
	private static void touch(FloatView ball, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		ball.onTouch(ball, MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static WindowManager.LayoutParams place(FloatView ball) {
		return (WindowManager.LayoutParams) ball.getLayoutParams();
	}

	@Test
	public void ballShowsAfterLoginOpensTheCentreAndKeepsItsPlace() throws Exception {
		startApp(); // the SDK binds its service, which builds the ball hidden
		FloatView ball = ball();
		assertEquals(View.GONE, ball.getVisibility());
		signIn("ball");
		assertTrue(ball.isAddFloatView());
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, place(ball).type);

		// a tap opens the user centre, which hides the ball while it is open
		View icon = ball.findViewById(MResource.getIdById(main, "game_sdk_float_view"));
		touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
		touch(ball, MotionEvent.ACTION_UP, 10, 200);
		icon.performClick();
		runFor(300);
		MoreActionDialog centre = dialog(main, MoreActionDialog.class);
		assertNotNull(centre);
		assertEquals(View.GONE, ball.getVisibility());
		click(centre, "iv_dismiss");
		assertEquals(View.VISIBLE, ball.getVisibility());

		// dragged to the right half, it docks at the right edge and that place is kept
		int width = main.getResources().getDisplayMetrics().widthPixels;
		touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
		// The move ends at three quarters of the screen width, inside the right half, so the ball
		// snaps to x equal to the full width; the y left after the drop is read back, not
		// predicted.
		touch(ball, MotionEvent.ACTION_MOVE, width * 3 / 4, 150);
		touch(ball, MotionEvent.ACTION_UP, width * 3 / 4, 150);
		int y = place(ball).y;
		assertEquals(width, place(ball).x);
		assertArrayEquals(new int[] {width, y}, SpModel.getFloatViewPosition(main));
		// a drag is no tap: the centre does not open
		icon.performClick();
		runFor(300);
		assertNull(dialog(main, MoreActionDialog.class));

		// hidden and shown again, it comes back where it was left
		main.gMcenter.hideFloatingView(main);
		assertEquals(View.GONE, ball.getVisibility());
		// Setting x to 0 by hand before showing again proves that showFloatingView restores the
		// saved place rather than keeping whatever the params held.
		place(ball).x = 0;
		main.gMcenter.showFloatingView(main);
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertEquals(width, place(ball).x);
		assertEquals(y, place(ball).y);
	}

	@Test
	public void droppedOnTheCancelAreaTheBallGoesAndForgetsItsPlace() throws Exception {
		login("drop");
		FloatView ball = ball();
		int width = main.getResources().getDisplayMetrics().widthPixels;
		int height = main.getResources().getDisplayMetrics().heightPixels;
		touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
		touch(ball, MotionEvent.ACTION_MOVE, width / 2, 100);
		// A drop at mid-width with y 100 lies away from the cancel area at the bottom, so the
		// place stays saved; the next drop at height minus 5 lands on the area.
		touch(ball, MotionEvent.ACTION_UP, width / 2, 100); // outside the area: kept
		assertEquals(View.VISIBLE, ball.getVisibility());
		assertNotNull(SpModel.getFloatViewPosition(main));

		touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
		touch(ball, MotionEvent.ACTION_MOVE, width / 2, height - 5);
		touch(ball, MotionEvent.ACTION_UP, width / 2, height - 5);
		assertEquals(View.GONE, ball.getVisibility());
		assertNull(SpModel.getFloatViewPosition(main));
	}

	@Test
	public void barOpensServicePageAndClosesTheBall() throws Exception {
		login("bar");
		FloatView ball = ball();
		touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
		touch(ball, MotionEvent.ACTION_MOVE, 100, 300);
		touch(ball, MotionEvent.ACTION_UP, 100, 300);
		// On the bar, panNew opens the service page in a FloatViewWebViewDialog after the looper
		// runs, while panClose hides the ball at once without a looper run.
		ball.findViewWithTag("panNew").performClick();
		runFor(300);
		assertNotNull(dialog(main, FloatViewWebViewDialog.class));
		ball.findViewWithTag("panClose").performClick();
		assertEquals(View.GONE, ball.getVisibility());
	}

	@Test
	public void settingsRebuildTheBallInPlaceAndAfterDestroyANewBallWorks() throws Exception {
		login("again");
		FloatView ball = ball();
		// the server's settings arrive: the ball is rebuilt with a single icon layout
		String settings = new JSONObject(fetch("http://sdk.test/sdkapi.php?ac=getloginkey&uid=" + main.gMcenter.getUid()))
				.put("shimingrenzheng", 0).put("isopenshiming", 0).toString();
		ball.onSuccess(0, settings);
		runFor(300);
		assertEquals(1, ball.getChildCount());

		// the game's activity ends just as the settings come again: the rebuild no longer runs
		ball.onSuccess(0, settings);
		// onDestroy runs before the looper drains, so the rebuild queued by the second onSuccess
		// meets an ended activity, and the old ball ends detached from the window.
		main.gMcenter.onDestroy(main);
		runFor(300);
		assertFalse(ball.isAttachedToWindow());
		// shown again, a new ball comes with a new cancel area that shows on a drag
		main.gMcenter.showFloatingView(main);
		// ball() reads the static fView again, so a different object means showFloatingView built
		// a new ball after the destroy.
		assertNotSame(ball, ball());
		assertEquals(View.VISIBLE, ball().getVisibility());
		touch(ball(), MotionEvent.ACTION_DOWN, 10, 200);
		touch(ball(), MotionEvent.ACTION_MOVE, 100, 300);
		runFor(100);
		assertTrue(FloatCancelView.getInstance(main).isAttachedToWindow());
	}
}
