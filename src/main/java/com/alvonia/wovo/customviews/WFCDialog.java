/*
 * Shows a message dialog with no title over a host activity, in one of two modes chosen at
 * construction: a yes/no pair or a single back button. Every button goes to one click handler,
 * which may finish the host, start a new activity or only close the dialog. The dialog is
 * dismissed after any click. The host activity is held for the dialog's life and is the one that
 * is finished or used to launch.
 */
package com.alvonia.wovo.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonia.wovo.R;

public class WFCDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c;
    public Dialog d;
    public Button yes, no, closeBtn, backBtn;
    boolean yesNo, back;
    public String dialogText;
    public Activity toNavActivity;

    public WFCDialog(Activity a, String dialogText, boolean yesNo, boolean back, Activity ActivityToNav) {
        super(a);
        this.c = a;
        this.dialogText = dialogText;
        this.yesNo = yesNo;
        this.back = back;
        this.toNavActivity = ActivityToNav;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wfc_dialog);
        yes = findViewById(R.id.btn_yes);
        no = findViewById(R.id.btn_no);
        closeBtn = findViewById(R.id.closeTnc);
        backBtn = findViewById(R.id.btn_back);
        ((TextView) findViewById(R.id.dialogText)).setText(dialogText);

        //only show the yes/no, not the back button
        if (yesNo) {
            backBtn.setVisibility(View.GONE);

            //Set the margins programmatically
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)yes.getLayoutParams();
            // The casts require the yes and no buttons to sit directly in a LinearLayout.
            // setMargins takes pixels, so yes gets 10 on the left and 20 on the right, and no gets
            // 20 on the left and 10 on the right, leaving 40 pixels between them.
            params.setMargins(10, 0, 20, 0); //substitute parameters for left, top, right, bottom(s)
            yes.setLayoutParams(params);

            //Set the margins programmatically
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)no.getLayoutParams();
            params1.setMargins(20, 0, 10, 0); //substitute parameters for left, top, right, bottom(s)
            no.setLayoutParams(params1);

        }
        //only show the back button, not the yes/no
        else {
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
        }
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                c.finish();
                break;
            case R.id.btn_no:
                dismiss();
                break;
            case R.id.closeTnc:
                c.finish();
                break;
            case R.id.btn_back:
                // Only the class of the passed activity is used: a new instance of that class is
                // started on top of the host, and the host is not finished.
                Intent intent = new Intent(c, toNavActivity.getClass());
                c.startActivity(intent);
                break;
            default:
                break;
        }
        // This runs after every case, so the dialog also closes when the host is finished or a new
        // activity is started.
        dismiss();
    }

}
