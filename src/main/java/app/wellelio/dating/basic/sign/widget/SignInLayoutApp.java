/*
 * Extends the sign-in layout so that its prompt messages appear in one TextView. showPromp puts
 * text in that view and makes it visible. hidPromp hides the view again once the field picked by
 * its flag holds text. The email and password fields it reads are inherited.
 */
package app.wellelio.dating.basic.sign.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import x.dating.basic.sign.widget.SignInLayout;
import x.dating.lib.inject.XView;

public class SignInLayoutApp extends SignInLayout {

    public SignInLayoutApp(Context context) {
        super(context);
    }

    public SignInLayoutApp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInLayoutApp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @XView
    private TextView tvPrompt;

    /**
     * A flag of 0 checks the email field and 1 checks the password field; any other value does
     * nothing. The prompt stays visible while the checked field is still empty.
     */
    @Override
    protected void hidPromp(int flag) {
        if (flag == 0) {
            String email = etEmail.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }
        } else if (1 == flag) {
            String pwd = etPassword.getText().toString();
            if (!TextUtils.isEmpty(pwd)) {
                tvPrompt.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void showPromp(String promp) {
        // An empty or null prompt leaves the view unchanged, so an earlier message is not blanked
        // out.
        if (TextUtils.isEmpty(promp)) {
            return;
        }
        tvPrompt.setText(promp);
        tvPrompt.setVisibility(View.VISIBLE);
    }

}
