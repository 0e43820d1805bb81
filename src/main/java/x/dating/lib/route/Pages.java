/*
 * String keys that name the app's screens (P_ constants) and its shared components such as
 * managers, dialogs and card items (C_ constants), grouped by feature. Callers compare them by
 * value, so the string, not the constant name, is what counts. A value can differ from its
 * constant's name, and two constants must not share a value or their keys would collide.
 */
package x.dating.lib.route;

/**
 * 页面类
 */

public class Pages {
    /**
     * Keys are plain simple-class-style names with no package, so each value must stay unique
     * across the whole set.
     */
    public static final String P_SPLASH_ACTIVITY = "SplashActivity";
    public static final String P_MAIN_ACTIVITY = "MainActivity";
    public static final String P_REGISTER_GENDER_FRAGMENT = "GenderFragment";
    public static final String P_REGISTER_ACCOUNT_FRAGMENT = "AccountFragment";
    public static final String P_REGISTER_DETAILS_FRAGMENT = "RegisterDetailsFragment";
    public static final String P_SETTINGS_FRAGMENT = "SettingsFragment";
    public static final String P_EDIT_PROFILES_ACTIVITY = "EditProfilesActivity";
    public static final String P_ALBUMS_ACTIVITY = "AlbumsActivity";
    public static final String P_TEAMS_ACTIVITY = "TeamsActivity";
    public static final String P_SIGN_PHOTO_ACTIVITY = "SignPhotoActivity";
    public static final String P_VERIFY_ACTIVITY = "VerifyActivity";

    /**
     * Account, sign-in and settings screens; renaming any value changes the key every user of that
     * constant sends.
     */
    public static final String P_SIGN_IN_ACTIVITY = "SignInActivity";
    public static final String P_SIGN_UP_ACTIVITY = "SignUpActivity";
    public static final String P_FORGOT_PASSWORD_ACTIVITY = "ForgotPasswordActivity";
    public static final String P_ACCOUNT_SETTINGS_ACTIVITY = "AccountSettingsActivity";
    public static final String P_FEEDBACK_ACTIVITY = "FeedbackActivity";
    public static final String P_BROWSER_ACTIVITY = "BrowserActivity";
    public static final String P_DELETE_ACCOUNT_ACTIVITY = "DeleteAccountActivity";
    public static final String P_PASS_SETTINGS_ACTIVITY = "PassSettingsActivity";
    public static final String P_EMAIL_SETTINGS_ACTIVITY = "EmailSettingsActivity";
    /**
     * The value carries an X prefix that the constant name lacks, so look the key up by its value,
     * not by the constant name.
     */
    public static final String P_REGION_ACTIVITY = "XRegionActivity";
    public static final String P_CONVERSION_FRAGMENT = "ConversionFragment";

    public static final String P_DATE_FRAGMENT = "DateFragment";
    public static final String P_SEARCH_FRAGMENT = "SearchFragment";
    /**
     * Here too the value, FilterActivity, drops the Search part of the constant name.
     */
    public static final String P_SEARCH_FILTER_ACTIVITY = "FilterActivity";

    public static final String P_CONTACTS_FRAGMENT = "ContactsFragment";
    public static final String P_CHAT_ACTIVITY = "ChatActivity";
    public static final String P_BLACKLIST_ACTIVITY = "BlacklistActivity";
    /**
     * C_ constants name non-screen components, here the message manager, kept in the same key
     * space as the screens.
     */
    public static final String C_MESSAGE_MANAGER = "MessageManagerImp";

    public static final String P_MOMENTS_FRAGMENT = "MomentsFragment";
    public static final String C_MOMENTS_MANAGER = "MomentsManagerImp";
    public static final String P_MOMENT_PUBLISH_ACTIVITY = "PublishActivity";

    /**
     * Swipe feature components: the manager, the photo card item and the match dialog.
     */
    public static final String C_SWIPE_MANAGER = "SwipeManagerImp";
    public static final String C_SWIPE_PHOTO_CARD_ITEM = "PhotoCardItem";
    public static final String C_SWIPE_MATCH_DIALOG = "MatchDialog";

    /**
     * These three track constants are declared final static, which is the same as static final.
     */
    public final static String P_TRACK_LIKES_ME_FRAGMENT = "LikesMeFragment";
    public final static String P_TRACK_MY_LIKES_FRAGMENT = "MyLikesFragment";
    public final static String P_TRACK_MATCHED_FRAGMENT = "MatchedFragment";

    /**
     * Billing and payment keys sit beside the general API manager and the transfer and pickit
     * screens.
     */
    public static final String P_BILLING_ACTIVITY = "BillingActivity";
    public static final String C_PAYMENT_MANAGER = "PaymentManagerImp";
    /**
     * The API manager key is grouped with billing here even though its name does not tie it to
     * payments.
     */
    public static final String C_API_MANAGER = "ApiManagerImp";
    public final static String P_TRANSFER_ACTIVITY = "TransferActivity";
    public final static String P_PICKIT_FRAGMENT = "PickitFragment";
    public static final String C_REPORT_DIALOG = "ReportDialog";

    /**
     * Moment screens whose values (UserPostsActivity, DetailsActivity, NoticesActivity) drop the
     * Moment prefix of their constant names.
     */
    public static final String P_MOMENT_POSTS_ACTIVITY = "UserPostsActivity";
    public static final String P_MOMENT_DETAILS_ACTIVITY = "DetailsActivity";
    public static final String P_MOMENT_NOTICES_ACTIVITY = "NoticesActivity";
    public static final String P_SWIPE_FRAGMENT = "SwipeFragment";

    public static final String P_PROFILE_ACTIVITY = "ProfileActivity";
    public static final String P_CONTACTS_MATCH_ACTIVITY = "ContactsMatchActivity";
    public static final String P_VISITORS_FRAGMENT = "VisitorsFragment";
    /**
     * Visitors has both a fragment key and an activity key; they are distinct strings and are not
     * interchangeable.
     */
    public static final String P_VISITORS_ACTIVITY = "VisitorsActivity";

    public static final String P_PRIVATE_PHOTO_ACCESS_ACTIVITY = "PrivatePhotoAccessActivity";
    public static final String P_PROFILE_MORE_ACTIVITY = "ProfileMoreActivity";

    /**
     * The likes activity key is LikesActivity, separate from the three track fragment keys above.
     */
    public final static String P_TRACK_LIKES_ACTIVITY = "LikesActivity";
    public static final String P_ME_FRAGMENT = "MeFragment";
}
