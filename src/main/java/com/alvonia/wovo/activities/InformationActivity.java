package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.util.ResourceUtility;

public class InformationActivity extends MainActivity {

    private TextView appName,infoTxt,appInfo2;
    private TextView toolbarTitle;
    private TextView appInfoEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appName = findViewById(R.id.appName);
        infoTxt = findViewById(R.id.appInfo);
        appInfo2 = findViewById(R.id.appInfo2);

        String versionName = "2.4.7";

        String appTitle="";
        try
        {
            appTitle = String.format(ResourceUtility.getString("copyright", "Copyright %d"), 2020)+" ";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String title = "" + ResourceUtility.getString("app_name", "WOVO Application");
        appName.setText(title);
        String appInfo = ResourceUtility.getString("buildVersionTxt", "Build Version") + " : " + versionName + "\n" + appTitle + ResourceUtility.getString("allRightsReservedTxt", "All rights Reserved");
        infoTxt.setText(appInfo);
        String moreInfo = ResourceUtility.getString("moreInfoTxt", "For more information, contact: info@support.example");
        appInfo2.setText(moreInfo);

        // The language is read from the same preference file that holds the login state and
        // defaults to en-US; the check below is a substring match.
        SharedPreferences versionPref =WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String Language = versionPref.getString("current_language", "en-US");

        if(Language.contains("my"))
        {
            WovoApplication.fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final Toolbar actionbar = (Toolbar) findViewById(R.id.toolbar);
        if (actionbar != null) {
            // The visible title is a separate view inside the toolbar, so the built-in title is
            // cleared on both the toolbar and the action bar to avoid showing it twice.
            actionbar.setTitle(null);
        }
        setSupportActionBar(actionbar);
        getSupportActionBar().setTitle(null);

        toolbarTitle = actionbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("about", "About").toUpperCase());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        ((TextView)findViewById(R.id.actionBarHeaderTextView)).setText(ResourceUtility.getString("about", "About").toUpperCase());

        SharedPreferences versionPref =WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        String Language = versionPref.getString("current_language", "en-US");

        if(Language.contains("my"))
        {
            changeToolBarFont((ViewGroup)getSupportActionBar().getCustomView());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later calls that use the application's context go through this activity while it is in
        // the foreground.
        WovoApplication.getInstance().setContext(this);
    }
}
