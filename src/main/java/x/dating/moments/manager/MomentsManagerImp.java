/*
 * Wraps one UserPostsView behind the IMomentsManager interface. makeMomentsLayout must run first;
 * until then getMomentsLayout returns null and fillData and cancelHttpRequest do nothing. After
 * it, both calls are forwarded to the view.
 */
package x.dating.moments.manager;

import android.content.Context;
import android.view.View;

import x.dating.lib.listener.OnDataLoadedListener;
import x.dating.lib.manager.IMomentsManager;
import x.dating.moments.view.UserPostsView;

public class MomentsManagerImp implements IMomentsManager {

    private UserPostsView mUserPostsView;

    @Override
    public void makeMomentsLayout(Context context) {
        // Each call builds a new view, so a caller still holding an earlier layout gets no further
        // updates through this manager.
        mUserPostsView = new UserPostsView(context);
    }

    @Override
    public View getMomentsLayout() {
        return mUserPostsView;
    }

    @Override
    public void fillData(long profileId, OnDataLoadedListener listener) {
        if (mUserPostsView == null) {
            return;
        }
        mUserPostsView.fillData(profileId, listener);
    }

    @Override
    public void cancelHttpRequest() {
        if (mUserPostsView == null) {
            return;
        }
        mUserPostsView.cancelHttpRequest();
    }
}
