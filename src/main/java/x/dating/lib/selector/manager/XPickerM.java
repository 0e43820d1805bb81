/*
 * Keeps one process-wide set of option pickers, each an inner subclass of XPicker tied by
 * @BindByName to a .mustache data file. Callers get the shared object through getInstance, call
 * init with a Context, and then ask for a picker through its getter. The first call to a getter
 * builds the picker, hands it the stored context through its init, and caches it in a field, so
 * later calls return that same object. Every picker is a non-static inner class, so it is built
 * from this instance and holds a reference to it. A few pickers add helpers on top of the base
 * class: token matching for gender keys, value-to-key lookup for height and constellation, a count
 * summary for languages, and a position search for roles.
 */
package x.dating.lib.selector.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import x.dating.lib.R;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.annotation.BindByName;
import x.dating.lib.utils.XVUtils;

/**
 * The outer object serves as the shared registry, and the inner picker classes below need an
 * instance of it to be constructed, which the getters supply implicitly.
 */
public class XPickerM {

    /**
     * volatile makes the reference safe to read in getInstance's first, unlocked check: another
     * thread can't see a non-null reference to an object whose constructor hasn't finished.
     */
    private static volatile XPickerM mInstance;
    /**
     * Set only by init and read only at the moment a picker is first built. Because the instance
     * is static, whatever Context is stored here stays referenced for as long as the singleton
     * lives.
     */
    private Context mContext;

    public static final int KEY_NO_ANSWER = -1;
    public static final int MUTI_KEY_TYPE_SUM = 1;
    public static final int MUTI_KEY_TYPE_OTHER = 2;

    public static final String MUTEX_KEY_ONE_TO_ALL = "one_to_all";

    /**
     * Each picker field starts null and is filled by its getter on first use; none of them is ever
     * reset to null in this class.
     */
    private MustacheCarBrands carBrands;
    private MustacheBodyType bodyType;
    private MustacheEthnicity ethnicity;
    private MustacheSeekingFor seekingFor;
    private MustacheLanguage language;
    private MustacheChurchBranch churchBranch;
    private MustacheChurchServiceCycle churchServiceCycle;
    private MustacheHairColor hairColor;
    private MustacheEyeColor eyeColor;
    private MustacheConstellation constellation;
    private MustacheReligion religion;
    private MustacheOccupation occupation;
    private MustacheGender gender;
    private MustacheGenderShort genderShort;
    private MustacheHaveChildren haveChildren;
    private MustacheMatchGender matchGender;
    private MustacheGenderSub genderSub;
    private MustacheEducation education;
    private MustacheHeight height;
    private MustacheIncome income;
    private MustacheDrinking drinking;
    private MustachePersonality personality;
    private MustacheSmoking smoking;
    private MustacheMaritalStatus maritalStatus;
    private MustacheHavePets havePets;

    private MustacheHobby hobby;
    private MustacheReportReason reportReason;
    private MustacheNetWorth netWorth;
    private MustachePolitical political;
    private MustacheRelationshipStatus relationshipStatus;
    private MustacheConstellationShort constellationShort;
    private MustacheRole role;
    private MustacheSexuality sexuality;
    private MustacheFashion fashion;
    private MustacheFood food;
    private MustacheFoodAndDrink foodAndDrink;
    private MustacheMovies movies;
    private MustacheMusic music;
    private MustacheSports sports;
    private MustacheTags tags;
    private MustacheTravel travel;
    private MustacheWink wink;

    // 心情大类
    private MustacheMomentTopic momentTopic;

    public boolean hasCustomHeadLayout = true;

    /**
     * A private constructor leaves getInstance as the only way to obtain an instance, so every
     * caller shares the same picker cache.
     */
    private XPickerM() {}

    /**
     * Double-checked locking: after the object exists, calls return it without taking the lock,
     * and only the first callers pay for synchronization.
     */
    public static XPickerM getInstance() {
        if (mInstance == null) {
            synchronized (XPickerM.class) {
                // Checked again under the lock because two threads can both see null in the outer
                // check; only the first one to enter creates the instance, and the second finds it
                // already set.
                if (mInstance == null) {
                    mInstance = new XPickerM();
                }
            }
        }
        return mInstance;
    }

    /**
     * Call this before any getter, because getters pass mContext to each new picker. Calling it
     * again later changes only pickers that haven't been built yet; ones already cached keep the
     * context they got at creation.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the pattern every getter below follows: build the picker on first call, run its init
     * with mContext, store it, and return the cached object on all later calls. The check and
     * assignment take no lock.
     */
    public MustacheBodyType getBodyType() {
        if (bodyType == null) {
            bodyType = new MustacheBodyType();
            bodyType.init(mContext);
        }
        return bodyType;
    }

    public MustacheCarBrands getCarBrands() {
        if (carBrands == null) {
            carBrands = new MustacheCarBrands();
            carBrands.init(mContext);
        }
        return carBrands;
    }

    public MustacheChurchBranch getChurchBranch() {
        if (churchBranch == null) {
            churchBranch = new MustacheChurchBranch();
            churchBranch.init(mContext);
        }
        return churchBranch;
    }

    public MustacheChurchServiceCycle getChurchServiceCycle() {
        if (churchServiceCycle == null) {
            churchServiceCycle = new MustacheChurchServiceCycle();
            churchServiceCycle.init(mContext);
        }
        return churchServiceCycle;
    }

    public MustacheConstellation getConstellation() {
        if (constellation == null) {
            constellation = new MustacheConstellation();
            constellation.init(mContext);
        }
        return constellation;
    }

    public MustacheConstellationShort getConstellationShort() {
        if (constellationShort == null) {
            constellationShort = new MustacheConstellationShort();
            constellationShort.init(mContext);
        }
        return constellationShort;
    }

    public MustacheDrinking getDrinking() {
        if (drinking == null) {
            drinking = new MustacheDrinking();
            drinking.init(mContext);
        }
        return drinking;
    }

    public MustacheEducation getEducation() {
        if (education == null) {
            education = new MustacheEducation();
            education.init(mContext);
        }
        return education;
    }

    public MustacheEthnicity getEthnicity() {
        if (ethnicity == null) {
            ethnicity = new MustacheEthnicity();
            ethnicity.init(mContext);
        }
        return ethnicity;
    }

    public MustacheEyeColor getEyeColor() {
        if (eyeColor == null) {
            eyeColor = new MustacheEyeColor();
            eyeColor.init(mContext);
        }
        return eyeColor;
    }

    /**
     * Returns the picker whose isMale, isFemale and isCouple helpers read the comma-separated key
     * lists kept on it.
     */
    public MustacheGender getGender() {
        if (gender == null) {
            gender = new MustacheGender();
            gender.init(mContext);
        }
        return gender;
    }

    /**
     * A separate cached object from getGender with its own data file, so changing state on one
     * picker doesn't affect the other.
     */
    public MustacheGenderShort getGenderShort() {
        if (genderShort == null) {
            genderShort = new MustacheGenderShort();
            genderShort.init(mContext);
        }
        return genderShort;
    }

    public MustacheMatchGender getMatchGender() {
        if (matchGender == null) {
            matchGender = new MustacheMatchGender();
            matchGender.init(mContext);
        }
        return matchGender;
    }

    public MustacheGenderSub getGenderSub() {
        if (genderSub == null) {
            genderSub = new MustacheGenderSub();
            genderSub.init(mContext);
        }
        return genderSub;
    }

    public MustacheHairColor getHairColor() {
        if (hairColor == null) {
            hairColor = new MustacheHairColor();
            hairColor.init(mContext);
        }
        return hairColor;
    }

    public MustacheHaveChildren getHaveChildren() {
        if (haveChildren == null) {
            haveChildren = new MustacheHaveChildren();
            haveChildren.init(mContext);
        }
        return haveChildren;
    }

    /**
     * Returns the height picker, whose getKeyByValue turns a displayed value back into its key.
     */
    public MustacheHeight getHeight() {
        if (height == null) {
            height = new MustacheHeight();
            height.init(mContext);
        }
        return height;
    }

    public MustacheHobby getHobby() {
        if (hobby == null) {
            hobby = new MustacheHobby();
            hobby.init(mContext);
        }
        return hobby;
    }

    public MustacheIncome getIncome() {
        if (income == null) {
            income = new MustacheIncome();
            income.init(mContext);
        }
        return income;
    }

    /**
     * Building MustacheLanguage here also resolves its languagesUnit field, because field
     * initializers run during the constructor, before init is called.
     */
    public MustacheLanguage getLanguage() {
        if (language == null) {
            language = new MustacheLanguage();
            language.init(mContext);
        }
        return language;
    }

    public MustacheSeekingFor getSeekingFor() {
        if (seekingFor == null) {
            seekingFor = new MustacheSeekingFor();
            seekingFor.init(mContext);
        }
        return seekingFor;
    }

    public MustacheNetWorth getNetWorth() {
        if (netWorth == null) {
            netWorth = new MustacheNetWorth();
            netWorth.init(mContext);
        }
        return netWorth;
    }

    public MustacheHavePets getHavePets() {
        if (havePets == null) {
            havePets = new MustacheHavePets();
            havePets.init(mContext);
        }
        return havePets;
    }

    public MustacheOccupation getOccupation() {
        if (occupation == null) {
            occupation = new MustacheOccupation();
            occupation.init(mContext);
        }
        return occupation;
    }

    public MustachePersonality getPersonality() {
        if (personality == null) {
            personality = new MustachePersonality();
            personality.init(mContext);
        }
        return personality;
    }

    public MustachePolitical getPolitical() {
        if (political == null) {
            political = new MustachePolitical();
            political.init(mContext);
        }
        return political;
    }

    public MustacheRelationshipStatus getRelationshipStatus() {
        if (relationshipStatus == null) {
            relationshipStatus = new MustacheRelationshipStatus();
            relationshipStatus.init(mContext);
        }
        return relationshipStatus;
    }

    public MustacheReligion getReligion() {
        if (religion == null) {
            religion = new MustacheReligion();
            religion.init(mContext);
        }
        return religion;
    }

    public MustacheMaritalStatus getMaritalStatus() {
        if (maritalStatus == null) {
            maritalStatus = new MustacheMaritalStatus();
            maritalStatus.init(mContext);
        }
        return maritalStatus;
    }

    /**
     * This picker reads moments_tags.mustache, a file name that doesn't follow the class name as
     * the others do.
     */
    public MustacheMomentTopic getMomentTopic() {
        if (momentTopic == null) {
            momentTopic = new MustacheMomentTopic();
            momentTopic.init(mContext);
        }
        return momentTopic;
    }

    public MustacheSmoking getSmoking() {
        if (smoking == null) {
            smoking = new MustacheSmoking();
            smoking.init(mContext);
        }
        return smoking;
    }

    public MustacheReportReason getReportReason() {
        if (reportReason == null) {
            reportReason = new MustacheReportReason();
            reportReason.init(mContext);
        }
        return reportReason;
    }

    /**
     * Returns the role picker; its findKey4Unsure scans the same cached list the base class
     * exposes.
     */
    public MustacheRole getRole() {
        if (role == null) {
            role = new MustacheRole();
            role.init(mContext);
        }
        return role;
    }

    public MustacheSexuality getSexuality() {
        if (sexuality == null) {
            sexuality = new MustacheSexuality();
            sexuality.init(mContext);
        }
        return sexuality;
    }

    public MustacheFashion getFashion() {
        if (fashion == null) {
            fashion = new MustacheFashion();
            fashion.init(mContext);
        }
        return fashion;
    }

    public MustacheFood getFood() {
        if (food == null) {
            food = new MustacheFood();
            food.init(mContext);
        }
        return food;
    }

    public MustacheFoodAndDrink getFoodAndDrink() {
        if (foodAndDrink == null) {
            foodAndDrink = new MustacheFoodAndDrink();
            foodAndDrink.init(mContext);
        }
        return foodAndDrink;
    }

    public MustacheMovies getMovies() {
        if (movies == null) {
            movies = new MustacheMovies();
            movies.init(mContext);
        }
        return movies;
    }

    public MustacheMusic getMusic() {
        if (music == null) {
            music = new MustacheMusic();
            music.init(mContext);
        }
        return music;
    }

    public MustacheSports getSports() {
        if (sports == null) {
            sports = new MustacheSports();
            sports.init(mContext);
        }
        return sports;
    }

    public MustacheTags getTags() {
        if (tags == null) {
            tags = new MustacheTags();
            tags.init(mContext);
        }
        return tags;
    }

    public MustacheTravel getTravel() {
        if (travel == null) {
            travel = new MustacheTravel();
            travel.init(mContext);
        }
        return travel;
    }

    /**
     * Last of the lazy getters; like the others, it yields one shared MustacheWink per singleton.
     */
    public MustacheWink getWink() {
        if (wink == null) {
            wink = new MustacheWink();
            wink.init(mContext);
        }
        return wink;
    }

    /* ############################ 以下为各分支选择器 ################################*/

    // 性别选择器 配置文件 asset/gender.mustache
    @BindByName(dataPath = "gender.mustache")
    public class MustacheGender extends XPicker {
        /**
         * An int sentinel, unlike the String keys below; isMale, isFemale and isCouple never
         * consult it.
         */
        public static final int ANY = -10000; // 不限
        /**
         * These key lists are public and mutable, and each may hold several comma-separated keys,
         * such as "1,3". The is* checks match whole tokens against whatever the list holds at call
         * time.
         */
        public String keysOfFemale = "2";
        public String keysOfMale = "1";
        public String keysOfCouple = "4";

        /**
         * Wrapping both sides in commas makes contains match whole tokens only. With keysOfMale
         * "1", key "1" gives ",1," found in ",1,", so the result is true, while key "11" gives
         * ",11," and is not found. A null key becomes ",null," through string concatenation.
         */
        public boolean isMale(String key) {
            return ("," + keysOfMale + ",").contains("," + key + ",");
        }

        /**
         * Same token match against keysOfFemale: with the default "2", key "2" matches and "12"
         * does not.
         */
        public boolean isFemale(String key) {
            return ("," + keysOfFemale + ",").contains("," + key + ",");
        }

        /**
         * Same token match against keysOfCouple. An empty key produces ",," which a list of
         * non-empty tokens never contains, so the result is false.
         */
        public boolean isCouple(String key) {
            return ("," + keysOfCouple + ",").contains("," + key + ",");
        }
    }

    // 性别选择器 短文本版 配置文件 asset/gender_short.mustache
    @BindByName(dataPath = "gender_short.mustache")
    public class MustacheGenderShort extends XPicker {
    }

    //「匹配性别」的性别选择器 配置文件 asset/match_gender.mustache
    @BindByName(dataPath = "match_gender.mustache")
    public class MustacheMatchGender extends XPicker {

        /**
         * 1 << 5 equals 32, a bit above the three low bits that make up totalKey 7 (1 + 2 + 4), so
         * the "all" key doesn't include it.
         */
        public static final int TS_GENDER = 1 << 5; // 跨性别
        public String totalKey = "7"; // 111
        public String matchGender4Male = "2"; // 010
        public String matchGender4Female = "1"; // 001
        public String matchGender4Couple = "";

        /**
         * Delegates to the inherited isContains with the value 32; what counts as containing is
         * decided by that base method.
         */
        public boolean isContainsTs(int key) {
            return isContains(key, TS_GENDER);
        }
    }

    /**
     * Reads gender_sub.mustache and adds only a default key to the base picker.
     */
    @BindByName(dataPath = "gender_sub.mustache")
    public class MustacheGenderSub extends XPicker {
        /**
         * The same number as keysOfCouple in MustacheGender, but stored here as an int rather than
         * a String.
         */
        public static final int defaultKey = 4; // 默认选中双人
    }

    // 教育程度选择器 配置文件 asset/education.mustache
    @BindByName(dataPath = "education.mustache")
    public class MustacheEducation extends XPicker {
    }

    // 发色选择器 配置文件 asset/hair_color.mustache
    @BindByName(dataPath = "hair_color.mustache")
    public class MustacheHairColor extends XPicker {
    }

    // 眼睛颜色选择器 配置文件 asset/eye_color.mustache
    @BindByName(dataPath = "eye_color.mustache")
    public class MustacheEyeColor extends XPicker {
    }

    // 身高选择器 有换算功能  配置文件 asset/height.mustache
    @BindByName(dataPath = "height.mustache")
    public class MustacheHeight extends XPicker {
        public static final int KEY_MIN_HEIGHT = 1;
        public static final int KEY_MAX_HEIGHT = 48;

        /**
         * Reverse lookup over the cached entries: returns the key of the first entry whose value
         * equals strValue. For example, with entries [("1", A), ("2", B)] and strValue B, the
         * result is "2". If duplicate values exist, the earliest entry wins.
         */
        public String getKeyByValue(String strValue) {
            List<Map.Entry<String, String>> list = getCacheDataList();
            // Without cached data there is nothing to scan, so the result is the same empty string
            // as a miss.
            if (list == null || list.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, String> item : list) {
                // equals is called on the entry's value, so a null strValue never matches and ends
                // up returning "".
                if (item.getValue().equals(strValue)) {
                    return item.getKey();
                }
            }
            // A miss and an empty list both yield "", so callers can't tell these two cases apart.
            return "";
        }
    }

    // 种族选择器 配置文件 asset/ethnicity.mustache
    @BindByName(dataPath = "ethnicity.mustache")
    public class MustacheEthnicity extends XPicker {
    }

    // 求合对象选择器 配置文件 asset/seeking_for.mustache
    @BindByName(dataPath = "seeking_for.mustache")
    public class MustacheSeekingFor extends XPicker {
    }

    // 语言选择器 配置文件 asset/language.mustache
    @BindByName(dataPath = "language.mustache")
    public class MustacheLanguage extends XPicker {
        /**
         * Resolved once per picker, when the object is constructed, and then appended to the count
         * summary built below.
         */
        private String languagesUnit = XVUtils.getString(R.string.label_languages);

        /**
         * Collapses multi-language text into a count. A single language, or an empty or null
         * result, is returned exactly as the base method produced it.
         */
        @Override
        public String getMustacheData(Integer mustacheId, String separator, String keysStr) {
            String result = super.getMustacheData(mustacheId, separator, keysStr);
            if (!TextUtils.isEmpty(result)) {
                // String.split treats separator as a regular expression, and it drops trailing
                // empty pieces, so a trailing separator doesn't raise the count.
                String[] ss = result.split(separator);
                // Example: a base result of "English,French,German" with separator "," splits into
                // 3 pieces, so the result becomes "3 " followed by languagesUnit.
                if (ss.length > 1) {
                    result = ss.length + " " + languagesUnit;
                }
            }
            return result;
        }
    }

    // 星座选择器 配置文件 asset/constellation.mustache
    @BindByName(dataPath = "constellation.mustache")
    public class MustacheConstellation extends XPicker {
        /**
         * Same first-match reverse lookup as MustacheHeight.getKeyByValue: the key of the earliest
         * entry whose value equals strValue, or "" when the list is null or empty or nothing
         * matches.
         */
        public String getKeyByValue(String strValue) {
            List<Map.Entry<String, String>> list = getCacheDataList();
            if (list == null || list.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, String> item : list) {
                if (item.getValue().equals(strValue)) {
                    return item.getKey();
                }
            }
            return "";
        }
    }

    // 宗派选择器 配置文件 asset/church_branch.mustache
    @BindByName(dataPath = "church_branch.mustache")
    public class MustacheChurchBranch extends XPicker {
    }

    // 教会形态选择器 配置文件 asset/church_service_cycle.mustache
    @BindByName(dataPath = "church_service_cycle.mustache")
    public class MustacheChurchServiceCycle extends XPicker {
    }

    // 宗教选择器 配置文件 asset/religion.mustache
    @BindByName(dataPath = "religion.mustache")
    public class MustacheReligion extends XPicker {
    }

    // 职业选择器 配置文件 asset/occupation.mustache
    @BindByName(dataPath = "occupation.mustache")
    public class MustacheOccupation extends XPicker {
    }

    //车辆品牌选择器 配置文件 asset/car_brands.mustache
    @BindByName(dataPath = "car_brands.mustache")
    public class MustacheCarBrands extends XPicker {
    }

    // 年收入选择器 配置文件 asset/income.mustache
    @BindByName(dataPath = "income.mustache")
    public class MustacheIncome extends XPicker {
    }

    // 净资产选择器 配置文件 asset/net_worth.mustache
    @BindByName(dataPath = "net_worth.mustache")
    public class MustacheNetWorth extends XPicker {
    }

    // 饮酒选择器 配置文件 asset/drinking.mustache
    @BindByName(dataPath = "drinking.mustache")
    public class MustacheDrinking extends XPicker {
    }

    //吸烟选择器 配置文件 asset/smoking.mustache
    @BindByName(dataPath = "smoking.mustache")
    public class MustacheSmoking extends XPicker {
    }

    //婚姻状况选择器 配置文件 asset/marital_status.mustache
    @BindByName(dataPath = "marital_status.mustache")
    public class MustacheMaritalStatus extends XPicker {
    }

    // 有无宠物选择器 配置文件 asset/have_pets.mustache
    @BindByName(dataPath = "have_pets.mustache")
    public class MustacheHavePets extends XPicker {
    }

    // 体型选择器 配置文件 asset/body_type.mustache
    @BindByName(dataPath = "body_type.mustache")
    public class MustacheBodyType extends XPicker {
    }

    // 有无孩子选择器 配置文件 asset/have_children.mustache
    @BindByName(dataPath = "have_children.mustache")
    public class MustacheHaveChildren extends XPicker {
    }

    // 星座选择器 (短文本版) 配置文件 asset/constellation_short.mustache
    @BindByName(dataPath = "constellation_short.mustache")
    public class MustacheConstellationShort extends XPicker {
    }

    // 爱好选择器 配置文件 asset/hobby.mustache
    @BindByName(dataPath = "hobby.mustache")
    public class MustacheHobby extends XPicker {
    }

    //举报selector 配置文件 asset/report_reason.mustache
    @BindByName(dataPath = "report_reason.mustache")
    public class MustacheReportReason extends XPicker {
    }

    // 性格选择器 asset/personality.mustache
    @BindByName(dataPath = "personality.mustache")
    public class MustachePersonality extends XPicker {
    }

    // 政治选择器 asset/political.mustache
    @BindByName(dataPath = "political.mustache")
    public class MustachePolitical extends XPicker {
    }

    // 感情状态选择器 asset/relationship_status.mustache
    @BindByName(dataPath = "relationship_status.mustache")
    public class MustacheRelationshipStatus extends XPicker {
    }

    /**
     * 角色
     */
    @BindByName(dataPath = "role.mustache")
    public class MustacheRole extends XPicker {
        public static final String KEY_UNSURE = "262144"; //没想好

        // 返回"没想好"在列表中的位置, 找不到时为列表长度
        public int findKey4Unsure() {
            // The counter advances only past non-matching entries, so the value at the break is
            // the matching entry's position. For example, keys [1, 2, 262144] give 2, and an empty
            // list gives 0.
            int index = 0;
            for (Map.Entry<String, String> entry : getCacheDataList()) {
                if (entry.getKey().equals(KEY_UNSURE)) {
                    break;
                }
                index++;
            }
            return index;
        }
    }

    /**
     * 性取向选择器
     */
    @BindByName(dataPath = "sexuality.mustache")
    public class MustacheSexuality extends XPicker {
    }

    //心情话题 大类
    @BindByName(dataPath = "moments_tags.mustache")
    public class MustacheMomentTopic extends XPicker {
        /**
         * The five tag keys are the distinct powers of two 1, 2, 4, 8 and 16, so no two of them
         * share a bit.
         */
        public static final String MOMENT_TAG_MUSIC = "1";
        public static final String MOMENT_TAG_FASHION = "2";
        public static final String MOMENT_TAG_SPORTS = "4";
        public static final String MOMENT_TAG_TRAVEL = "8";
        public static final String MOMENT_TAG_FOOD = "16";
    }

    /**
     * Adds nothing to XPicker; all of its behavior comes from the base class reading
     * fashion.mustache.
     */
    @BindByName(dataPath = "fashion.mustache")
    public class MustacheFashion extends XPicker {
    }

    /**
     * A plain base picker over food.mustache; it is kept as a distinct class from
     * MustacheFoodAndDrink, with its own data file and cached object.
     */
    @BindByName(dataPath = "food.mustache")
    public class MustacheFood extends XPicker {
    }

    /**
     * A plain base picker over food_and_drink.mustache.
     */
    @BindByName(dataPath = "food_and_drink.mustache")
    public class MustacheFoodAndDrink extends XPicker {
    }

    /**
     * A plain base picker; its data file is movies.mustache.
     */
    @BindByName(dataPath = "movies.mustache")
    public class MustacheMovies extends XPicker {
    }

    /**
     * A plain base picker; its data file is music.mustache.
     */
    @BindByName(dataPath = "music.mustache")
    public class MustacheMusic extends XPicker {
    }

    /**
     * A plain base picker; its data file is sports.mustache.
     */
    @BindByName(dataPath = "sports.mustache")
    public class MustacheSports extends XPicker {
    }

    /**
     * A plain base picker over tags.mustache, cached separately from the moment-topic picker
     * above.
     */
    @BindByName(dataPath = "tags.mustache")
    public class MustacheTags extends XPicker {
    }

    /**
     * A plain base picker; its data file is travel.mustache.
     */
    @BindByName(dataPath = "travel.mustache")
    public class MustacheTravel extends XPicker {
    }

    /**
     * A plain base picker over wink.mustache, obtained through getWink like every other picker
     * here.
     */
    @BindByName(dataPath = "wink.mustache")
    public class MustacheWink extends XPicker {
    }
}
