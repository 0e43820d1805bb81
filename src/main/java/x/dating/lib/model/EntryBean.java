package x.dating.lib.model;

/**
 * A time span as a unit (key, one of DateUtils' DATE_TYPE_* values) and a count of that unit.
 */
public class EntryBean {

    private int key;
    private long value;

    public void setKey(int key) {
        this.key = key;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
