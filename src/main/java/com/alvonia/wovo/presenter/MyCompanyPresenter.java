/*
 * Lists the company's documents through MyCompanyModel and opens a chosen one by downloading it
 * with the system DownloadManager into the public Downloads folder. openDocument stores the file
 * name and the download id in fields. The receiver registered in the constructor reads them when a
 * download completes, checks that download's status, and starts a viewer intent with a MIME type
 * from MIMETYPES_MAP or the platform lookup. The view must be a MyCompanyActivity, since it is
 * cast to one for system services, receivers and activity launches, and onDestroy must run to
 * unregister the receiver. onError records the failed call so onNetworkFailedRetry can repeat a
 * document-list fetch.
 */
package com.alvonia.wovo.presenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.activities.MyCompanyActivity;
import com.alvonia.wovo.model.MyCompanyModel;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.PermissionType;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IMyCompanyView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCompanyPresenter implements IMyCompanyPresenter {

    private MyCompanyModel myCompanyModel;
    private IMyCompanyView view;
    /**
     * Set by onError; onNetworkFailedRetry acts only when it is MYCOMPANY_CALL_TYPE_GET_DOCUMENTS.
     */
    private MYCOMPANY_CALL_TYPE mycompany_call_type;
    int companyID;

    private DownloadManager mgr = null;
    /**
     * Id returned by the last enqueue; the completion receiver queries only this id, so only the
     * newest download queued here is looked up.
     */
    private long enq;
    /**
     * Name of the document last passed to openDocument; the completion receiver reads it to pick
     * the MIME type.
     */
    String fileName;
    /**
     * Keys are extensions with the leading dot and are matched case-sensitively, so ".PDF" misses
     * and falls back to getMimeType. The map is static and refilled by each constructor, which
     * only overwrites the same entries.
     */
    public static final HashMap<String, String> MIMETYPES_MAP = new HashMap<String, String>();

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                try {
                    String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                    File file = new File(destinationPath);

                    Intent intentToView = new Intent(Intent.ACTION_VIEW);
                    intentToView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Takes everything from the first dot, so "plan.v2.pdf" gives ".v2.pdf", which
                    // misses the map. A name with no dot makes substring throw; the general catch
                    // logs it and nothing opens.
                    String extension = fileName.substring(fileName.indexOf("."));

                    String type = MIMETYPES_MAP.get(extension);
                    if (type == null) {
                        type = getMimeType(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + destinationPath);
                    }

                    long downloadId = intentToView.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Each completion broadcast received triggers a lookup of enq, the last
                    // download queued here, and a viewer opens only if its status is SUCCESSFUL.
                    query.setFilterById(enq);

                    mgr = (DownloadManager) ((MyCompanyActivity)view).getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor c = mgr.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // Takes the last segment of the local URI and URL-decodes it, e.g.
                            // "Pay%20Slip.pdf" becomes "Pay Slip.pdf". It is then rebuilt as a
                            // path in public Downloads for the FileProvider.
                            String fileName = uriString.substring(uriString.lastIndexOf('/') + 1, uriString.length());
                            String decoded = URLDecoder.decode(fileName, "UTF-8");

                            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + decoded;
                            // From N on, a FileProvider content URI is used with the read-grant
                            // flag set above, because file URIs handed to other apps fail there;
                            // older versions get the raw local URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri documentUri = FileProvider.getUriForFile(((MyCompanyActivity) view),
                                        "com.laborsolutions.wovo.chinese.provider",
                                        new File(path));
                                intentToView.setDataAndType(documentUri, type);
                            } else {
                                intentToView.setDataAndType(Uri.parse(uriString), type);
                            }
                            ((MyCompanyActivity) view).startActivity(intentToView);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the type, so a dialog explains this instead.
                    launchPopUp(((MyCompanyActivity)view));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };


    public MyCompanyPresenter(IMyCompanyView view, int companyID) {
        this.view = view;
        myCompanyModel = new MyCompanyModel(this);
        this.companyID = companyID;

        MIMETYPES_MAP.put(".pdf", "application/pdf");
        MIMETYPES_MAP.put(".zip", "application/zip");
        MIMETYPES_MAP.put(".txt", "text/plain");
        MIMETYPES_MAP.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".XLSX", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIMETYPES_MAP.put(".xls", "application/vnd.ms-excel");
        MIMETYPES_MAP.put(".doc", "application/msword");
        MIMETYPES_MAP.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIMETYPES_MAP.put(".ppt", "application/vnd.ms-powerpoint");
        MIMETYPES_MAP.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        // The receiver stays registered for the presenter's lifetime, so onDestroy must be called
        // to unregister it.
        mgr = (DownloadManager) ((MyCompanyActivity)view).getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver();
    }

    private void registerReceiver() {
        // From O on, the registerReceiver overload that takes a flags argument is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((MyCompanyActivity)view).registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    2);
        } else {
            ((MyCompanyActivity)view).registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }


    @Override
    public void setProgressBarVisibility(int visibility) {
        view.onSetprogressbarVisibility(visibility);
    }

    @Override
    public void getMyCompanyDocumemntsList() {
        setProgressBarVisibility(View.VISIBLE);
        // The company code comes from the "keepLogged" preferences, defaulting to an empty value,
        // and is also written into the global Config.COMPANY_CODE.
        Config.COMPANY_CODE = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                .getString("companyCode", "");

        myCompanyModel.getMyCompanyDocuments(Config.COMPANY_CODE);
    }

    @Override
    public void onMyCompanyDocumemntsListSuccess(ArrayList<MyCompanyModel> listMyCompany) {
        // Success and failure both hide the progress bar shown by getMyCompanyDocumemntsList; a
        // failure shows nothing else.
        setProgressBarVisibility(View.INVISIBLE);
        view.showMyCompanyDocuments(listMyCompany);
    }

    @Override
    public void onMyCompanyDocumemntsListFailure() {
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void openDocument(MyCompanyModel modelMyCompany, Context context) {
        // Write permission is checked only below Q; from Q the download proceeds without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                !CheckPermission.hasPermission(WovoApplication.getInstance().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            boolean showRationale = view.shouldShowPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean hasBeenAsked = wasPermissionAskedBefore(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // On the first request the dialog gets false; after that it gets true only when the
            // system would not show a rationale.
            if (!hasBeenAsked) {
                view.showPermissionDialog(PermissionType.STORAGE_PERMISSION, false);
            } else {
                view.showPermissionDialog(PermissionType.STORAGE_PERMISSION, !showRationale);
            }
        } else {
                // Set before the download starts, because the completion receiver reads it.
                fileName = modelMyCompany.getDocumentName();
                Uri uri = Uri.parse(modelMyCompany.getFileUrl());
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                try {
                    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // Rejects names that resolve outside Downloads, such as "../x.pdf"; the
                    // IOException is caught below and only logged.
                    if (!isInsideFolder(downloadsDir, new File(downloadsDir, fileName))) {
                        throw new IOException("Invalid document name: " + fileName);
                    }
                    // The download may use Wi-Fi or mobile data but not roaming, and its title,
                    // description and saved name are all the document name.
                    DownloadManager.Request   mRequest = new DownloadManager.Request(uri)
                            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false)
                            .setTitle(fileName)
                            .setDescription(fileName)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    enq = mgr.enqueue(mRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        // The trailing separator keeps a sibling from passing: base "/data/Download" becomes
        // "/data/Download/", which "/data/Downloads/a" does not start with. Canonical paths
        // resolve ".." and symlinks before the comparison.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private boolean wasPermissionAskedBefore(String permission) {
        // Reads a per-permission flag from the "keepLogged" preferences, which is false when
        // absent.
        return WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE)
                .getBoolean(permission, false);
    }

    /**
     * Writes the model's Base64 content to the external storage root under the document name, then
     * opens that file with a viewer.
     */
    private void checkifBase64present() {
        setProgressBarVisibility(View.VISIBLE);
        String fileName = myCompanyModel.getDocumentName();
        String ext = fileName.substring(fileName.indexOf("."));
        FileOutputStream os;
        try {
            String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
            // Same containment check as openDocument, this time against the storage root.
            if (!isInsideFolder(Environment.getExternalStorageDirectory(), new File(destinationPath))) {
                throw new IOException("Invalid document name: " + fileName);
            }
            try {
                // Without Base64 content the write is skipped and whatever file is already at the
                // path is opened; the stream appends rather than overwrites.
                if (myCompanyModel.getFileBase64() != null) {
                    os = new FileOutputStream(new File(Environment.getExternalStorageDirectory().
                            getAbsolutePath().
                            toString() + "/" + fileName), true);
                    os.write(Base64.decode(myCompanyModel.getFileBase64(), Base64.NO_WRAP));
                    os.flush();
                    os.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                File file = new File(destinationPath);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                String type = MIMETYPES_MAP.get(ext);
                if (type == null) {
                    type = getMimeType(getMimeType(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri documentUri = FileProvider.getUriForFile(((MyCompanyActivity) view),
                            "com.laborsolutions.wovo.chinese.provider",
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName));
                    intent.setDataAndType(documentUri, type);
                } else {
                    intent.setDataAndType(Uri.fromFile(file), type);
                }
                ((MyCompanyActivity) view).startActivity(intent);
            } catch (ActivityNotFoundException e) {
                launchPopUp(((MyCompanyActivity)view));
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            // Runs on every path, so the progress bar shown at the start is always hidden.
            setProgressBarVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(String message, int error,
                        MYCOMPANY_CALL_TYPE mycompany_call_type) {
        // Kept so onNetworkFailedRetry knows which call to repeat.
        this.mycompany_call_type = mycompany_call_type;

        view.onError(message, error);
        setProgressBarVisibility(View.INVISIBLE);
    }

    @Override
    public void onNetworkFailedExpired(MyCompanyActivity myCompanyActivity, String message) {
        new DialogUtility().onNetworkFailed(MyCompanyPresenter.this,
                myCompanyActivity, message);
    }

    @Override
    public void onNetworkFailedRetry() {
        // Only the document-list fetch is repeated; the FAQ call types do nothing here.
        if (mycompany_call_type == MYCOMPANY_CALL_TYPE.MYCOMPANY_CALL_TYPE_GET_DOCUMENTS) {
            getMyCompanyDocumemntsList();
        }
    }

    public enum MYCOMPANY_CALL_TYPE {MYCOMPANY_CALL_TYPE_GET_DOCUMENTS, CALL_TYPE_GET_COMPANY_FAQ, CALL_TYPE_GET_COMPANY_FAQ_TAG}

    /**
     * Platform lookup by the last extension in the URL; returns null when the extension is
     * unknown.
     */
    public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void launchPopUp(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(ResourceUtility.getString("appNotAvailableTxt",
                "The required app to view the file is not available, please download from playstore!"));
        // Not cancelable, so the dialog closes only through its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(
                ResourceUtility.getString("ok", "OK"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The store link and the Cancel button appear only when the app channel is
                        // "firebase" in any letter case; otherwise OK just closes the dialog.
                        if(WovoApplication.getChannel().equalsIgnoreCase("firebase")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("http://play.google.com/store/apps/"));
                            context.startActivity(i);
                        }
                    }
                });
        if(WovoApplication.getChannel().equalsIgnoreCase("firebase")) {
            builder.setNegativeButton(
                    ResourceUtility.getString("cancel", "Cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
        }
        AlertDialog dialog = builder.show();
    }

    /**
     * Unregisters the receiver added in the constructor; a second call would throw, because the
     * receiver is no longer registered.
     */
    @Override
    public void onDestroy() {
        ((MyCompanyActivity)view).unregisterReceiver(onComplete);
    }

}
