/*
 * Callbacks marking when a discussion avatar animation starts and ends.
 */
package x.dating.lib.listener;

public interface DiscussionAvatarListener {
    void onAnimationStart();

    void onAnimationEnd();
}
