/*
 * Checks that logging out after a one-click login clears the saved session id, the login flag and
 * the user name. It also checks that the server gets a logout request naming the phone, and that
 * the game receives exactly one script call.
 */
package cross;

import com.belnedor.sdk.data.SpModel;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LogoutJobTest extends SignInSteps {

	@Test
	public void logoutRemovesTheSessionAndTellsServerAndGame() {
		String phone = newPhone();
		oneClickLogin(phone);
		assertEquals(1, main.gMcenter.getIsLogin());
		// The script list is emptied after the login so that the final check sees only what the
		// logout sent to the game.
		ConchJNI.scripts.clear();
		StatServies.loginOut();
		runFor(500);
		assertEquals("", SpModel.getSessionId(main));
		assertEquals(0, main.gMcenter.getIsLogin());
		assertNull(main.gMcenter.getUsername());
		List<Map<String, String>> logouts = server.requests("logout");
		assertEquals(phone, logouts.get(logouts.size() - 1).get("username"));
		assertEquals("[StatServies.LoginOut()]", ConchJNI.scripts.toString());
	}
}
