/*
 * A horizontal header built in code for the refresh layout, with a centred arrow image and a grey
 * label 8 dp to its right. The refresh layout drives it through IHeaderView. It calls
 * onPullingDown while the user drags, startAnim when refreshing begins, and reset to go back to
 * rest. All three change the same ImageView's drawable, rotation and animation. The constructor
 * ends by calling reset, so the header is in the pull state before the first callback.
 */
package app.wellelio.dating.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.wellelio.dating.R;

import x.dating.thd.refreshlayout.IHeaderView;

/**
 * The app's pull-to-refresh header: an arrow and a text. The arrow turns up once releasing would
 * refresh; while refreshing a turning refresh icon shows.
 */
public class XRefreshView extends LinearLayout implements IHeaderView {

    private ImageView ivArrow;
    private TextView tvRefresh;
    /**
     * One full turn of 800 ms about the icon's centre, repeated without end at constant speed. It
     * is built once and reused by every startAnim.
     */
    private RotateAnimation mRotateAnim;

    public XRefreshView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        ivArrow = new ImageView(context);
        addView(ivArrow);

        tvRefresh = new TextView(context);
        tvRefresh.setTextColor(ContextCompat.getColor(context, R.color.textSecondary));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 8 dp turned into pixels: at a density of 2.0 this is 16 px.
        params.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(tvRefresh, params);

        mRotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setDuration(800);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction) {
        // A fraction of 1 or more flips the arrow to 180 degrees and shows the release text. Below
        // 1, for example 0.6, the arrow stays at 0 with the pull text.
        boolean release = fraction >= 1;
        ivArrow.setRotation(release ? 180 : 0);
        tvRefresh.setText(release ? R.string.label_release_refresh : R.string.label_pull_refresh);
    }

    @Override
    public void startAnim() {
        // The rotation is zeroed first because onPullingDown may have left it at 180, and the
        // refresh icon would otherwise spin upside down.
        ivArrow.setRotation(0);
        ivArrow.setImageResource(R.drawable._cm_ic_refresh);
        ivArrow.startAnimation(mRotateAnim);
        tvRefresh.setText(R.string.label_is_refreshing);
    }

    @Override
    public void reset() {
        // clearAnimation stops the endless spin started by startAnim; without it the arrow
        // drawable would keep turning after the refresh ends.
        ivArrow.clearAnimation();
        ivArrow.setRotation(0);
        ivArrow.setImageResource(R.drawable._cm_ic_refresh_pull_arrow);
        tvRefresh.setText(R.string.label_pull_refresh);
    }
}
