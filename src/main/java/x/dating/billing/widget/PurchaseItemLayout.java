/*
 * Inflates a single purchase-option layout and exposes setters that write plan text (number,
 * month, label, code, total, average price and saving) into its TextViews. It also has toggles
 * that show or hide the average and saving fields. Callers build the view and then fill it through
 * these setters.
 */
package x.dating.billing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;

public class PurchaseItemLayout extends FrameLayout {
    @XResource
    private int lytPurchaseItem;

    @XView
    private TextView tvNumber, tvMonth, tvLabel, tvCode, tvTotal, tvAverage, tvSave;

    private Context mContext;

    public PurchaseItemLayout(Context context) {
        this(context, null);
    }

    public PurchaseItemLayout(Context context, AttributeSet set) {
        this(context, set, -1);
    }

    public PurchaseItemLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        this.mContext = context;
        // Must run before the inflate below, which reads the injected lytPurchaseItem; the view
        // injection waits until after inflating so the TextViews exist.
        RInject.getInstance().inject(this);

        LayoutInflater.from(mContext).inflate(lytPurchaseItem, this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        XInject.getInstance().inject(this, this);
    }

    public void setNumber(String number) {
        this.tvNumber.setText(number);
    }

    public void setMonth(String month) {
        this.tvMonth.setText(month);
    }

    public void setLabel(String label) {
        this.tvLabel.setText(label);
    }

    public void setCode(String code) {
        // tvCode may be missing from the inflated layout, so this is the one setter that returns
        // quietly instead of writing to a null view.
        if (null == tvCode) {
            return;
        }

        this.tvCode.setText(code);
    }

    public void setTotal(String total) {
        this.tvTotal.setText(total);
    }

    public void setAverage(String average) {
        this.tvAverage.setText(average);
    }

    public void displayAverage(boolean visible) {
        // GONE also removes the field's space from the layout, unlike INVISIBLE.
        this.tvAverage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSave(String save) {
        this.tvSave.setText(save);
    }

    public void displaySave(boolean visible) {
        this.tvSave.setVisibility(visible ? VISIBLE : GONE);
    }
}
