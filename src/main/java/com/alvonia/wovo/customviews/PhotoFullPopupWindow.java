/*
 * Shows a full-screen popup in one of two modes, chosen by which constructor is called: a zoomable
 * image viewer or a YouTube player. Image mode uses the supplied bitmap directly or loads imageUrl
 * with Glide, and either way paints a blurred 50×50 copy of the image behind the photo. Video mode
 * starts the player at a given second, records every reported playback second in a static field
 * that all instances share, and dismisses itself when a full-screen change arrives while the
 * player view is full screen. Every dismiss() call runs onDismiss, which releases the player when
 * one exists.
 */
package com.alvonia.wovo.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.BroadcastFragment;
import com.alvonia.wovo.util.Constants;

public class PhotoFullPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {


    private static PhotoFullPopupWindow instance;

    /**
     * Last playback second reported by any video popup. It is static, so it outlives the popup and
     * can still be read through getCurrVideoSecond after dismissal.
     */
    private static float currSecond;

    Context mContext;
    PhotoView photoView;
    ProgressBar loading;
    ViewGroup parent;
    View view;
    /**
     * Set only by the video constructor and stays null in image mode, which is why onDismiss
     * checks it.
     */
    YouTubePlayerView youTubePlayerView;

    /**
     * Image mode: the popup fills the screen, takes focus, and closes on outside touches or the
     * close button.
     */
    public PhotoFullPopupWindow(final Context ctx,int layout, View anchor, final String imageUrl, Bitmap bitmap) {
        super(LayoutInflater.from(ctx).inflate(R.layout.image_item_messageview, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setElevation(5.0f);

        mContext = ctx;
        view = getContentView();

        final ImageButton closeButton = view.findViewById(R.id.ib_close);
        this.setOutsideTouchable(true);
        // Being focusable lets the popup receive key input, such as the back key, instead of the
        // window underneath.
        this.setFocusable(true);

        // Close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the popup window
                PhotoFullPopupWindow.this.dismiss();
            }
        });
        photoView = view.findViewById(R.id.image);
        loading = view.findViewById(R.id.loading);

        // Lets the user zoom up to six times the fitted size.
        photoView.setMaximumScale(6);

        // The photo's direct parent holds the blurred backdrop; onPalette paints one level higher.
        parent = (ViewGroup) photoView.getParent();

        if (bitmap != null) {
            loading.setVisibility(View.GONE);
            // The copy is forced to 50×50 whatever the aspect ratio, so a 1080×1920 image is
            // squeezed to a square. Blurring it stays cheap, and the result is stretched to fill
            // the parent when drawn as a background.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
            parent.setBackground(new BitmapDrawable(mContext.getResources(), Constants.fastblur(bitmap2)));
            photoView.setImageBitmap(bitmap);
        }else {
            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);

            // The spinner stays visible and indeterminate until one of the listener callbacks
            // below runs.
            Glide.with(ctx)
                    .asBitmap()
                    .load(imageUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the spinner stops animating and gets a light grey
                            // background but stays visible. Returning false leaves Glide's own
                            // failure handling for the target in place.
                            loading.setIndeterminate(false);
                            loading.setBackgroundColor(Color.LTGRAY);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // Same 50×50 blur as the bitmap branch, built from the downloaded
                            // image.
                            Bitmap bitmap = Bitmap.createScaledBitmap(resource, 50, 50, true);
                            parent.setBackground(new BitmapDrawable(mContext.getResources(), Constants.fastblur(bitmap)));
                            photoView.setImageBitmap(resource);
                            loading.setVisibility(View.GONE);
                            // Returning false lets Glide also deliver the resource to the
                            // photoView target, so the image is set a second time by Glide itself.
                            return false;
                        }
                    })
                    .into(photoView);

            // Only this URL branch calls showAtLocation inside the constructor.
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Colours the photo's grandparent with the palette's dark vibrant swatch, using grey when that
     * swatch is absent. A null palette changes nothing.
     */
    public void onPalette(Palette palette) {
        if (null != palette) {
            ViewGroup parent = (ViewGroup)photoView.getParent().getParent();
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. With the sticky flag,
     * a swipe brings the bars back only for a short time.
     */
    public void fullScreenImmersive(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(uiOptions);
    }

    /**
     * A null window is ignored.
     */
    public void fullScreenImmersive(Window window) {
        if (window != null) {
            fullScreenImmersive(window.getDecorView());
        }
    }


    /**
     * Releases the video mode's player once the popup is gone, however it was dismissed.
     */
    @Override
    public void onDismiss() {
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
        }
    }

    /**
     * This class registers no dismiss listener, so this override is what makes onDismiss run after
     * each dismiss() call, including the ones from the close button and the full-screen callbacks.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        onDismiss();
    }

    /**
     * Video mode: imageUrl is passed to the player as the video to load, and time is the start
     * position in seconds.
     */
    public PhotoFullPopupWindow(final Context ctx, int layout, View anchor, final String imageUrl, Bitmap bitmap, float time) {
        super(LayoutInflater.from(ctx).inflate(R.layout.fullscreen_video_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContext = ctx;
        view = getContentView();

        PhotoFullPopupWindow.this.setFocusable(false);

        // An empty ColorDrawable gives the popup window a transparent background.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);

        youTubePlayerView = view.findViewById(R.id.youtubePLayerview);

        parent = (ViewGroup) youTubePlayerView.getParent();

        // The listener is attached once the player view has initialized. Loading and the other
        // listeners wait for onReady, so nothing is sent to the player before it can accept it.
        youTubePlayerView.initialize(initializedYouTubePlayer -> initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady() {
                // Starts playback at time seconds, for example 42.5 begins 42.5 s into the video.
                initializedYouTubePlayer.loadVideo(imageUrl, time);
                setFullScreenListener(initializedYouTubePlayer);
                setPLayBackListener(initializedYouTubePlayer);
            }

            private void setFullScreenListener(YouTubePlayer initializedYouTubePlayer) {
                youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                    @Override
                    public void onYouTubePlayerEnterFullScreen() {
                        // Both callbacks do the same thing, and only while the view reports full
                        // screen: lock the activity to portrait, clear
                        // BroadcastFragment.app_in_fullscreen, then dismiss, which also releases
                        // the player. Casting ctx requires the popup to have been built with an
                        // Activity.
                        if (youTubePlayerView.isFullScreen() == true) {

                            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            BroadcastFragment.app_in_fullscreen = false;
                            dismiss();
                        }

                    }

                    @Override
                    public void onYouTubePlayerExitFullScreen() {
                        if (youTubePlayerView.isFullScreen() == true) {
                            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            BroadcastFragment.app_in_fullscreen = false;
                            dismiss();

                        }
                    }
                });
            }
        }), true);
        // The popup is shown while not focusable and the immersive flags are applied to its
        // content view. Only after that is it made focusable, and each focus change is pushed to
        // the live window with update().
        PhotoFullPopupWindow.this.setFocusable(false);
        PhotoFullPopupWindow.this.update();
        PhotoFullPopupWindow.this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        fullScreenImmersive(PhotoFullPopupWindow.this.getContentView());

        PhotoFullPopupWindow.this.setFocusable(true);
        PhotoFullPopupWindow.this.update();
    }

    /**
     * Copies every playback second the player reports into the shared static currSecond.
     */
    private void setPLayBackListener(YouTubePlayer initializedYouTubePlayer) {
        initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onCurrentSecond(float second) {
                super.onCurrentSecond(second);
                currSecond = second;
            }
        });
    }

    /**
     * Returns the most recent second stored by any player, or 0 if none has reported since the
     * class was loaded.
     */
    public static float getCurrVideoSecond(){
        return currSecond;
    }


}
