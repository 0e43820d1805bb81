/*
 * Floating publish button that fans out camera and gallery buttons with animations and passes
 * their taps to a listener. The constructor fills the resource ids, inflates the layout, and then
 * binds views and click handling. initView then puts the two sub-buttons into pathMenuViewList,
 * whose order sets each button's direction. onClick sends publish taps to displayPublishMenu,
 * which chooses open or close from isMenuOpen; camera and gallery taps close the menu and call
 * OnMenuItemClick. isMenuOpen changes only when an open or close animation ends.
 */
package x.dating.moments.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.R;

public class MomentsPublishLayout extends FrameLayout {

    /**
     * Drawable id set on btnPublish when the menu closes; it is set through RInject.inject in the
     * constructor.
     */
    @XResource(type = "drawable")
    private int icPostMomentsOpen;

    /**
     * Drawable id set on btnPublish when the menu opens.
     */
    @XResource(type = "drawable")
    private int icPostMomentsClose;

    /**
     * Layout id read by the inflate call, so RInject must set it before inflation or the field
     * still holds its default 0.
     */
    @XResource
    private int lytMomentsPublish;

    /**
     * Bound by XInject after inflation: btnCamera and btnGallery are the fan-out items and
     * btnPublish is the toggle.
     */
    @XView
    protected ImageView btnPublish,btnCamera,btnGallery;
    /**
     * Container whose background is dimmed while the menu opens and made transparent when it
     * closes.
     */
    @XView
    private ViewGroup mRootViewLayout;

    /**
     * Optional listener; camera and gallery taps skip the callback when it is null.
     */
    private OnMenuItemClick itemClick;
    public void setItemClick(OnMenuItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface OnMenuItemClick{
        void onCameraClick(View view);
        void onGalleryClick(View view);
    }

    /**
     * Fan-out distance in dp, converted to pixels with ScreenUtils.dip2px before use.
     */
    private static final int PATH_MENU_RADIUS = 80;
    /**
     * Angle step between items: item i moves along the angle i*90 degrees.
     */
    private static final int PATH_MENU_DEGREE = 90;
    /**
     * Index order sets the direction: index 0 (camera) moves left and index 1 (gallery) moves up.
     */
    private List<ImageView> pathMenuViewList = new ArrayList<>();
    private boolean isMenuOpen = false;

    public MomentsPublishLayout(Context context) {
        this(context, null);
    }

    public MomentsPublishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MomentsPublishLayout(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resource ids are injected first because the inflate call below reads lytMomentsPublish.
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(lytMomentsPublish, this);
        // Runs after inflation so that the @XView fields have inflated views to bind to.
        XInject.getInstance().inject(this, this);

        // Must follow injection; called earlier, it would add null buttons to pathMenuViewList.
        initView();
    }

    private void initView() {
        pathMenuViewList.add(btnCamera);
        pathMenuViewList.add(btnGallery);
    }

    /**
     * One handler for all three buttons, dispatched by view id.
     */
    @XClick(ids = {"btnPublish", "btnCamera", "btnGallery"})
    public void onClick(View view) {
        // Drops the tap whenever XVUtils.isFastClick() returns true.
        if (XVUtils.isFastClick()) return;

        int id = view.getId();
        if (id == R.id.btnPublish)
            displayPublishMenu();
        else if (id == R.id.btnCamera) {
            // Collapses the menu before the listener is notified.
            showCloseAnim(PATH_MENU_RADIUS);
            if (itemClick != null) itemClick.onCameraClick(view);
        } else if (id == R.id.btnGallery) {
            showCloseAnim(PATH_MENU_RADIUS);
            if (itemClick!= null) itemClick.onGalleryClick(view);
        }
    }

    private void displayPublishMenu() {
        // isMenuOpen changes only at animation end, so a second tap during the 600 ms open
        // animation still sees false and runs showOpenAnim again.
        if (!isMenuOpen)
            showOpenAnim(PATH_MENU_RADIUS);
        else
            showCloseAnim(PATH_MENU_RADIUS);
    }

    /**
     * 显示 menu open 的动画
     */
    private void showOpenAnim(int distance) {
        mRootViewLayout.setBackgroundColor(XVUtils.getColor(R.color.black_transparent_99));
        btnCamera.setVisibility(VISIBLE);
        btnGallery.setVisibility(VISIBLE);
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            // For i=0 the angle is 0, giving x=-d and y=0, so the camera moves left; for i=1 it is
            // 90 degrees, giving x≈0 and y=-d, so the gallery moves up. If d were 240 px, the
            // camera's x would animate from -60 to -240.
            double x = -Math.cos(Math.toRadians(i * PATH_MENU_DEGREE)) * ScreenUtils.dip2px(distance);
            double y = -Math.sin(Math.toRadians(i * PATH_MENU_DEGREE)) * ScreenUtils.dip2px(distance);

            // Starts at a quarter of the target offset, the point where showCloseAnim leaves the
            // item.
            Animator translationX2 = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationX", (float) (x * 0.25), (float) x);
            Animator translationY2 = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationY", (float) (y * 0.25), (float) y);

            // The set's setDuration(500) below is applied to every child animator, so this 2000 ms
            // is replaced by 500 ms.
            Animator alpha = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha", 0, 1).setDuration(2000);
            animatorSet.playTogether(translationX2, translationY2, alpha);
            animatorSet.setInterpolator(new BounceInterpolator());
            // Each item waits 100 ms and then moves for 500 ms with a bounce.
            animatorSet.setDuration(500).setStartDelay(100);
            animatorSet.start();
            // Each item's set has its own listener, so isMenuOpen is set to true once for each
            // item that finishes.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    isMenuOpen = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
        }

        // rotation() takes an absolute angle, so opening turns btnPublish to 90 degrees and
        // closing turns it to -90, a 180 degree swing back.
        btnPublish.setImageResource(icPostMomentsClose);
        // 开始旋转 add 图标
        btnPublish.animate().rotation(90).setDuration(400);
    }

    /**
     * 显示menu 为 close 的动画
     */
    private void showCloseAnim(int distance) {
        // Clears the dim background at once, while the items are still moving back.
        mRootViewLayout.setBackgroundColor(XVUtils.getColor(R.color.color_transparent));
        for (int i = 0; i < pathMenuViewList.size(); i++) {
            AnimatorSet animatorSet = new AnimatorSet();
            double x = -Math.cos(Math.toRadians(i * PATH_MENU_DEGREE)) * ScreenUtils.dip2px(distance);
            double y = -Math.sin(Math.toRadians(i * PATH_MENU_DEGREE)) * ScreenUtils.dip2px(distance);

            // Reverses the open path: from the full offset back to a quarter of it, with alpha
            // going from 1 to 0, and with no delay or bounce.
            Animator translationX2 = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationX", (float) (x), (float) (x * 0.25));
            Animator translationY2 = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "translationY", (float) (y), (float) (y * 0.25));
            Animator alpha = ObjectAnimator.ofFloat(pathMenuViewList.get(i), "alpha", 1, 0).setDuration(2000);
            animatorSet.playTogether(translationX2, translationY2, alpha);
            animatorSet.setDuration(500);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) { }
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The items are hidden only after the fade ends, so they stay visible while
                    // moving back.
                    isMenuOpen = false;
                    btnCamera.setVisibility(GONE);
                    btnGallery.setVisibility(GONE);
                }
                @Override
                public void onAnimationCancel(Animator animator) {}
                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
        }

        btnPublish.setImageResource(icPostMomentsOpen);
        // 开始旋转 add 图标
        btnPublish.animate().rotation(-90).setDuration(400);
    }
}
