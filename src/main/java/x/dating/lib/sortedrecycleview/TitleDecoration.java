package x.dating.lib.sortedrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a title bar with the group letter above the first row of each group of a BaseAdapter
 * list, and keeps the title of the group at the top pinned there while scrolling; the next
 * group's title pushes it up and out.
 */
public class TitleDecoration extends RecyclerView.ItemDecoration {

    private TitleAttributes mAttributes;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;

    public TitleDecoration(TitleAttributes attributes) {
        this.mAttributes = attributes;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(attributes.backgroundColor);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(attributes.textColor);
        mTextPaint.setTextSize(attributes.textSize);
    }

    /**
     * The sort letter of the row, or null when the list is not a BaseAdapter one or the position
     * is not in it (e.g. a row still shown while the list is being replaced).
     */
    private String getSortLetters(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (!(adapter instanceof BaseAdapter) || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return ((BaseAdapter<?, ?>) adapter).getSortLetters(position);
    }

    /**
     * A row starts a group when it is the first one or its letter differs from the row above.
     */
    private boolean isGroupFirst(RecyclerView parent, int position) {
        String letters = getSortLetters(parent, position);
        if (letters == null) {
            return false;
        }
        return position == 0 || !TextUtils.equals(letters, getSortLetters(parent, position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (isGroupFirst(parent, position)) {
            outRect.set(0, mAttributes.itemHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildLayoutPosition(child);
            if (isGroupFirst(parent, position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - mAttributes.itemHeight, right, bottom, getSortLetters(parent, position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View child = parent.getChildAt(0);
        int position = parent.getChildLayoutPosition(child);
        String letters = getSortLetters(parent, position);
        if (letters == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // When the top row is the last of its group and is scrolling out, the pinned title moves
        // up with its bottom edge, so the next group's title takes its place.
        String nextLetters = getSortLetters(parent, position + 1);
        if (nextLetters != null && !TextUtils.equals(letters, nextLetters)
                && child.getBottom() < top + mAttributes.itemHeight) {
            top = child.getBottom() - mAttributes.itemHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + mAttributes.itemHeight, letters);
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String letters) {
        c.drawRect(left, top, right, bottom, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically in the bar.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(letters, left + mAttributes.textPaddingLeft, baseline, mTextPaint);
    }

    /**
     * Looks of the title bars. Sizes are given in dp and kept in pixels of the context's display.
     * Setters return this, so calls can be chained.
     */
    public static class TitleAttributes {

        private Context mContext;
        private int backgroundColor = Color.parseColor("#F2F2F2");
        private int textColor = Color.parseColor("#666666");
        private int itemHeight;
        private float textSize;
        private int textPaddingLeft;

        public TitleAttributes(Context context) {
            this.mContext = context;
            this.itemHeight = dp2px(30);
            this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics());
            this.textPaddingLeft = dp2px(16);
        }

        private int dp2px(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    mContext.getResources().getDisplayMetrics());
        }

        public TitleAttributes setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public TitleAttributes setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Height of a title bar in dp, e.g. 40.
         */
        public TitleAttributes setItemHeight(int itemHeight) {
            this.itemHeight = dp2px(itemHeight);
            return this;
        }
    }
}
