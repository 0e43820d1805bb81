/*
 * Shows a web page in a WebView, taking the URL and the title from the intent extras. Link taps
 * are routed by scheme. http and https links load in the same view and may change the top-bar
 * title. mailto links are parsed into an email-compose intent. Every other scheme is not loaded.
 * Page start and finish switch the XLoading layout between loading and content.
 */
package x.dating.basic.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import x.dating.basic.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

@XLyt(lyt = "atty_browser")
public class BrowserActivity extends XActivity {

    @XView
    private XLoading mDataLoadLayout;
    @XView
    private WebView mWebView;

    private static final String PRIVACY_POLICY = "privacy_policy";
    private static final String SERVICE_AGREEMENT = "service_agreement";

    private String url;
    private String title;

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        // With no extras bundle, both url and title stay null.
        if (intent != null && null != intent.getExtras()) {
            Bundle bundle = intent.getExtras();
            url = bundle.getString("extra_target_url");
            title = bundle.getString("extra_page_title");
        }
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Without a URL nothing is configured or loaded, so the page stays blank.
        if (TextUtils.isEmpty(url)) return;
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        WebSettings mWebSetting = mWebView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handle the custom url, aka launch mail app to send mail
                if (url.startsWith("http") || url.startsWith("https")) {
                    setTitle(url);
                    view.loadUrl(url);
                    return false; // return false means use internal WebView to open

                } else if (url.startsWith("mailto")) {
                    // e.g. mailto:someone@example.com?cc=other@example.com
                    handleMailToLink(url);
                }
                // Reached for mailto and every other scheme, so none of those links is loaded in
                // the WebView.
                return true; // return true means the WebView does not load it
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mDataLoadLayout.showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mDataLoadLayout.showContent();
            }
        });

        mWebView.loadUrl(url);
        setTitle(url);
    }

    private void setTitle(String url) {
        // The title changes only when the URL contains one of the two markers, e.g. a URL ending
        // in privacy_policy.html gets the privacy label; other URLs keep the current title.
        if (!TextUtils.isEmpty(url) && url.contains(PRIVACY_POLICY)) {
            setCenterTitle(R.string.label_privacy_policy);
        } else if (!TextUtils.isEmpty(url) && url.contains(SERVICE_AGREEMENT)) {
            setCenterTitle(R.string.label_service_agreement);
        }
    }

    private void handleMailToLink(String url) {
        // ACTION_SENDTO with bare "mailto:" data limits matching apps to email handlers, while the
        // recipients travel in extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        String mailPersons = url.split("[:?]", -1)[1];
        if (!TextUtils.isEmpty(mailPersons)) {
            String[] to = mailPersons.split(";");
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (url.contains("?cc=") || url.contains("&cc=")) {
            String ccPersons = url.split("[?&]cc=")[1];
            if (!TextUtils.isEmpty(ccPersons)) {
                String[] cc = ccPersons.split("&")[0].split(";");
                intent.putExtra(Intent.EXTRA_CC, cc);
            }
        }
        if (url.contains("bcc=")) {
            String bccPersons = url.split("bcc=")[1];
            if (!TextUtils.isEmpty(bccPersons)) {
                String[] bcc = bccPersons.split("&")[0].split(";");
                intent.putExtra(Intent.EXTRA_BCC, bcc);
            }
        }
        if (url.contains("subject=")) {
            String subject = url.split("subject=")[1];
            if (!TextUtils.isEmpty(subject)) {
                subject = subject.split("&")[0];
                try {
                    // Decoding turns %20 and '+' into spaces, so "Hi%20there" becomes "Hi there";
                    // UTF-8 is a standard Java charset, so the catch is not expected to run.
                    subject = URLDecoder.decode(subject, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
        }

        if (url.contains("body=")) {
            String body = url.split("body=")[1];
            if (!TextUtils.isEmpty(body)) {
                body = body.split("&")[0];
                try {
                    body = URLDecoder.decode(body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
        }

        // The compose screen opens only with at least one To recipient and an installed app able
        // to handle the intent; otherwise the tapped link does nothing.
        if (!TextUtils.isEmpty(mailPersons)
                && intent.resolveActivity(XApp.getInstance().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @XClick(ids = {"ivHomeIndicate"})
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) return;
        onBackPressed();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
