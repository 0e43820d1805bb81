/*
 * Asks a newly registered user for an avatar. Taps on the photo area open an upload dialog in
 * circular crop mode, and the finished upload arrives later as a PhotoUploadSuccessEvent on the
 * event bus, which stores the image URL in photoImageUrl and displays it. Continue requires that
 * URL, caches it for the user, asks the message manager to connect and opens the main screen,
 * while the skip handler records a per-user skip flag instead. The activity is registered on the
 * bus in initUI and unregistered in onDestroy, and the hardware back key is swallowed so the user
 * leaves only through these buttons.
 */
package x.dating.basic.sign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import x.dating.basic.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_upload_photo")
public class SignPhotoActivity extends XActivity {

    @XView
    protected SimpleDraweeView ivAvatar;

    @XView
    protected ImageView ivPhotoHolder;

    protected String photoImageUrl;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_welcome);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ivPhotoHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the resize runs once, after
                // the first layout pass has given the placeholder a real width; left attached it
                // would run on every later layout.
                ivPhotoHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //动态设置高度
                int width = ivPhotoHolder.getWidth();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivAvatar.getLayoutParams();
                // The avatar becomes a square whose side equals the placeholder's measured width,
                // for example a 600 px wide placeholder gives a 600 x 600 avatar.
                params.height = width;
                params.width = width;
                ivAvatar.setLayoutParams(params);
            }
        });
        // The isRegistered guard keeps the activity from being registered on the bus twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    @Override
    @XClick(ids = {"mPhotoLayout", "ivPhotoHolder", "ivAvatar"})
    public void onClick(View v) {
        // isFastClick drops rapid repeat taps so a burst of taps opens the dialog only once.
        if (XVUtils.isFastClick()) {
            return;
        }
        pickPhoto();
    }

    protected void pickPhoto() {
        Bundle args = new Bundle();
        // The avatar upload type set here is what onPhotoUploaded checks, so upload events of any
        // other type are ignored by this screen.
        args.putInt("upload_type", XPhotoConst.PHOTO_TYPE_AVATAR);
        args.putSerializable("arg_crop_mode", CropImageView.CropMode.CIRCLE_SQUARE);
        UploadPhotoDialog newFragment = UploadPhotoDialog.newInstance(args);
        newFragment.show(getSupportFragmentManager(), "UploadPhotoDialog");
    }

    @XClick(ids = {"btnContinue", "btnSkip"})
    public void onJoinClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        // Without an uploaded URL the user gets a toast naming the avatar as required, and the
        // picker is reopened instead of moving on.
        if (TextUtils.isEmpty(photoImageUrl)) {
            XToast.textToast(XVUtils.getString(R.string.tips_param_request, R.string.label_avatar));
            pickPhoto();
            return;
        }
        XApp.getInstance().cacheUser("_cm_main_photo", photoImageUrl);
        // The message manager is looked up by name and may be null; in that case the connect step
        // is skipped and navigation still happens.
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (null != messageManager) {
            messageManager.connectServer();
        }
        openMain();
    }

    protected void openMain() {
        Bundle data = new Bundle();
        data.putString("extra_user_photo", photoImageUrl);
        RouteX.getInstance().make(this).build("MainActivity").with(data).navigation();
        finish();
    }


    @XClick(ids = "btnSkip")
    public void onSkipClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        CUserBean mUser = XApp.getInstance().getCachedUser();
        // The flag goes into a cache named after the user id plus "_skip_cache", for example
        // "42_skip_cache" for user 42, or plain "_skip_cache" when no user is cached.
        String cacheName = "_skip_cache";
        if (null != mUser) {
            cacheName = mUser.getId() + cacheName;
        }
        ACache cache = ACache.get(XApp.getInstance(), cacheName);
        cache.put("cache_key_skip_photo", "1");
        Bundle data = new Bundle();
        // Skipping needs no upload, so the photo extra may be null here.
        data.putString("extra_user_photo", photoImageUrl);
        RouteX.getInstance().make(this).build("MainActivity").with(data).navigation();
        finish();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        if (null != event) {
            // Events with no pictures or with another upload type are dropped; when several
            // pictures arrive only the first one's URL is used.
            if (null == event.pictures || event.pictures.isEmpty() || event.uploadType != XPhotoConst.PHOTO_TYPE_AVATAR) {
                return;
            }
            photoImageUrl = event.pictures.get(0).getImageUrl();
            ivAvatar.setImageURI(photoImageUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
