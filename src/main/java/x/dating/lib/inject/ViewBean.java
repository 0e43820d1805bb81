/*
 * Pairs a view id value with its parent id; XInject builds one per annotated id, and equality
 * compares both fields, treating two nulls as equal.
 */
package x.dating.lib.inject;

public class ViewBean {
    public String parentId;
    public Object value;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewBean)) return false;

        ViewBean viewBean = (ViewBean) o;
        return (parentId != null ? parentId.equals(viewBean.parentId) : viewBean.parentId == null) && (value != null ? value.equals(viewBean.value) : viewBean.value == null);
    }

    @Override
    public int hashCode() {
        return 31 * value.hashCode() + parentId.hashCode();
    }
}
