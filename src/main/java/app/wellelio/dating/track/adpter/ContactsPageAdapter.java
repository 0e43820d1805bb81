package app.wellelio.dating.track.adpter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import x.dating.lib.app.XFragment;

/**
 * Pages of the contacts screen, one fragment per page in list order. Page visibility reaches the
 * fragments through setUserVisibleHint, which XFragment listens to.
 */
public class ContactsPageAdapter extends FragmentPagerAdapter {

    private List<XFragment> pageList;

    public ContactsPageAdapter(FragmentManager fm, List<XFragment> pageList) {
        super(fm);
        this.pageList = pageList;
    }

    @Override
    public Fragment getItem(int position) {
        return pageList.get(position);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }
}
