/*
 * Static helpers for the sign-in and registration forms. They provide a persisted random
 * identifier, an input filter for user names, three validators and an email TextWatcher. Each
 * validator returns a localized error message for the first rule that fails, or an empty string
 * when the input passes, so callers test the result for emptiness. The identifier is read from a
 * file cache first, then from ACache, and is generated only when both are empty. It is written
 * back to ACache on every call, so later calls return the same value.
 */
package x.dating.basic.sign.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.dating.basic.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.RandomCacheUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

public class SignUtils {

    /**
     * The lookup order is RandomCacheUtils, then the "cache_app_random" key, then a new value made
     * of the package name's hash, a dash and a random UUID. The unconditional put keeps ACache in
     * step with whichever source supplied the value.
     */
    public static String makeRandomStr() {
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        String xRandomString = RandomCacheUtils.getCachedFile();
        if (TextUtils.isEmpty(xRandomString)) {
            xRandomString = cache.getAsString("cache_app_random");
            if (TextUtils.isEmpty(xRandomString)) {
                xRandomString = PackageUtils.getPackageName().hashCode() + "-" + UUID.randomUUID();
            }
        }
        cache.put("cache_app_random", xRandomString);
        return xRandomString;
    }

    public static InputFilter makeUsernameFilter() {
        // The limit is read once, when the filter is built, so it stays fixed for the filter's
        // lifetime.
        final int userNameMaxLen = XVUtils.getInteger(R.integer.register_user_name_limit);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int stop, Spanned dest, int dstart, int dend) {
                // Returning "" replaces the incoming text with nothing, and null accepts it
                // unchanged. A deletion arrives with an empty source and returns "", so the
                // deletion still happens.
                if (TextUtils.isEmpty(source)) {
                    return "";
                }
                // This is a character class of ASCII and full-width punctuation. A single match
                // anywhere rejects the whole inserted chunk, so pasting "ab!c" inserts nothing at
                // all.
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                // Only text put at or past the limit is refused. A replaced range that starts
                // before it still gets the character check, and LengthFilter then cuts the name.
                if (dstart >= userNameMaxLen) {
                    return "";
                }
                // Only a source that is exactly one space is refused, so a space inside longer
                // pasted text passes this check.
                if (matcher.find() || " ".contentEquals(source)) {
                    return "";
                } else {
                    return null;
                }
            }
        };
    }

    /**
     * The checks run in order and the first failure wins. Six or more consecutive digits anywhere
     * are rejected, so "abc123456" fails while "ab12345c6" passes.
     */
    public static String checkUserName(String username) {
        if (TextUtils.isEmpty(username)) {
            return XVUtils.getString(R.string.tips_param_request, R.string.label_nickname);
        }
        if (username.length() < 6) {
            return XVUtils.getString(R.string.tips_username_less);
        }
        if (username.matches("^.*\\d{6}.*$")) {
            return XVUtils.getString(R.string.tips_username_cantons_number);
        }
        return "";
    }

    public static String checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return XVUtils.getString(R.string.tips_param_request, R.string.label_email);
        }
        if (!StringUtils.emailFormat(email)) {
            return XVUtils.getString(R.string.tips_email_format_invalid);
        }
        return "";
    }

    /**
     * Accepted lengths run from 6 to 30 inclusive, and any space fails, so "my pass1" is rejected
     * even though its length is valid.
     */
    public static String checkPassword(String psw) {
        if (TextUtils.isEmpty(psw)) {
            return XVUtils.getString(R.string.tips_param_request, R.string.label_password);
        }
        if (psw.length() < 6) {
            return XVUtils.getString(R.string.tips_password_less);
        }
        if (psw.length() > 30) {
            return XVUtils.getString(R.string.tips_password_too_long);
        }
        if (psw.contains(" ")) {
            return XVUtils.getString(R.string.tips_password_blank);
        }
        return "";
    }

    /**
     * Calling setText from inside onTextChanged fires the watcher again. The second pass sees text
     * that already matches its filtered form, so the rewrite stops there. Once shown, the prompt
     * is not made visible again when the field is emptied.
     */
    public static TextWatcher makeEmailTextWatcher(final EditText etEmail, final View ivClearEmail, final View tvPrompt) {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String curStr = s.toString();
                String beanName = StringUtils.StringFilterNameSpace(curStr);
                if (!curStr.equals(beanName)) {
                    etEmail.setText(beanName);
                }
                if (!curStr.equals(beanName)) {
                    etEmail.setText(beanName);
                    etEmail.setSelection(beanName.length());
                }
                if (!TextUtils.isEmpty(beanName)) {
                    ivClearEmail.setVisibility(View.VISIBLE);
                    tvPrompt.setVisibility(View.INVISIBLE);
                } else {
                    ivClearEmail.setVisibility(View.GONE);
                }
            }
        };
    }

}
