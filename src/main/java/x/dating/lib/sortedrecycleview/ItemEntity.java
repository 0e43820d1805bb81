package x.dating.lib.sortedrecycleview;

/**
 * One row of a grouped list: the value shown and the letter of the group it sorts under, e.g. "B"
 * for "Berlin" or "#" for the hot entries at the top.
 */
public class ItemEntity<T> {

    private T value;
    private String sortLetters;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
