/*
 * Full-screen, title-less dialog holding one center-cropped image found through MResource.
 * setCancelable(false) keeps the back key from closing it, so it stays until dismissSplash is
 * called.
 */
package cross;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.belnedor.sdk.center.MResource;

/** The splash shown over the game while it loads; StatServies.hideSplash dismisses it. */
public class SplashDialog extends Dialog {

	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(MResource.getIdByDrawable(context, "belnedor_splash"));
		setContentView(image);
		setCancelable(false);
	}

	public void showSplash() {
		show();
	}

	public void dismissSplash() {
		// The isShowing check makes a second dismissSplash call do nothing.
		if (isShowing()) {
			dismiss();
		}
	}
}
