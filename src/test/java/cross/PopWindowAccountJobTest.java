/*
 * Tests the older account pop windows and the surrounding tools. The toolbar opens its web pages
 * and the account window, where the password can be changed and the account logged out. The
 * security setting binds a phone with a sent code. The three web window classes open each page act
 * and handle phone, logout, Weibo and QQ links. The bar builds its buttons from server flags, and
 * the old pop background turns corner touches into back and close calls. Every test starts the app
 * through PopWindowJobHarness and works on the latest shown pop window or dialog. The settings
 * list and accountListener are shared by the account-window tests within one test instance.
 */
package cross;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.YYJBar;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.window.BasePopWindow_old;
import com.belnedor.sdk.window.ManagerAccountPopWindow;
import com.belnedor.sdk.window.ToolBarPopWindow;
import com.belnedor.sdk.window.ToolBarWebPopWindowFloat;
import com.belnedor.sdk.window.ToolBarWebPopWindowFloat_old;
import com.belnedor.sdk.window.ToolBarWebPopWindow_old;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older account management windows, the toolbar, its web windows and the bar. */
public class PopWindowAccountJobTest extends PopWindowJobHarness {
	/**
	 * Collects, in order, every code passed to OnSettingComplete, so a test can compare the whole
	 * sequence.
	 */
	private final List<Integer> settings = new ArrayList<>();
	private final OnAccountManagerListener accountListener = new OnAccountManagerListener() {
		@Override
		public void OnSettingComplete(int code) {
			settings.add(code);
		}

		@Override
		public void OnLogout() {
		}
	};

	private boolean loggedOut() {
		// Logout counts only when both the login flag is 0 and the server has received at least
		// one logout request.
		return GMcenter.getInstance(main).getIsLogin() == 0 && !server.requests("logout").isEmpty();
	}

	/** Taps the row or column that holds the text of this name. */
	private static void tapRow(String name) {
		// The click action sits on the text's parent row or column, not on the text view itself,
		// so the parent is tapped.
		tap((View) text(name).getParent());
	}

	@Test
	public void toolBarOpensItsPagesManagesTheAccountAndChangesThePassword() {
		startApp();
		ToolBarPopWindow bar = new ToolBarPopWindow();
		bar.setContext(main);
		bar.show();
		tapRow("game_sdk_win_account_manage");
		// Before any login, the account-manage row answers with the no-login toast instead of
		// opening the account window.
		assertToast("game_sdk_win_tool_nologin");
		String name = registerAndLogin("pw123456");
		popup().dismiss();
		// Each column opens a dialog whose title is that column's string and whose web view loads
		// a page with the matching ac value, for example shequ with ac=bbs.
		bar.show(); // the toolbar shows again after it was dismissed
		String[][] columns = {{"game_sdk_win_tool_shequ", "bbs"}, {"game_sdk_win_tool_moreapp", "moreapp"},
				{"game_sdk_win_tool_paylog", "paylog"}};
		for (String[] column : columns) {
			tapRow(column[0]);
			View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			text(page, column[0]);
			String url = shadowOf(web(page)).getLastLoadedUrl();
			assertTrue(url, url.contains("ac=" + column[1]));
		}
		tapRow("game_sdk_win_account_manage");
		text("game_sdk_win_manage_zhuxiao");
		tapRow("game_sdk_win_manage_editpass");
		tap("game_sdk_win_pass_save");
		assertToast("game_sdk_win_manage_oldpass");
		// The old password pw000000 is wrong, so the first save gives passerr. Only the retry with
		// pw123456 succeeds.
		hint("game_sdk_win_manage_inpoldpass").setText("pw000000");
		hint("game_sdk_win_manage_inpnewpass").setText("newpw789");
		send("game_sdk_win_manage_inpsurenewpass", "newpw789", "game_sdk_win_pass_save", "game_sdk_win_manage_passerr");
		send("game_sdk_win_manage_inpoldpass", "pw123456", "game_sdk_win_pass_save", "game_sdk_win_manage_passsuc");
		assertEquals("newpw789", server.account(name).password);
		// Changing the password logs the user out.
		waitUntil(this::loggedOut);
		// the old password is no longer saved: the login window asks for the new one
		openLoginWindow(true);
		assertEquals(name, hint("game_sdk_win_login_account").getText().toString());
		// The filled login window shows the account name but leaves the password empty.
		assertEquals("", hint("game_sdk_win_login_pass").getText().toString());
		hint("game_sdk_win_login_pass").setText("newpw789");
		tap("game_sdk_win_login_login");
		waitUntil(() -> GMcenter.getInstance(main).getIsLogin() == 1);
	}

	@Test
	public void securitySettingBindsThePhoneWithTheCode() {
		startApp();
		String name = registerAndLogin("pw123456");
		popup().dismiss();
		new ManagerAccountPopWindow(main, accountListener, null);
		tapRow("game_sdk_win_account_secset");
		hint("game_sdk_win_account_inpphone").setText("13600000021");
		// Asking for a code while offline gives senderr. The corner close then returns to the
		// account window, so the same row can be tapped again.
		offline(() -> tap("game_sdk_win_pass_getcode"));
		assertToast("game_sdk_win_account_senderr");
		corner(true); // closed, it hands back to the account window
		tapRow("game_sdk_win_account_secset");
		hint("game_sdk_win_account_inpphone").setText("13600000021");
		tap("game_sdk_win_pass_getcode");
		String code = server.lastCode("13600000021");
		// A code is picked that never equals the sent one, and it must be refused with binderr
		// before the right code is tried.
		hint("game_sdk_win_account_inpcode").setText("000000".equals(code) ? "111111" : "000000");
		tap("game_sdk_win_account_checkover");
		assertToast("game_sdk_win_account_binderr");
		hint("game_sdk_win_account_inpcode").setText(code);
		tap("game_sdk_win_account_checkover");
		// Success shows the bindsuc string followed by the phone, stores the phone on the server
		// account and sets ISCHECK to 1. The listener sees the codes 2 and then 1.
		assertEquals(string("game_sdk_win_account_bindsuc") + "13600000021", toast());
		assertEquals("13600000021", server.account(name).phone);
		assertEquals(1, GMcenter.getConfigInfo().getISCHECK());
		assertEquals(List.of(2, 1), settings);
	}

	@Test
	public void logoutAsksFirstInTheAlertWindow() {
		startApp();
		registerAndLogin("pw123456");
		popup().dismiss();
		List<String> closed = new ArrayList<>();
		// The third argument is run when the window closes: one corner close hides the popup and
		// records "closed" exactly once.
		new ManagerAccountPopWindow(main, accountListener, () -> closed.add("closed"));
		corner(true);
		assertNull(popup());
		assertEquals(List.of("closed"), closed);
		new ManagerAccountPopWindow(main, accountListener, null);
		tap("game_sdk_win_manage_zhuxiao");
		text("game_sdk_win_manage_zhuxiaoinfo");
		// Cancelling the alert leaves the user logged in. A new window is opened to try again with
		// sure.
		tap("game_sdk_win_alert_cancel");
		assertEquals(1, GMcenter.getInstance(main).getIsLogin());
		new ManagerAccountPopWindow(main, accountListener, null);
		tap("game_sdk_win_manage_zhuxiao");
		tap("game_sdk_win_alert_sure");
		waitUntil(this::loggedOut);
	}

	private static android.webkit.WebView web(View root) {
		for (View v : views(root)) {
			if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
		}
		throw new AssertionError("no web view");
	}

	/** The first link of the page whose address holds this text. */
	private static String link(String page, String part) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page);
		assertTrue("no link " + part, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	/** Opens each page act in a web window and checks its title and the page the server gives for it. */
	private void checkActs(Runnable[] open, java.util.function.Supplier<View> shown, String sid) throws Exception {
		// acs and titles are parallel arrays, and open must list its pages in the same order, so
		// index i pairs a page with its expected ac value and title.
		String[] acs = {"moreapp", "paylog", "pack", "manage", "bbs"};
		String[] titles = {"game_sdk_win_tool_moreapp", "game_sdk_win_tool_paylog", "game_sdk_win_tool_pack",
				"game_sdk_win_account_manage", "game_sdk_win_tool_shequ"};
		for (int i = 0; i < acs.length; i++) {
			open[i].run();
			runFor(300);
			text(shown.get(), titles[i]);
			String url = shadowOf(web(shown.get())).getLastLoadedUrl();
			// Only pages served by sdkapi.php are checked further: they must carry the ac value
			// and the session id, and the fetched page's title must equal the ac value.
			if (url.contains("/sdkapi.php")) { // the old floating window's forum is an outside site
				assertTrue(url, url.contains("ac=" + acs[i]) && url.contains("sessionid=" + sid));
				assertTrue(fetch(url).contains("<title>" + acs[i] + "</title>"));
			}
		}
	}

	@Test
	public void webWindowsOpenEachPageActAndLogOutFromTheManagePage() throws Exception {
		startApp();
		registerAndLogin("pw123456");
		popup().dismiss();
		String sid = GMcenter.getInstance(main).getSid();
		PopupWindow.OnDismissListener none = () -> { };
		// The act "payorder" is expected to load ac=paylog under the paylog title, because
		// checkActs matches by index.
		String[] acts = {"moreapp", "payorder", "pack", "manage", "bbs"};
		// Each array opens the same five acts in one of the three web window classes.
		Runnable[] old = new Runnable[5], floatOld = new Runnable[5], floating = new Runnable[5];
		for (int i = 0; i < 5; i++) {
			String act = acts[i];
			old[i] = () -> ToolBarWebPopWindow_old.getInstance(main).setParam(act, none);
			floatOld[i] = () -> ToolBarWebPopWindowFloat_old.getInstance(main).setParam(act, none);
			floating[i] = () -> ToolBarWebPopWindowFloat.getInstance(main).setParam(act, none);
		}
		checkActs(old, PopWindowJobHarness::content, sid);
		checkActs(floatOld, PopWindowJobHarness::content, sid);
		// ToolBarWebPopWindowFloat shows in a dialog rather than a pop window, so its content is
		// found through the latest dialog.
		checkActs(floating, () -> ShadowDialog.getLatestDialog().getWindow().getDecorView(), sid);
		text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "game_sdk_win_tool_shequ");
		// the web windows' own close button
		ToolBarWebPopWindow_old.getInstance(main).setParam("sinalogin", none);
		runFor(300);
		// The sinalogin act loads the Weibo authorize page. The first Button in the tree is the
		// window's close button, and tapping it leaves no popup showing.
		assertTrue(shadowOf(web(content())).getLastLoadedUrl().startsWith("https://api.weibo.com/oauth2/authorize"));
		tap(views(content()).stream().filter(v -> v instanceof Button).findFirst().get());
		assertNull(popup());
		// the manage page's switch-account link logs out and closes the window
		ToolBarWebPopWindowFloat.getInstance(main).setParam("manage", none);
		runFor(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		android.webkit.WebView web = web(dialog.getWindow().getDecorView());
		// The logout link is taken from the page the server returns for the manage act. It is
		// handed to the web client, which must return true, meaning the client handles it itself
		// rather than loading it.
		String logout = link(fetch(shadowOf(web).getLastLoadedUrl()), "op=logout");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, logout));
		runFor(300);
		assertFalse(dialog.isShowing());
		waitUntil(this::loggedOut);
	}

	@Test
	public void webWindowsShowTheirNextPageDialCloseThePayPageAndSignInWithSinaOrQq() {
		startApp();
		PopupWindow.OnDismissListener none = () -> { };
		ToolBarWebPopWindow_old old = ToolBarWebPopWindow_old.getInstance(main);
		// A second setParam on the same instance replaces the page, so the last loaded address
		// must carry ac=pack.
		old.setParam("moreapp", none);
		old.setParam("pack", none);
		assertTrue(loadedUrl(), loadedUrl().contains("ac=pack"));
		// the pay page opened without a dismiss listener closes through its back-to-game button
		ToolBarWebPopWindow_old.getInstance(main).setParam("pay", 1, 6f, "gem", "1", "c1", "o1", "cb");
		tap(views(content()).stream().filter(v -> v instanceof Button).findFirst().get());
		assertNull(popup());
		// a phone link opens the dialer, which lets the user confirm the call
		ToolBarWebPopWindowFloat floating = ToolBarWebPopWindowFloat.getInstance(main);
		floating.setParam("bbs", none);
		android.webkit.WebView web = web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Queued intents are drained, so the next started activity is the one caused by the tel
		// link.
		while (shadowOf(main).getNextStartedActivity() != null) { }
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
		// Weibo's and QQ's answers to the sign-in pages sign the user in
		SharedPreferences saved = main.getSharedPreferences("abc", 0);
		floating.setParam("sinalogin", none);
		floating.onSuccess(17, "{\"access_token\":\"t1\",\"expires_in\":\"60\",\"uid\":\"5001\"}");
		runFor(300);
		// The Weibo answer with uid 5001 is saved as user sina_5001 with logintype 2.
		assertEquals("sina_5001", saved.getString("u", null));
		assertEquals("2", saved.getString("logintype", null));
		ToolBarWebPopWindowFloat_old floatOld = ToolBarWebPopWindowFloat_old.getInstance(main);
		floatOld.setParam("qqlogin", none);
		floatOld.onSuccess(32, "callback( {\"openid\":\"0123456789ABCDEF\"} );");
		runFor(300);
		// The QQ openid 0123456789ABCDEF is saved as qq_ followed by its first twelve characters,
		// with logintype 3.
		assertEquals("qq_0123456789AB", saved.getString("u", null));
		assertEquals("3", saved.getString("logintype", null));
	}

	@Test
	public void barBuildsItsButtonsFromTheServerFlagsAndOpensTheirPages() {
		// bbs is switched off for this test and restored to 1 in finally, because the server
		// config is shared.
		server.config.put("bbs", 0);
		try {
			startApp();
			List<Integer> changes = new ArrayList<>();
			ActionBarlistener listener = changes::add;
			YYJBar bar = new YYJBar(main, listener);
			// The bar adds its buttons only after the server answers, so the test waits until at
			// least one exists.
			waitUntil(() -> bar.getChildCount() > 0);
			List<String> keys = new ArrayList<>();
			for (int i = 0; i < bar.getChildCount(); i++) keys.add(((Button) bar.getChildAt(i)).getText().toString());
			// The labels are compared as they stand, and the test relies on their positions: index
			// 3 opens manage, and 1, 2 and 4 open moreapp, paylog and pack.
			assertEquals(List.of("e", "a", "p", "m", "ps", "r"), keys);
			tap(bar.getChildAt(3)); // manage needs a login
			assertToast("game_sdk_hint_no_login");
			String[] acs = {"moreapp", "paylog", "pack"};
			int[] buttons = {1, 2, 4};
			for (int i = 0; i < 3; i++) {
				tap(bar.getChildAt(buttons[i]));
				assertTrue(shadowOf(web(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl()
						.contains("ac=" + acs[i]));
			}
			// Each of the four taps so far reports 0 to the listener. The manage tap after login
			// then reports 1.
			assertEquals(List.of(0, 0, 0, 0), changes);
			registerAndLogin("pw123456");
			tap(bar.getChildAt(3));
			assertTrue(shadowOf(web(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl()
					.contains("ac=manage"));
			assertEquals(List.of(0, 0, 0, 0, 1), changes);
			// The third constructor argument builds the right-side bar: it has only the r button,
			// and its getloginkey request carries isright.
			YYJBar right = new YYJBar(main, listener, true);
			waitUntil(() -> right.getChildCount() > 0);
			assertEquals("r", ((Button) right.getChildAt(0)).getText().toString());
			assertTrue(server.requests("getloginkey").get(server.requests("getloginkey").size() - 1).containsKey("isright"));
		} finally {
			server.config.put("bbs", 1);
		}
	}

	@Test
	public void oldPopBackgroundTellsBackAndClose() {
		startApp();
		List<String> calls = new ArrayList<>();
		float scale = ScreenInfo.getScale(main);
		PopWindowInterface listener = new PopWindowInterface() {
			@Override
			public void closewindow() {
				calls.add("close");
			}

			@Override
			public void backbuttonclick() {
				calls.add("back");
			}
		};
		BasePopWindow_old bg = new BasePopWindow_old(main, scale, false, true, true, listener);
		// The first window gets three touches along the top edge, but only two of them land on a
		// button: the calls are back, then close.
		for (float x : new float[] {10 * scale, 600 * scale, 300 * scale}) touch(bg, x, 10 * scale);
		assertEquals(List.of("back", "close"), calls);
		// a narrower window keeps its close button under the touch, and its background fills the window
		bg = new BasePopWindow_old(main, scale, 400, 300, false, true, listener);
		touch(bg, 390 * scale, 10 * scale);
		assertEquals(List.of("back", "close", "close"), calls);
		android.graphics.Bitmap drawn = ((android.graphics.drawable.BitmapDrawable) bg.getBackground()).getBitmap();
		String drawing = shadowOf(drawn).getDescription(); // the 32 x 32 background image scaled once to 400 x 300
		// 400 / 32 = 12.5 and 300 / 32 = 9.375, so a single scale with these factors shows the
		// image was scaled straight to the window size.
		assertTrue(drawing, drawing.contains("post=[scale 12.5 9.375]"));
	}
}
