/*
 * Shows a profile's photo slots in a RecyclerView and opens a gallery dialog when a photo is
 * tapped. Each slot is bound to an AlbumItem that loads the photo or shows a placeholder. The
 * adapter keeps two lists. photoList holds every slot and drives positions and the item count.
 * realPhotoList is the filtered subset of slots with both a storage key and an image URL; the
 * constructor builds it, and notifyDataChanged rebuilds it, so callers should use that method
 * after changing photoList. Add, delete and gallery-delete events go out through listeners the
 * caller sets beforehand.
 */
package x.dating.basic.profiles.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import x.dating.api.model.PhotoBean;
import x.dating.basic.profiles.widget.AlbumItem;
import x.dating.lib.dialog.PhotoGalleryDialog;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

public class AlbumAdapter extends RecyclerView.Adapter {

	/**
	 * Layout id filled by RInject.inject in the constructor; onCreateViewHolder inflates each slot
	 * from it.
	 */
	@XResource private int itemAlbum;

	private LayoutInflater mLayoutInflater;

	/**
	 * Every slot, empty ones included; it is stored by reference, so the caller's edits show up
	 * here and all positions reported to listeners index this list.
	 */
	private ArrayList<PhotoBean> photoList;

	/**
	 * Only slots with a non-empty storage key and image URL; this is the list the gallery dialog
	 * pages through.
	 */
	private ArrayList<PhotoBean> realPhotoList;

	private OnItemClickListener mListener;

	private FragmentManager fm;

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	private long profileId;

	public void setFragmentManager(FragmentManager fm) {
		this.fm = fm;
	}
	public void setListener(OnItemClickListener mListener) {
		this.mListener = mListener;
	}
	private PhotoGalleryDialog.OnDismissListener onDismissListener;
	public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener){
		this.onDismissListener = onDismissListener;
	}

	private PhotoGalleryDialog.OnPicDeleteListener picDeleteListener;
	public void setPicDeleteListener(PhotoGalleryDialog.OnPicDeleteListener picDeleteListener){
		this.picDeleteListener = picDeleteListener;
	}

	public AlbumAdapter(Context context, ArrayList<PhotoBean> photoList) {
		this.photoList = photoList;
		this.mLayoutInflater = LayoutInflater.from(context);
		realPhotoList  = new ArrayList<>();
		// The loop reads photoList directly, so the constructor needs a non-null list even though
		// getItemCount tolerates null.
		for (PhotoBean bean:photoList
			 ) {
			if(!TextUtils.isEmpty(bean.getStorageKey())&&!TextUtils.isEmpty((bean.getImageUrl()))){
				realPhotoList.add(bean);
			}
		}
		// Runs before any view holder is created, so itemAlbum is set by the time
		// onCreateViewHolder inflates.
		RInject.getInstance().inject(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mLayoutInflater.inflate(itemAlbum, parent, false);
		return new ImageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ImageViewHolder imageHolder = (ImageViewHolder) holder;
		PhotoBean picture = photoList.get(position);
		if (picture != null && !TextUtils.isEmpty(picture.getImageUrl())) {
			// getType must be a numeric string whenever an image URL is present. Layout kind 1 is
			// the placeholder kind that ImageViewHolder.onClick treats as an add-photo slot.
			imageHolder.mPhotoLayout.inflaterLayout(2, Integer.parseInt(picture.getType()));
			imageHolder.mPhotoLayout.loadPhoto(picture.getImageUrl());
		} else {
			imageHolder.mPhotoLayout.inflaterLayout(1, -1);
		}
		imageHolder.photoBean = picture;
		imageHolder.mPhotoLayout.setClickListener(null);
		final PhotoBean finalPicture = picture;
		// Holders are recycled, so the listener is rebound on every bind to capture this
		// position's picture.
		imageHolder.mPhotoLayout.setClickListener(new AlbumItem.OnButtonClickListener() {
			@Override
			public void onImageClick() {
				if (!realPhotoList.isEmpty()) {
					// indexOf returns -1 when the tapped slot is not in the filtered list, for
					// example one with a URL but no storage key; Math.max then opens the gallery
					// at its first photo.
					PhotoGalleryDialog dialog = PhotoGalleryDialog.newInstance(realPhotoList, Math.max(0, realPhotoList.indexOf(finalPicture)), profileId + "");
					dialog.onPicDeleteListener = new PhotoGalleryDialog.OnPicDeleteListener() {
						@Override
						public void onPicDelete(String type, int currentPos) {
							// currentPos counts the gallery's photos only; the listener gets the photo's slot.
							for (int i = 0; i < photoList.size(); i++) {
								PhotoBean bean = photoList.get(i);
								// The filter short-circuits before the decrement. Example: slots
								// [photo, empty, photo] with currentPos 1: slot 0 takes it to 0,
								// slot 1 fails the filter, slot 2 matches, so the listener gets
								// slot 2.
								if (!TextUtils.isEmpty(bean.getStorageKey()) && !TextUtils.isEmpty(bean.getImageUrl()) && currentPos-- == 0) {
									if (picDeleteListener != null) {
										picDeleteListener.onPicDelete(type, i);
									}
									return;
								}
							}
						}
					};
					dialog.mOnDismissListener = onDismissListener;
					dialog.show(fm, "GalleryDialogFragment");
				}
			}
			@Override
			public void onDeleteClick() {
				if (mListener != null) {
					// The bean is passed, not its position, so the listener must locate it in its
					// own list.
					mListener.onDeletePhoto(finalPicture);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		if (photoList != null) {
			return photoList.size();
		} else {
			return 0;
		}
	}

	// 图片条目的ViewHolder
	class ImageViewHolder extends XViewHolder {

		@XView private AlbumItem mPhotoLayout;
		/**
		 * The slot bound last to this holder; onClick reads its type.
		 */
		private PhotoBean photoBean;

		public ImageViewHolder(View view) {
			super(view);
		}

		@XClick(ids = { "mPhotoLayout" })
		public void onClick(View v) {
			// Taps that XVUtils.isFastClick reports as too quick are dropped.
			if (XVUtils.isFastClick()) {
				return;
			}

			if (mListener == null) {
				return;
			}

			int type = mPhotoLayout.getItemType();
			if (type == 1) { // 补位按钮
				// isEmpty stays true only if no slot in the album has both a storage key and an
				// image URL.
				boolean isEmpty = true;
				for (PhotoBean bean : photoList
				) {
					if (!TextUtils.isEmpty(bean.getStorageKey()) && !TextUtils.isEmpty(bean.getImageUrl())) {
						isEmpty = false;
						break;
					}
				}

				// A type "6" slot always reports its own type; any other slot reports "1" while
				// the album has no real photo. Example: no photos and slot type "3" gives
				// onAddPhoto("1").
				if(!photoBean.getType().equals("6")) {
					mListener.onAddPhoto(isEmpty ? "1" : photoBean.getType());
				}else{
					mListener.onAddPhoto(photoBean.getType());
				}
			}
		}
	}

	public interface OnItemClickListener {
		void onAddPhoto(String type);
		void onDeletePhoto(PhotoBean photo);
	}

	/*
	更新图片数据
 */
	public void notifyDataChanged() {
		// Same filter as the constructor, but here a null or empty photoList just leaves the
		// filtered list empty.
		realPhotoList = new ArrayList<>();
		if (photoList != null && !photoList.isEmpty()) {
			for (PhotoBean bean:photoList
			) {
				if(!TextUtils.isEmpty(bean.getStorageKey())&&!TextUtils.isEmpty((bean.getImageUrl()))){
					realPhotoList.add(bean);
				}
			}
		}
		notifyDataSetChanged();
	}

}
