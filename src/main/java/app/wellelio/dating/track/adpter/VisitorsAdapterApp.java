/*
 * Visitors list adapter that shows avatars only for status 1 and adds a status tag to each row.
 * After the base binding, a status other than 0 or 1 replaces the username with an unavailable
 * label. The tag shows pending for 0, blocked for 2 and removed for 3 or 4; status 1 hides it.
 */
package app.wellelio.dating.track.adpter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.wellelio.dating.R;

import java.util.List;

import x.dating.api.response.GetVisitorsRes;
import x.dating.lib.inject.XView;
import x.dating.track.adapter.VisitorsAdapter;

public class VisitorsAdapterApp extends VisitorsAdapter {

    public VisitorsAdapterApp(Context context, List<GetVisitorsRes.VisitorBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected ItemViewHolder makeViewHolder(View view) {
        // Supplying the subclass holder is what lets onBindViewHolder cast to it and reach tvTag.
        return new ItemViewHolderApp(view);
    }

    @Override
    protected boolean showAvatar(GetVisitorsRes.VisitorBean profile) {
        return profile.getStatus() == 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder outHolder, int position) {
        super.onBindViewHolder(outHolder, position);

        ItemViewHolderApp holder = (ItemViewHolderApp) outHolder;
        GetVisitorsRes.VisitorBean visitorBean = dataList.get(position);
        // A null item keeps only what the base binding did.
        if (visitorBean == null)
            return;

        int status = visitorBean.getStatus();
        if (status != 1 && status != 0) {
            holder.tvUsername.setText(R.string.label_unavailable);
        }

        // Any status other than 1, e.g. 5, shows the tag; for codes with no branch below its text
        // is not set here.
        holder.tvTag.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
        if (status == 0) {
            holder.tvTag.setText(R.string.label_pending);
        } else if (status == 2) {
            holder.tvTag.setText(R.string.label_blocked);
        } else if (status == 3
                || status == 4) {
            holder.tvTag.setText(R.string.label_removed);
        }
    }

    public class ItemViewHolderApp extends ItemViewHolder {
        @XView
        public TextView tvTag;

        public ItemViewHolderApp(View v) {
            super(v);
        }
    }

}
