/*
 * Lists a company's documents, which a presenter fetches, and handles the storage permission
 * needed to open one. onCreate reads the company id and code from the launching intent, builds the
 * presenter with that id and asks it for the list at once. The presenter then calls back through
 * the view interface to toggle the progress dialog, deliver the list or report an error. Opening a
 * document stores it in myCompanyModel before handing it to the presenter, so a later storage
 * grant with request code 1 can reopen the same document. A denial shows either a settings dialog
 * or a short message, depending on whether the system would still show a rationale.
 */
package com.alvonia.wovo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.MyCompanyViewAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.presenter.MyCompanyPresenter;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.PermissionType;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IMyCompanyView;

import java.util.ArrayList;

public class MyCompanyActivity extends MainActivity implements IMyCompanyView, View.OnClickListener {
    private TextView toolbarTitle, faqTextview, noDataTextview;
    private RecyclerView myCompany_documents_recyclerview;
    private LinearLayoutManager mLayoutManager;
    private MyCompanyViewAdapter myCompanyViewAdapter;
    /**
     * Stays 0 when the intent has no "companyid" extra or its value fails to parse, and that 0 is
     * then passed to the presenter and to the FAQ screen.
     */
    private int companyid;
    private ArrayList<MyCompanyModel> data;
    private MyCompanyPresenter myCompanyPresenter;
    private CustomProgress progressBar;
    /**
     * Last document the user asked to open, kept so the open can be retried after the storage
     * permission is granted.
     */
    private MyCompanyModel myCompanyModel;
    private String companyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company);
        initToolbar();
        initText();
        initViews();
        initListeners();
        initText();
        // The id arrives as a string extra and is parsed here, so a non-numeric value throws, is
        // printed, and also skips the companyCode read below because that read comes later in the
        // same try.
        try {
            if (getIntent().hasExtra("companyid")) {
                companyid = Integer.parseInt(getIntent().getStringExtra("companyid"));
            }
            if (getIntent().hasExtra("companyCode")) {
                companyCode = getIntent().getStringExtra("companyCode");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Must come after the intent is read, since the presenter takes the id at construction;
        // the list request starts immediately.
        myCompanyPresenter = new MyCompanyPresenter(this, companyid);
        myCompanyPresenter.getMyCompanyDocumemntsList();
        // Burmese needs its own font
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        // Falls back to "en-US" when no language is saved; any code containing "my", such as
        // "my-MM", triggers the font swap.
        String language = prefs.getString("current_language", "en-US");
        if (language.contains("my")) {
            // Runs over the whole content view after setContentView, so every text view in the
            // layout gets the replacement font.
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        Toolbar toolbarView = findViewById(R.id.toolbar);
        if (toolbarView != null) {
            toolbarView.setTitle(null);
        }
        setSupportActionBar(toolbarView);
        // The title is cleared on both the toolbar and the action bar so that only the custom
        // toolbarTitle text shows.
        getSupportActionBar().setTitle(null);
        toolbarTitle = toolbarView.findViewById(R.id.toolbarTitle);
        // The looked-up text is upper-cased, so the fallback "My Company" appears as "MY COMPANY".
        toolbarTitle.setText(ResourceUtility.getString("myCompanyTxt", "My Company").toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply finishes this screen, returning to whatever activity lies beneath
        // it.
        finish();
        return true;
    }

    /**
     * Alternative header setup through a custom action bar layout; if any step throws, it falls
     * back to a plain upper-cased title.
     */
    private void initActionBar() {
        // initiate a Action bar
        try {
            final int options = ActionBar.DISPLAY_SHOW_CUSTOM;
            getSupportActionBar().setDisplayOptions(options);
            getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView textView = findViewById(R.id.actionBarHeaderTextView);
            textView.setText(ResourceUtility.getString("myCompanyTxt", "My Company").toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            getSupportActionBar().setTitle(ResourceUtility.getString("myCompanyTxt", "My Company").toUpperCase());
        }
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String language = prefs.getString("current_language", "en-US");
        if (language.contains("my")) {
            changeToolBarFont((ViewGroup) getSupportActionBar().getCustomView());
        }
    }

    private void initViews() {
        myCompany_documents_recyclerview = (RecyclerView) findViewById(R.id.myCompany_recyclerView);
        noDataTextview = findViewById(R.id.noDataMyCompany);
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        myCompany_documents_recyclerview = (RecyclerView) findViewById(R.id.myCompany_recyclerView);
        // Tells the list that its own size does not depend on adapter contents, so content changes
        // do not force a re-measure of the RecyclerView.
        myCompany_documents_recyclerview.setHasFixedSize(true);
        // Rows without their own layout params fill the list width and wrap their height.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myCompany_documents_recyclerview.setLayoutManager(mLayoutManager);
    }

    private void initListeners() {
    }

    private void initText() {
    }

    @Override
    public void onSetprogressbarVisibility(int value) {
        if (progressBar != null) {
            // Only VISIBLE shows and only INVISIBLE dismisses; GONE or any other value leaves the
            // dialog as it is.
            if (value == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (value == View.INVISIBLE) {

                progressBar.dismiss();

            }
        }
    }

    @Override
    public void showMyCompanyDocuments(ArrayList<MyCompanyModel> myCompanyModelArrayList) {
        // Each delivery replaces the data and builds a fresh adapter instead of updating the old
        // one; an empty list shows the no-data text, and a non-empty one hides it with GONE.
        data = myCompanyModelArrayList;
        noDataTextview.setText(ResourceUtility.getString("noDataTxt", "No Data Available"));
        noDataTextview.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        myCompanyViewAdapter = new MyCompanyViewAdapter(data, MyCompanyActivity.this, MyCompanyActivity.this);
        myCompany_documents_recyclerview.setAdapter(myCompanyViewAdapter);
        // Plain row clicks do nothing; only the openDocument callback acts.
        myCompanyViewAdapter.setOnItemClickListener(new MyCompanyViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }

            @Override
            public void openDocument(MyCompanyModel obj) {
                // Stored before the presenter call so that onRequestPermissionsResult can retry
                // with the same document.
                myCompanyModel = obj;
                myCompanyPresenter.openDocument(obj, MyCompanyActivity.this);
            }
        });


    }


    @Override
    public void onError(String msg, int type) {
        DialogUtility dialogUtility = new DialogUtility();

        // A 401 triggers a re-login dialog, type 1 is passed to the presenter as a network
        // failure, and any other type shows nothing.
        if (type == 401) {
            dialogUtility.onRelogin(MyCompanyActivity.this, msg, ResourceUtility.getString("Error", "Error"));
        } else if (type == 1) {
            myCompanyPresenter.onNetworkFailedExpired(MyCompanyActivity.this, msg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matches the request code used by the storage request in showPermissionDialog.
        if (requestCode == 1) {
            // An empty result array, which the system can send on cancellation, is ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Retries with the stored document only when the first permission is storage;
                    // other granted permissions do nothing here.
                    myCompanyPresenter.openDocument(myCompanyModel, MyCompanyActivity.this);
                }
            } else if (permissions.length > 0 && grantResults.length > 0) {
                // Permission denied
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Permanent denial
                    showPermissionDialog(getPermissionType(permissions[0]), true);
                } else {
                    // Temporary denial
                    showPermissionDeniedMessage();
                }
            }
        }
    }

    /**
     * Storage and audio map to their types, and any other permission returns null.
     */
    private PermissionType getPermissionType(String permission) {
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return PermissionType.STORAGE_PERMISSION;
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            return PermissionType.AUDIO_PERMISSION;
        }
        return null;
    }

    private void showPermissionDeniedMessage() {
        new AlertDialog.Builder(this)
                .setTitle(ResourceUtility.getString("permissionDeniedTxt", "Permission Denied"))
                .setMessage(ResourceUtility.getString("permissionGrantTxt", "You denied the permission. Please grant it for the app to function properly."))
                .setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public boolean shouldShowPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    @Override
    public void showPermissionDialog(PermissionType permissionType, boolean isPermanentDenial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The permanent-denial branch ignores permissionType and opens this app's system details
        // page through a "package:" URI built from the package name.
        if (isPermanentDenial) {
            builder.setTitle(ResourceUtility.getString("permissionRequiredTxt", "Permission Required"))
                    .setMessage(ResourceUtility.getString("permanentlyDeniedTxt", "You have permanently denied the permission. Please enable it in settings."))
                    .setPositiveButton(ResourceUtility.getString("goToSettingsTxt", "Go to Settings"), (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    });

        } else {
            // Only STORAGE_PERMISSION gets a title, message and OK button; any other type produces
            // a dialog with just Cancel.
            switch (permissionType) {
                case STORAGE_PERMISSION:
                    builder.setTitle(ResourceUtility.getString("storagePermissionTitle", "Allow WOVO to access photos and media on your device?"));
                    builder.setMessage(ResourceUtility.getString("storagePermissionMessage", "WOVO will use photo library send images."));
                    builder.setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialog, which) -> {
                        // The flag is saved under the permission's name in "keepLogged" before the
                        // request is sent.
                        markPermissionAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        CheckPermission.requestPermissions(MyCompanyActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    });
                    break;

                default:
                    break;
            }

        }

        // Cancel is added in both branches and only dismisses the dialog.
        builder.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Writes asynchronously with apply, so the flag is not guaranteed to be on disk before the
     * method returns.
     */
    private void markPermissionAsked(String permission) {
        getSharedPreferences("keepLogged", MODE_PRIVATE)
                .edit()
                .putBoolean(permission, true)
                .apply();
    }

    @Override
    public void onClick(View v) {
        // Only the FAQ view is handled; it passes companyid as an int extra.
        switch (v.getId()) {
            case R.id.faqMyCompany:
                startActivity(new Intent(MyCompanyActivity.this, FAQActivity.class).putExtra("companyid", companyid));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity as the application's stored context on every resume, so code
        // reading that context while this screen is in front gets this activity.
        WovoApplication.getInstance().setContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in onCreate, so it is released here once the activity is
        // destroyed.
        myCompanyPresenter.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
