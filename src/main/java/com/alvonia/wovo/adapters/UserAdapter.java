/*
 * Backs a spinner-style list of NewLoginModel entries, each row built from
 * new_login_spinner_single_view with a name and an avatar. getView reuses convertView and keeps
 * its child views in a ViewHolder stored as the view's tag, so lookups happen only on inflate.
 * What a row shows depends on which of company name and employee id is set. Company name alone
 * shows that name with the image hidden, and employee id alone shows the id and loads the avatar
 * with Glide.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.model.NewLoginModel;

import java.util.List;

public class UserAdapter extends BaseAdapter {

    private Context context;
    private List<NewLoginModel> mData;

    public UserAdapter(Context context, List<NewLoginModel> data) {
        this.context = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NewLoginModel user = mData.get(position);
        if (convertView == null) {
            // If holder not exist then locate all view from UI file.
            holder = new ViewHolder();
            // Inflate UI from XML file
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching, so layout params apply while the
            // spinner adds the view itself.
            convertView = inflater.inflate(R.layout.new_login_spinner_single_view, parent, false);
            // Get all UI view
            holder.userImageView = (ImageView) convertView.findViewById(R.id.profileImageView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            // Set holder with LayoutInflater
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was first inflated, so it is always a ViewHolder
            // here.
            holder = (ViewHolder) convertView.getTag();
        }
        // If both fields are set or both are null, neither branch runs and the row keeps whatever
        // the view showed before.
        if(user.getCompanyName()!=null && user.getCompanyEmployeeId() ==null){
            holder.nameTextView.setText(user.getCompanyName());
            holder.userImageView.setVisibility(View.GONE);
        }

        if(user.getCompanyName()==null && user.getCompanyEmployeeId()!=null){
            holder.nameTextView.setText(user.getCompanyEmployeeId());
            // The image view is made visible again here, since a recycled view may have been
            // hidden by the branch above.
            holder.userImageView.setVisibility(View.VISIBLE);
            // Glide loads the avatar URL into the reused image view, replacing whatever image that
            // view held before.
            Glide.with(context).load(user.getAvatarUrl()).into(holder.userImageView);
        }
        return convertView;
    }


    /**
     * Static nested class so holders carry no reference to the adapter.
     */
    private static class ViewHolder {
        ImageView userImageView;
        TextView nameTextView;
    }
}
