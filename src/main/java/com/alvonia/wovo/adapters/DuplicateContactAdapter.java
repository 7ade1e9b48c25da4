/*
 * Lists possible duplicate participants in a RecyclerView and reports the one the user taps to the
 * create-contact presenter. Each row is a grid of key and value TextViews, but binding fills only
 * the first-name and primary-phone values. The holder's constructor sets only the first-name and
 * phone key labels. A tap passes that row's identifier to duplicateParticipantSelected, gives the
 * tapped row the accent background, and resets the row tapped before it, which is tracked in the
 * shared lastView field.
 */
package com.alvonia.wovo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.ParticipantMatchedServiceModel;
import com.alvonia.wovo.presenter.ICreateContactPresenter;
import com.alvonia.wovo.util.ResourceUtility;

import java.util.List;

public class DuplicateContactAdapter extends RecyclerView.Adapter<DuplicateContactAdapter.ViewHolder>{

    /**
     * Held by reference, and rows read it at bind time and at click time, so any outside change to
     * it needs a notify call to keep rows and clicks in step.
     */
    private final List<ParticipantMatchedServiceModel> data;
    private final Activity context;
    /**
     * Row view highlighted by the last tap. It is shared by all holders, so only one row keeps the
     * accent background at a time.
     */
    private View lastView;
    private final ICreateContactPresenter presenter;

    public DuplicateContactAdapter(List<ParticipantMatchedServiceModel> data, Activity c, ICreateContactPresenter presenter) {
        this.data = data;
        this.context = c;
        this.presenter = presenter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView keyID;
        public TextView valueID;
        public TextView keyFullName;
        public TextView valueFullName;
        public TextView keyLastName;
        public TextView valueLastName;
        public TextView keyDOB;
        public TextView valueDOB;
        public  TextView keyGender;
        public TextView valueGender;
        public TextView keyPhone;
        public TextView valuePhone;
        public TextView keyCompanyINfo;
        public TextView valueCompanyInfo;
        public TextView keyCountry;
        public TextView valueCountry;
        public TextView keyEmail;
        public TextView valueEmail;
        public TextView keyPostal;
        public TextView valuePostal;

        public ViewHolder(View v) {
            super(v);
            // The whole row is the click target, and the holder itself handles the click.
            v.setOnClickListener(this);

            keyID = (TextView) v.findViewById(R.id.keyID);
            valueID = (TextView) v.findViewById(R.id.valueID);
            keyFullName = (TextView) v.findViewById(R.id.keyFN);
            valueFullName = (TextView) v.findViewById(R.id.valueFN);
            keyLastName = (TextView) v.findViewById(R.id.keyLN);
            valueLastName = (TextView) v.findViewById(R.id.valueLN);
            keyDOB =  (TextView) v.findViewById(R.id.keyDOB);
            valueDOB =  (TextView) v.findViewById(R.id.valueDOB);
            keyGender = (TextView) v.findViewById(R.id.keyGender);
            valueGender = (TextView) v.findViewById(R.id.valueGender);
            keyPhone = (TextView) v.findViewById(R.id.keyPhone);
            valuePhone = (TextView) v.findViewById(R.id.valuePhone);
            keyCompanyINfo = (TextView) v.findViewById(R.id.keyCompanyInfo);
            valueCompanyInfo = (TextView) v.findViewById(R.id.valueCompanyInfo);
            keyCountry = (TextView) v.findViewById(R.id.keyCountry);
            valueCountry = (TextView) v.findViewById(R.id.valueCountry);
            keyEmail = (TextView) v.findViewById(R.id.keyEmail);
            valueEmail = (TextView) v.findViewById(R.id.valueEmail);
            keyPostal = (TextView) v.findViewById(R.id.keyPostal);
            valuePostal = (TextView) v.findViewById(R.id.valuePostal);

            initDefaultKeyText();
        }

        /**
         * Labels are looked up by key through ResourceUtility, with an English fallback text. Only
         * these two labels are set; the other keys keep their layout text.
         */
        private void initDefaultKeyText() {
            keyFullName.setText(ResourceUtility.getString("FirstName", "First Name"));
            keyPhone.setText(ResourceUtility.getString("PhoneCallNumber", "Phone Number"));
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition can be NO_POSITION (-1) during a layout change. Such a tap is
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            processViewClick(position);
            // The accent color is applied only after the presenter has been told of the selection.
            changeBackgroundColor(view, context.getResources().getColor(R.color.colorAccent));
            // Change last view
            if (lastView != null) {
                if (!view.equals(lastView)) {
                    // The int color -1 is opaque white and serves as the cleared background. The
                    // equals check skips this when the same row is tapped again, so that row stays
                    // highlighted.
                    changeBackgroundColor(lastView,-1);
                }
            }
            lastView = view;
        }

        private void processViewClick(final int adapterPosition) {
            // The item is looked up by adapter position at click time, so the identifier belongs
            // to whatever item the row shows now.
            String id = data.get(adapterPosition).getIdentifier();
            presenter.duplicateParticipantSelected(id);
        }
    }

    private void changeBackgroundColor(View view, int color)
    {
        view.setBackgroundColor(color);
    }

    @Override
    public DuplicateContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but without attaching, so the layout params from the XML apply
        // while RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_recyclerview_item, parent, false);
        DuplicateContactAdapter.ViewHolder vh = new DuplicateContactAdapter.ViewHolder(v);
        // The language comes from the "keepLogged" preferences, with "en-US" as the default.
        SharedPreferences preferences  =  WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String language= preferences.getString("current_language", "en-US");
        if(language.contains("my")) {
            // Fonts are replaced in the new row each time a holder is created for a language code
            // containing "my".
            WovoApplication.fontChanger.replaceFonts((ViewGroup) v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(DuplicateContactAdapter.ViewHolder viewHolder, int position) {
        viewHolder.valueFullName.setText(data.get(position).getFirstName());
        // String.valueOf turns the phone value into text whatever its type.
        viewHolder.valuePhone.setText(String.valueOf(data.get(position).getPrimaryPhone()));
    }

    @Override
    public int getItemCount() {
        // Size of the list given at construction; the field is final, so the list itself is never
        // replaced.
        return data.size();
    }

}
