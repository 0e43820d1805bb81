/*
 * A full-size FrameLayout that inflates a layout whose resource id is injected, shows a profile's
 * avatar and sends taps on its root or subscribe button to BillingActivity behind a fast-click
 * check.
 */
package x.dating.track.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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

    @XResource
    private int lytTrackVip;
    @XView
    private SimpleDraweeView ivAvatar;
    @XView
    private TextView tvTitle;
    @XView
    private TextView tvSubtitle;

    private Context mContext;

    public UpgradeLayout(Context context) {
        // Both shorter constructors delegate to the three-argument one, so injection and inflation
        // always run.
        this(context, null, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Must come first: it fills lytTrackVip, which the inflate call below needs as its layout
        // id.
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(lytTrackVip, this);
        // Runs after inflation, so the views and click bindings it wires up already exist.
        XInject.getInstance().inject(this, this);
    }

    public void initUI(ProfileBean profileBean) {
        // Does nothing when the inflated layout has no ivAvatar; the gender placeholder is set
        // before the main photo is requested at 300.
        if (ivAvatar != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), 300, null);
        }
    }

    @XClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {
        if (XVUtils.isFastClick()) return;
        RouteX.getInstance().make(mContext)
                .build("BillingActivity")
                .navigation();
    }

}
