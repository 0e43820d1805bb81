/*
 * Drives the swipe screen through three states: scanning, browsing and terminated. CardLayout,
 * which receives this fragment as its status listener, and the start and refresh buttons both call
 * onStatusChange, which sets which layout is visible. The like, dislike and message buttons show
 * only while browsing, and the data listener also hides them whenever the card list is empty.
 * Notice counts are fetched from the server, broadcast on the event bus and drawn as a badge on
 * ivLike. The fragment registers with the bus in onViewCreated and unregisters in onDetach or
 * onDestroy. Subclasses can customise it by overriding getLikedListener, setCardDataListener and
 * onNoticeGot.
 */
package x.dating.swipe.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.GetNoticeRes;
import x.dating.lib.app.XFragment;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;
import x.dating.swipe.config.Status;
import x.dating.swipe.listener.OnStatusChangeListener;
import x.dating.swipe.widget.CardLayout;
import x.dating.swipe.widget.ScanningLayout;

@XLyt(lyt = "frag_swipe")
public class SwipeFragment extends XFragment implements OnStatusChangeListener {

    private static final int RC_VIDEO_PERM = 0x11;

    /**
     * This starts as scanning, to match the scanning animation begun in onViewCreated. Only
     * onStatusChange changes it, and onHiddenChanged and onProfilesUpdate read it.
     */
    private int currentState = Status.STATUS_SPARK_SCANNING;

    @XView
    protected CardLayout mCardLayout;

    @XView
    private ScanningLayout mCardScanningLayout;

    @XView
    private LinearLayout mTerminatedLayout;

    @XView
    private View ivLike;

    @XView
    protected View btnDislike;
    @XView
    protected View btnLike;
    /**
     * The layout may not contain a message button, so every use of it is null-checked.
     */
    @XView
    protected View btnMessage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The screen opens in scanning mode while CardLayout loads its first cards.
        mCardScanningLayout.setVisibility(View.VISIBLE);
        mCardScanningLayout.start();
        mCardLayout.setListener(this);
        mCardLayout.setFragmentManager(this.getFragmentManager());
        mCardLayout.setActivity(mActivity);
        // The base class passes null here, and subclasses supply a listener by overriding
        // getLikedListener.
        mCardLayout.setLikedListener(getLikedListener());
        mCardLayout.startLoading();
        setCardDataListener();
        //初始化喜欢数量徽章
        httpGetNotice();
        // The isRegistered check stops the fragment registering twice when its view is created
        // again.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    @Override
    public void onHiddenChanged() {
        // Cards are reloaded only if the user was browsing when the fragment was hidden. The badge
        // is refreshed whenever the fragment becomes visible.
        if (isVisible) {
            if (currentState == Status.STATUS_SPARK_BROWSE) {
                mCardLayout.testHasPhoto();
                mCardLayout.startLoading();
            }
            //初始化喜欢数量徽章
            httpGetNotice();
        }
    }

    protected void setCardDataListener() {
        // For example, a null or empty list sets the three action buttons to GONE, and a list with
        // at least one profile makes them VISIBLE.
        mCardLayout.setDataListener(list -> {
            int visibility = View.GONE;
            if (list != null && !list.isEmpty()) {
                visibility = View.VISIBLE;
            }
            btnDislike.setVisibility(visibility);
            btnLike.setVisibility(visibility);
            if (btnMessage != null) {
                btnMessage.setVisibility(visibility);
            }
            return true;
        });
    }

    private void httpGetNotice() {
        XClient.getNotice().enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                // Nothing happens unless both the response and its payload are non-null.
                if (res != null && res.getRes() != null) {
                    // The notice is posted for other subscribers and also applied here directly.
                    // Because this fragment is registered, onNoticeUpdateEvent receives the same
                    // notice as well.
                    XEventBus.getInstance().post(new NoticeUpdateEvent(res.getRes()));
                    onNoticeGot(res.getRes());
                }
            }

        });
    }

    protected void onNoticeGot(NoticeBean noticeBean) {
        // New likes and new matches add up to one badge count. For example, 3 likes and 2 matches
        // show 5, placed at the top centre of ivLike.
        int unread = noticeBean.getNewLikes() + noticeBean.getNewMatches();
        XVUtils.makeBadgeView(mContext, ivLike, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12F, unread);
    }

    @Override
    public void onDataLoaded(String type) {

    }

    @Override
    public void onStatusChange(int previousStatus, int currentStatus) {
        // All three action buttons are hidden first, and only the browse branch shows them again,
        // so scanning and terminated never show them.
        currentState = currentStatus;
        btnDislike.setVisibility(View.GONE);
        btnLike.setVisibility(View.GONE);
        if (btnMessage != null) {
            btnMessage.setVisibility(View.GONE);
        }
        if (currentStatus == Status.STATUS_SPARK_BROWSE) {
            mCardScanningLayout.stop();
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.VISIBLE);
            btnDislike.setVisibility(View.VISIBLE);
            btnLike.setVisibility(View.VISIBLE);
            if (btnMessage != null) {
                btnMessage.setVisibility(View.VISIBLE);
            }
        } else if (currentStatus == Status.STATUS_SPARK_TERMINATED) {
            // The terminated state hides both the scan and the cards and shows only the layout
            // with the start and refresh buttons.
            mCardScanningLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mTerminatedLayout.setVisibility(View.VISIBLE);
        } else if (currentStatus == Status.STATUS_SPARK_SCANNING) {
            // Returning to scanning hides the terminated layout, restarts the scan animation and
            // starts a new card load.
            mTerminatedLayout.setVisibility(View.GONE);
            mCardLayout.setVisibility(View.GONE);
            mCardScanningLayout.setVisibility(View.VISIBLE);
            mCardScanningLayout.start();
            mCardLayout.startLoading();
        }
    }

    @XClick(ids = {"ivLike"})
    public void onLikeClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // The likes screen is opened through the router by its registered name.
        RouteX.getInstance().make(mContext).build("LikesActivity").navigation();
    }

    @XClick(ids = {"btnStart", "btnRefresh"})
    @Override
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // Start and refresh both move the screen back to scanning, and terminated is always
        // reported as the previous state.
        onStatusChange(Status.STATUS_SPARK_TERMINATED, Status.STATUS_SPARK_SCANNING);
    }

    @XClick(ids = {"btnLike", "btnMessage", "btnDislike", "btnVoip"})
    public void onOperateClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnLike) {
            // true swipes the top card as a like, and false as a dislike.
            mCardLayout.swipeCard(true);
        } else if (id == R.id.btnMessage) {
            mCardLayout.openChat();
        } else if (id == R.id.btnDislike) {
            mCardLayout.swipeCard(false);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // Updated profiles cause a reload only while the user is browsing. In the other states,
        // the next move to scanning or browsing loads the cards anyway.
        if (currentState == Status.STATUS_SPARK_BROWSE) {
            mCardLayout.startLoading();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        onNoticeGot(event.mNoticeBean);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCardLayout != null)
            mCardLayout.onDestroyView();
        // Both onDetach and onDestroy run this cleanup, and the isRegistered check means that
        // whichever runs second skips the unregister.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCardLayout != null)
            mCardLayout.onDestroyView();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    /**
     * A hook for subclasses that returns null here.
     */
    protected CardLayout.OnLikedListener getLikedListener() {
        return null;
    }
}
