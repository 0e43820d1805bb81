/*
 * Fixed lookup table from a page or class name to a route description string, built in the
 * constructor and read by getRoute. Each value is JSON-shaped text with "%" where double quotes
 * would be, holding type (activity, fragment or class), nameAlias, packageName and simpleName.
 * Every packageName lies outside x.dating, and for most entries simpleName is the key with an
 * "App" suffix.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingApp implements IRoute {

    /**
     * Raw HashMap from name to description string; getRoute casts each value back to String.
     */
    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        // The empty string covers only a null or empty map; an absent key yields null from
        // HashMap.get. For example, getRoute("Unknown") returns null, while
        // getRoute("ChatActivity") returns its stored string.
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingApp() {
        routeMap = new HashMap();
        // nameAlias repeats the key in every entry, so each result names its own lookup key.
        routeMap.put("LikesMeFragment", "{%type%: %fragment%,%nameAlias%: %LikesMeFragment%,%packageName%: %app.wellelio.dating.track.fragment%,%simpleName%: %LikesMeFragmentApp%}");
        routeMap.put("ChatActivity", "{%type%: %activity%,%nameAlias%: %ChatActivity%,%packageName%: %app.wellelio.dating.im%,%simpleName%: %ChatActivityApp%}");
        routeMap.put("BillingActivity", "{%type%: %activity%,%nameAlias%: %BillingActivity%,%packageName%: %app.wellelio.dating.billing%,%simpleName%: %BillingActivityApp%}");
        // Not every simpleName follows the App pattern: InnerAppNoticeManager and RefreshManager
        // map to Imp classes, MessageManagerImp and ContactsFragment keep the key unchanged, and
        // MatchDialog maps to ContactsMatchDialog with type fragment.
        routeMap.put("InnerAppNoticeManager", "{%type%: %class%,%nameAlias%: %InnerAppNoticeManager%,%packageName%: %app.wellelio.dating.manager%,%simpleName%: %InnerAppNoticeManagerImp%}");
        routeMap.put("FilterActivity", "{%type%: %activity%,%nameAlias%: %FilterActivity%,%packageName%: %app.wellelio.dating.search%,%simpleName%: %FilterActivityApp%}");
        routeMap.put("SearchFragment", "{%type%: %fragment%,%nameAlias%: %SearchFragment%,%packageName%: %app.wellelio.dating.search.fragment%,%simpleName%: %SearchFragmentApp%}");
        // MainActivity, SettingsFragment, ProfileActivity and several other keys also appear in
        // MappingBasic with a different package and simpleName, so the result depends on which
        // IRoute the caller asks.
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %app.wellelio.dating.basic.main%,%simpleName%: %MainActivityApp%}");
        routeMap.put("XRegionActivity", "{%type%: %activity%,%nameAlias%: %XRegionActivity%,%packageName%: %app.wellelio.dating%,%simpleName%: %XRegionActivityApp%}");
        routeMap.put("SettingsFragment", "{%type%: %fragment%,%nameAlias%: %SettingsFragment%,%packageName%: %app.wellelio.dating.basic.settings.fragment%,%simpleName%: %SettingsFragmentApp%}");
        routeMap.put("MomentsFragment", "{%type%: %fragment%,%nameAlias%: %MomentsFragment%,%packageName%: %app.wellelio.dating.moments.fragment%,%simpleName%: %MomentsFragmentApp%}");
        routeMap.put("VerifyActivity", "{%type%: %activity%,%nameAlias%: %VerifyActivity%,%packageName%: %app.wellelio.dating.basic.profile%,%simpleName%: %VerifyActivityApp%}");
        routeMap.put("PublishActivity", "{%type%: %activity%,%nameAlias%: %PublishActivity%,%packageName%: %app.wellelio.dating.moments%,%simpleName%: %PublishActivityApp%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %app.wellelio.dating.basic.sign%,%simpleName%: %SignUpActivityApp%}");
        routeMap.put("MessageManagerImp", "{%type%: %class%,%nameAlias%: %MessageManagerImp%,%packageName%: %app.wellelio.dating.manager%,%simpleName%: %MessageManagerImp%}");
        routeMap.put("ContactsFragment", "{%type%: %fragment%,%nameAlias%: %ContactsFragment%,%packageName%: %app.wellelio.dating.track.fragment%,%simpleName%: %ContactsFragment%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %app.wellelio.dating.basic.sign%,%simpleName%: %SignPhotoActivityApp%}");
        routeMap.put("ProfileActivity", "{%type%: %activity%,%nameAlias%: %ProfileActivity%,%packageName%: %app.wellelio.dating.basic.profile%,%simpleName%: %ProfileActivityApp%}");
        routeMap.put("VisitorsFragment", "{%type%: %fragment%,%nameAlias%: %VisitorsFragment%,%packageName%: %app.wellelio.dating.track.fragment%,%simpleName%: %VisitorsFragmentApp%}");
        routeMap.put("PhotoCardItem", "{%type%: %class%,%nameAlias%: %PhotoCardItem%,%packageName%: %app.wellelio.dating.swipe.widget%,%simpleName%: %PhotoCardItemApp%}");
        routeMap.put("SwipeFragment", "{%type%: %fragment%,%nameAlias%: %SwipeFragment%,%packageName%: %app.wellelio.dating.swipe.fragment%,%simpleName%: %SwipeFragmentApp%}");
        routeMap.put("DetailsActivity", "{%type%: %activity%,%nameAlias%: %DetailsActivity%,%packageName%: %app.wellelio.dating.moments%,%simpleName%: %DetailsActivityApp%}");
        routeMap.put("MatchDialog", "{%type%: %fragment%,%nameAlias%: %MatchDialog%,%packageName%: %app.wellelio.dating.swipe.dialog%,%simpleName%: %ContactsMatchDialog%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %app.wellelio.dating.basic.profile%,%simpleName%: %EditProfilesActivityApp%}");
        routeMap.put("MeFragment", "{%type%: %fragment%,%nameAlias%: %MeFragment%,%packageName%: %app.wellelio.dating.basic.profile.fragment%,%simpleName%: %MeFragmentApp%}");
        routeMap.put("RefreshManager", "{%type%: %class%,%nameAlias%: %RefreshManager%,%packageName%: %app.wellelio.dating.manager%,%simpleName%: %RefreshManagerImp%}");
    }
}
