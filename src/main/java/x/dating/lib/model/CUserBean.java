/*
 * Holds one user's profile, location, gold and browse-filter values as plain fields behind the
 * accessors that UserBean declares, plus id, status and gold-expiry accessors that only this class
 * has. Callers either use the setters directly or pass key/value pairs to update, which matches
 * each known key to exactly one setter and parses the value where the field is numeric. Profile
 * fields and filter fields sit on the same object, so one instance carries both the user's own
 * details and the search settings the user has chosen.
 */
package x.dating.lib.model;

import x.dating.api.model.UserBean;
import x.dating.api.utils.Md5Utils;

/**
 * Overrides the UserBean getters and setters with ones backed by this class's private fields, so
 * every overridden accessor reads and writes the fields declared here.
 */
public class CUserBean extends UserBean {

    /**
     * Public and also reachable through the overridden getter and setter below, so writes made
     * either way land in this same int.
     */
    public int isAndroidSignWithGold;

    private long id;
    private String token;
    private String email;
    private String name;
    private String password;
    private String randomStr;
    private String mainPhoto;
    private String birthday;
    private int age;
    private String gender;
    private String pushSettings;
    private String countryGeoNameId;
    private String countryName;
    private String stateGeoNameId;
    private String stateName;
    private String cityGeoNameId;
    private String cityName;
    private int gold;
    private int status;
    private long goldExpiredAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getRandomStr() {
        return randomStr;
    }

    @Override
    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    @Override
    public String getMainPhoto() {
        return mainPhoto;
    }

    @Override
    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getPushSettings() {
        return pushSettings;
    }

    @Override
    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
    }

    @Override
    public String getCountryGeoNameId() {
        return countryGeoNameId;
    }

    @Override
    public void setCountryGeoNameId(String countryGeoNameId) {
        this.countryGeoNameId = countryGeoNameId;
    }

    @Override
    public String getCountryName() {
        return countryName;
    }

    @Override
    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public String getStateGeoNameId() {
        return stateGeoNameId;
    }

    @Override
    public void setStateGeoNameId(String stateGeoNameId) {
        this.stateGeoNameId = stateGeoNameId;
    }

    @Override
    public String getStateName() {
        return stateName;
    }

    @Override
    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    @Override
    public String getCityGeoNameId() {
        return cityGeoNameId;
    }

    @Override
    public void setCityGeoNameId(String cityGeoNameId) {
        this.cityGeoNameId = cityGeoNameId;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    @Override
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int getGold() {
        return gold;
    }

    @Override
    public void setGold(int gold) {
        this.gold = gold;
    }

    @Override
    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    @Override
    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    private String filterGender;

    /**
     * The min and max age and the country and state filter codes start as empty strings rather
     * than null, so their getters return a non-null value until a setter passes null; filterGender
     * and the filter name fields start as null.
     */
    private String filterMinAge = "";
    private String filterMaxAge = "";
    private String filterCountry = "";
    private String filterCountryName;
    private String filterState = "";
    private String filterStateName;
    /**
     * Unlike the other location filters this one is a long, so it starts at 0 and update fills it
     * through Long.parseLong rather than storing the text.
     */
    private long filterCity;
    private String filterCityName;

    @Override
    public String getFilterGender() {
        return filterGender;
    }

    @Override
    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    @Override
    public String getFilterMinAge() {
        return filterMinAge;
    }

    @Override
    public void setFilterMinAge(String filterMinAge) {
        this.filterMinAge = filterMinAge;
    }

    @Override
    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    @Override
    public void setFilterMaxAge(String filterMaxAge) {
        this.filterMaxAge = filterMaxAge;
    }

    @Override
    public String getFilterCountry() {
        return filterCountry;
    }

    @Override
    public void setFilterCountry(String filterCountry) {
        this.filterCountry = filterCountry;
    }

    @Override
    public String getFilterCountryName() {
        return filterCountryName;
    }

    @Override
    public void setFilterCountryName(String filterCountryName) {
        this.filterCountryName = filterCountryName;
    }

    @Override
    public String getFilterState() {
        return filterState;
    }

    @Override
    public void setFilterState(String filterState) {
        this.filterState = filterState;
    }

    @Override
    public String getFilterStateName() {
        return filterStateName;
    }

    @Override
    public void setFilterStateName(String filterStateName) {
        this.filterStateName = filterStateName;
    }

    @Override
    public long getFilterCity() {
        return filterCity;
    }

    @Override
    public void setFilterCity(long filterCity) {
        this.filterCity = filterCity;
    }

    @Override
    public String getFilterCityName() {
        return filterCityName;
    }

    @Override
    public void setFilterCityName(String filterCityName) {
        this.filterCityName = filterCityName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getGoldExpiredAt() {
        return goldExpiredAt;
    }

    public void setGoldExpiredAt(long goldExpiredAt) {
        this.goldExpiredAt = goldExpiredAt;
    }

    /**
     * Applies one key/value pair by testing key against a fixed chain of keys and calling only the
     * first matching setter; a key that matches none changes nothing and raises no error. key must
     * be non-null, since key.equals is called on it, while value is stored as given except in the
     * password and numeric branches.
     */
    public void update(String key, String value) {
        if (key.equals("_cm_token")) {
            setToken(value);
        } else if(key.equals("_cm_email")) {
            setEmail(value);
        } else if(key.equals("_cm_password")) {
            // The password field receives the MD5 digest from Md5Utils while randomStr receives
            // the unchanged value, so after this branch the two fields hold different forms of the
            // same input, and a later _cm_random_str call can overwrite randomStr on its own.
            setPassword(Md5Utils.getMD5(value));
            setRandomStr(value);
        } else if(key.equals("_cm_random_str")) {
            setRandomStr(value);
        } else if(key.equals("_cm_main_photo")) {
            setMainPhoto(value);
        } else if(key.equals("_cm_gender")) {
            setGender(value);
        } else if(key.equals("_cm_age")) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a bad
            // value aborts update before setAge runs and age keeps its old value; for example "27"
            // sets age to 27, while "27y" throws.
            setAge(Integer.parseInt(value));
        } else if(key.equals("_cm_birthday")) {
            setBirthday(value);
        } else if(key.equals("_cm_push_settings")) {
            setPushSettings(value);
        } else if(key.equals("_cm_gold")) {
            // Same parsing rule as age: "150" sets gold to 150, and "" throws before setGold is
            // reached, leaving gold unchanged.
            setGold(Integer.parseInt(value));
        } else if(key.equals("_cm_country")) {
            // Location values arrive as separate id and name keys for the profile (_cm_country,
            // _cm_state, _cm_city) and for the filter, so one call updates only the id or only the
            // name of a pair, never both.
            setCountryGeoNameId(value);
        } else if(key.equals("_cm_country_name")) {
            setCountryName(value);
        } else if(key.equals("_cm_filter_country")) {
            setFilterCountry(value);
        } else if(key.equals("_cm_filter_country_name")) {
            setFilterCountryName(value);
        } else if(key.equals("_cm_state")) {
            setStateGeoNameId(value);
        } else if(key.equals("_cm_state_name")) {
            setStateName(value);
        } else if(key.equals("_cm_filter_state")) {
            setFilterState(value);
        } else if(key.equals("_cm_filter_state_name")) {
            setFilterStateName(value);
        } else if(key.equals("_cm_city")) {
            setCityGeoNameId(value);
        } else if(key.equals("_cm_city_name")) {
            setCityName(value);
        } else if(key.equals("_cm_filter_city")) {
            // Parsed as a long, so a city filter id such as "3000000000", above Integer.MAX_VALUE,
            // still fits; non-numeric text throws NumberFormatException and filterCity keeps its
            // previous value.
            setFilterCity(Long.parseLong(value));
        } else if(key.equals("_cm_filter_city_name")) {
            setFilterCityName(value);
        } else if(key.equals("_cm_filter_gender")) {
            setFilterGender(value);
        } else if(key.equals("_cm_filter_min_age")) {
            setFilterMinAge(value);
        } else if(key.equals("_cm_filter_max_age")) {
            setFilterMaxAge(value);
        }
    }

}
