/*
 * Bottom-anchored DialogFragment that shows an XPicker's cached key/value list in a RecyclerView
 * and reports the chosen entries through public listener fields. A getInstance overload packs the
 * options into the argument Bundle. onCreateView injects resources and views, onViewCreated reads
 * the arguments and builds the XPickerAdapter, and onStart sizes the window and scrolls to the
 * first selected or default row. A single-select radio pick commits at once, while multi-select
 * commits through btnSave. setTitle2Content, setSelectMaximum and mutexKeysMap are read in
 * onViewCreated, so they only take effect when set before the view is created.
 */
package x.dating.lib.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.adapter.XPickerAdapter;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.listener.OnMultiStatePickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;

/**
 * Implements OnDismissDialogListener so the adapter can close the dialog through isDismissDialog.
 */
public class XPickerDialog extends DialogFragment implements XPickerAdapter.OnDismissDialogListener {

    @XView(id = "lnlContent")
    private ViewGroup lnlContent;

    @XView(id = "tvTitle")
    private TextView tvTitle;

    @XView
    private TextView tvSubtitle, tvSave;

    @XView
    private View vTitleDivider;

    // Constants
    public static final String ARG_TITLE = "arg_title",
            ARG_MUSTACHE_DATA = "arg_mustache_data", ARG_HAS_MULTI_STATE = "arg_has_multi_state",
            ARG_IS_MULTI_SELECT = "arg_is_multi_select", ARG_SELECTED_KEYS = "arg_selected_keys",
            ARG_HAS_PREVIOUS_STATE = "arg_has_previous_state", ARG_HAS_NEXT_STATE = "arg_has_next_state",
            ARG_EXCLUDED_KEYS = "arg_excluded_keys", ARG_IS_LIVING_WITH = "age_is_living_with",
            ARG_AFTER_NEED_GOLD = "arg_after_need_gold",
            ARG_NEED_GOLD_KEYS = "arg_need_gold_keys";

    // RecyclerView
    @XView(id = "rvDataList")
    private RecyclerView rvDataList;
    private XPickerAdapter mMustacheDataAdapter;
    LinearLayoutManager mLayoutManager;

    private Context mContext;
    private XPicker mMustacheBase;
    private String title, selectedKeys;
    private boolean isMultiSelect = false;
    /**
     * Read only in onDataPicked: when false, a commit with an empty or null selected set and an
     * empty or null excluded set is ignored and the dialog stays open.
     */
    public boolean isCancelable = true;
    @XView(id = "ivCancel")
    private TextView ivCancel;
    /**
     * List background used in single-select mode; multi-select uses plain white instead.
     */
    @XResource(type = "drawable")
    public int shapeSelectorContentBg;
    private boolean hasMultiState = false, hasPrevious = false, hasNext = false;
    private boolean afterNeedGold = false;
    private List<String> needGoldKeys = null;
    private String excludedKeys = "";
    private int selectMaximum;
    private String title2Content;
    @XResource
    public int itemSelectorDialog;//显示布局
    @XResource
    private int dialogSelectorHeader;
    @XResource
    private int dialogSelectorChoose;

    /**
     * Stores this class's dialogHeight; onStart sizes the window from the picker's own
     * dialogHeight, not from this field.
     */
    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public void setLayoutRes(int layout) {
        this.itemSelectorDialog = layout;
    }

    @XView
    private TextView btnSave;
    @XView
    private View vDivider;

    /**
     * Title bar height in dp, subtracted from half the window height when scrolling the selected
     * row into view.
     */
    private int MUSTACHEDATAPICKDIALOGTITLE_HEIGHT = 50;
    /**
     * Defaults to two thirds of the screen height, computed once when the instance is created.
     */
    public int dialogHeight = XVUtils.getScreenHeight() * 2 / 3;
    /**
     * Row index of the picker's defaultKey, the scroll target used when no selected key gives a
     * positive index.
     */
    private int DefaultPostion;

    /**
     * -1 means the initial scroll has not been computed yet; setSelected only works while this
     * holds -1.
     */
    private int firstSelectedIndex = -1;

    /**
     * Main factory: every other overload delegates here, and all values travel in the argument
     * Bundle so they can be read again in onViewCreated.
     */
    public static XPickerDialog getInstance(XPicker XPicker, String title,
                                            boolean isMultiSelect, String selectedKeys, boolean hasMultiState,
                                            String excludedKeys, boolean hasPreviousState, boolean hasNextState,
                                            boolean afterNeedGold, List<String> needGoldValues) {
        XPickerDialog instance = new XPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MUSTACHE_DATA, XPicker);
        bundle.putString(ARG_TITLE, title);
        bundle.putBoolean(ARG_IS_MULTI_SELECT, isMultiSelect);
        bundle.putString(ARG_SELECTED_KEYS, selectedKeys);
        bundle.putBoolean(ARG_HAS_MULTI_STATE, hasMultiState);
        bundle.putString(ARG_EXCLUDED_KEYS, excludedKeys);
        bundle.putBoolean(ARG_HAS_PREVIOUS_STATE, hasPreviousState);
        bundle.putBoolean(ARG_HAS_NEXT_STATE, hasNextState);
        bundle.putBoolean(ARG_AFTER_NEED_GOLD, afterNeedGold);
        // An empty or null list leaves the key out entirely, so needGoldKeys stays null rather
        // than becoming an empty list.
        if (needGoldValues != null && needGoldValues.size() > 0) {
            bundle.putStringArrayList(ARG_NEED_GOLD_KEYS,
                    new ArrayList<String>(needGoldValues));
        }
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Same as the main factory with hasMultiState false and an empty excludedKeys string.
     */
    public static XPickerDialog getInstance(XPicker XPicker,
                                            String title, boolean isMultiSelect, String selectedKeys,
                                            boolean hasPreviousState, boolean hasNextState,
                                            boolean afterNeedGold, List<String> needGoldValues) {
        return getInstance(XPicker, title, isMultiSelect,
                selectedKeys, false, "", hasPreviousState,
                hasNextState, afterNeedGold, needGoldValues);
    }

    /**
     * Same as the previous overload but with no gold-gated keys.
     */
    public static XPickerDialog getInstance(XPicker XPicker,
                                            String title, boolean isMultiSelect, String selectedKeys,
                                            boolean hasPreviousState, boolean hasNextState, boolean afterNeedGold) {
        return getInstance(XPicker, title, isMultiSelect, selectedKeys,
                false, "", hasPreviousState, hasNextState,
                afterNeedGold, null);
    }

    /**
     * Variant with an empty title and no previous or next state or gold options, but with
     * multi-state and excluded keys configurable.
     */
    public static XPickerDialog getInstance(XPicker XPicker,
                                            boolean isMultiSelect, String selectedKeys, boolean hasMultiState,
                                            String excludedKeys) {
        return getInstance(XPicker, "", isMultiSelect,
                selectedKeys, hasMultiState, excludedKeys,
                false, false, false, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the theme is in place before the dialog window is built.
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getContext();
        // Remove title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Touching outside cancels only in single-select mode; with no arguments at all it also
        // cancels.
        getDialog().setCanceledOnTouchOutside(!(getArguments() != null
                && getArguments().getBoolean(ARG_IS_MULTI_SELECT)));
        // Resource injection runs before the inflate, which reads the @XResource field
        // dialogSelectorChoose; XInject then receives the inflated layout, and onViewCreated uses
        // the bound @XView fields.
        RInject.getInstance().inject(this);
        View layout = inflater.inflate(dialogSelectorChoose, container);
        XInject.getInstance().inject(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reset so each newly created view gets one fresh initial scroll in onStart.
        firstSelectedIndex = -1;
        if (getArguments() != null) {
            // If the picker cannot be read back from the Bundle, the method returns before any
            // view or adapter is set up.
            try {
                mMustacheBase = (XPicker) getArguments()
                        .getSerializable(ARG_MUSTACHE_DATA);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            title = getArguments().getString(ARG_TITLE);
            isMultiSelect = getArguments().getBoolean(ARG_IS_MULTI_SELECT);
            selectedKeys = getArguments().getString(ARG_SELECTED_KEYS);
            hasMultiState = getArguments().getBoolean(ARG_HAS_MULTI_STATE);
            excludedKeys = getArguments().getString(ARG_EXCLUDED_KEYS);
            hasPrevious = getArguments().getBoolean(ARG_HAS_PREVIOUS_STATE);
            hasNext = getArguments().getBoolean(ARG_HAS_NEXT_STATE);
            afterNeedGold = getArguments().getBoolean(ARG_AFTER_NEED_GOLD);
            if (getArguments().getStringArrayList(ARG_NEED_GOLD_KEYS) != null) {
                needGoldKeys = getArguments().getStringArrayList(
                        ARG_NEED_GOLD_KEYS);
            }
        }
        // Mode argument is 1 for multi-select and 2 for single-select, the same values setSelected
        // passes.
        DefaultPostion = mMustacheBase.getFirstSelectedIndex(
                mMustacheBase.defaultKey, isMultiSelect ? 1 : 2);
        tvTitle.setText(title);
        if (btnSave != null) {
            btnSave.setVisibility(isMultiSelect ? View.VISIBLE: View.GONE);
        }
        // Multi-select shows a white list with the save button and divider visible; single-select
        // hides both and uses shapeSelectorContentBg.
        rvDataList.setBackgroundResource(isMultiSelect ? R.color.color_white : shapeSelectorContentBg);
        if (vDivider != null) {
            vDivider.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
        }
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDataList.setLayoutManager(mLayoutManager);
        mMustacheDataAdapter = new XPickerAdapter(mContext, mMustacheBase,
                hasMultiState, isMultiSelect, selectedKeys, excludedKeys,
                afterNeedGold, needGoldKeys);

        mMustacheDataAdapter.setLayoutResource(mMustacheBase.layoutRes);

        mMustacheDataAdapter.setOnDismissDialogListener(this);
        // Cached list kept only for onStart's row count check.
        mData = mMustacheBase.getCacheDataList();
        // Must be set on the dialog before this point; a later assignment never reaches the
        // adapter.
        mMustacheDataAdapter.setMutexKeysMap(mutexKeysMap);
        mMustacheDataAdapter.mOnRadioDataPickedListener = new XPickerAdapter.OnRadioDataPickedListener() {

            @Override
            public void onRadioDataPicked(Set<Map.Entry<String, String>> selectedData) {
                // Only single-select reacts: a non-empty pick commits immediately and an empty one
                // just closes the dialog. Multi-select waits for btnSave.
                if (!isMultiSelect) {
                    if (selectedData != null && selectedData.size() > 0) {
                        onDataPicked();
                    } else {
                        dismiss();
                    }
                }
            }
        };
        // Zero unless setSelectMaximum was called before the view was created.
        mMustacheDataAdapter.setSelectMaximum(selectMaximum);
        View headView = LayoutInflater.from(getContext()).inflate(dialogSelectorHeader, null);
        TextView head = headView.findViewById(R.id.tvTitle);
        // In multi-select mode a custom head layout from XPickerM is added to the adapter as a
        // header row; otherwise the subtitle shows title2Content, and the subtitle and divider
        // hide when it is empty. Single-select always hides the subtitle.
        if (isMultiSelect) {
            if (XPickerM.getInstance().hasCustomHeadLayout) {
                mMustacheDataAdapter.setHeadView(headView);
                if (!TextUtils.isEmpty(title2Content)) {
                    head.setText(title2Content);
                }
            } else {
                if (vTitleDivider != null) {
                    vTitleDivider.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(title2Content)) {
                    tvSubtitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setText(title2Content);
                } else {
                    if (vTitleDivider != null) {
                        vTitleDivider.setVisibility(View.GONE);
                    }
                    tvSubtitle.setVisibility(View.GONE);
                }
            }
        } else {
            if (!XPickerM.getInstance().hasCustomHeadLayout) {
                if (vTitleDivider != null) {
                    vTitleDivider.setVisibility(View.GONE);
                }
            }
            tvSubtitle.setVisibility(View.GONE);
        }
        rvDataList.setAdapter(mMustacheDataAdapter);
    }

    List<Map.Entry<String, String>> mData;

    /**
     * Scrolls once so the first selected row, or failing that the default row, sits near the
     * middle of the window. It depends on acHeight, so onStart calls it only after sizing the
     * window.
     */
    private void setSelected() {
        if (-1 == firstSelectedIndex) {
            firstSelectedIndex = mMustacheBase.getFirstSelectedIndex(
                    selectedKeys, isMultiSelect ? 1 : 2);
            // Only positive indices scroll, so index 0 or a negative result leaves the list at the
            // top.
            if (firstSelectedIndex > 0) {
                // Multi-select shifts the position by one. Offset example: acHeight 1200 px and 50
                // dp at density 3 give 600 - 150 = 450 px from the top.
                mLayoutManager.scrollToPositionWithOffset(
                        isMultiSelect ? firstSelectedIndex + 1 : firstSelectedIndex,
                        // 内容行大小
                        acHeight / 2
                                - XVUtils
                                .dip2px(MUSTACHEDATAPICKDIALOGTITLE_HEIGHT));
            } else {
                if (DefaultPostion > 0) {
                    mLayoutManager.scrollToPositionWithOffset(
                            isMultiSelect ? DefaultPostion + 1 : DefaultPostion,
                            // 内容行大小
                            acHeight
                                    / 2
                                    - XVUtils
                                    .dip2px(MUSTACHEDATAPICKDIALOGTITLE_HEIGHT));
                }
            }
        }
    }

    /**
     * Window height chosen in onStart and reused by setSelected for the scroll offset.
     */
    int acHeight = 0;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            int limitHeight = mMustacheBase.dialogHeight;
            acHeight = 0;
            // Lists of up to 10 rows are measured: with a measured 800 px and a limit of 1280 px
            // the window gets 800, or 1280 when isFixedHeight is set. Longer lists always get the
            // picker's dialogHeight.
            if (mData.size() <= 10) {
                // Passing 0 for both specs means UNSPECIFIED with size 0, so the content reports
                // its natural height.
                lnlContent.measure(0, 0);
                int currentHeight = lnlContent.getMeasuredHeight();
                acHeight = currentHeight < limitHeight ? currentHeight : limitHeight;
                if (mMustacheBase.isFixedHeight) {
                    acHeight = limitHeight;
                }
            } else {
                acHeight = mMustacheBase.dialogHeight;
            }
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(width, acHeight);
            // Runs after acHeight is set because the scroll offset is derived from it.
            setSelected();
        }
    }

    /**
     * tvSave is registered but matches neither branch, so its click has no effect here.
     */
    @XClick(ids = {"ivCancel","tvSave","btnSave"})
    public void onClickEvent(View v) {
        int id = v.getId();
        // Cancel
        if (id == R.id.ivCancel) {
            clearSelected();
        } else if (id == R.id.btnSave) {
            onDataPicked();
            // In single-state mode this closes the dialog even on the paths where onDataPicked
            // returns early without dismissing.
            if (!hasMultiState) {
                dismiss();
            }
        }
    }

    /**
     * Dismisses first, then notifies the listener through back(); no selection is reported.
     */
    private void clearSelected() {
        dismiss();
        if (mOnMustacheDataPickedListener != null) {
            mOnMustacheDataPickedListener.back();
        }
    }

    /**
     * Subtitle or custom header text, read once in onViewCreated.
     */
    public void setTitle2Content(String title2Content) {
        this.title2Content = title2Content;
    }

    /**
     * Passed to the adapter in onViewCreated; a later call has no effect on a dialog that is
     * already shown.
     */
    public void setSelectMaximum(int selectMaximum) {
        this.selectMaximum = selectMaximum;
    }


    /**
     * Collects the adapter's selected and excluded sets, builds key, value and sum summaries,
     * dismisses, then calls exactly one listener depending on hasMultiState.
     */
    private void onDataPicked() {
        Set<Entry<String, String>> selectedData = mMustacheDataAdapter.getSelectDataSet();
        Set<Entry<String, String>> excludedData = mMustacheDataAdapter.getExcludedDataSet();
        // isCancelable defaults to true, so this guard only applies when a caller has set it to
        // false.
        if (!isCancelable && (selectedData == null || selectedData.size() == 0) && (excludedData == null || excludedData.size() == 0)) {
            return;
        }

        String selectedKeys = "", selectedValues = "";
        int selectedKeysSum = 0;
        // Keys must parse as integers. For selected keys "2" and "8" this yields "2,8" in set
        // iteration order and a sum of 10 once the trailing comma is removed.
        for (Entry<String, String> entry : selectedData) {
            selectedKeys += entry.getKey() + ",";
            selectedKeysSum += Integer.parseInt(entry.getKey());
        }

        selectedValues = makeSelectValuesStr(selectedData);

        // Filter ","
        selectedKeys = selectedKeys.endsWith(",") ? selectedKeys.substring(0, selectedKeys.length() - 1) : selectedKeys;
        selectedValues = selectedValues.endsWith(", ") ? selectedValues.substring(0, selectedValues.length() - 2) : selectedValues;

        // This reads the field excludedKeys, the one from the arguments, because the local of the
        // same name is declared later. With nothing chosen in multi-select mode, the method
        // returns without dismissing.
        if (isMultiSelect && TextUtils.isEmpty(selectedValues) && excludedData.size() == 0 && TextUtils.isEmpty(excludedKeys)) {

            // this.selectedKeys is the field from the arguments, shadowed by the local string, so
            // clear() fires only when the dialog opened with a prior selection.
            if (mOnMustacheDataPickedListener != null && !TextUtils.isEmpty(this.selectedKeys)) {
                mOnMustacheDataPickedListener.clear();
            }
            return;
        }

        // Multi-state reports the excluded entries alongside the selected ones, built the same
        // way.
        if (hasMultiState) {
            String excludedKeys = "", excludedValues = "";
            int excludedKeysSum = 0;
            // Excluded values are joined in set iteration order, unlike selected values, which
            // follow the list order.
            for (Entry<String, String> entry : excludedData) {
                excludedKeys += entry.getKey() + ",";
                excludedValues += entry.getValue() + ", ";
                excludedKeysSum += Integer.parseInt(entry.getKey());
            }
            // Filter ","
            excludedKeys = excludedKeys.endsWith(",") ? excludedKeys.substring(0, excludedKeys.length() - 1) : excludedKeys;
            excludedValues = excludedValues.endsWith(", ") ? excludedValues.substring(0, excludedValues.length() - 2) : excludedValues;

            // The dialog is dismissed before the listener runs, in both branches.
            dismiss();
            if (mOnMultiStateMustacheDataPickedListener != null) {
                mOnMultiStateMustacheDataPickedListener.onMultiStateDataPicked(
                        selectedData, selectedKeys,
                        selectedValues, selectedKeysSum, excludedData,
                        excludedKeys, excludedValues, excludedKeysSum);
            }
        } else {
            dismiss();
            if (mOnMustacheDataPickedListener != null) {
                mOnMustacheDataPickedListener.onDataPicked(
                        selectedData, selectedKeys, selectedValues, selectedKeysSum);
            }
        }
    }

    // Joins the selected values in the order they appear in the cached data list
    private String makeSelectValuesStr(Set<Entry<String, String>> selectedData) {
        List<Entry<String, String>> dataList = mMustacheBase.getCacheDataList();
        int size = selectedData.size();
        int positions[] = new int[size];
        int selectedIndex = 0;
        for (Entry<String, String> entry : selectedData) {
            int position = 0;
            for (Entry<String, String> dataEntry : dataList) {
                if (dataEntry.getKey().equals(entry.getKey())) {
                    positions[selectedIndex] = position;
                    break;
                }
                position++;
            }
            selectedIndex++;
        }
        // Sorting the row indices fixes the output order. With list keys "1" to "4" and selected
        // keys "4" and "2", positions [3, 1] become [1, 3], so the values of rows 1 and 3 are
        // joined with a trailing ", " that onDataPicked trims.
        Arrays.sort(positions);
        String selectedValues = "";
        for (int i = 0; i < size; i++) {
            selectedValues += dataList.get(positions[i]).getValue() + ", ";
        }
        return selectedValues;
    }

    /**
     * Single-state listener: receives onDataPicked, plus back() on cancel and clear() when a prior
     * selection is emptied.
     */
    public OnDataPickedListener mOnMustacheDataPickedListener;

    /**
     * Used instead of the single-state listener when hasMultiState is true.
     */
    public OnMultiStatePickedListener mOnMultiStateMustacheDataPickedListener;

    /**
     * Handed to the adapter during onViewCreated, so it has to be assigned before the dialog view
     * is created.
     */
    public Map<String, String> mutexKeysMap;

    @Override
    public void isDismissDialog(boolean isDismissDialog, List<String> mutexKeys) {
        if (isDismissDialog) {
            dismiss();
        }
        if (mutexKeys != null && mutexKeys.size() > 0) {
            this.dismiss();
        }
    }

    /**
     * A false focus dims a TextView to half-transparent white or applies a black MULTIPLY filter
     * to an ImageView; a true focus restores plain white text or clears the filter.
     */
    private void changeViewState(View v, boolean focus) {
        if (v instanceof TextView) {
            if (!focus) {
                ((TextView) v).setTextColor(XVUtils.getColor(R.color.color_white_trans_half));
            } else {
                ((TextView) v).setTextColor(XVUtils.getColor(R.color.color_white));
            }
        } else if (v instanceof ImageView) {
            if (!focus) {
                ((ImageView) v).setColorFilter(XVUtils.getColor(R.color.color_black), PorterDuff.Mode.MULTIPLY);
            } else {
                ((ImageView) v).clearColorFilter();
            }
        }
    }

}
