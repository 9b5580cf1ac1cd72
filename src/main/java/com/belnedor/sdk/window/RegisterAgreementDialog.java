/*
 * Shows the registration agreement in a fixed-size, non-cancelable dialog built on BaseDialog and
 * the "game_sdk_dialog_web" layout. The fields mActivity, designWidth and designHeight come from
 * BaseDialog. onCreateView sets mActivity and designHeight, and onResume reads them to size the
 * window. The back icon is the only way to close it.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.Utils;

public class RegisterAgreementDialog extends BaseDialog {

	public static void showDialog(Activity activity) {
		RegisterAgreementDialog registerAgreementDialog = new RegisterAgreementDialog();
		registerAgreementDialog.show(activity.getFragmentManager(), "webDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is kept in the inherited field because onViewCreated and onResume both use
		// it for resources and dp conversion.
		mActivity = getActivity();
		View view = inflater.inflate(MResource.getIdByLayout(
				mActivity, "game_sdk_dialog_web"), container, false);
		// Overrides the inherited height before onResume reads it. The width keeps BaseDialog's
		// value.
		designHeight = 300;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(MResource.getIdById(mActivity, "iv_back"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Allowing state loss lets the dismissal go through even after the
						// activity has saved its state, where a plain dismiss would throw.
						RegisterAgreementDialog.this.dismissAllowingStateLoss();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog cannot be cancelled, so back and outside taps do nothing.
		getDialog().setCancelable(false);
		getDialog().getWindow().setLayout(
				Utils.dip2px(mActivity, designWidth),
				Utils.dip2px(mActivity, designHeight));

		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.0f;
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(lp);
	}
}
