package x.dating.lib.rxbus.event;

/**
 * Tells the contacts pages that new items came for a tab, so the page of that tab reloads.
 */
public class ComingNewEvent {

    private int tab;

    public ComingNewEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
