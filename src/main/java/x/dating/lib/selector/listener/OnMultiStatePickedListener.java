/*
 * Callback contract for a two-list picker that reports both picks in one call, each as entries,
 * label, key and position, plus a back action.
 */
package x.dating.lib.selector.listener;

import java.util.Map;
import java.util.Set;

public interface OnMultiStatePickedListener {

    void onMultiStateDataPicked(Set<Map.Entry<String, String>> dataSet1, String labelStr1, String keyStr1, int position1,
                                Set<Map.Entry<String, String>> dataSet2, String labelStr2, String keyStr2, int position2);

    void back();
}
