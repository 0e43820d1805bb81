package x.dating.lib.mcc;

/**
 * <p>
 * 国家码数据
 * </p>
 * One country of the picker: its calling code, English name, flag drawable (0 when the app has
 * none) and the group tag it is listed under.
 */

public class MCCBean {

    private String code;
    private String name;
    /**
     * Two-letter country code as read from the data file, e.g. "US".
     */
    private String locale;
    private int flag;
    private String tag;

    public MCCBean(String code, String name, String locale, int flag) {
        this.code = code;
        this.name = name;
        this.locale = locale;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
