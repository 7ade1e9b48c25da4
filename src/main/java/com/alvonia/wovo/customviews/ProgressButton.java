/*
 * Controls a button-like layout found inside a given view: it shows or hides the progress spinner
 * while work runs, sets the label, and turns click handling on or off with a matching background
 * color. All state lives in the found views, so nothing here records whether the button is busy.
 */
package com.alvonia.wovo.customviews;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvonia.wovo.R;

public class ProgressButton {
    private TextView textView;
    private CardView cardView;
    private ProgressBar progressBar;
    private ConstraintLayout constraintLayout;
    Animation fade_in;

    /**
     * The passed view must contain all four IDs; a missing one leaves its field null, and the
     * first method that uses it throws.
     */
    public ProgressButton(Context ctx, View view) {
        cardView = view.findViewById(R.id.cardViewProgressBtn);
        textView = view.findViewById(R.id.textviewPrgssBtnText);
        constraintLayout = view.findViewById(R.id.progressBtnConstraintLayout);
        progressBar = view.findViewById(R.id.progressBarCustom);
    }

    public void buttonActivated() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void buttonFinished() {
        progressBar.setVisibility(View.GONE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setEnabled(boolean bool) {
        cardView.setEnabled(bool);
        if (!bool) {
            constraintLayout.setBackgroundColor(Color.parseColor("#C8B7E0F3"));
        }
        else if (bool) {
            constraintLayout.setBackgroundColor(Color.parseColor("#2196F3"));
        }
    }
}
