/*
 * Runs a subscription purchase screen on the Google Play Billing Library: it checks for Google
 * APIs and network, connects a BillingClient, queries subscription product details for up to four
 * configured plans and fills the plan buttons with prices and per-month averages. On connection it
 * also re-verifies the subscription purchases Play reports, and Continue checks the user's profile
 * before launching the billing flow. Each purchase passes through a local PurchaseRepository
 * record, server verification via XClient, then acknowledge or consume, and only then is the
 * record deleted and a UserUpgradeEvent posted. The connection flag, retry counters and product
 * map are shared by these asynchronous callbacks.
 */
package x.dating.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.GetProfileRes;
import x.dating.api.response.XResp;
import x.dating.billing.manager.BillingManager;
import x.dating.billing.manager.PaymentConfig;
import x.dating.billing.model.PurchaseDbBean;
import x.dating.billing.repository.PurchaseRepository;
import x.dating.billing.widget.PrivilegeLayout;
import x.dating.billing.widget.PurchaseItemLayout;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.FinanceUtils;
import x.dating.lib.utils.NetworkUtil;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;

/**
 * Screen bound to the atty_billing layout by the XLyt annotation; its XView fields are filled from
 * views with matching ids, and XClick methods receive taps on the listed ids.
 */
@XLyt(lyt = "atty_billing")
public class BillingActivity extends XActivity {
    private static final String TAG = "BillingActivity";

    @XView
    private TextView tvTitle;
    @XView private TextView btnInstall;
    @XView private TextView tvAgreement;
    @XView private TextView tvTips;
    @XView
    protected PurchaseItemLayout btnPurchase1M;
    @XView
    protected PurchaseItemLayout btnPurchase3M;
    @XView
    protected PurchaseItemLayout btnPurchase6M;
    @XView
    protected PurchaseItemLayout btnPurchase12M;
    @XView protected XLoading mDataLoadLayout;
    @XView protected PrivilegeLayout mPrivilegeLayout;
    @XView
    protected ViewGroup mPromptLayout;

    /**
     * Product ids sent to the product-details query; built in initUI from the non-empty configured
     * plan ids only, so an unconfigured plan is never queried.
     */
    private List<String> skuList = new ArrayList<>();

    private BillingClient billingClient;
    /**
     * Purchases returned by the owned-subscription query, rebuilt on each check and then re-sent
     * for server confirmation one by one.
     */
    private ArrayList<Purchase> mNotConsumePurchases = new ArrayList<>();

    /**
     * Product details keyed by product id, so each plan button can look up its own entry with its
     * sku4 field; a missing key means that plan gets the hidden visibility.
     */
    protected HashMap<String, ProductDetails> mShuDetailsMap = new HashMap<>();
    /**
     * The plan button currently highlighted, kept so a new tap can deselect it before selecting
     * another.
     */
    protected View selectedPurchaseItem;
    /**
     * Product id passed to mShuDetailsMap when the user continues; stays empty until a default
     * plan matches or a plan is tapped.
     */
    private String selectedSku = "";
    private String selectedSkuType = "";

    private static final int EMPTY_TYPE_NETWORK = 1;
    private static final int EMPTY_TYPE_GOOGLE_API = 2;
    private static final int EMPTY_TYPE_GOOGLE_ACCOUNT = 3;
    /**
     * Which error panel is showing, read by onInstallClick to pick the recovery action; -1 means
     * no panel, so that button then does nothing.
     */
    private int emptyType = -1;

    protected String sku4oneM = "";
    protected String sku4threeM = "";
    protected String sku4sixM = "";
    protected String sku4oneY = "";

    /**
     * Matches a price number such as 1,299.00 or 29.99: digits, an optional comma, more digits, an
     * optional dot and decimals, so currency symbols around it are left out of the match.
     */
    protected static final String PRICE_FORMAT = "\\d+,?\\d*\\.?\\d*";

    private XProgressDialog progressDialog;
    /**
     * Holds the profile request that subPurchase started.
     */
    private Call<GetProfileRes> getProfileCall;

    /**
     * Opens the terms page in BrowserActivity via RouteX, passing the page title and the agreement
     * URL from string resources as extras.
     */
    protected View.OnClickListener onTeamsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String title = XVUtils.getString(R.string.label_terms);
            String url = XVUtils.getString(R.string.app_service_agreement_url_path);

            Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", title);
            bundle.putString("extra_target_url", url);

            RouteX.getInstance().make(mContext)
                    .build("BrowserActivity")
                    .with(bundle)
                    .navigation();
        }
    };

    /**
     * Set true only after a successful billing setup and back to false on disconnect; the billing
     * helpers call connectionService when it is false.
     */
    private boolean isServiceConnected = false;
    /**
     * Counts reconnect attempts after disconnects; it is only ever incremented, so at most three
     * reconnects happen over the activity's lifetime before the Google account panel is shown.
     */
    private int retryCnt =  0;
    private static final int RETRY_MAX_CNT = 3;
    /**
     * Latest product-details result, written by the query callback and read on the main thread by
     * mHandler.
     */
    private final List<ProductDetails> skuDetailsList = new ArrayList<>();

    private static final int MSG_UPDATE_SKUS = 1;
    /**
     * Moves the product-details result onto the main looper so initShuDetails and its view updates
     * run on the UI thread; an empty result is ignored, leaving the loading view as it was.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_SKUS) {
                if (!skuDetailsList.isEmpty()) {
                    mDataLoadLayout.showContent();
                    initShuDetails(skuDetailsList);
                }
            }
        }
    };
    /**
     * Retry counter for failed server verification, shared by all purchases on this screen, so at
     * most four extra attempts happen in total.
     */
    private int confirmPurchasesRetryCnt = 0;

    @Override
    protected void initTopBar() {
        // The layout supplies its own back control, ivHomeIndicate, so the shared toolbar is
        // hidden.
        mToolbar.setVisibility(View.GONE);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Each failing precondition shows the custom error panel and records emptyType, returning
        // before any billing setup, so billingClient stays null on those paths.
        if (!AppUtils.isGoogleApiSupport()) {
            tvTitle.setText(R.string.tips_google_api_not_support);
            btnInstall.setText(R.string.btn_install_google_api);
            mDataLoadLayout.showCustom();
            emptyType = EMPTY_TYPE_GOOGLE_API;
            return;
        }

        if (!NetworkUtil.isNetworkAvaliable()) {
            showNetworkError();
            return;
        }

        initTeam(tvAgreement, XVUtils.getColor(R.color.colorAccent));

        // Plan ids come from BillingManager under fixed keys; a key that is absent leaves its sku4
        // field null, and TextUtils.isEmpty below keeps such ids out of skuList.
        Map<String, String> map = BillingManager.initSkuList();
        sku4oneM = map.get("sku_1m");
        sku4threeM = map.get("sku_3m");
        sku4sixM = map.get("sku_6m");
        sku4oneY = map.get("sku_12m");

        // Preselects the plan named by the payment config, accepting both the plain key and its
        // "_m" variant; if none matches, no plan is highlighted and selectedSku stays empty until
        // a tap.
        String firstId = PaymentConfig.getInstance().getDefaultSku();
        if (firstId.equals("sku_1m") || firstId.equals("sku_1m_m")) {
            selectedSku = sku4oneM;
            btnPurchase1M.setSelected(true);
            selectedPurchaseItem = btnPurchase1M;
        }
        else if (firstId.equals("sku_3m") || firstId.equals("sku_3m_m")) {
            selectedSku = sku4threeM;
            btnPurchase3M.setSelected(true);
            selectedPurchaseItem = btnPurchase3M;
        }
        else if (firstId.equals("sku_6m") || firstId.equals("sku_6m_m")) {
            selectedSku = sku4sixM;
            btnPurchase6M.setSelected(true);
            selectedPurchaseItem = btnPurchase6M;
        }
        else if (firstId.equals("sku_12m") || firstId.equals("sku_12m_m")) {
            selectedSku = sku4oneY;
            btnPurchase12M.setSelected(true);
            selectedPurchaseItem = btnPurchase12M;
        }

        if (!TextUtils.isEmpty(sku4oneM)) skuList.add(sku4oneM);
        if (!TextUtils.isEmpty(sku4threeM)) skuList.add(sku4threeM);
        if (!TextUtils.isEmpty(sku4sixM)) skuList.add(sku4sixM);
        if (!TextUtils.isEmpty(sku4oneY)) skuList.add(sku4oneY);

        // The listener receives results of launchBillingFlow: a successful purchase list goes to
        // server confirmation, user cancellation and other codes go to their own handlers.
        billingClient = BillingClient.newBuilder(XApp.getInstance())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                            onPaySuccess(purchases);
                        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                            onUserCancel();
                        } else {
                            responseCode(billingResult.getResponseCode());
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        // Connecting starts the chain that loads prices and re-verifies owned purchases, so it
        // must follow building the client.
        connectionService();
        progressDialog = new XProgressDialog(mContext);

        // The isRegistered guard keeps a repeated initUI from registering this activity with the
        // event bus twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Sets the starting page index before the privilege layout builds its UI, so an overriding
     * setPrivilegeIndex takes effect.
     */
    protected void initPrivilegeLayout() {
        setPrivilegeIndex();
        mPrivilegeLayout.initUI();
    }

    private void showNetworkError() {
        tvTitle.setText(R.string.tips_network_failed);
        btnInstall.setText(R.string.label_go_settings);
        mDataLoadLayout.showCustom();
        emptyType = EMPTY_TYPE_NETWORK;
    }

    /**
     * Makes the terms label inside the view's existing text clickable and colored; the text must
     * contain that label, because indexOf returning -1 would give setSpan an out-of-range start.
     */
    public void initTeam(TextView view, int color) {
        String teams = view.getText().toString();
        SpannableString spannableString = new SpannableString(teams);

        String teamsName = XVUtils.getString(R.string.label_terms);

        spannableString.setSpan(new Clickable(onTeamsClick, color), teams.indexOf(teamsName), teams.indexOf(teamsName) + teamsName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // LinkMovementMethod is what lets the TextView route taps to the ClickableSpan.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setHighlightColor(XVUtils.getColor(android.R.color.transparent)); //设置点击后的颜色为透明
    }

    /**
     * Span that forwards taps to a given listener and draws the link in a given color, with
     * underlining taken from a boolean resource.
     */
    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener l, int color) {
            mListener = l;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(XVUtils.getBoolean(R.bool.splash_link_has_underline));
            ds.setColor(color);
        }
    }

    /**
     * Starts the privilege layout at its first page; subclasses can override to pick another page.
     */
    protected void setPrivilegeIndex() {
        mPrivilegeLayout.setCurrentPos(0);
    }

    /**
     * Only the first purchase in the list is confirmed, with showTips true so the dialog, success
     * toast and finish apply.
     */
    private void onPaySuccess(List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }

        confirmPurchasesFromServer(purchases.get(0), true);
    }

    private void onUserCancel() {

    }

    private void responseCode(int code) {

    }


    /**
     * Shows the loading view and starts the billing connection; success marks the service
     * connected and loads data, while a disconnect retries up to RETRY_MAX_CNT times and then
     * shows the Google account panel.
     */
    public void connectionService() {
        if (billingClient == null) {
            Log.i(TAG, "Please call init(); first!");
        }

        mDataLoadLayout.showLoading();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    onConnectionService();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;

                if (retryCnt < RETRY_MAX_CNT) {
                    retryCnt++;
                    connectionService();
                } else {
                    tvTitle.setText(R.string.tips_has_no_google_account);
                    btnInstall.setText(R.string.btn_go_google_play);
                    mDataLoadLayout.showCustom();
                    emptyType = EMPTY_TYPE_GOOGLE_ACCOUNT;
                }
            }
        });
    }

    /**
     * Runs once the service is connected: first re-confirms owned subscriptions, then queries
     * subscription details for skuList and hands the result to mHandler.
     */
    private void onConnectionService() {
        checkNotConsumePurchases();
        querySkuDetailsAsync(BillingClient.ProductType.SUBS, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                // The whole list is replaced rather than appended, so a repeated query after
                // reconnecting leaves no duplicates.
                BillingActivity.this.skuDetailsList.clear();
                BillingActivity.this.skuDetailsList.addAll(skuDetailsList);

                if (!mShuDetailsMap.isEmpty()) {
                    mShuDetailsMap.clear();
                }

                Message message = mHandler.obtainMessage();
                message.what = MSG_UPDATE_SKUS;
                message.sendToTarget();
            }
        });
    }

    /**
     * Rebuilds the id-to-details map from the list, skipping null entries; a duplicate id keeps
     * the later entry because put overwrites.
     */
    private void initShuDetails(List<ProductDetails> skuDetailsList) {
        if (!mShuDetailsMap.isEmpty()) {
            mShuDetailsMap.clear();
        }
        for (ProductDetails details : skuDetailsList) {
            if (details != null) {
                mShuDetailsMap.put(details.getProductId(), details);
            }
        }

        updatePurchaseUIItem();
    }

    /**
     * Fills each plan button from its details, using the first pricing phase of the first
     * subscription offer as the total. For 3, 6 and 12 months the monthly average is that price
     * divided by the month count, formatted with two decimals and put back in place of the number:
     * if findPrice gives 29.99 for a 3-month plan, 29.99 / 3 ≈ 9.9967 formats to 10.00, so
     * "$29.99" becomes "$10.00". The one-month plan uses its total as its average.
     */
    protected void updatePurchaseUIItem() {
        if (mShuDetailsMap == null || mShuDetailsMap.isEmpty()) {
            return;
        }

        // The ".00" pattern has no required integer digit, so a result below one formats as ".33"
        // rather than "0.33".
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        String averagePrice = "";
        String typePrice = "";
        ProductDetails productDetails;
        // Plans with no details get this visibility; the default INVISIBLE keeps their space in
        // the layout.
        int hidNum = hidPurchaseMethod();

        if (mShuDetailsMap.containsKey(sku4oneM)) {
            btnPurchase1M.setVisibility(View.VISIBLE);
            productDetails = mShuDetailsMap.get(sku4oneM);
            btnPurchase1M.setNumber(XVUtils.getString(R.string.label_sub_1_m_num));
            typePrice = ((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            btnPurchase1M.setTotal(typePrice);
            averagePrice = XVUtils.getString(R.string.label_average_price, typePrice);
            btnPurchase1M.setAverage(averagePrice);
        } else {
            btnPurchase1M.setVisibility((hidNum));
        }
        if (mShuDetailsMap.containsKey(sku4threeM)) {
            btnPurchase3M.setVisibility(View.VISIBLE);
            productDetails = mShuDetailsMap.get(sku4threeM);
            btnPurchase3M.setNumber(XVUtils.getString(R.string.label_sub_3_m_num));
            typePrice = ((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            btnPurchase3M.setTotal(typePrice);
            averagePrice = typePrice.replaceAll(PRICE_FORMAT, decimalFormat.format((FinanceUtils.findPrice(typePrice, PRICE_FORMAT))/3f));
            btnPurchase3M.setAverage(XVUtils.getString(R.string.label_average_price, averagePrice));
        } else {
            btnPurchase3M.setVisibility(hidNum);
        }
        if (mShuDetailsMap.containsKey(sku4sixM)) {
            btnPurchase6M.setVisibility(View.VISIBLE);
            productDetails = mShuDetailsMap.get(sku4sixM);
            btnPurchase6M.setNumber(XVUtils.getString(R.string.label_sub_6_m_num));
            typePrice = ((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            btnPurchase6M.setTotal(typePrice);
            averagePrice = typePrice.replaceAll(PRICE_FORMAT, decimalFormat.format((FinanceUtils.findPrice(typePrice, PRICE_FORMAT))/6f));
            btnPurchase6M.setAverage(XVUtils.getString(R.string.label_average_price, averagePrice));
        } else {
            btnPurchase6M.setVisibility((hidNum));
        }
        if (mShuDetailsMap.containsKey(sku4oneY)) {
            btnPurchase12M.setVisibility(View.VISIBLE);
            productDetails = mShuDetailsMap.get(sku4oneY);
            btnPurchase12M.setNumber(XVUtils.getString(R.string.label_sub_12_m_num));
            typePrice =  ((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
            btnPurchase12M.setTotal(typePrice);
            averagePrice = typePrice.replaceAll(PRICE_FORMAT, decimalFormat.format((FinanceUtils.findPrice(typePrice, PRICE_FORMAT))/12f));
            btnPurchase12M.setAverage(XVUtils.getString(R.string.label_average_price, averagePrice));
        }  else {
            btnPurchase12M.setVisibility((hidNum));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Asks Play for owned subscriptions and sends each non-null one to server confirmation without
     * tips, so purchases not finished in an earlier session are verified, acknowledged or consumed
     * silently.
     */
    private void checkNotConsumePurchases() {

        mNotConsumePurchases.clear();
        queryPurchases(BillingClient.ProductType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (purchases== null || purchases.isEmpty()) {
                    return;
                }

                for (Purchase mPurchase : purchases) {
                    if (mPurchase != null) {
                        mNotConsumePurchases.add(mPurchase);
                    }
                }
                if (!mNotConsumePurchases.isEmpty()) {
                    for (Purchase purchase : mNotConsumePurchases) {
                        confirmPurchasesFromServer(purchase, false);
                    }
                }
            }
        });
    }

    /**
     * Keeps a local record keyed by order id before verifying, reusing the existing row's id on
     * repeat calls so a purchase is stored once. The server verifies the original purchase JSON;
     * on success the purchase is acknowledged or consumed, and on error the dialog closes and the
     * call retries while the shared counter is under four, unless isFastClick reports a recent
     * call.
     */
    private void confirmPurchasesFromServer(final Purchase purchase, final boolean showTips) {
        if (purchase == null) {
            return;
        }

        if (progressDialog != null && showTips) {
            progressDialog.show();
        }

        long purchaseId;
        PurchaseDbBean existPurchase = PurchaseRepository.getByOrderId(purchase.getOrderId());
        if (existPurchase == null) {
            PurchaseDbBean purchaseBean = new PurchaseDbBean();
            purchaseBean.setMOrderId(purchase.getOrderId());
            purchaseBean.setUserId(XApp.getInstance().getCachedUser().getId());
            purchaseBean.setMOriginalJson(purchase.getOriginalJson());
            purchaseBean.setConfirmed(false);

            purchaseId = PurchaseRepository.insertOrUpdate(purchaseBean);
        } else {
            purchaseId = existPurchase.getId();
        }

        // A final copy is needed so the anonymous callback can pass the row id on to consumeOrder.
        final long cachedId = purchaseId;
        XClient.verifySubscription(purchase.getOriginalJson()).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp res) {
                consumeOrder(cachedId, purchase, showTips);
            }

            @Override
            public void onError(XResp res, Call<XResp> call) {
                if (progressDialog != null && showTips) {
                    progressDialog.dismiss();
                }
                if (XVUtils.isFastClick()) return;

                if (call != null) {
                    call.cancel();
                }

                if (confirmPurchasesRetryCnt < 4) {
                    confirmPurchasesRetryCnt++;
                    confirmPurchasesFromServer(purchase, showTips);
                }
            }
        });
    }

    /**
     * Auto-renewing purchases are acknowledged and others are consumed; either way
     * onConsumeOrderFinished runs only on an OK result, so a failed step leaves the local record
     * in place for the next check.
     */
    private void consumeOrder(final long cachedId, final Purchase purchase, final boolean showTips) {
        if (purchase.isAutoRenewing()) {
            acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConsumeOrderFinished(cachedId, showTips);
                    }
                }
            });
        }
        else {
            consumeAsync(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConsumeOrderFinished(cachedId, showTips);
                    }
                }
            });
        }
    }

    /**
     * Finishing order matters: the local record is deleted only after Play accepted the
     * acknowledge or consume, then the cached user is updated with "_cm_gold" set to "1" and
     * UserUpgradeEvent(1) is posted. Only the foreground purchase path shows the toast and closes
     * the screen; background re-confirmation leaves it open.
     */
    private void onConsumeOrderFinished(long cachedId, boolean showTips) {
        if (progressDialog != null && showTips) {
            progressDialog.dismiss();
        }
        PurchaseRepository.deleteById(cachedId);
        XApp.getInstance().cacheUser("_cm_gold", "1");
        XEventBus.getInstance().post(new UserUpgradeEvent(1));


        if (showTips) {
            XToast.textToast(R.string.tips_subscribe_successful);
            finish();
        }
    }

    // load skuDetails info from server.
    private void querySkuDetailsAsync(String skuType, ProductDetailsResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "querySkuDetailsAsync(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }

        // Builds one product entry per id in skuList, all with the same product type, and sends
        // them as a single details query.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>(skuList.size());
        for (String skuId : skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(skuType)
                    .setProductId(skuId)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(params, listener);
    }

    @XClick(ids = "ivHomeIndicate")
    public void onMenuClick(View v) {
        if(XVUtils.isFastClick()) return;

        // The id check keeps other views sharing this handler from triggering back navigation.
        if (v.getId() == R.id.ivHomeIndicate) {
            onBackPressed();
        }
    }

    @Override
    @XClick(ids = {"btnPurchase1M", "btnPurchase3M", "btnPurchase6M", "btnPurchase12M"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) return;

        // Hides any earlier prompt, such as the unsupported-subscriptions message, when the user
        // picks another plan.
        mPromptLayout.setVisibility(View.GONE);

        if (selectedPurchaseItem != null) {
            selectedPurchaseItem.setSelected(false);
        }
        selectPurchase(v.getId());
    }

    /**
     * Maps a plan button id to its highlight state and product id; an unknown id changes nothing,
     * which leaves the old item deselected by onClick.
     */
    protected void selectPurchase(int viewId) {
        if (viewId == R.id.btnPurchase1M) {
            btnPurchase1M.setSelected(true);
            selectedPurchaseItem = btnPurchase1M;
            selectedSku = sku4oneM;
        }
        else if (viewId == R.id.btnPurchase3M) {
            btnPurchase3M.setSelected(true);
            selectedPurchaseItem = btnPurchase3M;
            selectedSku = sku4threeM;
        }
        else if (viewId == R.id.btnPurchase6M) {
            btnPurchase6M.setSelected(true);
            selectedPurchaseItem = btnPurchase6M;
            selectedSku = sku4sixM;
        }
        else if (viewId == R.id.btnPurchase12M) {
            btnPurchase12M.setSelected(true);
            selectedPurchaseItem = btnPurchase12M;
            selectedSku = sku4oneY;
        }
    }

    /**
     * Visibility given to plan buttons without product details; subclasses can override it.
     */
    protected int hidPurchaseMethod() {
        return View.INVISIBLE;
    }

    @XClick(ids = "btnContinue")
    public void onContinueClick(View v) {
        if (XVUtils.isFastClick()) return;

        subPurchase();
    }

    /**
     * The subscription support check runs only when selectedSkuType equals the subscription type.
     * The billing flow starts only after the profile request confirms getGold() is 0; a non-zero
     * value shows the already-subscribed toast, and a null result body does nothing.
     */
    protected void subPurchase() {
        if (selectedSkuType.equals(BillingClient.ProductType.SUBS) && !isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
            mPromptLayout.setVisibility(View.VISIBLE);
            tvTips.setText(R.string.tips_subscriptions_not_support);
            return;
        }

        CUserBean user = XApp.getInstance().getCachedUser();
        if (user == null) return;

        if (progressDialog != null) {
            progressDialog.show();
        }

        getProfileCall = XClient.getProfilesBasic(""+user.getId());
        getProfileCall.enqueue(new XCallBack<GetProfileRes>() {
            @Override
            public void onSuccess(Call<GetProfileRes> call, GetProfileRes res) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The dialog is dismissed before this check, so a null profile ends quietly
                // without a spinner left on screen.
                if (res.getRes() == null) return;

                if (res.getRes().getGold() == 0) {
                    ProductDetails details = mShuDetailsMap.get(selectedSku);
                    launchBillingFlow(details);
                }
                else {
                    XToast.textToast(R.string.tips_already_subscriptions);
                }
            }

            @Override
            public void onError(XResp res) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (res != null && !TextUtils.isEmpty(res.getMessage())) {
                    XToast.textToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Launches the purchase with the first subscription offer and its offer token; if the offer
     * list or token is missing, nothing is launched and null is returned. A successful launch
     * reports its outcome to the PurchasesUpdatedListener set in initUI.
     */
    public BillingResult launchBillingFlow(ProductDetails productDetails) {
        BillingResult responseCode = null;

        if (mActivity == null || billingClient == null || productDetails == null) {
            Log.i(TAG, "launchBillingFlow(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }


        if ( productDetails.getSubscriptionOfferDetails() != null
                && productDetails.getSubscriptionOfferDetails().get(0) != null
                && !TextUtils.isEmpty(((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getOfferToken())) {
            String offerToken = ((ProductDetails.SubscriptionOfferDetails)productDetails.getSubscriptionOfferDetails().get(0)).getOfferToken();
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build());

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
        }

        return responseCode;
    }

    // 谷歌支付包括订阅和补充，两者是分开的，实现前需要检查设备是否支持
    private boolean isFeatureSupported(String featureType) {
        if (billingClient == null) {
            Log.i(TAG, "isFeatureSupported(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }

        BillingResult result = billingClient.isFeatureSupported(featureType);
        boolean isFSType = false;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isFSType = true;
        }
        else {
            Log.e(TAG, "isFeatureSupported: isFeatureSupported = false" + " , errorMsg : " + result.getDebugMessage());
        }

        return isFSType;
    }

    /**
     * Consumes only purchases that are in the PURCHASED state and not yet acknowledged; otherwise
     * the listener is never called.
     */
    private void consumeAsync(final Purchase purchase, final ConsumeResponseListener listener ) {
        if (billingClient == null) {
            Log.i(TAG, "consumeAsync(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Acknowledges under the same PURCHASED and not-acknowledged condition, so pending or already
     * acknowledged purchases produce no callback and no completion step.
     */
    private void acknowledgePurchase(final Purchase purchase, final AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * Queries owned purchases of the given type asynchronously; unlike the other helpers it does
     * not reconnect first.
     */
    private void queryPurchases(String skuType, PurchasesResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build();
        billingClient.queryPurchasesAsync(params, listener);
    }

    /**
     * Recovery action for the error panel: Wi-Fi settings for a network failure, a help URL from
     * resources for missing Google APIs, and the app's store page built from the package name for
     * the account case.
     */
    @XClick(ids = "btnInstall")
    public void onInstallClick(View v) {
        if (XVUtils.isFastClick()) return;

        if (emptyType == EMPTY_TYPE_NETWORK) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (emptyType == EMPTY_TYPE_GOOGLE_API) {
            Uri uri = Uri.parse(XVUtils.getString(R.string.url_course_google_api));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } else if (emptyType == EMPTY_TYPE_GOOGLE_ACCOUNT) {
            Uri uri = Uri.parse(XVUtils.getString(R.string.url_google_play_app, XApp.getInstance().getPackageName()));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        }
    }

}
