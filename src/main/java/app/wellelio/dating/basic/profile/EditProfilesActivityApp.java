/*
 * Runs the edit-profile screen: a three-column grid of up to nine photo slots, the
 * photo-verification label, picker-backed profile fields, a life motto box, birthday and the
 * "looking for" filter. initUI wires the album adapter before the base setup runs, and initPage
 * fills every view from a ProfileBean kept in mProfileBean. Taps go through onClick to pickers,
 * dialogs or BasicUtils.modifyField, and changes go to the server through XClient or
 * httpUpdateProfiles. The photoList and the shared XPickerM option sets are mutated in place and
 * re-rendered. RxBus events for uploads, photo switches, regions and verification either reload
 * the profile or update labels directly.
 */
package app.wellelio.dating.basic.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wellelio.dating.R;
import app.wellelio.dating.XRegionActivityApp;
import app.wellelio.dating.basic.profile.dialog.LookingForDialogApp;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.VerifyBean;
import x.dating.api.response.CanVerifyRes;
import x.dating.api.response.XResp;
import x.dating.basic.dialog.DatePickerDialog;
import x.dating.basic.profiles.EditProfilesActivity;
import x.dating.basic.profiles.adapter.AlbumAdapter;
import x.dating.basic.utils.BasicUtils;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.PhotoGalleryDialog;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.OnRegionPickedEvent;
import x.dating.lib.rxbus.event.PhotoSwitchEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.rxbus.event.VerifyStatusChangedEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_edit_profile")
public class EditProfilesActivityApp extends EditProfilesActivity implements AlbumAdapter.OnItemClickListener, PhotoGalleryDialog.OnPicDeleteListener, PhotoGalleryDialog.OnDismissListener, DatePickerDialog.OnDatePickedListener {

    @XView
    private RecyclerView mRecyclerView;
    @XView
    private EditText etLifeMotto;
    @XView
    private View btnSaveLifeMotto;
    @XView
    private TextView tvReligion, tvChurchAttendance, tvChurchRaised, tvBirthday, tvLookingFor, tvEducation,
            tvEthnicity, tvVerified;


    /**
     * The same list instance is handed to AlbumAdapter, so it is cleared and refilled rather than
     * replaced, and initPhotoAlbum pads it with placeholders up to nine entries.
     */
    private ArrayList<PhotoBean> photoList = new ArrayList<>();
    private AlbumAdapter photoAdapter;
    /**
     * Shared picker singleton; initPage writes each field's stored key into the option set's
     * selected value, which its getData() then turns into display text.
     */
    private XPickerM pickerManager = XPickerM.getInstance();
    /**
     * 12 shows the pending label and 1 the verified label; any other value, including the default
     * 0, leaves the label alone and lets a tap start verification.
     */
    private int verifyStatus;
    /**
     * Kept so initPage can detach the previous watcher before loading text and attach a fresh one,
     * avoiding stacked watchers when the page is filled again.
     */
    private TextWatcher lifeMottoWatcher;


    @Override
    protected void initUI(Bundle savedInstanceState) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        photoAdapter = new AlbumAdapter(mContext, photoList);
        // The adapter is tied to the cached signed-in user's id, so this screen always edits the
        // current user's album.
        photoAdapter.setProfileId(XApp.getInstance().getCachedUser().getId());


        photoAdapter.setListener(this);
        photoAdapter.setFragmentManager(getSupportFragmentManager());
        photoAdapter.setPicDeleteListener(this);
        photoAdapter.setOnDismissListener(this);
        mRecyclerView.setAdapter(photoAdapter);
        // Called after the adapter and listeners are attached, so anything the base setup triggers
        // already finds photoAdapter in place.
        super.initUI(savedInstanceState);
    }

    @Override
    protected void initPage(ProfileBean profile) {
        // Stored first because initPhotoAlbum, initPhotoVerify and initLookingFor read
        // mProfileBean rather than the parameter.
        mProfileBean = profile;
        initPhotoAlbum();
        initPhotoVerify();

//        Religion
        if (!TextUtils.isEmpty(profile.getReligion())) {
            // Empty profile values skip the block, so the TextView keeps whatever text it already
            // had instead of being cleared.
            pickerManager.getReligion().selected = profile.getReligion();
            tvReligion.setText(pickerManager.getReligion().getData());
        }
//        Church
        if (!TextUtils.isEmpty(profile.getReligionServiceCycle())) {
            pickerManager.getChurchServiceCycle().selected = profile.getReligionServiceCycle();
            tvChurchAttendance.setText(pickerManager.getChurchServiceCycle().getData());
        }
        if (!TextUtils.isEmpty(profile.getReligionBranch())) {
            pickerManager.getChurchBranch().selected = profile.getReligionBranch();
            tvChurchRaised.setText(pickerManager.getChurchBranch().getData());
        }
//        Life Motto
        etLifeMotto.removeTextChangedListener(lifeMottoWatcher);
        if (!TextUtils.isEmpty(profile.getReligionIntroduce())) {
            // An empty stored motto leaves the field's current text untouched.
            etLifeMotto.setText(profile.getReligionIntroduce());
        }
        lifeMottoWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the button's layout space while the box is empty; after a
                // successful save onUpdateSuccessful uses GONE instead.
                btnSaveLifeMotto.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etLifeMotto.addTextChangedListener(lifeMottoWatcher);

//        Birthday
        if (!TextUtils.isEmpty(profile.getBirthday())) {
            tvBirthday.setText(profile.getBirthday());
        }

        // initRegion, pickHeight, tvHeight, tvBodyType and tvRelationshipStatus are inherited, not
        // declared in this class.
        initRegion(profile);

        initLookingFor();
//        Height
        if (!TextUtils.isEmpty(profile.getHeight())) {
            pickerManager.getHeight().selected = profile.getHeight();
            tvHeight.setText(pickerManager.getHeight().getData());
        }
//        Body Type
        if (!TextUtils.isEmpty(profile.getBodyType())) {
            pickerManager.getBodyType().selected = profile.getBodyType();
            tvBodyType.setText(pickerManager.getBodyType().getData());
        }
//        Education
        if (!TextUtils.isEmpty(profile.getEducation())) {
            pickerManager.getEducation().selected = profile.getEducation();
            tvEducation.setText(pickerManager.getEducation().getData());
        }
//        Ethnicity
        if (!TextUtils.isEmpty(profile.getEthnicity())) {
            pickerManager.getEthnicity().selected = profile.getEthnicity();
            tvEthnicity.setText(pickerManager.getEthnicity().getData());
        }
//        Relationship Status
        if (!TextUtils.isEmpty(profile.getRelationship())) {
            pickerManager.getRelationshipStatus().selected = profile.getRelationship();
            tvRelationshipStatus.setText(pickerManager.getRelationshipStatus().getData());
        }

        initAboutMe(profile);
    }

    private void initPhotoAlbum() {
        // Clearing in place keeps the adapter's reference valid.
        photoList.clear();
        List<PhotoBean> photoBeans = mProfileBean.getPhotoList();
        if (photoBeans != null && !photoBeans.isEmpty()) {
            for (PhotoBean bean : photoBeans) {
                // Null beans and beans without an image URL are dropped, so only displayable
                // photos occupy real slots.
                if (bean != null && !TextUtils.isEmpty(bean.getImageUrl())) {
                    photoList.add(bean);
                }
            }
        }
        // fill the album grid up to 9 slots with empty placeholders
        int offset = photoList.size();
        // With 4 valid photos offset is 4, so 5 placeholders are added for 9 entries; with 9 or
        // more photos the loop does not run and nothing is trimmed.
        for (int i = offset; i < 9; i++) {
            PhotoBean bean = new PhotoBean();
            // Placeholders have only their type set to "3" and no URL or storage key.
            bean.setType("3");
            photoList.add(bean);
        }
        photoAdapter.notifyDataChanged();
    }

    private void initPhotoVerify() {
        List<VerifyBean> verifies = mProfileBean.getVerifyList();
        // Takes the status of the first entry whose verify type is "7"; if none matches,
        // verifyStatus keeps its previous value.
        if (verifies != null && !verifies.isEmpty()) {
            for (VerifyBean verify : verifies) {
                if (verify.getVerifyType().equals("7")) {
                    verifyStatus = verify.getVerifyStatus();
                    break;
                }
            }
        }
        setPhotoVerifyStatus();
    }

    private void setPhotoVerifyStatus() {
        // Any status other than 12 or 1 leaves the label's current text as it is.
        if (verifyStatus == 12) {
            tvVerified.setText(R.string.label_pending);
        } else if (verifyStatus == 1) {
            tvVerified.setText(R.string.label_verified);
        }
    }

    private void initLookingFor() {
        // When no gender filter is stored, the option set's totalKey is used, and getData(key, 1)
        // gives the label shown.
        String filterGender = TextUtils.isEmpty(mProfileBean.getFilterGender()) ? pickerManager.getMatchGender().totalKey : mProfileBean.getFilterGender();
        String gender = pickerManager.getMatchGender().getData(filterGender, 1);

        String filterMinAge = TextUtils.isEmpty(mProfileBean.getFilterMinAge()) ? "" + XVUtils.getInteger(R.integer.app_default_min_age) : mProfileBean.getFilterMinAge();
        String filterMaxAge = TextUtils.isEmpty(mProfileBean.getFilterMaxAge()) ? "" + XVUtils.getInteger(R.integer.app_default_max_age) : mProfileBean.getFilterMaxAge();
        // Gender "Women" with ages 25 and 40 gives "Women, 25-40"; an empty gender label gives
        // just "25-40", and missing ages fall back to the app's default integer resources.
        tvLookingFor.setText((TextUtils.isEmpty(gender) ? "" : gender + ", ") + filterMinAge + "-" + filterMaxAge);
    }

    @Override
    public void onAddPhoto(String type) {
        Bundle extrasBundle = new Bundle();
        extrasBundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_PUBLIC);
        extrasBundle.putSerializable("arg_crop_mode", CropImageView.CropMode.SQUARE);
        UploadPhotoDialog uploadDialog = UploadPhotoDialog.newInstance(extrasBundle);
        uploadDialog.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @Override
    public void onDeletePhoto(final PhotoBean photoBean) {
        // Placeholder slots carry no storage key, so tapping delete on them does nothing.
        if (photoBean == null || TextUtils.isEmpty(photoBean.getStorageKey())) {
            return;
        }
        final XAlertDialog confirmDialog = new XAlertDialog(mContext);
        confirmDialog.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.delete_photo_dialog_title)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is only queued here; the dialog closes right away and the
                        // list changes once the server answers.
                        httpDeletePhoto(photoBean);
                        confirmDialog.dismiss();
                    }
                })
                .show();
    }

    private void httpDeletePhoto(final PhotoBean photoBean) {
        XClient.deletePicture(photoBean.getStorageKey()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                // Skips UI updates when the response arrives after the activity has gone.
                if (mActivity == null || ((XActivity) mActivity).isFinished()) {
                    return;
                }
                // If the list was rebuilt while the request was pending and holds no equal bean,
                // index is -1 and only a redraw happens.
                int index = photoList.indexOf(photoBean);
                onPhotoDeleted(photoBean.getType(), index);
            }

            @Override
            public void onError(XResp resp) {
                if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    private void onPhotoDeleted(String type, int index) {
        if (-1 != index) {
            // The slot is blanked rather than removed, so the grid keeps its nine cells.
            photoList.get(index).setId("");
            photoList.get(index).setImageUrl("");
        }
        photoAdapter.notifyDataChanged();
    }

    @Override
    public void onDismiss(int position, boolean callByAdapter) {
        // Restores this screen's status bar colour after the gallery dialog closes.
        setStatusBarColor();
    }


    @Override
    public void onPicDelete(String type, int index) {
        // Deletions made inside the gallery dialog end in the same in-place blanking as those
        // confirmed here.
        onPhotoDeleted(type, index);
    }

    @XClick(ids = "btnSaveLifeMotto")
    public void onLifeMottoSaveClick(View view) {
        // Ignores repeated rapid taps so one save does not send several requests.
        if (XVUtils.isFastClick()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Sends the whole current text; the button is hidden only after onUpdateSuccessful sees
        // this key.
        params.put("_cm_religion_introduce", etLifeMotto.getText().toString());
        httpUpdateProfiles(params);
    }

    @Override
    @XClick(ids = {
            "lnlVerify", "tvVerified",
            "lnlReligion", "tvReligion",
            "lytChurchAttendance", "tvChurchAttendance",
            "lytChurchRaised", "tvChurchRaised",
            "lnlBirthday", "tvBirthday",
            "lnlRegion", "tvRegion",
            "lytLookingFor", "tvLookingFor",
            "lnlHeight", "tvHeight",
            "lnlBodyType", "tvBodyType",
            "lytEducation", "tvEducation",
            "lnlEthnicity", "tvEthnicity",
            "lnlRelationshipStatus", "tvRelationshipStatus",
    })
    public void onClick(View view) {
        // Clicks before the profile has loaded are dropped, since every branch reads mProfileBean
        // or its picker state.
        if (XVUtils.isFastClick() || null == mProfileBean) {
            return;
        }
        int id = view.getId();
        if (id == R.id.lnlVerify || id == R.id.tvVerified) {
            // pending or already verified: nothing to do
            if (verifyStatus == 12 || verifyStatus == 1) {
                return;
            }
            // Asks the server whether verification is allowed before opening the verify screen.
            canVerify();
        } else if (id == R.id.lnlReligion || id == R.id.tvReligion) {
            // Each list-style field goes through BasicUtils.modifyField with its option set,
            // dialog title, target TextView, the server parameter key and the profile.
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getReligion(), R.string.label_religion, false, tvReligion, "_cm_religion", mProfileBean);
        } else if (id == R.id.lytChurchAttendance || id == R.id.tvChurchAttendance) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getChurchServiceCycle(), R.string.label_church_attendance, false, tvChurchAttendance, "_cm_religion_service_cycle", mProfileBean);
        } else if (id == R.id.lytChurchRaised || id == R.id.tvChurchRaised) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getChurchBranch(), R.string.label_church_raised, false, tvChurchRaised, "_cm_religion_branch", mProfileBean);
        } else if (id == R.id.lnlBirthday || id == R.id.tvBirthday) {
            pickBirthday();
        } else if (id == R.id.lnlRegion || id == R.id.tvRegion) {
            pickRegion();
        } else if (id == R.id.lytLookingFor || id == R.id.tvLookingFor) {
            pickLookingFor();
        } else if (id == R.id.lnlHeight || id == R.id.tvHeight) {
            // Height uses the inherited picker, seeded with the stored height.
            pickHeight(mProfileBean.getHeight());
        } else if (id == R.id.lnlBodyType || id == R.id.tvBodyType) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getBodyType(), R.string.label_body_type, false, tvBodyType, "_cm_body_type", mProfileBean);
        } else if (id == R.id.lytEducation || id == R.id.tvEducation) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getEducation(), R.string.label_education, false, tvEducation, "_cm_education", mProfileBean);
        } else if (id == R.id.lnlEthnicity || id == R.id.tvEthnicity) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getEthnicity(), R.string.label_ethnicity, false, tvEthnicity, "_cm_ethnicity", mProfileBean);
        } else if (id == R.id.lnlRelationshipStatus || id == R.id.tvRelationshipStatus) {
            BasicUtils.modifyField(getSupportFragmentManager(), pickerManager.getRelationshipStatus(), R.string.label_relationship_status, false, tvRelationshipStatus, "_cm_relationship", mProfileBean);
        }
    }

    /**
     * Holds the most recent verification check; each tap replaces it with a new call.
     */
    private Call<CanVerifyRes> testCall;

    private void canVerify() {
        testCall = XClient.canVerify();
        testCall.enqueue(new XCallBack<CanVerifyRes>() {
            @Override
            public void onSuccess(Call<CanVerifyRes> call, CanVerifyRes again) {
                // A positive result opens the screen routed as "VerifyActivity"; zero or less
                // shows a toast.
                if (again.getRes() > 0) {
                    RouteX.getInstance().make(mContext)
                            .build("VerifyActivity")
                            .navigation();
                } else {
                    XToast.textToast(R.string.tip_can_not_verify);
                }
            }

            @Override
            public void onError(XResp resp) {
                if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    private void pickBirthday() {
        // Opens on the stored birthday; the chosen date comes back through onDatePicked.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(mProfileBean.getBirthday());
        datePickerDialog.setDatePickedListener(this);
        datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    @Override
    protected void pickRegion() {
        Intent intent = new Intent(mContext, XRegionActivityApp.class);
        // The region screen is started with the inherited location bean, and its choice returns as
        // an OnRegionPickedEvent rather than an activity result.
        intent.putExtra("extra_location_bean", mLocationBean);
        startActivity(intent);
    }

    @Override
    public void onDatePicked(String date, int dateType) {
        // The label and the local bean change before the request is sent, so the screen shows the
        // new date even while it is still saving.
        tvBirthday.setText(date);
        mProfileBean.setBirthday(date);
        Map<String, Object> params = new HashMap<>();
        params.put("_cm_birthday", date);
        httpUpdateProfiles(params);
    }

    private void pickLookingFor() {
        LookingForDialogApp lookingForDialog = new LookingForDialogApp();
        lookingForDialog.setListener(new LookingForDialogApp.OnAgePickedListener() {

            @Override
            public void onAgePicked(String filterGender, Number minAge, Number maxAge) {
                // Unlike initLookingFor, this always adds ", " and spaces the range, e.g. "Women,
                // 25 - 40".
                tvLookingFor.setText(pickerManager.getMatchGender().getData(filterGender, 1) + ", " + minAge + " - " + maxAge);
                Map<String, Object> params = new HashMap<>();
                params.put("_cm_filter_gender", filterGender);
                params.put("_cm_filter_min_age", minAge);
                params.put("_cm_filter_max_age", maxAge);
                // Saved through BasicUtils together with mProfileBean, not through this activity's
                // httpUpdateProfiles.
                BasicUtils.httpUpdateProfiles(params, mProfileBean);
            }
        });
        lookingForDialog.show(getSupportFragmentManager(), "LookingForDialogApp");
    }

    @Override
    protected void onUpdateSuccessful(Map<String, Object> params) {
        // Only the life motto save needs follow-up: hide the save button, drop focus and close the
        // soft keyboard.
        if (params.containsKey("_cm_religion_introduce")) {
            btnSaveLifeMotto.setVisibility(View.GONE);
            etLifeMotto.clearFocus();
            ScreenUtils.hideSoftKeyboardIfShow(mActivity);
        }
    }

    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Only public uploads that carry at least one picture trigger a profile reload.
        if (event == null || event.pictures == null || event.pictures.isEmpty() || event.uploadType != XPhotoConst.PHOTO_TYPE_PUBLIC) {
            return;
        }
        httpGetProfilesDetails();
    }

    @Subscribe
    public void onPhotoSwitch(PhotoSwitchEvent event) {
        // Any photo switch reloads the full profile to refresh the album.
        httpGetProfilesDetails();
    }

    @Subscribe
    @Override
    public void onRegionPicked(OnRegionPickedEvent event) {
        // Overridden so this class carries the @Subscribe annotation; the handling itself is the
        // base class's.
        super.onRegionPicked(event);
    }

    /**
     * Delivered on the main thread because it writes to tvVerified.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onVerifyStatusChangedEvent(VerifyStatusChangedEvent event) {
        if (event == null) {
            return;
        }
        // The pushed status replaces the value read from the profile, with the same 12 and 1 label
        // rules.
        this.verifyStatus = event.status;
        setPhotoVerifyStatus();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // Shows the notice using the base class's decision on whether it has already been shown.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
