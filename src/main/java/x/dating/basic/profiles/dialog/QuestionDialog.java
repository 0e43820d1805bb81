/*
 * Asks one profile question in a centered dialog and saves the answer to the server. The AboutMe
 * question is answered in a text field; every other question uses a looping wheel filled from the
 * given picker's cached entries. The wheel reports its position into selectedPos, and onClick maps
 * that back to an entry key. It then sends the question name and value through
 * XClient.updateProfiles. The dialog closes only after a successful update, which also caches the
 * value on the user.
 */
package x.dating.basic.profiles.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.profiles.manager.QuestionManager;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.selector.XPicker;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

/**
 * Profiles dialog that asks one profile question.
 */
public class QuestionDialog extends DialogFragment  {
    public final static String EXTRA_SELECTOR_BASE = "extra_selector_base";
    public final static String EXTRA_QUESTION = "extra_question";

    private XPicker base;
    /**
     * -1 until the wheel reports a selection; otherwise an index into base.getCacheDataList(), in
     * the same order as the strings the wheel shows.
     */
    private int selectedPos = -1;
    private int titleRes;
    private QuestionManager.Question question;

    private XProgressDialog progressDialog;

    @XResource
    private int dialogQuestion;

    @XView
    private TextView tvTitle;
    @XView
    private EditText etContent;
    @XView
    private WheelView mWheelView;

    /**
     * Consumes the back key when its repeat count is zero; together with disabling outside
     * touches, this keeps the dialog open until a save succeeds.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    public static QuestionDialog newInstance(XPicker base, QuestionManager.Question question) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_SELECTOR_BASE, base);
        args.putSerializable(EXTRA_QUESTION, question);
        QuestionDialog fragment = new QuestionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(keyListener);
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogQuestion, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without a question the dialog shows its layout unconfigured and progressDialog stays
        // null, which is why httpUpdateProfiles checks it for null.
        if (null == bundle || bundle.getSerializable(EXTRA_QUESTION) == null) {
            return;
        }
        this.base = (XPicker) bundle.getSerializable(EXTRA_SELECTOR_BASE);
        this.question = (QuestionManager.Question) bundle.getSerializable(EXTRA_QUESTION);
        if (this.question == QuestionManager.Question.AboutMe) {
            mWheelView.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        } else {
            mWheelView.setVisibility(View.VISIBLE);
            etContent.setVisibility(View.GONE);
        }
        initUI();
        progressDialog = new XProgressDialog(getContext());
    }

    private void initUI() {
        // titleRes stays 0 for any question not listed here, and onClick reuses it in the prompt
        // text.
        if (question == QuestionManager.Question.Height) {
            titleRes = R.string.label_height;
        } else if (question == QuestionManager.Question.BodyType) {
            titleRes = R.string.label_body_type;
        } else if (question == QuestionManager.Question.Ethnicity) {
            titleRes = R.string.label_ethnicity;
        } else if (question == QuestionManager.Question.Religion) {
            titleRes = R.string.label_religion;
        } else if (question == QuestionManager.Question.Education) {
            titleRes = R.string.label_education;
        } else if (question == QuestionManager.Question.AboutMe) {
            titleRes = R.string.label_tab_monolog;
        }
        this.tvTitle.setText(titleRes);
        if (question != QuestionManager.Question.AboutMe) {
            initWithPick();
        }
    }

    private void initWithPick() {
        // When the picker has no entries, the wheel is left unconfigured and selectedPos stays -1.
        if (null == base || null == base.getCacheDataList() || base.getCacheDataList().isEmpty()) {
            return;
        }

        // Set up the wheel picker.
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        // Five rows of the wheel are visible, and looping lets scrolling wrap from the last entry
        // to the first.
        mWheelView.setWheelSize(5);
        mWheelView.setWheelData(createArrays());
        mWheelView.setSkin(WheelView.Skin.Holo);
        mWheelView.setLoop(true);
        mWheelView.setWheelClickable(true);
        mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String t) {
                selectedPos = position;
            }
        });
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = 0;
        style.textColor = XVUtils.getColor(R.color.textPrimary);
        style.selectedTextColor = XVUtils.getColor(R.color.colorAccent);
        style.holoBorderColor = XVUtils.getColor(R.color.colorAccent);
        mWheelView.setStyle(style);
    }

    private ArrayList<String> createArrays() {
        ArrayList<String> strings = new ArrayList<>();
        // Only the display values go to the wheel; the keys are read back from the same list by
        // position in onClick.
        for (Map.Entry<String, String> item : base.getCacheDataList()) {
            strings.add(item.getValue());
        }

        return strings;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = XVUtils.getScreenWidth();
            // The height is 56% of the screen, so a 2000 px screen gives 1120 px, and the width is
            // the full screen width.
            int height = (int)(XVUtils.getScreenHeight()*0.56);
            dialog.getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = "btnSave")
    public void onClick(final View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        final String content = etContent.getText().toString();
        // The answer is missing only when there is neither a wheel position nor typed text.
        if (-1 == selectedPos && TextUtils.isEmpty(content)) {
            XToast.textToast(XVUtils.getString(R.string.tips_param_request, XVUtils.getString(titleRes)));
            return;
        }

        // A wheel position is sent as its entry key, for example position 2 sends the third
        // entry's key. AboutMe always sends the typed text instead, so that text can be empty only
        // when selectedPos is set.
        String value = -1 != selectedPos
                ? base.getCacheDataList().get(selectedPos).getKey() : "";
        if (question == QuestionManager.Question.AboutMe) {
            value = content;
        }
        // The question's toString() is used as the profile field name, and the same name is used
        // for the local cache on success.
        httpUpdateProfiles(question.toString(), value);
    }

    private void httpUpdateProfiles(final String field, final String value) {
        if (null != progressDialog) {
            progressDialog.show();
        }
        // The progress dialog covers the request; both callbacks hide it before doing anything
        // else.
        XClient.updateProfiles(field, value).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                // Cache the updated field locally.
                XApp.getInstance().cacheUser(field, value);

                // The dialog closes only here. On error it stays open so the user can try again.
                dismiss();
            }

            @Override
            public void onError(XResp error) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                // An error is shown as a toast only when its code differs from
                // REQUIRED_SUCCESSFUL.
                if (error.getCode() != XCallBack.REQUIRED_SUCCESSFUL) {
                    XToast.textToast(error.getMessage());
                }
            }
        });
    }
}
