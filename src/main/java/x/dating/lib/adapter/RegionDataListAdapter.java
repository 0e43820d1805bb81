/*
 * Binds region entries to a list of text options and highlights the one whose selection string
 * equals the adapter's current selection. Tapping an option stores its selection string, redraws
 * the list so the highlight moves, and hands the region bean to OnRegionPickedListener. The same
 * entry list is given to BaseAdapter and also kept here for binding and counting.
 */
package x.dating.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.XRegionBean;
import x.dating.lib.sortedrecycleview.BaseAdapter;
import x.dating.lib.sortedrecycleview.ItemEntity;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

/**
 * 地区控件的项目适配器
 */

public class RegionDataListAdapter extends BaseAdapter<XRegionBean, RegionDataListAdapter.ItemViewHolder> {
    @XResource
    private int itemRegion;

    /**
     * 选中的选项
     */
    private String selection = "";
    private LayoutInflater mLayoutInflater;
    private List<ItemEntity<XRegionBean>> regionDataList;

    /**
     * 地区选择回调函数
     */
    public interface OnRegionPickedListener {
        void onRegionPicked(XRegionBean picked);
    }

    //callback listener
    private OnRegionPickedListener mListener;

    /**
     * Only stores the value; rows already on screen keep their colour until the next
     * notifyDataSetChanged.
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setListener(OnRegionPickedListener mListener) {
        this.mListener = mListener;
    }

    public RegionDataListAdapter(Context context, List<ItemEntity<XRegionBean>> regionDataList) {
        // The same list object is shared with BaseAdapter and read here by position.
        super(regionDataList);
        this.regionDataList = regionDataList;
        this.mLayoutInflater = LayoutInflater.from(context);
        RInject.getInstance().inject(this);
    }

    @Override
    public RegionDataListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
        View rootView = mLayoutInflater.inflate(itemRegion, viewParent, false);
        return new RegionDataListAdapter.ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RegionDataListAdapter.ItemViewHolder holder, final int position) {
        XRegionBean regionBean = regionDataList.get(position).getValue();
        // Entries with no region value are cleared and left otherwise unbound.
        if (regionBean == null) {
            holder.regionBean = null;
            holder.tvOption.setText("");
            return;
        }
        holder.regionBean = regionBean;
        // Tabs, newlines and carriage returns are stripped from the name, so "New\tYork" is shown
        // as "NewYork".
        holder.tvOption.setText(regionBean.getName().replaceAll("[\\t\\n\\r]", ""));
        // Matching uses the bean's selection string, not its displayed name.
        if (selection.equals(regionBean.getSelection())) {
            holder.tvOption.setTextColor(XVUtils.getColor(R.color.region_text_checked));
        } else {
            holder.tvOption.setTextColor(XVUtils.getColor(R.color.region_text_normal));
        }
    }

    @Override
    public int getItemCount() {
        return regionDataList == null ? 0 : regionDataList.size();
    }

    class ItemViewHolder extends XViewHolder {
        /**
         * Holds the bound bean; it is null for entries without a region value, which makes taps on
         * those rows do nothing.
         */
        public XRegionBean regionBean;

        @XView
        private TextView tvOption;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @XClick(ids = {"tvOption"})
        public void onClick(View v) {
            if (XVUtils.isFastClick()) {
                return;
            }

            // With no listener set, a tap neither changes the selection nor redraws the list.
            if (regionBean == null || mListener == null) {
                return;
            }

            // The selection is updated and redrawn before the callback runs, so the listener sees
            // the list already highlighting the picked region.
            selection = regionBean.getSelection();
            notifyDataSetChanged();
            mListener.onRegionPicked(regionBean);
        }
    }
}
