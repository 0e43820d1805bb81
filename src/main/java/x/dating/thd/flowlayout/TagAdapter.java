package x.dating.thd.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Makes the tag views of a TagFlowLayout from a list, and holds the positions shown selected when
 * the layout (re)builds its tags.
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private Set<Integer> mSelectedList = new HashSet<>();
    /** The layout showing this adapter, told when the selected list changes. */
    TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    /**
     * Sets the positions shown selected and rebuilds the layout's tags with them.
     */
    public void setSelectedList(Set<Integer> selectedList) {
        mSelectedList.clear();
        if (selectedList != null) {
            mSelectedList.addAll(selectedList);
        }
        if (mLayout != null) {
            mLayout.onChanged();
        }
    }

    Set<Integer> getSelectedList() {
        return mSelectedList;
    }

    int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
