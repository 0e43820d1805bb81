package x.dating.lib.model;

/**
 * A country of the region database. The code is the country's GeoNames id, as the server takes it
 * in "_cm_country_geo_name_id". isHot "0" means not hot; hot countries are listed first, the
 * highest value at the top.
 */
public class CountryBean extends XRegionBean {

    private Long id;
    private String code;
    private String isHot;
    private double latitude;
    private double longitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
