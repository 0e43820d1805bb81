/*
 * Mutable holder for search filter choices: a location mode with GPS coordinates, region or
 * distance values, plus optional profile attribute filters and a sort key. Most int fields start
 * at -1 until a setter is called; the exceptions are distance, which starts at 0, and
 * locationType, which starts at LOCATION_TYPE_ANYWHERE (1). Setters store whatever they are given
 * without checks.
 */
package x.dating.api.model;

public class FilterBean {

    // one of the LOCATION_TYPE_* values
    private int locationType = LOCATION_TYPE_ANYWHERE;
    /**
     * Static constants are set before any instance exists, so the instance field above can use
     * LOCATION_TYPE_ANYWHERE (1) even though it is declared first.
     */
    public static final int LOCATION_TYPE_ANYWHERE = 1;
    public static final int LOCATION_TYPE_REGION = 2;
    public static final int LOCATION_TYPE_DISTANCE = 3;
    /**
     * Coordinates are kept as strings, and their format is not checked here.
     */
    private String gpsLon;
    private String gpsLat;
    private String gpsRegion;
    /**
     * distanceIndex starts at -1 while distance starts at 0; the two are separate and no setter
     * keeps them in step.
     */
    private int distanceIndex = -1;
    private int distance;

    private int bodyType = -1;
    /**
     * minHeight and maxHeight are stored independently, with no check that min is at most max.
     */
    private int minHeight = -1;
    private int maxHeight = -1;
    private int roles = -1;
    private int maritalStatus = -1;
    private int religion = -1;
    private int churchAttendance = -1;
    private int sexuality = -1;
    /**
     * sortBy starts as the empty string rather than null, unlike the GPS strings, which start as
     * null.
     */
    private String sortBy = "";
    private int hasPhoto = -1;
    private int verifyStatus = -1;

    public int getLocationType() {
        return locationType;
    }

    /**
     * Any int is accepted here; it is not checked against the LOCATION_TYPE_* constants.
     */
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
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

    public int getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(int hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
