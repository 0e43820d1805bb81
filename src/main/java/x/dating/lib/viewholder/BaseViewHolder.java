package x.dating.lib.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import x.dating.lib.inject.XInject;

/**
 * ViewHolder whose annotated views and click methods are bound from itemView on creation, so
 * subclass constructors can use them right after super(itemView).
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        XInject.getInstance().inject(this, itemView);
    }
}
