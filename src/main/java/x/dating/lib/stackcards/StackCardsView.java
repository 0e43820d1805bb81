package x.dating.lib.stackcards;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.stackcards.model.BaseCardItem;

/**
 * 层叠卡片。Adapter 的第 0 项是最上面的卡片（cover），最多同时显示 MAX_VISIBLE_CNT 张，
 * 每张卡片大小取 StackCardConfig 的默认宽高。拖动由 SwipeTouchHelper 处理。
 */
public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 4;
    public static final int SWIPE_DOWN = 8;

    /**
     * 同时显示的卡片数
     */
    private static final int MAX_VISIBLE_CNT = 3;

    private BaseAdapter mAdapter;
    private ISwipeTouchHelper mTouchHelper;
    private boolean mAllowDismiss = true;
    private List<OnCardSwipedListener> mListeners = new ArrayList<>();

    /**
     * Items shown, top card first. Item i is drawn by getChildAt(getChildCount() - 1 - i).
     */
    private List<Object> mShownItems = new ArrayList<>();

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncChildren();
        }

        @Override
        public void onInvalidated() {
            syncChildren();
        }
    };

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchHelper = new SwipeTouchHelper(this);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        syncChildren();
    }

    /**
     * When false, a drag never dismisses the cover; removeCover still does.
     */
    public void setAllowDismiss(boolean allowDismiss) {
        mAllowDismiss = allowDismiss;
    }

    boolean isAllowDismiss() {
        return mAllowDismiss;
    }

    public void addOnCardSwipedListener(OnCardSwipedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Throws the cover out in the given direction (SWIPE_LEFT, SWIPE_RIGHT, SWIPE_UP or
     * SWIPE_DOWN), then reports it like a dismissal by hand. Ignored while the cover is dragged or
     * moving.
     */
    public void removeCover(int direction) {
        if (getCover() != null && mTouchHelper.isCoverIdle()) {
            mTouchHelper.removeCover(direction);
        }
    }

    View getCover() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    BaseCardItem getCoverItem() {
        if (!mShownItems.isEmpty() && mShownItems.get(0) instanceof BaseCardItem) {
            return (BaseCardItem) mShownItems.get(0);
        }
        return null;
    }

    /**
     * Called by the touch helper once the cover has left the view.
     */
    void onCoverDismissed(int direction) {
        removeViewAt(getChildCount() - 1);
        mShownItems.remove(0);
        mTouchHelper.onChildChanged();
        for (OnCardSwipedListener listener : mListeners) {
            listener.onCardDismiss(direction);
        }
    }

    void dispatchCardScrolled(View cover, float percent, int direction) {
        for (OnCardSwipedListener listener : mListeners) {
            listener.onCardScrolled(cover, percent, direction);
        }
    }

    /**
     * Brings the children in line with the adapter. The views of leading items that are still in
     * place are kept, so removing the top item or appending items creates views only for the new
     * positions.
     */
    private void syncChildren() {
        int count = Math.min(mAdapter.getCount(), MAX_VISIBLE_CNT);
        int kept = 0;
        while (kept < mShownItems.size() && kept < count && mShownItems.get(kept) == mAdapter.getItem(kept)) {
            kept++;
        }
        int removed = mShownItems.size() - kept;
        if (removed > 0) {
            // The dropped items are the lowest ones, i.e. the first children
            removeViews(0, removed);
            mShownItems.subList(kept, mShownItems.size()).clear();
        }
        StackCardConfig config = StackCardConfig.getInstance();
        for (int i = kept; i < count; i++) {
            View view = mAdapter.getView(i, null, this);
            // Cards below the cover are scaled around their bottom edge so that they peek out
            view.setPivotX(config.getDefaultItemWidth() / 2f);
            view.setPivotY(config.getDefaultItemHeight());
            addView(view, 0, new LayoutParams(config.getDefaultItemWidth(), config.getDefaultItemHeight(), Gravity.CENTER));
            mShownItems.add(mAdapter.getItem(i));
        }
        if (removed > 0) {
            mTouchHelper.onChildChanged();
        } else if (count > kept) {
            mTouchHelper.onChildAppend();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchHelper.onTouchEvent(event);
    }

    public interface OnCardSwipedListener {
        /**
         * The cover has left the view in the given direction. The adapter still holds its item.
         */
        void onCardDismiss(int direction);

        /**
         * The cover moved; percent goes from 0 at rest to 1 at the distance that dismisses it.
         */
        void onCardScrolled(View view, float percent, int direction);
    }
}
