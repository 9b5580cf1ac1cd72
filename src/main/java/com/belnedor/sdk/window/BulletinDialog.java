/*
 * Shows a notice dialog whose text and close button depend on GMcenter's config info.
 * showBulletinDialog either opens the dialog or, when the config is missing or says not to show
 * it, calls the InitListener's onSuccess(0) at once. When the dialog is shown, the listener is
 * called only when the user confirms. The dialog cannot be cancelled, and closing it finishes the
 * host if that is a LoginActivity.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.InitListener;
import com.belnedor.sdk.util.Utils;

public class BulletinDialog extends DialogFragment {
  private TextView tvContent;
  private View ivDismiss;
  private Activity mActivity;
  private GMcenter mGMCenter;
  /**
   * When true, onResume hides the window after applying its layout.
   */
  private boolean isHide = false;
  private int designWidth = 350;
  private int designHeight = 270;
  public InitListener initListener;

  /**
   * Returns true only when the dialog was shown. If show throws, it returns false without calling
   * the listener.
   */
  public static boolean showBulletinDialog(Activity activity, InitListener listener) {
    if (GMcenter.getConfigInfo() != null && GMcenter.getConfigInfo().showBulletinDialog()) {
      try {
        BulletinDialog dialog = new BulletinDialog();
        dialog.initListener = listener;
        dialog.show(activity.getFragmentManager(), "BulletinDialog");
        return true;
      } catch (Exception e) {
        return false;
      }
    } else {
      if (listener != null) {
        listener.onSuccess(0);
      }
      return false;
    }
  }


  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mActivity = getActivity();
    View contentView = inflater.inflate(
        MResource.getIdByLayout(mActivity, "game_sdk_dialog_bulletin"), null);
    initView(contentView);
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().getAttributes().windowAnimations = MResource
        .getIdByStyle(mActivity, "game_sdk_MyAnim");
    return contentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mGMCenter = GMcenter.getInstance(mActivity);
  }

  @Override
  public void onResume() {
    super.onResume();
    getDialog().setCancelable(false);
    getDialog()
        .getWindow()
        .setLayout(Utils.dip2px(mActivity, designWidth),
            WindowManager.LayoutParams.WRAP_CONTENT);
    getDialog().getWindow().setBackgroundDrawableResource(
        android.R.color.transparent);
    Window win = getDialog().getWindow();
    WindowManager.LayoutParams lp = win.getAttributes();
    lp.dimAmount = 0.0f;
    lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    win.setAttributes(lp);
    if (isHide) {
      hideDialog();
    }
  }

  /**
   * 初始化控件
   */
  private void initView(View view) {
    tvContent = (TextView) view.findViewById(MResource.getIdById(
        mActivity, "tv_content"));
    ivDismiss = view.findViewById(MResource.getIdById(
        mActivity, "btn_bulletin_confirm"));
    // With no config the text is empty.
    tvContent.setText(GMcenter.getConfigInfo() == null ? "" : GMcenter.getConfigInfo().getFormatContent());
    tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    // Closable by default when no config exists; otherwise the confirm button is removed from the
    // layout.
    boolean canClose = GMcenter.getConfigInfo() == null || GMcenter.getConfigInfo().allowBulletinDialogClose();
    ivDismiss.setVisibility(canClose ? View.VISIBLE : View.GONE);
    ivDismiss.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Re-checks the config at click time, so the listener fires and the dialog closes only if
        // closing is still allowed.
        if (GMcenter.getConfigInfo() == null || GMcenter.getConfigInfo().allowBulletinDialogClose()) {
          if (initListener != null) {
            initListener.onSuccess(0);
          }
          dismissDialog();
        }
      }
    });

  }

  /**
   * 隐藏dialog
   */
  public void dismissDialog() {
    this.dismiss();
    // Finishing a LoginActivity host also removes the screen the notice was shown over.
    if (getActivity() instanceof LoginActivity) {
      getActivity().finish();
    }
  }

  public void show(Activity activity, boolean hide) {
    show(activity.getFragmentManager(), this.toString());
  }

  public void hideDialog() {
    // getDialog is null before the dialog is created. hide keeps the fragment attached, unlike
    // dismiss.
    if (getDialog() != null) {
      getDialog().hide();
    }
  }
}
