/*
 * Tracks which SlideLayouts are open so that opening one can close the others.
 */
package x.dating.lib.slidelayout;

import java.util.ArrayList;
import java.util.List;

/**
 * SlideLayout管理类
 *
 */
public class SlideManager {

    private List<SlideLayout> mSlides = new ArrayList<>();

    public void onChange(SlideLayout slideLayout, boolean open) {
        if (open) {
            mSlides.add(slideLayout);
        } else {
            mSlides.remove(slideLayout);
        }
    }

    public boolean closeAll(SlideLayout open) {
        if (mSlides.size() <= 0) {
            return false;
        }
        boolean hasClosed = false;
        for (int i = 0; i < mSlides.size(); i++) {
            SlideLayout sl = mSlides.get(i);
            if (sl != null && sl != open) {
                sl.close();
                mSlides.remove(sl);
                hasClosed = true;
                // Steps back because remove shifted the next layout into slot i.
                i--;
            }
        }
        return hasClosed;
    }
}
