package x.dating.lib.mcc.adapter.interfaces;

import x.dating.lib.mcc.adapter.MCCViewHolder;

/**
 * Tap on a row of a CommonBaseAdapter, with the row's item and position.
 */
public interface OnItemClickListener<T> {
    void onItemClick(MCCViewHolder holder, T data, int position);
}
