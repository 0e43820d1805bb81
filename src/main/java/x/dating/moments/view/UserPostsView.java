/*
 * Shows a horizontal strip of one profile's most recent moments. The constructor resolves resource
 * ids, inflates the layout and binds the RecyclerView, then initUI attaches a horizontal layout
 * manager and an adapter built over dataList. fillData asks the server for the first page of at
 * most three moments for the profile and adds the results to dataList. It then refreshes the
 * adapter and tells the OnDataLoadedListener whether the list is empty. cancelHttpRequest cancels
 * the request held from the last fillData.
 */
package x.dating.moments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.response.GetMomentsRes;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.listener.OnDataLoadedListener;
import x.dating.lib.utils.ScreenUtils;
import x.dating.moments.adapter.UserPostsAdapter;

public class UserPostsView extends FrameLayout {

    /**
     * Most moments asked for in one request. Only page 1 is ever requested.
     */
    public static final int USER_POSTS_LIMIT = 3;

    @XResource
    private int lytUserPosts;
    @XView
    private RecyclerView mRecyclerView;
    private UserPostsAdapter adapter;
    /**
     * The same list instance is handed to the adapter in initUI, and changes show up after
     * notifyDataSetChanged.
     */
    public List<MomentBean> dataList = new ArrayList<>();
    private OnDataLoadedListener listener;
    private Call<GetMomentsRes> getMomentsCall;

    public UserPostsView(Context context) {
        this(context, null);
    }

    public UserPostsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserPostsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RInject.getInstance().inject(this);
        LayoutInflater.from(context).inflate(lytUserPosts, this);
        XInject.getInstance().inject(this, this);

        initUI(context);
    }


    private void initUI(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);

        this.adapter = new UserPostsAdapter(context, dataList, 0);
        mRecyclerView.setAdapter(adapter);

        // Forces the strip to the full screen width, whatever width the inflated layout gave it.
        mRecyclerView.getLayoutParams().width = ScreenUtils.getScreenWidth();
    }


    /**
     * The listener passed last replaces any earlier one. Results are appended to dataList, which
     * is not cleared here.
     */
    public void fillData(long profileId, OnDataLoadedListener listener) {
        this.listener = listener;
        adapter.setProfileId(profileId);

        String filterGender = XApp.getInstance().getCachedUser().getFilterGender();
        int page = 1;
        // The profile id is sent as a decimal string, together with the cached user's gender
        // filter.
        getMomentsCall = XClient.getMomentsList("" + profileId, filterGender, page, USER_POSTS_LIMIT);

        getMomentsCall.enqueue(new XCallBack<GetMomentsRes>() {
            @Override
            public void onSuccess(Call<GetMomentsRes> call, GetMomentsRes res) {
                // A null or empty response leaves the list unchanged, but the adapter is still
                // refreshed and the listener still called.
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    dataList.addAll(res.getRes());
                }

                adapter.notifyDataSetChanged();
                if (listener != null) {
                    // Passes true when no moments are held at all, so a first load that returns
                    // nothing reports empty.
                    listener.onDataLoaded(dataList.isEmpty());
                }
            }
        });
    }

    /**
     * Only the most recent call is kept, so only that one is cancelled. Before any fillData this
     * does nothing.
     */
    public void cancelHttpRequest() {
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
    }
}
