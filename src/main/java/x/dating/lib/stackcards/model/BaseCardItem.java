package x.dating.lib.stackcards.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片数据项。StackCardsView 用 dismissDir 和 fastDismissAllowed 决定手指能否把卡片划走。
 */
public abstract class BaseCardItem {

    protected Context mContext;

    /**
     * 卡片在列表中的位置
     */
    protected int index;

    /**
     * Directions (StackCardsView.SWIPE_LEFT/RIGHT/UP/DOWN, OR-ed together) in which a drag may
     * dismiss this card. 0 means the card always springs back when dragged.
     */
    public int dismissDir;

    /**
     * Whether a fling may dismiss this card before it has been dragged the full distance.
     */
    public boolean fastDismissAllowed;

    public BaseCardItem() {
    }

    public BaseCardItem(Context context, int index) {
        this.mContext = context;
        this.index = index;
    }

    public abstract View getView(View convertView, ViewGroup parent);
}
