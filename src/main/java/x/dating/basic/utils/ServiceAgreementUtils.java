/*
 * Turns the agreement line of a TextView into two links, one for the service agreement label and
 * one for the privacy policy label, both drawn in the given color. Each link's ClickableSpan
 * forwards to a listener that opens BrowserActivity with a page title and URL read from string
 * resources. The context passed to the constructor is the one used to start that screen.
 */
package x.dating.basic.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import x.dating.basic.R;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.XVUtils;

public class ServiceAgreementUtils {

    private Context mContext;

    public ServiceAgreementUtils(Context context) {
        mContext = context;
    }

    /**
     * 初始化文本协议 点击效果
     *
     * @param tvAgreement    TextView
     * @param linkTextColor  int
     */
    public void initAgreement(TextView tvAgreement, int linkTextColor) {
        String text = tvAgreement.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        String service_agreement = XVUtils.getString(R.string.label_service_agreement);
        String privacy_policy = XVUtils.getString(R.string.label_privacy_policy);

        int service_agreement_length = service_agreement.length();
        int privacy_policy_length = privacy_policy.length();

        // Only the first occurrence of each label is linked, found in the text already on the
        // view. Both labels must appear there for the span ranges to be valid.
        int startPos = text.indexOf(service_agreement);
        int endPos = startPos + service_agreement_length;
        spannableString.setSpan(new Clickable(onServiceAgreementClick, linkTextColor), startPos, endPos,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        startPos = text.indexOf(privacy_policy);
        endPos = startPos + privacy_policy_length;
        spannableString
                .setSpan(new Clickable(onPrivacyPolicyClick, linkTextColor), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the press background.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(XVUtils.getColor(android.R.color.transparent));
    }

    /**
     * Both listeners build the same bundle keys, extra_page_title and extra_target_url. They
     * differ only in which title and URL resources they read.
     */
    protected View.OnClickListener onPrivacyPolicyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = XVUtils.getString(R.string.label_privacy_policy);
            String url = XVUtils.getString(R.string.app_privacy_policy_url_path);
            Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", title);
            bundle.putString("extra_target_url", url);
            RouteX.getInstance().make(mContext).build("BrowserActivity").with(bundle).navigation();
        }
    };

    protected View.OnClickListener onServiceAgreementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = XVUtils.getString(R.string.label_service_agreement);
            String url = XVUtils.getString(R.string.app_service_agreement_url_path);
            Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", title);
            bundle.putString("extra_target_url", url);
            RouteX.getInstance().make(mContext).build("BrowserActivity").with(bundle).navigation();
        }
    };

    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int linkTextColor) {
            mListener = listener;
            color = linkTextColor;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        /**
         * 重写父类updateDrawState
         */
        @Override
        public void updateDrawState(TextPaint paint) {
            // super first applies the default link look. The underline and color set after it
            // override that, so the resource flag and the given color win.
            super.updateDrawState(paint);
            //是否有下划线
            paint.setUnderlineText(XVUtils.getBoolean(R.bool.splash_link_has_underline));
            paint.setColor(color);
        }
    }
}
