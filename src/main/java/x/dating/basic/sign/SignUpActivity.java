/*
 * Runs a stepped registration wizard inside one activity. currentTab selects the step, and
 * openPage swaps the matching fragment (account, gender or details) into mContainerLayout, while
 * step 3 leaves for SignPhotoActivity. Each fragment is fetched by name through RouteM once and
 * reused when the user moves back and forth. Continue advances only when the current fragment's
 * canContinue allows it, and fragments can also move the wizard through the OnChangeStepListener
 * methods. The starting step can be given with the "extra_target_tab" extra.
 */
package x.dating.basic.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import x.dating.basic.R;
import x.dating.basic.sign.fragment.AccountFragment;
import x.dating.basic.sign.fragment.DetailsFragment;
import x.dating.basic.sign.fragment.GenderFragment;
import x.dating.basic.sign.fragment.SignFragment;
import x.dating.basic.sign.listener.OnChangeStepListener;
import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_sign_up")
public class SignUpActivity extends XActivity implements OnChangeStepListener {

    protected int currentTab = 0;

    protected SignFragment currentPage;

    private AccountFragment mAccountFragment;
    private GenderFragment mGenderFragment;
    private DetailsFragment mDetailsFragment;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle data = intent.getExtras();
            currentTab = data.getInt("extra_target_tab", 0);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        openPage();
    }

    protected void openPage() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only steps 0 to 3 have branches; each of the first three sets the title and the
        // fragment, and step 3 returns before any transaction is committed.
        if (currentTab == 0) {
            setCenterTitle(R.string.label_welcome);
            if (null == mAccountFragment) {
                mAccountFragment = (AccountFragment) RouteM.get("AccountFragment");
            }
            currentPage = mAccountFragment;
        } else if (currentTab == 1) {
            setCenterTitle(R.string.label_gender);
            if (null == mGenderFragment) {
                mGenderFragment = (GenderFragment) RouteM.get("GenderFragment");
            }
            currentPage = mGenderFragment;
        } else if (currentTab == 2) {
            setCenterTitle(R.string.label_about_me);
            if (null == mDetailsFragment) {
                mDetailsFragment = (DetailsFragment) RouteM.get("RegisterDetailsFragment");
            }
            currentPage = mDetailsFragment;
        } else if (currentTab == 3) {
            openUploadMainPhotoPage();
            return;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity's state has
        // been saved, at the cost of that change being lost if the state is later restored.
        transaction.replace(R.id.mContainerLayout, currentPage).commitAllowingStateLoss();
    }

    protected void openUploadMainPhotoPage() {
        RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
        finish();
    }

    @Override
    @XClick(ids = {"ivHomeIndicate", "btnContinue"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.ivHomeIndicate) {
            onBackPressed();
        } else if (v.getId() == R.id.btnContinue) {
            onContinuePressed();
        }
    }

    protected void onContinuePressed() {
        // currentPage is set by openPage, which initUI calls, so the first Continue already has a
        // page to ask.
        if (currentPage.canContinue()) {
            currentTab++;
            // The step is capped at 9, the same value onStepChanged treats as the end of the
            // wizard.
            if (currentTab > 9) {
                currentTab = 9;
            }
            openPage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps one page down, for example from details (2) to gender (1); from step 0 the
        // step drops to -1 and the user is sent to SplashActivity.
        if (currentTab >= 0) {
            currentTab--;
            if (currentTab < 0) {
                RouteX.getInstance().make(this).build("SplashActivity").navigation();
                finish();
            } else {
                openPage();
            }
        }
    }

    @Override
    public void onNext() {
        onContinuePressed();
    }

    @Override
    public void onStepChanged(int step) {
        // Step 9 ends the wizard on the photo page; any other value becomes the current step and
        // its page is shown.
        if (step == 9) {
            openUploadMainPhotoPage();
            finish();
        } else {
            currentTab = step;
            openPage();
        }
    }

    @Override
    public int getCurrentStep() {
        return currentTab;
    }
}
