package x.dating.billing.model;

import android.graphics.drawable.Drawable;

/**
 * One page of the privilege carousel: an icon and its description, whose first line is the title.
 */
public class PrivilegeBean {

    public Drawable icon;
    public String desc;

    public PrivilegeBean(Drawable icon, String desc) {
        this.icon = icon;
        this.desc = desc;
    }
}
