/*
 * Shows a list of company posts in a RecyclerView, with one row layout for video posts and another
 * for posts with text and an optional teaser image. getItemViewType picks the row kind from each
 * post's video flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands
 * the post to that holder's setDataForRow. Video rows show a thumbnail first and build an embedded
 * YouTube player only when play is tapped. That player can go fullscreen in a popup, which
 * switches the activity to landscape and immersive mode and restores both on dismiss. Attach and
 * detach callbacks add and remove the player listeners as rows scroll in and out.
 */
package com.alvonia.wovo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pierfrancescosoffritti.youtubeplayer.player.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.youtubeplayer.player.YouTubePlayerView;
import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.BroadcastFragment;
import com.alvonia.wovo.activities.HomeActivity;
import com.alvonia.wovo.customviews.PhotoFullPopupWindow;
import com.alvonia.wovo.model.CompanyPostModel;

import java.util.ArrayList;

public class BroadcastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Posts in display order; may be null, which getItemCount treats as an empty list.
     */
    private ArrayList<CompanyPostModel> broadcastList;
    /**
     * View type for rows that are not videos; it must differ from VideoViewHolder so
     * onCreateViewHolder can tell the two layouts apart.
     */
    private static final int FOOTER_VIEW = 1;
    ViewGroup parent;
    /**
     * Receives taps on non-video rows, together with the tapped post.
     */
    private BroadcastFragment.BroadcastClickListener broadcastClickListener;
    private boolean loadCompleted = false;
    /**
     * Used to load images. Video rows cast it to Activity and HomeActivity to change orientation
     * and window flags, so it must be a HomeActivity for fullscreen to work.
     */
    private Context context;
    private boolean isSearch;

    public BroadcastAdapter(ArrayList<CompanyPostModel> broadcast_list,
                            BroadcastFragment.BroadcastClickListener broadcastClickListener,
                            final Activity context,
                            BroadcastFragment fragment) {
        // The caller's list is kept by reference, not copied.
        this.broadcastList = broadcast_list;
        this.broadcastClickListener = broadcastClickListener;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Swaps in a new list, possibly null, and rebinds every row; notifyDataSetChanged makes the
     * RecyclerView ask again for the count, the view types and each row's data.
     */
    public void updateList(ArrayList<CompanyPostModel> newTodayPostsList, boolean isSearch) {
        try {
            this.isSearch = isSearch;
            this.broadcastList = newTodayPostsList;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.parent = parent;
        View view;
        // getItemViewType returns only VideoViewHolder or FOOTER_VIEW, so one of these two
        // branches always runs.
        if (viewType == VideoViewHolder) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_list, parent, false);
            return new BroadcastVideoViewHolder(view);
        } else if (viewType == FOOTER_VIEW) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.broadcast_list_item, parent, false);
            return new BroadcastViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The holder's class decides which setDataForRow runs; any exception while binding is
            // printed and ends that bind.
            if (holder instanceof BroadcastViewHolder) {
                ((BroadcastViewHolder) holder).setDataForRow(broadcastList.get(position));
            } else if (holder instanceof BroadcastVideoViewHolder) {
                ((BroadcastVideoViewHolder) holder).setDataForRow(broadcastList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Lets the adapter be created before any posts arrive.
        if (broadcastList == null) {
            return 0;
        }
        return broadcastList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for positions below getItemCount, so the list is not null here.
        if (broadcastList.get(position).isVideo()) {
            return VideoViewHolder;
        }
        return FOOTER_VIEW;
    }

    /**
     * View type for video posts; 100 only has to differ from FOOTER_VIEW.
     */
    final static int VideoViewHolder = 100;

    public class BroadcastViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTv;
        TextView dayTv, broadcastTitle;
        String teaserImageUrl;

        public BroadcastViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.news_letter_row_image);
            dayTv = (TextView) itemView.findViewById(R.id.news_letter_day_name);
            titleTv = (TextView) itemView.findViewById(R.id.news_letter_title);
        }

        /**
         * Fills the row from one post; because holders are recycled, every bind sets the texts and
         * the click listener again so they refer to this post.
         */
        public void setDataForRow(CompanyPostModel broadcast) {
            dayTv.setText(broadcast.getAge());
            titleTv.setText(broadcast.getPostContent());
            // With no teaser URL no load starts, and the image view is left as it was.
            if (broadcast.getTeaserImageUrl() != null) {
                // A spinning progress drawable stands in while Glide loads the image, and
                // green_tint is shown if the load fails; DiskCacheStrategy.ALL keeps both the
                // downloaded and the decoded image on disk.
                CircularProgressDrawable drawable = new CircularProgressDrawable(context);
                drawable.setStrokeWidth(5f);
                drawable.setCenterRadius(30f);
                drawable.start();
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(drawable);
                requestOptions.error(R.drawable.green_tint);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(broadcast.getTeaserImageUrl()).into(imageView);
            }

            // A new listener on each bind captures this row's post, so a recycled row reports the
            // post it now shows.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            broadcastClickListener.onBroadcastClicked(broadcast);
                        }
                    }
            );
        }
    }

    public void onBackPressed() {
    }

    public void exitFullScreen() {
    }

    private class BroadcastVideoWebView extends RecyclerView.ViewHolder {
        public BroadcastVideoWebView(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shared by all video rows: holds the popup from the latest fullscreen entry, or null after a
     * video row is detached.
     */
    PhotoFullPopupWindow photoFullPopupWindow;
    /**
     * Scratch buffer that every video row reuses to read the display width.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Its app_in_fullscreen flag is set while a video plays in the fullscreen popup and cleared
     * when fullscreen ends.
     */
    BroadcastFragment fragment;

    private class BroadcastVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView textviewTitle;
        private ImageView imageViewItem;
        private ImageView btnPlay;
        private YouTubePlayerView youTubePlayerView;
        protected FrameLayout mFullscreenContainer;
        private View mCustomView;
        private int mOriginalOrientation;
        YouTubePlayerFullScreenListener youTubePlayerFullScreenListener;
        private AbstractYouTubePlayerListener abstractYouTubePlayerListener;
        private YouTubePlayer initializedYouTubePlayer;
        /**
         * Last playback second reported by the inline player; used as the start point of the
         * fullscreen popup.
         */
        float currTime;


        public BroadcastVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            textviewTitle = itemView.findViewById(R.id.textViewTitle);
            imageViewItem = itemView.findViewById(R.id.imageViewItem);
            youTubePlayerView = itemView.findViewById(R.id.youtube_view);
            btnPlay = itemView.findViewById(R.id.btnPlay);
            youTubePlayerFullScreenListener = null;
        }

        /**
         * Resets the row to its thumbnail state on each bind, so a recycled row that was playing
         * shows the thumbnail and play button again with the player hidden.
         */
        public void setDataForRow(CompanyPostModel companyPostModel) {
            textviewTitle.setText(companyPostModel.getPostContent());
            youTubePlayerView.setVisibility(View.VISIBLE);
            // The item view's context is cast to Activity to read the screen size. The thumbnail
            // targets the display width less 36 pixels, so a 1080-pixel-wide screen gives a width
            // of 1044.
            Display display = ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Loads getTeaserImages() when it is not null, otherwise a YouTube thumbnail URL built
            // from the video id.
            Glide.with(itemView.getContext())
                    .load(companyPostModel.getTeaserImages() == null ? "https://img.youtube.com/vi/" + companyPostModel.getVideoId() + "/0.jpg" : companyPostModel.getTeaserImages())
                    .apply(new RequestOptions().override(width - 36, 0)).into(imageViewItem);
            imageViewItem.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.VISIBLE);
            youTubePlayerView.setVisibility(View.GONE);
            btnPlay.setOnClickListener(
                    v -> {
                        imageViewItem.setVisibility(View.GONE);
                        youTubePlayerView.setVisibility(View.VISIBLE);
                        btnPlay.setVisibility(View.GONE);
                        YouTubePlayerInitListener initListener = new YouTubePlayerInitListener() {
                            @Override
                            public void onInitSuccess(@NonNull YouTubePlayer youTubePlayer) {
                                // Stored so removeListeners and restoreListeners can reach the
                                // player later.
                                initializedYouTubePlayer = youTubePlayer;
                                abstractYouTubePlayerListener =
                                        new AbstractYouTubePlayerListener() {
                                            @Override
                                            public void onReady() {
                                                super.onReady();
                                                // Starts the video at second 0 and only then
                                                // registers the fullscreen listener, so fullscreen
                                                // handling is added only once a video has loaded.
                                                youTubePlayer.loadVideo(companyPostModel.getVideoId(), 0);
                                                setfullScreenListener(youTubePlayer);
                                            }

                                            @Override
                                            public void onCurrentSecond(float second) {
                                                super.onCurrentSecond(second);
                                                // Updated on every reported second so that entering
                                                // fullscreen can resume at the same point.
                                                currTime = second;
                                            }
                                        };
                                youTubePlayer.addListener(abstractYouTubePlayerListener);
                            }

                            // The fullscreen listener is also kept in a field so it can be removed
                            // on detach and added again on attach.
                            private void setfullScreenListener(YouTubePlayer initializedYouTubePlayer) {
                                youTubePlayerFullScreenListener = new YouTubePlayerFullScreenListener() {
                                    @Override
                                    public void onYouTubePlayerEnterFullScreen() {
                                        // enter fullscreen: play the video in a popup window
                                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                        // Saved before the immersive flags are applied so the
                                        // dismiss handler can restore the exact previous system UI
                                        // state.
                                        final int systUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
                                        ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                        // The inline player is paused because playback continues
                                        // in the popup, which starts from currTime.
                                        initializedYouTubePlayer.pause();
                                        ((HomeActivity) context).getWindow().setFlags(
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        // The popup gets the player view, the video id and the
                                        // current second. Its dismiss handler reverses the entry
                                        // steps: portrait orientation, inline playback resumed,
                                        // fullscreen flag cleared and saved system UI restored.
                                        photoFullPopupWindow = new PhotoFullPopupWindow(context, R.layout.fullscreen_video_layout, youTubePlayerView, companyPostModel.getVideoId(), null, currTime);
                                        photoFullPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                //exitFullScreen
                                                fragment.app_in_fullscreen = false;
                                                youTubePlayerView.exitFullScreen();
                                                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                initializedYouTubePlayer.play();
                                                // Resumes inline at the second returned by
                                                // PhotoFullPopupWindow.getCurrVideoSecond().
                                                initializedYouTubePlayer.seekTo(PhotoFullPopupWindow.getCurrVideoSecond());
                                                ((HomeActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                ((HomeActivity) context).getWindow().getDecorView().setSystemUiVisibility(systUiVisibility);
                                            }
                                        });
                                        // Set only after the popup and its dismiss handler exist.
                                        fragment.app_in_fullscreen = true;
                                    }

                                    // Only clears the fragment flag and returns to portrait;
                                    // window flags and system UI are restored by the popup's
                                    // dismiss handler.
                                    @Override
                                    public void onYouTubePlayerExitFullScreen() {
                                        //exitFullScreen
                                        fragment.app_in_fullscreen = false;
                                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }

                                };
                                youTubePlayerView.addFullScreenListener(youTubePlayerFullScreenListener);
                            }
                        };
                        youTubePlayerView.initialize(initListener, true);
                    }
            );
        }

        /**
         * Called when the row leaves the window. Each listener is removed only if it was created,
         * so for a row whose play button was never tapped this only clears the shared popup field.
         */
        public void removeListeners() {
            if (youTubePlayerView != null && youTubePlayerFullScreenListener != null) {
                youTubePlayerView.removeFullScreenListener(youTubePlayerFullScreenListener);
            }
            if (initializedYouTubePlayer != null && abstractYouTubePlayerListener != null) {
                initializedYouTubePlayer.removeListener(abstractYouTubePlayerListener);
            }
            if (photoFullPopupWindow != null) {
                photoFullPopupWindow = null;
            }
        }

        /**
         * Called when the row is attached again. It returns early unless the player view is
         * visible, which after a bind happens only once play has been tapped.
         */
        private void restoreListeners() {
            if (youTubePlayerView == null || youTubePlayerView.getVisibility() != View.VISIBLE) {
                return;
            }
            if (youTubePlayerFullScreenListener != null) {
                youTubePlayerView.addFullScreenListener(youTubePlayerFullScreenListener);
            }
            if (initializedYouTubePlayer != null && abstractYouTubePlayerListener != null) {
                initializedYouTubePlayer.addListener(abstractYouTubePlayerListener);
            }
        }
    }

    /**
     * Adds a video row's listeners back when it returns to the screen; other rows need nothing
     * here.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BroadcastVideoViewHolder) {
            ((BroadcastVideoViewHolder) holder).restoreListeners();
        }
    }

    /**
     * Called when a row scrolls off screen. Video rows drop their listeners here, and they are
     * re-added when a playing row is attached again or play is tapped.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof BroadcastVideoViewHolder) {
            ((BroadcastVideoViewHolder) holder).removeListeners();
        }
    }
}
