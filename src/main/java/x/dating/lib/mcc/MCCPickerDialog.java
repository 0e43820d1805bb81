/*
 * Full-screen dialog for choosing a country calling code from the list MccDataManager provides.
 * The list is grouped under sticky headers by each entry's tag, and a side index bar scrolls to
 * the touched group while a tip view shows its letter. Resource ids and views are filled by the
 * injectors in onCreateView; the resource injection must run before the layout id is used, and
 * view injection after inflation. Tapping an entry dismisses the dialog and then passes the chosen
 * MCCBean to OnMccPickedListener, if one was set.
 */
package x.dating.lib.mcc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.mcc.adapter.MCCViewHolder;
import x.dating.lib.mcc.adapter.base.CommonBaseAdapter;
import x.dating.lib.mcc.adapter.interfaces.OnItemClickListener;
import x.dating.lib.mcc.groupindexlib.decoration.GroupHeaderItemDecoration;
import x.dating.lib.mcc.groupindexlib.listener.OnSideBarTouchListener;
import x.dating.lib.mcc.groupindexlib.weiget.SideBar;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

/**
 * <p>
 * 国家码选择器
 * </p>
 */

public class MCCPickerDialog extends DialogFragment {

    public static final String TAG = "MCCPickerDialog";
    public static final String ARG_TITLE = "arg_title";
    /**
     * Filled by RInject with a layout id, matched by field name; it stays 0 until injection runs.
     */
    @XResource
    private int dialogMccPicker;
    @XView
    private TextView tvTitle;
    @XView
    private TextView tvTips;
    @XView
    private RecyclerView mRecyclerView;
    @XView
    private SideBar mSideBarView;
    @XResource
    private int itemMcc;

    private OnMccPickedListener onPickedListener;
    private ArrayList<MCCBean> mccDataList = new ArrayList<>();
    private ArrayList<MCCBean> selectedMccList = new ArrayList<>();

    public MCCPickerDialog() {
    }

    public void setOnPickedListener(OnMccPickedListener onPickedListener) {
        this.onPickedListener = onPickedListener;
    }

    /**
     * Stores the title in the arguments so it survives recreation; onCreateView reads it back.
     */
    public static MCCPickerDialog newInstance(final String signTitle) {
        MCCPickerDialog fragment = new MCCPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, signTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the full-screen style before the dialog is created; setStyle has no effect once
        // it exists.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setDialogFullScreen();
        // Must precede inflate, since dialogMccPicker and itemMcc are 0 until this injects them.
        RInject.getInstance().inject(this);
        View view = inflater.inflate(dialogMccPicker, container, false);
        // Binds the annotated view fields from the inflated view; they are null before this line.
        XInject.getInstance().inject(this, view);
        if (getArguments() != null) {
            final String mTitle = getArguments().getString(ARG_TITLE);
            tvTitle.setText(mTitle);
        }
        initPickList();
        return view;
    }

    private void setDialogFullScreen() {
        int color = R.color.color_black;
        // Below API 23 the status bar is black; from 23 on it takes the toolbar color, with
        // light-icon mode taken from app_light_status_bar.
        if (Build.VERSION.SDK_INT >= 23) {
            color = R.color.theme_tool_bar_bg;
        }
        StatusBarCompat.setStatusBarColor(getDialog().getWindow(), XVUtils.getColor(color), XVUtils.getBoolean(R.bool.app_light_status_bar));
    }

    /**
     * 初始化国家码选择列表
     */
    private void initPickList() {
        mccDataList.clear();
        mccDataList.addAll(MccDataManager.getInstance().getDataList());
        selectedMccList.clear();
        selectedMccList.addAll(mccDataList);
        // Tags are collected in list order, so index i in tagList matches adapter position i for
        // the header decoration and side bar.
        List<String> tagList = new ArrayList<>(mccDataList.size());
        for (final MCCBean mccItem : mccDataList) {
            tagList.add(mccItem.getTag());
        }
        MccListAdapter mccListAdapter = new MccListAdapter(getContext(), mccDataList, false);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Entries tagged "#" come first in the data, so that group's header sits at the top.
        mRecyclerView.addItemDecoration(new GroupHeaderItemDecoration(getContext())
                .setTags(tagList).setGroupHeaderHeight(30)
                .setGroupHeaderLeftPadding(20));
        mRecyclerView.setAdapter(mccListAdapter);
        mccListAdapter.setOnItemClickListener(new OnItemClickListener<MCCBean>() {
            @Override
            public void onItemClick(@NonNull MCCViewHolder holder, MCCBean data, int position) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dismissAllowingStateLoss();
                if (onPickedListener != null) {
                    onPickedListener.onMccPicked(data);
                }
            }
        });
        initSlidBar(tagList, mLayoutManager);
    }

    private void initSlidBar(final List<String> tagList, final LinearLayoutManager mLayoutManager) {
        mSideBarView.setOnSideBarTouchListener(tagList, new OnSideBarTouchListener() {
            @Override
            public void onTouch(String text, int position) {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(text);
                // The up-arrow entry jumps to position 0, the start of the list.
                if ("↑".equals(text)) {
                    mLayoutManager.scrollToPositionWithOffset(0, 0);
                    return;
                }
                // A position of -1 means no matching group; the tip still shows but the list stays
                // put.
                if (position != -1) {
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }

            @Override
            public void onTouchEnd() {
                tvTips.setVisibility(View.GONE);
            }
        });
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(@NonNull final View view) {
        // Skips the dismissal when XVUtils.isFastClick() returns true.
        if (XVUtils.isFastClick()) {
            return;
        }
        dismissAllowingStateLoss();
    }


    //  ============================  MccListAdapter start  ============================
    public class MccListAdapter extends CommonBaseAdapter<MCCBean> {
        public MccListAdapter(Context context, List<MCCBean> mList, boolean useHeader) {
            super(context, mList, useHeader);
        }


        @Override
        protected void convert(MCCViewHolder holder, MCCBean item, int position) {
            holder.setDrawable(R.id.ivFlag, item.getFlag());
            holder.setText(R.id.tvTitle, "(" + item.getName() + ")");
            // The code is shown with a "+" prefix after StringUtils.fillStr with "0" and 3; the
            // name is wrapped in parentheses.
            holder.setText(R.id.tvCode, "+" + StringUtils.fillStr(item.getCode(), "0", 3));
        }

        @Override
        protected int getItemLayoutId() {
            return itemMcc;
        }
    }
    //  ============================  MccListAdapter end  ============================


}
