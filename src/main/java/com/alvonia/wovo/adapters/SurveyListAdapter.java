/*
 * Shows SurveyModel entries in a RecyclerView, one survey_list_item row each. Each bind fills in
 * title, creation time and content, shows a "New" label only when the survey status is false, and
 * bolds the title while isRead is 0. A tapped row goes to the SurveyClickListener given through
 * setSurveyClickListener. The click handler calls it without a null check, so it has to be set
 * before any row can be tapped. updateList swaps in a whole new list and redraws every row.
 */
package com.alvonia.wovo.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.activities.SurveyFragment;
import com.alvonia.wovo.model.SurveyModel;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.ArrayList;

public class SurveyListAdapter extends RecyclerView.Adapter<SurveyListAdapter.SurveyListViewHolder>{

    private ArrayList<SurveyModel>data;

    private SurveyFragment.SurveyClickListener surveyClickListener;

    public void setSurveyClickListener (SurveyFragment.SurveyClickListener surveyClickListener){
        this.surveyClickListener=surveyClickListener;
    }

    /**
     * The list is stored as given, and getItemCount and onBindViewHolder read it directly.
     */
    public SurveyListAdapter(ArrayList<SurveyModel>data){
        this.data=data;
    }

    @NonNull
    @Override
    public SurveyListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_list_item,parent,false);
        return new SurveyListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SurveyListViewHolder holder, int position) {
       holder.setDataForRow(data.get(position));
    }



    public void updateList(ArrayList<SurveyModel>data){
        this.data=data;
        // Rebinds every visible row without item animations, since the adapter cannot tell which
        // entries changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return data.size();
    }

    /**
     * Looks up the four text views once per inflated row so that binding only sets values.
     */
    public class SurveyListViewHolder extends  RecyclerView.ViewHolder{
       TextView titleTv;
       TextView timeTv;
       TextView statusTv;
       TextView descriptionTv;
        public SurveyListViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv=(TextView)itemView.findViewById(R.id.survey_title);
            timeTv=(TextView)itemView.findViewById(R.id.survey_day);
            statusTv=(TextView)itemView.findViewById(R.id.survey_status);
            descriptionTv=(TextView)itemView.findViewById(R.id.survey_description);
        }

        public void setDataForRow(final SurveyModel surveyModel){
            titleTv.setText(surveyModel.getSurveyTitle());
            timeTv.setText(surveyModel.getSurveyCreatedTime());
            descriptionTv.setText(surveyModel.getSurveyContent());
            // Both branches set visibility because holders are recycled: a row first bound to a
            // new survey and later to a completed one would otherwise keep the "New" label.
            if(!surveyModel.getSurveyStatus()){
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText(ResourceUtility.getString("new", "New")+ " ");
            }
            else {
                statusTv.setVisibility(View.GONE);
            }
            // Both typefaces are set explicitly for the same recycling reason: isRead 0 gives a
            // bold title, and any other value gives the normal one.
            if (surveyModel.getIsRead() == 0) {
                titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleTv.setTypeface(Typeface.DEFAULT);
            }
            // A new listener is set on every bind so that it captures the model for this row and
            // not one from an earlier binding of the recycled holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    surveyClickListener.onSurveyClicked(surveyModel);
                }
            });
        }
    }
}
