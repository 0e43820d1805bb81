/*
 * Keeps one filter settings object per process, loaded lazily from a disk cache scoped to the
 * signed-in user and stored as JSON. getInstance reads the cache once and falls back to empty
 * defaults. cache writes that shared instance back, and clear drops both the instance and the
 * stored copy, so the next getInstance starts fresh. Every method reads the cached user's id, so a
 * user must be available.
 */
package x.dating.lib.app;

import android.text.TextUtils;

import com.google.gson.Gson;

import x.dating.api.model.FilterBean;
import x.dating.lib.afinal.ACache;

public class AppFilters extends FilterBean {
    private static final String CACHE_KEY_PRE = "app_filters_";
    private static final String CACHE_KEY_FILTERS = "cache_key_filters";

    private static volatile AppFilters mInstance = null;

    private AppFilters() {
    }

    private static AppFilters getFromCache() {
        // The cache name joins the prefix and the user id, e.g. id 42 gives "app_filters_42", so
        // each user on one device keeps separate filters.
        ACache aCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        String value = aCache.getAsString(CACHE_KEY_FILTERS);
        if (!TextUtils.isEmpty(value)) {
            return new Gson().fromJson(value, AppFilters.class);
        }
        return null;
    }

    public static AppFilters getInstance() {
        if (mInstance == null) {
            synchronized (AppFilters.class) {
                if (mInstance == null) {
                    // read from cache first
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new AppFilters();
                    }
                }
            }
        }
        return mInstance;
    }

    public void cache() {
        AppFilters filters = AppFilters.getInstance();
        Gson gson = new Gson();
        // Serializes the shared singleton returned by getInstance, not necessarily the object this
        // was called on.
        String value = gson.toJson(filters);
        ACache aCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        aCache.put(CACHE_KEY_FILTERS, value);
    }

    public void clear() {
        mInstance = null;
        ACache aCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        aCache.remove(CACHE_KEY_FILTERS);
    }
}
