/*
 * Gives a StackCardsView its drag-and-throw behaviour: the view forwards its touch events to
 * onInterceptTouchEvent and onTouchEvent, and it calls onChildChanged or onChildAppend after
 * changing its children. A down inside the cover's hit rect selects the cover, and a move past the
 * touch slop starts a drag that translates and rotates it. Each move re-places the cards below and
 * reports the progress to the view's listeners. On release the cover is either thrown out or
 * sprung back; while either animation runs, touches are swallowed. End actions act only if their
 * card is still mCover, so once onChildChanged clears mCover, a stale animation changes nothing.
 */
package x.dating.lib.stackcards;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import x.dating.lib.stackcards.model.BaseCardItem;
import x.dating.lib.utils.XVUtils;

/**
 * Drags the cover of a StackCardsView. Released far enough (a third of the view width) or flung
 * fast enough, in a direction its item allows, the cover flies out; otherwise it springs back.
 * The cards below grow toward the cover's place as it moves away.
 */
public class SwipeTouchHelper implements ISwipeTouchHelper {

    /**
     * 拖动整个 View 宽度时的旋转角度
     */
    private static final float MAX_ROTATION = 20f;
    /**
     * Each layer down shrinks a card by this fraction, e.g. a card two layers down is scaled to
     * 0.9 and sits two mLayerOffset lower.
     */
    private static final float LAYER_SCALE_STEP = 0.05f;
    private static final int LAYER_OFFSET_DP = 10;
    /**
     * In dp per second; after conversion it is compared with velocities computed per 1000 ms in
     * onRelease.
     */
    private static final int FLING_VELOCITY_DP = 1000;
    private static final int ANIM_DURATION = 250;

    private StackCardsView mSwipeView;
    private int mTouchSlop;
    private int mFlingVelocity;
    private int mLayerOffset;

    /**
     * The cover while it is touched, dragged or animated; null otherwise.
     */
    private View mCover;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * True from the start of a throw or spring-back until its end action, so isCoverIdle is false
     * and removeCover is ignored meanwhile.
     */
    private boolean mAnimating;

    public SwipeTouchHelper(StackCardsView swipeView) {
        mSwipeView = swipeView;
        mTouchSlop = ViewConfiguration.get(swipeView.getContext()).getScaledTouchSlop();
        mFlingVelocity = XVUtils.dip2px(FLING_VELOCITY_DP);
        mLayerOffset = XVUtils.dip2px(LAYER_OFFSET_DP);
    }

    @Override
    public void onChildChanged() {
        View cover = mSwipeView.getCover();
        if (mCover != cover) {
            // The touched card is gone; the new cover starts at rest
            mCover = null;
            mDragging = false;
            mAnimating = false;
            if (cover != null) {
                cover.setTranslationX(0);
                cover.setTranslationY(0);
                cover.setRotation(0);
                cover.setScaleX(1);
                cover.setScaleY(1);
            }
        }
        // mCover is null here when the cover changed, so the cards below are placed at progress 0.
        updateLayers(mCover != null ? percentOf(mCover) : 0);
    }

    @Override
    public void onChildAppend() {
        updateLayers(mCover != null ? percentOf(mCover) : 0);
    }

    @Override
    public boolean isCoverIdle() {
        return !mDragging && !mAnimating;
    }

    /**
     * Here the int is the direction to throw the cover in; the fling velocity plays no part.
     */
    @Override
    public void removeCover(int direction) {
        View cover = mSwipeView.getCover();
        if (cover == null) {
            return;
        }
        mCover = cover;
        throwCover(cover, direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            // 卡片动画中，吃掉触摸事件
            return true;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap: the card itself handles the click
                mCover = null;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAnimating) {
            return true;
        }
        trackVelocity(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                // Returning false when the down missed the cover means this view gets no further
                // events of that gesture.
                return mCover != null;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(event)) {
                    float dx = event.getX() - mDownX;
                    mCover.setTranslationX(dx);
                    mCover.setTranslationY(event.getY() - mDownY);
                    // Rotation grows with the sideways drag, e.g. 540 px on a 1080 px wide view
                    // gives 10 degrees; the max with 1 avoids dividing by zero before layout.
                    mCover.setRotation(MAX_ROTATION * dx / Math.max(1, mSwipeView.getWidth()));
                    onCoverMoved(mCover);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease(mCover);
                } else {
                    mCover = null;
                }
                // The tracker is released at the end of each gesture; trackVelocity obtains a new
                // one at the next event, which always runs before onDown.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // Drops movements left from an earlier gesture so the fling speed is measured from this
        // down only.
        mVelocityTracker.clear();
        mVelocityTracker.addMovement(ev);
        View cover = mSwipeView.getCover();
        Rect rect = new Rect();
        if (cover != null) {
            cover.getHitRect(rect);
        }
        // With no cover the rect stays empty, so contains is false and nothing is selected.
        mCover = rect.contains((int) mDownX, (int) mDownY) ? cover : null;
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        if (mCover == null) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Squared distances avoid a square root, e.g. with a slop of 8 the drag starts once the
        // finger is more than 8 px away in any direction.
        if (!mDragging && dx * dx + dy * dy > mTouchSlop * mTouchSlop) {
            mDragging = true;
            ViewParent parent = mSwipeView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    private void onRelease(final View cover) {
        int dir = directionOf(cover.getTranslationX(), cover.getTranslationY());
        // Units of 1000 give pixels per second, the unit of mFlingVelocity.
        mVelocityTracker.computeCurrentVelocity(1000);
        float vx = mVelocityTracker.getXVelocity();
        float vy = mVelocityTracker.getYVelocity();
        // Speed toward the direction the card was dragged in
        float speed = dir == StackCardsView.SWIPE_LEFT ? -vx : dir == StackCardsView.SWIPE_RIGHT ? vx
                : dir == StackCardsView.SWIPE_UP ? -vy : vy;
        BaseCardItem item = mSwipeView.getCoverItem();
        boolean canDismiss = mSwipeView.isAllowDismiss() && item != null && (item.dismissDir & dir) != 0;
        // On a 1080 px wide view, a drag of 360 px (percent 1) is enough; a shorter one needs a
        // fling above mFlingVelocity and an item that allows fast dismissal.
        if (canDismiss && (percentOf(cover) >= 1 || item.fastDismissAllowed && speed > mFlingVelocity)) {
            throwCover(cover, dir);
            return;
        }
        mAnimating = true;
        animateCover(cover, 0, 0, 0, new Runnable() {
            @Override
            public void run() {
                if (cover == mCover) {
                    mAnimating = false;
                    mCover = null;
                }
            }
        });
    }

    private void throwCover(final View cover, final int dir) {
        // Pushes the cover the view's width plus height away along the axis of the direction.
        float distance = mSwipeView.getWidth() + mSwipeView.getHeight();
        float x = cover.getTranslationX();
        float y = cover.getTranslationY();
        float rotation = cover.getRotation();
        // Only the axis of the throw is changed; the other translation, and for up or down the
        // rotation, stay as dragged.
        switch (dir) {
            case StackCardsView.SWIPE_LEFT:
                x = -distance;
                rotation = -MAX_ROTATION;
                break;
            case StackCardsView.SWIPE_RIGHT:
                x = distance;
                rotation = MAX_ROTATION;
                break;
            case StackCardsView.SWIPE_UP:
                y = -distance;
                break;
            case StackCardsView.SWIPE_DOWN:
                y = distance;
                break;
        }
        mAnimating = true;
        animateCover(cover, x, y, rotation, new Runnable() {
            @Override
            public void run() {
                if (cover == mCover) {
                    mAnimating = false;
                    mCover = null;
                    // mCover is cleared first, so the onChildChanged that follows the removal
                    // treats the next card as a new cover and resets it.
                    mSwipeView.onCoverDismissed(dir);
                }
            }
        });
    }

    private void animateCover(final View cover, float x, float y, float rotation, Runnable endAction) {
        cover.animate()
                .translationX(x)
                .translationY(y)
                .rotation(rotation)
                .setDuration(ANIM_DURATION)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // A card that is no longer mCover, e.g. one replaced while animating,
                        // stops moving the layers and notifying listeners.
                        if (cover == mCover) {
                            onCoverMoved(cover);
                        }
                    }
                })
                .withEndAction(endAction);
    }

    private void onCoverMoved(View cover) {
        float percent = percentOf(cover);
        updateLayers(percent);
        mSwipeView.dispatchCardScrolled(cover, percent, directionOf(cover.getTranslationX(), cover.getTranslationY()));
    }

    /**
     * Places the cards below the cover: card i sits i layers down, less progress as the cover
     * moves away, so at progress 1 each card is where the one above it was.
     */
    private void updateLayers(float progress) {
        int count = mSwipeView.getChildCount();
        for (int i = 1; i < count; i++) {
            // Children run from lowest to top, so i of 1 is the card just under the cover.
            View child = mSwipeView.getChildAt(count - 1 - i);
            // Example: at progress 0.5, the card one layer down gets layer 0.5, scale 0.975 and
            // half a layer offset, halfway to the cover's place.
            float layer = i - progress;
            child.setScaleX(1 - layer * LAYER_SCALE_STEP);
            child.setScaleY(1 - layer * LAYER_SCALE_STEP);
            child.setTranslationY(layer * mLayerOffset);
        }
    }

    /**
     * 0 at rest, 1 once the cover is a third of the view width away.
     */
    private float percentOf(View cover) {
        float distance = Math.max(Math.abs(cover.getTranslationX()), Math.abs(cover.getTranslationY()));
        // The max with 1 keeps a zero width before layout from dividing by zero.
        return Math.min(1f, distance / Math.max(1f, mSwipeView.getWidth() / 3f));
    }

    private static int directionOf(float dx, float dy) {
        // Ties go to the horizontal axis, so a cover at rest (0, 0) counts as SWIPE_RIGHT.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? StackCardsView.SWIPE_LEFT : StackCardsView.SWIPE_RIGHT;
        }
        return dy < 0 ? StackCardsView.SWIPE_UP : StackCardsView.SWIPE_DOWN;
    }
}
