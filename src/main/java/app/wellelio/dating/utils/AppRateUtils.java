package app.wellelio.dating.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import app.wellelio.dating.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XVUtils;

/**
 * The app's rate-us rule for likes: the ids a user likes are kept, comma separated, in that user's
 * likes record, and the prompt is asked for once the record reaches R.integer.app_rate_max_likes
 * different ids. A full record stops counting, and ContactsMatchDialog then skips its own prompt.
 */
public class AppRateUtils {

    private static final String CACHE_KEY_RATE_LIKES = "cache_key_rate_likes";

    public static void doRateUsWhenLike(FragmentManager fragmentManager, long likedId) {
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        if (cUserBean == null) {
            return;
        }
        // Same per-user cache that RateUsUtils and ContactsMatchDialog use.
        ACache aCache = ACache.get(XApp.getInstance(), CACHE_KEY_RATE_LIKES + "_" + cUserBean.getId());
        String cachedLikes = aCache.getAsString(CACHE_KEY_RATE_LIKES);
        List<String> likedIds = new ArrayList<>();
        // RateUsUtils keeps a "true"/"false" flag under the same key; a flag holds no ids.
        if (!TextUtils.isEmpty(cachedLikes) && !cachedLikes.equals("true") && !cachedLikes.equals("false")) {
            likedIds.addAll(Arrays.asList(cachedLikes.split(",")));
        }
        int maxLikes = XVUtils.getInteger(R.integer.app_rate_max_likes);
        // A profile liked again counts once.
        if (likedIds.size() >= maxLikes || likedIds.contains(String.valueOf(likedId))) {
            return;
        }
        likedIds.add(String.valueOf(likedId));
        aCache.put(CACHE_KEY_RATE_LIKES, TextUtils.join(",", likedIds));
        if (likedIds.size() == maxLikes) {
            // RateUsUtils still applies the server switch and the time limit.
            RateUsUtils.doRateUs(fragmentManager, R.string.label_rate_us_rate, null);
        }
    }
}
