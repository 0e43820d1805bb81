package x.dating.lib.mcc.groupindexlib.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.mcc.groupindexlib.listener.OnSideBarTouchListener;

/**
 * Vertical strip of index entries beside a grouped list: "↑" (top of the list), "#" (the top
 * group) and A to Z. Touching or dragging over it reports the entry under the finger with the
 * first list position of that tag, once each time the entry changes.
 */
public class SideBar extends View {

    private static final String[] INDEXES = {"↑", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private List<String> tagList = new ArrayList<>();
    private OnSideBarTouchListener mListener;
    private Paint mPaint;
    /**
     * Index of the entry under the finger, -1 when the bar is not touched.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * tagList holds the tag of each list position, in list order.
     */
    public void setOnSideBarTouchListener(List<String> tagList, OnSideBarTouchListener listener) {
        this.tagList = tagList;
        this.mListener = listener;
    }

    private float getIndexHeight() {
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / INDEXES.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float indexHeight = getIndexHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Moves the baseline so each entry is centred in its own slot.
        float baselineOffset = indexHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < INDEXES.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(INDEXES[i], x, getPaddingTop() + indexHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) ((event.getY() - getPaddingTop()) / getIndexHeight());
                // A finger dragged past either end keeps the last entry it was on.
                if (index >= 0 && index < INDEXES.length && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouch(INDEXES[index], tagList.indexOf(INDEXES[index]));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onTouchEnd();
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
