/*
 * Decides when to show the rate-the-app dialog and records the results in an ACache named after
 * the package. getCanRate stores the server's rate setting. isShowRateUs combines that setting
 * with whether the current version code has already been rated. canShowRateInLimitTime caps how
 * often the dialog appears within a time window. doRateUs runs these checks and then shows the
 * dialog, wrapping the caller's listener so that a "yes" marks this version as rated.
 */
package x.dating.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.GetCanRateRes;
import x.dating.lib.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.RateUsDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.model.CUserBean;
import x.dating.lib.selector.XPicker;

public class RateUsUtils {

    public static final int RATE_TYPE_SAFE = 1;
    public static final int RATE_TYPE_RISK = 2;

    public static final String CACHE_KEY_FOR_TOAST_RATE = "cache_key_for_toast_rate";
    public static final String CACHE_KEY_RATE_TIME = "cache_key_rate_time";
    public static final int MAX_TIME_FOR_RATE_IN_LIMIT = 2;

    public static void getCanRate() {
        XClient.getCanRate().enqueue(new XCallBack<GetCanRateRes>() {
            @Override
            public void onSuccess(Call<GetCanRateRes> call, GetCanRateRes response) {
                // The server value is stored as a decimal string under "cache_can_rate", which
                // isShowRateUs later parses.
                ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).put("cache_can_rate", "" + response.getRes());
            }
        });
    }

    public static void openPlayStore (Activity activity) {
        // The store link is the url_google_play_app string formatted with this app's package name.
        Uri uri = Uri.parse(XVUtils.getString(R.string.url_google_play_app, XApp.getInstance().getPackageName()));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Rate-limiting counter kept as "timestamp_count" under timeCacheKey. Calls made within
     * app_rate_max_time_limit hours of the last stored timestamp increase the count, and every
     * call resets the timestamp to now, so the window slides. Example: with no entry, the first
     * call stores count 1 and returns true; a call soon after stores 2 and returns true; the next
     * stores 3 and returns false until a gap longer than the window resets the count to 1.
     */
    public static boolean canShowRateInLimitTime(String timeCacheKey) {
        ACache aCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        String timeStampCache = aCache.getAsString(timeCacheKey);
        boolean canShowRate = true;
        if (TextUtils.isEmpty(timeStampCache)) {
            aCache.put(timeCacheKey, System.currentTimeMillis() + "_" + 1);
        } else {
            // The stored value must have the form "<millis>_<count>"; another format makes the
            // parse or the array indexing throw.
            String[] array = timeStampCache.split("_");
            long lastTimeShowRate = Long.parseLong(array[0]);
            int time = Integer.parseInt(array[1]);
            int maxTimeForRateLimit = XVUtils.getInteger(R.integer.app_rate_max_time_limit);
            // The hour-to-millisecond product is computed in int, so the resource value must stay
            // at or below 596 hours to stay positive.
            boolean isContainLimitTime = System.currentTimeMillis() - lastTimeShowRate < maxTimeForRateLimit * 60 * 60 * 1000;
            if (isContainLimitTime) {
                int nextTime = time + 1;
                aCache.put(timeCacheKey, System.currentTimeMillis() + "_" + nextTime);
                // A call is allowed while the new count is at most 2, so at most two shows fit in
                // one window.
                canShowRate = nextTime <= MAX_TIME_FOR_RATE_IN_LIMIT;
            } else {
                aCache.put(timeCacheKey, System.currentTimeMillis() + "_" + 1);
            }
        }
        return canShowRate;
    }

    /**
     * Shows the dialog only when rating is enabled, this version has not been rated, the fragment
     * manager can still commit, and the time limit allows it. rateType is passed only to the
     * dialog.
     */
    public static void doRateUs(FragmentManager fragmentManager, int rateType, RateUsDialog.OnClickListener listener) {
        if (!isShowRateUs(RATE_TYPE_SAFE) || fragmentManager.isDestroyed() || fragmentManager.isStateSaved()) {
            return;
        }
        // The limit check runs after the cheaper checks because it writes to the cache; running it
        // on an early-return path would use up a show that never appeared.
        boolean canShowRate = canShowRateInLimitTime(CACHE_KEY_RATE_TIME);
        if (!canShowRate) {
            return;
        }
        RateUsDialog dialog = RateUsDialog.newInstance(rateType);
        dialog.setListener(getRateUsListener(listener));
        dialog.show(fragmentManager, "RateUsDialog");
    }

    /**
     * Wraps the caller's listener, which may be null. Every event is forwarded to it, and a "yes"
     * click first stores "VC_<versionCode>" so that isShowRateUs stays false for this version.
     */
    public static RateUsDialog.OnClickListener getRateUsListener(RateUsDialog.OnClickListener listener) {
        return new RateUsDialog.OnClickListener() {
            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onYesClick() {
                ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).put(
                        CACHE_KEY_FOR_TOAST_RATE, "VC_" + PackageUtils.getVersionCode());
                if (listener != null) {
                    listener.onYesClick();
                }
            }

            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }

            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        };
    }

    /**
     * A missing server setting counts as "1". The result is true only when XPicker.isContains
     * accepts that value with type and the stored rated marker does not equal "VC_" plus the
     * current version code, so a new version code enables prompts again. A non-numeric cached
     * value makes parseInt throw.
     */
    public static boolean isShowRateUs(int type) {
        ACache aCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        String rate = aCache.getAsString("cache_can_rate");
        if (TextUtils.isEmpty(rate)) {
            rate = "1";
        }
        boolean canDo = XPicker.isContains(Integer.parseInt(rate), type);

        // nếu version code này đã thực hiện rate thành công thì k tự bật lên nữa
        String rateVersionAlready = aCache.getAsString(CACHE_KEY_FOR_TOAST_RATE);
        boolean isDidRate = false;
        if (!TextUtils.isEmpty(rateVersionAlready) && rateVersionAlready.equals("VC_" + PackageUtils.getVersionCode())) {
            isDidRate = true;
        }
        return canDo && !isDidRate;
    }

    /**
     * Marks the cached user's like flag, and the match flag when matched, as "false".
     */
    public static void doRateUsWhenLike(boolean isMatched, Activity activity) {
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        if (cUserBean != null) {
            // Each user has a separate cache named with their id, so the flag of one account does
            // not affect another.
            ACache aCache = ACache.get(XApp.getInstance(), "cache_key_rate_likes_" + cUserBean.getId());
            String cachedLike = aCache.getAsString("cache_key_rate_likes");
            // Only a missing value or "true" is changed to "false"; any other stored value is left
            // alone.
            if (TextUtils.isEmpty(cachedLike) || cachedLike.equals("true")) {
                aCache.put("cache_key_rate_likes", "false");
            }
        }
        // The match flag is written only when isMatched is true, in its own per-user cache.
        if (isMatched && cUserBean != null) {
            ACache aCache = ACache.get(XApp.getInstance(), "CACHE_KEY_RATE_MATCH_" + cUserBean.getId());
            String cachedMatch = aCache.getAsString("CACHE_KEY_RATE_MATCH");
            if (TextUtils.isEmpty(cachedMatch) || cachedMatch.equals("true")) {
                aCache.put("CACHE_KEY_RATE_MATCH", "false");
            }
        }
    }


}
