/*
 * Callbacks for the outcome of a photo upload; on success they carry the uploaded PhotoBean.
 */
package x.dating.lib.listener;

import x.dating.api.model.PhotoBean;

public interface UploadPhotoListener {
    void onPhotoUploadSuccessful(PhotoBean photo);
    void onPhotoUploadFailed();
}
