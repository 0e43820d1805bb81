/*
 * Wraps a ViewPager in a layout that shows ad views as an endless, scaled carousel. The
 * constructor resolves the layout id, inflates it and binds the pager. It then wires
 * InfiniteAdAdapter as both adapter and page listener over a list it shares with this view.
 * setViewList refills that list and recenters the pager, and next moves one page forward from the
 * adapter's last selected page.
 */
package x.dating.basic.splash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import x.dating.basic.splash.adapter.InfiniteAdAdapter;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;

/**
 *
 * 类名称： InfiniteAdView
 *
 */
public class InfiniteAdView extends RelativeLayout {

	@XResource private int layoutSplashAdCover;

	@XView private ViewPager mViewPager;

	private InfiniteAdAdapter mAdapter;
	private List<View>        mViewList = new ArrayList<>();
	private int               currentPage = 0;

	public InfiniteAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run before inflate, since layoutSplashAdCover is only set by this injection.
		RInject.getInstance().inject(this);// 注入XResource资源id
		inflate(context, layoutSplashAdCover, this);// 将layoutSplashAdCover布局填充到当前视图
		XInject.getInstance().inject(this, this);
		init();
	}

	private void init() {
		mAdapter = new InfiniteAdAdapter(mViewList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(mAdapter);
		mViewPager.setOffscreenPageLimit(5);
		// Touches anywhere on the layout, including margins beside the scaled pages, are forwarded
		// to the pager so swipes there still move it.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mViewPager.dispatchTouchEvent(event);
			}
		});
		currentPage = 0;
		mViewPager.setCurrentItem(mViewList.size() * 1000);
	}


	public void setViewList(List<View> list) {
		if (list == null) {
			return;
		}
		mViewList.clear();
		for (View view : list) {
			FrameLayout frameLayout = new FrameLayout(getContext());
			// Each wrapper starts with the side-page look that onPageScrolled animates from: 0.83
			// scale and 0.5 alpha.
			frameLayout.setScaleX(0.83f);
			frameLayout.setScaleY(0.83f);
			frameLayout.setAlpha(0.5f);// 设置透明度
			frameLayout.addView(view);
			mViewList.add(frameLayout);
		}
		mAdapter.notifyDataSetChanged();
		currentPage = 0;
		// Starts far from zero so the user can also swipe backward. With 3 views the pager opens
		// at 3000, and 3000 % 3 = 0 shows the first view.
		mViewPager.setCurrentItem(mViewList.size() * 1000, false);
		if (!mViewList.isEmpty()) {
			mViewList.get(0).bringToFront();// 设置前置
		}
	}

	public void next() {
		if (mViewList != null && !mViewList.isEmpty()) {
			currentPage = mAdapter.getCurrentPage() + 1;
			mViewPager.setCurrentItem(currentPage);
		}
	}
}
