/*
 * Shows a paged list of visitors in a RecyclerView, fetched 15 at a time through XClient with
 * pull-to-refresh and load-more. It also shows an upgrade bar to users who have no gold. onRefresh
 * and onLoadMore set pageNum and isRefresh, and the shared callback reads both to decide whether
 * to clear the list and which refresh animation to end. When the first page says rating applies,
 * only a counted number of status-1 visitors, counted across all pages, are flagged visible.
 * Coming back from billing still without gold can bring up a free-tips dialog and then a delayed
 * rate-us dialog, while bus events restyle or reload the list.
 */
package x.dating.track.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.GetVisitorsRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.dialog.RateUsDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.route.UpgradePageM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.ComingNewEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.track.R;
import x.dating.track.adapter.VisitorsAdapter;
import x.dating.track.dialog.FreeTipsDialog;

@XLyt(lyt = "frag_visitors")
public class VisitorsFragment extends XFragment implements XRefresh.OnRefreshListener,
		VisitorsAdapter.OnItemOperateListener, FreeTipsDialog.OnButtonClickListener {

	/**
	 * Milliseconds (3000) between the free-tips button reloading the list and the rate-us dialog
	 * being added.
	 */
	protected static final int DELAY_TIME_SHOW_RATE = 3 * 1000;

	@XView
	protected RecyclerView mRecyclerView;
	@XView
	protected XRefresh mRefreshLayout;
	@XView
	private XLoading mDataLoadLayout;
	@XView
	private ViewGroup mUpgradeLayout;

	/**
	 * Page to request next: reset to 1 by every refresh and raised by one for each load-more.
	 */
	private int pageNum = 1;
	/**
	 * Read when a response arrives, not when it was sent: true clears the list and ends the
	 * refresh animation, false appends and ends load-more.
	 */
	private boolean isRefresh;

	protected VisitorsAdapter adapter;
	protected List<GetVisitorsRes.VisitorBean> profilesList = new ArrayList<>();

	private Call<GetVisitorsRes> getDataCall;

	/**
	 * Set when billing is opened from a row or from the upgrade bar, then cleared and acted on
	 * once in onResume.
	 */
	private boolean isOpenBilling = false;

	/**
	 * Rate flag and visibleTotalCnt come from page 1 only and carry over to every later page.
	 */
	private boolean isRateUs;
	private long visibleTotalCnt;
	/**
	 * Status-1 visitors seen since the last refresh, so the visible limit covers the whole list,
	 * not each page.
	 */
	private int visibleCnt;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setLayoutManager();
		makeAdapter();
		adapter.setOperateListener(this);
		mRecyclerView.setAdapter(adapter);

		mRefreshLayout.setRefreshListener(this);

		// The loading view stays until the first response swaps in content, the empty view or the
		// network error view.
		mDataLoadLayout.showLoading();
		onRefresh();

		// The check keeps a recreated view from registering this fragment on the bus a second
		// time.
		if (!XEventBus.getInstance().isRegistered(this)) {
			XEventBus.getInstance().register(this);
		}
	}

	protected void setLayoutManager() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
	}

	/**
	 * 制作Adapter
	 */
	protected void makeAdapter() {
		adapter = new VisitorsAdapter(mContext, profilesList);
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		isRefresh = true;
		visibleCnt = 0;
		httpGetProfiles();
	}

	@Override
	public void onLoadMore() {
		pageNum++;
		isRefresh = false;
		httpGetProfiles();
	}

	private void httpGetProfiles() {
		// The call is kept so that onDetach and onDestroy can cancel a request still in flight.
		getDataCall = XClient.getVisitorList(pageNum, 15);
		getDataCall.enqueue(new XCallBack<GetVisitorsRes>() {
			@Override
			public void onSuccess(Call<GetVisitorsRes> call, GetVisitorsRes res) {
				if (isRefresh) {
					profilesList.clear();
					mRefreshLayout.finishRefreshing();
				} else {
					mRefreshLayout.finishLoadmore();
				}
				mDataLoadLayout.showContent();
				if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
					List<GetVisitorsRes.VisitorBean> data = res.getRes();
					if (pageNum == 1) {
						isRateUs = res.getIsRate() > 0;
						visibleTotalCnt = res.getTotalVisibleCnt();
					}
					if (isRateUs) {
						dillWithRate(res, data);
					}
					profilesList.addAll(data);
				}
				// Subclass hook, called on every success, even when the response is null or holds
				// no visitors.
				onVisitorsGot(res);
				adapter.notifyDataSetChanged();
				// The upgrade bar shows only beside content, for a cached user with exactly 0
				// gold, and when UpgradePageM allows it for "VisitorsActivity".
				if (profilesList.isEmpty()) {
					mDataLoadLayout.showCustom();
					mUpgradeLayout.setVisibility(View.GONE);
				} else {
					mDataLoadLayout.showContent();
					if (XApp.getInstance().getCachedUser().getGold() == 0 && UpgradePageM.getInstance().isShowUpgrade("VisitorsActivity")) {
						mUpgradeLayout.setVisibility(View.VISIBLE);
					} else {
						mUpgradeLayout.setVisibility(View.GONE);
					}
				}
			}

			// A network failure reaches only this one-argument onError.
			@Override
			public void onError(XResp resp) {
				if (isRefresh) {
					mRefreshLayout.finishRefreshing();
				} else {
					mRefreshLayout.finishLoadmore();
				}
			}

			@Override
			public void onError(XResp resp, Call<GetVisitorsRes> call) {
				// Retry cancels the failed call, then reloads from page 1 behind the loading view.
				mDataLoadLayout.showNetworkError(v -> {
					if (XVUtils.isFastClick()) return;
					if (call != null) {
						call.cancel();
					}
					mDataLoadLayout.showLoading();
					onRefresh();
				});
			}
		});
	}

	/**
	 * 根据可见总数标记访客是否可见
	 *
	 * @param data 要显示的访客列表
	 */
	protected void dillWithRate(GetVisitorsRes res, List<GetVisitorsRes.VisitorBean> data) {
		final long visibleCount = visibleTotalCnt;
		for (GetVisitorsRes.VisitorBean visitorBean : data) {
			// With visibleTotalCnt 3 and five status-1 visitors on page 1, counts 0, 1 and 2 are
			// visible and 3 and 4 are not, which leaves visibleCnt at 5, so every status-1 visitor
			// on later pages is hidden. Visitors with another status keep the visible flag they
			// arrived with.
			if (visitorBean.getStatus() == 1) {
				// 只对 status 为 1 的访客计数
				visitorBean.setVisible(visibleCnt < visibleCount);
				visibleCnt++;
			}
		}
	}

	protected void onVisitorsGot(GetVisitorsRes res) {

	}

	@Override
	public void onResume() {
		super.onResume();
		CUserBean user = XApp.getInstance().getCachedUser();
		// The flag is cleared before the RateUsUtils checks, so returning from billing offers the
		// dialog at most once, even when those checks turn it down.
		if (isOpenBilling && user != null && user.getGold() <= 0) {
			isOpenBilling = false;
			boolean isShowRate = RateUsUtils.isShowRateUs(2);
			boolean isOverTime = RateUsUtils.canShowRateInLimitTime("cache_key_rate_time");
			if (!isShowRate || !isOverTime) {
				return;
			}
			FreeTipsDialog dialog = FreeTipsDialog.newInstance(R.string.label_rate_us_rate_visitors, "viewed_me");
			dialog.setOnButtonClickListener(this);
			dialog.show(getFragmentManager(), "FreeTipsDialog");
		}
	}

	@Override
	@XClick(ids = {"btnRefresh", "btnContinue"})
	public void onClick(View v) {
		if (XVUtils.isFastClick()) return;
		int id = v.getId();
		if (id == R.id.btnRefresh) {
			onRefreshClick();
		} else if (id == R.id.btnContinue) {
			RouteX.getInstance().make(mContext)
					.build("EditProfilesActivity")
					.navigation();
		}
	}

	protected void onRefreshClick() {
		Bundle b = new Bundle();
		// Opens MainActivity with menu item 1 selected.
		b.putSerializable("extra_target_menu_item", 1);
		RouteX.getInstance().make(mContext)
				.build("MainActivity")
				.with(b)
				.navigation();
	}

	@Override
	public void onButtonClick() {
		// The list reloads at once, and the rate-us dialog follows DELAY_TIME_SHOW_RATE later.
		onRefresh();
		new Handler().postDelayed(() -> {
			// A page closed meanwhile shows nothing. One that has stopped gets the dialog on its return,
			// as it is added allowing state loss.
			if (!isAdded()) return;
			final RateUsDialog dialog = RateUsDialog.newInstance(R.string.label_rate_us_rate);
			dialog.setListener(RateUsUtils.getRateUsListener(null));
			getFragmentManager().beginTransaction().add(dialog, "RateUsDialog").commitAllowingStateLoss();
		}, DELAY_TIME_SHOW_RATE);
	}

	@Override
	public void onItemOperate(int remainCount) {
		// The adapter reports how many rows are left; at zero the empty view replaces the list.
		if (remainCount == 0) {
			mDataLoadLayout.showCustom();
		}
	}

	@Override
	public void onOpenBilling() {
		// The row's tap has passed the fast-click check already (see LikesMeFragment).
		isOpenBilling = true;
		RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
	}

	@XClick(ids = {"mUpgradeLayout", "btnSubscribe"})
	public void onUpgradeClick(View view) {
		if (XVUtils.isFastClick()) return;
		isOpenBilling = true;
		RouteX.getInstance().make(mContext)
				.build("BillingActivity")
				.navigation();
	}

	@XClick(ids = "btnRetry")
	public void onRetryClick(View view) {
		if (XVUtils.isFastClick()) return;
		mDataLoadLayout.showLoading();
		onRefresh();
	}

	@XClick(ids = "ivHomeIndicate")
	public void onHomeClick(View view) {
		if (!XVUtils.isFastClick() && mActivity != null) {
			mActivity.onBackPressed();
		}
	}

	@Subscribe(thread = EventThread.MAIN_THREAD)
	public void onUpgrade(UserUpgradeEvent event) {
		if (event != null) {
			// A gold count of 0 brings back the upgrade bar and any other count hides it; the rows
			// are redrawn after the change.
			mUpgradeLayout.setVisibility(event.gold == 0 ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe(thread = EventThread.MAIN_THREAD)
	public void onComingNew(ComingNewEvent event) {
		// Only tab 2's event applies here: the list jumps to the top and the refresh layout starts
		// a refresh.
		if (event != null && event.getTab() == 2) {
			mRecyclerView.scrollToPosition(0);
			mRefreshLayout.startRefresh();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// onDetach and onDestroy both release the bus and the call; the isRegistered check makes
		// the second pass do nothing on the bus.
		if (XEventBus.getInstance().isRegistered(this)) {
			XEventBus.getInstance().unregister(this);
		}
		if (getDataCall != null) {
			getDataCall.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (XEventBus.getInstance().isRegistered(this)) {
			XEventBus.getInstance().unregister(this);
		}
		if (getDataCall != null) {
			getDataCall.cancel();
		}
	}
}
