/*
 * Adds nothing to SpinnerListAdapter: the account names go straight to it, so these rows look and
 * size like every other drop-down.
 */
package com.belnedor.sdk.window;

import android.content.Context;

import java.util.ArrayList;

/**
 * Saved-account drop-down of LoginDialog; its last row is the "clear list" entry the dialog adds.
 */
public class LoginSpinerAdapter extends SpinnerListAdapter {

    public LoginSpinerAdapter(Context context, ArrayList<String> accounts) {
        super(context, accounts);
    }
}
