/*
 * Full-size upgrade prompt. The constructor resolves the layout resource, inflates it into this
 * view and binds the annotated child views. initUI then loads the avatar from a profile, and taps
 * on the views listed in the XClick annotation open the billing screen through RouteX.
 */
package x.dating.im.widget;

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

    @XView
    private SimpleDraweeView ivAvatar;
    @XView
    private TextView tvTitle;
    @XView
    private TextView tvSubtitle;
    @XResource
    private int layoutChatUpgrade;


    private Context mContext;


    public UpgradeLayout(Context context) {
        this(context, null);
    }

    public UpgradeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UpgradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // layoutChatUpgrade is assigned nowhere in this class, so this injection has to run before
        // inflate reads it.
        RInject.getInstance().inject(this);
        // -1 is LayoutParams.MATCH_PARENT, so the layout fills its parent both ways.
        setLayoutParams(new LayoutParams(-1, -1));
        LayoutInflater.from(context).inflate(layoutChatUpgrade, this);
        // Runs after inflation, so the @XView fields can be looked up among the newly added
        // children.
        XInject.getInstance().inject(this, this);

    }


    public void initUI(ProfileBean profileBean) {
        // If binding left ivAvatar null, the profile is not read at all.
        if (ivAvatar != null) {
            PhotoLoaderUtils.setPlaceholder(ivAvatar, profileBean.getGender());
            PhotoLoaderUtils.setAvatar(ivAvatar, profileBean.getMainPhoto(), 300, null);
        }
    }

    @XClick(ids = {"mRootViewLayout", "btnSubscribe"})
    public void onUpgradeClick(View view) {

        // A tap that XVUtils.isFastClick flags is ignored without navigating.
        if (XVUtils.isFastClick()) return;

        RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
    }

}
