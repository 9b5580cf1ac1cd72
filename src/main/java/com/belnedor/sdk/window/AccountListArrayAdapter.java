package com.belnedor.sdk.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnedor.sdk.util.ScreenInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter that shows strings as bold, vertically centered TextViews built in code, sized from
 * mFontSize, with no layout resource.
 */
public class AccountListArrayAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<String> mObjects;

    private float mFontSize;

    /**
     * Contructor
     *
     * @param context
     *            The current context.
     * @param objects
     *            The objects to represent in the ListView.
     */
    public AccountListArrayAdapter(Context context, String[] objects) {
        // The rows take the size of the login window's account list, 26 design pixels.
        mFontSize = ScreenInfo.getScale(context) * 26;
        // The array is copied into a new ArrayList, so later changes to objects do not reach the
        // adapter.
        init(context, 0, new ArrayList<String>(Arrays.asList(objects)));
    }

    /**
     * Contructor
     *
     * @param context
     *            The current context.
     */
    public AccountListArrayAdapter(Context context, float fontSize,
                                   ArrayList<String> objects) {
        mFontSize = fontSize;
        // The list is kept by reference, not copied. Caller changes appear once
        // notifyDataSetChanged is called.
        init(context, 0, objects);
    }

    /**
     * Stores the context and the item list.
     *
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    private void init(Context context, int textViewResourceId,
                      List<String> objects) {
        mContext = context;
        // The cast needs an ArrayList, which both constructors supply. textViewResourceId is
        // ignored.
        mObjects = (ArrayList<String>) objects;
    }

    /**
     * Has no effect. Drop-down rows are built by createViewFromResource like normal rows.
     */
    public void setDropDownViewResource(int resource) {
    }

    public int getPosition(String item) {
        // Returns -1 when the item is absent, and the first index when it occurs more than once.
        return mObjects.indexOf(item);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent) {
        View view;
        TextView text;

        // Styling is applied only to newly created views. A recycled convertView must be a
        // TextView from this method, or the cast below throws.
        if (convertView == null) {
            view = new TextView(mContext);
            text = (TextView) view;
            text.getPaint().setFakeBoldText(true);
            // Row height is twice the font size in pixels, e.g. 40 px for a 20 px font.
            text.setHeight((int) (2 * mFontSize));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);

        } else {
            view = convertView;
        }

        text = (TextView) view;

        String item = (String) getItem(position);
        // A null entry in the list throws NullPointerException here.
        text.setText(item.toString());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    /**
     * Creates a new adapter from external resources. The content of the
     * array is obtained from the string array resource.
     *
     * @param context
     *            The application's environment.
     * @param textArrayResId
     *            The identifier of the array to use as the data source.
     * @param textView
     *            Not used.
     * @return An AccountListArrayAdapter.
     */
    public static AccountListArrayAdapter createFromResource(Context context,
                                                            int textArrayResId, TextView textView) {
        // textView is ignored, and the array constructor is used.
        String[] strings = context.getResources().getStringArray(textArrayResId);
        return new AccountListArrayAdapter(context, strings);
    }
}
