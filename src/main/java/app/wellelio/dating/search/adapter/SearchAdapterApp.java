/*
 * Shows search-result profiles as list rows, adding age, a verified badge, region, a description
 * and a message button to the base SearchAdapter row. onCreateViewHolder builds ItemViewHolderApp
 * rows and onBindViewHolder fills them from profilesList. The bind also stores the profile on the
 * holder, which the holder's click handler reads to open a chat.
 */
package app.wellelio.dating.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import x.dating.api.model.ProfileBean;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.search.adapter.SearchAdapter;

public class SearchAdapterApp extends SearchAdapter {


    public SearchAdapterApp(Context context, List<ProfileBean> profileBeans) {
        super(context, profileBeans);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to RecyclerView, which needs to
        // do that itself.
        View view = mLayoutInflater.inflate(itemSearch, parent, false);
        return new ItemViewHolderApp(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolderApp viewHolder = (ItemViewHolderApp) holder;
        ProfileBean profileBean = profilesList.get(position);
        // A null entry returns before any view or profileBean is set, so a recycled holder keeps
        // showing the profile it was last bound to.
        if (profileBean == null) {
            return;
        }

        viewHolder.profileBean = profileBean;
        // The gender placeholder is set first so it shows until the main photo, requested at
        // photoWidth by photoHeight, arrives.
        PhotoLoaderUtils.setPlaceholder(viewHolder.ivAvatar, profileBean.getGender());
        PhotoLoaderUtils.setAvatar(viewHolder.ivAvatar, profileBean.getMainPhoto(), photoWidth, photoHeight);
        viewHolder.tvUsername.setText(profileBean.getName());
        viewHolder.tvAge.setText(AppUtils.makeAge(profileBean, true));

        AppUtils.setGoldIconVisibility(viewHolder.ivGold, profileBean);
        // Only a verify status of exactly 1 shows the badge; 0, 2 or any other value hides it with
        // GONE, which also removes its space.
        viewHolder.vVerified.setVisibility(profileBean.getVerifyStatus() == 1 ? View.VISIBLE : View.GONE);
        viewHolder.tvRegion.setText(AppUtils.makeSimpleRegion(profileBean));
        // Null or empty religion text sets an empty string rather than skipping the call, so a
        // recycled row never keeps the previous profile's text.
        viewHolder.tvDesc.setText(TextUtils.isEmpty(profileBean.getReligionIntroduce()) ? "" : StringUtils.deleteUselessEnter(profileBean.getReligionIntroduce()));
    }

    public class ItemViewHolderApp extends ItemViewHolder {

        @XView
        public TextView tvAge;

        @XView
        public View vVerified;
        @XView
        public TextView tvRegion;
        @XView
        public TextView tvDesc;


        public ItemViewHolderApp(@NonNull View itemView) {
            super(itemView);
        }

        @XClick(ids = {"btnMessage"})
        public void onMsgClick(View view) {
            // Ignores rapid repeat taps and rows whose bind returned early without storing a
            // profile.
            if (XVUtils.isFastClick() || profileBean == null) {
                return;
            }
            AppUtils.toChat(mContext, profileBean);
        }

    }
}
