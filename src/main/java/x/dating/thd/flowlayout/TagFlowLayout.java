package x.dating.thd.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * FlowLayout of tags from a TagAdapter. Tapping a tag selects or unselects it (a selected tag view
 * is setSelected(true), so its drawables use state_selected) and reports the selected positions.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private TagAdapter mTagAdapter;
    /** Most tags selected at once; -1 for no limit. With 1, tapping another tag moves the selection. */
    private int mSelectedMax = -1;
    private Set<Integer> mSelectedView = new HashSet<>();
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        adapter.mLayout = this;
        onChanged();
    }

    /**
     * Rebuilds the tags from the adapter; the selection goes back to the adapter's selected list.
     */
    public void onChanged() {
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(v, position);
                }
            });
            addView(tagView);
        }
        for (Object position : mTagAdapter.getSelectedList()) {
            int pos = (Integer) position;
            getChildAt(pos).setSelected(true);
            mSelectedView.add(pos);
        }
    }

    private void doSelect(View tagView, int position) {
        if (tagView.isSelected()) {
            tagView.setSelected(false);
            mSelectedView.remove(position);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            int pre = mSelectedView.iterator().next();
            getChildAt(pre).setSelected(false);
            mSelectedView.clear();
            tagView.setSelected(true);
            mSelectedView.add(position);
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            return;
        } else {
            tagView.setSelected(true);
            mSelectedView.add(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }
}
