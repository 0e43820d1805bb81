/*
 * Stores values under a pair of keys as a concurrent map of concurrent inner maps, one inner map
 * per first key. Writers add through put and drop single entries, whole groups or everything.
 * Readers look up one value, one group's inner map or values, or a snapshot of all values. Several
 * getters hand out live views of the maps rather than copies, so later changes show through them.
 */
package x.dating.lib.inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventCacheMap<K1, K2, V> {

    /**
     * Maps each first key to its inner map; put creates an inner map lazily the first time a first
     * key is seen.
     */
    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> dataMap;

    public EventCacheMap() {
        dataMap = new ConcurrentHashMap<>();
    }

    public void put(K1 firstKey, K2 secondKey, V v) {
        // ConcurrentHashMap rejects null keys and values, so incomplete triples are silently
        // ignored instead of throwing.
        if (firstKey == null || secondKey == null || v == null) {
            return;
        }

        if (dataMap.containsKey(firstKey)) {
            ConcurrentHashMap<K2, V> dataMapTemp = dataMap.get(firstKey);
            if (dataMapTemp != null) {
                dataMapTemp.put(secondKey, v);
            } else {
                dataMapTemp = new ConcurrentHashMap<>();
                dataMapTemp.put(secondKey, v);
                dataMap.put(firstKey, dataMapTemp);
            }

        } else {
            ConcurrentHashMap<K2, V> dataMapTemp = new ConcurrentHashMap<>();
            dataMapTemp.put(secondKey, v);
            dataMap.put(firstKey, dataMapTemp);
        }
    }

    public Set<K1> getFirstKeys() {

        // Live key view: keys added or removed later appear in it.
        return dataMap.keySet();
    }

    public ConcurrentHashMap<K2, V> get(K1 k1) {

        return dataMap.get(k1);
    }

    public V get(K1 firstKey, K2 secondKey) {

        ConcurrentHashMap<K2, V> tmp = dataMap.get(firstKey);
        if (tmp == null) {
            return null;
        }

        return tmp.get(secondKey);
    }

    public Collection<V> getAllValues(K1 firstKey) {
        ConcurrentHashMap<K2, V> dataMapTemp = dataMap.get(firstKey);
        return dataMapTemp == null ? null : dataMapTemp.values();
    }

    public Collection<V> getAllValues() {// 获取所有values
        Set<K1> mKs = dataMap.keySet();
        Collection<V> mResult = null;
        if (mKs != null) {
            // Unlike the other getters, this builds a new list, a snapshot of every group's values
            // at the time of the loop.
            mResult = new ArrayList<>();
            for (K1 key : mKs) {
                Collection<V> values = dataMap.get(key).values();
                if (values != null) {
                    mResult.addAll(values);
                }
            }

        }

        return mResult;
    }

    public boolean containsKey(K1 firstKey, K2 secondKey) {

        if (dataMap.containsKey(firstKey)) {
            return dataMap.get(firstKey).containsKey(secondKey);
        }

        return false;
    }

    public boolean containsKey(K1 firstKey) {

        return dataMap.containsKey(firstKey);
    }

    /**
     * Counts entries, not groups: for groups a:{x,y} and b:{z} the result is 3.
     */
    public int size() {

        if (dataMap.size() == 0) {
            return 0;
        }

        int size = 0;
        for (ConcurrentHashMap<K2, V> temp : dataMap.values()) {

            size += temp.size();
        }

        return size;
    }

    public void remove(K1 firstKey) {

        dataMap.remove(firstKey);
    }

    public void remove(K1 firstKey, K2 secondKey) {

        ConcurrentHashMap<K2, V> dataMapTemp = dataMap.get(firstKey);
        if (dataMapTemp != null) {
            dataMapTemp.remove(secondKey);
        }
    }

    public void clear() {

        if (dataMap.size() > 0) {

            // Inner maps are emptied first, so an inner map a caller got from get(k1) is also left
            // empty.
            for (ConcurrentHashMap<K2, V> temp : dataMap.values()) {
                temp.clear();
            }

            dataMap.clear();
        }
    }

}
