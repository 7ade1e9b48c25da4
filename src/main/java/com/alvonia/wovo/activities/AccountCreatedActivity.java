/*
 * Confirmation screen shown once an account exists. It fills its labels with localized text and
 * shows the employee ID, company name and avatar passed in the starting Intent. After
 * Config.NAVIGATE_LOGIN_DELAY it moves on to NewLoginActivity on its own. The received extras are
 * forwarded, with avatarUrl renamed to employeeLogo and the Config extra set to
 * "WelcomeBackFragment".
 */
package com.alvonia.wovo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.ResourceUtility;

public class AccountCreatedActivity extends MainActivity {
    private TextView account_createdtv,employee_id_label,employee_id,inTv,company_label,company ;
    private ImageView avatarImageView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_created);
        initViews();
        initText();
        startTimer();
    }

    /**
     * The Handler is bound to the main thread's looper here, so the Runnable also runs on the main
     * thread after the delay.
     */
    private void startTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(AccountCreatedActivity.this, NewLoginActivity.class);
                // getStringExtra returns null for an absent key, so a missing extra is forwarded
                // as a null value rather than skipped.
                i.putExtra("companyId", getIntent().getStringExtra("companyId"));
                i.putExtra("companyName", getIntent().getStringExtra("companyName"));
                i.putExtra("employeeId", getIntent().getStringExtra("employeeId"));
                i.putExtra("employeeLogo", getIntent().getStringExtra("avatarUrl"));
                i.putExtra("Config", "WelcomeBackFragment");
                startActivity(i);
                // finish() takes this screen off the back stack, so pressing back on the login
                // screen does not return here.
                finish();
            }
        }, Config.NAVIGATE_LOGIN_DELAY);
    }

    private void initViews () {
        account_createdtv = findViewById(R.id.account_createdtv);
        avatarImageView = findViewById(R.id.avatarImageView);
        employee_id_label = findViewById(R.id.employee_id_label);
        employee_id = findViewById(R.id.employee_id);
        inTv = findViewById(R.id.inTv);
        company_label = findViewById(R.id.company_label);
        company = findViewById(R.id.company);
    }

    private void initText() {
        // Each label is looked up by key, with the English text passed as the default value.
        account_createdtv.setText(ResourceUtility.getString("accountCreatedTxt","Account Created"));
        employee_id_label.setText(ResourceUtility.getString("empIdTxt","Employee ID")+" :");
        inTv.setText(ResourceUtility.getString("in","in"));
        company_label.setText(ResourceUtility.getString("company","Company")+" :");

        // Each extra is checked on its own, so a missing employee ID leaves that view blank while
        // the company name can still appear.
        if(getIntent().hasExtra("employeeId")){
            employee_id.setText(getIntent().getStringExtra("employeeId"));
        }else{
            setErrorRetrievingData();
        }

        if(getIntent().hasExtra("companyName")){
            company.setText(getIntent().getStringExtra("companyName"));
        }else{
            setErrorRetrievingData();
        }

        if(getIntent().hasExtra("avatarUrl")){
            // The placeholder shows while the image loads and green_tint shows if loading fails.
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk.
            // Without avatarUrl the view keeps whatever the layout sets.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.progress_animator_image);
            requestOptions.error(R.drawable.green_tint);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(this).setDefaultRequestOptions(requestOptions)
                    .load(getIntent().getStringExtra("avatarUrl"))
                    .into(avatarImageView);
        }

    }

    private void setErrorRetrievingData() {
    }

    private void initTransitionToLoginScreen() {
        Intent i = new Intent(this, NewLoginActivity.class);
        i.putExtra("companyId", getIntent().hasExtra("companyId"));
        i.putExtra("companyName", getIntent().hasExtra("companyName"));
        i.putExtra("employeeId",getIntent().hasExtra("employeeId"));
        i.putExtra("employeeLogo",getIntent().hasExtra("avatarUrl"));
        i.putExtra("Config", "WelcomeBackFragment");
        startActivity(i);
        finish();
    }
}
