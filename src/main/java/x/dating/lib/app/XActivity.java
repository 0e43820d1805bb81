/*
 * Base screen that runs a fixed setup sequence in onCreate and, unless hasToolBar is false, wraps
 * every content view in a toolbar layout. onCreate applies window and status bar settings, then
 * calls the getExtraData, beforeInitUI, initUI and initTopBar hooks around resource injection. It
 * then registers with the event bus and the ExitApplication stack. Each setContentView variant
 * passes through setToolbarContent, which fills the toolbar and title fields used by the title
 * setters. onDestroy undoes the bus and network receiver registrations.
 */
package x.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.receiver.NetworkConnectChangedReceiver;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.BackPressedUtil;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

public abstract class XActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Layout used as the toolbar wrapper; its root must be a LinearLayout because
     * setToolbarContent casts it.
     */
    @XResource
    protected int attyTopBar;
    protected Toolbar mToolbar;
    protected TextView tvTitleCenter;
    protected ImageView ivTitleCenter;
    protected ViewGroup mContentView;
    /**
     * True from finish until the next onResume, telling a closing screen apart from a live one.
     */
    protected boolean isFinished = false;
    /**
     * Read by the setContentView overloads and by onCreate before initTopBar, so setHasToolBar
     * must be called before content is set to change the wrapping.
     */
    protected boolean hasToolBar = true;
    @XResource(type = "drawable")
    protected int selectorNavIcon;

    protected List<String> excludePages = new ArrayList<String>() {{
        add("SplashActivity");
        add("SignInActivity");
        add("SignUpActivity");
        add("SignPhotoActivity");
    }};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the framework restores no saved fragment
        // or view state; the bundle still reaches initUI.
        super.onCreate(null);
        this.mContext = this;
        this.mActivity = this;

        // Greater than O means API 27 and up; API 26 itself keeps its default orientation.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setWindowParam();

        setStatusBarColor();

        getExtraData();

        // Injection runs before the UI-building hooks, so they can rely on injected fields.
        RInject.getInstance().inject(this);
        XInject.getInstance().inject(this, this);

        beforeInitUI();

        initUI(savedInstanceState);

        // Runs after initUI, so the toolbar views loaded when content was set already exist.
        if (hasToolBar) {
            initTopBar();
        }

        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
        ExitApplication.getInstance().addActivity(this);
    }

    public void setHasToolBar(boolean hasToolBar) {
        this.hasToolBar = hasToolBar;
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    protected void setWindowParam() {

    }

    protected abstract void initUI(Bundle savedInstanceState);

    protected void getExtraData() {

    }

    /**
     * loadToolBar searches mContentView, which only setToolbarContent assigns. It is therefore
     * called here only if the toolbar layout exists already.
     */
    protected void beforeInitUI() {
        if (hasToolBar && mContentView != null) {
            loadToolBar(mContentView);
        }
    }

    protected void initTopBar() {
    }

    protected void loadToolBar(ViewGroup root) {
        // All three views must exist in the wrapper layout. setSupportActionBar makes mToolbar the
        // action bar, which the getSupportActionBar call below relies on.
        mToolbar = (Toolbar) XVUtils.findViewById(root, R.id.mToolbar);
        tvTitleCenter = (TextView) XVUtils.findViewById(root, R.id.tvTitleCenter);
        ivTitleCenter = (ImageView) XVUtils.findViewById(root, R.id.ivTitleCenter);
        setSupportActionBar(mToolbar);
        if (!XVUtils.getBoolean(R.bool.app_toolbar_has_nav)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (XVUtils.getBoolean(R.bool.app_toolbar_has_nav)) {
            mToolbar.setNavigationIcon(selectorNavIcon);
            mToolbar.getNavigationIcon().setColorFilter(XVUtils.getColor(R.color.color_nav_activity), PorterDuff.Mode.SRC_IN);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        if (hasToolBar) {
            // Inflated without a parent, so the layout's own root params are dropped;
            // setToolbarContent replaces them.
            View sv = LayoutInflater.from(this).inflate(layoutResID, null, false);
            sv = setToolbarContent(sv);
            super.setContentView(sv);
        } else {
            super.setContentView(layoutResID);
        }
    }

    public void setContentLayout(int resLayout) {
        setContentView(resLayout);
    }

    protected View setToolbarContent(View sv) {
        // Builds a fresh wrapper on each call and reloads the toolbar references from it, so the
        // title setters always target the current wrapper.
        mContentView = (LinearLayout) LayoutInflater.from(this).inflate(attyTopBar, null, false);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(layoutParams);
        mContentView.addView(sv);
        loadToolBar(mContentView);
        return mContentView;
    }

    @Override
    public void setContentView(View view) {
        if (hasToolBar) {
            super.setContentView(setToolbarContent(view));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (hasToolBar) {
            // The given params apply to the wrapper, while the page view keeps MATCH_PARENT.
            super.setContentView(setToolbarContent(view), layoutParams);
        } else {
            super.setContentView(view, layoutParams);
        }
    }

    protected void setStatusBarColor() {
        // From API 23 the bar takes the toolbar background color, before that black. The last
        // argument asks for dark status bar icons when app_light_status_bar is set.
        StatusBarCompat.setStatusBarColor(this,
                XVUtils.getColor(Build.VERSION.SDK_INT >= 23 ? R.color.theme_tool_bar_bg : R.color.color_black),
                XVUtils.getBoolean(R.bool.app_light_status_bar)
        );
    }

    private NetworkConnectChangedReceiver mNetWorkChangReceiver;

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, and this check keeps the receiver registered
        // only once per activity.
        if (mNetWorkChangReceiver != null)
            return;

        try {
            mNetWorkChangReceiver = new NetworkConnectChangedReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mNetWorkChangReceiver, mFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFinished = false;
        setStatusBarColor();
    }

    public void setCenterTitle(int titleResId, boolean isAllCaps) {
        if (!hasToolBar) {
            return;
        }
        // -1 means no title, which hides the text view. For example, a resource reading "Chats"
        // with isAllCaps true shows "CHATS".
        if (-1 != titleResId) {
            String centerTitle = XVUtils.getString(titleResId);
            setCenterTitle((isAllCaps ? centerTitle.toUpperCase() : centerTitle));
        } else {
            setCenterTitle("");
        }
    }

    public void setCenterTitle(int titleResId) {
        setCenterTitle(titleResId, XVUtils.getBoolean(R.bool.app_page_title_all_caps));
    }

    public void setCenterTitle(String title, boolean isAllCaps) {
        if (!hasToolBar) {
            return;
        }
        // Showing text clears the toolbar's own title and hides the image title, so one title form
        // is visible. An empty string hides only the text.
        if (!TextUtils.isEmpty(title)) {
            mToolbar.setTitle("");
            ivTitleCenter.setVisibility(View.GONE);
            tvTitleCenter.setVisibility(View.VISIBLE);
            tvTitleCenter.setText((isAllCaps ? title.toUpperCase() : title));
        } else {
            tvTitleCenter.setVisibility(View.GONE);
        }
    }

    public void setCenterTitle(String title) {
        setCenterTitle(title, XVUtils.getBoolean(R.bool.app_page_title_all_caps));
    }

    public void setCenterImageTitle(int dw) {
        if (!hasToolBar) {
            return;
        }
        if (-1 != dw) {
            setCenterImageTitle(XVUtils.getDrawable(dw));
        } else {
            setCenterImageTitle(null);
        }
    }

    public void setCenterImageTitle(Drawable dw) {
        if (!hasToolBar) {
            return;
        }
        // Mirrors the text case: a drawable hides the text title, and null hides only the image.
        if (null != dw) {
            mToolbar.setTitle("");
            tvTitleCenter.setVisibility(View.GONE);
            ivTitleCenter.setVisibility(View.VISIBLE);
            ivTitleCenter.setImageDrawable(dw);
        } else {
            ivTitleCenter.setVisibility(View.GONE);
        }
    }

    public void setCenterTitleDrawable(Drawable leftDW, Drawable rightDW) {
        if (!hasToolBar) {
            return;
        }
        if (null != leftDW) {
            // setCompoundDrawables draws nothing without bounds, so each drawable is first sized
            // to its minimum width and height.
            leftDW.setBounds(0, 0, leftDW.getMinimumWidth(), leftDW.getMinimumHeight());
            tvTitleCenter.setCompoundDrawables(leftDW, null, null, null);
        }
        if (null != rightDW) {
            rightDW.setBounds(0, 0, rightDW.getMinimumWidth(), rightDW.getMinimumHeight());
            tvTitleCenter.setCompoundDrawables(null, null, rightDW, null);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void finish() {
        // Set before super.finish so isFinished() is true as soon as finishing starts.
        isFinished = true;
        super.finish();
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void onBackPressed() {
        // BackPressedUtil.handleBackPress gets the press first.
        if (!BackPressedUtil.handleBackPress(this)) {
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any font scale other than 1, such as 1.3 from system settings, resets the configuration
        // to defaults and keeps text at its designed size.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//set to default
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Triggers the reset in getResources before the framework applies the new configuration.
        if (newConfig.fontScale != 1)//reset font scale to default
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    protected boolean shownInnerAppNotice(InnerNoticeEvent noticeEvent) {//override to handle in-app notice events; returns true by default
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Throws when nothing was registered, e.g. if registration failed in onStart; the
            // exception is printed and ignored.
            unregisterReceiver(mNetWorkChangReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
