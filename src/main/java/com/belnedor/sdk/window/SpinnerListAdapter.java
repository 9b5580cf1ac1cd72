/*
 * Converts 14 sp to pixels with the display metrics and passes that size, with the items, to
 * AccountListArrayAdapter, so every drop-down shares one text size.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Drop-down list of the layout dialogs (areas, accounts): the rows of AccountListArrayAdapter at 14sp.
 */
public class SpinnerListAdapter extends AccountListArrayAdapter {

    public SpinnerListAdapter(Context context, ArrayList<String> objects) {
        super(context, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()), objects);
    }
}
