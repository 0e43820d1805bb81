/*
 * Binds this holder's annotated members to views inside the item view through XInject at creation.
 */
package x.dating.lib.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import x.dating.lib.inject.XInject;

public class XViewHolder extends RecyclerView.ViewHolder {

    public XViewHolder(View itemView) {
        super(itemView);
        XInject.getInstance().inject(this, itemView);
    }
}
