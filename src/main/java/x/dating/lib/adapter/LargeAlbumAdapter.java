/*
 * Supplies the pages of a ViewPager that shows photos full size. For each photo, instantiateItem
 * builds either a zoomable image page through getItemView, loaded with Fresco, or an empty View.
 * destroyItem removes whatever instantiateItem added, and isViewFromObject matches because the
 * page View itself is the key object. The optional runnable is shared by every image page as its
 * single-tap action. makeBlurPicture is a separate static helper that uses Glide to load a
 * blurred, screen-sized image into any ImageView.
 */
package x.dating.lib.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

import x.dating.api.model.PhotoBean;
import x.dating.lib.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.trans.BlurTransformation;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.view.frescoView.ZoomableDraweeView;

/**
 * 大图浏览的 ViewPager 适配器
 */

public class LargeAlbumAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged; getCount treats a null list as empty.
     */
    private List<PhotoBean> listPictures;
    /**
     * Runs on a single tap of any image page; when null, no tap listener is attached at all.
     */
    private Runnable runnable;

    /**
     * Layout id filled in by RInject.inject in the constructor; until then it is 0, so injection
     * must happen before any page is inflated.
     */
    @XResource
    private int itemGallery;

    public LargeAlbumAdapter(Context context, List<PhotoBean> listPictures, Runnable runnable) {
        super();
        this.mContext = context;
        this.runnable = runnable;
        this.listPictures = listPictures;
        this.mLayoutInflater = LayoutInflater.from(mContext);

        RInject.getInstance().inject(this);
    }

    /**
     * Returning POSITION_NONE makes the ViewPager treat every page as removed on
     * notifyDataSetChanged, so all pages are destroyed and rebuilt from the current list rather
     * than kept at old positions.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return listPictures != null ? listPictures.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * For three photos with types "1", "2" and "3", positions 0 and 2 get image pages and position
     * 1 gets an empty View, so page indexes still match list indexes.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        PhotoBean picture = listPictures.get(position);
        if (picture.getType().equals("3") || picture.getType().equals("1")) {
            view = getItemView(position, picture);
        } else {
            view = new View(container.getContext());
        }

        container.addView(view);
        return view;
    }

    private View getItemView(final int position, final PhotoBean photoBean) {
        // Inflated without a parent because instantiateItem adds it to the container afterwards.
        View view = mLayoutInflater.inflate(itemGallery, null, false);
        ZoomableDraweeView imageView = (ZoomableDraweeView) XVUtils.findViewById(view, R.id.ivPhoto);

        // If the layout has no ivPhoto view, the inflated page is returned blank with no image and
        // no tap handling.
        if (imageView != null) {
            String photoUrl = listPictures.get(position).getImageUrl();

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photoUrl)).build();
            // Passing the view's old controller lets Fresco reuse it, and tap-to-retry lets a
            // failed load be started again by tapping the image.
            PipelineDraweeController controller = (PipelineDraweeController)
                    Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest)
                            .setTapToRetryEnabled(true)
                            .setOldController(imageView.getController())
                            .build();
            imageView.setController(controller);
            view.setTag(photoUrl);
            if (runnable != null) {
                imageView.setTapListener(new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapUp(MotionEvent event) {
                        LargeAlbumAdapter.this.runnable.run();
                        // Returning false leaves the tap unconsumed after the runnable has run.
                        return false;
                    }
                });

            }
        }
        return view;
    }

    /**
     * Scales the request to the screen size, center-crops it and blurs the result, with CenterCrop
     * applied before the blur so the crop is what gets blurred. An empty or null url loads
     * nothing, but the scale type is still changed.
     */
    public static void makeBlurPicture(ImageView imageView, String url) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RequestOptions options = new RequestOptions();
        options.override(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        options.centerCrop();

        BlurTransformation blurTransformation = new BlurTransformation(100);
        blurTransformation.setRoundPx(0);
        if (!TextUtils.isEmpty(url)) {
            Glide.with(XApp.getInstance()).load(url).apply(options).apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), blurTransformation))).into(imageView);
        }
    }
}
