/*
 * Runs as a JUnit test, or through main, which exits with 0 only when the test passes. start
 * launches the app through AppHarness, hides the splash and opens the login window. It then walks
 * every window root known to WindowManagerGlobal, printing the visible text of each. Finally it
 * draws the last window that showed text into a PNG under target. NATIVE graphics mode lets
 * Robolectric render real pixels into that bitmap.
 */
package cross;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.annotation.GraphicsMode;


/**
 * Starts the app in its host (Robolectric) against the SDK server stand-in, does the engine's part
 * (asks for the login once the SDK is ready), prints what the screen shows and saves a picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		startApp();
		StatServies.hideSplash();
		openLogin(); // StatServies.createAccount, as the game's script asks for the login
		View top = null;
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// Windows are visited in the order WindowManagerGlobal lists them, so top ends as the last
		// one with any text.
		for (String name : windows.getViewRootNames()) {
			System.out.println("== window " + name);
			if (print(windows.getRootView(name))) {
				top = windows.getRootView(name);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
		// The dark fill shows wherever the window draws nothing, for example around a transparent
		// dialog background.
		bitmap.eraseColor(Color.DKGRAY);
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture saved to target/screen.png");
	}

	/** Prints the texts a window shows; true if it shows any. */
	private static boolean print(View view) {
		// A view that is not shown is skipped together with all its children.
		if (!view.isShown()) {
			return false;
		}
		boolean shows = view instanceof TextView;
		if (shows) {
			TextView text = (TextView) view;
			// An empty field prints its hint in parentheses, so empty input boxes still appear in
			// the output.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shows |= print(((ViewGroup) view).getChildAt(i));
			}
		}
		return shows;
	}
}
