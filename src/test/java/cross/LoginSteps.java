package cross;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.window.FloatView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.shadows.ShadowToast;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;

/** Steps shared by the login, guest and register job tests. */
public abstract class LoginSteps extends AppHarness {

	/** Starts the app and asks for the login as the game's script does; returns the login window's activity. */
	protected Activity openLogin() {
		startApp();
		StatServies.createAccount("");
		runFor(300);
		return launchNext(main, LoginActivity.class);
	}

	/** Makes an account on the server, as a register on another device would. */
	protected static void serverAccount(String name, String pwd) throws Exception {
		String params = "{\"userInfo\":{\"username\":\"" + name + "\",\"password\":\"" + pwd + "\"}}";
		URL url = new URL("http://127.0.0.1:" + server.port() + "/sdkapi.php?ac=reg&params=" + URLEncoder.encode(params, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		try (InputStream in = connection.getInputStream()) {
			in.readAllBytes();
		}
	}

	protected static void check(DialogFragment dialog, String id) {
		((CheckBox) view(dialog, id)).setChecked(true);
	}

	/** Waits a little for the toast, which may follow a server answer, and checks it. */
	protected static void assertToast(Activity activity, String name) {
		String text = MResource.getStringByString(activity, name);
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			runFor(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the game to get the login and returns the script it got. */
	protected String loginScript() {
		waitUntil(() -> !ConchJNI.scripts.isEmpty());
		return ConchJNI.scripts.get(ConchJNI.scripts.size() - 1);
	}

	protected boolean floatBallShown() {
		return FloatView.getInstance(main).getVisibility() == View.VISIBLE;
	}
}
