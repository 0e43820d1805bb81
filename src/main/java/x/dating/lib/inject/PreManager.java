/*
 * Holds one process-wide layout-name prefix behind a lazily built, double-checked singleton.
 * RInject and XInject prepend it to resource names, and the empty default means no prefix.
 */
package x.dating.lib.inject;

public class PreManager {
    private static volatile PreManager mInstance;

    private String layoutPre = "";

    private PreManager() {

    }

    public static PreManager getInstance() {
        if (mInstance == null) {
            synchronized (PreManager.class) {
                if (mInstance == null) {
                    mInstance = new PreManager();
                }
            }
        }
        return mInstance;
    }

    public String getLayoutPre() {
        return layoutPre;
    }

    public void setLayoutPre(String layoutPre){
        this.layoutPre = layoutPre;
    }
}
