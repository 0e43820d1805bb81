/*
 * Base RecyclerView adapter: subclasses supply the row layout and a convert method that fills a
 * row. onCreateViewHolder inflates rows into MCCViewHolders, onBindViewHolder passes each item to
 * convert and attaches a click listener that forwards to the OnItemClickListener.
 */
package x.dating.lib.mcc.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import x.dating.lib.mcc.adapter.MCCViewHolder;
import x.dating.lib.mcc.adapter.interfaces.OnItemClickListener;

/**
 * One row per item of the list, each inflated from getItemLayoutId() and filled by convert.
 */
public abstract class CommonBaseAdapter<T> extends RecyclerView.Adapter<MCCViewHolder> {

    protected Context mContext;
    protected List<T> mDatas;
    /**
     * May be null, in which case row taps do nothing.
     */
    private OnItemClickListener<T> mItemClickListener;

    /**
     * The list is used as is, not copied. No header row is added: the callers pass useHeader
     * false.
     */
    public CommonBaseAdapter(Context context, List<T> datas, boolean useHeader) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public MCCViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout params from the row layout while
        // leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(getItemLayoutId(), parent, false);
        return new MCCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MCCViewHolder holder, int position) {
        final T item = mDatas.get(position);
        convert(holder, item, position);
        // Set again on every bind so the listener holds the item now in this row; the item
        // listener is read at click time, so setting it after binding still works.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // The item is the one captured at bind time, while the position is read at
                    // click time and can differ if the list changed since.
                    mItemClickListener.onItemClick(holder, item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    protected abstract void convert(MCCViewHolder holder, T item, int position);

    protected abstract int getItemLayoutId();
}
