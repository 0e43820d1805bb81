// Stand-in for WheelView (com.wx.wheelview), a library no registry serves here.
// Written from this project's callers only; it is not the library's code.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: wheelSize rows are visible and the middle row is the selected item.
 * Scrolling stops with a row snapped to the middle; with setLoop(true) the items repeat
 * endlessly, otherwise blank rows let the first and last item reach the middle. The listener is
 * told whenever another item comes to the middle, and once when it is set (if there are items).
 */
public class WheelView<T> extends ListView {

    public enum Skin {
        /** Two lines in holoBorderColor frame the middle row. */
        Holo
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = 0xFF999999;
        public int selectedTextColor = Color.BLACK;
        public int holoBorderColor = Color.BLACK;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private static final int ITEM_HEIGHT_DP = 44;
    private static final int LOOP_ROUNDS = 10000;
    private static final int SNAP_MS = 200;

    private final int mItemHeight;
    private final Paint mBorderPaint = new Paint();
    private final RowAdapter mRowAdapter = new RowAdapter();

    private List<T> mList = new ArrayList<>();
    private ArrayWheelAdapter<T> mWheelAdapter;
    private int mWheelSize = 3;
    private boolean mLoop;
    private boolean mClickable;
    private Skin mSkin;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> mListener;
    /** List position of the row in the middle. */
    private int mCenter = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        mBorderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(mRowAdapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateCenter();
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mClickable && toDataIndex(position) >= 0) {
                    smoothScrollToPositionFromTop(position - mWheelSize / 2, 0, SNAP_MS);
                }
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        mWheelAdapter.setData(mList);
        mRowAdapter.notifyDataSetChanged();
    }

    public void setWheelData(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(mList);
        }
        mRowAdapter.notifyDataSetChanged();
        mCenter = -1;
        moveTo(0);
    }

    /**
     * Number of visible rows; odd numbers keep the selected row exactly in the middle.
     */
    public void setWheelSize(int size) {
        int current = getCurrentDataIndex();
        mWheelSize = Math.max(1, size);
        mRowAdapter.notifyDataSetChanged();
        requestLayout();
        moveTo(current);
    }

    public void setLoop(boolean loop) {
        int current = getCurrentDataIndex();
        mLoop = loop;
        mRowAdapter.notifyDataSetChanged();
        moveTo(current);
    }

    /**
     * true lets a tap on a row scroll it to the middle.
     */
    public void setWheelClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        recolorRows();
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
        int index = getCurrentDataIndex();
        if (mListener != null && index >= 0) {
            mListener.onItemSelected(index, mList.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo) {
            mBorderPaint.setColor(mStyle.holoBorderColor);
            float top = mItemHeight * (mWheelSize / 2);
            canvas.drawLine(0, top, getWidth(), top, mBorderPaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mBorderPaint);
        }
    }

    /** Rows above the first item, so that it can reach the middle (only without loop). */
    private int blankRows() {
        return mLoop ? 0 : mWheelSize / 2;
    }

    private int toDataIndex(int listPosition) {
        int n = mList.size();
        if (n == 0) {
            return -1;
        }
        if (mLoop) {
            return listPosition % n;
        }
        int index = listPosition - blankRows();
        return index >= 0 && index < n ? index : -1;
    }

    /** The item in the middle; the first one before any was placed there, -1 without items. */
    private int getCurrentDataIndex() {
        if (mList.isEmpty()) {
            return -1;
        }
        int index = mCenter < 0 ? -1 : toDataIndex(mCenter);
        return index < 0 ? 0 : index;
    }

    /** Puts the given item in the middle without animation. */
    private void moveTo(int dataIndex) {
        if (mList.isEmpty()) {
            mCenter = -1;
            return;
        }
        int index = Math.max(0, Math.min(dataIndex, mList.size() - 1));
        int center = mLoop ? mList.size() * (LOOP_ROUNDS / 2) + index : index + blankRows();
        super.setSelection(center - mWheelSize / 2);
        setCenter(center);
    }

    /** Works out which row is in the middle from the first visible row and how far it is scrolled. */
    private void updateCenter() {
        if (getChildCount() == 0 || mList.isEmpty()) {
            return;
        }
        int first = getFirstVisiblePosition();
        if (-getChildAt(0).getTop() > mItemHeight / 2) {
            first++;
        }
        setCenter(first + mWheelSize / 2);
    }

    private void setCenter(int center) {
        if (center == mCenter) {
            return;
        }
        mCenter = center;
        recolorRows();
        int index = toDataIndex(center);
        if (mListener != null && index >= 0) {
            mListener.onItemSelected(index, mList.get(index));
        }
    }

    /** After scrolling stops, aligns the nearest row with the middle. */
    private void snap() {
        if (getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        int top = first.getTop();
        if (top == 0) {
            return;
        }
        int distance = -top > mItemHeight / 2 ? first.getBottom() : top;
        smoothScrollBy(distance, SNAP_MS);
    }

    private void recolorRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            colorRow(getChildAt(i), first + i);
        }
    }

    private void colorRow(View row, int listPosition) {
        if (row instanceof TextView) {
            ((TextView) row).setTextColor(listPosition == mCenter ? mStyle.selectedTextColor : mStyle.textColor);
        }
    }

    /**
     * The rows of the list: the items (repeated when looping) and, without loop, blank rows
     * before and after them. Item rows come from the wheel adapter.
     */
    private class RowAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_BLANK = 1;

        @Override
        public int getCount() {
            if (mWheelAdapter == null || mList.isEmpty()) {
                return 0;
            }
            return mLoop ? mList.size() * LOOP_ROUNDS : mList.size() + 2 * blankRows();
        }

        @Override
        public Object getItem(int position) {
            int index = toDataIndex(position);
            return index >= 0 ? mList.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return toDataIndex(position) >= 0 ? TYPE_ITEM : TYPE_BLANK;
        }

        @Override
        public boolean isEnabled(int position) {
            return toDataIndex(position) >= 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = toDataIndex(position);
            View row = index >= 0 ? mWheelAdapter.getView(index, convertView, parent)
                    : (convertView != null ? convertView : new View(getContext()));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            colorRow(row, position);
            return row;
        }
    }
}
