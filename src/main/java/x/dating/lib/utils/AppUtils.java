/*
 * Static helpers shared by the app's screens for profile navigation, user-record conversion,
 * block/report/like actions, silent re-login, display formatting and blurred images. Network
 * actions are enqueued asynchronously through XClient with XCallBack handlers, and their results
 * reach the rest of the app by writing the cached user via XApp, by posting events on XEventBus,
 * and by calling the optional listener passed in. The logged-in user cached in XApp is read by
 * several methods (profile routing, region text, re-login, foreground checks), and
 * updateProfileCache and doLogin are the places that replace it. Dialogs and managers are looked
 * up by name through RouteM and cast to their interfaces.
 */
package x.dating.lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.UserBean;
import x.dating.api.response.GetSystemSettingsRes;
import x.dating.api.response.PostLoginRes;
import x.dating.api.response.PostMatchRes;
import x.dating.api.response.XResp;
import x.dating.lib.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.ReportDialog;
import x.dating.lib.dialog.ReportMoreDialog;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.listener.OnLikeProfileListener;
import x.dating.lib.listener.OnReportUserListener;
import x.dating.lib.manager.IInnerAppNoticeManager;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.rxbus.event.UserBlockEvent;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.trans.BlurTransformation;

public class AppUtils {
    /**
     * Miles-to-kilometres factor that getDistance applies to the filter distance options.
     */
    private static float MILES_TO_KM = 1.60934f;

    /**
     * Fetches the server settings and caches them, with no failure handling here; other code reads
     * them back by the two cache keys written below.
     */
    public static void getSystemSettings() {
        XCallBack<GetSystemSettingsRes> callBack = new XCallBack<GetSystemSettingsRes>() {
            @Override public void onSuccess(Call<GetSystemSettingsRes> call, GetSystemSettingsRes response) {
                // The cache is opened under the package name, so readers must open the same named
                // cache to find these entries.
                ACache aCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
                aCache.put("cache_system_settings", new Gson().toJson(response.getRes()));
                // The show-rate value is stored as a plain string (concatenated with ""),
                // separately from the full JSON, so it can be read without parsing the settings.
                aCache.put("cache_can_rate", response.getRes().getShowRate()+"");
            }
        };
        XClient.getSystemSettings().enqueue(callBack);
    }

    /**
     * Chooses the destination by comparing ids with the cached logged-in user: your own profile
     * opens the main screen on its profile tab, anyone else opens the profile screen. The cached
     * user must be non-null, and so must data.
     */
    public static void toUserProfile(Context context, ProfileBean data, String from) {
        if (XApp.getInstance().getCachedUser().getId() == data.getId()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", 2); // navigation to myProfile
            RouteX.getInstance().make(context)
                .build("MainActivity")
                .with(bundle)
                .navigation();
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_user_id", data.getId());
            bundle.putString("extra_username", data.getName());
            bundle.putString("extra_image_url", data.getMainPhoto());
            // Age and gender go into the bundle as strings, so the receiving screen must read them
            // with getString, not getInt.
            bundle.putString("extra_age", data.getAge()+"");
            bundle.putString("extra_gender", data.getGender()+"");
            bundle.putInt("extra_account_status", data.getStatus());

            // The open-from marker is only added when non-empty, so the two-argument overload,
            // which passes "", leaves the key absent.
            if (!TextUtils.isEmpty(from)) {
                bundle.putString("extra_open_from", from);
            }

            RouteX.getInstance().make(context)
                .build("ProfileActivity")
                .with(bundle)
                .navigation();
        }
    }

    public static void toUserProfile(Context context, ProfileBean data) {
        toUserProfile(context, data, "");
    }

    /**
     * Re-logs in with the cached credentials without retrying any request; see the two-argument
     * form for the full flow.
     */
    public static void doLogin() {
        doLogin(null, null);
    }

    /**
     * Copies profile fields into a new cached-user object, password included; data must not be
     * null. The random string and the Android gold flag are not set here, so callers like doLogin
     * and updateProfileCache fill them afterwards.
     */
    public static CUserBean profileToCUser(ProfileBean data) {
        CUserBean userBean = new CUserBean();
        userBean.setId(data.getId());
        userBean.setToken(data.getToken());
        userBean.setEmail(data.getEmail());
        userBean.setPassword(data.getPassword());
        userBean.setName(data.getName());
        userBean.setMainPhoto(data.getMainPhoto());
        userBean.setAge(data.getAge());
        userBean.setBirthday(data.getBirthday());
        userBean.setGender(data.getGender());
        userBean.setPushSettings(data.getPushSettings());
        userBean.setCountryGeoNameId(data.getCountryGeoNameId());
        userBean.setCountryName(data.getCountryName());
        userBean.setStateGeoNameId(data.getStateGeoNameId());
        userBean.setStateName(data.getStateName());
        userBean.setCityGeoNameId(data.getCityGeoNameId());
        userBean.setCityName(data.getCityName());
        userBean.setGold(data.getGold());
        userBean.setFilterGender(data.getFilterGender());
        userBean.setFilterMaxAge(data.getFilterMaxAge());
        userBean.setFilterMinAge(data.getFilterMinAge());
        userBean.setFilterCountry(data.getFilterCountry());
        userBean.setFilterCountryName(data.getFilterCountryName());
        userBean.setFilterState(data.getFilterState());
        userBean.setFilterStateName(data.getFilterStateName());
        userBean.setFilterCity(data.getFilterCity());
        userBean.setFilterCityName(data.getFilterCityName());
        userBean.setStatus(data.getStatus());
        userBean.setGoldExpiredAt(data.getGoldExpiredAt());
        return userBean;
    }

    /**
     * Reverse of profileToCUser for a possibly null user, returning null for null input; unlike
     * that method it does not copy the password.
     */
    public static ProfileBean user2profile(CUserBean userBean) {
        if (userBean == null) return null;
        ProfileBean data = new ProfileBean();
        data.setId(userBean.getId());
        data.setToken(userBean.getToken());
        data.setEmail(userBean.getEmail());
        data.setName(userBean.getName());
        data.setMainPhoto(userBean.getMainPhoto());
        data.setAge(userBean.getAge());
        data.setBirthday(userBean.getBirthday());
        data.setGender(userBean.getGender());
        data.setPushSettings(userBean.getPushSettings());
        data.setCountryGeoNameId(userBean.getCountryGeoNameId());
        data.setCountryName(userBean.getCountryName());
        data.setStateGeoNameId(userBean.getStateGeoNameId());
        data.setStateName(userBean.getStateName());
        data.setCityGeoNameId(userBean.getCityGeoNameId());
        data.setCityName(userBean.getCityName());
        data.setGold(userBean.getGold());
        data.setFilterGender(userBean.getFilterGender());
        data.setFilterMaxAge(userBean.getFilterMaxAge());
        data.setFilterMinAge(userBean.getFilterMinAge());
        data.setFilterCountry(userBean.getFilterCountry());
        data.setFilterCountryName(userBean.getFilterCountryName());
        data.setFilterState(userBean.getFilterState());
        data.setFilterStateName(userBean.getFilterStateName());
        data.setFilterCity(userBean.getFilterCity());
        data.setFilterCityName(userBean.getFilterCityName());
        data.setStatus(userBean.getStatus());
        data.setGoldExpiredAt(userBean.getGoldExpiredAt());
        return data;
    }

    /**
     * Maps the user's gender to the matching-gender value from the picker config. The three checks
     * run in order and each later match overwrites the earlier one, so couple wins over female and
     * female over male; a gender matching none of them returns "".
     */
    public static String getMatchGender(String gender) {
        XPickerM m = XPickerM.getInstance();
        String matchGender = (m.getGender().isMale(gender) ? m.getMatchGender().matchGender4Male : "");
        matchGender = (m.getGender().isFemale(gender) ? m.getMatchGender().matchGender4Female : matchGender);
        matchGender = (m.getGender().isCouple(gender) ? m.getMatchGender().matchGender4Couple : matchGender);
        return matchGender;
    }

    /**
     * Opens the block/report menu for one user. Block goes through a confirmation dialog before
     * the request, report opens the report dialog, and cancel does nothing.
     */
    public static final void showReportPanel(final FragmentManager fm, final long userID, final Context context, final OnReportUserListener listener) {
        Bundle extraData = new Bundle();
        extraData.putLong("extra_user_id", userID);

        ReportMoreDialog rmd = ReportMoreDialog.newInstance(extraData);
        rmd.setCallback(new ReportMoreDialog.ReportCallback() {
            @Override public void onBlockClick() {
                doBlockUser(context, userID, listener);
            }

            @Override public void onReportClick() {
                doReportUser(fm, userID);
            }

            @Override public void onCancelClick() {

            }
        });
        rmd.show(fm, "ReportMoreDialog");
    }

    /**
     * Uses the default block-confirmation text; the overload below takes a custom message
     * resource.
     */
    public static void doBlockUser(Context context, long userID, OnReportUserListener listener) {
        doBlockUser(context, R.string.tips_block_user_confirm, userID, listener);
    }

    /**
     * Shows a cancellable confirm dialog; the block request is only sent when the positive button
     * is pressed, after the dialog is dismissed.
     */
    public static void doBlockUser(Context context, int msgResourceID, final long userID, final OnReportUserListener listener) {
        final XAlertDialog dialog = new XAlertDialog(context);
        dialog.builder()
            .setCanceledOnTouchOutside(true)
            .setMsg(msgResourceID)
            .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.label_block, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    doHttpBlock(userID, listener);
                }
            })
            .show();
    }

    /**
     * Sends the block request and reports progress to the optional listener: beginBlockUser before
     * the call, then exactly one of blockUserSuccessful or blockUserFailed from the callback.
     */
    public static void doHttpBlock(final long userID, final OnReportUserListener listener) {
        if (listener != null) {
            listener.beginBlockUser();
        }
        XClient.blockUser(userID).enqueue(new XCallBack<XResp>() {
            @Override public void onSuccess(Call<XResp> call, XResp response) {
                // Two events are posted on success, one carrying just the id and one carrying the
                // new blocked state true, so listeners of either event type see the change.
                XEventBus.getInstance().post(new UserBlockEvent(userID));
                XEventBus.getInstance().post(new BlockChangedEvent(userID, true));
                if (listener != null) listener.blockUserSuccessful();
            }

            @Override public void onError(XResp response) {
                // A toast is only shown when the error response carries a non-empty message; the
                // listener is told of the failure either way.
                if (response != null && !TextUtils.isEmpty(response.getMessage()))
                    XToast.textToast(response.getMessage());
                if (listener != null) listener.blockUserFailed();
            }
        });
    }

    /**
     * Unblocks with no confirmation dialog. It reuses the block listener callbacks, so a listener
     * cannot tell block from unblock by callback name, and the change event carries false as the
     * new state.
     */
    public static void doUnblockUser(Context context, final long userID, final OnReportUserListener listener) {
        if (listener != null) {
            listener.beginBlockUser();
        }
        
        XClient.unblock(userID).enqueue(new XCallBack<XResp>() {
            @Override public void onSuccess(Call<XResp> call, XResp response) {
                XEventBus.getInstance().post(new UserBlockEvent(userID));
                XEventBus.getInstance().post(new BlockChangedEvent(userID, false));
                if (listener != null) listener.blockUserSuccessful();
            }

            @Override public void onError(XResp response) {
                if (response != null && !TextUtils.isEmpty(response.getMessage()))
                    XToast.textToast(response.getMessage());
                if (listener != null) listener.blockUserFailed();
            }
        });
    }

    /**
     * Fetches the report dialog by route name and passes it the target user id. The dialog is
     * dismissed on both success and failure, but only success shows a toast.
     */
    public static void doReportUser(FragmentManager fm, final long userID) {
        Bundle data = new Bundle();
        data.putLong("extra_user_id", userID);

        final ReportDialog reportDialog = (ReportDialog) RouteM.get("ReportDialog");
        reportDialog.setExtraData(data);
        reportDialog.setListener(new ReportDialog.OnReportListener() {
            @Override public void onStartReport() {

            }

            @Override public void onReportSuccessful() {
                reportDialog.dismiss();
                XToast.textToast(R.string.tips_report_user_successful);
            }

            @Override public void onReportFailed() {
                reportDialog.dismiss();
            }
        });
        reportDialog.show(fm, "ReportDialog");
    }

    /**
     * Logs in again with the cached user's stored credentials, optionally replaying a request. The
     * original call is cloned because a Retrofit Call can run only once; the clone is made only
     * when both call and callback are given, otherwise null is returned. The returned clone is the
     * same object that is enqueued after a successful login, so callers must not enqueue it
     * themselves. With no cached user no request is sent, but the clone is still returned.
     */
    public static Call doLogin(final Call originalCall, final Callback originalCallBack) {
        Call needRetryCall = (originalCall != null && originalCallBack != null ? originalCall.clone() : null);
        final CUserBean userBean = XApp.getInstance().getCachedUser();
        if (userBean != null) {
            Map<String, Object> headerData = new HashMap<>();
            headerData.put("_cm_email", userBean.getEmail());
            // The password header carries the stored random string, not the password field.
            headerData.put("_cm_password", userBean.getRandomStr());

            TelephonyManager tm = (TelephonyManager) XApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country code is sent only when the device reports one, such as "us"; devices
            // without a SIM leave the header out.
            String countryIso = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(countryIso)) {
                headerData.put("_cm_register_at", countryIso);
            }
            // The proxy header is "1" when a VPN connection is detected and "0" otherwise.
            headerData.put("_cm_use_proxy", NetworkUtil.isVpnConnected() ? "1" : "0");

            final Call finalNeedRetryCall = needRetryCall;
            XClient.login(headerData).enqueue(new XCallBack<PostLoginRes>() {
                @Override public void onSuccess(Call<PostLoginRes> call, PostLoginRes response) {
                    // The new cached user is built from the server profile, and then the random
                    // string is carried over from the old cached user, because the login response
                    // does not supply it and the next re-login needs it.
                    CUserBean newUserBean = AppUtils.profileToCUser(response.getRes());
                    newUserBean.setIsAndroidSignWithGold(response.getConfigDefaultAndroidGold());
                    newUserBean.setRandomStr(userBean.getRandomStr());
                    XApp.getInstance().cacheUser(newUserBean);
                    if (response.getNotice() != null) XApp.getInstance().setSystemNoticeBean(response.getNotice());
                    IMessageManager mManager = (IMessageManager) RouteM.get("MessageManagerImp");
                    if (mManager != null) {
                        // The message server is disconnected and reconnected so the socket session
                        // uses the freshly cached token.
                        mManager.disconnectServer();
                        mManager.connectServer();
                    }

                    // The original call is cancelled and only the clone is replayed with the
                    // original callback, so the caller's callback fires once, from the retried
                    // request.
                    if (originalCall != null) {
                        originalCall.cancel();
                        if (finalNeedRetryCall != null) finalNeedRetryCall.enqueue(originalCallBack);
                    }

                    // Records the current time under a key suffixed with the user id, so each
                    // account keeps its own token timestamp.
                    ACache.get(XApp.getInstance()).put("local_token_expiration_time" + response.getRes().getId(), Long.valueOf(System.currentTimeMillis()));
                }

                @Override public void onError(XResp response) {

                }
            });
        }
        return needRetryCall;
    }

    /**
     * Opens chat with a trimmed copy of the profile holding only id, name, photo, gender and
     * status, which keeps the serialized bundle small. A null profile is ignored.
     */
    public static final void toChat(Context context, ProfileBean data) {
        if (data == null) return;

        Bundle bundle = new Bundle();
        ProfileBean b = new ProfileBean();
        b.setId(data.getId());
        b.setName(data.getName());
        b.setMainPhoto(data.getMainPhoto());
        b.setGender(data.getGender());
        b.setStatus(data.getStatus());
        
        bundle.putSerializable("extra_profile_bean", b);
        RouteX.getInstance().make(context)
            .build("ChatActivity")
            .with(bundle)
            .navigation();
    }

    /**
     * Sets both flags together so a disabled view also stops taking clicks, and re-enabling
     * restores both.
     */
    public static final void setEnable(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    /**
     * Uses the stored age when it is positive; otherwise, when a birthday is present, takes the
     * first element of the difference between the birthday and today's date. With no age and no
     * birthday the result is "0" or the stored non-positive age.
     */
    public static String makeAge(UserBean user) {
        int age = user.getAge();
        if (age <= 0) {
            String now = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
            if (!TextUtils.isEmpty(user.getBirthday())) {
                int[] b = DateUtils.getTimeDiff(user.getBirthday(), now);
                age = b[0];
            }
        }
        return age+"";
    }

    /**
     * With fromBirth the order is reversed: the birthday-derived age is preferred and the stored
     * age is only used when that is 0 or less, for example an empty birthday.
     */
    public static String makeAge(UserBean user, boolean fromBirth) {
        if (fromBirth) {
            String now = DateUtils.timeStamp2Date(System.currentTimeMillis() + "", "yyyy-MM-dd");
            int age = (TextUtils.isEmpty(user.getBirthday()) ? 0 : DateUtils.getTimeDiff(user.getBirthday(), now)[0]);
            if (age <= 0) age = user.getAge();
            return age + "";
        } else {
            return makeAge(user);
        }
    }

    /**
     * Builds location text relative to the logged-in user, dropping the parts the two share. Same
     * country and state gives just the city, or the state when there is no city. Same country but
     * a different state gives "City, State". A different country gives "City, State, Country",
     * skipping empty parts without leaving stray commas, so an empty city gives "State, Country".
     * The cached user must be non-null.
     */
    public static String makeSimpleRegion(UserBean user) {
        String region = "";
        boolean city = !TextUtils.isEmpty(user.getCityName());
        boolean state = !TextUtils.isEmpty(user.getStateName());
        boolean country = !TextUtils.isEmpty(user.getCountryName());
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        if (cUserBean.getCountryGeoNameId() == user.getCountryGeoNameId()) { // country 相同
            if (cUserBean.getStateGeoNameId() == user.getStateGeoNameId()) {
                // In this branch region is still empty, so no comma handling is needed.
                region = (city ? user.getCityName() : user.getStateName());
            } else {
                region = (city ? region + user.getCityName() : region);
                region = (state ? region + (TextUtils.isEmpty(region) ? user.getStateName() : ", " + user.getStateName()) : region);
            }
        } else {
            region = (city ? region + user.getCityName() : region);
            region = (state ? region + (TextUtils.isEmpty(region) ? user.getStateName() : ", " + user.getStateName()) : region);
            region = (country ? region + (TextUtils.isEmpty(region) ? user.getCountryName() : ", " + user.getCountryName()) : region);
        }

        return region;
    }

    /**
     * True only when Play services report SUCCESS; any other status, such as missing or outdated,
     * returns false.
     */
    public static boolean isGoogleApiSupport() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        return availability.isGooglePlayServicesAvailable(XApp.getInstance()) == ConnectionResult.SUCCESS;
    }
    
    public static void setGoldIconVisibility(View targetView, UserBean data) {
        setGoldIconVisibility(targetView, data.getGold());
    }
    
    /**
     * The gold icon is shown only for gold value 1 and fully removed (GONE) otherwise, so it takes
     * no layout space.
     */
    public static void setGoldIconVisibility(View targetView, int gold) {
        boolean isGold = AppUtils.isShowGold(gold);
        targetView.setVisibility(isGold ? View.VISIBLE : View.GONE);
    }

    public static void setUpgradeBtnVisibility(View targetView, UserBean data) {
        setUpgradeBtnVisibility(targetView, data.getGold());
    }

    /**
     * Inverse of the gold icon: the upgrade button is shown for every non-gold value and hidden
     * when gold is 1.
     */
    public static void setUpgradeBtnVisibility(View targetView, int gold) {
        boolean isGold = AppUtils.isGold(gold);
        targetView.setVisibility(isGold ? View.GONE : View.VISIBLE);
    }

    /**
     * Default corner rounding of 8 for the blurred avatar.
     */
    public static void makeBlurAvatar(SimpleDraweeView imageView, int sizeDP, String gender, String imgURL) {
        makeBlurAvatar(imageView, sizeDP, gender, imgURL, 8);
    }

    /**
     * Loads a blurred, center-cropped, rounded image with Glide into a Fresco view. The size is
     * passed to Glide's override as its target width and height. The placeholder chosen by gender
     * is used while loading.
     */
    public static void makeBlurAvatar(SimpleDraweeView imageView, int sizeDP, String gender, String imgURL, int cornerRadius) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions options = new RequestOptions();
        options.override(sizeDP, sizeDP);
        options.centerCrop();
        int placeHolderID = PhotoLoaderUtils.getBlurPlaceholder(gender);
        options.placeholder(placeHolderID);

        // Blur radius 20; the rounding is set on the same transformation, so blur and corners are
        // applied in one step after the center crop.
        BlurTransformation transformation = new BlurTransformation(20);
        transformation.setRoundPx(cornerRadius);

        // With no URL the placeholder resource itself is loaded through the same blur pipeline, so
        // an empty photo looks like a blurred photo rather than a sharp placeholder.
        if (!TextUtils.isEmpty(imgURL))
            Glide.with(XApp.getInstance())
                .load(imgURL)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), transformation)))
                .into(imageView);
        else
            Glide.with(XApp.getInstance())
                .load(placeHolderID)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), transformation)))
                .into(imageView);
    }

    /**
     * Blurs the whole text with radius 10; the inclusive-inclusive span also covers text later
     * inserted at either end. source must not be null, and an empty string gets a zero-length
     * span.
     */
    public static SpannableString makeInfoFilterSpan(String source) {
        SpannableString spannableString = new SpannableString(source);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        spannableString.setSpan(new MaskFilterSpan(blurMaskFilter), 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Same as makeInfoFilterSpan but with a lighter blur radius of 7 for labels.
     */
    public static SpannableString makeLabelFilterSpan(String source) {
        SpannableString spannableString = new SpannableString(source);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(7, BlurMaskFilter.Blur.NORMAL);
        spannableString.setSpan(new MaskFilterSpan(blurMaskFilter), 0, source.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Normalizes a number string and strips trailing fractional zeros. BigDecimal throws
     * NumberFormatException for a non-numeric string, and empty or null input returns "".
     */
    public static String moveZero(String str) {
        if (TextUtils.isEmpty(str)) return "";

        String s = new BigDecimal(str).toString();

        // Only strings with a decimal point are trimmed, so integer zeros such as "100" are kept.
        // Example: "1.500" loses "00" to give "1.5", and "2.00" becomes "2." and then "2".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉后面无用的零
            s = s.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        return s;
    }

    /**
     * Example: "180" gives 261 / 44.196 = 5.91, so 5 feet, and (180 × 0.0328084 − 5) × 12 =
     * 10.87, shown as 5' 11". Empty or non-numeric input returns "".
     */
    public static String cm2in(String s) {
        if (TextUtils.isEmpty(s) || !StringUtils.isNumeric(s)) return "";
        int cmValue = Integer.parseInt(s);
        // Multiplying by 1.45 and dividing by 44.196 is the same as dividing by 30.48, the
        // centimetres in a foot.
        double v = cmValue * 1.45d;
        double feet = v / 44.196;
        int foot = (int) feet;
        double inch = (cmValue * 0.03280839895013123 - foot) * 12;
        return foot + "' " + String.format("%.0f", inch) + "\"";
    }

    /**
     * Parses feet-and-inches text back to whole centimetres, truncating. Example: "5' 11\"" loses
     * spaces and the quote to give "5'11", which is 5 × 12 + 11 = 71 inches, and 71 × 2.54 =
     * 180.34 gives "180cm". Text without an apostrophe returns "".
     */
    public static String in2cm(String s) {
        if (TextUtils.isEmpty(s) || !s.contains("'")) return "";
        String in = s.replaceAll("\\s*", "").replace("\"", "");
        String[] ins = in.split("'");
        // The part after the apostrophe must be present and numeric for parseInt; a bare "5'"
        // leaves no second element after the split.
        int inch = Integer.parseInt(ins[0]) * 12 + Integer.parseInt(ins[1]);
        int cm = (int) (inch * 2.54);
        return cm + "cm";
    }

    /**
     * True when a running process whose name equals the package name, ignoring case, is at
     * foreground importance. A null process list returns false.
     */
    public static boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) XApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        if (null == appProcessInfos) return false;
        String currentPackageName = XApp.getInstance().getApplicationInfo().packageName;
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (currentPackageName.equalsIgnoreCase(appProcessInfo.processName)) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the short class name of the top activity in the most recent task. For a class inside
     * the app package this starts with ".", which is why callers test endsWith("." + simpleName).
     */
    public static String getCurrentActivityName() {
        ActivityManager am = (ActivityManager)XApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo info = tasks.get(0);
        ComponentName topActivity = info.topActivity;
        return topActivity.getShortClassName();
    }

    /**
     * Replaces the cached user with fresh profile data while keeping the token, password and
     * random string from the current cache, because these are needed for requests and re-login.
     * Does nothing when no user is cached.
     */
    public static void updateProfileCache(ProfileBean data) {
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        if (cUserBean == null) return;

        CUserBean newCUserBean = profileToCUser(data);
        newCUserBean.setToken(cUserBean.getToken());
        newCUserBean.setPassword(cUserBean.getPassword());
        newCUserBean.setRandomStr(cUserBean.getRandomStr());

        XApp application = XApp.getInstance();
        // The old entry is cleared before the new one is stored.
        application.clearCachedUser();
        application.cacheUser(newCUserBean);
    }

    /**
     * Shows an in-app notice only when a user is logged in with a non-empty token, the given
     * activity is the one on top, and run is true. The manager comes from RouteM and may be
     * absent, in which case nothing is shown.
     */
    public static void showInnerNotice(InnerNoticeEvent event, Activity activity, boolean run) {
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        String topActivity = getCurrentActivityName();
        String simpleName = activity.getClass().getSimpleName();
        if (cUserBean != null && !TextUtils.isEmpty(cUserBean.getToken())
            && topActivity.endsWith("." + simpleName)
            && run) {
            IInnerAppNoticeManager iInnerNotice = (IInnerAppNoticeManager) RouteM.get("InnerAppNoticeManager");
            if (iInnerNotice != null) iInnerNotice.showNotice(activity, event);
        }
    }

    /**
     * Same logged-in and top-activity test as showInnerNotice, without showing anything.
     */
    public static boolean isCurrentActivity(Activity activity) {
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        String topActivity = getCurrentActivityName();
        String simpleName = activity.getClass().getSimpleName();
        return cUserBean != null && !TextUtils.isEmpty(cUserBean.getToken())
            && topActivity.endsWith("." + simpleName);
    }

    /**
     * Turns an index into the distance filter options into kilometres. Example: an option "50"
     * gives 50 × 1.60934 = 80.47, truncated to 80; a non-numeric option gives 0. The id must be a
     * valid index into the array.
     */
    public static int getDistance(int id) {
        String[] distanceOptions = XVUtils.getStringArray(R.array.filterDistanceOptions);
        int miles = (StringUtils.isNumeric(distanceOptions[id]) ? Integer.parseInt(distanceOptions[id]) : 0);
        return (int) (miles * MILES_TO_KM);
    }

    /**
     * Toggles a like: an already liked profile (likedByMe > 0) asks for confirmation before
     * disliking, while an unliked profile is liked at once.
     */
    public static void doLikeAction(Context context, ProfileBean data, OnLikeProfileListener listener, Activity activity) {
        if (data.getLikedByMe() > 0) {
            final XAlertDialog ad = new XAlertDialog(context);
            ad.builder()
                .setCanceledOnTouchOutside(true)
                .setMsg(R.string.title_dislike_dialog)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        ad.dismiss();
                    }
                })
                .setPositiveButton(R.string.btn_dislike, v -> {
                    AppUtils.doDislike(data, listener);
                    ad.dismiss();
                }).show();
        } else {
            AppUtils.doLike(data, listener, activity);
        }
    }

    /**
     * On success marks the profile as liked, lets the rate-us prompt see whether it was a match,
     * notifies the listener, and broadcasts the change with the match flag. The activity and
     * listener may be null.
     */
    public static void doLike(ProfileBean data, OnLikeProfileListener listener, Activity activity) {
        XCallBack<PostMatchRes> callBack = new XCallBack<PostMatchRes>() {
            @Override public void onSuccess(Call<PostMatchRes> call, PostMatchRes response) {
                data.setLikedByMe(1);
                if (activity != null) {
                    RateUsUtils.doRateUsWhenLike(response.getIsMatched() > 0, activity);
                }
                if (listener != null) listener.onLikedSuccess(true, response.getIsMatched() > 0);
                XEventBus.getInstance().post(new LikeProfileEvent(data.getId(), true, response.getIsMatched() > 0));
            }

            @Override public void onError(XResp response) {
                // Errors are toasted only when the code is not REQUIRED_SUCCESSFUL; the listener
                // is not told of failures.
                if (response != null && response.getCode() != XCallBack.REQUIRED_SUCCESSFUL) XToast.textToast(response.getMessage());
            }
        };
        XClient.likeProfile(data.getId()).enqueue(callBack);
    }

    /**
     * Clears the like on success and broadcasts it with liked and matched both false.
     * removeConversation is passed through to the unlike request.
     */
    public static void doDislike(ProfileBean data, boolean removeConversation, OnLikeProfileListener listener) {
        XCallBack<XResp> callBack = new XCallBack<XResp>() {
            @Override public void onSuccess(Call<XResp> call, XResp response) {
                data.setLikedByMe(0);
                if (listener != null) listener.onLikedSuccess(false, false);
                XEventBus.getInstance().post(new LikeProfileEvent(data.getId(), false, false));
            }

            @Override public void onError(XResp response) {
                if (response != null && response.getCode() != XCallBack.REQUIRED_SUCCESSFUL) XToast.textToast(response.getMessage());
            }
        };
        XClient.unlikeProfile(data.getId(), removeConversation).enqueue(callBack);
    }

    /**
     * Dislikes while keeping any existing conversation.
     */
    public static void doDislike(ProfileBean data, OnLikeProfileListener listener) {
        doDislike(data, false, listener);
    }
    
    /**
     * Only the value 1 counts as gold; any other value, including 2 or negative numbers, is
     * treated as non-gold.
     */
    public static boolean isGold(int gold) {
        return gold == 1;
    }

    /**
     * Same test as isGold, used to decide whether the gold badge is shown.
     */
    public static boolean isShowGold(int gold) {
        return gold == 1;
    }

}
