/*
 * Holds a template name for each page id; RouteX reads it when turning a page into a class name.
 */
package x.dating.lib.route;

import java.util.HashMap;
import java.util.Map;

public class Template {

    private static volatile Template mInstance = null;

    /**
     * These are template names. RouteX appends one to the simple name and uses its lowercase form
     * as a sub-package, so T_LEO turns Home into leo.HomeLeo.
     */
    public static final String T_AQUARIUS = "Aquarius";
    public static final String T_ARIES = "Aries";
    public static final String T_CANCER = "Cancer";
    public static final String T_CAPRICORN = "Capricorn";
    public static final String T_GEMINI = "Gemini";
    public static final String T_LEO = "Leo";
    public static final String T_LIBRA = "Libra";
    public static final String T_PISCES = "Pisces";
    public static final String T_SAGITTARIUS = "Sagittarius";
    public static final String T_SCORPIO = "Scorpio";
    public static final String T_TAURUS = "Taurus";
    public static final String T_VIRGO = "Virgo";

    /**
     * Page对应的模板
     */

    private Map<String, String> mCacheData;

    private Template() {
        mCacheData = new HashMap<>();
    }

    public static Template getInstance() {
        if (mInstance == null) {
            synchronized (Template.class) {
                if (mInstance == null) {
                    mInstance = new Template();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the live map itself, so callers fill page-to-template entries directly.
     */
    public Map<String, String> getCacheData() {
        return mCacheData;
    }

    /**
     * Returns "" for a page with no entry, which makes RouteX fall back to the plain class name.
     */
    public String getTemplate(String page) {
        if (null != mCacheData && !mCacheData.isEmpty() && mCacheData.containsKey(page)) {
            return mCacheData.get(page);
        } else {
            return "";
        }
    }
}
