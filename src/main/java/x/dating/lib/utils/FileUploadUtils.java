/*
 * Turns a bitmap into a stored photo: uploadPhoto writes it to a file and compresses it with
 * Luban, then onPhotoCompressed routes by photo type. Avatar, public and private photos go through
 * uploadPhoto2Server, which uploads the file to S3 on an io thread and then registers the result
 * with XClient on the main thread. Other types only post a PhotoUploadSuccessEvent carrying the
 * local path. Outcomes reach the caller through UploadPhotoListener callbacks and, when requested,
 * through XEventBus. S3 credentials, region and bucket come from system settings cached as JSON in
 * ACache.
 */
package x.dating.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import x.dating.api.XClient;
import x.dating.api.model.ImageSeverBean;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.SystemSettingsBean;
import x.dating.api.response.PostPhotoRes;
import x.dating.api.response.XResp;
import x.dating.lib.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.http.XCallBack;
import x.dating.lib.listener.UploadPhotoListener;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;

/**
 * Used through one shared instance created by SingletonHolder. The class has no instance fields,
 * so calls share no state.
 */
public class FileUploadUtils {
    

    private FileUploadUtils() {}

    /**
     * The holder class is initialised on first access, which the JVM makes thread-safe.
     */
    public final static FileUploadUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * CONTENT_TYPE_IMG makes upload2s3 put the image dimensions into the storage key; other types
     * get a plain key.
     */
    public static final String CONTENT_TYPE_IMG = "image/*";
    public static final String CONTENT_TYPE_AUDIO = "audio/*";

    /**
     * If the bitmap cannot be saved or the file is missing, returns without calling the listener.
     * Otherwise compression runs asynchronously, and the compressed file, not the original,
     * continues to onPhotoCompressed. A compression error reports failure.
     */
    public void uploadPhoto(int uploadType, Bitmap bitmap, UploadPhotoListener mListener) {
        File file = FileUtil.saveBitmapFile(bitmap);
        if(file == null) return;

        if (file.exists()) {
            Luban.with(XApp.getInstance())
                    .load(file)
                    .ignoreBy(500)
                    .setFocusAlpha(false)

                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            onPhotoCompressed(uploadType, file, mListener);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (mListener != null) mListener.onPhotoUploadFailed();
                        }
                    }).launch();
        }
    }

    private void onPhotoCompressed(int uploadType, File file, UploadPhotoListener listener) {
        // A missing or zero-length compressed file is treated as a failed upload.
        if(file == null || !file.exists() || file.length()<=0){
            if (listener != null) listener.onPhotoUploadFailed();
            return;
        }

        // types 1, 3 and 6 go to the server, all others are only posted locally
        if (uploadType == XPhotoConst.PHOTO_TYPE_AVATAR || uploadType == XPhotoConst.PHOTO_TYPE_PUBLIC || uploadType == XPhotoConst.PHOTO_TYPE_PRIVATE) {
            uploadPhoto2Server(uploadType, file, listener, true);
        } else {
            // Local-only types carry the file's absolute path in the event and report success with
            // a null PhotoBean.
            PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent(uploadType, file.getAbsolutePath());
            XEventBus.getInstance().post(event);

            if (listener != null) listener.onPhotoUploadSuccessful(null);
        }
    }


    //upload photo to server
    public void uploadPhoto2Server(int uploadType, File file, UploadPhotoListener mListener, boolean needNotice) {

        // The S3 upload is blocking network work, so it runs on an io thread; the registration
        // call and listener callbacks are observed on the main thread.
        rx.Observable.create(new rx.Observable.OnSubscribe<PhotoBean>() {
            @Override
            public void call(Subscriber<? super PhotoBean> subscriber) {
                PhotoBean photoBean = upload2s3(file.getAbsolutePath(), CONTENT_TYPE_IMG);

                // A null bean means the settings cache was empty or the S3 call threw. onNext is
                // skipped, so no registration happens, and failure is reported only when a
                // listener exists.
                if (photoBean == null) {
                    if (mListener != null) {
                        XToast.textToast(R.string.tips_photo_upload_failed);
                        mListener.onPhotoUploadFailed();
                    }
                } else {
                    subscriber.onNext(photoBean);
                }
                // Completion is emitted in both branches, so the stream ends after at most one
                // item.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PhotoBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (mListener != null) {
                            XToast.textToast(R.string.tips_photo_upload_failed);
                            mListener.onPhotoUploadFailed();
                        }
                    }

                    @Override
                    public void onNext(PhotoBean photoBean) {
                        // Only avatar uploads are flagged as the main photo; the type travels to
                        // the server as a decimal string.
                        int isMainPhoto = uploadType == XPhotoConst.PHOTO_TYPE_AVATAR ? 1 : 0;
                        photoBean.setIsMainPhoto(isMainPhoto);
                        photoBean.setType("" + uploadType);

                        XClient.uploadPhoto(photoBean).enqueue(new XCallBack<PostPhotoRes>() {

                            @Override
                            public void onSuccess(Call<PostPhotoRes> call, PostPhotoRes result) {
                                // Success requires a response holding a photo with a non-empty
                                // image URL; anything else is reported as failure.
                                if (result != null && result.getRes()!=null && !TextUtils.isEmpty(result.getRes().getImageUrl())) {

                                    if (needNotice){
                                        PhotoBean uploadedPhoto = result.getRes();
                                        uploadedPhoto.setImageUrl("file:///"+file.getAbsolutePath());
                                        List<PhotoBean> list = new ArrayList<PhotoBean>();
                                        list.add(uploadedPhoto);

                                        PhotoUploadSuccessEvent event = new PhotoUploadSuccessEvent(uploadType, list);
                                        XEventBus.getInstance().post(event);
                                    }


                                    if (mListener != null) mListener.onPhotoUploadSuccessful(result.getRes());
                                } else {
                                    if (mListener != null) {
                                        XToast.textToast(R.string.tips_photo_upload_failed);
                                        mListener.onPhotoUploadFailed();
                                    }
                                }
                            }

                            @Override
                            public void onError(XResp resp) {
                                // Shows the server's message when one is present; the listener
                                // gets the failure callback either way.
                                if(resp != null && !TextUtils.isEmpty(resp.getMessage()))
                                    XToast.textToast(resp.getMessage());


                                if (mListener != null) mListener.onPhotoUploadFailed();
                            }

                        });
                    }

                });

    }


    /**
     * Returns a bean with a public URL and storage key, or null when the cached settings are empty
     * or the upload throws. A fresh S3 client is built on each call from the cached image-server
     * access key, secret key and region.
     */
    public PhotoBean upload2s3(String path, String contentType) {
        PhotoBean photoBean = new PhotoBean();

        String aSystemSettings = ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_system_settings");
        if (TextUtils.isEmpty(aSystemSettings)) return null;

        SystemSettingsBean responseSyc = new Gson().fromJson(aSystemSettings, SystemSettingsBean.class);
        ImageSeverBean imageSever = responseSyc.getImageServer();
        ClientConfiguration conf = new ClientConfiguration();
        BasicAWSCredentials credentials = new BasicAWSCredentials(imageSever.getAccessKey(), imageSever.getSecretKey());
        AmazonS3 s3 = new AmazonS3Client(credentials, Region.getRegion(imageSever.getRegion()), conf);

        // Keys are random UUIDs that keep the file's extension. For images the name also gains
        // height then width, read with inJustDecodeBounds so only the header is decoded; a
        // 1080-wide, 1920-high photo gets <uuid>_1920x1080.jpg.
        String ext = FileUtil.getExtensionName(path);
        String keyName = UUID.randomUUID().toString() + "." + ext;

        if (contentType.equals(CONTENT_TYPE_IMG)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            keyName = UUID.randomUUID().toString() + "_" + options.outHeight + "x" + options.outWidth + "." + ext;
        }

        String bucketName = imageSever.getBucket();
        try {
            File f = new File(path);
            // The object is uploaded with a public-read ACL. A presigned URL is then generated
            // only to learn the object's address, and getImageUrl strips its query string.
            s3.putObject(new PutObjectRequest(bucketName, keyName, f).withCannedAcl(CannedAccessControlList.PublicRead));
            URL ob = s3.generatePresignedUrl(new GeneratePresignedUrlRequest(bucketName, keyName));
            photoBean.setImageUrl(getImageUrl(ob.toString()));
            photoBean.setStorageKey(keyName);
        } catch (Exception e) {
            e.printStackTrace();
            photoBean = null;
        }

        return photoBean;
    }

    public String getImageUrl(String url){
        // Matches greedily up to the last '?' that follows a run of lowercase letters and digits
        // in 8-4-4-4-12 groups. Group 1 is everything before that '?', so a presigned URL loses
        // its signature query.
        Pattern p = Pattern.compile("(.*[0-9a-z]{8}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{4}-[0-9a-z]{12}.*)\\?");
        Matcher m = p.matcher(url);
        m.find();
        return m.group(1);
    }

    /**
     * Holds the single instance so it is created only when getInstance is first called.
     */
    private static class SingletonHolder {
        private static final FileUploadUtils INSTANCE = new FileUploadUtils();
    }

}
