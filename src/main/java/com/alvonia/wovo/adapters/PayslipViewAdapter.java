/*
 * Lists payslips as rows showing a title, a "Month Year" date and a localized Read or Unread
 * status. Callers read the document id, short URL, title and HTML template of a tapped row through
 * the position-based getters. Taps go to a listener held in a static field that all instances
 * share. On devices whose stored language contains "my", each new row's fonts are replaced.
 * refreshList swaps the whole list.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.SalaryModel;
import com.alvonia.wovo.util.Helper;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IPayslipView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayslipViewAdapter extends RecyclerView.Adapter<PayslipViewAdapter.ViewHolder> {

    public ArrayList<SalaryModel> mDataset;
    Context context;
    /**
     * Static, so the listener set last on any instance receives the taps of every instance.
     */
    private static MyClickListener myClickListener;
    private Resources mResources;
    private IPayslipView payslipView;

    public PayslipViewAdapter(ArrayList<SalaryModel> myDataset,Context context,IPayslipView payslipView) {
        mDataset = myDataset;
        this.context=context;
        this.payslipView=payslipView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payslip_recyclerview_item, parent, false);

        ViewHolder viewHolder =new ViewHolder(itemView);
        SharedPreferences preferences= WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String getSelectedLanguage=preferences.getString("current_language","en-US");
        if(getSelectedLanguage.contains("my")){
            // The cast requires the root of payslip_recyclerview_item to be a ViewGroup, or row
            // creation throws.
            WovoApplication.fontChanger.replaceFonts((ViewGroup) itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SalaryModel salaryModel = mDataset.get(position);
        holder.payslipTitle.setText(salaryModel.getTitle());
        // Stays empty for any status other than "Read" or "Unread" (ignoring case), and a null
        // status throws.
        String status = "";
        holder.payslipDate.setText(getMonth(salaryModel.getMonth()) + " "+salaryModel.getYear());
        if(salaryModel.getStatus().equalsIgnoreCase("Read")){
            status= ResourceUtility.getString("Read","Read");
        }else if(salaryModel.getStatus().equalsIgnoreCase("Unread")){
            status=ResourceUtility.getString("Unread","Unread");
        }
        holder.payslipStatusView.setText(status);
    }

    // Month name only, taken from a formatted "month year" string
    private String getMonth(int monthYear) {
        String formattedMonth = "";
        String timeParts[];
        // The month number is lowered by one and the year is fixed at 1970 before the call; only
        // the first space-separated word of the result is kept, which becomes the month part of
        // the date label.
        timeParts = Helper.getMonthYear(monthYear - 1, 1970, context).split(" ");
        formattedMonth = timeParts[0];
        return formattedMonth;

    }

    /**
     * Returns the "imageInbase64" string from the JSON, or null when parsing fails or the key is
     * missing.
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

    /**
     * The new list is kept by reference and all rows are rebound.
     */
    public void refreshList(ArrayList<SalaryModel> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    /**
     * This getter and the three after it read the row at the given position and throw for a
     * position outside the list.
     */
    public int getDocumentId(int position){
        return mDataset.get(position).getDocumentId();
    }

    public String getShortURL(int position){
        return mDataset.get(position).getShortURL();
    }
    public String getPayslipTitle(int position){
        return mDataset.get(position).getTitle();
    }

    public String getHtmlData(int position){
        return mDataset.get(position).getHtmlTemplate();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public TextView payslipTitle,payslipDate;
        public TextView payslipStatusView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            payslipTitle = (TextView) v.findViewById(R.id.payslipTitleTv);
            payslipDate = (TextView) v.findViewById(R.id.payslipDateTv);
            payslipStatusView = (TextView) v.findViewById(R.id.payslipStatusTv);

        }

        private void openPayslip(int adapterPosition) {
        }

        @Override
        public void onClick(View v) {
            // A tap throws if no listener has been set; the position can be NO_POSITION while the
            // layout is changing, and such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            myClickListener.onItemClick(position, v);
            openPayslip(position);
        }
    }

    /**
     * Writes the static field, so it replaces the listener for every PayslipViewAdapter.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        PayslipViewAdapter.myClickListener = myClickListener;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
}
