/*
 * Shows one album slot, either an empty "add" placeholder or a photo with a delete button or a
 * tag, and reports taps to an OnButtonClickListener. The constructor resolves resources and starts
 * in the empty state. inflaterLayout swaps the single child view and re-binds the view fields to
 * it. loadPhoto then sizes the image square to the background once layout has run. It does nothing
 * in the empty state, so inflaterLayout must switch to ITEM_TYPE_IMAGE before loadPhoto is called.
 */
package x.dating.basic.profiles.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.basic.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;

/**
 * 添加图片
 */
public class AlbumItem extends FrameLayout {

    /**
     * Layout ids set by RInject in the constructor; inflaterLayout picks between them by item
     * type.
     */
    @XResource
    private int lytAlbumEmpty, lytAlbum;

    @XView
    private View vBg;// 背景

    @XView
    private View btnDelete;// 删除按钮

    @XView
    private SimpleDraweeView ivAvatar;// 头像

    @XView
    private View mSpinKitView;

    @XView
    private View ivTips;// 标签

    private Context mContext;
    public static final int ITEM_TYPE_EMPTY = 1;// 空白添加式
    public static final int ITEM_TYPE_IMAGE = 2;// 图片
    /**
     * Holds the type last passed to inflaterLayout; loadPhoto reads it to decide whether to load
     * anything.
     */
    private int itemType;// ItemType Empty /Image

    private OnButtonClickListener clickListener;

    public interface OnButtonClickListener {
        void onDeleteClick();

        void onImageClick();
    }

    public int getItemType() {
        return itemType;
    }

    public void setClickListener(OnButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public AlbumItem(Context context) {
        this(context, null, -1);
    }

    public AlbumItem(Context context, AttributeSet set) {
        this(context, set, -1);
    }

    public AlbumItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // RInject must run before inflaterLayout, which inflates lytAlbumEmpty and would otherwise
        // still see the field as 0.
        RInject.getInstance().inject(this);
        // The -1 tipsStatus is never read, because only ITEM_TYPE_IMAGE looks at it.
        inflaterLayout(ITEM_TYPE_EMPTY, -1);
    }

    /**
     * @param tipsStatus 显示收费还是加好友标签 1 收费，2 加好友
     */
    public void inflaterLayout(int type, int tipsStatus) {
        itemType = type;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View childView = null;// 不会为空
        // Any type other than ITEM_TYPE_EMPTY inflates the photo layout, but the button setup
        // below runs only for ITEM_TYPE_IMAGE.
        if (type == ITEM_TYPE_EMPTY) {// 空白添加式
            childView = layoutInflater.inflate(lytAlbumEmpty, null, false);
        } else {// 图片
            childView = layoutInflater.inflate(lytAlbum, null, false);
        }
        // The old child is removed before the new one is added, so the frame holds one child after
        // each call.
        removeAllViews();
        addView(childView);
        XInject.getInstance().inject(this, childView);
        if (type == ITEM_TYPE_IMAGE) {
            // 照片状态 1 收费，2 加好友。加好友的不能被删除
            if (tipsStatus == 1) {
                btnDelete.setVisibility(GONE);
                ivTips.setVisibility(VISIBLE);
            } else {
                btnDelete.setVisibility(VISIBLE);
                ivTips.setVisibility(GONE);
            }
        }
    }

    public void loadPhoto(final String path) {
        if (itemType == ITEM_TYPE_EMPTY) {
            return;
        }
        // The size is read in a global layout callback because vBg has no width until it has been
        // laid out.
        vBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once per loadPhoto call; later layout
                // passes would otherwise reload the photo.
                vBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = vBg.getWidth();
                // Height is taken from the width as well, which makes the image square: a 300 px
                // wide background gives a 300 × 300 avatar request.
                int height = vBg.getWidth();
                LayoutParams params = new LayoutParams(width, height);
                ivAvatar.setLayoutParams(params);
                PhotoLoaderUtils.setAvatar(ivAvatar, path, width, height, null, new BaseControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        super.onSubmit(id, callerContext);
                        // The spinner appears when the request is submitted and is hidden once the
                        // final image is set.
                        mSpinKitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        mSpinKitView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @XClick(ids = {"mSpinKitView", "ivAvatar", "btnDelete"})
    public void onClick(View view) {
        // Fast repeated taps are dropped before the listener is even checked.
        if (XVUtils.isFastClick())
            return;
        if (clickListener == null) return;
        int id = view.getId();
        // mSpinKitView is bound to this handler too, but it matches neither id, so tapping it
        // reaches no listener method.
        if (id == R.id.ivAvatar) {
            clickListener.onImageClick();
        } else if (id == R.id.btnDelete) {
            clickListener.onDeleteClick();
        }
    }
}
