/*
 * Backs a list of gender options drawn from XPickerM, taking the match-gender list when isMatches
 * is set and the plain gender list otherwise. Each row shows an icon and a label that reflect
 * whether its key is in selectedSet. Tapping a row toggles its key in that set in single or
 * multiple selection mode, redraws the list, and reports the whole selection to the listener as
 * the sum of the selected keys. The set is kept by reference, so the caller sees every change the
 * adapter makes, and setSelectedSet replaces it. Resource ids are filled in by RInject in the
 * constructor, and each row holder's views by XInject.
 */
package x.dating.basic.sign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Set;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;

public class GenderListAdapter extends BaseAdapter {

    protected Set<String> selectedSet;

    protected List<Map.Entry<String, String>> mGenderList;
    protected LayoutInflater mLayoutInflater;

    @XResource
    protected int itemGender;

    @XResource(type = "drawable")
    protected int icManNormal;
    @XResource(type = "drawable")
    protected int icManSelected;
    @XResource(type = "drawable")
    protected int icWomanNormal;
    @XResource(type = "drawable")
    protected int icWomanSelected;
    @XResource(type = "drawable")
    protected int icCoupleNormal;
    @XResource(type = "drawable")
    protected int icCoupleSelected;

    /**
     * These are field initializers, so they run before the constructor body, which needs them to
     * choose the list.
     */
    protected XPickerM.MustacheGender gender = XPickerM.getInstance().getGender();
    protected XPickerM.MustacheMatchGender matchGender = XPickerM.getInstance().getMatchGender();

    private Context mContext;
    protected OnItemClickListener mListener;
    private boolean isMultiple;

    public void setSelectedSet(Set<String> selectedSet) {
        this.selectedSet = selectedSet;
    }

    public GenderListAdapter(Context mContext, Set<String> selectedSet, boolean isMatches, boolean multiple) {
        this.mContext = mContext;
        this.selectedSet = selectedSet;
        this.isMultiple = multiple;
        this.mGenderList = isMatches ? matchGender.getCacheDataList() : gender.getCacheDataList();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Injection has to happen before any getView call, because itemGender and the drawable ids
        // stay 0 until it runs.
        RInject.getInstance().inject(this);
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return mGenderList.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return mGenderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GenderHolder holder;
        // A holder is created once per inflated row and reused when the row is recycled, so
        // position is rewritten on every bind to let the click handler read the row currently
        // shown.
        if (view == null) {
            view = mLayoutInflater.inflate(itemGender, null);
            holder = new GenderHolder(view);
            view.setTag(holder);
        } else {
            holder = (GenderHolder) view.getTag();
        }
        holder.position = position;
        Map.Entry<String, String> entry = mGenderList.get(position);
        setChecked(holder.ivOption, entry.getKey());
        holder.tvOption.setText(entry.getValue());
        holder.tvOption.setSelected(selectedSet.contains(entry.getKey()));
        return view;
    }

    /**
     * The icon follows the key's category as judged by the gender helper, even for the match list:
     * a male key gets the man icon, a female key the woman icon, any other key the couple icon,
     * each in its selected form when the key is in selectedSet.
     */
    protected void setChecked(ImageView iv, String key) {
        if (selectedSet.contains(key)) {
            if (gender.isMale(key)) {
                iv.setImageResource(icManSelected);
            } else if (gender.isFemale(key)) {
                iv.setImageResource(icWomanSelected);
            } else {
                iv.setImageResource(icCoupleSelected);
            }
        } else {
            if (gender.isMale(key)) {
                iv.setImageResource(icManNormal);
            } else if (gender.isFemale(key)) {
                iv.setImageResource(icWomanNormal);
            } else {
                iv.setImageResource(icCoupleNormal);
            }
        }
    }

    class GenderHolder {

        @XView
        public ImageView ivOption;

        @XView
        public TextView tvOption;

        public int position;

        GenderHolder(View itemView) {
            XInject.getInstance().inject(this, itemView);
        }

        @XClick(ids = "flGender")
        public void onClickEvent(View view) {
            if (XVUtils.isFastClick()) {
                return;
            }
            // Without a listener a tap changes nothing, not even the selection.
            if (null != mListener) {
                Map.Entry<String, String> item = mGenderList.get(position);
                String key = item.getKey();
                // Tapping a key that is already selected removes it in either mode, so single mode
                // can end with an empty selection.
                if (selectedSet.contains(key)) {
                    selectedSet.remove(key);
                } else {
                    if (isMultiple) {
                        selectedSet.add(key);
                    } else {
                        // In single mode the previous choice is cleared first, so at most one key
                        // remains selected.
                        selectedSet.clear();
                        selectedSet.add(key);
                    }
                }
                notifyDataSetChanged();

                // The selected keys are parsed as integers and summed, for example keys "1" and
                // "2" give "3" and an empty set gives "0"; a non-numeric key makes parseInt throw
                // NumberFormatException.
                int selectedValue = 0;
                for (String v : selectedSet) {
                    if (!TextUtils.isEmpty(v)) {
                        selectedValue = selectedValue + Integer.parseInt(v);
                    }
                }
                mListener.onItemClick("" + selectedValue);
            }
        }
    }

    /**
     * The callback receives the summed selection as a decimal string.
     */
    public interface OnItemClickListener {
        void onItemClick(String tags);
    }
}
