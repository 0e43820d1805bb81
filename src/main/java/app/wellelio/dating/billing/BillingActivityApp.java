/*
 * Re-themes the inherited payment screen. It sets the status bar and toolbar to the primary color
 * and tints the navigation icon and centered title white. The privilege layout step is overridden
 * with an empty body. In-app notices from the event bus are passed to the shared notice helper.
 */
package app.wellelio.dating.billing;

import android.graphics.PorterDuff;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.billing.BillingActivity;
import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

@XLyt(lyt = "atty_billing")
public class BillingActivityApp extends BillingActivity {

    @Override
    protected void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this,
                XVUtils.getColor(R.color.colorPrimary),
                false);
    }

    @Override
    protected void initTopBar() {
        // getNavigationIcon is dereferenced directly, so the toolbar must already have a
        // navigation icon when this runs.
        mToolbar.setBackgroundResource(R.color.colorPrimary);
        mToolbar.getNavigationIcon().setColorFilter(XVUtils.getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
        tvTitleCenter.setTextColor(XVUtils.getColor(R.color.color_white));
        setCenterTitle(R.string.label_payment_title);
    }

    @Override
    protected void initPrivilegeLayout() {

    }

    /**
     * Delivered on the main thread because showing the notice touches views of this activity.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent noticeEvent) {
        AppUtils.showInnerNotice(noticeEvent, mActivity,
                shownInnerAppNotice(noticeEvent));
    }

}
