/*
 * Implements IPaymentManager purely by delegation and holds no state of its own. The two purchase
 * checks go to the IabManager singleton, which is created with the given context, and starts
 * connecting, on first use. The carousel index getters and setters read and write the
 * PaymentConfig singleton, so values set here are the ones PaymentConfig returns everywhere else.
 */
package x.dating.billing.manager;

import android.content.Context;

import x.dating.lib.manager.IPaymentManager;

/**
 * Interface to Billing Manager
 */
public class PaymentManagerImp implements IPaymentManager {

    @Override
    public void checkNotConsumePurchase(final Context context) {

        // On the first call this constructs IabManager, whose own connection setup also runs this
        // check once connected, so the check here comes in addition to that one.
        IabManager.getInstance(context).checkNotConsumePurchase();
    }

    @Override
    public void checkLocalPurchase(final Context context) {

        // Replays stored purchases whose server verification has not yet succeeded.
        IabManager.getInstance(context).checkLocalPurchase();
    }

    @Override
    public int getPrivilegeCarouselIndexMsg() {
        return PaymentConfig.getInstance().getPrivilegeCarouselIndexMsg();
    }

    @Override
    public void setPrivilegeCarouselIndexMsg(int privilegeCarouselIndexMsg) {
        PaymentConfig.getInstance().setPrivilegeCarouselIndexMsg(privilegeCarouselIndexMsg);
    }

    @Override
    public int getPrivilegeCarouselIndexBoost() {
        return PaymentConfig.getInstance().getPrivilegeCarouselIndexBoost();
    }

    @Override
    public void setPrivilegeCarouselIndexBoost(int value) {
        PaymentConfig.getInstance().setPrivilegeCarouselIndexBoost(value);
    }

    @Override
    public int getPrivilegeCarouselIndexVisitor() {
        return PaymentConfig.getInstance().getPrivilegeCarouselIndexVisitor();
    }

    @Override
    public void setPrivilegeCarouselIndexVisitor(int value) {
        PaymentConfig.getInstance().setPrivilegeCarouselIndexVisitor(value);
    }

    @Override
    public int getPrivilegeCarouselIndexVip() {
        return PaymentConfig.getInstance().getPrivilegeCarouselIndexVip();
    }

    @Override
    public void setPrivilegeCarouselIndexVip(int value) {
        PaymentConfig.getInstance().setPrivilegeCarouselIndexVip(value);
    }
}
