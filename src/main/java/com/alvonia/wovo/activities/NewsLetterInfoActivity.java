/*
 * Shows one newsletter post fetched by NewsLetterPresenter. onCreate reads the post id from the
 * intent, builds the action bar and views, then asks the presenter for the post, which answers
 * through showSingleNewsletter, onError and onSetProgressBarVisibility. The post HTML goes into a
 * WebView, and Glide loads any teaser image. If the post has an attachment, tapping the paper clip
 * checks storage permission on older Android versions and then enqueues a DownloadManager request
 * into the public Downloads folder, keeping its id in enq. The receiver registered in onCreate and
 * unregistered in onDestroy opens the finished file in a viewer app.
 */
package com.alvonia.wovo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CompanyPostModel;
import com.alvonia.wovo.presenter.NewsLetterPresenter;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.PermissionType;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewsLetterInfoView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsLetterInfoActivity extends MainActivity implements View.OnClickListener, INewsLetterInfoView {
    // global variable
    private Button connectBtn;
    /**
     * Created in onCreate and used both to enqueue attachment downloads and to query their status
     * when the completion broadcast arrives.
     */
    private DownloadManager mgr = null;
    /**
     * Id returned by the last enqueue call; the receiver queries only this id, so starting a
     * second download replaces the one it will open.
     */
    private long enq;
    CollapsingToolbarLayout collapsingToolbarLayout;

    /**
     * Attachment name taken from the post in showSingleNewsletter; it is both the download
     * destination name and the source of the extension used for the MIME lookup. It stays null
     * until a post with an attachment is shown.
     */
    private String fileName;

    private ImageView teaserImageView, paperClip;

    private TextView titleText, dateText;
    private WebView webViewNews = null;

    private CustomProgress progressBar;
    private NewsLetterPresenter newsLetterPresenter;

    /**
     * Stays 0 when the intent has no "companyPostId" extra, and 0 is still passed to the presenter
     * in initText.
     */
    private int companyPostId;

    // for download manager
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        // The ACTION_DOWNLOAD_COMPLETE filter matches downloads from any app, so this method looks
        // up the status of enq itself and opens a file only when that request succeeded.
        public void onReceive(Context context, Intent intent) {
            // BroadcastReceiver will be triggered for all the downloads
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                try {
                    String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                    File fileTopen = new File(filePath);
                    Intent openFile = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is set because this intent starts an activity from a
                    // receiver callback; FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read
                    // the content URI built below.
                    openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Takes everything from the first dot, so "report.pdf" gives ".pdf" and
                    // "report.v2.pdf" gives ".v2.pdf". A name with no dot makes indexOf return -1,
                    // substring throws, and the generic catch below swallows it.
                    String extension = fileName.substring(fileName.indexOf("."));
                    // The map is keyed by extension including the leading dot, as produced on the
                    // line above.
                    String mimetype = newsLetterPresenter.MIMETYPES_MAP.get(extension);
                    // If file type is not find in MIMETYPES_MAP
                    if (mimetype == null) {
                        // Use file extension to get exact mime type
                        mimetype = getMimeType(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath);
                    }
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Filters by the stored enq, not by the id carried in the broadcast, so the
                    // cursor always describes this activity's latest request.
                    query.setFilterById(enq);
                    mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = mgr.query(query);
                    // moveToFirst is false when no row exists for enq, for example when nothing
                    // has been enqueued yet; then nothing is opened.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                        // Failed, paused or pending downloads fall through and open nothing.
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String downloadFilePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // Keeps the last path segment of the local URI, e.g.
                            // ".../Download/abc%20abc.pdf" gives "abc%20abc.pdf", which the decode
                            // on the next line turns into "abc abc.pdf".
                            String filename = downloadFilePath.substring(downloadFilePath.lastIndexOf('/') + 1, downloadFilePath.length());
                            filename = URLDecoder.decode(filename, "UTF-8"); // decode to fix file name with spaces like abc abc.pdf

                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Nougat and newer need a content URI from the FileProvider
                                uri = FileProvider.getUriForFile(
                                        NewsLetterInfoActivity.this
                                        , "com.laborsolutions.wovo.chinese.provider"
                                        , new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/" + filename));
                                Log.d("----uri", uri.getPath());
                                openFile.setDataAndType(uri, mimetype);
                            } else {
                                // Before Nougat the DownloadManager's local file URI can be handed
                                // to the viewer unchanged.
                                uri = Uri.parse(downloadFilePath);
                                openFile.setDataAndType(uri, mimetype);
                            }

                            // Throws ActivityNotFoundException when no installed app handles the
                            // MIME type; that case is caught to offer a store page instead.
                            startActivity(openFile);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    launchPopUp(NewsLetterInfoActivity.this);
                } catch (Exception e) {
                    // Any other failure, such as a name without a dot or a FileProvider mismatch,
                    // is only logged, and no file is opened.
                    e.printStackTrace();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_letter_info);

        // The token is reloaded from preferences when the in-memory value is empty or the screen
        // was opened from a notification. This runs before the presenter is created and before
        // initText sends the request, so that request uses the stored token.
        if (Config.TOKEN.equalsIgnoreCase("") || (getIntent().hasExtra("notification"))) {
            SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
            Config.TOKEN = sharedPreferences.getString("token", "");
        }

        newsLetterPresenter = new NewsLetterPresenter(this);
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Tracks whether the app bar is fully collapsed. scrollRange is cached on the first
        // callback; verticalOffset is negative while collapsing, so with a range of 400 an offset
        // of -400 gives 0 and sets isShow. isShow is only read inside this listener.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });

        try {
            if (getIntent().hasExtra("companyPostId")) {
                companyPostId = getIntent().getIntExtra("companyPostId", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // initViews must run before initListeners and initText: it finds the views those methods
        // use and creates progressBar, which the presenter's callbacks show and dismiss.
        initActionBar();
        initViews();
        initListeners();
        initText();
        SharedPreferences languageSharedPreference = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String language = languageSharedPreference.getString("current_language", "en-US");

        // For language codes containing "my", fonts are swapped across the whole content view
        // after the views are inflated.
        if (language.contains("my")) {
            final ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
            WovoApplication.fontChanger.replaceFonts(viewGroup);
        }
        // register broadcast receiver for completed downloads
        mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The flags overload of registerReceiver exists from Oreo on; RECEIVER_EXPORTED allows the
        // system download service, another process, to deliver ACTION_DOWNLOAD_COMPLETE here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * The toolbar Up arrow goes through onBackPressed, so it follows the same startedFrom
     * navigation as the back key.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initActionBar() {

        // Replaces the default title with a custom layout whose header text is the localized
        // "newsletterTxt" string, falling back to "NewsLetter", in upper case.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.generic_actionbar_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView actionBarHeaderTextView = (TextView) findViewById(R.id.actionBarHeaderTextView);
        actionBarHeaderTextView.setText(ResourceUtility.getString("newsletterTxt", "NewsLetter").toUpperCase());
        SharedPreferences languageSharedPreference = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String language = languageSharedPreference.getString("current_language", "en-US");

        // Same "my" font swap as in onCreate, applied to the action bar's custom view, which is
        // not part of the content view.
        if (language.contains("my")) {
            ViewGroup viewGroup = (ViewGroup) getSupportActionBar().getCustomView();
            changeToolBarFont(viewGroup);
        }
        Drawable d = getResources().getDrawable(R.drawable.wovo_toolbar);
        getSupportActionBar().setBackgroundDrawable(d);
    }


    private void initViews() {
        // Shown as a dialog fragment while the presenter loads; it is not cancelable, so the user
        // cannot dismiss it mid-request.
        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        teaserImageView = (ImageView) findViewById(R.id.expandedImage);
        connectBtn = (Button) findViewById(R.id.connect_newsletterBtn);
        // Hidden here and again after every page load in Browser.onPageFinished; nothing in this
        // class makes it visible.
        connectBtn.setVisibility(View.GONE);
        paperClip = (ImageView) findViewById(R.id.paperClipNewsDownload);
        titleText = (TextView) findViewById(R.id.newsletter_title_textview);
        dateText = (TextView) findViewById(R.id.time_textview);
        webViewNews = (WebView) findViewById(R.id.webViewNewsletter);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setStatusBarScrimColor(Color.RED);
        WebSettings webSettings = webViewNews.getSettings();

        // JavaScript is enabled for the post HTML. Browser keeps link navigation inside the
        // WebView, and MyWebClient handles fullscreen video.
        webSettings.setJavaScriptEnabled(true);
        webViewNews.setWebViewClient(new Browser());
        webViewNews.setWebChromeClient(new MyWebClient());
    }


    private void initListeners() {
        connectBtn.setOnClickListener(this);
        // Until a post with an attachment is shown, a paper clip tap reaches onClick, whose switch
        // has no case for it, so nothing happens; showSingleNewsletter later installs its own
        // listener.
        paperClip.setOnClickListener(this);

    }

    private void initText() {
        // Starts the load; the result arrives asynchronously through showSingleNewsletter, or
        // through onError with a status code.
        newsLetterPresenter.getSingleNewsLetter(companyPostId);
        connectBtn.setText(ResourceUtility.getString("connectTxt", "Connect").toUpperCase());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_newsletterBtn:
                SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
                // companyID is stored as a string. A non-numeric value makes parseInt throw
                // NumberFormatException; a missing value gives 0. The number is turned back into a
                // string for the extra.
                int companyId = Integer.parseInt(sharedPreferences.getString("companyID", "0"));

                Intent intent = new Intent(NewsLetterInfoActivity.this, ConnectNewMessageActivity.class);
                intent.putExtra("title", titleText.getText().toString());
                intent.putExtra("companyid", String.valueOf(companyId));
                startActivity(intent);
                break;

        }
    }


    @Override
    public void onSetProgressBarVisibility(int visibility) {
        // Only VISIBLE and INVISIBLE are acted on; GONE or any other value leaves the dialog as it
        // is.
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void showSingleNewsletter(final ArrayList<CompanyPostModel> arrayListSingleNewsletter) {
        // Replaces the MyWebClient set in initViews, so its fullscreen handling is in effect only
        // before a post has been shown.
        webViewNews.setWebChromeClient(new WebChromeClient());
        // Only the first list element is used; an empty list throws IndexOutOfBoundsException.
        // With a null base URL the HTML loads as "about:blank", so relative links have no base to
        // resolve against.
        webViewNews.loadDataWithBaseURL(null, arrayListSingleNewsletter.get(0).getPostContent(), "text/html; charset=utf-8", "UTF-8", null);

        titleText.setText(arrayListSingleNewsletter.get(0).getPostTitle());
        dateText.setText(arrayListSingleNewsletter.get(0).getAge());

        // teaser image
        if (arrayListSingleNewsletter.get(0).getTeaserImageUrl() != null && !arrayListSingleNewsletter.get(0).getTeaserImageUrl().equalsIgnoreCase("null")) {
            teaserImageView.setVisibility(View.VISIBLE);
            String imageUrl = arrayListSingleNewsletter.get(0).getTeaserImageUrl();

            // A spinning drawable is the placeholder while Glide fetches; if the load fails, the
            // green_tint drawable is shown instead.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(NewsLetterInfoActivity.this);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.start();

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(circularProgressDrawable);
            requestOptions.error(R.drawable.green_tint);
            Glide.with(NewsLetterInfoActivity.this).setDefaultRequestOptions(requestOptions).load(imageUrl).into(teaserImageView);
        } else {
            teaserImageView.setVisibility(View.GONE);
        }
        // Same null and "null" text check as for the teaser; the inner test also requires a file
        // name, because it becomes the download destination.
        if (arrayListSingleNewsletter.get(0).getAttachmentUrl() != null && !arrayListSingleNewsletter.get(0).getAttachmentUrl().equalsIgnoreCase("null")) {
            final String downloadUrl = arrayListSingleNewsletter.get(0).getAttachmentUrl();
            fileName = arrayListSingleNewsletter.get(0).getFileName();
            if (downloadUrl != null && fileName != null && !(downloadUrl.equals("null"))) {
                paperClip.setVisibility(View.VISIBLE);
                // Replaces the activity-level listener set in initListeners for this view.
                paperClip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android Q on, no storage permission is checked here and the
                        // download is enqueued at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        } else {
                            // Below Q, writing to the public Downloads folder needs
                            // WRITE_EXTERNAL_STORAGE. On the first ask, the explanation dialog is
                            // shown. Once it has been asked, a false rationale flag means the user
                            // chose "don't ask again", so the dialog sends them to settings. The
                            // method returns, so a granted permission still needs a second tap.
                            if (!CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(NewsLetterInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (!wasPermissionAskedBefore(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    showPermissionDialog(PermissionType.STORAGE_PERMISSION, false);
                                } else {
                                    showPermissionDialog(PermissionType.STORAGE_PERMISSION, !shouldShow);
                                }
                                return;
                            }
                        }
                        Uri image_uri = Uri.parse(downloadUrl);
                        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        // Creates the public Downloads folder if it does not exist, so the path
                        // check and enqueue below have a real folder.
                        file.mkdirs();   // create if not exists
                        // Rejects server-supplied names that would resolve outside Downloads, such
                        // as "../x.pdf", before anything is enqueued.
                        if (!isInsideFolder(file, fileName)) {
                            return;
                        }
                        try {
                            // Allowed over Wi-Fi or mobile data but not while roaming. The title
                            // and description label the system notification. The destination
                            // Downloads/fileName is the same path the receiver rebuilds. If
                            // enqueue throws, enq keeps its previous value.
                            enq = mgr.enqueue(new DownloadManager.Request(image_uri)
                                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                    .setAllowedOverRoaming(false)
                                    .setTitle(fileName)
                                    .setDescription(fileName)
                                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                paperClip.setVisibility(View.GONE);
            }
        } else {
            paperClip.setVisibility(View.GONE);
        }
    }

    /**
     * Compares canonical paths with a trailing separator. With base /sdcard/Download, "a.pdf"
     * resolves to /sdcard/Download/a.pdf and passes, while "../a.pdf" resolves to /sdcard/a.pdf
     * and fails. The separator also stops a sibling such as /sdcard/Download2 from matching. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the flag to the same "keepLogged" file, in private mode, that
     * wasPermissionAskedBefore reads through the application context, keyed by the permission
     * string.
     */
    private void markPermissionAsked(String permissionType) {
        SharedPreferences prefs = getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(permissionType, true).apply();
    }

    private boolean wasPermissionAskedBefore(String permissionType) {
        SharedPreferences prefs = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
        return prefs.getBoolean(permissionType, false);
    }

    /**
     * If isPermanent, the dialog offers a button to the app settings page. Otherwise it shows the
     * explanation for the given type; only STORAGE_PERMISSION has one, so other types get a dialog
     * with just Cancel. OK records the ask, then requests the permission with request code 1.
     */
    public void showPermissionDialog(PermissionType type, boolean isPermanent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (isPermanent) {
            builder.setTitle(ResourceUtility.getString("permissionRequiredTxt", "Permission Required"))
                    .setMessage(ResourceUtility.getString("permanentlyDeniedTxt", "You have permanently denied the permission. Please enable it in settings."))
                    .setPositiveButton(ResourceUtility.getString("goToSettingsTxt", "Go to Settings"), (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name makes the settings intent
                        // open this app's details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    });
        } else {
            switch (type) {
                case STORAGE_PERMISSION:
                    builder.setTitle(ResourceUtility.getString("storagePermissionTitle", "Allow WOVO to access photos and media on your device?"));
                    builder.setMessage(ResourceUtility.getString("storagePermissionMessage", "WOVO will use photo library send images."));
                    builder.setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialog, which) -> {
                        markPermissionAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        CheckPermission.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    });
                    break;
            }
        }
        builder.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Returns the "fileName" value of a JSON string; a missing key or invalid JSON throws
     * JSONException, which is logged, and null is returned.
     */
    private String getFileNameFromAttachments(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            String result = jsonObject.getString("fileName");
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup for "imageInbase64", but any exception, not only JSONException, yields null.
     */
    private String getImageBase64(String jsonResponse) {
        String imageInbase64 = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            imageInbase64 = jsonObject.getString("imageInbase64");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageInbase64;
    }

    @Override
    public void onError(String error, int errorCode) {
        DialogUtility dialogUtility = new DialogUtility();
        if (errorCode == 401) {
            dialogUtility.onRelogin(this, error, ResourceUtility.getString("Error", "Error"));
        } else if (errorCode == 1) {
            newsLetterPresenter.onNetworkFailedExpired(NewsLetterInfoActivity.this, error);
        } else if (errorCode == 500) {
            dialogUtility.onNormalDialog(this, error);
        }
    }

    /**
     * MimeTypeMap takes the extension from the end of the URL, e.g. ".../report.pdf" gives "pdf"
     * and then "application/pdf"; an unknown or absent extension yields null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Non-cancelable dialog shown when no app can open the downloaded file. OK opens a store page
     * through ACTION_VIEW, and Cancel only closes the dialog.
     */
    private void launchPopUp(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(ResourceUtility.getString("appNotAvailableTxt", "The required app to view the file is not available, please download from playstore!"))
                .setCancelable(false)
                .setPositiveButton(ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://play.google.com/store/apps/"));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered after the activity
        // is destroyed leaks it.
        unregisterReceiver(onComplete);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity as the application's current context whenever the screen returns to
        // the front, replacing whichever screen set it before.
        WovoApplication.getInstance().setContext(NewsLetterInfoActivity.this);
    }

    @Override
    public void onBackPressed() {
        // From WelcomeActivity, back starts HomeActivity with the same startedFrom and
        // CompanyModel, then finishes. From HomeActivity it is a normal back. Any other
        // startedFrom value does nothing. Without the extra, the result is set to 0
        // (RESULT_CANCELED) before going back. Any exception, such as a null startedFrom string,
        // falls back to a normal back.
        try {
            if (getIntent().hasExtra("startedFrom")) {
                if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(WelcomeActivity.class.toString())) {
                    Intent intent = new Intent(NewsLetterInfoActivity.this, HomeActivity.class);
                    intent.putExtra("startedFrom", WelcomeActivity.class.toString());
                    intent.putExtra("CompanyModel", (Parcelable) getIntent().getParcelableExtra("CompanyModel"));
                    startActivity(intent);
                    finish();
                } else if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(HomeActivity.class.toString())) {
                    super.onBackPressed();
                }
            } else {
                setResult(0);
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Returning true after loading the URL itself keeps every link tap inside this WebView instead
     * of opening an external browser.
     */
    class Browser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(final WebView view, final String this_url) {
            // Runs after every page load, keeping the connect button hidden.
            connectBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a page's fullscreen video view over the whole window. onShowCustomView saves the
     * current system UI flags and orientation, then forces landscape. onHideCustomView removes the
     * view and restores both.
     */
    public class MyWebClient extends WebChromeClient {
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;
        private View mCustomView;

        public MyWebClient() {
            Log.d("----newsletter ", "MyWebClient()");
        }

        /**
         * Supplies the bitmap the WebView draws in place of a video before it plays, decoded from
         * a drawable resource given by numeric id.
         */
        public Bitmap getDefaultVideoPoster() {
            Log.d("----newsletter ", "getDefaultVideoPoster()");
            if (NewsLetterInfoActivity.this == null) {
                return null;
            }
            return BitmapFactory.decodeResource(NewsLetterInfoActivity.this.getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Expects a preceding onShowCustomView: it needs the saved callback, and calling it
         * without one throws NullPointerException on mCustomViewCallback.
         */
        public void onHideCustomView() {
            Log.d("----newsletter ", "onHideCustomView()");
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            Log.d("----newsletter ", "" + this.mOriginalOrientation);
            NewsLetterInfoActivity.this.setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            // A second show request while a video is already fullscreen closes the current one
            // instead of stacking another.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = paramView;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = NewsLetterInfoActivity.this.getRequestedOrientation();
            Log.d("----newsletter ", "mOriginalOrientation " + this.mOriginalOrientation);
            // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; the previous value was saved on the
            // line above so onHideCustomView can restore it.
            NewsLetterInfoActivity.this.setRequestedOrientation(0);
            this.mCustomViewCallback = paramCustomViewCallback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
            getWindow().getDecorView()
                    .setSystemUiVisibility(3846);
        }

    }

}
