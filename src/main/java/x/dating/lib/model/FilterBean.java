/*
 * Keeps one process-wide set of browse filter choices (location mode, GPS point, distance, body,
 * height, profile attributes and sort key), loaded lazily from an ACache store named per user and
 * written back on request. getInstance builds the object from cached Gson JSON, or from field
 * defaults when nothing is stored; setters change that shared instance, cache serialises it, and
 * clear drops both the in-memory instance and the stored JSON. Each cache access reads the cached
 * user's id, so these calls need XApp to hold a cached user.
 */
package x.dating.lib.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;

public class FilterBean {

    /**
     * volatile makes the double-checked test in getInstance see a fully built instance published
     * by another thread.
     */
    private volatile static FilterBean mInstance;
    private FilterBean() {}
    /**
     * Suffixed with the user id, so filters saved under one user id are not read back under
     * another.
     */
    private static final String CACHE_KEY_PRE = "browse_filter_";
    private static final String CACHE_KEY_BROWSE_FILTER = "cache_key_browse_filter";
    /**
     * Returns null when nothing is stored or the stored string is empty, which getInstance treats
     * as the cue to build a default instance.
     */
    private static FilterBean getFromCache() {
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        String json = mCache.getAsString(CACHE_KEY_BROWSE_FILTER);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, FilterBean.class);
        } else {
            return null;
        }
    }
    /**
     * The unlocked check skips locking once an instance exists; the re-check inside the lock keeps
     * two first callers from both loading and replacing each other's instance.
     */
    public static FilterBean getInstance() {
        if (mInstance == null) {
            synchronized (FilterBean.class) {
                if (mInstance == null) {
                    mInstance = getFromCache();
                    if (mInstance == null) {
                        mInstance = new FilterBean();
                    }
                }
            }
        }
        return mInstance;
    }

    public static final int LOCATION_TYPE_ANYWHERE = 1;
    public static final int LOCATION_TYPE_REGION = 2;
    public static final int LOCATION_TYPE_DISTANCE = 3;

    private int locationType = LOCATION_TYPE_ANYWHERE;

    private String gpsLon;
    private String gpsLat;
    private String gpsRegion;

    /**
     * This and the numeric filters below start at -1 and keep it until a setter or cached JSON
     * supplies another value.
     */
    private int distanceIndex = -1;

    private int bodyType = -1;

    private int minHeight = -1;
    private int maxHeight = -1;

    private int roles = -1;
    private int maritalStatus = -1;
    private int religion = -1;
    private int churchAttendance = -1;
    private int sexuality = -1;

    private String sortBy = "_cm_login_time";

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getGpsLon() {
        return gpsLon;
    }

    public void setGpsLon(String gpsLon) {
        this.gpsLon = gpsLon;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public int getDistanceIndex() {
        return distanceIndex;
    }

    public void setDistanceIndex(int distanceIndex) {
        this.distanceIndex = distanceIndex;
    }

    public int getBodyType() {
        return bodyType;
    }

    public void setBodyType(int bodyType) {
        this.bodyType = bodyType;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getRoles() {
        return roles;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public int getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(int maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public int getReligion() {
        return religion;
    }

    public void setReligion(int religion) {
        this.religion = religion;
    }

    public int getChurchAttendance() {
        return churchAttendance;
    }

    public void setChurchAttendance(int churchAttendance) {
        this.churchAttendance = churchAttendance;
    }

    public int getSexuality() {
        return sexuality;
    }

    public void setSexuality(int sexuality) {
        this.sexuality = sexuality;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Serialises getInstance() rather than this, so a reference kept from before clear writes the
     * current shared instance, not its own values. Gson skips static fields, so only the filter
     * values reach the stored JSON.
     */
    public void cache() {
        FilterBean bean = getInstance();
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        mCache.put(CACHE_KEY_BROWSE_FILTER, json);
    }

    /**
     * Nulls the shared instance and removes the stored JSON, so the next getInstance finds neither
     * and returns a fresh object with default values; references obtained earlier keep their old
     * values.
     */
    public void clear() {
        mInstance = null;
        ACache mCache = ACache.get(XApp.getInstance(), CACHE_KEY_PRE + XApp.getInstance().getCachedUser().getId());
        mCache.remove(CACHE_KEY_BROWSE_FILTER);
    }
}
