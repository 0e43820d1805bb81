/*
 * Feeds a RecyclerView showing one moment's details: an optional header row, which is a view
 * supplied from outside, followed by one row per MomentsOperBean. currentDataType decides whether
 * the data rows are drawn as comments or as likes. getItemCount and getItemViewType count the
 * header as row 0, and onBindViewHolder subtracts one so that later rows map to list indexes.
 * Avatar taps open the user's profile, and taps on a comment row go to the registered
 * OnItemClickListener.
 */
package x.dating.moments.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import x.dating.api.model.MomentsOperBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XViewHolder;
import x.dating.moments.R;
import x.dating.moments.utils.MomentsUtils;

public class DetailsAdapter extends RecyclerView.Adapter {


    /**
     * Public display modes passed to setCurrentDataType; they differ from the ITEM_TYPE_* view
     * types below.
     */
    public static final int DATA_TYPE_COMMENTS = 1;
    public static final int DATA_TYPE_LIKES = 2;

    protected static final int ITEM_TYPE_MOMENT = 1;
    protected static final int ITEM_TYPE_COMMENT = 2;
    private static final int ITEM_TYPE_LIKES = 3;
    protected Context mContext;

    /**
     * Layout ids filled in by RInject in the constructor; they must be set before any row is
     * inflated.
     */
    @XResource
    protected int itemMomentComment;
    @XResource
    protected int itemMomentVote;

    /**
     * Held by reference, so the caller's list changes are what the adapter shows; a null list
     * counts as empty.
     */
    protected List<MomentsOperBean> commentsList;
    protected LayoutInflater mLayoutInflater;
    /**
     * A single view instance used as the header; its presence shifts every data row down by one.
     */
    protected View mMomentView;

    protected int photoSize;

    public interface OnItemClickListener {
        void onItemClick(MomentsOperBean item);
    }

    private OnItemClickListener itemClickListener;

    /**
     * Defaults to likes, and all data rows share one type. Changing the mode therefore affects
     * every row, and the setter itself does not refresh the list.
     */
    private int currentDataType = DATA_TYPE_LIKES;

    public DetailsAdapter(Context context, List<MomentsOperBean> commentsList) {
        super();
        RInject.getInstance().inject(this);
        this.mContext = context;
        this.commentsList = commentsList;
        this.mLayoutInflater = LayoutInflater.from(context);
        photoSize = XVUtils.getDimensionPixelSize(R.dimen.list_item_photo_size);
    }

    public void setMomentView(View momentView) {
        mMomentView = momentView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCurrentDataType(int currentDataType) {
        this.currentDataType = currentDataType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // The header holder wraps the stored view rather than inflating one; any type other than
        // header or comment gets the likes layout.
        if (viewType == ITEM_TYPE_MOMENT && mMomentView != null) {
            return new ItemMomentViewHolder(mMomentView);
        } else if (viewType == ITEM_TYPE_COMMENT) {
            itemView = mLayoutInflater.inflate(itemMomentComment, parent, false);
            return new ItemViewHolder(itemView);
        }
        itemView = mLayoutInflater.inflate(itemMomentVote, parent, false);
        return new VoteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
        // Maps adapter position to list index. With a header, row 3 binds commentsList index 2;
        // without one they match.
        int dataPosition = itemPosition;
        int itemViewType = getItemViewType(itemPosition);
        if (itemViewType == ITEM_TYPE_MOMENT) {
            return;
        }
        // The moment header, when present, occupies the first row
        if (mMomentView != null) {
            dataPosition = itemPosition - 1;
        }
        if (holder instanceof ItemViewHolder) {
            showCommentInfo(dataPosition, holder);
        } else if (holder instanceof VoteViewHolder) {
            showVoteInfo(dataPosition, holder);
        }
    }

    protected void showCommentInfo(int dataPosition, RecyclerView.ViewHolder holder) {
        MomentsOperBean commentsBean = commentsList.get(dataPosition);

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The list index is stored so that the holder's click handler can find the same item
        // later.
        itemViewHolder.position = dataPosition;

        PhotoLoaderUtils.setPlaceholder(itemViewHolder.ivAvatar, commentsBean.getGender());
        PhotoLoaderUtils.setAvatar(itemViewHolder.ivAvatar,
                commentsBean.getMainPhoto(),
                photoSize, photoSize, null);
        itemViewHolder.tvUsername.setText(commentsBean.getName());
        itemViewHolder.tvTime.setText(MomentsUtils.getFormatTimeStr(commentsBean.getCreateAt()));
        showComment(itemViewHolder.tvDesc, commentsBean.getComments());
    }

    private void showComment(TextView tvDesc, String comments) {
        // Null or empty text is set unchanged with no span.
        if (TextUtils.isEmpty(comments)) {
            tvDesc.setText(comments);
            return;
        }
        if (comments.startsWith("@")) {
            // The pattern matches '@' up to the first following space; a lazy match, so it stops
            // at the first space. Only the first match is kept, and the colour span runs from
            // index 0 to that match's length. For "@ann hi", the match "@ann " has length 5, so
            // characters 0–4 are coloured. With no space after the mention there is no match, and
            // the text stays plain.
            Pattern pattern = Pattern.compile("\\@(.*?)\\ ");
            Matcher matcher = pattern.matcher(comments);
            // Stays empty when nothing matches, which selects the plain-text branch below.
            String matcherStr = "";
            if (matcher.find()) {
                matcherStr = matcher.group(0);
            }
            if (!TextUtils.isEmpty(matcherStr)) {
                Spannable span = new SpannableString(comments);
                span.setSpan(new ForegroundColorSpan(XVUtils.getColor(R.color.colorAccent)), 0, matcherStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvDesc.setText(span);
            } else {
                tvDesc.setText(comments);
            }
        } else {
            tvDesc.setText(comments);
        }
    }

    /**
     * Like a comment row, but the description is a fixed "liked" tip instead of the item's text.
     */
    private void showVoteInfo(int dataPosition, RecyclerView.ViewHolder holder) {
        MomentsOperBean commentsBean = commentsList.get(dataPosition);
        VoteViewHolder voteViewHolder = (VoteViewHolder) holder;
        voteViewHolder.position = dataPosition;

        PhotoLoaderUtils.setPlaceholder(voteViewHolder.ivAvatar, commentsBean.getGender());
        PhotoLoaderUtils.setAvatar(voteViewHolder.ivAvatar,
                commentsBean.getMainPhoto(),
                photoSize, photoSize, null);
        voteViewHolder.tvUsername.setText(commentsBean.getName());
        voteViewHolder.tvTime.setText(MomentsUtils.getFormatTimeStr(commentsBean.getCreateAt()));
        voteViewHolder.tvTips.setText(R.string.tips_liked_moment);
    }

    @Override
    public int getItemCount() {
        int size = commentsList == null ? 0 : commentsList.size();
        if (mMomentView != null) {
            // One extra row for the header.
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is only ever at position 0 and only while a header view is set.
        if (mMomentView != null && position == 0) {
            return ITEM_TYPE_MOMENT;
        }
        return currentDataType == DATA_TYPE_COMMENTS ? ITEM_TYPE_COMMENT : ITEM_TYPE_LIKES;
    }

    /**
     * Holds the header view without binding; onBindViewHolder returns early for it.
     */
    protected class ItemMomentViewHolder extends XViewHolder {
        public ItemMomentViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class ItemViewHolder extends XViewHolder {


        @XView
        private SimpleDraweeView ivAvatar;
        @XView
        private TextView tvUsername;
        @XView
        private TextView tvTime;
        @XView
        private TextView tvDesc;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The list index, already adjusted for the header and refreshed on each bind.
         */
        private int position;

        @XClick(ids = {"ivAvatar", "cvRootView"})
        public void onClick(View view) {
            if (XVUtils.isFastClick()) {
                return;
            }
            int id = view.getId();
            if (id == R.id.ivAvatar) {
                // The avatar opens the author's profile, while the card root is forwarded to the
                // listener if one is set.
                AppUtils.toUserProfile(mContext, commentsList.get(position));
            } else if (id == R.id.cvRootView) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(commentsList.get(position));
                }
            }
        }
    }

    class VoteViewHolder extends XViewHolder {

        @XView
        private SimpleDraweeView ivAvatar;
        @XView
        private TextView tvUsername;
        @XView
        private TextView tvTime;
        @XView
        private TextView tvTips;

        public VoteViewHolder(View itemView) {
            super(itemView);
        }

        private int position;


        @XClick(ids = {"ivAvatar", "lnlRootView"})
        public void onClick(View view) {
            if (XVUtils.isFastClick()) {
                return;
            }
            // Both the avatar and the row root open the liker's profile; no listener is involved.
            AppUtils.toUserProfile(mContext, commentsList.get(position));
        }
    }
}
