/*
 * Holds one user's account, profile, location and discovery-filter values as a serializable bean,
 * reached only through get/set pairs that each read or write a single field with no checks or
 * conversion. Credentials and session values sit next to profile data, a coin balance, and a
 * country/state/city location kept as an id string plus a display name. A second group of filter
 * fields repeats the country/state/city split for discovery criteria, but uses mixed types and
 * defaults. Nothing keeps related fields, such as age and birthday or an id and its name,
 * consistent with each other.
 */
package x.dating.api.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and previously serialized instances then fail to deserialize.
 */
public class UserBean implements Serializable {
    /**
     * token
     */
    private String token;
    /**
     * 用户名
     */
    private String name;
    /**
     * 密码
     */
    private String password;
    /**
     * 邮箱
     */
    private String email;
    /**
     * 生日
     */
    private String birthday;
    /**
     * Stored on its own as an int and never derived from birthday, so a caller that sets one must
     * set the other; it reads 0 until set.
     */
    private int age;
    /**
     * 性别
     */
    private String gender;
    /**
     * 推送设置
     */
    private String pushSettings;
    /**
     * 国家ID
     */
    private String countryGeoNameId;
    /**
     * 国家名称
     */
    private String countryName;
    /**
     * 省/州ID
     */
    private String stateGeoNameId;
    /**
     * 省/州名称
     */
    private String stateName;
    /**
     * 市/县ID
     */
    private String cityGeoNameId;
    /**
     * 市/县名称
     */
    private String cityName;
    /**
     * 用户主头像
     */
    private String mainPhoto;
    /**
     * 随机字符串
     */
    private String randomStr;
    /**
     * 用户账号剩余金币数
     */
    private int gold;
    /**
     * 是否允许
     * 安卓用户使用余额抵扣登录签名
     */
    public int isAndroidSignWithGold;
    /**
     * 发现
     * 性别过滤参数
     */
    private String filterGender;
    /**
     * 发现
     * 最小年龄过滤参数
     */
    private String filterMinAge = "";
    /**
     * 发现
     * 最大年龄过滤参数
     */
    private String filterMaxAge = "";
    /**
     * 发现
     * 国家ID过滤参数
     */
    private String filterCountry = "";
    /**
     * 发现
     * 国家名称
     */
    private String filterCountryName;
    /**
     * 发现
     * 省/州ID过滤参数
     */
    private String filterState = "";
    /**
     * 发现
     * 省/州名称过滤参数
     */
    private String filterStateName;
    /**
     * 发现
     * 市/县过滤参数
     */
    private long filterCity;
    /**
     * 发现
     * 市/县名称过滤参数
     */
    private String filterCityName;

    public String getToken() {
        return token;
    }

    /**
     * Each setter stores the given reference as is, with no null or format check, and each getter
     * returns exactly what was last stored.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returned exactly as it was set; the bean does no hashing or masking, and Java serialization
     * writes it out with the other fields.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPushSettings() {
        return pushSettings;
    }

    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
    }

    /**
     * Profile location ids are strings, while filterCity is a long, so copying the user's city
     * into the city filter needs a parse, for example "12345" becomes 12345L.
     */
    public String getCountryGeoNameId() {
        return countryGeoNameId;
    }

    public void setCountryGeoNameId(String countryGeoNameId) {
        this.countryGeoNameId = countryGeoNameId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateGeoNameId() {
        return stateGeoNameId;
    }

    public void setStateGeoNameId(String stateGeoNameId) {
        this.stateGeoNameId = stateGeoNameId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityGeoNameId() {
        return cityGeoNameId;
    }

    public void setCityGeoNameId(String cityGeoNameId) {
        this.cityGeoNameId = cityGeoNameId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Defaults to 0, and setGold accepts any int, including negative values, without bounds.
     */
    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * The field is public, so code can also read or write it directly and skip this pair; it is 0
     * until set.
     */
    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    /**
     * Starts as null, unlike the age, country and state filters, which start as empty strings, so
     * a check for an unset filter must treat null and "" as separate cases.
     */
    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    /**
     * Both age bounds are strings that start empty rather than null; comparing them as numbers
     * needs a parse, and Integer.parseInt("") throws NumberFormatException, so the empty default
     * must be handled first.
     */
    public String getFilterMinAge() {
        return filterMinAge;
    }

    public void setFilterMinAge(String filterMinAge) {
        this.filterMinAge = filterMinAge;
    }

    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    public void setFilterMaxAge(String filterMaxAge) {
        this.filterMaxAge = filterMaxAge;
    }

    /**
     * Starts as an empty string like filterState, while the matching name fields filterCountryName
     * and filterStateName start as null.
     */
    public String getFilterCountry() {
        return filterCountry;
    }

    public void setFilterCountry(String filterCountry) {
        this.filterCountry = filterCountry;
    }

    public String getFilterCountryName() {
        return filterCountryName;
    }

    public void setFilterCountryName(String filterCountryName) {
        this.filterCountryName = filterCountryName;
    }

    public String getFilterState() {
        return filterState;
    }

    public void setFilterState(String filterState) {
        this.filterState = filterState;
    }

    public String getFilterStateName() {
        return filterStateName;
    }

    public void setFilterStateName(String filterStateName) {
        this.filterStateName = filterStateName;
    }

    /**
     * A long that defaults to 0, unlike the string ids used for the country and state filters and
     * for cityGeoNameId.
     */
    public long getFilterCity() {
        return filterCity;
    }

    public void setFilterCity(long filterCity) {
        this.filterCity = filterCity;
    }

    public String getFilterCityName() {
        return filterCityName;
    }

    public void setFilterCityName(String filterCityName) {
        this.filterCityName = filterCityName;
    }
}
