/*
 * Application start-up that configures the shared dating libraries in a single pass of onCreate,
 * after the base XApp setup. It sets up crash handling, the layout prefix, the enabled plugin
 * modules, the API white list, like checking, the cached upgrade pages, the match gender picker,
 * the swipe card size and the payment SKUs. Each step writes into a singleton manager, so later
 * screens read these values from there instead of receiving them directly.
 */
package app.wellelio.dating.app;

import app.wellelio.dating.BuildConfig;
import app.wellelio.dating.R;

import java.util.List;

import x.dating.api.XApiConfig;
import x.dating.billing.manager.PaymentConfig;
import x.dating.lib.app.XApp;
import x.dating.lib.handler.CrashHandler;
import x.dating.lib.http.XApiWL;
import x.dating.lib.inject.PreManager;
import x.dating.lib.route.Plugin;
import x.dating.lib.route.UpgradePageM;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.stackcards.StackCardConfig;
import x.dating.lib.utils.XVUtils;

public class CMApp extends XApp
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        CrashHandler.getInstance().init();
        PreManager.getInstance().setLayoutPre("_cm_");
        configPlugins();
        configApiWhiteList();
        XApiConfig.getInstance().setIsCheckLike(0);
        List<String> datas = UpgradePageM.getInstance().getCacheDate();
        datas.add("VisitorsActivity");
        datas.add("LikesMeFragment");
        XPickerM.getInstance().getMatchGender().totalKey = "3";
        configStackCard();
        initPayment();
    }

    /**
     * config plugin
     */
    private void configPlugins()
    {
        Plugin.getInstance().configPlugins("App", "Basic", "Billing", "IM", "Lib", "Moments", "Search", "Swipe", "Track");
    }

    /**
     * add white list (not empty)
     */
    private void configApiWhiteList()
    {
        // Six paths are registered together in one addWhiteList call. Each is the literal
        // "api/_cm_" joined to a fixed segment.
        String p1 = "api/_cm_" + "/p1067967361";
        String p2 = "api/_cm_" + "/p1228337442";
        String p3 = "api/_cm_" + "/p1356266126";
        String p4 = "api/_cm_" + "/p1793481890";
        String p5 = "api/_cm_" + "/p1126701588";
        String p6 = "api/_cm_" + "/p236642357";
        XApiWL.getInstance().addWhiteList(p1, p2, p3, p4, p5, p6);
    }

    /**
     * stack card
     */
    private void configStackCard()
    {
        StackCardConfig stackCardConfig = StackCardConfig.getInstance();
        //宽
        int width = XVUtils.getScreenWidth() - XVUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin) * 2;
        int height = 0;
        // Tall screens reserve four toolbar heights instead of three. A 1080x2160 screen gives a
        // ratio of 2.0, which is not below 2, so four are reserved; 1080x1920 gives about 1.78, so
        // three are reserved.
        double scaleRatio = XVUtils.getScreenHeight() * 1.0 / XVUtils.getScreenWidth();
        if (scaleRatio < 2)
        {
            height = XVUtils.getDimensionPixelSize(R.dimen.toolbar_min_height) * 3;
        } else
        {
            height = XVUtils.getDimensionPixelSize(R.dimen.toolbar_min_height) * 4;
        }
        //高
        int cardHeight = XVUtils.getScreenHeight() - height - XVUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin) - XVUtils.getDimensionPixelSize(R.dimen.page_title_space);
        stackCardConfig.setDefaultItemWidth(width);
        stackCardConfig.setDefaultItemHeight(cardHeight);
    }

    /**
     * payment skus
     */
    private void initPayment()
    {
        PaymentConfig paymentConfig = PaymentConfig.getInstance();
        // The config is cleared first. Then the three subscription SKUs from BuildConfig are
        // mapped to their keys, with sku_6m as the default. The boost SKUs are not added here.
        paymentConfig.clear();
        paymentConfig.put("sku_1m", BuildConfig.PAY_SKU_1_M);
        paymentConfig.put("sku_3m", BuildConfig.PAY_SKU_3_M);
        paymentConfig.put("sku_6m", BuildConfig.PAY_SKU_6_M);
        paymentConfig.setDefaultSku("sku_6m");
    }
}
