/*
 * Fills list rows from UserAvatarModel items, each showing an image loaded with Glide and a name,
 * with the row's arrow always hidden. The list given to the constructor backs the ArrayAdapter,
 * which is where getItem reads from.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvonia.wovo.R;
import com.alvonia.wovo.model.UserAvatarModel;

import java.util.ArrayList;

public class NewSecurityQuestionsAdapter extends ArrayAdapter<UserAvatarModel> {
    private ArrayList<UserAvatarModel> userAvatarArrayList;
    private Context context;

    public NewSecurityQuestionsAdapter(Context context, ArrayList<UserAvatarModel> userAvatarArrayList) {
        super(context, 0, userAvatarArrayList);
        this.context = context;
        this.userAvatarArrayList = userAvatarArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates only when no view is recycled; the child lookups below run on every call
        // because no holder is cached.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.questionsview, parent, false);
        }
        UserAvatarModel userAvatarModel = getItem(position);
        ImageView arrowImgView = (ImageView) convertView.findViewById(R.id.arrowImgView);
        ImageView questionImageView = (ImageView) convertView.findViewById(R.id.questionImageView);
        TextView questionTextView = (TextView) convertView.findViewById(R.id.questionTextView);

        // Glide loads the image asynchronously into the view, and a new load on a reused view
        // replaces the earlier request for it.
        Glide.with(context)
                .load(userAvatarModel.getImage())
                .into(questionImageView);

        questionTextView.setText(userAvatarModel.getName());
        arrowImgView.setVisibility(View.INVISIBLE);
        return convertView;
    }
}
