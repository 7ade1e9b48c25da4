/*
 * Shows FAQ question-and-answer cards in a RecyclerView as an accordion, in which at most one
 * answer is open, tracked by mExpandedPosition (-1 for none). Binding shows or hides the answer
 * layout and picks the up or down arrow from that field. The card's click listener updates the
 * field and refreshes only the rows that change. Clicks on the row view itself, as opposed to the
 * card, go through a static MyClickListener that setOnItemClickListener must set before such a
 * click. The two constructors take either an IFaqView or an IHelpView, and the other one stays
 * null.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.view.IFaqView;
import com.alvonia.wovo.view.IHelpView;

import java.util.ArrayList;

public class FAQViewAdapter extends RecyclerView.Adapter<FAQViewAdapter.ViewHolder> {
    /**
     * Static, so the listener set last by any instance serves the rows of every instance.
     */
    private static MyClickListener myClickListener;
    /**
     * Position of the open answer, or -1 when every answer is closed.
     */
    int mExpandedPosition = -1;

    Context context;

    public ArrayList<FAQModel> mDataset;
    private IFaqView iFaqView;
    private IHelpView iHelpView;
    private Resources mResources;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView faqQuestion;
        public TextView faqAnswer;
        public ImageView imageViewArrow;
        public LinearLayout linearLayout;
        public CardView cardView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            faqQuestion = (TextView) v.findViewById(R.id.faqQuestionTextView);
            faqAnswer = (TextView) v.findViewById(R.id.faqAnswerTextView);
            imageViewArrow = (ImageView) v.findViewById(R.id.imageViewFaq);
            linearLayout = (LinearLayout) v.findViewById(R.id.linearFaqAnswer);
            cardView = (CardView) v.findViewById(R.id.card_view);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener must already be set, and it receives a position already checked not to
            // be NO_POSITION.
            myClickListener.onItemClick(position, view);
        }

        private void openSurvey(int at) {

        }
    }

    public FAQViewAdapter(ArrayList<FAQModel> myDataset, Context context, IFaqView iFaqView) {
        mDataset = myDataset;
        this.context = context;
        this.iFaqView  = iFaqView;
    }

    public FAQViewAdapter(ArrayList<FAQModel> myDataset, Context context, IHelpView iHelpView) {
        mDataset = myDataset;
        this.context = context;
        this.iHelpView  = iHelpView;
    }

    @Override
    public FAQViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.faq_question_item, parent, false);
        FAQViewAdapter.ViewHolder vh = new FAQViewAdapter.ViewHolder(v);
        SharedPreferences preferences  =  WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String language= preferences.getString("current_language", "en-US");
        if(language.contains("my")) {
            // The font swap runs once per created row, for any language code in the "keepLogged"
            // preferences that contains "my".
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        final FAQModel faqModel = mDataset.get(i);
        holder.faqQuestion.setText(faqModel.getQuestion());
        holder.faqAnswer.setText(faqModel.getAnswer());
        holder.imageViewArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow));
        // For example, with mExpandedPosition at 2, row 2 binds with its answer visible, the up
        // arrow and an activated question, while every other row gets GONE and the down arrow.
        // GONE frees the answer's space, so closed cards shrink.
        final boolean isExpanded = i == mExpandedPosition;
        holder.linearLayout.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        holder.imageViewArrow.setImageDrawable(isExpanded?context.getResources().getDrawable(R.drawable.up_arrow):context.getResources().getDrawable(R.drawable.down_arrow));
        holder.faqQuestion.setActivated(isExpanded);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded was captured at bind time. Tapping the open item closes it, tapping
                // any other item opens that one. The previously open row is refreshed so it
                // closes.
                int previousExpanded = mExpandedPosition;
                mExpandedPosition = isExpanded ? -1:i;
                if (previousExpanded != -1 && previousExpanded != i) {
                    notifyItemChanged(previousExpanded);
                }
                notifyItemChanged(i);
            }
        });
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
     * Replaces the list reference but keeps mExpandedPosition, so the same index stays open in the
     * new list when it exists there.
     */
    public void refreshList(ArrayList<FAQModel> faqModels) {
        mDataset = faqModels;
        notifyDataSetChanged();
    }

    public void showAnswer(int position) {
        FAQModel faqModel = mDataset.get(position);

    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        // Writes the static field, so the change affects every FAQViewAdapter instance.
        FAQViewAdapter.myClickListener = clickListener;
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

}
