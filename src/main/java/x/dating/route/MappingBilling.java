/*
 * Two-entry route table for billing: PaymentManagerImp with type class and BillingActivity with
 * type activity, both under x.dating.billing. getRoute returns null for any other name.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingBilling implements IRoute {

    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingBilling() {
        routeMap = new HashMap();
        routeMap.put("PaymentManagerImp", "{%type%: %class%,%nameAlias%: %PaymentManagerImp%,%packageName%: %x.dating.billing.manager%,%simpleName%: %PaymentManagerImp%}");
        routeMap.put("BillingActivity", "{%type%: %activity%,%nameAlias%: %BillingActivity%,%packageName%: %x.dating.billing%,%simpleName%: %BillingActivity%}");
    }
}
