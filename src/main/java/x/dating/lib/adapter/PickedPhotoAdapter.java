/*
 * Backs a RecyclerView strip of picked photos followed by an add tile. While fewer than
 * PHOTO_LIMIT photos are picked, the item count is the list size plus one, and getItemViewType
 * marks that extra last position as the add tile; onCreateViewHolder and onBindViewHolder branch
 * on that type. Tapping a photo's edit label removes it from the shared list in place. Tapping the
 * add tile only forwards to OnAddClickListener, leaving it to the caller to add photos and
 * refresh.
 */
package x.dating.lib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import x.dating.api.model.PhotoBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;

public class PickedPhotoAdapter extends RecyclerView.Adapter {
    /**
     * With a limit of 3, the add tile disappears as soon as the list holds three photos.
     */
    private static final int PHOTO_LIMIT = 3; //最多允许选择多少张照片

    private List<PhotoBean> photoList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int ITEM_TYPE_ADD = 2;

    @XResource
    private int itemPickedPhoto;

    @XResource
    private int includePhotoHolder;

    /**
     * 添加回调
     */
    public interface OnAddClickListener {
        void onAddClick(View view);
    }

    //add button click listener
    private OnAddClickListener mListener;

    /**
     * May be left null, in which case taps on the add tile do nothing.
     */
    public void setListener(OnAddClickListener mListener) {
        this.mListener = mListener;
    }

    public PickedPhotoAdapter(Context context, List<PhotoBean> photoList) {
        this.mContext = context;
        this.photoList = photoList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        RInject.getInstance().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewParent, int viewType) {
        if (viewType == ITEM_TYPE_NORMAL) {
            View rootView = mLayoutInflater.inflate(itemPickedPhoto, viewParent, false);
            return new ItemViewHolder(rootView);
        }
        View rootView = mLayoutInflater.inflate(includePhotoHolder, viewParent, false);
        return new ItemAddViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The add tile has nothing to bind; its position equals photoList.size() and is never used
        // as a list index.
        if (viewHolder instanceof ItemAddViewHolder) return;
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Saved so the holder's onClick knows which list entry to remove.
        holder.position = position;
        PhotoBean picture = photoList.get(position);
        // Passes 300 by 300 as the requested size; when no controller comes back, the holder's
        // previous controller stays in place.
        DraweeController controller = PhotoLoaderUtils.getDraweeController(holder.ivPhoto, Uri.parse(picture.getImageUrl()), 300, 300);
        if (controller != null) {
            holder.ivPhoto.setController(controller);
        }
    }

    @Override
    public int getItemCount() {
        // Examples: 2 photos give 3 items (two photos plus the add tile), 3 photos give 3 items
        // with no add tile, an empty list gives just the add tile, and a null list gives 0.
        return photoList == null ? 0 : (photoList.size() < PHOTO_LIMIT ? photoList.size() + 1 : photoList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 photos the count is 3, so position 2 is the add tile; with 3 photos the size
        // check fails and every position is a normal photo.
        return (position == getItemCount() - 1 && photoList.size() < PHOTO_LIMIT) ? ITEM_TYPE_ADD : ITEM_TYPE_NORMAL;
    }

    class ItemViewHolder extends XViewHolder {
        @XView
        private SimpleDraweeView ivPhoto;
        @XView
        private View ivEditLabel;

        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @XClick(ids = {"ivEditLabel"})
        public void onClick(View v) {
            if (XVUtils.isFastClick()) {
                return;
            }

            // Removes from the list passed to the constructor, so the caller's list shrinks too.
            // The full refresh rebinds stored positions and brings the add tile back once the
            // count drops below the limit.
            photoList.remove(position);
            notifyDataSetChanged();
        }
    }

    class ItemAddViewHolder extends XViewHolder {
        public ItemAddViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Repeated fast taps are dropped by isFastClick before the listener is called.
         */
        @XClick(ids = {"ivPhotoHolder"})
        public void onClick(View v) {
            if (XVUtils.isFastClick()) {
                return;
            }

            if (mListener != null) {
                mListener.onAddClick(v);
            }
        }
    }
}
