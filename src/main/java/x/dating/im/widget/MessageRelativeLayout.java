/*
 * Tracks the soft keyboard from changes in layout height. onLayout keeps the largest bottom seen
 * so far as the full height, treats a smaller bottom as keyboard shown and an equal one as
 * keyboard hidden. The result drives a keyboard flag and a scroll-to-bottom flag. A ListView must
 * be set before the first layout with the keyboard open, because its item count is read then.
 */
package x.dating.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MessageRelativeLayout extends RelativeLayout {

    private int mHeight;
    private boolean mHasInit = false;//初始化判断
    private boolean mHasKeyboard = false;//是否有软键盘
    private boolean isNeedToScrollBottom = false;
    private ListView listView;

    public MessageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //第一次初始化
        if (!mHasInit) {
            this.mHasInit = true;
            this.mHeight = bottom;
        } else {
            // The stored height only grows: a later layout with bottom 1800 after 1000 makes 1800
            // the full height.
            this.mHeight = (mHeight < bottom) ? bottom : mHeight;
        }

        //键盘弹出
        if (mHasInit && this.mHeight > bottom) {
            this.mHasKeyboard = true;
            this.isNeedToScrollBottom = true;
        }

        //键盘关闭
        if (mHeight == bottom) {
            mHasKeyboard = false;
            this.isNeedToScrollBottom = false;
        }

        //连续弹出软键盘问题
        if (mHasInit && mHasKeyboard && mHeight == bottom) {
            mHasKeyboard = false;
        }

        //键盘弹出且列表多于一条时清除滚动标记
        if (mHasKeyboard && isNeedToScrollBottom && listView.getCount() > 1) {
            isNeedToScrollBottom = false;
        }
    }

    public void setNeedToScrollBotom(boolean needToScrollBotom) {
        isNeedToScrollBottom = needToScrollBotom;
    }
}
