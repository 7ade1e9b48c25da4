/*
 * Fills one cell per UserAvatarModel with its image, loaded by Glide into the image view of
 * user_avatar_layout. Passing 0 as the resource id to ArrayAdapter works because getView always
 * inflates its own layout and never uses the default view creation.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.model.UserAvatarModel;

import java.util.ArrayList;

public class UserAvatarAdapter extends ArrayAdapter<UserAvatarModel> {

    private Context context;
    private ArrayList<UserAvatarModel> userAvatarArrayList;

    public UserAvatarAdapter(@NonNull Context context, ArrayList<UserAvatarModel> arrayList) {
        super(context, 0, arrayList);
        this.context = context;
        this.userAvatarArrayList = arrayList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // It can't be recycled, so inflate a new View
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_avatar_layout, parent, false);
        }

        // getItem reads from the list given to super, which is the same list stored in
        // userAvatarArrayList.
        UserAvatarModel currentAvatarItem = getItem(position);


        //getting view from the user_avatar_layout.xml file
        ImageView imageView = (ImageView) convertView.findViewById(R.id.userAvatarImageView);


        // On a recycled image view, Glide cancels any load still pending for it before starting
        // this one.
        Glide.with(context).load(currentAvatarItem.getImage())
                .into(imageView);

        return convertView;

    }
}
