/*
 * Pairs a tab title with the Fragment shown as that tab's page, taking the title either directly
 * or from a string resource id.
 */
package x.dating.lib.model;

import androidx.fragment.app.Fragment;

import x.dating.lib.utils.XVUtils;

public class SubTabBean {

    public String title;
    public Fragment pageFragment;

    public SubTabBean(String title, Fragment pageFragment) {
        this.title = title;
        this.pageFragment = pageFragment;
    }

    /**
     * Resolves the resource through XVUtils.getString and then delegates, so both constructors set
     * the same two fields.
     */
    public SubTabBean(int titleResId, Fragment pageFragment) {
        this(XVUtils.getString(titleResId), pageFragment);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getPageFragment() {
        return pageFragment;
    }

    public void setPageFragment(Fragment pageFragment) {
        this.pageFragment = pageFragment;
    }
}
