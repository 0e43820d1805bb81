/*
 * Card item that shows one ProfileBean: photo, name, age with gender, region and the gold icon.
 * Instances are created with the no-arg constructor and then set up through init, which fixes the
 * photo size from StackCardConfig and runs resource injection. getView inflates the layout by name
 * and tags it with a ViewHolder of the like and dislike icons, which CardLayout resizes and fades
 * while a card is dragged.
 */
package x.dating.swipe.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.selector.manager.XPickerM;
import x.dating.lib.stackcards.StackCardConfig;
import x.dating.lib.stackcards.model.BaseCardItem;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.R;

public class PhotoCardItem extends BaseCardItem {

    /**
     * Layout name resolved to an id at runtime through XVUtils.getResId.
     */
    private static final String ITEM_LAYOUT_RES = "itemSwipePhotoCard";

    protected ProfileBean profileBean;

    /**
     * Photo size taken from the default card size in StackCardConfig; also passed to the image
     * loader.
     */
    protected int photoWidth;
    protected int photoHeight;
    protected FrameLayout.LayoutParams photoLayoutParams;

    public ProfileBean getProfileBean() {
        return profileBean;
    }

    public PhotoCardItem() {

    }

    public PhotoCardItem(Context c, int i) {
        super(c, i);
    }

    /**
     * Must run before getView, because getView reads profileBean, mContext and the photo layout
     * params.
     */
    protected void init(Context context, int index, ProfileBean bean) {
        this.mContext = context;
        this.index = index;
        this.profileBean = bean;
        photoWidth = StackCardConfig.getInstance().getDefaultItemWidth();
        photoHeight = StackCardConfig.getInstance().getDefaultItemHeight();
        photoLayoutParams = new FrameLayout.LayoutParams(photoWidth, photoHeight);
        RInject.getInstance().inject(this);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        int resId = XVUtils.getResId(ITEM_LAYOUT_RES, "layout");
        View cardView = View.inflate(mContext, resId, null);
        ViewHolder holder = new ViewHolder();
        holder.ivLike = (ImageView) XVUtils.findViewById(cardView, R.id.btnLike);
        holder.ivDislike = (ImageView) XVUtils.findViewById(cardView, R.id.btnDislike);
        // The tag is how CardLayout.onCardScrolled recognizes a photo card and gets its icons.
        cardView.setTag(holder);
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) XVUtils.findViewById(cardView, R.id.sdvAvatar);
        sdvAvatar.setLayoutParams(photoLayoutParams);

        // The gender placeholder is set before the avatar load so something shows while the photo
        // is fetched.
        setPlaceholder(sdvAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(sdvAvatar, profileBean.getMainPhoto(), photoWidth, photoHeight);
        AppUtils.setGoldIconVisibility(XVUtils.findViewById(cardView, R.id.ivGold), profileBean);
        fillCardInfo(cardView);
        return cardView;
    }

    protected void fillCardInfo(View contentView) {
        TextView tvTitle = (TextView) XVUtils.findViewById(contentView, R.id.tvTitle);
        tvTitle.setText(profileBean.getName());
        TextView tvSubtitle = (TextView) XVUtils.findViewById(contentView, R.id.tvSubtitle);
        // The subtitle joins the age and the gender label from the picker data with a bullet.
        tvSubtitle.setText(AppUtils.makeAge(profileBean) + " • " + XPickerM.getInstance().getGender().getData(profileBean.getGender()));
        TextView tvRegion = (TextView) XVUtils.findViewById(contentView, R.id.tvRegion);
        tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
    }

    /**
     * Subclasses can override this to use a different placeholder.
     */
    protected void setPlaceholder(SimpleDraweeView sdv, String gender) {
        PhotoLoaderUtils.setPlaceholder(sdv, gender);
    }

    /**
     * Holds only the two drag icons that CardLayout changes during scrolling.
     */
    public static class ViewHolder {
        public ImageView ivLike;
        public ImageView ivDislike;
    }
}
