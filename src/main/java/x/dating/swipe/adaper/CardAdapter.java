/*
 * Holds the card items in list order and lets each item build its own view, then attaches a click
 * listener that reports the item and the clicked view. appendItems and remove each call
 * notifyDataSetChanged, so the attached view refreshes after every change.
 */
package x.dating.swipe.adaper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.stackcards.model.BaseCardItem;

/**
 * 首页卡片的 Adapter，第 0 项是最上面的卡片
 */
public class CardAdapter extends BaseAdapter {

    private List<BaseCardItem> mItems = new ArrayList<>();
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void appendItems(List<BaseCardItem> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns null when there is no item at that position.
     */
    public BaseCardItem get(int position) {
        // Out-of-range positions give null instead of an exception, and getItem uses this; remove
        // and getView index the list directly.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public BaseCardItem remove(int position) {
        // Later items move down one place, so their positions and ids change.
        BaseCardItem item = mItems.remove(position);
        notifyDataSetChanged();
        return item;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public BaseCardItem getItem(int position) {
        return get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item after a remove.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseCardItem item = mItems.get(position);
        // The item decides whether to reuse convertView; the click listener is set again on every
        // call, so a recycled view reports its current item.
        View view = item.getView(convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the views were built still
                // receives the clicks.
                if (mListener != null) {
                    mListener.onItemClick(item, v);
                }
            }
        });
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseCardItem item, View view);
    }
}
