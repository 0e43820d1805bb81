/*
 * Process-wide singleton that holds two OkHttp interceptors for other code to fetch, a map from
 * URL to a long error code, and the last called URL. Looking up a URL that is not in the map gives
 * 0. The map is a plain HashMap and this class adds no locking of its own.
 */
package x.dating.api.manager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;

public class XCallManager {

    private static volatile XCallManager mInstance;
    private final Map<String, Long> callUrlMap;
    /**
     * Starts as the empty string, not null.
     */
    private String lastCallUrl;

    private Interceptor loggingInterceptor;
    private Interceptor downloadInterceptor;

    private XCallManager() {
        callUrlMap = new HashMap<>();
        lastCallUrl = "";
    }

    public static XCallManager getInstance() {
        // Double-checked locking: the volatile field stops another thread from seeing an instance
        // that is only partly built.
        if (mInstance == null) {
            synchronized (XCallManager.class) {
                if (mInstance == null) {
                    mInstance = new XCallManager();
                }
            }
        }
        return mInstance;
    }

    public Interceptor getLoggingInterceptor() {
        return loggingInterceptor;
    }

    public void setLoggingInterceptor(Interceptor loggingInterceptor) {
        this.loggingInterceptor = loggingInterceptor;
    }

    public Interceptor getDownloadInterceptor() {
        return downloadInterceptor;
    }

    public void setDownloadInterceptor(Interceptor downloadInterceptor) {
        this.downloadInterceptor = downloadInterceptor;
    }

    public void cacheUrl(String url, long code) {
        callUrlMap.put(url, code);
    }

    public void removeUrl(String url) {
        callUrlMap.remove(url);
    }

    public void clear() {
        callUrlMap.clear();
    }

    public String getLastCallUrl() {
        return lastCallUrl;
    }

    public void setLastCallUrl(String lastCallUrl) {
        this.lastCallUrl = lastCallUrl;
    }

    /**
     * Returns 0 for a URL that was never cached, was removed, or was cleared, so that case looks
     * the same as a stored code of 0.
     */
    public long getCallUrlErrorCode(String api) {
        Long code = callUrlMap.get(api);
        return code == null ? 0L : code;
    }
}
