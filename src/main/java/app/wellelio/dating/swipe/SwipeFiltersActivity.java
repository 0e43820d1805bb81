/*
 * Lets the user edit match gender and age-range search filters, starting from the cached user's
 * values and falling back to app defaults. The gender is chosen in an XPicker dialog and kept in
 * selectedGender. The age range comes from AgeRangeSeekBar, whose change listener updates
 * ageMinValue, ageMaxValue and the two labels, while its thumb-setup listener places each label
 * over its thumb. On Done, only the values that differ from the cached user are sent to the
 * profile update endpoint. On success they are written back to the cached user, a
 * ProfilesUpdateEvent is posted and the screen closes.
 */
package app.wellelio.dating.swipe;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.wellelio.dating.R;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.AgeRangeSeekBar;

/**
 * 筛选搜索
 */
@XLyt(
        lyt = "atty_swipe_filter"
)
public class SwipeFiltersActivity extends XActivity {

    /**
     * Last age bounds reported by the seek bar's change listener, which doUpdateFilter compares
     * against the cached filter.
     */
    protected Number ageMinValue;
    protected Number ageMaxValue;

    /**
     * Picker key of the chosen match gender, set to empty when the picker is cleared.
     */
    protected String selectedGender = "";

    /**
     * Shared picker manager whose match-gender picker holds the selection that the gender label is
     * read from.
     */
    protected XPickerM xPickerM = XPickerM.getInstance();

    @XView
    protected AgeRangeSeekBar mRangeSeekBar;

    @XView
    private TextView tvGender;
    @XView
    private TextView tvMinAge;
    @XView
    private TextView tvMaxAge;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_search_filter);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // cache value
        CUserBean cachedUser = XApp.getInstance().getCachedUser();
        // Without a cached user, neither filter is initialized.
        if (cachedUser == null) {
            return;
        }

        // gender match
        initFilterGender(cachedUser);

        // age
        initAgeRange(cachedUser);
    }


    protected void initFilterGender(CUserBean cachedUser) {
        // A stored filter gender is used only if it is non-empty and numeric, so a stored "abc"
        // falls back to the value AppUtils.getMatchGender derives from the user's own gender.
        selectedGender = !TextUtils.isEmpty(cachedUser.getFilterGender()) && StringUtils.isNumeric(cachedUser.getFilterGender()) ?
                cachedUser.getFilterGender() : AppUtils.getMatchGender(cachedUser.getGender());

        // The key is set on the picker before getData is called, so the label is read after the
        // picker holds the new selection.
        xPickerM.getMatchGender().selected = selectedGender;
        tvGender.setText(xPickerM.getMatchGender().getData(1));
    }

    protected void initAgeRange(CUserBean cachedUser) {
        // Each bound falls back to its integer resource separately, so an empty min with a stored
        // max of "40" gives the default min and 40. Both strings go through Float.parseFloat
        // below, which throws NumberFormatException on non-numeric text.
        String minAge = TextUtils.isEmpty(cachedUser.getFilterMinAge()) ? ("" + XVUtils.getInteger(R.integer.app_default_min_age)) : cachedUser.getFilterMinAge();
        String maxAge = TextUtils.isEmpty(cachedUser.getFilterMaxAge()) ? ("" + XVUtils.getInteger(R.integer.app_default_max_age)) : cachedUser.getFilterMaxAge();
        // Both branches end with the labels showing the same values as minAge and maxAge.
        if (TextUtils.isEmpty(cachedUser.getFilterMinAge()) && TextUtils.isEmpty(cachedUser.getFilterMaxAge())) {
            tvMinAge.setText("" + XVUtils.getInteger(R.integer.app_default_min_age));
            tvMaxAge.setText("" + XVUtils.getInteger(R.integer.app_default_max_age));
        } else {
            tvMinAge.setText(minAge);
            tvMaxAge.setText(maxAge);
        }

        // Start values come from the same strings shown in the labels, so the slider and the text
        // agree when the screen opens.
        mRangeSeekBar
                .setMinStartValue(Float.parseFloat(minAge))
                .setMaxStartValue(Float.parseFloat(maxAge))
                .setGap(1)
                .apply();

        mRangeSeekBar.setListener(new AgeRangeSeekBar.OnSetupThumbListener() {
            @Override
            public void onSetupThumb(RectF mLeftThumb, boolean isLeftThumb) {
                // Only the thumb's left edge is passed on, and setTipsViewPos adds half the thumb
                // width to center the label.
                setTipsViewPos(mLeftThumb.left, isLeftThumb);
            }
        });

        mRangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                ageMinValue = minValue;
                ageMaxValue = maxValue;

                // The labels track the thumbs, and string concatenation shows each Number in its
                // own toString format.
                tvMinAge.setText("" + minValue);
                tvMaxAge.setText("" + maxValue);
            }
        });
    }

    private void setTipsViewPos(float xPos, boolean isLeftThumb) {
        TextView textView = isLeftThumb ? tvMinAge : tvMaxAge;
        // Centers the label over the thumb: a thumb left at 100 with thumb width 40 and label
        // width 30 gives 100 + 20 - 15 = 105 as the left margin.
        float centerX = xPos + mRangeSeekBar.getThumbWidth() / 2f - textView.getWidth() / 2;
        // A new params object replaces the label's previous layout params, keeping only
        // wrap-content size and the computed left margin.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) centerX;
        textView.setLayoutParams(lp);
    }

    @XClick(ids = {
            "tvGender",
    })
    public void onAttrClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tvGender: {
                // Opens the match-gender picker, which updates both this label and selectedGender.
                showPickDialog(xPickerM.getMatchGender(), R.string.label_pick_gender, tvGender);
            }
            break;
        }
    }

    private void showPickDialog(XPicker selector, int titleResId, TextView tvOption) {
        selector.showPicker(getSupportFragmentManager(), titleResId, true, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> set, String value, String titleValue, int index) {
                // The picked row index, as a string, becomes the picker's selection key.
                // selectedGender changes only for the match-gender picker, so any other picker
                // passed here updates just its label.
                selector.selected = index + "";
                tvOption.setText(titleValue);

                // value cache
                if (selector instanceof XPickerM.MustacheMatchGender) {
                    selectedGender = index + "";
                }
            }

            @Override
            public void clear() {
                // Clearing empties the selection, and doUpdateFilter later replaces an empty
                // gender with the picker's totalKey.
                selector.selected = "";

                // value cache
                if (selector instanceof XPickerM.MustacheMatchGender) {
                    tvGender.setText("");
                    selectedGender = "";
                }
            }

            @Override
            public void back() {

            }
        });
    }

    @XClick(
            ids = {
                    "btnDone",
            }
    )
    public void onDoneClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        doUpdateFilter();
    }

    private void doUpdateFilter() {
        CUserBean cachedUser = XApp.getInstance().getCachedUser();
        if (cachedUser == null) {
            return;
        }

        // Only changed fields are collected, so an untouched screen sends nothing.
        final Map<String, Object> httpParams = new HashMap<>();
        // gender match
        if (!selectedGender.equals(cachedUser.getFilterGender())) {
            // A cleared or "-1"/"0" gender is replaced by totalKey before sending. For example, an
            // empty selection differs from a stored "2", so totalKey is sent.
            if ("-1".equals(selectedGender) || "0".equals(selectedGender) || StringUtils.isEmpty(selectedGender)) {
                selectedGender = XPickerM.getInstance().getMatchGender().totalKey;
            }
            httpParams.put("_cm_filter_gender", selectedGender);
        }
        // age min max
        if (!cachedUser.getFilterMinAge().equals(ageMinValue.toString()) || !cachedUser.getFilterMaxAge().equals(ageMaxValue.toString())) {
            // Both bounds are sent together when either one differs from the cached strings by
            // toString comparison. Cached "18" and "40" against 18 and 45 sends both values.
            httpParams.put("_cm_filter_min_age", ageMinValue);
            httpParams.put("_cm_filter_max_age", ageMaxValue);
        }

        // With nothing changed no request is made and the activity stays open, because finish() is
        // called only on success.
        if (!httpParams.isEmpty()) {
            httpUpdateProfiles(httpParams);
        }
    }

    private void httpUpdateProfiles(final Map<String, Object> httpParams) {
        XClient.updateProfiles(httpParams).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                // local cached
                for (Map.Entry<String, Object> entry : httpParams.entrySet()) {
                    // Values are cached as their toString text, matching the string comparison
                    // doUpdateFilter makes on the next edit.
                    XApp.getInstance().cacheUser(entry.getKey(), entry.getValue().toString());
                }

                // Posted after the cache is updated, so subscribers that reload results read the
                // new filters.
                XEventBus.getInstance().post(new ProfilesUpdateEvent());
                finish();
            }

            @Override
            public void onError(XResp resp) {
                // On failure the screen stays open and the server message is toasted if there is
                // one.
                if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    // inner notice show
    @Subscribe(
            thread = EventThread.MAIN_THREAD
    )
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // Shows the notice over this activity, passing the inherited shownInnerAppNotice result
        // for this event.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
