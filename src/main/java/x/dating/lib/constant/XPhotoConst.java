/*
 * Photo pixel sizes, upload size limits, numeric photo type codes, and the file suffix and local
 * URL prefix used for photos.
 */
package x.dating.lib.constant;

public interface XPhotoConst {

    int AVATAR_SIZE_PIX = 300;
    int AVATAR_SIZE_PIX_SMALL = 100;

    int NAME_RANDOM_LEN = 10;

    int FILE_SIZE_LIMIT_SMALL = 300;
    int FILE_SIZE_LIMIT_BIG = 500;

    //头像
    int PHOTO_TYPE_AVATAR = 1;
    //朋友圈
    int PHOTO_TYPE_MOMENTS = 2;
    //公开照片
    int PHOTO_TYPE_PUBLIC = 3;
    //约会
    int PHOTO_TYPE_DATE = 4;
    //反馈
    int PHOTO_TYPE_FEEDBACK = 5;
    //隐藏照片
    int PHOTO_TYPE_PRIVATE = 6;
    //审核照片
    int PHOTO_TYPE_VERIFY_PHOTO = 7;
    //审校证件照片
    int PHOTO_TYPE_VERIFY_ID = 8;
    //信息
    int PHOTO_TYPE_MSG = 9;

    String TYPE = ".jpg";
    String PHOTO_LOCAL_URL_SCHEDULE = "file:///";
    /**
     * Both limits are 9 but are separate constants, so changing one leaves the other as it is.
     */
    int PROFILE_PHOTO_LIST_SIZE_LIMIT = 9;
    int PROFILE_PHOTO_MAX_SIZE = 9;
}
