/*
 * Displays one payslip and lets the user download it, report a problem about it, or re-render it.
 * onCreate restores the session token from the "keepLogged" preferences if needed and builds the
 * toolbar and views. initExtra then either asks PayslipPresenter to fetch the payslip by id
 * (notification or homepage launches) or builds a one-item SalaryModel list from intent extras and
 * passes it to showSinglePayslip. showSinglePayslip copies title, URL and id into fields, renders
 * the HTML template in the WebView, gates it behind an employee-ID prompt for home-screen or
 * notification launches, and reports the payslip as read. Downloads either decode a Base64 payload
 * locally or go through the system DownloadManager.
 */
package com.alvonia.wovo.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.SalaryModel;
import com.alvonia.wovo.presenter.PayslipPresenter;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.PermissionType;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.util.StorageUtils;
import com.alvonia.wovo.view.IPayslipInfoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the view for PayslipPresenter through IPayslipInfoView (progress, single payslip,
 * errors) and handles the clicks of its three buttons itself.
 */
public class PayslipInfoActivity extends MainActivity implements View.OnClickListener, IPayslipInfoView {
    /**
     * Log tag for the OkHttp request made in loadPdfFromServer.
     */
    private static final String TAG ="OK-HTTP";
    TextView actionBarHeaderTv;
    private InputStream inputStream;
    private byte[] inputByteArray;
    private Button downloadBtn, connectBtn, payslipView;
    private WebView  payslipHtmlView;
    /**
     * payslipByteArray is Base64 text; when it is non-empty, the download button decodes it
     * locally instead of fetching payslipURL.
     */
    private String payslipTitle, payslipURL, realURL, payslipByteArray, paySlipHtmlData;
    private boolean isFromNotification;
    private PayslipPresenter payslipPresenter;
    /**
     * pdfPassword keeps the last entry typed into the ID dialog; htmlTemplate keeps the HTML last
     * rendered so the View button can load it again.
     */
    private String pdfPassword = "", htmlTemplate;
    /**
     * Stays 0 when the intent has no "companyPostId" extra.
     */
    private int payslipDocumentId;
    private TextView toolbarTitle;
    private CustomProgress progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payslip_info2);
        // Reloads the token when the in-memory one is empty, or on any launch that carries a
        // "notification" extra.
        if(Config.TOKEN.equalsIgnoreCase("") || getIntent().hasExtra("notification") ) {
            SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            Config.TOKEN = pref.getString("token", "");
        }
        // Must exist before initExtra runs, because initExtra calls the presenter directly.
        payslipPresenter = new PayslipPresenter(this);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // Cached on the first callback, since the total scroll range is only meaningful after
            // layout.
            private int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Fully collapsed when the offset cancels the range, e.g. range 300 and offset
                // -300 sum to 0.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if(isShow) {
                    isShow = false;
                }
            }
        });
        // Order matters: initToolbar sets toolbarTitle and initViews finds the WebView, and
        // initExtra can call showSinglePayslip synchronously, which uses both.
        initToolbar();
        initViews();
        initExtra();
        initListeners();
        initText();

        SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String current_language = sp.getString("current_language", "en-US");

        //Custom font
        if (current_language.contains("my")) {
            ViewGroup viewGroup = findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(viewGroup);
        }
    }
    /**
     * Clears the built-in titles so only the custom toolbarTitle TextView shows text;
     * showSinglePayslip later replaces that text with the payslip title.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Toolbar toolbarView = (Toolbar) findViewById(R.id.toolbar);
        if (toolbarView != null) {
            toolbarView.setTitle(null);
        }

        setSupportActionBar(toolbarView);
        getSupportActionBar().setTitle(null);

        toolbarTitle = (TextView) toolbarView.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(ResourceUtility.getString("payslipTxt", payslipTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initExtra() {
        try {
            // Each extra is read only when present, so the fields otherwise keep 0 or null.
            if (getIntent().hasExtra("companyPostId"))
                payslipDocumentId = getIntent().getIntExtra("companyPostId",0);
            if (getIntent().hasExtra("htmlTemplate"))
                paySlipHtmlData = getIntent().getStringExtra("htmlTemplate");
            if (getIntent().hasExtra("payslipURL"))
                payslipURL = getIntent().getStringExtra("payslipURL");

            // Without a "payslipTitle" extra, the localized "payslipTxt" string is used.
            payslipTitle = getIntent().hasExtra("payslipTitle") ? getIntent().getStringExtra("payslipTitle") : ResourceUtility.getString("payslipTxt", payslipTitle);

            // These launches only carry the document id, so the payslip is requested from the
            // presenter by id rather than built from extras.
            if (getIntent().hasExtra("notification") || getIntent().hasExtra("homepage")) {
                payslipPresenter.getSinglePayslip(payslipDocumentId);
            } else {
                ArrayList<SalaryModel> list = new ArrayList<>();
                SalaryModel salaryModel = new SalaryModel();
                salaryModel.setDocumentId(payslipDocumentId);
                salaryModel.setTitle(payslipTitle);
                salaryModel.setShortURL(payslipURL);
                // The raw template from the intent passes through the presenter before it is
                // stored on the model.
                salaryModel.setHtmlTemplate(payslipPresenter.getPayslipHtml(paySlipHtmlData));
                list.add(salaryModel);

                showSinglePayslip(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRealURL() {
        return realURL;
    }

    public void setRealURL(String realURL) {
        this.realURL = realURL;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Swaps the action bar for a custom layout with its own header TextView, applying the same
     * "my" font change to that custom view.
     */
    private void initActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarHeaderTv = findViewById(R.id.actionBarHeaderTextView);
        actionBarHeaderTv.setText(ResourceUtility.getString("payslipTxt", payslipTitle));

        SharedPreferences sp = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String current_language = sp.getString("current_language", "en-US");

        if (current_language.contains("my")) {
            ViewGroup group = (ViewGroup) getSupportActionBar().getCustomView();
            changeToolBarFont(group);
        }
    }

    /**
     * Fetches payslipURL asynchronously; the progress dialog is shown before enqueueing and
     * dismissed in both callbacks.
     */
    private void loadPdfFromServer() {
        OkHttpClient client = new OkHttpClient();
        try {
            Request request = new Request.Builder()
                    .url(payslipURL)
                    .addHeader("Content-Type", "text/html")
                    .build();
            onSetProgressBarVisibility(View.VISIBLE);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "Request Failed.");
                    onSetProgressBarVisibility(View.INVISIBLE);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    onSetProgressBarVisibility(View.INVISIBLE);
                    // On success, the whole body is kept in inputByteArray. The read-status call
                    // is posted to the UI thread because OkHttp callbacks run on a background
                    // thread.
                    if (response.isSuccessful()) {
                        Log.d(TAG, "Request Successful.");
                        inputByteArray=response.body().bytes();
                        PayslipInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updatePayslipStatus(payslipDocumentId);
                            }
                        });
                    } else {
                        // A non-successful HTTP status is thrown from the callback, so the read
                        // status is not posted for it.
                        throw new IOException("Error : " + response);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        connectBtn = (Button) findViewById(R.id.connect_payslipBtn);
        downloadBtn = (Button) findViewById(R.id.downloadBtn);
        payslipView = (Button) findViewById(R.id.view_payslipBtn);
        payslipHtmlView = (WebView) findViewById(R.id.payslipViewHtml);
        // Non-cancelable so the user cannot dismiss the progress while a request runs.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);

        // The WebView starts hidden for home-screen or notification launches and only becomes
        // visible once the employee ID is entered in showPDFDialog. showSinglePayslip tests the
        // same condition.
        if ((getIntent().hasExtra("startedFrom") && getIntent().getStringExtra("startedFrom").contains("HomeActivity"))
                || (getIntent().hasExtra("notification") && getIntent().getBooleanExtra("notification", false))) {
            payslipHtmlView.setVisibility(View.INVISIBLE);
        } else {
            payslipHtmlView.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        connectBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        payslipView.setOnClickListener(this);

    }

    private void initText(){
        // Labels come from ResourceUtility with English fallbacks; the download and report labels
        // are upper-cased.
        downloadBtn.setText(ResourceUtility.getString("download", "Download").toUpperCase());
        connectBtn.setText(ResourceUtility.getString("reportAProblemTxt", "Report a Problem").toUpperCase());
        payslipView.setText(ResourceUtility.getString("View", "View"));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.connect_payslipBtn:
                SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
                // The company id is stored as a string, parsed to int and turned back into a
                // string for the extra; a non-numeric stored value makes parseInt throw
                // NumberFormatException.
                int companyId = Integer.parseInt(pref.getString("companyID", "0"));
                Intent intent = new Intent(this, ConnectNewMessageActivity.class);
                startActivity(intent.putExtra("title",payslipTitle)
                        .putExtra("companyid", String.valueOf(companyId)));
                break;
            case R.id.downloadBtn:
                // A non-empty Base64 payload takes priority; otherwise the file is fetched from
                // payslipURL.
                if (payslipByteArray != null && !payslipByteArray.isEmpty()) {
                    downloadByteArrayToPdf();
                } else {
                    downloadFile();
                }
                break;
            case R.id.view_payslipBtn:
                // Reloads the HTML last rendered by showSinglePayslip, which resets zoom and
                // scroll position.
                payslipHtmlView.loadDataWithBaseURL(null,htmlTemplate, "text/html; charset=utf-8", "UTF-8", null);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the decoded payload straight into the public Downloads directory and confirms with a
     * long toast.
     */
    private void downloadByteArrayToPdf() {
        try {
            String file_name = null;
            // Dots are stripped so the only extension is ".pdf", e.g. title "Jan.2" becomes
            // "Jan2_<millis>.pdf". A null title becomes "null_<millis>.pdf" through string
            // concatenation.
            if (payslipTitle != null && payslipTitle.contains("."))
                file_name = payslipTitle.replaceAll("\\.", "") + "_" + System.currentTimeMillis();
            else
                file_name = payslipTitle + "_" + System.currentTimeMillis();

            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/"
                    + file_name + ".pdf");

            // Flag 0 is Base64.DEFAULT, which accepts line-wrapped input.
            byte[] pdfAsBytes = Base64.decode(payslipByteArray, 0);
            FileOutputStream os;
            // Opened in overwrite mode, though the millisecond suffix normally makes each name
            // distinct.
            os = new FileOutputStream(path, false);
            os.write(pdfAsBytes);
            os.flush();
            os.close();

            Toast.makeText(this, ResourceUtility.getString("fileDownloadedDnldFldr", "File Downloaded. Please check your downloads folder"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the storage-permission flow where it applies; otherwise hands the URL to the system
     * DownloadManager.
     */
    private void downloadFile() {
        // Check permission based on Android version; Android 10+ skips the WRITE_EXTERNAL_STORAGE check
        if (Build.VERSION.SDK_INT < 29 && !CheckPermission.hasPermission(WovoApplication.getInstance().getContext(),
                WRITE_EXTERNAL_STORAGE)) {
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    WRITE_EXTERNAL_STORAGE);
            // The "asked" flag comes from markPermissionAsked. The first time, the explanation
            // dialog offers the system request.
            if (!wasPermissionAskedBefore(WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(PermissionType.STORAGE_PERMISSION, false);
            } else {
                // Asked before and no rationale to show means the user denied it permanently
                showPermissionDialog(PermissionType.STORAGE_PERMISSION, !shouldShowRationale);
            }
        } else {
            try {
                // DownloadManager.Request rejects URIs that are not http or https with
                // IllegalArgumentException, which the catch below turns into a toast.
                Uri uri = Uri.parse(payslipURL);
                DownloadManager.Request request = new DownloadManager.Request(uri);

                // Allows Wi-Fi or mobile data but not roaming.
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(false);
                // The notification title keeps the raw title while the file name strips dots. Each
                // calls currentTimeMillis separately, so the two numbers can differ.
                request.setTitle(payslipTitle + "_" + System.currentTimeMillis() + ".pdf");
                request.setDescription("Downloading File");
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                String fileName;
                if (payslipTitle != null && payslipTitle.contains(".")) {
                    fileName = payslipTitle.replaceAll("\\.", "") + "_" + System.currentTimeMillis() + ".pdf";
                } else {
                    fileName = payslipTitle + "_" + System.currentTimeMillis() + ".pdf";
                }

                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this,
                        ResourceUtility.getString("genericErrorMsg", "Sorry, an error occurred while processing your request."),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * In the permanent-denial case, it sends the user to app settings. Otherwise it shows a
     * permission-specific explanation whose OK button triggers the runtime request. Both variants
     * get a Cancel button.
     */
    public void showPermissionDialog(PermissionType permissionType, boolean isPermanentDenial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isPermanentDenial) {
            builder.setTitle(ResourceUtility.getString("permissionRequiredTxt", "Permission Required"))
                    .setMessage(ResourceUtility.getString("permanentlyDeniedTxt", "You have permanently denied the permission. Please enable it in settings."))
                    .setPositiveButton(ResourceUtility.getString("goToSettingsTxt", "Go to Settings"), (dialog, which) -> {
                        // Opens this app's system details page, where the user can grant the
                        // permission manually.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    });
        } else {
            // Only STORAGE_PERMISSION has a case; any other type produces a dialog with just the
            // Cancel button.
            switch (permissionType) {
                case STORAGE_PERMISSION:
                    builder.setTitle(ResourceUtility.getString("storagePermissionTitle", "Allow WOVO to access photos and media on your device?"));
                    builder.setMessage(ResourceUtility.getString("storagePermissionMessage", "WOVO will use photo library send images."))
                            .setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialog, which) -> {
                                // Recorded before the request so that the next refusal can be
                                // classified as permanent from the rationale check in
                                // downloadFile.
                                markPermissionAsked(WRITE_EXTERNAL_STORAGE);
                                CheckPermission.requestPermissions(this,
                                        new String[]{WRITE_EXTERNAL_STORAGE},
                                        1);
                            });
                    break;
            }
        }
        builder.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), (dialog, which) -> {
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Stores the flag under the permission name in the same "keepLogged" file that holds the token
     * and language; apply() writes asynchronously.
     */
    private void markPermissionAsked(String permission) {
        SharedPreferences preferences = getSharedPreferences("keepLogged", MODE_PRIVATE);
        preferences.edit().putBoolean(permission, true).apply();
    }

    /**
     * Reads through the application's stored context but uses the same file name, so it sees flags
     * written by markPermissionAsked.
     */
    private boolean wasPermissionAskedBefore(String permission) {
        SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        return preferences.getBoolean(permission, false);
    }

    @Override
    public void onSetProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void showSinglePayslip(ArrayList<SalaryModel> arrayListSinglePayslip) {

        // Only the first element is used; an empty list throws IndexOutOfBoundsException.
        payslipTitle = arrayListSinglePayslip.get(0).getTitle();
        payslipURL = arrayListSinglePayslip.get(0).getShortURL();
        payslipDocumentId = arrayListSinglePayslip.get(0).getDocumentId();

        // The WebView is configured and loaded only for a non-empty template; otherwise only the
        // title and read status are updated.
        if ((arrayListSinglePayslip.get(0).getHtmlTemplate() != null && !arrayListSinglePayslip.get(0).getHtmlTemplate().isEmpty())) {
            payslipHtmlView.getSettings().setBuiltInZoomControls(true);
            payslipHtmlView.getSettings().setDisplayZoomControls(true);
            payslipHtmlView.getSettings().setJavaScriptEnabled(true);
            payslipHtmlView.getSettings().setSupportZoom(true);

            // A wide viewport with overview mode makes the page fit the screen width, and the zoom
            // controls allow magnifying it.
            payslipHtmlView.getSettings().setUseWideViewPort(true);
            payslipHtmlView.getSettings().setLoadWithOverviewMode(true);

            htmlTemplate = arrayListSinglePayslip.get(0).getHtmlTemplate();
            payslipHtmlView.loadDataWithBaseURL(null,htmlTemplate, "text/html; charset=utf-8", "UTF-8", null);
            // Same launch condition as in initViews: the hidden WebView waits for the ID check in
            // showPDFDialog.
            if((getIntent().hasExtra("startedFrom") && getIntent().getStringExtra("startedFrom").contains("HomeActivity"))
                    || (getIntent().hasExtra("notification") && getIntent().getBooleanExtra("notification", false))) {
                showPDFDialog();
            }
        }
        toolbarTitle.setText(payslipTitle);
        // Runs on every call, whether or not a template was rendered.
        updatePayslipStatus(payslipDocumentId);
    }

    private void updatePayslipStatus(int documentId) {
       payslipPresenter.postPayslipReadStatus(documentId);
    }

    /**
     * Shows a non-cancelable prompt that reveals the WebView only when the typed text matches the
     * employee ID. The match is case-insensitive after trimming, e.g. stored "ab12" and typed "
     * AB12 " match.
     */
    private void showPDFDialog() {
        Dialog dialog = new Dialog(PayslipInfoActivity.this);
        dialog.setContentView(R.layout.dialog_pdf_password);
        dialog.setTitle("Please enter a password");
        EditText pdfPasswordTV = (EditText) dialog.findViewById(R.id.passwordTV);
        dialog.setCancelable(false);
        dialog.show();
        TextView titleTV = (TextView) dialog.findViewById(R.id.titleTV);
        titleTV.setText(ResourceUtility.getString("enterEmpIdTxt","Please enter you employee ID"));
        Button submit_btn = (Button) dialog.findViewById(R.id.submitBtn);
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancelBtn);

        submit_btn.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.button_shape2));
        submit_btn.setText(ResourceUtility.getString("submit","Submit").toUpperCase());
        submit_btn.setTextColor(getApplicationContext().getResources().getColor(R.color.wfcWhite));
        cancel_btn.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.button_shape2));
        cancel_btn.setText(ResourceUtility.getString("cancel","Cancel").toUpperCase());
        cancel_btn.setTextColor(getApplicationContext().getResources().getColor(R.color.wfcWhite));

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the prompt also leaves the screen through the startedFrom back logic.
                dialog.cancel();
                onBackPressed();
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdfPassword = pdfPasswordTV.getText().toString();
                String email = WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("employeeID", "");
                // An empty stored value falls back to the id held by StorageUtils.
                if (email.equals(""))
                    email = StorageUtils.getInstance().getEmployeeId();
                if (pdfPassword.trim().equalsIgnoreCase(email)) {
                    payslipHtmlView.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else {
                    titleTV.setText(ResourceUtility.getString("error_incorrect_password", "This password is incorrect"));
                    // Shows the error for 2000 ms and then restores the prompt. The Handler binds
                    // to the main looper because the click runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleTV.setText(ResourceUtility.getString("enterEmpIdTxt","Please enter you employee ID"));
                        }
                    }, 2000);
                    // The WebView stays hidden after a wrong ID.
                    payslipHtmlView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onError(String message, int statusCode) {
        DialogUtility alert = new DialogUtility();
        // Status 401 opens the re-login dialog and status 1 is handed to the presenter's
        // network-failure handling. Other codes show nothing.
        if(statusCode == 401) {
            alert.onRelogin(this, message, ResourceUtility.getString("Error", "Error"));
        } else if(statusCode == 1) {
            payslipPresenter.onNetworkFailedExpired(this, message);
        }
    }

    /**
     * Non-cancelable, so one of the two buttons is the only way out. OK opens the Play Store apps
     * page, and Cancel only closes the dialog.
     */
    private void launchPopUp(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceUtility.getString("appNotAvailableTxt", "The required app to view the file is not available, please download from playstore!"));
        builder.setCancelable(false);

        builder.setPositiveButton(ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://play.google.com/store/apps/"));
                context.startActivity(i);

            }
        });

        builder.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the application's current context, which the preference reads above
        // go through.
        WovoApplication.getInstance().setContext(this);
    }

    @Override
    public void onBackPressed() {
        try {
            if (getIntent().hasExtra("startedFrom")) {
                // Compares against Class.toString(), i.e. "class " plus the full class name, which
                // the launching screen must have stored the same way.
                if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(WelcomeActivity.class.toString())) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("startedFrom", WelcomeActivity.class.toString());
                    // Returning from the welcome flow starts HomeActivity with the same
                    // CompanyModel and finishes this screen.
                    intent.putExtra("CompanyModel", getIntent().<Parcelable>getParcelableExtra("CompanyModel"));
                    startActivity(intent);
                    finish();
                } else if(getIntent().getStringExtra("startedFrom").equalsIgnoreCase(HomeActivity.class.toString())) {
                    super.onBackPressed();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }
}
