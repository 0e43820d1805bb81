/*
 * A callback sent after liking a profile, reporting the like state and whether it matched.
 */
package x.dating.lib.listener;

public interface OnLikeProfileListener {
    void onLikedSuccess(boolean isLiked, boolean isMatch);
}
