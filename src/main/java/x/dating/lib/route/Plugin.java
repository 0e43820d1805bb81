/*
 * Lazily created singleton holding the list of enabled feature plugin names. It starts with all
 * ten P_ names in a fixed order; configPlugins can then replace that set.
 */
package x.dating.lib.route;

import java.util.ArrayList;
import java.util.List;

public class Plugin {
    public static final String P_APP="App";
    public static final String P_BASIC="Basic";
    public static final String P_SEARCH="Search";
    public static final String P_IM="IM";
    public static final String P_MOMENTS="Moments";
    public static final String P_TRACK="Track";
    public static final String P_BILLING="Billing";
    public static final String P_LIB="Lib";
    public static final String P_SWIPE="Swipe";
    public static final String P_PICKIT = "Pickit";

    /**
     * Mutable and shared through the singleton; getPluginList hands out this same list, not a
     * copy.
     */
    private List<String> pluginList = new ArrayList<>();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static Plugin mInstance;

    private Plugin() {
        // 初始化加载所有的插件

        pluginList.add(P_APP);
        pluginList.add(P_BASIC);
        pluginList.add(P_SEARCH);
        pluginList.add(P_IM);

        pluginList.add(P_MOMENTS);
        pluginList.add(P_TRACK);
        pluginList.add(P_BILLING);

        pluginList.add(P_LIB);
        pluginList.add(P_SWIPE);
        pluginList.add(P_PICKIT);
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each building an instance.
     */
    public static Plugin getInstance() {
        if (mInstance == null) {
            synchronized (Plugin.class) {
                if (mInstance == null) {
                    mInstance = new Plugin();
                }
            }
        }
        return mInstance;
    }

    public List<String> getPluginList() {
        return this.pluginList;
    }

    /**
     * Clears the list and then adds the arguments in order, keeping duplicates; a call with no
     * arguments leaves it empty.
     */
    public void configPlugins(String... plugins) {
        this.pluginList.clear();
        for (String plugin :
                plugins) {
            this.pluginList.add(plugin);
        }
    }
}
