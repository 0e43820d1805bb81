// Stand-in for WheelView (com.wx.wheelview), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each wheel item as one centred line of text (the item's toString()). The wheel sets the
 * row height and the text colours.
 */
public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private List<T> mList = new ArrayList<>();

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : null;
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setText(String.valueOf(getItem(position)));
        return textView;
    }
}
