/*
 * Adapts a list of country-code strings for a list or spinner. Each row is a bold, vertically
 * centred TextView built in code, with a text size of mFontSize pixels and a height of twice that.
 * getView and getDropDownView share one builder, which styles only new views and on reuse just
 * replaces the text. The font size is either screen scale times 36 or passed in by the caller;
 * createFromResource turns a text-array resource into strings for the first constructor.
 */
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
 * 选择手机号国家码的适配器
 */
public class CountryListArrayAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mObjects;
    /**
     * Text size in pixels; rows are twice as tall. For example, a scale of 1.5 gives 54 px text in
     * 108 px rows.
     */
    private float mFontSize;

    public CountryListArrayAdapter(Context context, String[] strings) {
        // 与手机注册窗口的国家码列表同样大小（设计稿36像素）
        mFontSize = ScreenInfo.getScale(context) * 36;
        // Arrays.asList is copied into a real ArrayList because init casts the list to ArrayList.
        init(context, 0, new ArrayList<String>(Arrays.asList(strings)));
    }

    public CountryListArrayAdapter(Context context, float fontSize, ArrayList<String> objects) {
        mFontSize = fontSize;
        init(context, 0, objects);
    }

    private void init(Context context, int textViewResourceId, List<String> objects) {
        mContext = context;
        // The list is kept by reference, so a list passed to the second constructor is shared with
        // the caller; a List that is not an ArrayList would fail this cast.
        mObjects = (ArrayList) objects;
    }

    public int getPosition(String item) {
        // Returns -1 when the item is absent and the first index when it occurs more than once.
        return mObjects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View view;
        TextView text;
        // Styling is applied only to newly created views; a recycled convertView is assumed to be
        // one of these TextViews and keeps its styling.
        if (convertView == null) {
            view = new TextView(mContext);
            text = (TextView) view;
            text.getPaint().setFakeBoldText(true);
            text.setHeight((int) (2 * mFontSize));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        } else {
            view = convertView;
            text = (TextView) view;
        }

        // 获取文本资源并设置显示
        text.setText(getItem(position).toString());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    /**
     * Creates a new <code>CountryListArrayAdapter</code> from external resources. The content of the array is obtained through
     * {@link android.content.res.Resources#getTextArray(int)}.
     *
     * @param context  The application's environment.
     * @param textView The runtime {@link android.widget.TextView}.
     * @return A <code>CountryListArrayAdapter</code>.
     */
    public static CountryListArrayAdapter createFromResource(Context context, int textArrayResId, TextView textView) {
        CharSequence[] texts = context.getResources().getTextArray(textArrayResId);
        // getTextArray returns CharSequence[], so convert each entry to String
        String[] strings = new String[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Each CharSequence becomes a plain String, so any styling in the resource is dropped.
            strings[i] = texts[i].toString();
        }

        return new CountryListArrayAdapter(context, strings);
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
        // The item id is just the position, so ids are not stable if the list changes.
        return position;
    }

    public void setDropDownViewResource(int resource) {
    }

}
