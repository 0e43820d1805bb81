/*
 * Holds one process-wide instance that keeps which contacts tab is selected, as a plain int that
 * starts at 0.
 */
package app.wellelio.dating.cache;

public class AppTabCache {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppTabCache mInstance;

    private int contactsTab = 0;

    public static AppTabCache getInstance() {
        if (mInstance == null) {
            synchronized (AppTabCache.class) {
                if (mInstance == null) {
                    mInstance = new AppTabCache();
                }
            }
        }
        return mInstance;
    }

    public int getContactsTab() {
        return contactsTab;
    }

    public void setContactsTab(int contactsTab) {
        this.contactsTab = contactsTab;
    }

}
