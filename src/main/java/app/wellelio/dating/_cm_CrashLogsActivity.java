/*
 * Shows the crash log text read from CrashHandler and, after a confirmation dialog, lets the user
 * copy it to the clipboard. initUI shows a loading state, reads the log through an Observable,
 * then fills the text view and stores the text in logsStr. The report button is visible only when
 * that text is non-empty. The click handler relies on logsStr having been set by that earlier
 * read.
 */
package app.wellelio.dating;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

import x.dating.lib.app.XActivity;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.handler.CrashHandler;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

@XLyt(lyt = "aty_crash_logs")
public class _cm_CrashLogsActivity extends XActivity
{
    @XView
    private TextView tvContent;
    @XView
    private View btnReport;
    @XView
    private XLoading mDataLoadLayout;
    private String logsStr;

    @Override
    protected void initTopBar()
    {
        setCenterTitle("Crash Logs");
    }

    @Override
    protected void initUI(Bundle extras)
    {
        mDataLoadLayout.showLoading();
        // No scheduler is given, so the log file is read on the calling thread during subscribe,
        // and onNext runs before initUI returns.
        Observable
                .create(new Observable.OnSubscribe<String>()
                {
                    @Override
                    public void call(Subscriber<? super String> subscriber)
                    {
                        subscriber.onNext(CrashHandler.getInstance().readLogFile());
                    }
                })
                .subscribe(new Observer<String>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {

                    }

                    @Override
                    public void onNext(String s)
                    {
                        // Kept in a field so the report click handler can copy the same text
                        // later.
                        logsStr = s;
                        mDataLoadLayout.showContent();
                        tvContent.setText(s);
                        // An empty or null log leaves nothing to report, so the button is hidden
                        // in that case.
                        btnReport.setVisibility(TextUtils.isEmpty(logsStr) ? View.GONE : View.VISIBLE);
                    }
                });
    }

    @XClick(ids = "btnReport")
    public void onReportClick(View view)
    {
        // Returns early when XVUtils.isFastClick reports a quick repeated tap, so that tap opens
        // no dialog.
        if (XVUtils.isFastClick())
        {
            return;
        }
        // Second guard: if no non-empty log has been stored, there is nothing to copy.
        if (TextUtils.isEmpty(logsStr))
        {
            return;
        }
        final XAlertDialog confirmDialog = new XAlertDialog(mContext);
        confirmDialog
                .builder()
                .setCanceledOnTouchOutside(true)
                .setMsg("Want to report these Crash Logs?")
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        confirmDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.label_yes, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Reporting means placing the full log text on the system clipboard as
                        // plain text labelled "Label". The dialog is not dismissed in this
                        // handler.
                        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setPrimaryClip(ClipData.newPlainText("Label", logsStr));
                    }
                })
                .show();
    }

}
