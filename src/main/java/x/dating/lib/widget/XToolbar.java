/*
 * A full-size FrameLayout toolbar with a title and two buttons whose clicks go to an OnButtonClick
 * listener. The constructor order matters. RInject first supplies lytXToolbar, then that layout is
 * inflated into this view, and only then does XInject bind tvTitle and the @XClick handler to the
 * inflated children.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import x.dating.lib.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class XToolbar extends FrameLayout {
    public interface OnButtonClick {
        void onCancelClick();
        void onSaveClick();
    }
    private OnButtonClick onButtonClick;

    public void setOnButtonClick(OnButtonClick listener) {
        this.onButtonClick = listener;
    }

    private Context mContext;
    @XView
    private TextView tvTitle;
    @XResource
    private int lytXToolbar;

    public XToolbar(Context context) {
        this(context, null, -1);
    }

    public XToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public XToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // This must run before inflate, because lytXToolbar is read there.
        RInject.getInstance().inject(this);

        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        LayoutInflater.from(mContext).inflate(lytXToolbar, this);
        // This runs after inflate, so the views it binds exist as children.
        XInject.getInstance().inject(this, this);
    }

    public void setTitle(int id) {
        tvTitle.setText(id);
    }
    public void setTitle(String title) {
        tvTitle.setText(title);
    }


    @XClick(ids = {"btnCancel", "btnSave"})
    public void onClick(View view) {
        // Repeated fast clicks and clicks with no listener set are ignored.
        if (XVUtils.isFastClick() || onButtonClick == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btnCancel) {
            onButtonClick.onCancelClick();
        } else if (id == R.id.btnSave) {
            onButtonClick.onSaveClick();
        }
    }
}
