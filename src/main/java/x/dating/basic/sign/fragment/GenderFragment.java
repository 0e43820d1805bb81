/*
 * Lets the user pick their own gender and the gender they seek for the registration, storing both
 * in the shared RegisterBean. Picking one's own gender also preselects the matching seeking value
 * taken from XPickerM. onResume restores both grids' selections from the bean. canContinue falls
 * back to the match-gender totalKey as the seeking value and requires a gender to have been
 * chosen.
 */
package x.dating.basic.sign.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import x.dating.api.model.RegisterBean;
import x.dating.basic.R;
import x.dating.basic.sign.adapter.GenderListAdapter;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.XVUtils;

@XLyt(
        lyt = "frag_register_gender"
)
public class GenderFragment extends SignFragment implements GenderListAdapter.OnItemClickListener {
    @XView
    protected GridView gvGender;
    @XView
    protected GridView gvSeeking;
    protected GenderListAdapter genderAdapter;
    protected GenderListAdapter seekingGenderAdapter;
    protected RegisterBean registerBean;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        registerBean = RegisterBean.getInstance();
        makeGenderAdapter();

    }

    protected void makeGenderAdapter() {
        Set<String> genderSet = new HashSet<>();
        // Only positive gender codes are preselected here, while onResume checks against -1.
        if (registerBean.getGender() > 0) {
            genderSet.add(registerBean.getGender() + "");
        }
        genderAdapter = new GenderListAdapter(mContext, genderSet, false, false);
        genderAdapter.setListener(this);
        gvGender.setAdapter(genderAdapter);

        // The seeking grid starts with nothing selected; its clicks overwrite the filter gender
        // directly.
        seekingGenderAdapter = new GenderListAdapter(mContext, new HashSet<String>(), true, true);
        seekingGenderAdapter.setListener(new GenderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String gender) {
               registerBean.setFilterGender(gender);
            }
        });
        gvSeeking.setAdapter(seekingGenderAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        String curGender = "";
        if(registerBean.getGender()!=-1){
            curGender = registerBean.getGender() + "";
        }
        if (!TextUtils.isEmpty(curGender)) {
            Set<String> genderSet = new HashSet<>();
            genderSet.add(curGender);
            genderAdapter.setSelectedSet(genderSet);
            genderAdapter.notifyDataSetChanged();
        }

        String filteredGender = registerBean.getFilterGender();
        if (!TextUtils.isEmpty(filteredGender)) {
            Set<String> seekingSet = new HashSet<>();
            // The stored filter key is expanded through getDataSetByKeys into entry keys for the
            // grid's selected set; if nothing comes back, the selection is left unchanged.
            Set<Map.Entry<String, String>> genderR = XPickerM.getInstance().getMatchGender().getDataSetByKeys(filteredGender);
            if (genderR != null && !genderR.isEmpty()) {
                for (Map.Entry<String, String> entry : genderR) {
                    seekingSet.add(entry.getKey());
                }

                seekingGenderAdapter.setSelectedSet(seekingSet);
                seekingGenderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(String gender) {
        // The clicked key must be numeric, since Integer.parseInt throws NumberFormatException
        // otherwise.
        registerBean.setGender(Integer.parseInt(gender));
        XPickerM.MustacheMatchGender matchGender = XPickerM.getInstance().getMatchGender();
        // A male pick selects matchGender4Male and any other pick matchGender4Female, replacing
        // the earlier seeking choice.
        String isSeeking = XPickerM.getInstance().getGender().isMale(gender) ? matchGender.matchGender4Male : matchGender.matchGender4Female;

        Set<String> seekingSet = new HashSet<>();
        seekingSet.add(isSeeking);
        registerBean.setFilterGender(isSeeking);
        seekingGenderAdapter.setSelectedSet(seekingSet);
        seekingGenderAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean canContinue() {
        // The default is written before the gender check, so it stays in the bean even when this
        // returns false.
        if (TextUtils.isEmpty(registerBean.getFilterGender())) {
            registerBean.setFilterGender(XPickerM.getInstance().getMatchGender().totalKey);
        }

        if (-1==registerBean.getGender()) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_your_gender));
            return false;
        }


        return true;
    }
}
