/*
 * Caches row views by id in a SparseArray, so each id is looked up with findViewById only once per
 * holder; setText and setDrawable cast the cached view to the type they need.
 */
package x.dating.lib.mcc.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of CommonBaseAdapter. Views are found by id once and kept.
 */
public class MCCViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();

    public MCCViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // An id missing from the row caches null, so it is searched again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: a view of the wrong type fails with ClassCastException in the caller's
        // assignment.
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * A resId of 0 clears the image.
     */
    public void setDrawable(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }
}
