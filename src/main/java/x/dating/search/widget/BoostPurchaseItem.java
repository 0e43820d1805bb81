/*
 * A wrap-content frame that inflates the boost purchase row layout into itself and exposes setters
 * for its description and average text. The layout id and the two text views are filled in by
 * injection in the constructor, so the setters only work once construction has finished.
 */
package x.dating.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;

public class BoostPurchaseItem extends FrameLayout {

    @XResource
    private int lytBoostPurchaseItem;

    @XView
    private TextView tvDesc;

    @XView
    private TextView tvAverage;

    private Context mContext;

    public BoostPurchaseItem(Context mContext) {
        this(mContext, null);
    }

    public BoostPurchaseItem(Context context, AttributeSet attrs) {
        // A defStyleAttr of -1 is passed on to the three-argument constructor, which does all of
        // the setup.
        this(context, attrs, -1);
    }

    public BoostPurchaseItem(Context mContext, AttributeSet attrs, int defStyleAttr) {
        super(mContext, attrs, defStyleAttr);
        this.mContext = mContext;
        //1、资源注解
        RInject.getInstance().inject(this);
        // The layout id field is set only by the resource injection above, so that injection has
        // to run before this inflate.
        LayoutInflater.from(mContext).inflate(lytBoostPurchaseItem, this);
        // The frame sizes itself to its content in both directions, whatever layout params the
        // parent would otherwise give it.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        //2、将此控件注册成注解
        XInject.getInstance().inject(this, this);
    }

    /**
     * tvDesc is set only by the view injection in the constructor.
     */
    public void setDesc(String desc) {
        tvDesc.setText(desc);
    }

    public void setAverage(String average) {
        tvAverage.setText(average);
    }
}
