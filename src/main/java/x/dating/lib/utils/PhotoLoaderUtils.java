/*
 * Loads remote avatars into Fresco SimpleDraweeViews and picks gender-based placeholder drawables
 * by resource name. The setAvatar overloads fill in sizes, rounding and listener, then all reach
 * the six-argument version, which builds a resized ImageRequest and a controller that reuses the
 * view's old one. getDraweeController builds the same kind of controller for a given DraweeView
 * without changing its hierarchy.
 */
package x.dating.lib.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import x.dating.lib.R;
import x.dating.lib.selector.manager.XPickerM;

public class PhotoLoaderUtils {
    public static final String AVATAR_COUPLE = "icAvatarCouple";
    public static final String AVATAR_COUPLE_BLUR = "icAvatarCoupleBlur";
    public static final String AVATAR_HOLDER = "icAvatarHolder";
    public static final String AVATAR_MAN = "icAvatarMan";
    public static final String AVATAR_MAN_BLUR = "icAvatarManBlur";
    public static final String AVATAR_WOMAN = "icAvatarWoman";
    public static final String AVATAR_WOMAN_BLUR = "icAvatarWomanBlur";

    /**
     * Main loader. A null view does nothing, and an empty or null url clears the image. Otherwise
     * the image is decoded at about width by height, centre-cropped with FOCUS_CROP, and rounded
     * when roundingParams is given.
     */
    public static void setAvatar(SimpleDraweeView draweeView,
                                 String url, int width, int height, RoundingParams roundingParams,
                                 ControllerListener listener) {
        if (draweeView == null) return;
        if(!TextUtils.isEmpty(url)) {
            GenericDraweeHierarchy draweeHierarchy = draweeView.getHierarchy();
            // Without roundingParams the hierarchy keeps whatever rounding it already had, for
            // example from XML or an earlier call.
            if (roundingParams != null){
                draweeHierarchy.setRoundingParams(roundingParams);
            }
            draweeHierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).
                    setResizeOptions(new ResizeOptions(width, height));
            draweeView.setHierarchy(draweeHierarchy);
            ImageRequest request = builder.build();
            PipelineDraweeControllerBuilder pdcBuilder = Fresco.newDraweeControllerBuilder();
            // Passing the old controller lets Fresco reuse it; tap-to-retry is off, so a failed
            // load does not react to taps.
            pdcBuilder.setImageRequest(request).setTapToRetryEnabled(false).setOldController(draweeView.getController());
            if (listener != null) {
                pdcBuilder.setControllerListener(listener);
            }
            draweeView.setController(pdcBuilder.build());
        } else {
            // An empty URI clears the previous image, and the hierarchy then shows its
            // placeholder.
            draweeView.setImageURI("");
        }
    }

    public static void setAvatar(SimpleDraweeView draweeView,
                                 String url, int width, int height, RoundingParams roundingParams) {
        setAvatar(draweeView, url, width, height, roundingParams, null);
    }

    public static void setAvatar(SimpleDraweeView draweeView, String url, int width, int height) {
        setAvatar(draweeView, url, width, height, null, null);
    }

    /**
     * Square variant: size is used for both width and height.
     */
    public static void setAvatar(SimpleDraweeView draweeView, String url, int size, RoundingParams roundingParams) {
        setAvatar(draweeView, url, size, size, roundingParams);
    }

    /**
     * Default avatar style: a circle with a 2-pixel border in color_photo_bg.
     */
    public static void setAvatar(SimpleDraweeView draweeView, String url, int size) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setBorder(XVUtils.getColor(R.color.color_photo_bg), 2);
        roundingParams.setRoundAsCircle(true);
        setAvatar(draweeView, url, size, size, roundingParams);
    }

    /**
     * Same circle style with a 1-pixel border, decoded at 300x300.
     */
    public static void setAvatar(SimpleDraweeView draweeView, String url) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setBorder(XVUtils.getColor(R.color.color_photo_bg), 1);
        roundingParams.setRoundAsCircle(true);
        setAvatar(draweeView, url, 300, 300, roundingParams);
    }

    /**
     * Decodes at 300x300 with no rounding change and reports load events to listener.
     */
    public static void setAvatar(SimpleDraweeView draweeView, String url, ControllerListener listener) {
        setAvatar(draweeView, url, 300, 300,  null, listener);
    }

    /**
     * Returns the man drawable unless the gender helper reports female or couple; female is
     * checked first, so a value matching both gets the woman drawable.
     */
    public static int getPlaceholder(String gender) {
        XPickerM.MustacheGender genderM = XPickerM.getInstance().getGender();
        int placeHolder = XVUtils.getResId(AVATAR_MAN, "drawable");
        if (genderM.isFemale(gender)) {
            placeHolder = XVUtils.getResId(AVATAR_WOMAN, "drawable");
        } else if (genderM.isCouple(gender)) {
            placeHolder = XVUtils.getResId(AVATAR_COUPLE, "drawable");
        }
        return placeHolder;
    }

    /**
     * Same choice as getPlaceholder, using the blurred variants of each drawable.
     */
    public static int getBlurPlaceholder(String gender) {
        XPickerM.MustacheGender genderM = XPickerM.getInstance().getGender();
        int placeHolder = XVUtils.getResId(AVATAR_MAN_BLUR, "drawable");
        if (genderM.isFemale(gender)) {
            placeHolder = XVUtils.getResId(AVATAR_WOMAN_BLUR, "drawable");
        } else if (genderM.isCouple(gender)) {
            placeHolder = XVUtils.getResId(AVATAR_COUPLE_BLUR, "drawable");
        }
        return placeHolder;
    }

    /**
     * While an image loads the view shows the neutral holder drawable; the gender placeholder is
     * both the failure image and the image shown right away.
     */
    public static void setPlaceholder(SimpleDraweeView draweeView, String gender) {
        int placeHolder = getPlaceholder(gender);
        GenericDraweeHierarchy avatarHierarchy = draweeView.getHierarchy();
        avatarHierarchy.setPlaceholderImage(XVUtils.getResId(AVATAR_HOLDER, "drawable"));
        avatarHierarchy.setFailureImage(placeHolder);
        draweeView.setImageResource(placeHolder);
        draweeView.setHierarchy(avatarHierarchy);
    }

    /**
     * Uses the view's laid-out size. It returns null when the uri or view is null, or before
     * layout while width or height is still 0.
     */
    public static DraweeController getDraweeController(DraweeView draweeView, Uri uri) {
        return uri == null || draweeView == null || draweeView.getWidth() <= 0 || draweeView.getHeight() <= 0 ? null :
                getDraweeController(draweeView, uri, draweeView.getWidth(), draweeView.getHeight());
    }

    /**
     * width and height set the decode size; the uri doubles as caller context so Fresco can attach
     * it to the request's events.
     */
    public static DraweeController getDraweeController(DraweeView draweeView, Uri uri, int width, int height) {
        if (uri == null || draweeView == null) {
            return null;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).
                setResizeOptions(new ResizeOptions(width, height)).build();
        return Fresco.newDraweeControllerBuilder().
                setOldController(draweeView.getController()).
                setImageRequest(request).
                setCallerContext(uri).
                build();
    }

}
