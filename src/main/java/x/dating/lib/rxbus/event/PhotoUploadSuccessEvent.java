/*
 * An event reporting an upload type together with either one picture URL or a list of PhotoBean.
 */
package x.dating.lib.rxbus.event;

import java.util.List;

import x.dating.api.model.PhotoBean;

public class PhotoUploadSuccessEvent implements BaseEvent {

    public int uploadType;
    public String pictureUrl;
    public List<PhotoBean> pictures;

    /**
     * Leaves pictures null, while the other constructor leaves pictureUrl null, so receivers must
     * check which one is set.
     */
    public PhotoUploadSuccessEvent(int uploadType, String pictureUrl) {
        this.uploadType = uploadType;
        this.pictureUrl = pictureUrl;
    }

    public PhotoUploadSuccessEvent(int uploadType, List<PhotoBean> pictures) {
        this.uploadType = uploadType;
        this.pictures = pictures;
    }
}
