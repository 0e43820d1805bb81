/*
 * Runs the three sign-up steps as fragments in one container and then sends the user to the photo
 * step. openPage reads currentTab from the parent. It marks step indicators up to and including
 * the current one as selected and creates each step's fragment once, reusing it on later visits.
 * It then places that fragment in the container.
 */
package app.wellelio.dating.basic.sign;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.wellelio.dating.R;
import app.wellelio.dating.basic.sign.fragment.AccountFragment;
import app.wellelio.dating.basic.sign.fragment.BasicAttrFragment;
import app.wellelio.dating.basic.sign.fragment.ReligionFragment;

import x.dating.basic.sign.SignUpActivity;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;

@XLyt(lyt = "atty_sign_up")
public class SignUpActivityApp extends SignUpActivity {

    @XView
    private View vStepOne;
    @XView
    private View vStepTwo;
    @XView
    private View vStepThree;
    @XView
    private TextView btnContinue;

    private AccountFragment mAccountFragment;
    private BasicAttrFragment mBasicAttrFragment;
    private ReligionFragment mReligionFragment;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_sign_up_title);
    }

    @Override
    protected void openPage() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The button reads "next" by default; only the last fragment step, tab 2, changes it to
        // the join label.
        btnContinue.setText(R.string.label_next);
        // Indicators fill in cumulatively. For example, tab 1 selects steps one and two and clears
        // step three.
        if (currentTab == 0) {
            vStepOne.setSelected(true);
            vStepTwo.setSelected(false);
            vStepThree.setSelected(false);

            if (mAccountFragment == null) {
                mAccountFragment = new AccountFragment();
            }
            currentPage = mAccountFragment;
        } else if (currentTab == 1) {
            vStepOne.setSelected(true);
            vStepTwo.setSelected(true);
            vStepThree.setSelected(false);

            if (mBasicAttrFragment == null) {
                mBasicAttrFragment =  new BasicAttrFragment();
            }
            currentPage = mBasicAttrFragment;
        } else if (currentTab == 2) {
            btnContinue.setText(R.string.label_join_now);
            vStepOne.setSelected(true);
            vStepTwo.setSelected(true);
            vStepThree.setSelected(true);

            if (mReligionFragment == null) {
                mReligionFragment = new ReligionFragment();
            }
            currentPage = mReligionFragment;
        } else if (currentTab == 3) {
            // 头像
            RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
            // The sign-up activity closes once the photo activity has been started, so going back
            // does not return to these steps.
            finish();
        }
        // commitAllowingStateLoss lets the replace go ahead even after the activity state has been
        // saved, when a plain commit would throw.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }
}
