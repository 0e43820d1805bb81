/*
 * A RelativeLayout that switches between its own child views and four overlay states (loading,
 * empty, error and custom), recording the current state as one of its type strings. Children added
 * to it count as content unless they carry one of the overlay tags. The custom overlay is inflated
 * in init, and the other three are inflated the first time their state is shown. Every public show
 * method funnels into switchState, which hides the other overlays, shows the chosen one and shows
 * or hides the content views. A state with a nonzero background colour replaces this view's
 * background, and hiding that state puts back the background captured in init.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.utils.XVUtils;

public class XLoading extends RelativeLayout {

    private LayoutInflater inflater;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * State values returned by getState and compared by the is* methods; switchState branches on
     * them.
     */
    private final String CONTENT = "type_content";
    private final String LOADING = "type_loading";
    private final String EMPTY = "type_empty";
    private final String ERROR = "type_error";
    private final String CUSTOM = "type_custom";

    /**
     * Set as tags on the overlay roots before they are added, so the addView override can tell
     * them apart from content.
     */
    private final static String TAG_LOADING = "TAG_LOADING";
    private final static String TAG_EMPTY = "TAG_EMPTY";
    private final static String TAG_ERROR = "TAG_ERROR";
    private final static String TAG_CUSTOM = "TAG_CUSTOM";

    /**
     * Drawable resource name looked up at runtime by XVUtils.getResId; used as the default image
     * for the empty and network-error states.
     */
    private final static String RES_EMPTY_DATE = "icEmptyData";

    /**
     * Every child added through addView without an overlay tag, in the order added;
     * setContentVisibility walks this list.
     */
    private List<View> contentViews = new ArrayList<>();
    /**
     * Background captured at the end of init; each hide method restores this value, not any
     * background set later.
     */
    private Drawable currentBackground;


    /**
     * Layout ids filled in by RInject; each is inflated lazily by its set*View method, and
     * progressEmptyView is also the fallback custom layout.
     */
    @XResource
    private int progressLoadingView, progressEmptyView, progressErrorView;

    /**
     * Injected drawable id; the network-error methods use it only when it is above 0x7F000000 and
     * otherwise fall back to RES_EMPTY_DATE.
     */
    @XResource(type = "drawable")
    private int icErrorData;

    // default colour
    private int default_text_color;

    /**
     * Holds the root of whichever overlay layout was inflated last; each set*View overwrites it on
     * first inflation.
     */
    private View view;

    private int loadingStateBackgroundColor;
    private RelativeLayout loadingStateRelativeLayout;
    private View ivLoading;
    private Animation progressRoateAnimation;
    /**
     * Read from attributes with a default of true; decides whether ivLoading is shown and rotated
     * when the loading layout is first inflated.
     */
    private boolean loadingStateDotPlay;

    private int emptyStateTitleTextColor;
    private int emptyStateContentTextColor;
    private int emptyStateBackgroundColor;
    private int errorStateTitleTextColor;
    private int errorStateContentTextColor;
    private int errorStateBackgroundColor;
    private LinearLayout errorViewLinearLayout;
    private ImageView errorStateImageView;
    private TextView errorStateTitleTextView;
    private TextView errorStateContentTextView;
    private TextView errorNetOffTextView;
    private RelativeLayout lytEmpty;
    private ImageView ivEmpty;
    private TextView emptyStateTitleTextView;

    /**
     * Layout for the custom state, from the customLayout attribute or progressEmptyView when the
     * attribute is absent.
     */
    private int customLayout;
    private View customStateView;

    /**
     * btnRefresh comes from the empty layout; emptyRefreshImageView comes from the custom layout
     * and is null when that layout lacks custom_refresh_view.
     */
    private View btnRefresh;
    private View emptyRefreshImageView;
    private RelativeLayout errorStateRelativeLayout;

    public XLoading(Context context) {
        this(context, null);
    }

    public XLoading(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Injection must run before init, because init uses the injected progressEmptyView as the
     * default custom layout.
     */
    public XLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RInject.getInstance().inject(this);
        init(attrs);
    }


    /**
     * Starts as CONTENT without calling switchState, since content children are visible and no
     * overlay exists yet.
     */
    private String state = CONTENT;

    private void init(AttributeSet attrs) {

        inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //use default text color
        default_text_color = XVUtils.getColor(R.color.progress_error_text);

        // get style params
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.progressCombine);
        // A background colour of 0 is treated throughout as no override, while the text colours
        // fall back to default_text_color.
        loadingStateBackgroundColor = array.getColor(R.styleable.progressCombine_loadingBackgroundColor, 0);
        loadingStateDotPlay = array.getBoolean(R.styleable.progressCombine_loadingStateDotPlay, true);
        emptyStateTitleTextColor = array.getColor(R.styleable.progressCombine_emptyTitleTextColor, default_text_color);
        emptyStateContentTextColor = array.getColor(R.styleable.progressCombine_emptyContentTextColor, default_text_color);
        emptyStateBackgroundColor = array.getColor(R.styleable.progressCombine_emptyBackgroundColor, 0);
        errorStateTitleTextColor = array.getColor(R.styleable.progressCombine_errorTitleTextColor, default_text_color);
        errorStateContentTextColor = array.getColor(R.styleable.progressCombine_errorContentTextColor, default_text_color);
        errorStateBackgroundColor = array.getColor(R.styleable.progressCombine_errorBackgroundColor, 0);
        // This falls back to progressEmptyView, which RInject has already filled in by the time
        // init runs.
        customLayout = array.getResourceId(R.styleable.progressCombine_customLayout, progressEmptyView);

        if (customStateView == null) {
            // Inflated without a parent, so the layout params below decide its size: full size and
            // centred.
            this.customStateView = inflater.inflate(customLayout, null);
            // The tag must be set before addView, or the override would record this overlay as a
            // content view.
            this.customStateView.setTag(TAG_CUSTOM);
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(customStateView, layoutParams);
        }
        // May be null when the custom layout has no custom_refresh_view; the CUSTOM branch of
        // switchState checks for that.
        emptyRefreshImageView = customStateView.findViewById(R.id.custom_refresh_view);
        customStateView.setVisibility(View.GONE);


        array.recycle();
        // Captured after construction has applied the XML background, so hiding a coloured state
        // returns to that background.
        currentBackground = getBackground();
        RInject.getInstance().inject(this);
    }


    /**
     * ViewGroup routes its other addView overloads, including those used for XML children, through
     * this one, so every child passes this check.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        //避免 把 Loading,Empty,Error 三种提示框，当成内容
        if (child.getTag() != null) {
            if (child.getTag().equals(TAG_LOADING)
                    || child.getTag().equals(TAG_EMPTY)
                    || child.getTag().equals(TAG_ERROR)
                    || child.getTag().equals(TAG_CUSTOM)) {
                return;
            }
        }
        // Any child without a recognised tag, including one with some other tag, becomes content.
        contentViews.add(child);
    }


    /**
     * Show content
     */
    public void showContent() {
        // An empty list means no content view is exempt, so all of them are made visible.
        switchState(CONTENT, null, null, null, null, null, Collections.emptyList());
    }

    /**
     * Show content
     */
    public void showContent(List<Integer> viewIds) {
        // Content views whose ids are in viewIds keep their current visibility; the others are
        // shown.
        switchState(CONTENT, null, null, null, null, null, viewIds);
    }

    /**
     * Show Loading
     */
    public void showLoading() {
        switchState(LOADING, null, null, null, null, null, Collections.emptyList());
    }

    /**
     * Show Loading
     */
    public void showLoading(List<Integer> viewIds) {
        switchState(LOADING, null, null, null, null, null, viewIds);
    }

    /**
     * Show Empty
     */
    public void showEmpty(Drawable retryDrawable, String emptyTextTitle, View.OnClickListener onClickAction) {
        // The EMPTY branch ignores reason and offLine, so the empty string and null passed here
        // have no effect.
        switchState(EMPTY, retryDrawable, emptyTextTitle, "", null, onClickAction, Collections.emptyList());
    }

    /**
     * Show Empty
     */
    public void showEmpty(String emptyTextTitle, final View.OnClickListener onClickListener) {
        // The drawable is resolved by name on every call, not cached.
        int resId = XVUtils.getResId(RES_EMPTY_DATE, "drawable");
        Drawable icErrorData = XVUtils.getDrawable(resId);
        switchState(EMPTY, icErrorData, emptyTextTitle, "", null, onClickListener, Collections.emptyList());
    }


    /**
     * Show Empty
     */
    public void showEmpty(Drawable retryDrawable, String emptyTextTitle, String reason, List<Integer> viewIds) {
        switchState(EMPTY, retryDrawable, emptyTextTitle, reason, null, null, viewIds);
    }

    /**
     * Show Error
     */
    public void showNetworkError(Drawable retryDrawable, String errorTextTitle, String reason, String offline, View.OnClickListener onClickAction) {
        switchState(ERROR, retryDrawable, errorTextTitle, reason, offline, onClickAction, Collections.emptyList());
    }


    /**
     * show refresh error
     */
    public void showNetworkError(View.OnClickListener onClickListener) {
        // only app resource ids (above the 0x7F package prefix) count as an injected drawable
        int resId = icErrorData > 0x7F000000 ? icErrorData : XVUtils.getResId(RES_EMPTY_DATE, "drawable");
        // This local shadows the injected field of the same name for the rest of the method.
        Drawable icErrorData = XVUtils.getDrawable(resId);
        // Title and reason come from fixed string resources, so only the listener is chosen by the
        // caller.
        switchState(ERROR, icErrorData, XVUtils.getString(R.string.tips_network_failed),
                XVUtils.getString(R.string.tips_loading_failed), null, onClickListener, Collections.emptyList());
    }

    /**
     * show refresh error
     */
    public void showNetworkError(String errorTextTitle, String reason, View.OnClickListener onClickListener) {
        // Same id choice as the no-argument variant: the injected drawable when it is above
        // 0x7F000000, otherwise the named fallback.
        int resId = icErrorData > 0x7F000000 ? icErrorData : XVUtils.getResId(RES_EMPTY_DATE, "drawable");
        Drawable icErrorData = XVUtils.getDrawable(resId);
        showNetworkError(icErrorData, errorTextTitle, reason, onClickListener);
    }

    /**
     * Show Error  show refresh error
     */
    public void showNetworkError(Drawable retryDrawable, String errorTextTitle, String reason, View.OnClickListener onClickListener) {
        // offline is passed as null, and the ERROR branch never reads it in any case.
        showNetworkError(retryDrawable, errorTextTitle, reason, null, onClickListener);
    }

    /**
     * Show Custom
     */
    public void showCustom() {
        switchState(CUSTOM, null, null, null, null, null, Collections.emptyList());
    }

    /**
     * Show Custom
     */
    public void showCustom(View.OnClickListener onClickAction) {
        // The listener goes on custom_refresh_view when that view exists; showCustom() passes null
        // and so clears any earlier listener.
        switchState(CUSTOM, null, null, null, null, onClickAction, Collections.emptyList());
    }

    /**
     * Show Error
     */
    public void showNetworkError(Drawable retryDrawable, String errorTextTitle, String reason, String offline, View.OnClickListener onClickAction, List<Integer> viewIds) {
        switchState(ERROR, retryDrawable, errorTextTitle, reason, offline, onClickAction, viewIds);
    }

    /**
     * Get state
     */
    public String getState() {
        return state;
    }

    /**
     * Is Content
     */
    public boolean isContent() {
        return state.equals(CONTENT);
    }

    /**
     * Is Loading
     */
    public boolean isLoading() {
        return state.equals(LOADING);
    }

    /**
     * Is Empty
     */
    public boolean isEmpty() {
        return state.equals(EMPTY);
    }

    /**
     * Is Error
     */
    public boolean isError() {
        return state.equals(ERROR);
    }

    /**
     * Is Custom
     */
    public boolean isCustom() {
        return state.equals(CUSTOM);
    }


    /**
     * The other overlays are hidden before the new one is shown, because hiding restores
     * currentBackground. Showing first and hiding after would wipe out the new state's background
     * colour.
     */
    private void switchState(String state, Drawable retryDrawable, String title, String reason, String offLine, View.OnClickListener onClickListener, List<Integer> viewIds) {
        this.state = state;
        switch (state) {
            // CONTENT hides all four overlays, so no overlay background stays applied.
            case CONTENT:
                hideLoadingView();
                hideEmptyView();
                hideErrorView();
                hideCustomView();
                setContentVisibility(true, viewIds);
                break;
            case LOADING:
                hideEmptyView();
                hideErrorView();
                hideCustomView();
                setLoadingView();
                setContentVisibility(false, viewIds);
                break;
            case EMPTY:
                hideLoadingView();
                hideErrorView();
                hideCustomView();
                setEmptyView();
                // A null drawable hides the image rather than leaving the one shown last time.
                if (retryDrawable != null) {
                    ivEmpty.setImageDrawable(retryDrawable);
                    ivEmpty.setVisibility(VISIBLE);
                } else {
                    ivEmpty.setVisibility(GONE);
                }
                // A null or empty title hides the text view, so the empty layout can show just an
                // image.
                if (!TextUtils.isEmpty(title)) {
                    emptyStateTitleTextView.setText(title);
                    emptyStateTitleTextView.setVisibility(VISIBLE);
                } else {
                    emptyStateTitleTextView.setVisibility(GONE);
                }
                // A null listener leaves the earlier listener on btnRefresh, unlike ERROR and
                // CUSTOM, which overwrite it with null.
                if (btnRefresh != null && onClickListener != null) {
                    btnRefresh.setOnClickListener(onClickListener);
                }
                setContentVisibility(false, viewIds);
                break;
            case ERROR:
                hideLoadingView();
                hideEmptyView();
                hideCustomView();
                setErrorView();
                // Set unconditionally, so a null drawable, title, reason or listener clears what
                // an earlier error showed.
                errorStateImageView.setImageDrawable(retryDrawable);
                errorStateTitleTextView.setText(title);
                errorStateContentTextView.setText(reason);
                errorViewLinearLayout.setOnClickListener(onClickListener);
                setContentVisibility(false, viewIds);
                break;
            case CUSTOM:
                hideLoadingView();
                hideErrorView();
                hideEmptyView();
                setCustomView();
                if (emptyRefreshImageView != null) {
                    emptyRefreshImageView.setOnClickListener(onClickListener);
                }
                setContentVisibility(false, viewIds);
                break;
            default:
                break;
        }
    }


    /**
     * setLoading Style
     */
    private void setLoadingView() {
        // The first call inflates and adds the overlay; later calls only make it visible again.
        if (loadingStateRelativeLayout == null) {
            view = this.inflater.inflate(progressLoadingView, null);
            loadingStateRelativeLayout = (RelativeLayout) view.findViewById(R.id.loadingStateRelativeLayout);
            loadingStateRelativeLayout.setTag(TAG_LOADING);

            // The rotation starts only here, at first inflation, and only when loadingStateDotPlay
            // is true; later calls do not restart it.
            progressRoateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotation);
            ivLoading = view.findViewById(R.id.ivLoading);
            if (ivLoading != null) {
                if (loadingStateDotPlay) {
                    ivLoading.setVisibility(VISIBLE);
                    ivLoading.startAnimation(progressRoateAnimation);
                } else {
                    ivLoading.setVisibility(GONE);
                }
            }
            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingStateRelativeLayout, layoutParams);
        } else {
            loadingStateRelativeLayout.setVisibility(View.VISIBLE);
        }
        // Set on every showing, as hiding puts the original background back. A colour of 0 means
        // no override, so a fully transparent colour cannot be used as a state background.
        if (loadingStateBackgroundColor != 0) {
            this.setBackgroundColor(loadingStateBackgroundColor);
        }
    }

    /**
     * Has an effect only after the loading overlay has been inflated by a first showLoading and
     * ivLoading is an XImageView; before that, ivLoading is null. colorId is a colour resource id
     * resolved through XVUtils.getColor.
     */
    public void setLoadingViewTint(int colorId) {
        if (ivLoading instanceof XImageView) {
            ((XImageView) ivLoading).setFixedColor(XVUtils.getColor(colorId));
        }
    }

    /**
     * set Empty Style
     */
    private void setEmptyView() {
        // Lazy inflation as in setLoadingView; ivEmpty, the title view and btnRefresh are captured
        // once here for switchState to fill on every EMPTY call.
        if (lytEmpty == null) {
            view = this.inflater.inflate(progressEmptyView, null);
            lytEmpty = (RelativeLayout) view.findViewById(R.id.lytEmpty);
            lytEmpty.setTag(TAG_EMPTY);
            ivEmpty = (ImageView) view.findViewById(R.id.ivEmpty);
            emptyStateTitleTextView = (TextView) view.findViewById(R.id.tvEmpty);
            btnRefresh = view.findViewById(R.id.btnRefresh);


            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(lytEmpty, layoutParams);
        } else {
            lytEmpty.setVisibility(VISIBLE);
        }
        // A colour of 0 means no override, as for the loading state.
        if (emptyStateBackgroundColor != 0) {
            this.setBackgroundColor(emptyStateBackgroundColor);
        }
    }

    /**
     * set Custom Style
     */
    private void setCustomView() {
        // customStateView is created in init, so no null check or inflation is needed here.
        customStateView.setVisibility(VISIBLE);
    }

    /**
     * Does nothing until a first error state has inflated the error layout and found
     * tvNetworkOffline.
     */
    public void showOrHideOff(boolean isOffline) {
        if (errorNetOffTextView != null) {
            errorNetOffTextView.setVisibility(GONE);
        }
    }


    /**
     * set Error Style
     */
    private void setErrorView() {
        // Text colours are applied only here, on first inflation, so the attribute colours are
        // fixed from then on.
        if (errorStateRelativeLayout == null) {
            view = this.inflater.inflate(progressErrorView, null);
            errorStateRelativeLayout = (RelativeLayout) view.findViewById(R.id.errorStateRelativeLayout);
            errorStateRelativeLayout.setTag(TAG_ERROR);
            errorViewLinearLayout = (LinearLayout) view.findViewById(R.id.errorViewLinearLayout);
            errorStateImageView = (ImageView) view.findViewById(R.id.errorStateImageView);
            errorStateTitleTextView = (TextView) view.findViewById(R.id.errorStateTitleTextView);
            errorStateContentTextView = (TextView) view.findViewById(R.id.errorStateContentTextView);
            errorNetOffTextView = (TextView) view.findViewById(R.id.tvNetworkOffline);
            // 设置字体颜色
            errorStateTitleTextView.setTextColor(errorStateTitleTextColor);
            errorStateContentTextView.setTextColor(errorStateContentTextColor);

            layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(errorStateRelativeLayout, layoutParams);

        } else {
            errorStateRelativeLayout.setVisibility(VISIBLE);
        }
        if (errorStateBackgroundColor != 0) {
            this.setBackgroundColor(errorStateBackgroundColor);
        }
    }


    /**
     * setContent show or hide
     */
    private void setContentVisibility(boolean isShow, List<Integer> viewIds) {
        // viewIds must be non-null; the show methods without a list pass an empty one. For
        // example, LOADING with [R.id.toolbar] hides every content view except the one with that
        // id, which keeps whatever visibility it had.
        for (View view : contentViews) {
            // getId is boxed to Integer for the lookup; a view with no id has View.NO_ID and
            // matches only if that value is in the list.
            if (!viewIds.contains(view.getId())) {
                view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The background is restored only if this state applied its own colour, which mirrors the
     * nonzero check in setLoadingView.
     */
    private void hideLoadingView() {
        if (loadingStateRelativeLayout != null) {
            loadingStateRelativeLayout.setVisibility(View.GONE);
            if (loadingStateBackgroundColor != 0) {
                this.setBackground(currentBackground);
            }
        }
    }

    private void hideEmptyView() {
        if (lytEmpty != null) {
            lytEmpty.setVisibility(View.GONE);
            if (emptyStateBackgroundColor != 0) {
                this.setBackground(currentBackground);
            }
        }
    }

    /**
     * The custom state never changes the background, so hiding it has nothing to restore.
     */
    private void hideCustomView() {
        if (customStateView!= null) {
            customStateView.setVisibility(View.GONE);
        }
    }

    private void hideErrorView() {
        if (errorStateRelativeLayout != null) {
            errorStateRelativeLayout.setVisibility(View.GONE);
            if (errorStateBackgroundColor != 0) {
                this.setBackground(currentBackground);
            }
        }
    }
}
