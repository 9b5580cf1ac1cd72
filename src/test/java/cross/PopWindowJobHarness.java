/*
 * Gives the pop-window tests a way to find views by the SDK's string names, since these windows
 * build their views in code and have no ids to look up. Every lookup walks the view tree of the
 * latest shown pop window (or a given root) in depth-first order and takes the first shown match.
 * Taps and touches are followed by a fixed runFor, so the next lookup sees the window the action
 * led to. The last two helpers open the old login and one-tap register windows with GMcenter's
 * listener and config.
 */
package cross;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.window.BasePopBackground;
import com.belnedor.sdk.window.LoginPopWindow;
import com.belnedor.sdk.window.OneRegisterPopWindow;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finds and works the views of the SDK's pop windows, which mostly build their views in code. */
public abstract class PopWindowJobHarness extends AppHarness {

	/** The pop window shown last, if it still shows. */
	protected static PopupWindow popup() {
		// A pop window that was dismissed is still the latest one, so isShowing decides: null
		// means no pop window is on screen now.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w != null && w.isShowing() ? w : null;
	}

	protected static View content() {
		// Fails with a message instead of a NullPointerException when nothing is shown.
		assertNotNull("no pop window shown", popup());
		return popup().getContentView();
	}

	protected static List<View> views(View root) {
		List<View> out = new ArrayList<>();
		// The root comes first and each child's subtree follows before the next child, so "first
		// match" always means first in this pre-order.
		out.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(views(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown view whose text is the SDK's string of this name. */
	protected static View text(View root, String name) {
		for (View v : views(root)) {
			// Only shown views count, so a hidden view with the same text is skipped.
			// contentEquals compares the characters whatever CharSequence type the view holds.
			if (v instanceof TextView && v.isShown() && string(name).contentEquals(((TextView) v).getText())) return v;
		}
		throw new AssertionError("no view with text " + name);
	}

	protected static View text(String name) {
		return text(content(), name);
	}

	/** The shown edit field whose hint is the SDK's string of this name. */
	protected static EditText hint(String name) {
		for (View v : views(content())) {
			// String.valueOf turns a missing hint into "null", so a field without a hint is
			// skipped instead of throwing.
			if (v instanceof EditText && v.isShown() && string(name).contentEquals(String.valueOf(((EditText) v).getHint()))) {
				return (EditText) v;
			}
		}
		throw new AssertionError("no field with hint " + name);
	}

	/** The i-th shown edit field of the pop window. */
	protected static EditText edit(int i) {
		List<EditText> edits = new ArrayList<>();
		for (View v : views(content())) {
			if (v instanceof EditText && v.isShown()) edits.add((EditText) v);
		}
		// Indexes only shown fields in tree order. An index past the last one throws
		// IndexOutOfBoundsException.
		return edits.get(i);
	}

	protected static void tap(View v) {
		// performClick returns false when no click listener is set, so tapping a view without an
		// action fails the test.
		assertTrue(v + " not clickable", v.performClick());
		runFor(400);
	}

	/** Taps the shown view with a click action whose text is the SDK's string of this name. */
	protected static void tap(String name) {
		for (View v : views(content())) {
			// hasOnClickListeners skips a plain label that shares the button's text, and the first
			// clickable match in tree order is tapped.
			if (v instanceof TextView && v.isShown() && v.hasOnClickListeners()
					&& string(name).contentEquals(((TextView) v).getText())) {
				tap(v);
				return;
			}
		}
		throw new AssertionError("no button " + name);
	}

	/** Touches the drawn back (top left) or close (top right) button of the pop window's background. */
	protected static void corner(boolean close) {
		BasePopBackground bg = null;
		for (View v : views(content())) {
			// The loop does not stop at the first match, so the last background in tree order is
			// the one touched.
			if (v instanceof BasePopBackground) bg = (BasePopBackground) v;
		}
		assertNotNull("no background", bg);
		float scale = ScreenInfo.getScale(bg.getContext());
		// Points are in unscaled units times the screen scale: x 10 for back and x 700 for close,
		// both at y 10.
		touch(bg, close ? 700 * scale : 10 * scale, 10 * scale);
		runFor(400);
	}

	/** Touches the view at this point: down, then up. */
	protected static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share the down time t, and the up event is dated 50 ms later, so the view
		// sees one short press at the same point.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The address the web view of the shown pop window loaded last. */
	protected static String loadedUrl() {
		for (View v : views(content())) {
			if (v instanceof android.webkit.WebView) return shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		}
		throw new AssertionError("no web view");
	}

	/** Puts this value in the field with this hint, taps the button and checks the toast it gives. */
	protected static void send(String field, String value, String button, String toast) {
		// The text is set directly on the field, then the button is tapped and its toast checked.
		hint(field).setText(value);
		tap(button);
		assertToast(toast);
	}

	/** Opens the old login window; filled, it shows the saved account and password. */
	protected void openLoginWindow(boolean filled) {
		// The listener and config come from GMcenter, so a login here updates the same state that
		// the tests read through GMcenter.
		new LoginPopWindow(main, filled, "", "", GMcenter.getInstance(main).getLoginListener(), GMcenter.getConfigInfo());
		runFor(200);
	}

	/** Makes an account through the one-tap register window and logs it in; returns its name. */
	protected String registerAndLogin(String password) {
		new OneRegisterPopWindow(main, GMcenter.getInstance(main).getLoginListener(), GMcenter.getConfigInfo());
		// The window fills in the generated name as its first shown field, so the name is read
		// before any typing.
		String name = edit(0).getText().toString();
		hint("game_sdk_win_account_inppass").setText(password);
		tap("game_sdk_win_register_register");
		// Register is tapped first and then the login button it leads to, and the method waits
		// until AppHarness reports the user logged in.
		tap("game_sdk_win_login_login");
		waitUntil(AppHarness::loggedIn);
		return name;
	}
}
