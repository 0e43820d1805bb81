/*
 * Collects gender, birthday and region for registration and stores them in the registerBean held
 * by SignFragment. Gender comes from an XPickerM picker, birthday from DatePickerDialog through
 * onDatePicked, and region from the base class's location lookup. When location is cancelled or
 * fails, a manual region activity opens instead, and its result arrives as an OnRegionPickedEvent.
 * canContinue checks the stored values in a fixed order and shows the first missing one in
 * tvPrompt.
 */
package app.wellelio.dating.basic.sign.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.wellelio.dating.R;
import app.wellelio.dating.XRegionActivityApp;

import com.hwangjr.rxbus.annotation.Subscribe;

import java.util.Map;
import java.util.Set;

import x.dating.basic.dialog.DatePickerDialog;
import x.dating.basic.sign.fragment.SignFragment;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_register_basic")
public class BasicAttrFragment extends SignFragment implements DatePickerDialog.OnDatePickedListener {

    @XView
    private View btnRetry;
    @XView
    private TextView tvGender, tvBirthday, tvRegion, tvPrompt;
    private XPickerM selectorManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectorManager = XPickerM.getInstance();

        // Starts the base class's location handling; a region already known to it is shown along
        // with the retry button, which calls startLocation again.
        initLocation();

        if (!TextUtils.isEmpty(regionStr)) {
            tvRegion.setText(regionStr);
            btnRetry.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // Birthday text is restored from registerBean whenever the step is shown again, so it
        // survives leaving and returning.
        initField();
    }

    @Override
    public void onResume() {
        super.onResume();
        initField();
    }

    private void initField() {
        if (!TextUtils.isEmpty(registerBean.getBirthday())) {
            tvBirthday.setText(registerBean.getBirthday());
        }
    }

    @Override
    public void onCancelGps() {
        // Cancelling GPS falls back to the manual region picker after a toast.
        XToast.textToast(R.string.tips_location_failed);
        pickRegion();
    }

    @Override
    public void onLocationFailed(boolean fromCallback) {
        super.onLocationFailed(fromCallback);
        // Only failures not reported through a callback show the toast and open the picker;
        // callback failures get only the base handling.
        if (!fromCallback) {
            XToast.textToast(R.string.tips_location_failed);
            pickRegion();
        }
    }

    @Override
    @XClick(ids = {"tvGender", "tvBirthday", "tvRegion", "btnRetry"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tvGender) {
            pickGender();
        } else if (id == R.id.tvBirthday) {
            pickBirthday();
        } else if (id == R.id.tvRegion) {
            pickRegion();
        } else if (id == R.id.btnRetry) {
            startLocation();
        }
    }

    private void pickGender() {
        // Picked codes must be numeric text, since Integer.parseInt throws NumberFormatException
        // otherwise. A pick also hides any earlier prompt.
        selectorManager.getGender().showPicker(getFragmentManager(), R.string.label_gender, false, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> checkedItems, String codes, String values, int position) {
                tvPrompt.setVisibility(View.INVISIBLE);
                selectorManager.getGender().selected = codes;
                tvGender.setText(values);
                registerBean.setGender(Integer.parseInt(codes));
            }

            @Override
            public void back() {

            }

            @Override
            public void clear() {

            }
        });
    }

    private void pickBirthday() {
        DatePickerDialog dialog = DatePickerDialog.newInstance();
        dialog.setDatePickedListener(this);
        dialog.show(getFragmentManager(), "DatePickerDialog");
    }

    private void pickRegion() {
        Intent intent = new Intent(mContext, XRegionActivityApp.class);
        // The current location bean is passed to the region activity under "extra_location_bean".
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    @Override
    protected void clearLocation() {
        super.clearLocation();
        // Also empties the region label after the base clears the location.
        tvRegion.setText("");
    }

    @Override
    public void onDatePicked(String birthdayFormatter, int age) {
        tvBirthday.setText(birthdayFormatter);
        registerBean.setBirthday(birthdayFormatter);
        registerBean.setAge(age);
    }

    @Override
    protected void onGotAddress(boolean byGPS) {
        // The label is cleared before the base handles the address, so if regionStr ends up empty
        // no stale region stays on screen.
        tvRegion.setText("");
        super.onGotAddress(byGPS);
        if (!TextUtils.isEmpty(regionStr)) {
            tvRegion.setText(regionStr);
        }
    }

    @Override
    public boolean canContinue() {
        // Order: gender (-1 means unset), birthday, country code, region code, then city. Example:
        // with a gender chosen but no birthday, the birthday prompt shows and later fields are not
        // checked.
        if (-1 == registerBean.getGender()) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_gender));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getBirthday())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_birthday));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getCountryCode())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_country));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getRegionCode())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_state));
            return false;
        }
        // A city id of -1 blocks only when hasCity is true, so regions without cities pass.
        if (-1 == registerBean.getCityId() && hasCity) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_city));
            return false;
        }
        return true;
    }

    @Override
    public void displayPrompt(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) return;
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(errorMsg);
    }

    @Override
    @Subscribe
    public void OnRegionPicked(OnRegionPickedEvent event) {
        super.OnRegionPicked(event);
    }
}
