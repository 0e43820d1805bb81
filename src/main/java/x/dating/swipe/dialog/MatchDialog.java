/*
 * Shows a full-screen, transparent, title-less dialog when a match happens. It reads a ProfileBean
 * from the argument key "extra_profile_bean", styles that profile's name inside the subtitle, and
 * loads the current user's avatar and the matched user's avatar. The arguments must be set through
 * newInstance or setExtraData before the view is created. Without them, onViewCreated returns
 * early and leaves the views empty. The message and cancel buttons both dismiss the dialog, and
 * the message button also opens a chat with the matched profile.
 */
package x.dating.swipe.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.api.model.ProfileBean;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;
import x.dating.thd.statusbar.StatusBarCompat;

/**
 * 匹配成功
 */
@XLyt(lyt = "dialog_swipe_match", hasToolBar = false)
public class MatchDialog extends DialogFragment {

    public static final String TAG = "MatchDialog";

    /**
     * This name is resolved as a layout resource at runtime in onCreateView.
     */
    private static final String LYT_RES = "dialogSwipeMatch";

    /**
     * It is set in onViewCreated only when the arguments hold a profile and stays null otherwise,
     * which is why setAvatar and onClick check it.
     */
    protected ProfileBean mProfileBean;

    @XResource
    protected int dialogSwipeMatch;

    @XView
    protected SimpleDraweeView sdvOtherAvatar;
    @XView
    protected SimpleDraweeView sdvProfileAvatar;
    @XView
    protected TextView tvSubtitle;


    /**
     * The profile travels as a Serializable in the argument bundle, so it is restored together
     * with the fragment's arguments.
     */
    public static MatchDialog newInstance(ProfileBean profileBean) {
        MatchDialog fragment = new MatchDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", profileBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it applies to the dialog the fragment builds
        // afterwards.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    /**
     * This replaces the whole argument bundle. It only affects the display if it is called before
     * onViewCreated reads the bundle.
     */
    public void setExtraData(ProfileBean profileBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_profile_bean", profileBean);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is removed before the layout is inflated, and the window background is
        // made transparent so only the inflated layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(XVUtils.getResId(LYT_RES, "layout"), container);
        // Injection runs on the inflated view so that the @XView fields and the @XClick handler
        // are bound before onViewCreated uses them.
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle == null || bundle.getSerializable("extra_profile_bean") == null) {
            return;
        }
        // The status bar is recoloured only when there is a profile to show.
        setStatusBar();
        mProfileBean = (ProfileBean) bundle.getSerializable("extra_profile_bean");

        String name = mProfileBean.getName();
        String text = XVUtils.getString(R.string.spark_tips_chat, name);
        // The name is highlighted wherever the formatted string puts it. For example, with the
        // text "Say hi to Anna" and the name "Anna", start is 10 and end is 14.
        int start = text.indexOf(name);
        int end = start + name.length();
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.Swipe_MatchName), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSubtitle.setText(spannableString, TextView.BufferType.SPANNABLE);

        setAvatar();
    }

    protected void setAvatar() {
        // The cached user may be null, and then the user's own avatar is left unset.
        CUserBean user = XApp.getInstance().getCachedUser();
        if (user != null) {
            // The placeholder is set by gender before the photo request starts.
            PhotoLoaderUtils.setPlaceholder(sdvProfileAvatar, user.getGender());
            PhotoLoaderUtils.setAvatar(sdvProfileAvatar, user.getMainPhoto());
        }
        if (mProfileBean != null) {
            PhotoLoaderUtils.setPlaceholder(sdvOtherAvatar, mProfileBean.getGender());
            PhotoLoaderUtils.setAvatar(sdvOtherAvatar, mProfileBean.getMainPhoto());
        }
    }

    protected void setStatusBar() {
        StatusBarCompat.setStatusBarColor(getActivity(), XVUtils.getColor(R.color.color_white), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so this is where it is stretched to the full screen width
        // and height.
        if (getDialog() != null)
            getDialog().getWindow().setLayout(XVUtils.getScreenWidth(), XVUtils.getScreenHeight());
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @XClick(ids = {"btnMessage", "btnCancel"})
    public void onClick(View view) {
        // Rapid repeat taps are dropped so that the dialog is not dismissed twice and chat is not
        // opened twice.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.btnMessage) {
            // The dialog closes before the chat screen is opened, and chat opens only if a profile
            // was loaded.
            dismiss();
            //跳转至与此用户的聊天界面
            if (mProfileBean != null) {
                AppUtils.toChat(getContext(), mProfileBean);
            }
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

}
