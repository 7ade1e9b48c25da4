/*
 * A dialog fragment that shows three loader images lighting up in turn. Each image fades in over
 * 400 ms, and the end of each fade starts the next one. After the third fade, all images are
 * hidden and the handler restarts the first fade 100 ms later, so one cycle takes about 3 × 400 +
 * 100 = 1300 ms. The visibility flag changes only through setVisibility, and dismiss always allows
 * state loss.
 */
package com.alvonia.wovo.customviews;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.alvonia.wovo.R;

public class CustomProgress extends DialogFragment {
    ImageView loaderOne, loaderTwo, loaderThree;
    int position = 0;
    LinearLayout layout;
    Handler handler;
    Runnable r;
    /**
     * Changed only by setVisibility. Showing or dismissing the dialog in this class does not touch
     * it.
     */
    private boolean isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linear_progress, container);
        loaderOne = (ImageView) view.findViewById(R.id.loderOne);
        loaderTwo = (ImageView) view.findViewById(R.id.loaderTwo);
        loaderThree = (ImageView) view.findViewById(R.id.loaderThree);
        layout=(LinearLayout) view.findViewById(R.id.linearProgress);
        // The back key and touches outside the dialog can cancel it. The transparent window
        // background leaves only the inflated layout visible.
        getDialog().setCancelable(true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    public boolean isShowing() {
        return isVisible;
    }

    public void setVisibility(boolean isVisible) {
        this.isVisible = isVisible;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has assigned the three image fields that the animation
        // listeners use.
        changeImageSlider();
    }

    private void changeImageSlider() {
        // A fade from fully transparent to fully opaque. fillAfter keeps the image opaque after
        // the fade ends, until clearAnimation is called.
        final Animation animation1 = new AlphaAnimation(0f, 1f);
        animation1.setDuration(400);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setRepeatMode(Animation.RESTART);
        animation1.setFillAfter(true);

        final Animation animation2 = new AlphaAnimation(0f, 1f);
        animation2.setDuration(400);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setRepeatMode(Animation.RESTART);
        animation2.setFillAfter(true);

        final Animation animation3 = new AlphaAnimation(0f, 1f);
        animation3.setDuration(400);
        animation3.setInterpolator(new LinearInterpolator());
        animation3.setRepeatMode(Animation.RESTART);
        animation3.setFillAfter(true);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // At the start of each cycle only the first image is visible, which resets
                // whatever the previous cycle left showing.
                loaderOne.setVisibility(View.VISIBLE);
                loaderTwo.setVisibility(View.INVISIBLE);
                loaderThree.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loaderOne.clearAnimation();
                loaderTwo.startAnimation(animation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loaderTwo.clearAnimation();
                loaderThree.startAnimation(animation3);
                // Made visible explicitly because clearAnimation drops the fill-after opacity,
                // which keeps the second image showing while the third fades in.
                loaderTwo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loaderThree.clearAnimation();
                loaderOne.setVisibility(View.INVISIBLE);
                loaderTwo.setVisibility(View.INVISIBLE);
                loaderThree.setVisibility(View.INVISIBLE);
                // A new Runnable is created each cycle, and r always refers to the most recent
                // one.
                r = new Runnable() {
                    @Override
                    public void run() {
                        loaderOne.startAnimation(animation1);
                    }
                };
                // handler is assigned before the first animation starts, so it is non-null by the
                // time any third fade ends.
                handler.postDelayed(r, 100);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        handler = new Handler();
        loaderOne.startAnimation(animation1);
    }

    @Override
    public void dismiss() {
        // Uses dismissAllowingStateLoss, so dismissing after the host has saved its state does not
        // throw.
        dismissAllowingStateLoss();
    }
}
