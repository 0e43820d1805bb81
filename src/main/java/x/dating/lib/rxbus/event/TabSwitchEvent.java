/*
 * An event selecting a tab by index and, optionally, a sub-tab.
 */
package x.dating.lib.rxbus.event;

public class TabSwitchEvent {

    public int subTab;

    /**
     * TAB的index
     */
    public int tab;

    /**
     * subTab stays 0 when this constructor is used.
     */
    public TabSwitchEvent(int tab) {
        this.tab = tab;
    }

    public TabSwitchEvent(int tab, int subTab) {
        this.tab = tab;
        this.subTab = subTab;
    }
}
