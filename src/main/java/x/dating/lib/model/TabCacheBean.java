/*
 * Remembers one current-tab index per user across restarts, using the same lazy singleton, Gson
 * and ACache pattern as FilterBean: getInstance loads the stored JSON or falls back to a default
 * object, cache writes the shared instance back, and clear removes both.
 */
package x.dating.lib.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;

public class TabCacheBean {

    private volatile static TabCacheBean mInstance;
    private TabCacheBean() {}
    private static final String CACHE_KEY_PRE = "tab_cache_";
    private static final String CACHE_KEY_MSG_TAB = "cache_key_msg_tab";
    /**
     * Needs XApp to hold a cached user, since its id names the cache this reads from.
     */
    private static TabCacheBean getFromCache() {
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        String json = mCache.getAsString(CACHE_KEY_MSG_TAB);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, TabCacheBean.class);
        } else {
            return null;
        }
    }
    public static TabCacheBean getInstance() {
        if (mInstance == null) {
            synchronized (TabCacheBean.class) {
                if (mInstance == null) {
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new TabCacheBean();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts at 4 when no JSON is cached; a stored value read back by Gson replaces it.
     */
    private int currentTab = 4;

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void cache() {
        TabCacheBean bean = getInstance();
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        mCache.put(CACHE_KEY_MSG_TAB, json);
    }

    /**
     * After this, getInstance returns a fresh object whose currentTab is 4 again, until a cached
     * value is written.
     */
    public void clear() {
        mInstance = null;
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        mCache.remove(CACHE_KEY_MSG_TAB);
    }
}
