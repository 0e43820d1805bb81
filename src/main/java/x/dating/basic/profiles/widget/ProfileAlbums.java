/*
 * Shows a profile's photos in a ViewPager with a row of at most five indicator dots and an
 * "n/total" text, falling back to a gender placeholder image when there are no photos.
 * initPhotoAlbums rebuilds the shared photo list in place, refreshes the adapter and lays out the
 * first dot group. onPageSelected then works out which group of five the current photo falls in
 * and redraws the dots. The adapter holds the same list object, and its gallery dialog reports the
 * closing position back so the pager follows it. openGalleryDialog opens that gallery at the
 * current page once photos are loaded.
 */
package x.dating.basic.profiles.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.basic.R;
import x.dating.basic.profiles.adapter.AlbumsPagerAdapter;
import x.dating.lib.dialog.PhotoGalleryDialog;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.PhotoLoaderUtils;
import x.dating.lib.utils.XVUtils;

public class ProfileAlbums extends FrameLayout implements ViewPager.OnPageChangeListener {

    /**
     * Resource ids set by RInject, which runs before the constructor inflates lytProfileAlbums.
     */
    @XResource
    private int lytAlbumsDot;

    @XResource
    private int lytProfileAlbums;

    /**
     * View fields bound by XInject after the layout is inflated into this frame, so initPhotoView
     * can already use mViewPager.
     */
    @XView
    private ImageView ivPhoto;

    @XView
    private TextView tvIndex;

    @XView
    private ViewPager mViewPager;

    @XView
    private LinearLayout mDotLayout;

    @XResource(type = "drawable")
    private int shapeDotActivityBg, shapeDotNormalBg;

    private Context mContext;
    private LayoutInflater layoutInflater;
    private ProfileBean profileBean;
    private AlbumsPagerAdapter photoPagerAdapter;
    private PhotoGalleryDialog.OnDismissListener onDismissListener;

    // 底部滑动条，左右滑动，一页显示PHOTO_INDICATE_DOT_SIZE 个点
    public static final int PHOTO_INDICATE_DOT_SIZE = 5;

    /**
     * The adapter gets this exact list in initPhotoView, so the list is only cleared and refilled,
     * never reassigned; a new list object would leave the adapter on the old one.
     */
    private ArrayList<PhotoBean> photoList = new ArrayList<>();

    /**
     * Number of five-dot groups (size / 5 + 1) and dots in the last group (size % 5), set by
     * initIndicateDot and read by onPageSelected.
     */
    private int totalDotPage = 0;
    private int lastDotPageSize = 0;

    public ProfileAlbums(Context context) {
        this(context, null, -1);
    }

    public ProfileAlbums(Context context, AttributeSet set) {
        this(context, set, -1);
    }

    public ProfileAlbums(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(lytProfileAlbums, this);
        XInject.getInstance().inject(this, this);
        layoutInflater = LayoutInflater.from(mContext);
        initPhotoView();
    }

    public void setOnDismissListener(PhotoGalleryDialog.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setFragmentManager(FragmentManager fm) {
        // Forwarded to the adapter, which exists from the end of the constructor onward.
        photoPagerAdapter.setFragmentManager(fm);
    }

    // 心动
    public void setWinkListener(PhotoGalleryDialog.OnWinkListener winkListener) {
        photoPagerAdapter.setWinkListener(winkListener);
    }

    private void initPhotoView() {
        // Keeps up to three pages on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        photoPagerAdapter = new AlbumsPagerAdapter(mContext, photoList);
        photoPagerAdapter.setOnDismissListener(new PhotoGalleryDialog.OnDismissListener() {
            @Override
            public void onDismiss(int position, boolean isPageChanged) {
                // The gallery dialog may close on a different photo, so the pager moves to it
                // before the outer listener is told.
                mViewPager.setCurrentItem(position);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(position, isPageChanged);
                }
            }
        });
        mViewPager.setAdapter(photoPagerAdapter);
    }

    public ArrayList<PhotoBean> getPhotoList() {
        return photoList;
    }

    /**
     * 初始化照片展示
     */
    public void initPhotoAlbums(ProfileBean profileBean) {
        this.profileBean = profileBean;
        // 有头像
        boolean hasMainPhoto = !TextUtils.isEmpty(profileBean.getMainPhoto());
        // Cleared in place so the adapter sees the new contents; calling this again replaces the
        // photos rather than appending.
        photoList.clear();
        if (hasMainPhoto) {
            PhotoBean photoBean = new PhotoBean();
            photoBean.setProfileId(profileBean.getId() + "");
            photoBean.setImageUrl(profileBean.getMainPhoto());
            photoBean.setType("3");
            photoList.add(photoBean);
        }
        // 添加照片列表
        List<PhotoBean> photoList = profileBean.getPhotoList();
        if (photoList != null && !photoList.isEmpty()) {
            for (PhotoBean photoBean : photoList) {
                // 赋值访问权限
                photoBean.setPrivatePhotoAccessStatus(profileBean.getPrivatePhotoAccessStatus());
                // 只添加 type 为 3 的照片
                if (photoBean.getType().equals("3")) {
                    this.photoList.add(photoBean);
                }
            }
        }
        // 没有头像
        if (this.photoList.isEmpty()) {// 没有头像
            mViewPager.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.VISIBLE);
            int placeholder = PhotoLoaderUtils.getPlaceholder(profileBean.getGender());
            ivPhoto.setImageResource(placeholder);
            tvIndex.setVisibility(View.GONE);
        } else {// 有头像
            mViewPager.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.GONE);
            tvIndex.setVisibility(View.VISIBLE);
        }
        // The adapter is refreshed before the dots are built, so both reflect the new list.
        photoPagerAdapter.notifyDataSetChanged();
        initIndicateDot();
    }

    /**
     * 初始化底部进度条
     */
    private void initIndicateDot() {
        // With no photos, the old dots and page counters are cleared.
        if (photoList == null || photoList.isEmpty()) {
            mDotLayout.removeAllViews();
            totalDotPage = 0;
            lastDotPageSize = 0;
            return;
        }
        int totalPage = photoList.size();
        // The first group shows min(size, 5) dots: 7 photos give 5, and 3 photos give 3.
        int currentDisplay = totalPage > PHOTO_INDICATE_DOT_SIZE ? PHOTO_INDICATE_DOT_SIZE : totalPage;
        addDotLayout(currentDisplay);
        // For 7 photos, totalDotPage = 7/5+1 = 2 and lastDotPageSize = 7%5 = 2. For exactly 10
        // these are 3 and 0, but positions 5 to 9 fall in group 2, so group 3 is never reached.
        totalDotPage = photoList.size() / PHOTO_INDICATE_DOT_SIZE + 1;
        lastDotPageSize = photoList.size() % PHOTO_INDICATE_DOT_SIZE;
        tvIndex.setText("1/" + photoList.size());
    }

    /**
     * 添加dotLayout
     *
     * @param count dotLayout数目
     */
    private void addDotLayout(int count) {
        mDotLayout.removeAllViews();
        // Dot size comes from dimension resources; each dot after the first gets a 5 dp left gap.
        int height = XVUtils.getDimensionPixelSize(R.dimen.albums_dot_height);
        int width = XVUtils.getDimensionPixelSize(R.dimen.albums_dot_width);
        int pos = 0;
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            pos = i;
            if (i != 0) {
                params.leftMargin = XVUtils.dip2px(5);
            }
            View dotLayout = layoutInflater.inflate(lytAlbumsDot, null, false);
            // Only the first dot starts highlighted; onPageSelected re-colours the dots
            // afterwards.
            dotLayout.setBackgroundResource(pos == 0 ? shapeDotActivityBg : shapeDotNormalBg);
            dotLayout.setLayoutParams(params);
            mDotLayout.addView(dotLayout);
        }
    }

    /**
     * 滚动一页，例如，从3->4，4->4
     *
     * @param position 当前选择的Item
     */
    @Override
    public void onPageSelected(int position) {
        // Worked case with 7 photos at position 6: group 6/5+1 = 2 equals totalDotPage 2, so 2
        // dots are shown, dot 6%5 = 1 is lit, and the text becomes "7/7".
        int currentPage = position / PHOTO_INDICATE_DOT_SIZE + 1;
        int currentDotItem = position % PHOTO_INDICATE_DOT_SIZE;
        int subDotSize = currentPage == totalDotPage ? lastDotPageSize : PHOTO_INDICATE_DOT_SIZE;
        // Dots are rebuilt only when the group size changes; with 7 photos, moving from position 4
        // to 5 goes from 5 dots to 2.
        if (mDotLayout.getChildCount() != subDotSize) {
            addDotLayout(subDotSize);//刷新dot
        }
        for (int i = 0; i < subDotSize; i++) {
            View dotLayout = mDotLayout.getChildAt(i);
            // Every dot is reset first, so the first-dot highlight left by a rebuilt row is
            // overwritten.
            dotLayout.setBackgroundResource(shapeDotNormalBg);
            if (i == currentDotItem) {
                dotLayout.setBackgroundResource(shapeDotActivityBg);
            }
        }
        tvIndex.setText((position + 1) + "/" + photoList.size());
    }

    /**
     * Empty, but required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void openGalleryDialog() {
        // 没有头像不弹出相册
        if (ivPhoto.isShown() || photoList == null || photoList.isEmpty()) return;
        photoPagerAdapter.openGalleryDialog(mViewPager.getCurrentItem(), profileBean.getId() + "");
    }
}
