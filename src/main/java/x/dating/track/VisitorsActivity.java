/*
 * Shows the visitors screen: it sets the title, routes VisitorsFragment into mContainerLayout once
 * in initUI, and shows in-app notice events from the bus on the main thread.
 */
package x.dating.track;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;

/**
 *
 * Who visited me
 */
@XLyt(lyt= "atty_visitors")
public class VisitorsActivity extends XActivity {


    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_visited_me_title);
    }


    @Override
    protected void initUI(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Unlike the likes screen, this passes the activity to make, gives no previous page name
        // and no third flag, and never swaps fragments afterwards.
        RouteX.getInstance()
                .make(this)
                .build("VisitorsFragment")
                .navigation(R.id.mContainerLayout , ft);
    }



    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
