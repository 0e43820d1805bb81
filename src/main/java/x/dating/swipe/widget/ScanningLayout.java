/*
 * Full-size overlay that shows the cached user's avatar over a pulsing diffuse animation. All
 * constructors lead to the three-argument form, which injects the layout id, inflates the layout
 * into this frame, binds the child views and then configures the animation. Callers run the
 * animation with start and stop.
 */
package x.dating.swipe.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;

public class ScanningLayout extends FrameLayout {
    private Context mContext;

    @XView
    private DiffuseView mDiffuseView;
    @XView
    private SimpleDraweeView sdvAvatar;
    @XResource
    private int lytSwipeScanning;
    public ScanningLayout(@NonNull Context context) {
        this(context, null);
    }

    public ScanningLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScanningLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Must come before the inflate below, since lytSwipeScanning is the layout id it uses.
        RInject.getInstance().inject(this);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(lytSwipeScanning, this);
        // Binds the @XView fields from the inflated children. initUI uses mDiffuseView and
        // sdvAvatar, so this step must fall between inflation and initUI.
        XInject.getInstance().inject(this, this);
        initUI();
    }

    private void initUI() {
        initDiffuseView();
        CUserBean user = XApp.getInstance().getCachedUser();
        // With no cached user the avatar stays empty, but the animation has already been
        // configured above.
        if (user == null) return;

        // The placeholder, chosen by gender, is set before the main photo request.
        PhotoLoaderUtils.setPlaceholder(sdvAvatar, user.getGender());
        PhotoLoaderUtils.setAvatar(sdvAvatar, user.getMainPhoto());
    }


    protected void initDiffuseView(){
        // Maximum radius rate 1.5, a 5000 ms duration, filled shapes in the primary colour, and a
        // decelerating interpolator.
        mDiffuseView.setMaxRadiusRate(1.5f);
        mDiffuseView.setDuration(5000);
        mDiffuseView.setStyle(Paint.Style.FILL);
        mDiffuseView.setColor(XVUtils.getColor(R.color.colorPrimary));
        mDiffuseView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    /**
     * start and stop only forward to the diffuse view, which is bound in the constructor.
     */
    public void start(){
        mDiffuseView.start();
    }

    public void stop(){
        mDiffuseView.stop();

    }
}
