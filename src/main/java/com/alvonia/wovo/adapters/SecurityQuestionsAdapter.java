/*
 * Binds each SecurityQuestionsModel to a spinner row that shows its name and an image loaded by
 * Glide from its URL. getView and getDropDownView both hand off to initView, but each first sets
 * the shared isSpinnerExpanded flag. initView reads that flag instead of taking a parameter, so
 * the flag must be set right before every initView call. Glide shows a placeholder while it loads
 * and a tint drawable on failure, and both are configured once in the constructor.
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
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.model.SecurityQuestionsModel;

import java.util.List;

public class SecurityQuestionsAdapter  extends ArrayAdapter<SecurityQuestionsModel> {
    private Context ctx;
    private Integer[] imageArray;
    private List<SecurityQuestionsModel> contentArray;
    RequestOptions requestOptions = new RequestOptions();
    private boolean isSpinnerExpanded = false;

    public SecurityQuestionsAdapter(Context context, int textViewResourceId,
                                     List<SecurityQuestionsModel> objects) {
        // The superclass gets the fixed row layout and the tvSecurityQuestion id along with the
        // same list kept in contentArray, so its count and item lookups match what initView draws.
        super(context, R.layout.item_security_questions,R.id.tvSecurityQuestion, objects);

        ctx = context;
        contentArray = objects;
        this.imageArray = imageArray;

        // Both drawables are set once here and applied to every load through
        // setDefaultRequestOptions in initView.
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.green_tint);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Closed-spinner view: clearing the flag keeps initView from hiding the drop-down arrow.
        isSpinnerExpanded = false;
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Set before initView so the open list's rows hide the arrow.
        isSpinnerExpanded = true;
        return initView(position, convertView, parent);
    }

    public View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_security_questions, null);
        }
        TextView tvSecurityQuestion = convertView
                .findViewById(R.id.tvSecurityQuestion);
        // The position indexes contentArray directly, so it must be within the list passed to the
        // constructor.
        tvSecurityQuestion.setText(contentArray.get(position).getName());
        ImageView ivSecurityQuestion = convertView
                .findViewById(R.id.ivSecurityQuestion);
        // the drop-down arrow is only shown on the closed spinner
        if (isSpinnerExpanded) {
            ImageView dropDownSpinner = (ImageView) convertView.findViewById(R.id.dropDownSpinner);
            dropDownSpinner.setVisibility(View.GONE);
        }
        Glide.with(ctx).setDefaultRequestOptions(requestOptions)
                .load(contentArray.get(position).getUrl().trim()).into(ivSecurityQuestion);
        return convertView;
    }
}
