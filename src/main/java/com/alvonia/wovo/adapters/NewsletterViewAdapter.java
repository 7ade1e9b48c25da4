/*
 * Shows company posts as rows with title, age, an optional image and a text summary. The image is
 * decoded from a base64 string stored under "imageInbase64" in the post's teaser JSON, and the
 * summary is the post HTML converted to plain text and cut to 140 characters. Row taps go to a
 * listener held in a static field, so every instance shares whichever listener was set last.
 * refreshList swaps the whole list, and getCompanyPostId lets the listener turn a tapped position
 * into a post id.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.view.INewsLetterView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsletterViewAdapter extends RecyclerView.Adapter<NewsletterViewAdapter.ViewHolder> {

    public ArrayList<CompanyPostModel> mDataset;
    Context context;
    /**
     * Static, so setting it on any instance changes it for all instances; a tap before any
     * listener is set throws.
     */
    private static MyClickListener myClickListener;
    private Resources mResources;
    private INewsLetterView newsLetterView;

    public NewsletterViewAdapter(ArrayList<CompanyPostModel> myDataset,Context context,INewsLetterView newsLetterView) {
        mDataset = myDataset;
        this.context=context;
        this.newsLetterView=newsLetterView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newsletter_recyclerview_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);
        // The language comes from the "keepLogged" preferences, defaulting to "en-US"; when it
        // contains "my", replaceFonts is called on the parent RecyclerView rather than on the new
        // row.
        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String getSelectedLanguage = preferences.getString("current_language", "en-US");
        if(getSelectedLanguage.contains("my")){
            WovoApplication.fontChanger.replaceFonts(parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CompanyPostModel companyPostModel = mDataset.get(position);
        holder.newsHeader.setText(companyPostModel.getPostTitle());
        holder.newsTime.setText(companyPostModel.getAge());

        // The image is hidden when the field is null, when it holds the text "null", or when its
        // JSON has no "imageInbase64" key. It is made visible again when an image is present.
        if(companyPostModel.getTeaserImages()!=null) {
            if(!companyPostModel.getTeaserImages().equalsIgnoreCase("null")){
                String base64=getImageBase64(companyPostModel.getTeaserImages());
                if(base64!=null){
                    // If the decoded bytes are not a valid image, decodeByteArray returns null and
                    // the row shows an empty image view.
                    byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    holder.newsImage.setVisibility(View.VISIBLE);
                    holder.newsImage.setImageBitmap(decodedByte);
                }else{
                    holder.newsImage.setVisibility(View.GONE);
                }
            }else{
                holder.newsImage.setVisibility(View.GONE);
            }
        }
        else{
            holder.newsImage.setVisibility(View.GONE);
        }
        // Stays empty if converting the HTML throws, so the row then shows no summary.
        String postContent="";
        try{
            postContent=Html.fromHtml(companyPostModel.getPostContent()).toString().trim();
            // Text longer than 140 characters is cut at 140 and gets "..." added, so a
            // 200-character post shows 143 characters.
            if(postContent.length()>140) postContent=postContent.substring(0,140)+"...";
        }catch(Exception ex){
            ex.printStackTrace();
        }
        holder.newsDescription.setText(postContent);
        // The arrow drawable is loaded again through Picasso on every bind.
        Picasso.with(context).load(R.drawable.right_arrow).into(holder.arrow);
    }
    /**
     * Returns null when the text is not valid JSON or has no "imageInbase64" key, because
     * getString throws for a missing key and the exception is caught here.
     */
    private String getImageBase64(String teaserImages) {
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(teaserImages);
            return jsonObject.getString("imageInbase64");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void refreshList(ArrayList<CompanyPostModel> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    public int getCompanyPostId(int position){
        // Throws for a position outside the list, such as NO_POSITION.
        return mDataset.get(position).getCompanyPostID();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView newsHeader,newsTime;
        public ImageView newsImage;
        public TextView newsDescription;
        public ImageView arrow;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            newsHeader = (TextView) v.findViewById(R.id.newsletter_id_type_textview);
            newsTime = (TextView) v.findViewById(R.id.news_time_textview);
            newsImage = (ImageView) v.findViewById(R.id.image_newsletter);
            newsDescription = (TextView) v.findViewById(R.id.newletter_text_textview);
            // itemView is the same view as v after super(v); in right-to-left layouts the arrow is
            // turned 180 degrees so it points the other way.
            arrow = (ImageView)itemView.findViewById(R.id.imageview_news_arrow);
            if(AppUtils.isRTL()){
                arrow.setRotation(180);
            }

        }

        private void openNewsLetter(int adapterPosition) {
        }

        @Override
        public void onClick(View v) {
            // The position is passed on as reported, so during layout changes it can be
            // NO_POSITION (-1).
            myClickListener.onItemClick(getAdapterPosition(), v);
            openNewsLetter(getAdapterPosition());
        }
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        NewsletterViewAdapter.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
