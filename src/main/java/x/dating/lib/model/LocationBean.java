/*
 * Serializable holder for a picked or located place, with only getters and setters. Nothing is
 * checked or converted on the way in, so "-1" codes, empty names and textual coordinates are
 * stored and returned as given.
 */
package x.dating.lib.model;

import java.io.Serializable;

/**
 * A picked or located place, passed between screens in extras. The codes are GeoNames ids: a
 * cityId of -1 means "All cities", a code of "-1" means "All". Latitude and longitude are kept as
 * text.
 */
public class LocationBean implements Serializable {

    private String countryCode;
    private String countryName;
    /**
     * Region code of the state, paired with stateName below.
     */
    private String regionCode;
    private String stateName;
    /**
     * A primitive that is 0 until set, so an unset city reads 0, not the -1 of "All cities".
     */
    private long cityId;
    private String cityName;
    /**
     * Kept as text, so readers must parse it; no format is enforced here.
     */
    private String latitude;
    private String longitude;
    private String zipCode;
    /**
     * false unless set; nothing here ties it to the code fields, so callers must keep the two
     * consistent.
     */
    private boolean anywhere;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public boolean isAnywhere() {
        return anywhere;
    }

    public void setAnywhere(boolean anywhere) {
        this.anywhere = anywhere;
    }
}
