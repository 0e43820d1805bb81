/*
 * A process-wide, changeable holder that the sign-up pages fill field by field through
 * getInstance(). Every page gets the same object, so a value set on one page can be read on a
 * later page without passing it along. After clear(), a page that still holds the old reference
 * keeps writing to the dropped object. Pages should therefore call getInstance() each time rather
 * than keep the result.
 */
package x.dating.api.model;

/**
 * What the sign-up pages collect, held in one shared instance until XClient.register sends it.
 * clear() drops it after a successful registration, so the next sign-up starts empty.
 */
public class RegisterBean {

    /**
     * Null until the first getInstance call, and null again after clear. Being static, it lasts
     * only as long as the process, so a process restart loses everything entered.
     */
    private static RegisterBean mInstance;

    public static RegisterBean getInstance() {
        // Created on first use. After clear() resets the field to null, the next call here builds
        // a fresh bean whose gender and cityId start again at -1.
        if (mInstance == null) {
            mInstance = new RegisterBean();
        }
        return mInstance;
    }

    public static void clear() {
        // Drops only the shared reference; any instance a caller already holds keeps its values.
        mInstance = null;
    }

    private String randomStr;
    private String nickname;
    private String email;
    private String password;
    /**
     * age and birthday are kept side by side, and nothing here keeps them consistent.
     * DatePickerDialog reports both together, so a page that stores only one of them leaves the
     * other stale.
     */
    private int age;
    private String birthday;
    /**
     * -1 until a gender is picked.
     */
    private int gender = -1;
    private String filterGender;
    private String countryCode;
    private String countryName;
    private String regionCode;
    private String regionName;
    /**
     * -1 when no city is picked (or the region has no cities).
     */
    private long cityId = -1;
    private String cityName;
    /**
     * latitude and longitude are held as text, not as numbers, so any distance or range check
     * needs a parse first.
     */
    private String latitude;
    private String longitude;
    /**
     * An int flag that stays 0 unless a page sets it.
     */
    private int isLocationByGps;
    private String gpsRegion;
    private String introduce;
    private String religion;
    private String religionServiceCycle;
    private String religionBranch;
    private String religionIntroduce;
    /**
     * No page of the sign-up flow sets these, so they keep their defaults and XClient.register
     * leaves them out.
     */
    private String sexuality;
    private int role;
    private int occupation;
    private String music;
    private String movies;
    private String sports;
    private String foodAndDrink;
    private String personality;
    private String mainPhoto;

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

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

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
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

    public int getIsLocationByGps() {
        return isLocationByGps;
    }

    public void setIsLocationByGps(int isLocationByGps) {
        this.isLocationByGps = isLocationByGps;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getReligionServiceCycle() {
        return religionServiceCycle;
    }

    public void setReligionServiceCycle(String religionServiceCycle) {
        this.religionServiceCycle = religionServiceCycle;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    public String getSexuality() {
        return sexuality;
    }

    /**
     * Always 0, the int default, because role has no setter.
     */
    public int getRole() {
        return role;
    }

    public int getOccupation() {
        return occupation;
    }

    public String getMusic() {
        return music;
    }

    public String getMovies() {
        return movies;
    }

    public String getSports() {
        return sports;
    }

    public String getFoodAndDrink() {
        return foodAndDrink;
    }

    public String getPersonality() {
        return personality;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }
}
