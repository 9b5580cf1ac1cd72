package cross;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppHarness {

	@Test
	public void startsAndInitsTheSdk() {
		startApp();
		assertTrue(MainActivity.mSplashDialog.isShowing());
		StatServies.hideSplash();
		assertTrue(!MainActivity.mSplashDialog.isShowing());
	}
}
