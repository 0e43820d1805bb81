/*
 * The tag and source live in static, non-final fields, shared by every instance rather than
 * carried by each event. The *_TAG and PHTOT_FROM_* constants are the values used for them.
 */
package x.dating.lib.rxbus.event;

public class ImageUploadFailedEvent implements BaseEvent {

    public static int PHOTO_TAG;
    public static int PHTOT_FROM;

    public static final int PUBLIC_PHOTO_TAG = 0;
    public static final int OTHER_PHOTO_TAG = 1;

    public static final int PHTOT_FROM_ADDPHOTOACTIVITY = 1;
    public static final int PHTOT_FROM_ADDOTHERACTIVITY = 2;
    public static final int PHTOT_FROM_MY_PROFILE_PHOTO_FRAGMENT = 3;

}
