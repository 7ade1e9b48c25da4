/*
 * Lists company documents by name in a RecyclerView and hands taps to a static MyClickListener.
 * Binding sets only the document name; documentImage is looked up but keeps whatever the layout
 * gives it. A tap first calls onItemClick and then, when the row has a valid position,
 * openDocument with that row's model. The listener must therefore be set through
 * setOnItemClickListener before any tap.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.view.IMyCompanyView;

import java.util.ArrayList;

public class MyCompanyViewAdapter extends RecyclerView.Adapter<MyCompanyViewAdapter.ViewHolder> {
    /**
     * Static, so the listener set last by any instance handles taps for all instances.
     */
    private static MyClickListener myClickListener;

    Context context;

    /**
     * Public and replaced by refreshList; click handling reads it at tap time, so it has to match
     * what the list shows.
     */
    public ArrayList<MyCompanyModel> mDataset;
    private IMyCompanyView iMyCompanyView;
    private Resources mResources;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView documentName;
        public ImageView documentImage;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            documentName = (TextView) v.findViewById(R.id.myCompanyDocumentsTextview);
            documentImage = (ImageView) v.findViewById(R.id.imageViewMyCompany);

        }

        @Override
        public void onClick(View view) {
            // onItemClick fires on each click; openDocument follows only when the row has a position.
            int position = getAdapterPosition();
            myClickListener.onItemClick(position, view);
            // During a layout change the position can be -1; no document is opened then.
            if (position != RecyclerView.NO_POSITION) {
                myClickListener.openDocument(mDataset.get(position));
            }
        }

    }

    public MyCompanyViewAdapter(ArrayList<MyCompanyModel> myDataset, Context context, IMyCompanyView iMyCompanyView) {
        mDataset = myDataset;
        this.context = context;
        this.iMyCompanyView  = iMyCompanyView;
    }

    @Override
    public MyCompanyViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but without attaching, so the XML layout params apply and
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycompany_recyclerview_item, parent, false);
        MyCompanyViewAdapter.ViewHolder vh = new MyCompanyViewAdapter.ViewHolder(v);
        SharedPreferences preferences  =  WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String language= preferences.getString("current_language", "en-US");
        if(language.contains("my")) {
            // The font swap is applied to the new row for any language code containing "my".
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        final MyCompanyModel myCompanyModel = mDataset.get(i);
        holder.documentName.setText(myCompanyModel.getDocumentName());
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
     * Swaps in the new list reference and rebinds every row from it.
     */
    public void refreshList(ArrayList<MyCompanyModel> myCompanyModels) {
        mDataset = myCompanyModels;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyClickListener clickListener) {
        MyCompanyViewAdapter.myClickListener = clickListener;
    }

    public interface MyClickListener {

        void onItemClick(int position, View v);
        void openDocument(MyCompanyModel myCompanyModel);
    }

}
