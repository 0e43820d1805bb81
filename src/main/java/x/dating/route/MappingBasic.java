/*
 * Lookup table of route description strings for the x.dating.basic screens, filled in the
 * constructor and read through getRoute. Values use the same JSON shape, with "%" in place of
 * quotes, as the other Mapping classes; every type here is activity or fragment. packageName
 * spreads the screens across the settings, profiles, sign, main and splash subpackages.
 */
package x.dating.route;

import java.util.HashMap;

public final class MappingBasic implements IRoute {

    /**
     * Raw HashMap from name to description; values are cast to String on read.
     */
    private HashMap routeMap;

    @Override
    public String getRoute(String path) {
        // Returns "" only for a null or empty map; a key this table lacks, such as "ChatActivity",
        // gives null.
        if(routeMap == null || routeMap.isEmpty()) {
            return "";
        }

        return (String) routeMap.get(path);
    }

    public MappingBasic() {
        routeMap = new HashMap();
        routeMap.put("TeamsActivity", "{%type%: %activity%,%nameAlias%: %TeamsActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %TeamsActivity%}");
        routeMap.put("ProfileActivity", "{%type%: %activity%,%nameAlias%: %ProfileActivity%,%packageName%: %x.dating.basic.profiles%,%simpleName%: %ProfileActivity%}");
        // simpleName equals the key in every entry except this one, whose class is
        // DetailsFragment.
        routeMap.put("RegisterDetailsFragment", "{%type%: %fragment%,%nameAlias%: %RegisterDetailsFragment%,%packageName%: %x.dating.basic.sign.fragment%,%simpleName%: %DetailsFragment%}");
        routeMap.put("PassSettingsActivity", "{%type%: %activity%,%nameAlias%: %PassSettingsActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %PassSettingsActivity%}");
        routeMap.put("FeedbackActivity", "{%type%: %activity%,%nameAlias%: %FeedbackActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %FeedbackActivity%}");
        routeMap.put("DeleteAccountActivity", "{%type%: %activity%,%nameAlias%: %DeleteAccountActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %DeleteAccountActivity%}");
        routeMap.put("ForgotPasswordActivity", "{%type%: %activity%,%nameAlias%: %ForgotPasswordActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %ForgotPasswordActivity%}");
        routeMap.put("BlacklistActivity", "{%type%: %activity%,%nameAlias%: %BlacklistActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %BlacklistActivity%}");
        // MainActivity, SettingsFragment, MeFragment and other keys here also appear in MappingApp
        // with other packages, so the two tables return different strings for the same name.
        routeMap.put("MainActivity", "{%type%: %activity%,%nameAlias%: %MainActivity%,%packageName%: %x.dating.basic.main%,%simpleName%: %MainActivity%}");
        routeMap.put("AccountSettingsActivity", "{%type%: %activity%,%nameAlias%: %AccountSettingsActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %AccountSettingsActivity%}");
        routeMap.put("SettingsFragment", "{%type%: %fragment%,%nameAlias%: %SettingsFragment%,%packageName%: %x.dating.basic.settings.fragment%,%simpleName%: %SettingsFragment%}");
        routeMap.put("SignInActivity", "{%type%: %activity%,%nameAlias%: %SignInActivity%,%packageName%: %x.dating.basic.sign%,%simpleName%: %SignInActivity%}");
        routeMap.put("EmailSettingsActivity", "{%type%: %activity%,%nameAlias%: %EmailSettingsActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %EmailSettingsActivity%}");
        routeMap.put("SplashActivity", "{%type%: %activity%,%nameAlias%: %SplashActivity%,%packageName%: %x.dating.basic.splash%,%simpleName%: %SplashActivity%}");
        routeMap.put("AlbumsActivity", "{%type%: %activity%,%nameAlias%: %AlbumsActivity%,%packageName%: %x.dating.basic.profiles%,%simpleName%: %AlbumsActivity%}");
        routeMap.put("VerifyActivity", "{%type%: %activity%,%nameAlias%: %VerifyActivity%,%packageName%: %x.dating.basic.profiles%,%simpleName%: %VerifyActivity%}");
        routeMap.put("EditProfilesActivity", "{%type%: %activity%,%nameAlias%: %EditProfilesActivity%,%packageName%: %x.dating.basic.profiles%,%simpleName%: %EditProfilesActivity%}");
        routeMap.put("BrowserActivity", "{%type%: %activity%,%nameAlias%: %BrowserActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %BrowserActivity%}");
        routeMap.put("SignUpActivity", "{%type%: %activity%,%nameAlias%: %SignUpActivity%,%packageName%: %x.dating.basic.sign%,%simpleName%: %SignUpActivity%}");
        routeMap.put("MeFragment", "{%type%: %fragment%,%nameAlias%: %MeFragment%,%packageName%: %x.dating.basic.profiles.fragment%,%simpleName%: %MeFragment%}");
        routeMap.put("AccountFragment", "{%type%: %fragment%,%nameAlias%: %AccountFragment%,%packageName%: %x.dating.basic.sign.fragment%,%simpleName%: %AccountFragment%}");
        routeMap.put("SettingsActivity", "{%type%: %activity%,%nameAlias%: %SettingsActivity%,%packageName%: %x.dating.basic.settings%,%simpleName%: %SettingsActivity%}");
        routeMap.put("GenderFragment", "{%type%: %fragment%,%nameAlias%: %GenderFragment%,%packageName%: %x.dating.basic.sign.fragment%,%simpleName%: %GenderFragment%}");
        routeMap.put("SignPhotoActivity", "{%type%: %activity%,%nameAlias%: %SignPhotoActivity%,%packageName%: %x.dating.basic.sign%,%simpleName%: %SignPhotoActivity%}");
    }
}
