/*
 * Draws a pulse of expanding, fading circles centered on the view. While running, a posted
 * Runnable adds a Circle every mSpeed milliseconds. Each circle works out its radius and alpha
 * from its creation time, so onDraw only draws the list and drops circles older than mDuration.
 * Drawing keeps redrawing itself every 10 ms while any circle is left, so after stop the existing
 * circles finish growing, while stopImmediately clears them at once.
 */
package x.dating.swipe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiffuseView extends View {
    /**
     * 扩散一个圆圈所需的毫秒数
     */
    private long mDuration = 2*1000;
    /**
     * 扩散时间的间隔(隔多少时间出现下一个圆圈)
     */
    private int mSpeed = 500;
    /**
     * 初始半径
     */
    private float mInitialRadius;
    /**
     * 最大半径(你也可以用setMaxRadius(float)直接设置最大半径)
     */
    private float mMaxRadius;
    /**
     * 最大半径是不是直接被设置好了?<br />
     * 此变量在{@link #setMaxRadius(float)}中被设为<code>true</code>,
     * 为<code>true</code>时{@link #onSizeChanged(int, int, int, int)}不再重新计算<code>mMaxRadius</code>
     */
    private boolean mMaxRadiusSet;

    /**
     * Share of the smaller side used for the diameter when no max radius is set explicitly.
     */
    private float mMaxRadiusRate = 0.85f;

    private Paint mPaint;

    private Interpolator mInterpolator;

    /**
     * A ring whose state is only its creation time; radius and alpha are derived from elapsed time
     * on each draw.
     */
    private class Circle{
        private long mCreateTime;

        Circle(){
            mCreateTime = System.currentTimeMillis();
        }

        int getAlpha(){
            // Alpha drops as the radius moves from initial to max: with the linear interpolator, a
            // circle halfway out draws at 255 - 127.5, or 127.
            float percent = (getCurrentRadius() - mInitialRadius) / (mMaxRadius - mInitialRadius);
            return (int)(255 - mInterpolator.getInterpolation(percent) * 255);
        }

        float getCurrentRadius(){
            // Elapsed time as a share of mDuration: 1000 ms into the 2000 ms default gives 0.5, so
            // the radius is halfway between initial and max.
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f / mDuration;
            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }

    private List<Circle> mCircleList;

    public void setStyle(Paint.Style style){
        mPaint.setStyle(style);
    }

    public DiffuseView(Context context) {
        super(context);
        init();
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(!mMaxRadiusSet)
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2.0f;
    }

    /**
     * Takes effect only on the next size change, and never once setMaxRadius has been called.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        mMaxRadiusRate = maxRadiusRate;
    }

    private void init(){
        mCircleList = new ArrayList<Circle>();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mInterpolator = new LinearInterpolator();
    }

    public void setColor(int color){
        mPaint.setColor(color);
    }

    /**
     * Start the diffuse animation
     */
    public void start(){
        // The guard keeps a second start from posting another creation loop.
        if(!mIsRunning){
            mIsRunning = true;
            mCreateCircle.run();
        }
    }

    /**
     * Stop to create new circle, the previous circle still need to run.
     */
    public void stop(){
        // Ends the creation loop at its next run, but leaves the existing circles to finish.
        mIsRunning = false;
    }

    /**
     * 立即停止
     */
    public void stopImmediately(){
        mIsRunning = false;
        mCircleList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Circle> iterator = mCircleList.iterator();
        while(iterator.hasNext()){
            Circle circle = iterator.next();
            float radius = circle.getCurrentRadius();
            // A circle is drawn for mDuration milliseconds after creation and removed on the first
            // draw after that; with the defaults, up to four circles are on screen at once.
            if(System.currentTimeMillis() - circle.mCreateTime < mDuration){
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
            }else{
                iterator.remove();
            }
        }
        if(mCircleList.size() > 0){
            // Self-scheduled redraws every 10 ms keep the animation moving and end once the list
            // is empty.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius){
        this.mInitialRadius = radius;
    }

    /**
     * Set the animation duration
     * @param millis
     */
    public void setDuration(long millis){
        this.mDuration = millis;
    }

    public void setMaxRadius(float radius){
        this.mMaxRadius = radius;
        this.mMaxRadiusSet = true;
    }

    /**
     * Set the speed. It means how long between two circle.
     * @param millis
     */
    public void setSpeed(int millis){
        this.mSpeed = millis;
    }

    private boolean mIsRunning;

    private long mLastCreateTime;

    /**
     * Skips creation if less than mSpeed milliseconds have passed since the last circle, so start
     * does not stack circles faster than the interval.
     */
    private void newCircle(){
        long time = System.currentTimeMillis();
        if(time - mLastCreateTime < mSpeed){
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = time;
    }

    /**
     * Reschedules itself every mSpeed milliseconds only while running, so stop ends the loop after
     * at most one more post.
     */
    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if(mIsRunning){
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    /**
     * Set the interpolator. By default, it is a linear interpolator.
     * null if you want to use default.
     * @param interpolator
     */
    public void setInterpolator(Interpolator interpolator){
        this.mInterpolator = interpolator;
        if(mInterpolator == null){
            mInterpolator = new LinearInterpolator();
        }
    }
}
