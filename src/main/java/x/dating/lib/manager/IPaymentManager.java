/*
 * Contract for payment state: four get/set pairs each store a carousel index for the VIP, message,
 * boost and visitor privileges, and two methods check local and unconsumed purchases given a
 * Context.
 */
package x.dating.lib.manager;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * <p>
 * 支付操作
 * </p>
 */

public interface IPaymentManager {

    void setPrivilegeCarouselIndexVip(final int value);

    void setPrivilegeCarouselIndexMsg(final int value);

    void setPrivilegeCarouselIndexBoost(final int value);

    void setPrivilegeCarouselIndexVisitor(final int value);

    int getPrivilegeCarouselIndexVip();

    int getPrivilegeCarouselIndexMsg();

    int getPrivilegeCarouselIndexBoost();

    int getPrivilegeCarouselIndexVisitor();

    // 检查本地购买
    void checkLocalPurchase(@NonNull final Context context);

    // 检查未消费的商品
    void checkNotConsumePurchase(@NonNull final Context context);


}
