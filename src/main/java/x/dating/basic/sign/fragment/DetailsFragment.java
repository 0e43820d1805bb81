/*
 * Collects the birthday, region and an optional about-me text for the details step, then submits
 * the registration. The birthday comes from DatePickerDialog through onDatePicked. The region
 * comes either from the inherited location lookup through onGotAddress or from XRegionActivity,
 * whose pick arrives as an OnRegionPickedEvent. Both write into the registerBean inherited from
 * SignFragment. canContinue checks the required fields in order, then starts doHttpRegister and
 * returns false; the move to step 3 is made in onRegisterSuccessful.
 */
package x.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;

import x.dating.basic.R;
import x.dating.basic.dialog.DatePickerDialog;
import x.dating.basic.sign.listener.OnChangeStepListener;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.utils.XVUtils;

@XLyt(
        lyt = "frag_register_details"
)
public class DetailsFragment  extends SignFragment implements  DatePickerDialog.OnDatePickedListener {

    @XView
    private TextView tvBirthday;
    @XView
    private TextView tvRegion;
    @XView
    private EditText tvAboutMe;
    protected OnChangeStepListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast only logs, leaving mListener null.
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Starts the inherited location setup; a region string that is already known is shown
        // right away.
        initLocation();

        if (!TextUtils.isEmpty(regionStr)) {
            tvRegion.setText(regionStr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @XClick(ids = {"tvBirthday", "tvRegion","btnRetry"})
    @Override
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tvBirthday) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance();
            datePickerDialog.setDatePickedListener(this);
            datePickerDialog.show(getFragmentManager(), "DatePickerDialog");
        } else if (id == R.id.tvRegion) {
            openRegionPicker();
        }else if(id == R.id.btnRetry){
            startLocation();
        }
    }



    private void openRegionPicker(){
        Bundle bundle = new Bundle();
        // Hands the current location bean to the region picker screen.
        bundle.putSerializable("extra_location_bean", mLocationBean);
        RouteX.getInstance().make(mContext).build("XRegionActivity").with(bundle).navigation();
    }

    @Override
    protected void clearLocation(){
        super.clearLocation();
        tvRegion.setText("");
    }



    @Override
    public boolean canContinue() {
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

        // A city is required only while hasCity is set; -1 means none has been picked.
        if(-1==registerBean.getCityId() &&hasCity) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_city));
            return false;
        }
        String aboutMe = tvAboutMe.getText().toString();
        // Empty text leaves any earlier introduce value in the bean untouched.
        if(!TextUtils.isEmpty(aboutMe)) {
            this.registerBean.setIntroduce(aboutMe);
        }

        // Registration does the advancing, so false is returned here and the host does not move on
        // yet.
        doHttpRegister();

        return  false;
    }

    @Override
    protected void onRegisterSuccessful() {
        // Asks the host for step 3 once registration reports success.
        mListener.onStepChanged(3);
    }

    @Override
    public void onDatePicked(String date, int age) {
        tvBirthday.setText(date);
        registerBean.setBirthday(date);
        registerBean.setAge(age);
    }

    @Override
    protected void onGotAddress(boolean gotLocation){
        // Clears the field first, so a result that leaves regionStr empty shows a blank field
        // instead of the old value.
        tvRegion.setText("");
        super.onGotAddress(gotLocation);
        if (!TextUtils.isEmpty(regionStr)) {
            tvRegion.setText(regionStr);
        }
    }

    @Subscribe
    @Override
    public void OnRegionPicked(OnRegionPickedEvent event) {
        super.OnRegionPicked(event);
    }
}
