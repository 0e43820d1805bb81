/*
 * Feeds a fixed list of views to a ViewPager as an endless carousel and animates them while
 * swiping. getCount reports Integer.MAX_VALUE, and each position maps to a view by position modulo
 * list size, so views are reused across pages. onPageSelected records the raw position that
 * InfiniteAdView.next advances from.
 */
package x.dating.basic.splash.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class InfiniteAdAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private int currentPage;
	private List<View> mViewList;

	public int getCurrentPage() {
		return this.currentPage;
	}

	public InfiniteAdAdapter(List<View> mViewList) {
		this.mViewList = mViewList;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//对position重新进行计算
		position %= mViewList.size();
		if (mViewList.size() > 0) {
			if(position < mViewList.size()){
				// The leaving view shrinks toward 0.83 and fades toward 0.5 as the offset goes
				// from 0 to 1, while the next view grows back to 1. At offset 0.5 both sit at
				// scale 0.915 and alpha 0.75.
				float sf = 1.0F - positionOffset * 0.17F;
				mViewList.get(position).setScaleX(sf);
				mViewList.get(position).setScaleY(sf);
				mViewList.get(position).setAlpha(1.0F - positionOffset * 0.5F);
				// The next view wraps to the start of the list after the last one.
				if(mViewList.size() > 1){
					int next = (position + 1) % mViewList.size();
					mViewList.get(next).setScaleX(0.83F + positionOffset * 0.17F);
					mViewList.get(next).setScaleY(0.83F + positionOffset * 0.17F);
					mViewList.get(next).setAlpha(0.5F + positionOffset * 0.5F);
				}
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// The same view object comes back for many positions and destroyItem does nothing, so
			// adding a view that already has a parent throws and is ignored here.
			container.addView(mViewList.get(position % mViewList.size()));
		} catch (Exception e) {
			// 添加失败时忽略
		}

		return mViewList.get(position % mViewList.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
