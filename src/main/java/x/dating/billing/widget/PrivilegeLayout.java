/*
 * Shows a horizontally paged strip of privilege cards with a row of indicator dots, and moves it
 * forward one page every three seconds. The constructor only inflates the layout; initUI builds
 * the dots, the page data, the adapter and the page listener, and starts the timer. So initUI must
 * be called after construction, and setCurrentPos, if used, must come before initUI. currentPos is
 * shared by the timer path, the page listener and the dot setup, and the highlighted dot is always
 * the page index modulo pageSize.
 */
package x.dating.billing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Timer;
import java.util.TimerTask;

import x.dating.billing.R;
import x.dating.billing.adapter.PrivilegePageAdapter;
import x.dating.billing.model.PrivilegeBean;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class PrivilegeLayout extends FrameLayout {

    private LayoutInflater layoutInflater;

    private Context mContext;

    @XResource
    private int lytBillingPrivilege, lytBillingDot, itemMemberPrivilege;

    @XResource(type = "drawable")
    private int shapeDotActivityBg, shapeDotNormalBg;

    @XView
    private ViewPager mViewPager;

    @XView
    private LinearLayout mDotLayout;

    /**
     * Number of pages and dots, read from an integer resource. The icon array, and the description
     * array when descriptions are on, need at least this many entries.
     */
    private int pageSize = XVUtils.getInteger(R.integer.payment_privilege_page_size);

    /**
     * Grows by one on each timer tick and is never wrapped here; it is only reduced modulo
     * pageSize when choosing which dot to highlight.
     */
    private int currentPos = 0;

    private PrivilegePageAdapter pageAdapter;

    private final static int MSG_SCROLLER = 1;
    private final Timer mTimer = new Timer();
    /**
     * Runs on the Timer's background thread, so it does not touch the ViewPager and instead posts
     * MSG_SCROLLER to mHandler.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = MSG_SCROLLER;
            mHandler.sendMessage(message);
        }
    };

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created this view. Each MSG_SCROLLER moves the pager one page forward.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLLER) {
                currentPos++;
                mViewPager.setCurrentItem(currentPos);
            }
        }
    };

    public PrivilegeLayout(Context context) {
        this(context, null);
    }

    public PrivilegeLayout(Context context, AttributeSet set) {
        this(context, set, -1);
    }

    public PrivilegeLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        this.mContext = context;
        // Runs before inflating because lytBillingPrivilege, which the inflate below reads, is an
        // injected resource field.
        RInject.getInstance().inject(this);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(lytBillingPrivilege, this);
        // Runs after inflating, since its view fields, mViewPager and mDotLayout, live in the
        // inflated layout.
        XInject.getInstance().inject(this, this);
    }

    /**
     * 设置起始ViewPager位置
     * @param currentPos  如果起始位置不在0的话，调用此方法
     */
    public void setCurrentPos(int currentPos) {
        // Only changes the starting page and the first highlighted dot when called before initUI.
        this.currentPos = currentPos;
    }

    /**
     * 初始化ui
     */
    public void initUI() {
        layoutInflater = LayoutInflater.from(mContext);
        int dotSize = XVUtils.getDimensionPixelSize(R.dimen.payment_privilege_dot_size);
        for (int i = 0; i < pageSize; i ++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // The first dot gets no left margin, so spacing appears only between dots.
            if (i != 0) {
                params.leftMargin = XVUtils.getDimensionPixelSize(R.dimen.activity_margin);
            }

            View dotView = layoutInflater.inflate(lytBillingDot, null, false);
            // Example: with pageSize 4 and currentPos 5, 5 % 4 = 1, so dot 1 starts highlighted.
            dotView.setBackgroundResource(i == currentPos % pageSize ? shapeDotActivityBg : shapeDotNormalBg);
            dotView.setLayoutParams(params);
            mDotLayout.addView(dotView);
        }

        TypedArray array = getResources().obtainTypedArray(R.array.paymentPrivilegeIcon);
        String[] descArray = XVUtils.getStringArray(R.array.paymentPrivilegeDesc);
        boolean hasDesc = XVUtils.getBoolean(R.bool.payment_privilege_has_desc);

        PrivilegeBean[] beans = new PrivilegeBean[pageSize];
        for (int j = 0; j < pageSize; j ++) {
            Drawable drawable = array.getDrawable(j);
            // With descriptions off, each bean gets an empty string and descArray is never
            // indexed.
            beans[j] = new PrivilegeBean(drawable, hasDesc ? descArray[j] : "");
        }
        // The drawables have already been read out, so the typed array can be released here.
        array.recycle();

        pageAdapter = new PrivilegePageAdapter(beans, new PrivilegePageAdapter.OnViewChangeListener() {
            @Override
            public View onViewChanged(ViewGroup root, PrivilegeBean bean, int position) {
                View view = layoutInflater.inflate(itemMemberPrivilege, root, false);
                ImageView ivLogo = XVUtils.findViewById(view, R.id.ivLogo);
                ivLogo.setImageDrawable(bean.icon);

                if (hasDesc) {
                    if (XVUtils.getBoolean(R.bool.payment_privilege_desc_has_title)) {
                        TextView tvTitle = XVUtils.findViewById(view, R.id.tvTitle);
                        // Title mode shows only the text before the first newline; for "Fast\nMore
                        // matches" the title is "Fast".
                        tvTitle.setText(bean.desc.split("\n")[0]);
                    } else {
                        TextView tvDesc = XVUtils.findViewById(view, R.id.tvDesc);
                        tvDesc.setText(bean.desc);
                    }
                }
                return view;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPos in step with swipes, so the next timer tick carries on from the
                // page the user picked.
                currentPos = position;

                int count = mDotLayout.getChildCount();
                for (int j = 0; j < count; j ++) {
                    View view = mDotLayout.getChildAt(j);
                    // Every dot is reset first, so exactly one dot stays highlighted after the
                    // loop.
                    view.setBackgroundResource(shapeDotNormalBg);
                    if (j == position % pageSize) {
                        view.setBackgroundResource(shapeDotActivityBg);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setAdapter(pageAdapter);
        mViewPager.setCurrentItem(currentPos); // 设置VIEWPAGE当前位置
        // The first advance comes after one second, then one every three seconds.
        mTimer.schedule(mTimerTask, 1000, 3000);
    }
}
