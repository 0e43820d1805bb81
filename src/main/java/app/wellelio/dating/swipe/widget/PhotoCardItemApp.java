/*
 * Fills a profile card with name, age, gold and verified marks, region, and a religion description
 * set between two inline images when one exists. The description is HTML-escaped, put between two
 * img tags and rendered with an image getter that turns each tag's source into a drawable at its
 * intrinsic size.
 */
package app.wellelio.dating.swipe.widget;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.wellelio.dating.R;

import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.widget.PhotoCardItem;

public class PhotoCardItemApp extends PhotoCardItem {

    @Override
    protected void fillCardInfo(final View cardView) {
        ((TextView) XVUtils.findViewById(cardView, R.id.tvTitle))
                .setText(profileBean.getName());
        ((TextView) XVUtils.findViewById(cardView, R.id.tvAge))
                .setText(AppUtils.makeAge(profileBean, true));
        ImageView ivGold = (ImageView) XVUtils.findViewById(cardView, R.id.ivGold);
        // Only when the verify status is exactly 1 is the verified mark visible.
        AppUtils.setGoldIconVisibility(ivGold, profileBean.getGold());
        ((ImageView) XVUtils.findViewById(cardView, R.id.vVerified))
                .setVisibility(profileBean.getVerifyStatus() ==
                        1 ? View.VISIBLE : View.GONE);
        ((TextView) XVUtils.findViewById(cardView, R.id.tvSubtitle))
                .setText(AppUtils.makeSimpleRegion(profileBean));

        TextView tvDesc = (TextView) XVUtils.findViewById(cardView, R.id.tvDesc);
        // With an empty description the text view is left untouched, keeping whatever text it
        // already had.
        if (!TextUtils.isEmpty(profileBean.getReligionIntroduce())) {
            // the img sources are drawable resource ids resolved by the image getter
            String text = "<img src='2131230806'/>"
                    + TextUtils.htmlEncode(profileBean.getReligionIntroduce())
                    + "<img src='2131230807'/>";
            tvDesc.setText(Html.fromHtml(text, 0, getImageGetter(), null));
        }
    }

    private Html.ImageGetter getImageGetter() {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(final String source) {
                // Integer.parseInt throws NumberFormatException for any source that is not a plain
                // integer.
                Drawable d = XVUtils.getDrawable(Integer.parseInt(source));
                // Html only draws an image span at the drawable's bounds, so they are set to the
                // intrinsic width and height here.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
    }

}
