/*
 * Static, synchronized front end over RouteX.getRout, with overloads that default the flags to
 * false.
 */
package x.dating.lib.route;

public final class RouteM {

    public static synchronized <S> S get(String routePath, boolean safeGet, boolean useable) {
        // The cast is unchecked, so a wrong S fails with ClassCastException where the caller
        // assigns the result.
        return (S) RouteX.getInstance().getRout(routePath, safeGet, useable);
    }

    public static synchronized <S> S get(String routePath, boolean safeGet) {
        return get(routePath, safeGet, false);
    }

    public static synchronized <S> S get(String routePath) {
        return get(routePath, false, false);
    }


}
