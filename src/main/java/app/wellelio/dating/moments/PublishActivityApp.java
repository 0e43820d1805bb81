/*
 * Publish-moment screen for this app. It binds the post button to the upload request, re-declares
 * the photo-upload and in-app notice bus handlers, and leaves the options menu without items of
 * its own.
 */
package app.wellelio.dating.moments;

import android.view.Menu;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.PublishActivity;

@XLyt(lyt = "atty_publish_moment")
public class PublishActivityApp extends PublishActivity {

    @XClick(ids = {"btnPost"})
    public void onPostClick(View view) {
        // Rapid repeat taps are dropped before doHttpPost runs.
        if (XVUtils.isFastClick()) return;
        doHttpPost();
    }

    @Override
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        super.onPhotoUploaded(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so nothing from this class appears in the menu.
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
