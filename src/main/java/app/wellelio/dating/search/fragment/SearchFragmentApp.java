/*
 * Customizes the inherited search screen by showing profiles in a vertical list through
 * SearchAdapterApp and overriding several base hooks with empty bodies, so their inherited
 * behavior does not run. The boost button opens BoostDialog for users who are not gold, and
 * otherwise sends a boost request whose result or error becomes a toast. The swipe button stores a
 * tab selection in TabCacheBean and broadcasts a TabSwitchEvent. Block and profile update events
 * are received on the main thread and handed to the base class.
 */
package app.wellelio.dating.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.wellelio.dating.R;
import app.wellelio.dating.search.adapter.SearchAdapterApp;
import app.wellelio.dating.search.dialog.BoostDialog;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.TabCacheBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.search.fragment.SearchFragment;

@XLyt(lyt = "frag_search")
public class SearchFragmentApp extends SearchFragment {

    /**
     * Server response code that onError maps to the boost-time-limit message instead of showing
     * the server's own text.
     */
    private static final int ERROR_CODE_BOOST_TIME_LIMIT = 90003;

    @Override
    protected void initFiltersTips() {
    }

    @Override
    protected void onHiddenChanged() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initLayoutManager() {
        // A vertical LinearLayoutManager shows the profiles as a single scrolling column.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void makeAdapter() {
        // The adapter wraps the inherited profilesList and is given this fragment's manager before
        // it is attached to the recycler view.
        adapter = new SearchAdapterApp(mContext, profilesList);
        adapter.setFragmentManager(getFragmentManager());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void setSortBy(String mSort) {
    }

    @XClick(ids = "btnBoost")
    public void onBoostClick(View view) {
        // Repeated fast taps are dropped, so one burst of clicks cannot open two dialogs or send
        // two boost requests.
        if (XVUtils.isFastClick()) {
            return;
        }

        CUserBean cachedUser = XApp.getInstance().getCachedUser();
        // Without a cached user the gold status is unknown, so the click does nothing.
        if (cachedUser == null) {
            return;
        }

        // Users who are not gold get BoostDialog instead of a request, so only gold users reach
        // the network call.
        if (!AppUtils.isGold(cachedUser.getGold())) {
            new BoostDialog().show(getFragmentManager(), "BoostDialog");
        } else {
            doHttpBoost();
        }
    }

    private void doHttpBoost() {
        // The request is asynchronous, and on success the only visible effect is the toast.
        XClient.boost().enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                XToast.textToast(R.string.tips_boost_successful);
            }

            @Override
            public void onError(XResp resp) {
                // The time-limit code takes priority over any server message, and a null response
                // or an empty message shows nothing.
                if (resp != null && resp.getCode() == ERROR_CODE_BOOST_TIME_LIMIT) {
                    XToast.textToast(R.string.tips_boost_time_limit);
                } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    @XClick(ids = "btnSwipe")
    public void onBrowseClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        // 跳转至浏览界面
        TabCacheBean instance = TabCacheBean.getInstance();
        // The tab index is cached before the event is posted, so the stored tab already matches
        // the event when listeners receive it.
        instance.setCurrentTab(4);
        instance.cache();
        XEventBus.getInstance().post(new TabSwitchEvent(4));
    }

    /**
     * Only delegates to the base handler and is marked to run on the main thread.
     */
    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        super.onBlockChangedEvent(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        super.onProfilesUpdate(event);
    }

}
