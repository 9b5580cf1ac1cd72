/*
 * Drives the older pop-up login windows against the test server. Each test opens a window, fills
 * fields found by their hint or id, taps buttons, then checks the toast, the next pop-up and the
 * account the server keeps. phoneRegister, fillAccount, find and view are the shared steps. find
 * and view resolve id names through MResource inside the current pop-up's content, so they work
 * only while that pop-up is showing. Tests that change server.config put the old value back in a
 * finally block, so a failed assertion cannot leave the setting for later tests.
 */
package cross;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.window.AccountListArrayAdapter;
import com.belnedor.sdk.window.BindAccountPopWindow;
import com.belnedor.sdk.window.BindTelDialog;
import com.belnedor.sdk.window.CountryListArrayAdapter;
import com.belnedor.sdk.window.FindPasswordPopWindow2;
import com.belnedor.sdk.window.LoginPopWindow2;
import com.belnedor.sdk.window.LoginTipPopWindow;
import com.belnedor.sdk.window.OneRegisterDialog;
import com.belnedor.sdk.window.RegisterPopWindow;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older pop-window login family: login, register, phone register, password, tips, real name, bind. */
public class PopWindowLoginJobTest extends PopWindowJobHarness {

	@Test
	public void oneRegisterThenLoginShowsTheTipWindow() {
		startApp();
		openLoginWindow(false);
		tap("game_sdk_win_login_oneregister");
		// The one-register screen comes with a generated name in its first edit field; it is read
		// here so the account can be looked up on the server and in the login window later.
		String name = edit(0).getText().toString();
		hint("game_sdk_win_account_inppass").setText("pw123456");
		tap("game_sdk_win_register_register");
		assertNotNull(server.account(name));
		// the login window comes back filled with the new account
		assertEquals(name, hint("game_sdk_win_login_account").getText().toString());
		tap("game_sdk_win_login_login");
		waitUntil(AppHarness::loggedIn);
		assertEquals(name, GMcenter.getInstance(main).getUsername());
		// no phone bound: the safety tip offers binding; "don't show again" and close
		text("game_sdk_win_login_tiptitle");
		tap("game_sdk_win_account_gobind");
		dialog(main, BindTelDialog.class).dismiss();
		// The "don't show again" box is found as the first CheckBox among the content's views
		// rather than by id; ticking it before closing is what stores the no-tips value checked
		// below.
		tap(views(content()).stream().filter(v -> v instanceof CheckBox).findFirst().get());
		corner(true);
		assertNull(popup());
		assertEquals("1", SpModel.getNotips(main));
	}

	@Test
	public void loginWindowRefusesEmptyFieldsAndWrongPassword() {
		startApp();
		// A real account is registered first, so that once its name is filled in, a bad password
		// is the only reason left for the failure message.
		String name = registerAndLogin("pw123456");
		// Closes the pop-up left after that login, so the login window can be opened on its own.
		corner(true);
		openLoginWindow(false);
		// With both fields empty the login is refused with the account-info message.
		tap("game_sdk_win_login_login");
		assertToast("game_sdk_win_account_loginerrorinfo");
		hint("game_sdk_win_login_account").setText(name);
		send("game_sdk_win_login_pass", "wrong99", "game_sdk_win_login_login", "game_sdk_win_login_fail");
		// A failed login leaves the window open for another try.
		assertNotNull(popup());
	}

	/** Fills and sends the phone register window opened from the login window; a null code is the one sent. */
	private void phoneRegister(String phone, String password, String code) {
		openLoginWindow(false);
		tap("game_sdk_win_login_fastregister");
		hint("game_sdk_win_account_inpphone").setText(phone);
		tap("game_sdk_win_pass_getcode");
		// null takes the code the server last sent to this phone; any other value is typed as
		// given, so a test can send a blank or wrong code without a code ever having been sent.
		hint("game_sdk_win_account_inpcode").setText(code == null ? server.lastCode(phone) : code);
		hint("game_sdk_win_account_inppass").setText(password);
		tap("game_sdk_win_register_register");
	}

	@Test
	public void phoneRegisterWindowRegistersWithTheCode() {
		startApp();
		// The seven-digit number is refused as a bad phone before the code matters, so a blank
		// code is passed instead of null, which would ask the server for a code never sent.
		phoneRegister("1360000", "pw123456", "");
		assertToast("game_sdk_win_account_phoneerr");
		// With the full number but still no code, the register is refused for the missing code.
		send("game_sdk_win_account_inpphone", "13600000012", "game_sdk_win_register_register", "game_sdk_win_account_codenull");
		tap("game_sdk_win_pass_getcode");
		String code = server.lastCode("13600000012");
		// Types a code that is sure to differ from the one sent: "111111" if the server sent
		// "000000", otherwise "000000".
		hint("game_sdk_win_account_inpcode").setText("000000".equals(code) ? "111111" : "000000");
		tap("game_sdk_win_register_register");
		assertToast("game_sdk_win_account_codeerr");
		// A wrong code must not create the account.
		assertNull(server.account("13600000012"));
		hint("game_sdk_win_account_inpcode").setText(code);
		tap("game_sdk_win_register_register");
		assertEquals("13600000012", server.account("13600000012").phone);
		// After success the login window comes back with the phone number as the account name.
		assertEquals("13600000012", hint("game_sdk_win_login_account").getText().toString());
	}

	@Test
	public void findPasswordWindowResetsWithTheCode() {
		startApp();
		// Registers with the real code, so the phone belongs to an account that can be reset.
		phoneRegister("13600000013", "pw123456", null);
		// Closes the login window the register brought back, so the next one opens fresh.
		popup().dismiss();
		openLoginWindow(false);
		tap("game_sdk_win_login_forgetpassandacc");
		// A number that belongs to no account is refused with the not-bound message.
		send("game_sdk_win_account_inpmail", "13600000099", "game_sdk_win_pass_getcode", "game_sdk_win_account_phonenobind");
		hint("game_sdk_win_account_inpmail").setText("13600000013");
		tap("game_sdk_win_pass_getcode");
		// The same differing-code trick as above makes the first save fail with the reset-error
		// message.
		hint("game_sdk_win_account_inpcode").setText("000000".equals(server.lastCode("13600000013")) ? "111111" : "000000");
		hint("game_sdk_win_pass_inpnewpass").setText("newpw789");
		send("game_sdk_win_pass_inpsurenewpass", "newpw789", "game_sdk_win_pass_save", "game_sdk_win_pass_reseterr");
		hint("game_sdk_win_account_inpcode").setText(server.lastCode("13600000013"));
		tap("game_sdk_win_pass_save");
		assertToast("game_sdk_win_pass_resetsuc");
		assertEquals("newpw789", server.account("13600000013").password);
	}

	@Test
	public void findPasswordWindow2ResetsWithTheCode() {
		startApp();
		phoneRegister("13600000014", "pw123456", null);
		popup().dismiss();
		// The window is opened by its constructor alone; runFor lets it lay out before its fields
		// are looked up by id.
		new FindPasswordPopWindow2(main);
		runFor(200);
		view("et_bind_address").setText("13600000014");
		tap(view("btn_next"));
		view("et_identifying_code").setText(server.lastCode("13600000014"));
		view("et_password").setText("newpw789");
		// The repeat differs from the new password in its last digit, so save is refused with the
		// confirm-password message.
		view("et_repeat_password").setText("newpw780");
		tap(view("btn_save"));
		assertToast("game_sdk_win_account_passsureinfo");
		view("et_repeat_password").setText("newpw789");
		tap(view("btn_save"));
		assertToast("game_sdk_win_pass_resetsuc");
		assertEquals("newpw789", server.account("13600000014").password);
	}

	/** Fills the name, password and repeated password fields of a register or bind window. */
	private static void fillAccount(String name, String password, String again) {
		hint("game_sdk_win_account_inpuser").setText(name);
		hint("game_sdk_win_account_inppass").setText(password);
		hint("game_sdk_win_account_inpsurepass").setText(again);
	}

	/**
	 * Resolves the id name with MResource using the pop-up content's context, and searches only
	 * that content view.
	 */
	private static View find(String id) {
		return content().findViewById(MResource.getIdById(content().getContext(), id));
	}

	private static TextView view(String id) {
		return (TextView) find(id);
	}

	@Test
	public void loginWindow2ListsSavedAccountsRegistersAndOffersThirdParty() {
		// phoneregister 0 gives the account-name register window and thirdstatus 1 shows the
		// third-party buttons used at the end; both are restored in finally.
		server.config.put("phoneregister", 0);
		server.config.put("thirdstatus", 1);
		try {
			startApp();
			LoginListener listener = GMcenter.getInstance(main).getLoginListener();
			new LoginPopWindow2(main, false, "", "", listener, GMcenter.getConfigInfo());
			runFor(200);
			tap(view("tv_register_now"));
			String name = unique("pw2u");
			// The repeat password differs, so the first register is refused with the
			// confirm-password message.
			fillAccount(name, "pw123456", "pw123457");
			tap("game_sdk_win_register_register");
			assertToast("game_sdk_win_account_passsureinfo");
			hint("game_sdk_win_account_inpsurepass").setText("pw123456");
			tap("game_sdk_win_register_register");
			assertNotNull(server.account(name));
			// A successful register here leaves no pop-up open.
			assertNull(popup());
			new RegisterPopWindow(main, listener, GMcenter.getConfigInfo());
			fillAccount(name, "pw123456", "pw123456");
			tap("game_sdk_win_register_register");
			// Registering the same name again is refused as an existing account.
			assertToast("game_sdk_win_register_accountexist");
			corner(false); // back to the login
			assertNull(popup());
			// Closing from the corner with false leaves no pop-up and starts LoginActivity, the
			// route back to the login.
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			// the registered account is filled in and logs in
			new LoginPopWindow2(main, true, "", "", listener, GMcenter.getConfigInfo());
			runFor(200);
			tap(view("btn_login"));
			waitUntil(AppHarness::loggedIn);
			popup().dismiss();
			// next time it is in the account list
			new LoginPopWindow2(main, false, "", "", listener, GMcenter.getConfigInfo());
			runFor(200);
			tap(find("iv_account_list"));
			// Tapping the arrow shows the saved-account list; clicking its first row fills both
			// fields with that account's name and password.
			ListView list = (ListView) find("lv_account_list");
			assertEquals(View.VISIBLE, list.getVisibility());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			runFor(200);
			assertEquals(name, view("et_account").getText().toString());
			assertEquals("pw123456", view("et_password").getText().toString());
			// third party: QQ opens the QQ sign-in page in the web window
			tap(find("iv_qq_login"));
			assertTrue(loadedUrl().startsWith("https://graph.qq.com/oauth2.0/authorize"));
		} finally {
			server.config.put("phoneregister", 1);
			server.config.put("thirdstatus", 0);
		}
	}

	@Test
	public void oneRegisterDialogRegistersInTheLoginActivity() {
		startApp();
		openLogin();
		new OneRegisterDialog(GMcenter.getInstance(main).getLoginListener(), GMcenter.getConfigInfo())
				.showDialog(login.getFragmentManager());
		OneRegisterDialog d = dialog(login, OneRegisterDialog.class);
		// The dialog offers a generated name; it is kept so it can be typed back after the
		// short-name check.
		String name = ((TextView) view(d, "et_user_name")).getText().toString();
		// A two-letter name is refused with the account-name message.
		type(d, "et_user_name", "ab");
		click(d, "btn_register");
		assertToast("game_sdk_win_account_accinfo");
		type(d, "et_user_name", name);
		type(d, "et_password", "pw123456");
		click(d, "btn_register");
		// The successful register finishes the whole login activity and saves the name as the
		// current user.
		runFor(400);
		assertEquals("pw123456", server.account(name).password);
		assertTrue(login.isFinishing());
		assertEquals(name, SpModel.getUserName(main));
	}

	@Test
	public void tipWindowOpensTheRealNameWindow() {
		startApp();
		// the server asks for real names (idcardCheck 2), as the SDK keeps it from a login answer
		GMcenter.getConfigInfo().setISOPENSHIMING(2);
		String name = registerAndLogin("pw123456");
		text("game_sdk_win_login_tipsm");
		tap("game_sdk_win_account_shiming");
		// Trying to close the real-name window from its corner, while the server asks for real
		// names, only brings up the needs-real-name message.
		corner(true);
		assertToast("game_sdk_win_needshiming");
		hint("game_sdk_win_account_inpname").setText("Zhang San");
		// The two ID numbers differ only in the last character; the first fails with the ID-info
		// message, the second is accepted and kept by the server.
		send("game_sdk_win_account_inpsfz", "110105194912310021", "game_sdk_win_account_shiming", "game_sdk_win_account_sfzinfo");
		send("game_sdk_win_account_inpsfz", "11010519491231002X", "game_sdk_win_account_shiming", "game_sdk_win_shiming_success");
		assertEquals("11010519491231002X", server.account(name).idcard);
		assertEquals(1, GMcenter.getConfigInfo().getISSHIMING());
	}

	@Test
	public void bindAccountWindowNamesTheAccount() {
		startApp();
		String old = registerAndLogin("pw123456");
		popup().dismiss();
		new BindAccountPopWindow(main);
		String name = unique("bind");
		// The repeat misses the last digit, so bind is refused with the confirm-password message.
		fillAccount(name, "pw654321", "pw65432");
		tap("game_sdk_win_account_bind");
		assertToast("game_sdk_win_account_passsureinfo");
		hint("game_sdk_win_account_inpsurepass").setText("pw654321");
		// An existing name now makes the server refuse, and the server's own text is shown rather
		// than a resource string.
		hint("game_sdk_win_account_inpuser").setText(old);
		tap("game_sdk_win_account_bind");
		assertEquals("account exists", toast());
		hint("game_sdk_win_account_inpuser").setText(name);
		tap("game_sdk_win_account_bind");
		assertNull(popup());
		assertEquals("pw654321", server.account(name).password);
		// After the bind the current user is the new name, and the next login window is filled
		// with it and its password.
		assertEquals(name, GMcenter.getInstance(main).getUsername());
		// the next login window is filled with the bound account
		openLoginWindow(true);
		assertEquals(name, hint("game_sdk_win_login_account").getText().toString());
		assertEquals("pw654321", hint("game_sdk_win_login_pass").getText().toString());
	}

	@Test
	public void loginWindowsStayWhenRegistrationIsClosed() {
		server.config.put("closereg", 1);
		try {
			startApp();
			openLoginWindow(false);
			tap("game_sdk_win_login_fastregister");
			assertToast("game_sdk_win_account_closereg");
			// With registration closed, the register tap only shows a message and the login pop-up
			// stays.
			assertNotNull(popup());
			popup().dismiss();
			new LoginPopWindow2(main, false, "", "", GMcenter.getInstance(main).getLoginListener(), GMcenter.getConfigInfo());
			runFor(200);
			tap(view("tv_register_now"));
			// The second login window likewise stays open when its register link is tapped.
			assertNotNull(popup());
		} finally {
			server.config.put("closereg", 0);
		}
	}

	@Test
	public void wechatLoginWithoutTheHelperAppSavesItsInstaller() {
		startApp();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Only the WeChat package is installed, not the helper app the login button hands over to.
		shadowOf(main.getPackageManager()).installPackage(wechat);
		new LoginPopWindow2(main, false, "", "", GMcenter.getInstance(main).getLoginListener(), GMcenter.getConfigInfo());
		runFor(200);
		tap(find("iv_wechat_login"));
		// Without the helper, the tap writes MediatorSDK.apk into the app's files directory.
		assertTrue(new File(main.getFilesDir(), "MediatorSDK.apk").exists());
	}

	@Test
	public void listAdaptersBuiltFromAnArrayShowTheirRows() {
		startApp();
		for (BaseAdapter adapter : new BaseAdapter[] {new AccountListArrayAdapter(main, new String[] {"user1"}),
				new CountryListArrayAdapter(main, new String[] {"+86"})}) {
			TextView row = (TextView) adapter.getView(0, null, new ListView(main));
			// measure(0, 0) gives both sides an UNSPECIFIED spec of size 0, so the row takes its
			// own wanted size; a positive height and text size show it was built with content.
			row.measure(0, 0);
			assertTrue(row.getTextSize() > 0 && row.getMeasuredHeight() > 0);
		}
	}

	@Test
	public void tipWindowResetScreenSendsTheCodeAndTheReset() {
		startApp();
		phoneRegister("13600000016", "pw123456", null);
		popup().dismiss();
		// The tip window is created directly and handed to verifyCodeGet as the receiver of the
		// answer.
		LoginTipPopWindow tip = new LoginTipPopWindow(main);
		// a code sent for the tip window turns it into the reset screen
		MarketAPI.verifyCodeGet(main, tip, "13600000016", "", "", "");
		runFor(400);
		hint("game_sdk_win_account_inpmail").setText("13600000016");
		tap("game_sdk_win_pass_resendcode");
		// The resend message is the sendsuc string with the phone appended; it is waited for
		// because the answer comes later than the tap.
		waitUntil(() -> (string("game_sdk_win_account_sendsuc") + "13600000016").equals(toast()));
		hint("game_sdk_win_account_inpcode").setText(server.lastCode("13600000016"));
		hint("game_sdk_win_pass_inpnewpass").setText("newpw789");
		hint("game_sdk_win_pass_inpsurenewpass").setText("newpw789");
		tap("game_sdk_win_pass_save");
		assertToast("game_sdk_win_pass_resetsuc");
		assertEquals("newpw789", server.account("13600000016").password);
	}
}
