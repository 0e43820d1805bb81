/*
 * Shows a dialog that lists report reasons, keeps the one the user picks, and sends a report about
 * one user to the server. onCreateView fills the layout id and views through the two injectors,
 * then onViewCreated reads the target user id from the arguments and wires up the reason list.
 * selectedKey is the state shared between the adapter callback and the report button. An optional
 * OnReportListener is told when a report starts and whether it succeeded or failed.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.lib.R;
import x.dating.lib.adapter.ReportReasonListAdapter;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

public class ReportDialog extends DialogFragment {

    @XView private FrameLayout flContent;
    @XView private RecyclerView rvDataList;

    /**
     * Layout id used by onCreateView; nothing in this class assigns it, so the RInject call must
     * fill it before inflate reads it.
     */
    @XResource private int dialogReport;

    private Context mContext;
    /**
     * Id of the reported user, read from the "extra_user_id" argument; it stays 0 when no
     * arguments were set.
     */
    protected long userId;

    /**
     * Key of the picked reason; it starts empty, so the report button refuses to send until the
     * adapter reports a pick.
     */
    protected String selectedKey = "";

    protected OnReportListener mListener;

    public void setListener(OnReportListener listener) {
        this.mListener = listener;
    }

    public static ReportDialog newInstance(Bundle args) {
        ReportDialog fragment = new ReportDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Replaces the fragment arguments; userId only picks up the new value if this runs before
     * onViewCreated reads them.
     */
    public void setExtraData(Bundle extra){
        setArguments(extra);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Removes the title and the window background and asks for a full-screen layout, so only
        // the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Order matters: RInject sets dialogReport, inflate then needs it, and XInject binds the
        // view fields and click handlers against the inflated view.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogReport, container);
        XInject.getInstance().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle extra = getArguments();
        if(extra!=null){
            // getLong without a default gives 0 when the key is absent.
            userId = extra.getLong("extra_user_id");
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDataList.setLayoutManager(layoutManager);

        ReportReasonListAdapter adapter = new ReportReasonListAdapter(mContext);
        adapter.setListener(new ReportReasonListAdapter.OnReasonPickedListener() {
            @Override
            public void onReasonPicked(String key, String value) {
                // Overwritten on every pick, so only the last chosen reason is sent.
                selectedKey = key;
            }
        });

        rvDataList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizes the window to the whole screen and centres it, so the root layout covers the
            // screen and a tap on mRootViewLayout outside the content can dismiss.
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            dialog.getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = {"mRootViewLayout", "btnCancel"})
    public void onOtherClick(View view) {
        if (XVUtils.isFastClick()) return;

        // Both ids lead to the same dismissal; the state-loss variant can be called even after the
        // host has saved its state.
        int vId = view.getId();
        if (vId == R.id.mRootViewLayout) {
            dismissAllowingStateLoss();
        } else if (vId == R.id.btnCancel) {
            dismissAllowingStateLoss();
        }
    }

    @XClick(ids = "btnReport")
    public void onClick(View view) {
        if (XVUtils.isFastClick()) return;

        // No reason picked yet, so show a hint and send nothing.
        if(TextUtils.isEmpty(selectedKey)){
            XToast.textToast(R.string.tips_report_reason_requested);
            return;
        }

        if(mListener!=null){
            mListener.onStartReport();
        }

        // The id is sent as decimal text, so 42 becomes "42". This method never dismisses the
        // dialog, whatever the outcome.
        Call<XResp> call = XClient.reportUser(""+userId, selectedKey);
        call.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                if (mListener != null) {
                    mListener.onReportSuccessful();
                }
            }

            @Override
            public void onError(@Nullable XResp errResp) {
                // A server message is shown as a toast only when it is present and non-empty; the
                // listener hears of the failure either way.
                if (errResp != null) {
                    if (!TextUtils.isEmpty(errResp.getMessage())) {
                        XToast.textToast(errResp.getMessage());
                    }
                }

                if (mListener != null) {
                    mListener.onReportFailed();
                }
            }
        });
    }

    /**
     * Callbacks for one report request: onStartReport fires before the request is queued, and
     * onReportSuccessful or onReportFailed fires later from the request callback.
     */
    public interface OnReportListener {
        void onStartReport();
        void onReportSuccessful();
        void onReportFailed();
    }
}
