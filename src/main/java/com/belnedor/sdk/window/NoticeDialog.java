/*
 * Shows the game announcement page from the configured notice URL in a full-screen dialog
 * fragment. Its WebView is set up in onCreateView and loaded in onActivityCreated once GMcenter is
 * fetched. Callers use show(activity, hide); when hide is true the dialog is created and then
 * hidden at the end of onResume, so the fragment stays attached with its window invisible. The
 * page can close the dialog by navigating to a URL containing "ac=dismiss", the same path as the
 * close icon, and closing also finishes the host when it is LoginActivity.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;

public class NoticeDialog extends DialogFragment {

    private Activity mActivity;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivDismiss;
    private WebView webView;
    private GMcenter mGMCenter;
    private boolean isHide = false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_notice"), null);
        // initView must run first because initWebView configures the WebView that initView finds.
        initView(view);
        initWebView();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGMCenter = GMcenter.getInstance(mActivity);
        // The page loads here, after the views exist, from the notice URL in GMcenter's config.
        initData();
    }

    private int designWidth = 350;
    private int designHeight = 270;

    @Override
    public void onResume() {
        super.onResume();
        // A back press can cancel this dialog.
        getDialog().setCancelable(true);
        // MATCH_PARENT in both directions with a transparent background makes the window cover the
        // whole screen with only the layout's own drawing visible; the dim flag is set with a zero
        // amount, so nothing is darkened.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        // This is checked on each resume, so a dialog shown with hide true is hidden again
        // whenever the fragment resumes.
        if (isHide) {
            hideDialog();
        }
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(mActivity.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(mActivity.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(mActivity.getDir("geolocation", 0)
                .getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.setWebChromeClient(new WebChromeClient() {

        });
    }

    private void initData() {
        tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_notice"));
        webView.loadUrl(GMcenter.getConfigInfo().getGongGaoUrl());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("--->url = " + url);
                // Any navigation whose URL contains "ac=dismiss", such as a link ending in
                // "?ac=dismiss", closes the dialog and is consumed; other URLs fall through to the
                // default handling, which lets the WebView load them itself.
                if (url.contains("ac=dismiss")) {
                    dismissDialog();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    private void initView(View v) {

        tvTitle = (TextView) v.findViewById(MResource.getIdById(mActivity, "tv_title"));
        ivBack = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        webView = (WebView) v.findViewById(MResource.getIdById(mActivity, "web_view"));

        // Colour 0 is fully transparent, so the page is drawn over the dialog's own background.
        webView.setBackgroundColor(0);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    public void dismissDialog() {
        dismiss();
        // When the host is LoginActivity, the activity is finished as well after the dialog is
        // dismissed.
        if (getActivity() instanceof LoginActivity) getActivity().finish();
    }

    public void show(Activity activity, boolean hide) {
        isHide = hide;
        // Using this.toString() as the tag gives each instance its own tag in the fragment
        // manager.
        show(activity.getFragmentManager(), this.toString());
    }

    public void hideDialog() {
        // Dialog.hide keeps the window and the fragment but makes them invisible; the null check
        // skips calls made before the dialog exists.
        if (getDialog() != null) getDialog().hide();
    }

}
