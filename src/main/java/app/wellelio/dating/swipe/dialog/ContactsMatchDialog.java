/*
 * Match dialog that, once its view exists, may queue a rate-us prompt for the cached user. It
 * stops when the per-user likes record holds six comma-separated entries, or when the per-user
 * match flag holds anything but "true". Otherwise it writes "false" to the flag, so later match
 * dialogs for the same user stop at that check.
 */
package app.wellelio.dating.swipe.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.wellelio.dating.R;

import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.RateUsUtils;
import x.dating.swipe.dialog.MatchDialog;

public class ContactsMatchDialog extends MatchDialog {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        showRateUs();
    }

    private void showRateUs() {
        CUserBean user = XApp.getInstance().getCachedUser();
        if (user == null)
            return;
        String key = "cache_key_rate_likes_" + user.getId();

        ACache cache = ACache.get(XApp.getInstance(), key);
        String content = cache.getAsString("cache_key_rate_likes");
        if (!TextUtils.isEmpty(content)) {
            // Only exactly six entries suppress the prompt; five or seven still fall through to
            // the match-flag check.
            if (content.split(",").length == 6)
                return;
        }

        key = "CACHE_KEY_RATE_MATCH_" + user.getId();
        cache = ACache.get(XApp.getInstance(), key);
        content = cache.getAsString("CACHE_KEY_RATE_MATCH");
        // An empty or missing flag counts like "true", so a user's first match dialog reaches the
        // prompt.
        if (!TextUtils.isEmpty(content) && !content.equals("true"))
            return;

        cache.put("CACHE_KEY_RATE_MATCH", "false");

        // The prompt opens 2000 ms after the dialog view is created, on the manager the dialog is
        // in now: once the dialog is dismissed, getFragmentManager() is null.
        FragmentManager fragmentManager = getFragmentManager();
        new Handler().postDelayed(() -> {
            RateUsUtils.doRateUs(fragmentManager, R.string.label_rate_us_rate, null);
        }, 2000);
    }

}
