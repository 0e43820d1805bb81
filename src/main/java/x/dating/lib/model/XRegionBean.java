package x.dating.lib.model;

/**
 * Base of the country, state and city rows shown in the region picker. The name is stored with
 * each row; the selection is set by the picker only and is never stored.
 */
public class XRegionBean {

    protected String name;
    private String selection;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }
}
