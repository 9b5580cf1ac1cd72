package cross;

import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.JGNoPwdSetPasswordDialog;
import com.belnedor.sdk.window.LoginDialog;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OneClickLoginJobTest extends SignInSteps {

	@Test
	public void oneClickLoginHandsTheUserToTheGame() {
		String phone = newPhone();
		oneClickLogin(phone);
		List<Map<String, String>> verify = server.requests("loginTokenVerify");
		assertTrue(verify.get(verify.size() - 1).get("params").contains("\"token\":\"jv-" + phone + "\""));
		sdkapi.SdkServer.Account a = server.account(phone);
		assertEquals(String.format("StatServies.platLoginSucc('%d','','%s','0')", a.uid, main.gMcenter.getSid()),
				ConchJNI.scripts.get(0));
		assertEquals(phone, SpModel.getUserName(main));
		assertEquals(a.password, SpModel.getPassword(main));
		assertTrue(login.isFinishing());
	}

	@Test
	public void setsAPasswordAfterOneClickLogin() {
		String phone = newPhone();
		oneClickLogin(phone);
		StatServies.loginOut();
		runFor(500);
		LoginDialog d = openLogin();
		typeLogin(d, phone, "guess12");
		JGNoPwdSetPasswordDialog set = dialog(login, JGNoPwdSetPasswordDialog.class);
		assertNotNull("no set-password window", set);
		type(set, "et_password", "chosen12");
		click(set, "btn_set_password");
		runFor(500);
		assertEquals("chosen12", server.account(phone).password);
		d = dialog(login, LoginDialog.class);
		assertNotNull("no login window after setting the password", d);
		ConchJNI.scripts.clear();
		typeLogin(d, phone, "chosen12");
		assertTrue(ConchJNI.scripts.toString(), ConchJNI.scripts.get(0).startsWith("StatServies.platLoginSucc('" + server.account(phone).uid));
	}
}
