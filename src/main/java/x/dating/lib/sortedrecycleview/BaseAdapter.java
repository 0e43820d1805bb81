package x.dating.lib.sortedrecycleview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over rows that are already ordered by group. The list is held, not copied, so the
 * caller may clear and refill it and then call notifyDataSetChanged.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<ItemEntity<T>> mDataList;

    public BaseAdapter(List<ItemEntity<T>> dataList) {
        this.mDataList = dataList;
    }

    public String getSortLetters(int position) {
        return mDataList.get(position).getSortLetters();
    }

    /**
     * Position of the first row whose sort letter equals the given one (case ignored), or -1 when
     * no row has it.
     */
    public int getSortLettersFirstPosition(String letters) {
        if (mDataList == null) {
            return -1;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            if (letters.equalsIgnoreCase(mDataList.get(i).getSortLetters())) {
                return i;
            }
        }
        return -1;
    }
}
