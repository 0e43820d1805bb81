/*
 * Shows a fixed row of five stars for a rating prompt, with the first lightNum stars in the active
 * drawable and the rest in the normal one. Tapping a star sets lightNum to that star's position
 * plus one, redraws the row and reports the new count. setCanClick(false) makes the row ignore
 * taps, while setLightNum still changes it from code.
 */
package x.dating.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.widget.XViewHolder;

public class RateUsStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int STAR_NUM = 5;
    /**
     * Count of lit stars: any value of 5 or more lights all of them, and 0 or less lights none.
     */
    private int lightNum = 0;
    private boolean canClick = true;
    private LayoutInflater mLayoutInflater;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This id and the two drawable ids are filled in by RInject in the constructor.
     */
    @XResource
    private int itemRateUsStar;

    @XResource(type = "drawable")
    private int icStarNormal;

    @XResource(type = "drawable")
    private int icStarActivity;

    private OnItemClickListener mOnItemClickListener;

    public RateUsStarAdapter(Context mContext) {
        mLayoutInflater = LayoutInflater.from(mContext);
        RInject.getInstance().inject(this);
    }

    /**
     * Uses a full refresh because any of the five star images may change.
     */
    public void setLightNum(int lightNum) {
        this.lightNum = lightNum;
        notifyDataSetChanged();
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View rootView = mLayoutInflater.inflate(itemRateUsStar, viewGroup, false);
        return new RateUsStarAdapter.ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        RateUsStarAdapter.ItemViewHolder holder = (RateUsStarAdapter.ItemViewHolder) viewHolder;
        holder.position = position;
        // With lightNum 3, positions 0 to 2 show the active star and positions 3 and 4 the normal
        // one.
        if (position < lightNum) {
            holder.ivStar.setImageResource(icStarActivity);
        } else {
            holder.ivStar.setImageResource(icStarNormal);
        }
    }

    @Override
    public int getItemCount() {
        return STAR_NUM;
    }

    public class ItemViewHolder extends XViewHolder {
        @XView
        private ImageView ivStar;

        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @XClick(ids = {"ivStar"})
        public void onClick(View v) {
            if (!canClick)
                return;
            // Tapping the fourth star (position 3) lights four stars and passes 4 to the listener,
            // which is the count and not the position.
            setLightNum(position + 1);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(lightNum);
            }
        }
    }
}
