/*
 * Singleton map from a source page key to a target page key; a mapping stays until clearRedirect.
 */
package x.dating.lib.route;

import java.util.HashMap;
import java.util.Map;

/**
 * 重定向类，维护来源页面到目标页面的映射
 */

public class RedirectM {
    private volatile static RedirectM mInstance;

    private Map<String, String> mRedirectMapping = new HashMap<>();

    private RedirectM() {
    }

    public static RedirectM getInstance() {
        if (mInstance == null) {
            synchronized (RedirectM.class) {
                if (mInstance == null) {
                    mInstance = new RedirectM();
                }
            }
        }
        return mInstance;
    }

    public void clearRedirect() {
        this.mRedirectMapping.clear();
    }

    /**
     * A second call with the same from key replaces the earlier target.
     */
    public void addRedirect(String from, String to) {
        this.mRedirectMapping.put(from, to);
    }

    public boolean hasRedirect(String from) {
        return this.mRedirectMapping.containsKey(from);
    }

    /**
     * Returns "" when no mapping exists, so use hasRedirect to tell that case from a key mapped to
     * "".
     */
    public String getRedirect(String from) {
        if (this.mRedirectMapping.containsKey(from)) {
            return this.mRedirectMapping.get(from);
        }
        return "";
    }
}
