/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView from the PhotoView library
 * (com.github.chrisbanes:PhotoView), which is not served on Maven Central. A plain ImageView with
 * the members the app calls; pinch zoom is not provided, the maximum scale is only kept.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private float mMaximumScale = 3.0f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stored here; the library also checks it against the other zoom levels and throws.
     */
    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
    }
}
