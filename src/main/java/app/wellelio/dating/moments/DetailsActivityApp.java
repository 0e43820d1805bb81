/*
 * Moment details screen for this app. It sets the title, swaps in the app's own moment view, does
 * nothing when a like would trigger rating, and shows in-app notices on the main thread.
 */
package app.wellelio.dating.moments;

import app.wellelio.dating.R;
import app.wellelio.dating.moments.view.MomentViewApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.moments.DetailsActivity;

@XLyt(lyt = "atty_moment_details")
public class DetailsActivityApp extends DetailsActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_details);
    }

    @Override
    protected void initMomentView() {
        mMomentView = new MomentViewApp(mContext);
        mMomentView.setFragmentManager(getSupportFragmentManager());
        mMomentView.setListener(this);

        // When isPullData is true the view is not filled here; otherwise it is filled at once from
        // mMomentBean.
        if (!isPullData) {
            mMomentView.initUI(mMomentBean);
        }

        ((MomentViewApp) mMomentView).setOperateListener(this);
        ((MomentViewApp) mMomentView).setReportUserListener(this);
    }

    @Override
    protected void doRateWhenLike() {
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // Shown through the shared helper, which receives the result of shownInnerAppNotice for
        // this event.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
