/*
 * Shows a bottom dialog of tappable tags for one profile field and reports the picked value to a
 * listener. The factory methods put the title, selector name, current value and flags into the
 * arguments. onViewCreated reads them back, maps the selector name to a picker from XPickerM and
 * fills the flow layout from that picker's entries, preselecting tags that match the current
 * value. Each change in tag selection rewrites the shared selected field through
 * CustomSelectListener. Pressing done checks that field and passes the selector name and value to
 * the listener.
 */
package x.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x.dating.basic.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.flowlayout.FlowLayout;
import x.dating.thd.flowlayout.TagAdapter;
import x.dating.thd.flowlayout.TagFlowLayout;

/**
 * Single/Multi pick common dialog.
 *  1) the selector names the XPicker to show
 *  2) the pick result is the sum of the selected option keys.
 */
public class FieldPickDialog extends DialogFragment {

    public final static String TAG = "FieldPickDialog";
    public final static String ARG_TITLE = "arg_title";
    public final static String ARG_SELECTOR = "arg_selector";
    public final static String ARG_SELECTED = "arg_selected";
    public final static String ARG_IS_MULTI = "arg_is_multi";
    public final static String ARG_IS_REQUIRED = "arg_is_required";
    public final static String ARG_HAS_NO_ANSWER = "arg_has_no_answer";

    /** Selector menu title. */
    private String title;
    /** Selections. */
    private int selected = -1;
    /** Reflect to XPicker. */
    private String selector;
    /** Is select multi options? */
    private boolean isMulti = false;
    /** Is select required? */
    private boolean isRequired = true;
    /** Has no answer option? */
    private boolean hasNoAnswer = true;
    /** Result listener. */
    private OnFieldPickedListener mListener;

    @XResource
    private int dialogAttrPicker;
    @XResource
    private int itemAttrTag;

    @XView
    private TextView tvTitle;
    @XView
    private TagFlowLayout mFlowLayout;

    private TagAdapter adapter;
    private List<Map.Entry<String, String>> dataList;
    protected LayoutInflater mLayoutInflater;

    public static FieldPickDialog newInstance(String title, String selector, String selected, boolean isMulti) {
        // The short form makes the pick optional (isRequired false) and offers the "no answer" tag
        // (hasNoAnswer true).
        return newInstance(title, selector, selected, isMulti, false, true);
    }

    /**
     * selected is passed as a string of an integer, or empty for none; onViewCreated parses it, so
     * any other text throws NumberFormatException there.
     */
    public static FieldPickDialog newInstance(String title, String selector, String selected, boolean isMulti,
                                              boolean isRequired, boolean hasNoAnswer) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SELECTOR, selector);
        args.putString(ARG_SELECTED, selected);
        args.putBoolean(ARG_IS_MULTI, isMulti);
        args.putBoolean(ARG_IS_REQUIRED, isRequired);
        args.putBoolean(ARG_HAS_NO_ANSWER, hasNoAnswer);
        FieldPickDialog fragment = new FieldPickDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFieldPickedListener {
        /**
         * key is the selector name the dialog was built with, and value is the integer result as a
         * string, for example "10" or "-1".
         */
        void onFieldPicked(String key, String value);
    }

    public void setListener(OnFieldPickedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which is why
        // this runs first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // dialogAttrPicker gets its value only through injection, so RInject must fill the
        // @XResource ints before inflate uses one as a layout id; XInject then binds the @XView
        // fields from the inflated tree.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogAttrPicker, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            title = bundle.getString(ARG_TITLE);
            // An empty or missing value becomes -1, meaning nothing picked; otherwise the string
            // must parse as an integer.
            selected = TextUtils.isEmpty(bundle.getString(ARG_SELECTED))
                    ? -1 : Integer.parseInt(bundle.getString(ARG_SELECTED));
            selector = bundle.getString(ARG_SELECTOR);
            isMulti = bundle.getBoolean(ARG_IS_MULTI);
            isRequired = bundle.getBoolean(ARG_IS_REQUIRED);
            // Only this flag falls back to the field's initial value when the key is absent; the
            // other booleans default to false.
            hasNoAnswer = bundle.getBoolean(ARG_HAS_NO_ANSWER, hasNoAnswer);     // default with "no answer"
        }

        // With no selector, the dialog still shows but keeps an empty title and no tags.
        if (TextUtils.isEmpty(selector)) {
            return;
        }

        tvTitle.setText(title);

        // initial reflection
        XPicker picker = null;
        // The selector must equal the simple class name of one of these XPickerM types; with no
        // match, picker stays null and initFlowLayout draws no tags.
        if (selector.equals(XPickerM.MustacheGender.class.getSimpleName())) {
            picker = XPickerM.getInstance().getGender();
        } else if (selector.equals(XPickerM.MustacheMatchGender.class.getSimpleName())) {
            picker = XPickerM.getInstance().getMatchGender();
        } else if (selector.equals(XPickerM.MustacheIncome.class.getSimpleName())) {
            picker = XPickerM.getInstance().getIncome();
        } else if (selector.equals(XPickerM.MustacheEducation.class.getSimpleName())) {
            picker = XPickerM.getInstance().getEducation();
        } else if (selector.equals(XPickerM.MustacheBodyType.class.getSimpleName())) {
            picker = XPickerM.getInstance().getBodyType();
        } else if (selector.equals(XPickerM.MustacheEthnicity.class.getSimpleName())) {
            picker = XPickerM.getInstance().getEthnicity();
        } else if (selector.equals(XPickerM.MustacheReligion.class.getSimpleName())) {
            picker = XPickerM.getInstance().getReligion();
        } else if (selector.equals(XPickerM.MustacheRelationshipStatus.class.getSimpleName())) {
            picker = XPickerM.getInstance().getRelationshipStatus();
        } else if (selector.equals(XPickerM.MustacheDrinking.class.getSimpleName())) {
            picker = XPickerM.getInstance().getDrinking();
        } else if (selector.equals(XPickerM.MustacheSmoking.class.getSimpleName())) {
            picker = XPickerM.getInstance().getSmoking();
        } else if (selector.equals(XPickerM.MustacheOccupation.class.getSimpleName())) {
            picker = XPickerM.getInstance().getOccupation();
        }

        if (!isMulti) {
            mFlowLayout.setMaxSelectCount(1);
        }
        initFlowLayout(mFlowLayout, picker, selected);
    }

    /**
     * Uses the picker's cached entries, whose keys are integer strings, as the tag data; dataList
     * keeps that list so the select listener can map positions back to keys.
     */
    private void initFlowLayout(final TagFlowLayout flowLayout, final XPicker xPicker, final int selected) {
        if (null == xPicker)
            return;

        final Set<Integer> selectedData = new HashSet<>();
        mLayoutInflater = LayoutInflater.from(getActivity());
        dataList = xPicker.getCacheDataList();
        // Gender and match gender never get the "no answer" tag; for other fields it is appended
        // to the end of the list returned by getCacheDataList, keyed "-1".
        if (!selector.equals(XPickerM.MustacheMatchGender.class.getSimpleName())
                && !selector.equals(XPickerM.MustacheGender.class.getSimpleName())
                && hasNoAnswer) {
            dataList.add(new AbstractMap.SimpleEntry<>("-1", XVUtils.getString(R.string.label_no_answer)));
        }

        adapter = new TagAdapter<Map.Entry<String, String>>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, Map.Entry<String, String> o) {
                // Multi mode tests each key against the stored value with XPicker.isContains and
                // skips the test when nothing is stored. Single mode needs an exact string match,
                // so a stored 4 selects key "4", and a stored -1 selects the "no answer" tag.
                if (isMulti) {
                    if (selected != -1 && XPicker.isContains(selected, Integer.parseInt(o.getKey()))) {
                        selectedData.add(position);
                    }
                } else {
                    if (o.getKey().equals(selected + "")) {
                        selectedData.add(position);
                    }
                }
                // getView adds matching positions to selectedData; that same set object is passed
                // to setSelectedList below.
                TextView tv = (TextView) mLayoutInflater.inflate(itemAttrTag,
                        flowLayout, false);
                tv.setText(o.getValue());
                return tv;
            }
        };

        flowLayout.setAdapter(adapter);
        adapter.setSelectedList(selectedData);
        flowLayout.setOnSelectListener(new CustomSelectListener(xPicker));
    }

    class CustomSelectListener implements TagFlowLayout.OnSelectListener {

        CustomSelectListener(XPicker xPicker) {
        }

        @Override
        public void onSelected(Set<Integer> selectedList) {
            // Turns the selected positions into one value: keys 2 and 8 give 10, "no answer" alone
            // gives -1, "no answer" with key 2 gives 2, and nothing selected gives 0. The "-1" key
            // is skipped so it never lowers the sum.
            int sum = 0;
            boolean noAnswer = false;
            Iterator<Integer> iterator = selectedList.iterator();
            while (iterator.hasNext()) {
                int n = iterator.next();
                int key = Integer.parseInt(dataList.get(n).getKey());
                if (key == -1) {
                    noAnswer = true;
                } else {
                    sum += key;
                }
            }
            selected = (sum == 0 && noAnswer) ? -1 : sum;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The window is sized to the full screen and pinned to the bottom.
            getDialog().getWindow().setLayout(XVUtils.getScreenWidth(), XVUtils.getScreenHeight());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @XClick(ids = {"ivHomeIndicate", "btnDone"})
    public void onClick(View v) {
        // Taps that come too quickly after the last one are ignored.
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        // Closing here never calls the listener.
        if (id == R.id.ivHomeIndicate) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btnDone) {
            // A required field refuses both 0 (nothing selected) and -1 ("no answer" only), and
            // shows a toast naming the title.
            if (selected <= 0 && isRequired) {
                displayPrompt(XVUtils.getString(R.string.tips_param_request, title));
                return;
            }
            if (null != mListener) {
                this.mListener.onFieldPicked(selector, "" + selected);
            }
            dismiss();
        }

    }

    public void displayPrompt(final String text) {
        XToast.textToast(text);
    }
}
