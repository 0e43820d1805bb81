/*
 * Lists report reasons as key/value entries taken from a cache held by XPickerM. Each value is
 * shown as an option, and the one whose key equals the current selection gets the accent colour
 * and a visible check icon. Tapping a row records that entry's key, redraws the list and passes
 * the key and value to OnReasonPickedListener.
 */
package x.dating.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

/**
 * 举报原因列表的适配器
 */

public class ReportReasonListAdapter extends RecyclerView.Adapter {
    /**
     * Layout id filled in by RInject in the constructor, before any row is inflated.
     */
    @XResource
    public int itemSelectorDialog;

    //当前选择的KEY
    private String selection = "";
    /**
     * Fetched once, when the adapter is created; getItemCount treats a null list as empty.
     */
    private List<Map.Entry<String, String>> dataList = XPickerM.getInstance().getReportReason().getCacheDataList();
    private LayoutInflater mLayoutInflater;

    /**
     * Only stores the key; visible rows update at the next notifyDataSetChanged.
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * 回调函数
     */
    public interface OnReasonPickedListener {
        void onReasonPicked(String key, String value);
    }

    private OnReasonPickedListener mListener;

    public void setListener(OnReasonPickedListener mListener) {
        this.mListener = mListener;
    }

    public ReportReasonListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
        View rootView = mLayoutInflater.inflate(itemSelectorDialog, viewParent, false);
        return new ReportReasonListAdapter.ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ReportReasonListAdapter.ItemViewHolder holder = (ReportReasonListAdapter.ItemViewHolder) viewHolder;
        Map.Entry<String, String> entry = dataList.get(position);
        holder.dataEntry = entry;

        //初始化holder
        holder.tvOption.setText(entry.getValue());
        // With selection "b" and entries keyed "a", "b" and "c", only row "b" gets the accent
        // colour and check. The other rows use the secondary colour, and their check is GONE so it
        // takes no space.
        if (selection.equals(entry.getKey())) {
            holder.tvOption.setTextColor(XVUtils.getColor(R.color.colorAccent));
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvOption.setTextColor(XVUtils.getColor(R.color.textSecondary));
            holder.ivSelected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ItemViewHolder extends XViewHolder {
        public Map.Entry<String, String> dataEntry;

        @XView(id = "tvOption")
        public TextView tvOption;

        @XView(id = "ivSelected")
        public ImageView ivSelected;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The whole row responds to taps, not just the text.
         */
        @XClick(ids = {"lnlRootView"})
        public void onClick(View v) {
            if (XVUtils.isFastClick()) return;

            //点击项目事件
            if (mListener == null) return;
            // The selection is set and the list redrawn before the listener is told, so the check
            // has already moved when the callback runs.
            selection = dataEntry.getKey();
            notifyDataSetChanged();
            mListener.onReasonPicked(dataEntry.getKey(), dataEntry.getValue());
        }
    }
}
