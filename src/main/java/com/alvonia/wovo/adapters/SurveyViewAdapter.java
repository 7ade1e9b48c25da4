/*
 * Renders SurveyModel entries as survey_recyclerview_item rows. Each row shows title, time, a New
 * or Completed label, a plain-text preview of the HTML content capped at 140 characters, and an
 * arrow image. The ViewHolder is its own click listener and passes the adapter position and view
 * on to MyClickListener. The caller can then turn that position into a survey URL or company post
 * id through getURLonClick and getCompPostIDonClick. When the saved language contains "my", fonts
 * are replaced on each newly created row.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.SurveyModel;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.ISurveyView;

import java.util.ArrayList;

public class SurveyViewAdapter extends RecyclerView.Adapter<SurveyViewAdapter.ViewHolder>  {
    public ArrayList<SurveyModel> mDataset;
    private Resources mResources;
    /**
     * Static, so it is shared by every adapter instance: the last setOnItemClickListener call on
     * any instance replaces it for all, and it must be set before a row is tapped.
     */
    private static MyClickListener myClickListener;
    private ISurveyView iSurveyView;
    Context context;
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
   {
        public TextView surveyHeader;
        public TextView surveyTime;
        public TextView surveyStatus;
        public TextView surveyDescription;
        public ImageView arrow;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            surveyHeader=(TextView)v.findViewById(R.id.survey_header_textview);
            surveyTime=(TextView)v.findViewById(R.id.survey_time_textview);
            surveyStatus=(TextView)v.findViewById(R.id.status_survey_textview);
            surveyDescription=(TextView)v.findViewById(R.id.survey_content_textview);

            arrow=(ImageView)v.findViewById(R.id.imageview_survey_arrow);
        }




       public void onClick (View v)
       {


           // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
           // removed or a data change is not yet laid out, so the listener can receive -1.
           myClickListener.onItemClick(getAdapterPosition(), v);
           openSurvey(getAdapterPosition());

       }

       private void openSurvey(int adapterPosition) {

       }
   }

    public SurveyViewAdapter(ArrayList<SurveyModel> myDataset, Context context,ISurveyView iSurveyView) {
        mDataset = myDataset;
        this.context=context;
        this.iSurveyView = iSurveyView;
    }


    @Override
    public SurveyViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.survey_recyclerview_item, parent, false);
        SurveyViewAdapter.ViewHolder vh = new SurveyViewAdapter.ViewHolder (v);

        // The language is read from the "keepLogged" preferences and defaults to "en-US"; contains
        // matches any tag with "my" anywhere in it.
        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE); // 0 - for private mode
        String lang = pref.getString("current_language","en-US");
        if (lang.contains("my")){
            // Runs once per created holder, not per bind, so recycled rows keep the replaced
            // fonts.
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }

        return vh;
    }

       /**
        * Both lookups index mDataset directly, so the position must be valid for the current list
        * or an IndexOutOfBoundsException is thrown.
        */
       public String getURLonClick(int position) {
          return mDataset.get(position).getSurveyUrl();
     }

     public int getCompPostIDonClick(int position) {
           return mDataset.get(position).getCompanyPostId();
    }

    @Override
    public void onBindViewHolder(SurveyViewAdapter.ViewHolder holder,
                                 int position) {
        final SurveyModel surveyModel = mDataset.get(position);
        holder.surveyHeader.setText(surveyModel.getSurveyTitle());
        holder.surveyTime.setText(surveyModel.getSurveyCreatedTime());
        // A false status means the survey is not done yet, so the label reads New; otherwise it
        // reads Completed, both with a trailing space.
        if(!surveyModel.getSurveyStatus()){
            holder.surveyStatus.setText(ResourceUtility.getString("new", "New")+ " ");
        }
        else{
            holder.surveyStatus.setText(ResourceUtility.getString("completed", "Completed")+ " ");
        }
        // Stays empty if the HTML conversion throws, so the description is then blank.
        String announcetext ="";
        try {
            String html = surveyModel.getSurveyContent();
            // Html.fromHtml drops the markup, and toString().trim() keeps plain text without
            // surrounding whitespace.
            announcetext = Html.fromHtml(html).toString().trim();
            // Example: a 200-character text becomes its first 140 characters plus "...", 143 in
            // all; a text of exactly 140 characters is left unchanged.
            if(announcetext.length() > 140){
                String temp = announcetext.substring(0,140);
                temp = temp+"...";
                announcetext =temp;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       // Flips the arrow to point the other way in right-to-left layouts.
       if(AppUtils.isRTL()){
            holder.arrow.setRotation(180);
        }
        holder.surveyDescription.setText(announcetext);
        // Picasso loads the right_arrow resource into the arrow on every bind.
        Picasso.with(context).load(R.drawable.right_arrow).into(holder.arrow);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void refreshList(ArrayList<SurveyModel> data)
    {
        mDataset = data;
        SurveyViewAdapter.this.notifyDataSetChanged();
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;


    }
}
