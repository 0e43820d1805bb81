/*
 * Pages through a profile's photos in a ViewPager and opens a gallery dialog when a page is
 * tapped. instantiateItem adds each page's view to the container and returns that same view as the
 * page key. isViewFromObject compares that key by identity, and destroyItem removes it. A tap on a
 * page's mask view passes the page position and the photo's profile id to openGalleryDialog. That
 * method hands the whole unfiltered photoList to the gallery, with the dismiss and wink listeners
 * set beforehand.
 */
package x.dating.basic.profiles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import x.dating.api.model.PhotoBean;
import x.dating.basic.R;
import x.dating.lib.dialog.PhotoGalleryDialog;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.ScreenUtils;
import x.dating.lib.utils.XVUtils;

/**
 * 图片的展示适配器
 */
public class AlbumsPagerAdapter extends PagerAdapter {

	/**
	 * Layout id filled by RInject.inject in the constructor; each photo page is inflated from it.
	 */
	@XResource private int itemAlbumsPager;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private FragmentManager fm;

	/**
	 * Screen width in pixels, used as both width and height when loading each image, so the
	 * requested image is square.
	 */
	private int photoSize;

	public void setFragmentManager(FragmentManager fm){
		this.fm = fm;
	}

	private PhotoGalleryDialog.OnDismissListener onDismissListener;
	public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener){
		this.onDismissListener = onDismissListener;
	}

	private PhotoGalleryDialog.OnWinkListener winkListener;
	public void setWinkListener(PhotoGalleryDialog.OnWinkListener winkListener){
		this.winkListener = winkListener;
	}

	private ArrayList<PhotoBean> photoList;

	public void openGalleryDialog(int position, String profileId){
		// position indexes the full photoList, including entries that got no photo page, matching
		// the pager's own indexing.
		PhotoGalleryDialog dialog = PhotoGalleryDialog.newInstance(photoList,position, profileId);
		dialog.mOnDismissListener = onDismissListener;
		dialog.setWinkListener(winkListener);
		dialog.show(fm, "GalleryDialogFragment");
	}

	public AlbumsPagerAdapter(Context context, ArrayList<PhotoBean> photoList) {
		mContext = context;
		this.photoList = photoList;
		mLayoutInflater = LayoutInflater.from(context);
		photoSize = ScreenUtils.getScreenWidth();
		RInject.getInstance().inject(this);
	}

	@Override
	public int getCount() {
		if (photoList == null) {
			return 0;
		} else {
			return photoList.size();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoBean bean = photoList.get(position);
		// Other types still get a plain View, so the pager's page count and positions stay aligned
		// with photoList.
		View view = new View(mContext);
		// Only entries of type "3" or "1" get a photo page view; others keep an empty view.
		if(bean.getType().equals("3")||bean.getType().equals("1")) {
			view = getItemView(position, bean);
		}
		container.addView(view);
		return view;
	}

	private View getItemView(int position, PhotoBean bean) {
		// Inflated without a parent; instantiateItem attaches it to the container afterwards.
		View view = mLayoutInflater.inflate(itemAlbumsPager, null, false);
		SimpleDraweeView pictureView = XVUtils.findViewById(view, R.id.sdvPicture); // 头像
		PhotoLoaderUtils.setAvatar(pictureView, bean.getImageUrl(), photoSize, photoSize, null);
		View vMask = XVUtils.findViewById(view, R.id.vMask);
		// Each page gets its own listener holding the position and the profile id at build time.
		vMask.setOnClickListener(new ItemClickListener(position, bean.getProfileId()));
		return view;
	}
	private class ItemClickListener implements View.OnClickListener{

		private int position;
		private String profileId;

		public ItemClickListener(int position, String profileId) {
			this.position = position;
			this.profileId = profileId;
		}

		@Override
		public void onClick(View v) {
			openGalleryDialog(position, profileId);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned for this position.
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

}
