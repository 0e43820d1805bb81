/*
 * Keeps one tag per adapter position and uses isGroupFirst to find where each group begins.
 * getItemOffsets reserves header space above such rows, onDraw paints the header into that gap
 * under the rows, and onDrawOver paints the pinned header of the first child over them. Positions
 * outside the tags list get no header, so the list set with setTags must match the adapter rows.
 * The setters return this for chaining and convert dp to pixels when called.
 */
package x.dating.lib.mcc.groupindexlib.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.R;

/**
 * Draws a header with the group tag above the first row of each group, and keeps the header of the
 * top group pinned while scrolling; the next group's header pushes it out. Tags are given in list
 * order, one per adapter position.
 */
public class GroupHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private Context mContext;
    /**
     * Empty until setTags, so no headers are drawn before then.
     */
    private List<String> tags = new ArrayList<>();
    private int groupHeaderHeight;
    private int groupHeaderLeftPadding;
    private Paint mBackgroundPaint;
    private Paint mTextPaint;

    public GroupHeaderItemDecoration(Context context) {
        this.mContext = context;
        groupHeaderHeight = dp2px(20);
        groupHeaderLeftPadding = dp2px(10);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(ContextCompat.getColor(context, R.color.color_mcc_bg));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.textSecondary));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * The cast truncates: 20 dp at density 2.625 is 52.5 px and becomes 52.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    public GroupHeaderItemDecoration setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Height of a header in dp.
     */
    public GroupHeaderItemDecoration setGroupHeaderHeight(int groupHeaderHeight) {
        // The new height applies on the next layout and draw pass, since getItemOffsets and both
        // draw methods read this field.
        this.groupHeaderHeight = dp2px(groupHeaderHeight);
        return this;
    }

    /**
     * Left padding of the header text in dp.
     */
    public GroupHeaderItemDecoration setGroupHeaderLeftPadding(int groupHeaderLeftPadding) {
        this.groupHeaderLeftPadding = dp2px(groupHeaderLeftPadding);
        return this;
    }

    private String getTag(int position) {
        // Also covers -1, which getChildLayoutPosition returns for a view without a position.
        if (position < 0 || position >= tags.size()) {
            return null;
        }
        return tags.get(position);
    }

    private boolean isGroupFirst(int position) {
        String tag = getTag(position);
        if (tag == null) {
            return false;
        }
        // For tags A, A, B, positions 0 and 2 start groups; a null tag never starts one.
        return position == 0 || !TextUtils.equals(tag, getTag(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (isGroupFirst(position)) {
            // The top offset pushes the row down by the header height, leaving the gap that onDraw
            // fills.
            outRect.set(0, groupHeaderHeight, 0, 0);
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
            if (isGroupFirst(position)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The header's bottom sits at the child's top minus its top margin, so it sits
                // directly above the margin.
                int bottom = child.getTop() - params.topMargin;
                drawHeader(c, left, bottom - groupHeaderHeight, right, bottom, getTag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        // The first child is taken as the top visible row, whose tag the pinned header shows.
        View child = parent.getChildAt(0);
        int position = parent.getChildLayoutPosition(child);
        String tag = getTag(position);
        if (tag == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // While the last row of the top group scrolls out, the pinned header moves up with it.
        String nextTag = getTag(position + 1);
        // With a 52 px header and no padding, when the top row is its group's last and its bottom
        // is at 30, top becomes -22 and the header spans -22..30, sliding off the top; while the
        // bottom is at 52 or more it stays at the padding.
        if (nextTag != null && !TextUtils.equals(tag, nextTag)
                && child.getBottom() < top + groupHeaderHeight) {
            top = child.getBottom() - groupHeaderHeight;
        }
        drawHeader(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + groupHeaderHeight, tag);
    }

    private void drawHeader(Canvas c, int left, int top, int right, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically in the header.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(tag, left + groupHeaderLeftPadding, baseline, mTextPaint);
    }
}
