/*
 * Shows a paged, filtered list of profiles with a strip of filter-summary tags and sort buttons
 * above it. onViewCreated injects views and resources, builds the tags, sort state, grid and
 * adapter, then loads page 1. onRefresh and onLoadMore set the shared pageNum and isRefresh fields
 * before httpGetProfilesList runs, and its callback reads them to decide whether to replace or
 * append to profilesList. Event-bus subscriptions keep the list in step with block changes and
 * filter updates until the fragment is destroyed or detached.
 */
package x.dating.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetSearchRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.AppFilters;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.search.R;
import x.dating.search.adapter.SearchAdapter;
import x.dating.thd.flowlayout.FlowLayout;
import x.dating.thd.flowlayout.TagAdapter;
import x.dating.thd.flowlayout.TagFlowLayout;

@XLyt(lyt = "frag_search")
public class SearchFragment extends XFragment implements XRefresh.OnRefreshListener {

    private static final int RC_VIDEO_PERM = 17;
    /**
     * Page size sent with every search request; pageNum counts pages of this size starting at 1.
     */
    private static final int PAGE_SIZE = 7;
    /**
     * The fields marked XResource and XView hold nothing until RInject.inject runs in
     * onViewCreated, so no method may use them before that.
     */
    @XResource(type = "drawable")
    protected int bgSearchTag;
    @XResource(type = "drawable")
    protected int bgSearchTagBlur;
    @XResource
    private int itemAttrTag;

    @XView
    private TagFlowLayout flFilters;
    @XView
    protected ImageView btnChange;
    @XResource(type = "drawable")
    protected int icOrderGrid;
    @XResource(type = "drawable")
    protected int icOrderList;
    @XView
    protected ViewGroup lytSortBy;
    @XView
    private TextView btnLastLogin;
    @XView
    private TextView btnNewest;
    @XView
    private TextView btnDistance;
    @XView
    protected RecyclerView mRecyclerView;
    @XView
    protected XLoading mDataLoadLayout;
    @XView
    protected XRefresh mRefreshLayout;

    /**
     * The adapter wraps profilesList itself, so adding to, clearing or removing from this list
     * followed by notifyDataSetChanged is how the grid is updated.
     */
    protected SearchAdapter adapter;
    protected List<ProfileBean> profilesList = new ArrayList<>();
    protected int pageNum = 1;
    /**
     * Set by onRefresh and onLoadMore and read only when a response arrives, so the callback uses
     * whatever value is current at that moment.
     */
    private boolean isRefresh = true;
    protected GridLayoutManager layoutManager;
    protected boolean isGridLayout = true;
    protected AppFilters mFilterBean = AppFilters.getInstance();
    protected ProfileBean clickedProfile;
    private static final int MAX_GRID_COLUMN = 2;
    /**
     * Holds only the most recent request, so onDestroy and onDetach can cancel just that one.
     */
    protected Call<GetSearchRes> getListCall;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Must run first: every later step here touches injected views or resource ids.
        RInject.getInstance().inject(this);

        initFiltersTips();
        setSortBy(mFilterBean.getSortBy());
        initLayoutManager();
        makeAdapter();
        adapter.setActivity(mActivity);
        mRefreshLayout.setRefreshListener(this);

        // The loading view is shown before the first fetch, and the callback replaces it with
        // content, the empty view or the network-error view.
        mDataLoadLayout.showLoading();
        onRefresh();

        // The isRegistered check keeps a repeated onViewCreated from registering this fragment on
        // the bus twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Builds the tag texts in order: gender, age range, location (when one applies), then the
     * "more filters" tag. With no cached user the list stays empty and no tags are shown.
     */
    protected void initFiltersTips() {
        final LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        List<String> strings = new ArrayList<>();

        CUserBean myProfile = XApp.getInstance().getCachedUser();
        if (myProfile != null) {
            // gender
            String filterGender = TextUtils.isEmpty(myProfile.getFilterGender()) ? AppUtils.getMatchGender(myProfile.getGender()) : myProfile.getFilterGender();
            String filterGenderHintText = XPickerM.getInstance().getMatchGender().getData(filterGender, 1);
            strings.add(filterGenderHintText);

            // age
            int defaultMinAge = XVUtils.getInteger(R.integer.app_default_min_age);
            int defaultMaxAge = XVUtils.getInteger(R.integer.app_default_max_age);
            // Missing bounds fall back to the app defaults, so the tag always shows both ends,
            // e.g. a stored max of "35" and no stored min gives "<default min> - 35".
            String minAge = TextUtils.isEmpty(myProfile.getFilterMinAge()) ? defaultMinAge + "" : myProfile.getFilterMinAge();
            String maxAge = TextUtils.isEmpty(myProfile.getFilterMaxAge()) ? defaultMaxAge + "" : myProfile.getFilterMaxAge();
            strings.add(minAge + " - " + maxAge);

            // region

            AppFilters filter = AppFilters.getInstance();
            int locationType = filter.getLocationType();
            // Location types 1, 2 and 3 give an "anywhere" tag, a region tag and a distance tag;
            // any other value adds no location tag.
            if (locationType == 1) { // all
                strings.add(XVUtils.getString(R.string.label_anywhere));
            } else if (locationType == 2) { // region
                strings.add(makeFilterRegion(XApp.getInstance().getCachedUser()));
            } else if (locationType == 3) { // distance
                int distanceIndex = filter.getDistanceIndex();
                // A negative index means no distance is chosen, so no tag is added; a non-negative
                // index must lie inside filterDistanceOptions.
                if (distanceIndex >= 0) {
                    String[] distanceOptions = XVUtils.getStringArray(R.array.filterDistanceOptions);
                    String distanceOptionText = distanceOptions[distanceIndex];
                    strings.add(XVUtils.getString(R.string.label_with_in, distanceOptionText));
                }
            }

            // more
            strings.add(XVUtils.getString(R.string.label_more_filters));
        }

        TagAdapter adapter = new TagAdapter<String>(strings) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                TextView tvAttr = (TextView) mLayoutInflater.inflate(itemAttrTag, flFilters, false);
                // 跳转搜索配置
                boolean isJump = position == strings.size() - 1;
                tvAttr.setBackground(XVUtils.getDrawable(isJump ? bgSearchTagBlur : bgSearchTag));
                tvAttr.setTextColor(XVUtils.getColor(isJump ? R.color.color_white : R.color.textSecondary));
                tvAttr.setText(t);
                return tvAttr;
            }
        };
        flFilters.setAdapter(adapter);
        // Any tag selection, not only the last one, opens the filter screen.
        flFilters.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // adapter中最后一个为跳转搜索配置
                RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
            }
        });
    }

    /**
     * Builds the shortest readable place name by comparing the filter's country and state ids with
     * the cached user's own. Example: the filter has city "Lyon", state "Rhône" and a different
     * country "France", giving "Lyon, Rhône, France". With the same country but another state it
     * would be "Lyon, Rhône". With the same state it is just "Lyon".
     */
    public String makeFilterRegion(CUserBean myProfile) {
        String filterCity = myProfile.getFilterCityName();
        String filterState = myProfile.getFilterStateName();
        String filterCountry = myProfile.getFilterCountryName();
        boolean hasCity = !TextUtils.isEmpty(filterCity);
        boolean hasState = !TextUtils.isEmpty(filterState);
        boolean hasCountry = !TextUtils.isEmpty(filterCountry);
        String hintText = "";
        CUserBean meProfile = XApp.getInstance().getCachedUser();
        // 同一国家
        if (meProfile.getCountryGeoNameId() == myProfile.getFilterCountry()) {
            // 同一州
            if (meProfile.getStateGeoNameId() == myProfile.getFilterState()) {
                // Same state: the city alone, or the state name when no city is set.
                hintText = filterCity;
                if (!hasCity) {
                    hintText = filterState;
                }
            } else { // 不同州
                if (hasCity) {
                    hintText += filterCity;
                }
                if (hasState) {
                    // The separator is added only when something is already in hintText, so a
                    // missing city gives "Rhône" rather than ", Rhône".
                    hintText += (TextUtils.isEmpty(hintText) ? "" : ", ") + filterState;
                }
            }
        } else { // 不同国家
            if (hasCity) {
                hintText += filterCity;
            }
            if (hasState) {
                hintText += (TextUtils.isEmpty(hintText) ? "" : ", ") + filterState;
            }
            if (hasCountry) {
                hintText += (TextUtils.isEmpty(hintText) ? "" : ", ") + filterCountry;
            }
        }
        return hintText;
    }

    /**
     * Updates only the three button selection states from a sort key. An empty key is first
     * replaced by "_cm_login_time" and saved to the filter cache. An unknown key leaves all
     * buttons as they were.
     */
    protected void setSortBy(String sortBy) {
        if (TextUtils.isEmpty(sortBy)) {
            mFilterBean.setSortBy("_cm_login_time");
            mFilterBean.cache();
            sortBy = "_cm_login_time";
        }
        if (sortBy.equals("_cm_distance")) {
            btnDistance.setSelected(true);
            btnLastLogin.setSelected(false);
            btnNewest.setSelected(false);
        } else if (sortBy.equals("_cm_login_time")) {
            btnDistance.setSelected(false);
            btnLastLogin.setSelected(true);
            btnNewest.setSelected(false);
        } else if (sortBy.equals("_cm_create_at")) {
            btnDistance.setSelected(false);
            btnLastLogin.setSelected(false);
            btnNewest.setSelected(true);
        }
    }

    protected void initLayoutManager() {
        layoutManager = new GridLayoutManager(mContext, MAX_GRID_COLUMN);
        mRecyclerView.setLayoutManager(layoutManager);
        // 灵敏度
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll steps under 20 px are ignored so small movements do not flicker the sort
                // bar.
                if (Math.abs(dy) < 20) {
                    return;
                }
                GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                View itemView = layoutManager.findViewByPosition(firstVisibleItemPosition);
                if (itemView == null) {
                    return;
                }
                int itemHeight = itemView.getHeight();
                int itemTop = itemView.getTop();
                // Estimates how far the list has scrolled from the first visible item's position
                // and top offset. With item height 400, position 0 and top -150, this gives 150,
                // which is under 200, so the bar shows. Position 2 with top -10 gives 810, so it
                // hides.
                int scrollingHeight = firstVisibleItemPosition * itemHeight - itemTop;
                if (scrollingHeight < itemHeight / 2) {
                    lytSortBy.setVisibility(View.VISIBLE);
                } else {
                    lytSortBy.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void makeAdapter() {
        adapter = new SearchAdapter(mContext, profilesList);
        adapter.setFragmentManager(getFragmentManager());
        // Only records the tapped profile in clickedProfile; nothing in this class reads it.
        adapter.setClickListener(profile -> clickedProfile = profile);
        mRecyclerView.setAdapter(adapter);
    }

    // refresh
    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, and isRefresh makes the callback clear the old
        // list.
        pageNum = 1;
        isRefresh = true;
        httpGetProfilesList();
    }

    // load more
    @Override
    public void onLoadMore() {
        // Advances the page before fetching, so the next request asks for the following PAGE_SIZE
        // results.
        pageNum++;
        isRefresh = false;
        httpGetProfilesList();
    }

    // http
    private void httpGetProfilesList() {
        // Reads the shared AppFilters each time, so filter or sort changes saved elsewhere apply
        // on the next fetch.
        getListCall = XClient.getSearchList(pageNum, PAGE_SIZE, AppFilters.getInstance());
        getListCall.enqueue(new XCallBack<GetSearchRes>() {
            @Override
            public void onSuccess(Call<GetSearchRes> call, GetSearchRes res) {
                // On refresh the old results are cleared only after a response arrives, so the
                // previous list stays visible while the request runs.
                if (isRefresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();
                // A null or empty response adds nothing; an empty first page then shows the custom
                // empty view below.
                if (null != res && null != res.getRes() && !res.getRes().isEmpty()) {
                    profilesList.addAll(res.getRes());
                }
                adapter.notifyDataSetChanged();

                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            // A network failure reaches only this one-argument onError.
            @Override
            public void onError(XResp err) {
                // Only stops the refresh or load-more spinner; the list and the load view stay
                // unchanged.
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(XResp err, Call<GetSearchRes> retryCall) {
                // The retry button cancels the failed call and starts over from page 1, not from
                // the page that failed.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isFastClick drops rapid repeat taps so one burst triggers a single
                        // action; the other click handlers use the same guard.
                        if (XVUtils.isFastClick()) {
                            return;
                        }
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    /**
     * change
     */
    @XClick(ids = "btnChange")
    public void onChangeClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // Toggles between a two-column grid and a one-column list. The button icon shows the mode
        // the next tap switches to. The span count is set on both the layout manager and the
        // adapter so they agree.
        isGridLayout = !isGridLayout;
        btnChange.setImageResource(isGridLayout ? icOrderList : icOrderGrid);
        layoutManager.setSpanCount(isGridLayout ? MAX_GRID_COLUMN : 1);
        adapter.setSpanCount(isGridLayout ? MAX_GRID_COLUMN : 1);
        adapter.notifyDataSetChanged();
    }

    /**
     * sort by
     */
    @XClick(ids = {"btnLastLogin", "btnNewest", "btnDistance"})
    public void onSortByClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        String sortBy = "";
        if (view.getId() == R.id.btnDistance) {
            // Distance sorting needs a gold account; other users go to the billing screen and the
            // current sort is kept.
            boolean isGold = AppUtils.isGold(XApp.getInstance().getCachedUser().getGold());
            if (!isGold) {
                RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
                return;
            }

            sortBy = "_cm_distance";
        }
        // The else-if starts a new chain, so a distance tap keeps "_cm_distance" because neither
        // branch matches its id.
        if (view.getId() == R.id.btnLastLogin) {
            sortBy = "_cm_login_time";
        } else if (view.getId() == R.id.btnNewest) {
            sortBy = "_cm_create_at";
        }

        mFilterBean.setSortBy(sortBy);
        mFilterBean.cache();
        // Re-reads the stored value so the buttons reflect what was actually cached; an empty key
        // here would be reset to login time by setSortBy.
        setSortBy(mFilterBean.getSortBy());

        // Shows the refresh indicator, reloads page 1 with the new sort and scrolls back to the
        // top.
        mRefreshLayout.startRefresh();
        onRefresh();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * The filter button, refresh button and tag strip all open the filter screen.
     */
    @XClick(ids = {"btnFilter", "btnRefresh", "flFilters"})
    @Override
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        RouteX.getInstance().make(mContext).build("FilterActivity").navigation();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        // When a user is blocked, every profile with that id is removed in place. The removal goes
        // through the iterator so the list can change during the loop. An emptied list shows the
        // custom empty view.
        if (event.isBlocked()) {
            if (profilesList == null || profilesList.isEmpty()) {
                return;
            }
            Iterator<ProfileBean> iterator = profilesList.iterator();
            while (iterator.hasNext()) {
                ProfileBean profileBean = iterator.next();
                if (profileBean.getId() == event.getUserID()) {
                    iterator.remove();
                }
            }
            adapter.notifyDataSetChanged();
            if (profilesList.isEmpty()) {
                mDataLoadLayout.showCustom();
            }
        } else { // un block
            // An unblock may bring profiles back, so the list is refetched from page 1.
            onRefresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        // Filters changed elsewhere: show the refresh indicator and rebuild the tags from the
        // updated cached user.
        mRefreshLayout.startRefresh();
        initFiltersTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the last request so its callback does not touch the views after teardown.
        if (getListCall != null) {
            getListCall.cancel();
        }
        // Both onDestroy and onDetach run this teardown; the isRegistered check makes the second
        // unregister a no-op.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getListCall != null) {
            getListCall.cancel();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

}
