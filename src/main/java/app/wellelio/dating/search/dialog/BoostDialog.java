/*
 * Sells boost packs of 10, 5 or 1 as Google Play one-time products in a full-screen dialog, and
 * credits them through the app's server. onViewCreated selects the 10-pack, builds the
 * BillingClient and connects; once connected, purchases still owned are re-verified and product
 * details are loaded, which a main-looper Handler turns into per-boost prices on the three items.
 * Tapping Buy launches the flow for selectedSku. The purchase listener passes the result to
 * confirmPurchasesFromServer, which records it locally and verifies it with the server;
 * consumeOrder then finishes it with Play, and onConsumeOrderFinished deletes the record and calls
 * the boost endpoint. selectedSku, mShuDetailsMap, isServiceConnected and mHandler are the state
 * these callbacks share.
 */
package app.wellelio.dating.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.wellelio.dating.R;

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
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.billing.model.PurchaseDbBean;
import x.dating.billing.repository.PurchaseRepository;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BoostPayEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.FinanceUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;
import x.dating.search.widget.BoostPurchaseItem;

public class BoostDialog extends DialogFragment {

    public static final String TAG = "BoostDialog";

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_MustacheDialog_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        // A fully transparent window background leaves only the layout's own shapes visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().setCanceledOnTouchOutside(true);// 外部点击取消
        View root = inflater.inflate(R.layout._cm_dialog_boost, container);
        // Injection must run before any @XView field or @XClick handler is used; onViewCreated
        // relies on it having filled btnBoostPurchase1 and the other views.
        XInject.getInstance().inject(this, root);
        mContext = getContext();

        return root;
    }


    @XView
    private TextView tvAgreement;
    /**
     * Opens the in-app browser on the terms page; initTeam attaches this listener to the terms
     * words in tvAgreement.
     */
    protected View.OnClickListener onTeamsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = XVUtils.getString(R.string.label_terms);
            String url = XVUtils.getString(R.string.app_service_agreement_url_path);
            Bundle bundle = new Bundle();
            bundle.putString("extra_page_title", title);
            bundle.putString("extra_target_url", url);
            RouteX.getInstance().make(mContext).build("BrowserActivity").with(bundle).navigation();
        }
    };


    @XView
    private BoostPurchaseItem btnBoostPurchase1, btnBoostPurchase2, btnBoostPurchase3;
    @XView
    private TextView tvTips;
    @XView
    private View btnGo;
    @XView
    private SpinKitView tvProgress;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        btnBoostPurchase1.setDesc(XVUtils.getString(R.string.label_boost_purchase_desc_10));
        // The view state and selectedSku must change together, because subPurchase and
        // confirmPurchasesFromServer read only selectedSku, never the selected view.
        btnBoostPurchase1.setSelected(true);
        selectedPurchaseItem = btnBoostPurchase1;
        selectedSku = "cmeet_boost_10";
        btnBoostPurchase2.setDesc(XVUtils.getString(R.string.label_boost_purchase_desc_5));
        btnBoostPurchase3.setDesc(XVUtils.getString(R.string.label_boost_purchase_desc_1));

        initTeam(tvAgreement, XVUtils.getColor(R.color.colorAccent));

        CUserBean userBean = XApp.getInstance().getCachedUser();
        // Gold members do not see btnGo, the button that routes to BillingActivity.
        btnGo.setVisibility(AppUtils.isGold(userBean.getGold()) ? View.GONE : View.VISIBLE);

        // Only these three ids are queried; their order does not matter because initShuDetails and
        // subPurchase match results by product id.
        skuList.add("cmeet_boost_1");
        skuList.add("cmeet_boost_5");
        skuList.add("cmeet_boost_10");

        // This listener receives every result of a launched purchase flow: OK with a list goes to
        // verification, a user cancel goes to onUserCancel, and every other code goes to
        // responseCode.
        billingClient = BillingClient.newBuilder(XApp.getInstance())
                .setListener((billingResult, list) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        onPaySuccess(list);
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        onUserCancel();
                    } else {
                        responseCode(billingResult.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();

        connectionService();

        // Shown only for purchases just made in this dialog, never for the background re-checks.
        progressDialog = new XProgressDialog(mContext);
    }

    private void onPaySuccess(List<Purchase> list) {
        if (list != null && !list.isEmpty()) {
            // Only the first purchase is verified; launchBillingFlow always sends a single
            // product.
            confirmPurchasesFromServer(list.get(0), true);
        }
    }

    private void onUserCancel() {
    }

    private void responseCode(int responseCode) {
    }


    /**
     * isVisible true means a purchase just made here, so the progress dialog and success toast are
     * shown; false is the silent path used by checkNotConsumePurchases.
     */
    private void confirmPurchasesFromServer(Purchase purchase, boolean isVisible) {
        if (purchase == null) {
            return;
        }

        if (progressDialog != null && isVisible) {
            progressDialog.show();
        }

        // The lookup by order id keeps one local row per order, so a purchase verified again after
        // an earlier failure reuses its row id instead of inserting another.
        PurchaseDbBean db = PurchaseRepository.getByOrderId(purchase.getOrderId());
        long id;
        if (db == null) {
            db = new PurchaseDbBean();
            db.setMOrderId(purchase.getOrderId());
            db.setUserId(XApp.getInstance().getCachedUser().getId());
            db.setMOriginalJson(purchase.getOriginalJson());
            db.setConfirmed(false);

            // The returned id is what onConsumeOrderFinished deletes later; an id of -1 is skipped
            // there.
            id = PurchaseRepository.insertOrUpdate(db);
        } else {
            id = db.getId();
        }

        String sku;
        // The pack size sent comes from the current selection, not from the purchase:
        // cmeet_boost_5 sends "5", and an empty or unknown selection sends "0".
        if (selectedSku.equals("cmeet_boost_10")) {
            sku = "10";
        } else if (selectedSku.equals("cmeet_boost_5")) {
            sku = "5";
        } else if (selectedSku.equals("cmeet_boost_1")) {
            sku = "1";
        } else {
            sku = "0";
        }

        XClient.verifyBoost(purchase.getOriginalJson(), sku).enqueue(new XCallBack<XResp>() {
            @Override
            public void onError(XResp resp) {
                // Progress is hidden through the main-looper Handler so the dismiss runs on the
                // main thread.
                Message message = mHandler.obtainMessage();
                message.what = MSG_HID_PROGRESS;
                message.sendToTarget();

                if (resp != null) {
                    // For this code the purchase is still consumed with Play and a refund tip is
                    // shown; any other error leaves it unconsumed with its local row kept, so
                    // checkNotConsumePurchases finds it the next time the dialog connects.
                    if (resp.getCode() == ERROR_CODE_ORDER_STATUS) {
                        consumeOrder(id, purchase, isVisible);

                        XToast.textToast(R.string.tips_boost_order_refund);
                    }
                }
            }

            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                consumeOrder(id, purchase, isVisible);
            }
        });
    }

    private void consumeOrder(long id, Purchase purchase, boolean isVisible) {
        // Auto-renewing purchases are subscriptions, which Play only lets you acknowledge;
        // one-time boosts are consumed so the same pack can be bought again.
        if (purchase.isAutoRenewing()) {
            /*subs*/
            acknowledgePurchase(purchase, billingResult -> {
                // Only an OK result goes on to delete the row and grant the boost; any failure
                // leaves both in place for a later retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConsumeOrderFinished(id, isVisible);
                }
            });
        } else {
            /*in-apps*/
            consumeAsync(purchase, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConsumeOrderFinished(id, isVisible);
                }
            });
        }
    }

    /**
     * Returns without calling the listener when the purchase is not PURCHASED, for example while
     * pending, or is already acknowledged; in those cases onConsumeOrderFinished never runs.
     */
    private void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }

        // This starts a reconnect but does not wait for it; the acknowledge request below is sent
        // right away.
        if (!isServiceConnected) {
            connectionService();
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    /**
     * Uses the same guards as acknowledgePurchase: a pending or already acknowledged purchase
     * returns without the listener firing.
     */
    private void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "consumeAsync(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (purchase.isAcknowledged()) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Server response code on which confirmPurchasesFromServer still consumes the order.
     */
    private int ERROR_CODE_ORDER_STATUS = 80003;

    /**
     * Runs only after Play accepted the consume or acknowledge.
     */
    private void onConsumeOrderFinished(long id, boolean isVisible) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_HID_PROGRESS;
        message.sendToTarget();

        // Removing the local row stops this order from being verified again.
        if (-1 != id) {
            PurchaseRepository.deleteById(id);
        }

        // Both outcomes post BoostPayEvent and dismiss, so listeners refresh whether or not the
        // boost call succeeded; on error the server message is shown only when it is not empty.
        XClient.boost().enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                XToast.textToast(R.string.tips_boost_successful);
                XEventBus.getInstance().post(new BoostPayEvent());
                // dismissAllowingStateLoss allows the dismiss even after the host activity has
                // saved its state.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(XResp resp) {
                if (resp != null) {
                    if (!TextUtils.isEmpty(resp.getMessage())) {
                        XToast.textToast(resp.getMessage());
                    }
                }
                XEventBus.getInstance().post(new BoostPayEvent());
                dismissAllowingStateLoss();
            }
        });

        // This toast appears as soon as the boost request is queued, before its answer arrives.
        if (isVisible) {
            XToast.textToast(R.string.tips_subscribe_successful);
        }
    }


    /**
     * Matches the number inside a formatted price, e.g. "1,234.50" in "$1,234.50": digits, at most
     * one comma, more digits, an optional dot and decimals.
     */
    protected static final String PRICE_FORMAT = "\\d+,?\\d*\\.?\\d*";

    private XProgressDialog progressDialog;
    private List<String> skuList = new ArrayList<>();

    private static final int MSG_UPDATE_SKUS = 1;
    private static final int MSG_HID_PROGRESS = 2;
    /**
     * Filled by checkNotConsumePurchases with the owned purchases Play returns.
     */
    private ArrayList<Purchase> mNotConsumePurchases = new ArrayList<>();
    private BillingClient billingClient;
    private boolean isServiceConnected = false;
    /**
     * Keyed by product id; because subPurchase looks up selectedSku here, Buy launches nothing
     * until the details have arrived.
     */
    protected HashMap<String, ProductDetails> mShuDetailsMap = new HashMap<>();
    protected View selectedPurchaseItem;
    /**
     * retryCnt is never reset, so a dialog reconnects at most three times after disconnects over
     * its whole life.
     */
    private static final int RETRY_MAX_CNT = 3;
    private int retryCnt = 0;
    private String selectedSku = "";


    public void connectionService() {
        if (billingClient == null) {
            Log.i(TAG, "Please call init(); first!");
        }

        // The spinner stays visible if setup finishes with a non-OK code, since only the OK path
        // and the give-up path change it.
        tvProgress.setVisibility(View.VISIBLE);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;

                    onConnectionService();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                // Counts go 0→1→2→3 across three disconnects; the fourth disconnect stops
                // retrying, hides the spinner and shows the no-account tip.
                if (retryCnt < RETRY_MAX_CNT) {
                    retryCnt++;
                    BoostDialog.this.connectionService();
                } else {
                    tvProgress.setVisibility(View.GONE);
                    tvTips.setText(R.string.tips_has_no_google_account);
                }
            }
        });
    }

    private void onConnectionService() {
        // Both queries are async, so re-verifying owned purchases and loading prices run side by
        // side.
        checkNotConsumePurchases();
        querySkuDetailsAsync("inapp", new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The list is replaced rather than appended, so a reconnect does not duplicate
                    // products.
                    skuDetailsList.clear();
                    skuDetailsList.addAll(list);

                    Message message = mHandler.obtainMessage();
                    message.what = MSG_UPDATE_SKUS;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * The list is cleared first so each connection re-verifies only what the new query returns.
     */
    private void checkNotConsumePurchases() {
        mNotConsumePurchases.clear();
        queryPurchases("inapp", ((billingResult, list) -> {
            if (list == null) {
                return;
            }

            if (!list.isEmpty()) {
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        mNotConsumePurchases.add(purchase);
                    }
                }

                /*async confirm*/
                if (!mNotConsumePurchases.isEmpty()) {
                    for (Purchase item : mNotConsumePurchases) {
                        // Each leftover purchase goes through the full confirm path silently, with
                        // isVisible false.
                        confirmPurchasesFromServer(item, false);
                    }
                }
            }
        }));
    }

    /**
     * Only the "inapp" type is queried here, so subscriptions are never re-checked by this dialog.
     */
    private void queryPurchases(String purchaseType, PurchasesResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(purchaseType).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }


    private void querySkuDetailsAsync(String purchaseType, ProductDetailsResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "querySkuDetailsAsync(); error . Please call init(); first!");
        }

        if (!isServiceConnected) {
            connectionService();
        }

        // Builds one Product entry for each id in skuList, all of the given product type.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>(skuList.size());
        for (String sku :
                skuList) {
            products.add(QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductType(purchaseType)
                    .setProductId(sku)
                    .build()
            );
        }
        QueryProductDetailsParams params = QueryProductDetailsParams
                .newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, listener);
    }

    private final List<ProductDetails> skuDetailsList = new ArrayList<>();

    /**
     * Billing and network callbacks post messages here so that the view changes run on the main
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_UPDATE_SKUS) {
                tvProgress.setVisibility(View.GONE);
                // An empty result hides the spinner but leaves the item averages unset.
                if (!skuDetailsList.isEmpty()) {
                    initShuDetails(skuDetailsList);
                }
            } else if (msg.what == MSG_HID_PROGRESS) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Rebuilds mShuDetailsMap from scratch and shows each pack's price per boost on its item.
     */
    private void initShuDetails(List<ProductDetails> skuDetailsList) {
        final DecimalFormat format = new DecimalFormat("0.00");

        if (!mShuDetailsMap.isEmpty()) {
            mShuDetailsMap.clear();
        }
        for (ProductDetails skuDetails : skuDetailsList) {
            if (skuDetails == null) {
                continue;
            }

            mShuDetailsMap.put(skuDetails.getProductId(), skuDetails);

            // Each product must have a one-time offer, as inapp products do, for this call to
            // work.
            String tempPrice = skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            float foundPrice = FinanceUtils.findPrice(tempPrice, PRICE_FORMAT);
            if (skuDetails.getProductId().equals("cmeet_boost_10")) {
                // Trace: "$9.99" with a found price of 9.99 gives 9.99 / 10 = 0.999, which the
                // "0.00" format rounds to "1.00"; replaceAll turns the text into "$1.00", and that
                // fills label_boost_purchase_avg.
                tempPrice = tempPrice.replaceAll(PRICE_FORMAT, format.format(foundPrice / 10F));
                String avg = XVUtils.getString(R.string.label_boost_purchase_avg, tempPrice);
                btnBoostPurchase1.setAverage(avg);
            }

            if (skuDetails.getProductId().equals("cmeet_boost_5")) {
                tempPrice = tempPrice.replaceAll(PRICE_FORMAT, format.format(foundPrice / 5F));
                String avg = XVUtils.getString(R.string.label_boost_purchase_avg, tempPrice);
                btnBoostPurchase2.setAverage(avg);
            }

            if (skuDetails.getProductId().equals("cmeet_boost_1")) {
                // Dividing by 1 only reformats the price to two decimals.
                tempPrice = tempPrice.replaceAll(PRICE_FORMAT, format.format(foundPrice / 1F));
                String avg = XVUtils.getString(R.string.label_boost_purchase_avg, tempPrice);
                btnBoostPurchase3.setAverage(avg);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            int width = XVUtils.getScreenWidth();
            int height = XVUtils.getScreenHeight();
            // Sizing the window to the full screen and centering it makes the dialog cover the
            // whole screen.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @XClick(ids = {"btnCancel", "btnGo"})
    public void onButtonClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        // btnGo opens BillingActivity first; both buttons then dismiss the dialog.
        if (v.getId() == R.id.btnGo) {
            RouteX.getInstance()
                    .make(getContext())
                    .build("BillingActivity")
                    .navigation();
        }

        dismissAllowingStateLoss();
    }


    @XClick(ids = {"btnBoostPurchase1", "btnBoostPurchase2", "btnBoostPurchase3"})
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // Hides any earlier tip, such as the no-account message, once the user picks a pack.
        tvTips.setVisibility(View.GONE);
        if (selectedPurchaseItem != null) {
            selectedPurchaseItem.setSelected(false);
        }
        selectPurchase(view.getId());
    }

    /**
     * An id that matches none of the three buttons changes neither selectedSku nor
     * selectedPurchaseItem, though the caller has already deselected the old item.
     */
    protected void selectPurchase(int checkedId) {
        if (checkedId == R.id.btnBoostPurchase1) {
            btnBoostPurchase1.setSelected(true);
            selectedPurchaseItem = btnBoostPurchase1;
            selectedSku = "cmeet_boost_10";
        } else if (checkedId == R.id.btnBoostPurchase2) {
            btnBoostPurchase2.setSelected(true);
            selectedPurchaseItem = btnBoostPurchase2;
            selectedSku = "cmeet_boost_5";
        } else if (checkedId == R.id.btnBoostPurchase3) {
            btnBoostPurchase3.setSelected(true);
            selectedPurchaseItem = btnBoostPurchase3;
            selectedSku = "cmeet_boost_1";
        }
    }

    @XClick(ids = {"btnBuy"})
    public void onContinueClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        subPurchase();
    }

    protected void subPurchase() {
        // Before the details load, get returns null, and launchBillingFlow then returns null
        // without starting a purchase.
        launchBillingFlow(mShuDetailsMap.get(selectedSku));
    }

    public BillingResult launchBillingFlow(@Nullable ProductDetails productDetails) {
        // This check only logs; execution continues with the null check below.
        if (getActivity() == null || billingClient == null || productDetails == null) {
            Log.i(TAG, "launchBillingFlow(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }

        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .build());

            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The purchase result arrives in the listener set in onViewCreated, not in this return
            // value.
            return billingClient.launchBillingFlow(getActivity(), params);
        }

        return null;
    }


    /**
     * Link span that keeps a fixed color and takes its underline choice from a boolean resource.
     */
    public class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int color) {
            mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(XVUtils.getBoolean(R.bool.splash_link_has_underline));
            ds.setColor(color);
        }
    }


    /**
     * The label_terms text must appear in the view's text, because indexOf returns -1 otherwise
     * and setSpan rejects a negative start; only the first occurrence becomes a link.
     */
    public void initTeam(TextView view, int color) {
        String content = view.getText().toString();
        SpannableString spannableString = new SpannableString(content);

        String terms = XVUtils.getString(R.string.label_terms);
        spannableString.setSpan(new Clickable(onTeamsClick, color), content.indexOf(terms), content.indexOf(terms) + terms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString);
        // LinkMovementMethod is needed for taps on the span to reach Clickable.onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        //去除点击后的默认背景
        view.setHighlightColor(XVUtils.getColor(android.R.color.transparent));
    }


}
