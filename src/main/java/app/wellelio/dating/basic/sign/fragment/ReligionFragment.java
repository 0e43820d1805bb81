/*
 * Registration step that submits the sign-up. It collects religion, church attendance and church
 * upbringing through shared XPickerM pickers plus a free-text life motto, and stores the codes in
 * the registerBean held by SignFragment. initField copies saved answers back into the pickers and
 * views whenever the step is shown. canContinue validates the four answers in order, then calls
 * doHttpRegister; moving on is left to onRegisterSuccessful, which asks the host for step 3.
 */
package app.wellelio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.wellelio.dating.R;

import java.util.Map;
import java.util.Set;

import x.dating.basic.sign.fragment.SignFragment;
import x.dating.basic.sign.listener.OnChangeStepListener;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.XPicker;
import x.dating.lib.selector.listener.OnDataPickedListener;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_register_religion")
public class ReligionFragment extends SignFragment {
    @XView
    private TextView tvPrompt, tvReligion, tvChurchAttendance, tvChurchRaised;
    @XView
    private EditText etLifeMotto;

    protected OnChangeStepListener mListener;
    private XPickerM selectorManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same host contract as the account step: a host without OnChangeStepListener leaves
            // mListener null.
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        selectorManager = XPickerM.getInstance();
        init();
    }

    @Override
    protected void onHiddenChanged() {
        super.onHiddenChanged();
        // Runs both on show and on resume so saved choices reappear after navigating away.
        initField();
    }

    @Override
    public void onResume() {
        super.onResume();
        initField();
    }

    private void initField() {
        if (!TextUtils.isEmpty(registerBean.getReligion())) {
            // The saved code is written into the shared picker's selected field before getData()
            // is read for the label, keeping picker and label in step.
            selectorManager.getReligion().selected = registerBean.getReligion();
            tvReligion.setText(selectorManager.getReligion().getData());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionServiceCycle())) {
            selectorManager.getChurchServiceCycle().selected = registerBean.getReligionServiceCycle();
            tvChurchAttendance.setText(selectorManager.getChurchServiceCycle().getData());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionBranch())) {
            selectorManager.getChurchBranch().selected = registerBean.getReligionBranch();
            tvChurchRaised.setText(selectorManager.getChurchBranch().getData());
        }
        if (!TextUtils.isEmpty(registerBean.getReligionIntroduce())) {
            // The motto reaches registerBean only in canContinue, so text restored here is the
            // value from the last time all checks passed.
            etLifeMotto.setText(registerBean.getReligionIntroduce());
        }
    }

    @Override
    @XClick(ids = {"tvReligion", "tvChurchAttendance", "tvChurchRaised"})
    public void onClick(View v) {
        // Rapid repeat taps, as judged by XVUtils.isFastClick, are ignored.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tvReligion) {
            showPickDialog(selectorManager.getReligion(), R.string.label_religion, tvReligion);
        } else if (id == R.id.tvChurchAttendance) {
            showPickDialog(selectorManager.getChurchServiceCycle(), R.string.label_church_attendance, tvChurchAttendance);
        } else if (id == R.id.tvChurchRaised) {
            showPickDialog(selectorManager.getChurchBranch(), R.string.label_church_raised, tvChurchRaised);
        }
    }

    /**
     * One listener serves all three pickers. The chosen codes go into the picker's selected field
     * and the label, and the picker's runtime type decides which registerBean field receives them.
     * A picker of any other type updates only the label and selection.
     */
    private void showPickDialog(final XPicker selector, int title, final TextView tvOption) {
        selector.showPicker(getFragmentManager(), title, false, new OnDataPickedListener() {
            @Override
            public void onDataPicked(Set<Map.Entry<String, String>> checkedItems, String codes, String values, int position) {
                // INVISIBLE rather than GONE keeps the prompt's space in the layout.
                tvPrompt.setVisibility(View.INVISIBLE);
                selector.selected = codes;
                tvOption.setText(values);
                if (selector instanceof XPickerM.MustacheReligion) {
                    registerBean.setReligion(codes);
                } else if (selector instanceof XPickerM.MustacheChurchServiceCycle) {
                    registerBean.setReligionServiceCycle(codes);
                } else if (selector instanceof XPickerM.MustacheChurchBranch) {
                    registerBean.setReligionBranch(codes);
                }
            }

            @Override
            public void back() {

            }

            @Override
            public void clear() {

            }
        });
    }

    @Override
    public boolean canContinue() {
        // Checks run in order: religion, attendance, upbringing, motto. The first missing one is
        // shown and nothing is submitted.
        if (TextUtils.isEmpty(registerBean.getReligion())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_religion));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getReligionServiceCycle())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_church_attendance));
            return false;
        }
        if (TextUtils.isEmpty(registerBean.getReligionBranch())) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_church_raised));
            return false;
        }
        String lifeMotto = etLifeMotto.getText().toString();
        if (TextUtils.isEmpty(lifeMotto)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_life_motto));
            return false;
        }
        // The motto is stored only after all checks pass, just before the request.
        registerBean.setReligionIntroduce(lifeMotto);
        doHttpRegister();
        // Returns false even after starting registration, so a caller does not advance on this
        // result; advancing happens through onRegisterSuccessful.
        return false;
    }

    @Override
    protected void onRegisterSuccessful() {
        // Step 3 is requested from the host once the base reports a successful registration.
        mListener.onStepChanged(3);
    }

    @Override
    public void displayPrompt(String errorMsg) {
        // Null or empty messages are skipped and any earlier prompt stays visible.
        if (TextUtils.isEmpty(errorMsg)) return;
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(errorMsg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on both detach and destroy so no step change reaches a host that is gone.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }
}
