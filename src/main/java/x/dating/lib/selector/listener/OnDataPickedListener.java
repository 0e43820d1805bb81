/*
 * Callback contract for a one-list picker: the chosen entries with their label, key to save and
 * position, plus back and clear actions.
 */
package x.dating.lib.selector.listener;

import java.util.Map;
import java.util.Set;

public interface OnDataPickedListener {
    void onDataPicked(Set<Map.Entry<String,String>> dataSet, String labelStrValue, String keyStrValue4Save, int position);
    void back();
    void clear();
}
