/*
 * Full-size upgrade panel that shows a candidate's avatar. A tap on the root layout or on the
 * subscribe button opens the billing screen. The constructor injects the layout id, inflates the
 * layout into this frame, and binds the views and the click handler. initUI must be called
 * afterwards to load the avatar.
 */
package x.dating.swipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;

public class UpgradeLayout extends FrameLayout {

    private Context mContext;
    @XResource
    private int layoutSwipeUpgrade;
    @XView
    private SimpleDraweeView ivAvatar;
    @XView
    private TextView tvTitle,tvSubtitle;

    public UpgradeLayout(@NonNull Context context) {
        this(context,null);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs , -1);
    }

    public UpgradeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Resource injection comes before inflation because layoutSwipeUpgrade supplies the layout
        // id.
        RInject.getInstance().inject(this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(layoutSwipeUpgrade, this);
        XInject.getInstance().inject(this, this);
    }

    /**
     * Only ivAvatar is null-checked. targetCandidate is dereferenced directly, so callers must
     * pass a non-null profile. The gender placeholder is set before the main photo, which is
     * requested with size 300.
     */
    public void initUI(ProfileBean targetCandidate) {
        if (ivAvatar != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar ,targetCandidate.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar ,targetCandidate.getMainPhoto(), 300, null);
        }
    }


    /**
     * Views are bound by id-name strings, and both ids route to this single handler.
     */
    @XClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        // Rapid repeated taps return early, so one burst of taps opens only one billing screen.
        if (XVUtils.isFastClick()) return;
        RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
    }
}
