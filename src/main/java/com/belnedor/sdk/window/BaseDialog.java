/*
 * Sizes and styles the SDK's DialogFragment windows. onCreate removes the title. Each onResume
 * makes the dialog non-cancelable and sets its window to designWidth x designHeight dp, converted
 * to pixels through Utils.dip2px with mActivity. It also gives the window a transparent background
 * and keeps the dim-behind flag with a dim amount of zero.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belnedor.sdk.util.Utils;

/**
 * Base of the small SDK dialogs: no title, not cancelable, transparent background,
 * sized designWidth x designHeight dp when resumed. Subclasses set mActivity and may change designHeight.
 */
public class BaseDialog extends DialogFragment {
    protected Activity mActivity;
    protected int designWidth = 350;
    protected int designHeight = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        // Both sizes are converted with mActivity, so a subclass assigns it before the dialog
        // first resumes.
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero dim amount with the flag still set leaves the screen behind the dialog
        // undarkened.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }
}
