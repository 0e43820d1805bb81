/*
 * Keeps a list of page ids; isShowUpgrade answers true only for ids in that list.
 */
package x.dating.lib.route;

import java.util.LinkedList;
import java.util.List;

public class UpgradePageM {
    private static volatile UpgradePageM mInstance = null;

    private List<String> mCacheDate;

    private UpgradePageM() {
        mCacheDate = new LinkedList<>();
    }

    public static UpgradePageM getInstance() {
        if (mInstance == null) {
            synchronized (UpgradePageM.class) {
                if (mInstance == null) {
                    mInstance = new UpgradePageM();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the live list itself; callers add or remove page ids directly.
     */
    public List<String> getCacheDate() {
        return mCacheDate;
    }

    /**
     * Searches the list linearly; it returns false for an empty list or an unknown page.
     */
    public boolean isShowUpgrade(String page){

        return (!mCacheDate.isEmpty() && mCacheDate.contains(page));
    }
}
