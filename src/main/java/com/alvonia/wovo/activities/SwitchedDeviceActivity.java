/*
 * Shows a "New Device Linked" confirmation screen, then moves to NewLoginActivity on its own after
 * Config.NAVIGATE_LOGIN_DELAY. The timer starts last in onCreate, after the views and text are set
 * up.
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

public class SwitchedDeviceActivity extends MainActivity {

    private TextView mNewAccountLinkedTextView;
    private ImageView mImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_linked);

        initViews();
        initText();

        startTimer();
    }

    private void startTimer() {
        try
        {

            // The Handler is created on the main thread here, so run() executes on the UI thread
            // after the delay, even if the user has left the screen.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(SwitchedDeviceActivity.this, NewLoginActivity.class);
                    intent.putExtra("companyId", getIntent().getStringExtra("companyId"));
                    intent.putExtra("companyName", getIntent().getStringExtra("companyName"));
                    intent.putExtra("employeeId", getIntent().getStringExtra("employeeId"));
                    // The incoming "avatarUrl" extra is passed on under the name "employeeLogo",
                    // which is the key the login screen receives.
                    intent.putExtra("employeeLogo", getIntent().getStringExtra("avatarUrl"));
                    intent.putExtra("Config", "WelcomeBackFragment");
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so back from the login
                    // screen does not return here.
                    finish();
                }
            }, Config.NAVIGATE_LOGIN_DELAY);
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    private void initViews()
    {
        mImageView = findViewById(R.id.accountLiked_ImageView);
        mNewAccountLinkedTextView = findViewById(R.id.newDeviceLinkedTitleTextView);
        mImageView.setBackground(getResources().getDrawable(R.drawable.ic_linked));
    }

    private void initText() {

        try {
            // If the "newdevice" key yields no text, ResourceUtility is given "New Device Linked"
            // as the fallback.
            mNewAccountLinkedTextView.setText(ResourceUtility.getString("newdevice", "New Device Linked"));

        }catch ( Exception e){
            e.printStackTrace();
        }


    }


}
