/*
 * Holds shared default sizes for stack cards (width, height and maximum operate icon size),
 * computed once from screen size and dimension resources when the lazily created singleton is
 * first requested. Setters change the values seen by every later caller.
 */
package x.dating.lib.stackcards;

import x.dating.lib.R;
import x.dating.lib.utils.XVUtils;

/**
 * 基础卡片配置
 */
public class StackCardConfig {

    /**
     * 单例
     */
    private static volatile StackCardConfig mInstance;

    /**
     * 默认卡片宽度
     */
    private int defaultItemWidth;

    /**
     * 默认卡片高度
     */
    private int defaultItemHeight;

    /**
     * 操作图标最大尺寸
     */
    private int operateIconMaxSize;

    private StackCardConfig() {
        // Screen width minus the margin on both sides; e.g. a 1080 screen with a 16 margin gives
        // 1048.
        defaultItemWidth = XVUtils.getScreenWidth() - XVUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin) * 2;
        // Two and a half toolbar heights are truncated to int before being subtracted.
        defaultItemHeight = XVUtils.getScreenHeight() -
                (int) (XVUtils.getDimensionPixelSize(R.dimen.toolbar_min_height) * 2.5) -
                XVUtils.getDimensionPixelSize(R.dimen.stack_cards_default_margin) -
                XVUtils.getDimensionPixelSize(R.dimen.page_title_space);
        operateIconMaxSize = 233;
    }

    public static StackCardConfig getInstance() {
        if (mInstance == null) {
            synchronized (StackCardConfig.class) {
                // Rechecked under the lock so a thread that waited here does not build a second
                // instance.
                if (mInstance == null) {
                    mInstance = new StackCardConfig();
                }
            }
        }
        return mInstance;
    }

    public int getDefaultItemWidth() {
        return defaultItemWidth;
    }

    public void setDefaultItemWidth(int defaultItemWidth) {
        this.defaultItemWidth = defaultItemWidth;
    }

    public int getDefaultItemHeight() {
        return defaultItemHeight;
    }

    public void setDefaultItemHeight(int defaultItemHeight) {
        this.defaultItemHeight = defaultItemHeight;
    }

    public int getOperateIconMaxSize() {
        return operateIconMaxSize;
    }

    public void setOperateIconMaxSize(int operateIconMaxSize) {
        this.operateIconMaxSize = operateIconMaxSize;
    }
}
