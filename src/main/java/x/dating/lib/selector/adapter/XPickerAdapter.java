/*
 * Shows the picker's cached key/value entries as RecyclerView rows, with an optional header view
 * at position 0. The constructor fills selectDataSet and excludedDataSet from the given key
 * strings. Binding reads both sets to draw a tick or a state label on each row. A row click in the
 * view holder changes the sets in single-select, multi-select or three-state mode, reports
 * selectDataSet to the listener and redraws every row. Mutex rules from mutexKeysMap drop
 * conflicting picks before a multi-select add, and gold-gated options send users with zero gold to
 * billing instead of selecting.
 */
package x.dating.lib.selector.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x.dating.lib.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.selector.XPicker;
import x.dating.lib.viewholder.BaseViewHolder;

/**
 * 数据选择器内部数据适配器。
 */
public class XPickerAdapter extends RecyclerView.Adapter {

    /**
     * Row layout inflated by onCreateViewHolder; setLayoutResource or the layoutId constructor can
     * replace it.
     */
    @XResource
    private int itemSelectorDialog;
    /**
     * true: 多选
     * false:单选
     */
    private boolean isMultiSelect;
    private Context mContext;
    private XPicker mMustacheBase;
    private List<Map.Entry<String, String>> mustacheDataList;
    private ImageView singleSelectedView;
    private Set<Map.Entry<String, String>> excludedDataSet;
    /**
     * Insertion order is kept, so the listener sees picks in click order; after a single-select
     * click it holds exactly one entry.
     */
    private LinkedHashSet<Map.Entry<String, String>> selectDataSet = new LinkedHashSet<>();
    /**
     * When true, rows show a Normal/Selected/Excluded text label instead of a tick, and
     * multi-select clicks cycle through three states.
     */
    private boolean hasMultiState = false;
    /**
     * In single-select with zero gold, picking any row after selectIndex opens billing instead of
     * selecting it.
     */
    private boolean afterNeedGold = false;
    private List<String> needGoldKeys;

    public Map<String, String> getMutexKeysMap() {
        return mutexKeysMap;
    }

    private boolean isOneToAll = false;
    /**
     * List entry whose mutex rule is "one_to_all", found by setMutexKeysMap;
     * setAutoSelectDefaultOption puts it back when the last multi-select pick is removed.
     */
    private Map.Entry<String, String> overEntry;
    private String mutexKeyForOne = "";

    public Map<String, String> mutexKeysMap;
    public OnRadioDataPickedListener mOnRadioDataPickedListener;
    public OnDismissDialogListener mOnDismissDialogListener;
    private LayoutInflater mLayoutInflater;
    private View headView;
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    /**
     * List index of selectedKeys found by the constructor; it stays -1 when there is no match, so
     * every index passes the afterNeedGold "index > selectIndex" check.
     */
    private int selectIndex = -1;
    private String selectedKeys;
    private int selectMaximum;

    public void setOnDismissDialogListener(OnDismissDialogListener listener) {
        this.mOnDismissDialogListener = listener;
    }

    public void setLayoutResource(int resource) {
        this.itemSelectorDialog = resource;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public XPickerAdapter(Context mContext, XPicker mMustacheBase, boolean hasMultiState, boolean isMultiSelect, String selectedKeys, String excludedStr, boolean afterNeedGold, List<String> needGoldKeys) {
        this.mContext = mContext;
        this.mMustacheBase = mMustacheBase;
        this.mustacheDataList = mMustacheBase.getCacheDataList();
        this.hasMultiState = hasMultiState;
        this.isMultiSelect = isMultiSelect;
        this.selectedKeys = selectedKeys;
        this.afterNeedGold = afterNeedGold;
        this.needGoldKeys = needGoldKeys;
        selectDataSet.clear();
        if (isMultiSelect) {
            // Multi-select lets the picker resolve selectedKeys into a set of entries;
            // single-select treats it as one key and adds it only if the cache map holds that key.
            selectDataSet.addAll(mMustacheBase.getDataSetByKeys(selectedKeys));
        } else {
            if (mMustacheBase.getCacheDataMap().containsKey(selectedKeys)) {
                selectDataSet.add(mMustacheBase.getDataEntryByKey(selectedKeys));
            }
        }

        excludedDataSet = new HashSet<>();
        // In single-select the excluded entry is looked up only when selectedKeys matches a list
        // key, and that position becomes selectIndex; for example, keys a, b, c with selectedKeys
        // "b" give selectIndex 1.
        if (!isMultiSelect) {
            for (int i = 0; i < mustacheDataList.size(); i++) {
                Map.Entry<String, String> entry = mustacheDataList.get(i);
                if (!TextUtils.isEmpty(selectedKeys)) {
                    if (entry.getKey().equals(selectedKeys)) {
                        selectIndex = i;
                        excludedDataSet.add(mMustacheBase.getDataEntryByKey(excludedStr));
                        break;
                    }
                }
            }
        } else {
            excludedDataSet.addAll(mMustacheBase.getDataSetByKeys(excludedStr));
        }
        mLayoutInflater = LayoutInflater.from(mContext);
        RInject.getInstance().inject(this);
    }

    public Set<Map.Entry<String, String>> getExcludedDataSet() {
        return excludedDataSet;
    }

    /**
     * @return 获取已经选中的数据结果
     */
    public Set<Map.Entry<String, String>> getSelectDataSet() {
        return selectDataSet;
    }

    public interface OnRadioDataPickedListener {
        void onRadioDataPicked(Set<Map.Entry<String, String>> selectDataSet);
    }

    public interface OnDismissDialogListener {
        void isDismissDialog(boolean isDismiss, List<String> keys);
    }

    /**
     * Only the first mutex value equal to "one_to_all" is used; the list entry with that key
     * becomes overEntry. A null map just clears mutexKeysMap and leaves overEntry as it was.
     */
    public void setMutexKeysMap(Map<String, String> in_mutexKeysMap) {
        mutexKeysMap = in_mutexKeysMap;
        if (in_mutexKeysMap == null) {
            return;
        }
        for (Map.Entry<String, String> mutexEntry : mutexKeysMap.entrySet()) {
            if (!mutexEntry.getValue().equals("one_to_all")) {
                continue;
            }
            for (Map.Entry<String, String> entry : mustacheDataList) {
                if (mutexEntry.getKey().equals(entry.getKey())) {
                    overEntry = entry;
                    break;
                }
            }
            break;
        }
    }

    public XPickerAdapter(Context context, XPicker mustacheBase, boolean hasMultiState, boolean isMultiSelect) {
        // Empty selected and excluded strings start with nothing picked and nothing excluded.
        this(context, mustacheBase, hasMultiState, isMultiSelect, "", "", false, null);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * @param layoutId 自定义布局
     */
    public XPickerAdapter(Context context, XPicker mustacheBase, boolean hasMultiState, boolean isMultiSelect, int layoutId) {
        this(context, mustacheBase, hasMultiState, isMultiSelect, "", "", false, null);
        itemSelectorDialog = layoutId;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The one headView instance serves as the header row, and it is given full-width layout
        // params.
        if (viewType == TYPE_HEADER) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headView.setLayoutParams(lp);
            return new MustacheDataViewHolder(headView);
        }
        // Inflating with a null parent gives no layout params, so full-width params are set by
        // hand.
        View root = mLayoutInflater.inflate(itemSelectorDialog, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);
        return new MustacheDataViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        boolean showGold = false;
        if (isHeaderView(position)) {
            return;
        }
        // With a header, adapter positions are one ahead of list indexes; for example, position 3
        // maps to list index 2.
        position = haveHeaderView() ? position - 1 : position;
        Map.Entry<String, String> entry = mustacheDataList.get(position);
        MustacheDataViewHolder mViewHolder = (MustacheDataViewHolder) holder;
        mViewHolder.dataEntry = entry;
        String value = entry.getValue();
        // Values take the form "label_flag"; a second segment of "gold" marks a paid option, as in
        // "Ten (G)_gold", which shows the icon and the label "Ten".
        String[] split = value.split("_");
        if (split.length > 1 && "gold".equals(split[1])) {
            mViewHolder.imIcon.setVisibility(View.VISIBLE);
            showGold = true;
        }
        // Without a gold flag, the icon still shows when the key is listed in needGoldKeys.
        if (!showGold) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key) && (needGoldKeys != null && needGoldKeys.size() > 0)) {
                for (String needGoldKey : needGoldKeys) {
                    if (key.equals(needGoldKey)) {
                        showGold = true;
                        break;
                    }
                }
            }
        }
        if (showGold) {
            mViewHolder.imIcon.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.imIcon.setVisibility(View.GONE);
        }
        String option = liveWithNoParenthese(value.split("_")[0]);
        mViewHolder.tvOption.setText(option);
        // Holders are recycled, so strike-through is cleared first; only the excluded branch below
        // adds it back.
        mViewHolder.tvOption.getPaint().setFlags(mViewHolder.tvOption.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        if (!hasMultiState) {
            if (isPicked(entry)) {
                mViewHolder.ivSelected.setVisibility(View.VISIBLE);
                mViewHolder.tvOption.setSelected(true);
            } else {
                mViewHolder.ivSelected.setVisibility(View.INVISIBLE);
                mViewHolder.tvOption.setSelected(false);
            }
        } else {
            if (isPicked(entry)) {
                updateStage(mViewHolder.tvSelectedState, Stage.Selected);
            } else if (excludedDataSet.contains(entry)) {
                mViewHolder.tvOption.getPaint().setFlags(mViewHolder.tvOption.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                updateStage(mViewHolder.tvSelectedState, Stage.Excluded);
            } else {
                updateStage(mViewHolder.tvSelectedState, Stage.Normal);
            }
        }

        // Keeps the tick view of the initially selected key so the first single-select click can
        // hide it.
        if (!isMultiSelect && entry.getKey().equals(selectedKeys)) {
            singleSelectedView = mViewHolder.ivSelected;
        }

    }

    /**
     * Matches the whole entry first. In single-select it falls back to a key-only match, because a
     * click stores a SimpleEntry whose value is trimmed to its first segment and so does not equal
     * a list entry such as "x_gold".
     */
    private boolean isPicked(Map.Entry<String, String> entry) {
        if (selectDataSet.contains(entry)) {
            return true;
        }
        if (!isMultiSelect) {
            for (Map.Entry<String, String> picked : selectDataSet) {
                if (TextUtils.equals(picked.getKey(), entry.getKey())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first "(G)" and the first "(O)", then collapses whitespace runs; for example,
     * "Ten (G) miles" becomes "Ten  miles" and then "Ten miles".
     */
    private String liveWithNoParenthese(String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        String regex = "\\(G\\)";
        String regex2 = "\\(O\\)";
        return original.replaceFirst(regex, "").replaceFirst(regex2, "").replaceAll("\\s{2,}", " ");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, and the header adds one.
        int size = mustacheDataList == null ? 0 : mustacheDataList.size();
        if (headView != null) {
            ++size;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    private boolean haveHeaderView() {
        return headView != null;
    }

    private boolean isHeaderView(int position) {
        return (haveHeaderView() && position == 0);
    }


    /**
     * Each state pairs a label string resource with a colour resource; updateStage applies both to
     * the state TextView.
     */
    protected enum Stage {
        Normal(R.string.label_no_preference, R.color.mustache_data_option_state_normal),
        Selected(R.string.mustache_dialog_item_state_selected, R.color.mustache_data_option_state_selected),
        Excluded(R.string.mustache_dialog_item_state_excluded, R.color.mustache_data_option_state_excluded);
        final int promptMessage;
        final int promptTextColor;

        Stage(int message, int color) {
            this.promptMessage = message;
            this.promptTextColor = color;
        }
    }

    private void updateStage(TextView textView, Stage stage) {
        textView.setText(stage.promptMessage);
        textView.setTextColor(ContextCompat.getColor(mContext, stage.promptTextColor));
    }

    public void setSelectMaximum(int selectMaximum) {
        this.selectMaximum = selectMaximum;
    }

    /**
     * Holds the views of one row plus the entry last bound to it; clicks act on that entry and
     * then redraw the whole list.
     */
    class MustacheDataViewHolder extends BaseViewHolder {

        @XView(id = "ivSelected")
        public ImageView ivSelected;
        @XView(id = "tvOption")
        public TextView tvOption;
        @XView(id = "tvSelectedState")
        private TextView tvSelectedState;
        @XView(id = "imIcon")
        public ImageView imIcon;
        //点击item事件时使用
        public Map.Entry<String, String> dataEntry;

        public MustacheDataViewHolder(View itemView) {
            super(itemView);
            // In three-state mode the tick is hidden and the label starts at the default text; the
            // null checks let a header view that lacks these views pass.
            if (hasMultiState && ivSelected != null && tvSelectedState != null) {
                ivSelected.setVisibility(View.GONE);
                tvSelectedState.setVisibility(View.VISIBLE);
                tvSelectedState.setText(R.string.label_no_preference);
            }
        }

        @XClick(ids = {"lnlRootView"})
        public void onOptionSelect(View view) {
            // An entry with an empty key only reports the current selection; the early return also
            // skips the redraw.
            if (TextUtils.isEmpty(dataEntry.getKey())) {
                if (mOnRadioDataPickedListener != null) {
                    mOnRadioDataPickedListener.onRadioDataPicked(selectDataSet);
                }
                return;
            }
            if (!isMultiSelect) {
                // Zero gold with afterNeedGold blocks any row after the initial selection: billing
                // opens and the dismiss listener gets an empty key list.
                if (afterNeedGold && XApp.getInstance().getCachedUser().getGold() == 0) {
                    int index = mustacheDataList.indexOf(dataEntry);
                    if (index != -1 && index > selectIndex) {
                        Bundle bundle = new Bundle();
                        RouteX.getInstance().make(mContext).build("BillingActivity").with(bundle).navigation();
                        if (mOnDismissDialogListener != null) {
                            mOnDismissDialogListener.isDismissDialog(afterNeedGold, new ArrayList<String>());
                        }
                        return;
                    }
                }
                // Zero gold also blocks any key in needGoldKeys; here the dismiss listener gets
                // needGoldKeys itself.
                if (needGoldKeys != null && needGoldKeys.size() > 0) {
                    if (XApp.getInstance().getCachedUser().getGold() == 0) {
                        for (String key : needGoldKeys) {
                            if (dataEntry.getKey().equals(key)) {
                                Bundle bundle = new Bundle();
                                RouteX.getInstance().make(mContext).build("BillingActivity").with(bundle).navigation();
                                if (mOnDismissDialogListener != null) {
                                    mOnDismissDialogListener.isDismissDialog(afterNeedGold, needGoldKeys);
                                }
                                return;

                            }
                        }
                    }
                }
                // Single-select replaces the pick: the previous tick is hidden, this row's tick
                // becomes the remembered one, and the stored value is the label segment only.
                selectDataSet.clear();
                if (singleSelectedView != null) {
                    singleSelectedView.setVisibility(View.INVISIBLE);
                }
                ivSelected.setVisibility(View.VISIBLE);
                singleSelectedView = ivSelected;
                //进入此处, 必是 单选
                selectDataSet.add(new AbstractMap.SimpleEntry<>(dataEntry.getKey(), dataEntry.getValue().split("_")[0]));

                if (mOnRadioDataPickedListener != null) {
                    mOnRadioDataPickedListener.onRadioDataPicked(selectDataSet);
                }

            } else {
                // Plain multi-select toggles the clicked entry in or out of selectDataSet.
                if (!hasMultiState) {
                    if (selectDataSet.contains(dataEntry)) {
                        selectDataSet.remove(dataEntry);
                        ivSelected.setVisibility(View.INVISIBLE);
                        // Removing a pick may bring back the one_to_all default entry.
                        setAutoSelectDefaultOption(dataEntry);
                    } else {
                        //做 互斥处理
                        doMutex();
                        // A selectMaximum of 0 means no cap; otherwise the add happens only below
                        // the cap. doMutex has already run, so a removal there can make room; for
                        // example, with a cap of 3 and 3 picks, the click is ignored unless a
                        // mutex removed one.
                        if (selectMaximum == 0 ||
                                (selectMaximum != 0 && selectDataSet.size() < selectMaximum)) {
                            selectDataSet.add(dataEntry);
                            ivSelected.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Three-state cycle for each row: normal to selected, selected to excluded,
                    // excluded back to normal.
                    if (!selectDataSet.contains(dataEntry) && !excludedDataSet.contains(dataEntry)) {
                        selectDataSet.add(dataEntry);
                    } else if (selectDataSet.contains(dataEntry)) {
                        selectDataSet.remove(dataEntry);
                        excludedDataSet.add(dataEntry);
                    } else if (excludedDataSet.contains(dataEntry)) {
                        excludedDataSet.remove(dataEntry);
                    }
                }
                if (mOnRadioDataPickedListener != null) {
                    mOnRadioDataPickedListener.onRadioDataPicked(selectDataSet);
                }
            }
            // A full redraw is needed because mutex removals and the previous tick touch rows
            // other than the clicked one.
            notifyDataSetChanged();
        }

        /**
         * Does nothing without a one_to_all entry, or while other picks remain; overEntry is added
         * only when the set has become empty.
         */
        private void setAutoSelectDefaultOption(Map.Entry<String, String> dataEntry) {
            if (overEntry == null) {
                return;
            } else if (selectDataSet.size() > 1) {
                //如果 除此之外, 还有选中项目, 则 不自动选中
                return;
            }
            //以下情况, 自动选中默认项
            ivSelected.setVisibility(View.VISIBLE);
            if (selectDataSet.size() == 0) {
                selectDataSet.add(overEntry);
            }
        }

        /**
         * mutexKeysMap maps a key either to "one_to_all" or to a string of keys it excludes; this
         * drops picks that clash with dataEntry before it is added.
         */
        private void doMutex() {
            if (mutexKeysMap == null) {
                return;
            }
            for (Map.Entry<String, String> entry : mutexKeysMap.entrySet()) {
                if (entry.getValue().equals("one_to_all")) {
                    isOneToAll = true;
                    mutexKeyForOne = entry.getKey();
                    break;
                }
            }
            // When the clicked key has a rule, "one_to_all" clears every pick; otherwise the
            // entries for the listed keys are removed.
            if (mutexKeysMap.containsKey(dataEntry.getKey())) {
                String mutexKeys = mutexKeysMap.get(dataEntry.getKey());
                if (mutexKeys.equals("one_to_all")) {
                    isOneToAll = true;
                    mutexKeyForOne = dataEntry.getKey();
                    selectDataSet.clear();
                } else {
                    Set<Map.Entry<String, String>> entrySet = mMustacheBase.getDataSetByKeys(mutexKeys);
                    if (entrySet == null || entrySet.size() < 0) {
                        return;
                    }
                    selectDataSet.removeAll(entrySet);
                }
            } else {
                // When the clicked key has no rule, it removes the exclusive one_to_all pick if
                // such a rule exists. Otherwise it removes the first entry of any key whose list
                // names the clicked key.
                if (isOneToAll) {
                    selectDataSet.remove(mMustacheBase.getDataSetByKeys(mutexKeyForOne).iterator().next());
                } else {
                    for (Map.Entry<String, String> mutexEntry : mutexKeysMap.entrySet()) {
                        // Wrapping both sides in commas matches whole keys only; for example, the
                        // value "2,10" becomes ",2,10,", which does not contain ",1,".
                        if (("," + mutexEntry.getValue() + ",").contains("," + dataEntry.getKey() + ",")) {
                            selectDataSet.remove(mMustacheBase.getDataSetByKeys(mutexEntry.getKey()).iterator().next());
                        }
                    }
                }
            }
        }
    }
}
