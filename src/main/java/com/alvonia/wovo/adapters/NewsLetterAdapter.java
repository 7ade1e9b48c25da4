/*
 * Shows company posts as RecyclerView rows followed by one footer row that requests the next page.
 * The single footer holder is kept in the shared field vh so that updateList can change its text
 * and spinner from outside the binding cycle. Tapping the footer while loadCompleted is false
 * shows the spinner and calls loadMoreNewsLetter on the listener, and the caller answers through
 * updateList: a null list in non-search mode marks the end, while a list replaces the data.
 * Tapping a row passes its post to onNewsLetterClicked.
 */
package com.alvonia.wovo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.NewsLetterFragment;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

public class NewsLetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the footer; rows use the default type 0 from super.getItemViewType, so the two
     * never clash.
     */
    private final static int FOOTER_VIEW = 1;
    /**
     * The one footer holder; onCreateViewHolder creates it on first use, and updateList changes
     * its views, so it is null until the footer has been created.
     */
    FooterViewHolder vh;
    private ArrayList<CompanyPostModel> newsLettersList;
    private NewsLetterFragment.NewsLetterClickListener newsLetterClickListener;
    private Context context;
    /**
     * Set to true when a null page arrives outside search; while true, footer taps do nothing, and
     * a later non-null page sets it back to false.
     */
    private boolean loadCompleted=false;
    private boolean isSearch;

    public NewsLetterAdapter(ArrayList<CompanyPostModel> list,
                             NewsLetterFragment.NewsLetterClickListener newsLetterClickListener, Activity act) {
        this.newsLettersList = list;
        this.newsLetterClickListener = newsLetterClickListener;
        context=act;
    }

    /**
     * Any exception is printed and swallowed, and the list is then left as it was. In search mode
     * the footer text and spinner are hidden and the list is replaced even when null, so
     * updateList(null, true) leaves getItemCount at 0.
     */
    public void updateList(ArrayList<CompanyPostModel> list, boolean isSearch) {
        try {
            this.isSearch=isSearch;
            if(isSearch){
                if(vh!=null){
                    vh.loadMoreTxt.setVisibility(View.GONE);
                    vh.progressBar.setVisibility(View.GONE);
                }
            }
            // A null page outside search means no more data: the footer text changes and the
            // method returns before the assignment, so the rows already shown stay.
            if(!isSearch && list==null){
                vh.loadMoreTxt.setText(ResourceUtility.getString("thatsAllTxt", "That's all folks!"));
                loadCompleted =true;
                if(vh!=null && vh.progressBar!=null) vh.progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            else if(!isSearch && list!=null){
                if(vh!=null && vh.progressBar!=null) vh.progressBar.setVisibility(View.INVISIBLE);
                if(vh!=null && vh.loadMoreTxt!=null) {
                    vh.loadMoreTxt.setVisibility(View.VISIBLE);
                    vh.loadMoreTxt.setText(ResourceUtility.getString("loadMoreTxt", "Load More..."));
                }
                loadCompleted =false;
            }
            // The caller's list is kept by reference, so later changes to it show up on the next
            // bind.
            newsLettersList = list;
            notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(context).inflate(R.layout.load_more_layout, parent, false);
            // When a footer holder already exists, the view inflated just above is dropped and the
            // same holder is returned, so vh always points at the footer that updateList changes.
            if(vh==null) vh = new FooterViewHolder(v);
            return vh;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.news_letter_item, parent, false);
        return new NewsLetterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof NewsLetterViewHolder) {
                NewsLetterViewHolder vh1 = (NewsLetterViewHolder) holder;
                // Only positions below the list size reach here, because the position equal to the
                // size is the footer.
                vh1.setDataForRow(newsLettersList.get(position));
            } else if (holder instanceof FooterViewHolder) {
                // The footer needs no binding; its state comes from updateList and its own click
                // handler.
                FooterViewHolder vh2 = (FooterViewHolder) holder;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts are 0 for a null list, 1 (footer only) for an empty one, and size plus one
        // otherwise; 10 posts give 11 items with the footer at position 10.
        if (newsLettersList == null) {
            return 0;
        }
        if(newsLettersList.size()==0) return 1;
        return newsLettersList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == newsLettersList.size()) {
            return FOOTER_VIEW;
        }

        return super.getItemViewType(position);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView loadMoreTxt;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadMoreTxt=itemView.findViewById(R.id.loadMore);
            loadMoreTxt.setText(ResourceUtility.getString("loadMoreTxt", "Load More..."));
            progressBar=(ProgressBar) itemView.findViewById(R.id.ProgressBar01);
            progressBar.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once all pages are loaded, the tap neither shows the spinner nor asks for
                    // more.
                    if(!loadCompleted){
                        progressBar.setVisibility(View.VISIBLE);
                        newsLetterClickListener.loadMoreNewsLetter();
                    }
                }
            });

        }
    }

    public class NewsLetterViewHolder extends RecyclerView.ViewHolder {
        String teaserImageUrl;

        ImageView imageView;
        TextView dayTv, titleTv;

        public NewsLetterViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView
                    .findViewById(R.id.news_letter_row_image);
            dayTv = (TextView) itemView.findViewById(R.id.news_letter_day_name);
            titleTv = (TextView) itemView.findViewById(R.id.news_letter_title);
        }

        /**
         * Unread posts (getIsRead equal to 0) are drawn in bold, and any other value gives the
         * normal typeface. The image is only requested when a teaser URL exists; Glide then shows
         * a spinning placeholder while loading, green_tint on failure, and caches both the source
         * and the resized image on disk.
         */
        public void setDataForRow(final CompanyPostModel newsLetter) {

            dayTv.setText(newsLetter.getAge());
            titleTv.setText(newsLetter.getPostTitle());
            if(newsLetter.getIsRead()==0){
                dayTv.setTypeface(Typeface.DEFAULT_BOLD);
                titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            }else{
                dayTv.setTypeface(Typeface.DEFAULT);
                titleTv.setTypeface(Typeface.DEFAULT);
            }
            if (newsLetter.getTeaserImageUrl() != null) {
                CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
                circularProgressDrawable.setStrokeWidth(5f);
                circularProgressDrawable.setCenterRadius(30f);
                circularProgressDrawable.start();
                RequestOptions options = new RequestOptions();
                options.placeholder(circularProgressDrawable);
                options.error(R.drawable.green_tint);
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).setDefaultRequestOptions(options).load(newsLetter.getTeaserImageUrl()).into(imageView);
            }

            // The listener is replaced on every bind, so a tap reports the post currently bound to
            // this row.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    newsLetterClickListener.onNewsLetterClicked(newsLetter);
                }
            });

        }
    }
}
