/*
 * Supplies pages to a ViewPager from an array of PrivilegeBean, with the listener building each
 * page's view. The count is effectively endless, and positions map back to beans by modulo the
 * array length. With exactly three beans, a fresh view is built for every position. With any other
 * size, views are cached per bean index in pagesArray and reused. destroyItem only detaches the
 * view from the container.
 */
package x.dating.billing.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import x.dating.billing.model.PrivilegeBean;

public class PrivilegePageAdapter extends PagerAdapter {

    public interface OnViewChangeListener {
        View onViewChanged(ViewGroup container, PrivilegeBean privilegeBean, int position);
    }

    /**
     * The constructor reads privilegeBeans.length, so a null array throws there.
     */
    private PrivilegeBean[] privilegeBeans;
    private OnViewChangeListener mListener;
    private View[] pagesArray;
    private int pageSize;

    public PrivilegePageAdapter(PrivilegeBean[] privilegeBeans, OnViewChangeListener listener) {
        this.privilegeBeans = privilegeBeans;
        this.mListener = listener;
        this.pageSize = privilegeBeans.length;
        pagesArray = new View[pageSize];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three beans there is no caching. Position 7 uses bean 7 % 3 = 1, and the listener
        // still receives the raw position 7.
        if(pageSize == 3){
            View view = mListener.onViewChanged(container,privilegeBeans[position % pageSize],position);
            container.addView(view);
            return view;
        }
        else if (position < pageSize) {
            // Positions below pageSize build their view once; later visits to the same slot reuse
            // the cached view.
            if(pagesArray[position] == null) {
                pagesArray[position] = mListener.onViewChanged(container,privilegeBeans[position],position);
            }
        } else if (position == pageSize) {
            // Reaching position == pageSize rebuilds slot 0. For more than three beans it also
            // rebuilds slot pageSize - 3, passing 0 as the position; with 5 beans that is slot 2.
            pagesArray[0] = mListener.onViewChanged(container,privilegeBeans[0],0);
            if (pageSize > 3) {
                pagesArray[pageSize - 3] = mListener.onViewChanged(container,privilegeBeans[pageSize-3],0);
            }
            container.addView(pagesArray[0]);
            return pagesArray[0];
        }


        // Higher positions reuse the cached view at position % pageSize; with 4 beans, position 9
        // uses slot 1. If that slot is still null, nothing is added and null is returned.
        if (pagesArray[position % pageSize] != null) {
            container.addView(pagesArray[position % pageSize]);
        }
        return pagesArray[position % pageSize];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // The huge count lets the user keep swiping, and instantiateItem folds positions back onto
        // the bean array with modulo.
        return Integer.MAX_VALUE;
    }

}
