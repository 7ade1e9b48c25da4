package com.alvonia.wovo.customviews;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapses a view to zero height and hides it ({@link #COLLAPSE}), or shows a hidden view and
 * grows it from zero height ({@link #EXPAND}). At the end the view gets back the layout height it
 * had before.
 */
public class MyCustomAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View mView;
    private final int mType;
    private final int mOriginalLayoutHeight;
    /**
     * Collapse: the height the view starts from. Expand: the height the view grows to; 0 or less
     * means the view's own measured height.
     */
    private int mHeight;
    private int mTargetHeight;

    public MyCustomAnimation(View view, int duration, int type) {
        setDuration(duration);
        mView = view;
        mType = type;
        // A view that has not been laid out, for example one that is GONE, reports 0 here. Expand
        // then measures it in initialize.
        mHeight = view.getHeight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Saved before expand sets the height to 0, so the end can restore MATCH_PARENT or
        // WRAP_CONTENT instead of a fixed pixel height.
        mOriginalLayoutHeight = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mType == EXPAND && layoutParams != null) {
            // The expanding view starts at zero height before it is made visible, so its first
            // frame is not drawn at full size.
            layoutParams.height = 0;
            view.setLayoutParams(layoutParams);
            view.setVisibility(View.VISIBLE);
        }
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // setHeight takes effect only if called before the animation is initialized; later calls
        // do not change the target.
        mTargetHeight = mHeight;
        if (mType == EXPAND && mTargetHeight <= 0) {
            // AT_MOST with the parent width lets the content wrap as it will in layout, and the
            // UNSPECIFIED height yields its full content height.
            int widthSpec = parentWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mTargetHeight = mView.getMeasuredHeight();
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (interpolatedTime < 1.0f) {
            if (mType == EXPAND) {
                layoutParams.height = (int) (mTargetHeight * interpolatedTime);
            } else {
                // Example: target 200 at time 0.25 gives 200 - 50 = 150 pixels.
                layoutParams.height = mTargetHeight - (int) (mTargetHeight * interpolatedTime);
            }
        } else {
            if (mType != EXPAND) {
                mView.setVisibility(View.GONE);
            }
            // Restoring the saved height after collapse means the view gets its old size back when
            // it is shown again.
            layoutParams.height = mOriginalLayoutHeight;
        }
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that this animation changes the view's bounds.
        return true;
    }
}
