/*
 * Shows one case's message thread and lets the user reply with text, a picked file or a recorded
 * voice note, delete selected messages, and rate the case once it is closed. onCreate wires the
 * views and asks MessagePresenterImpl for the messages. The presenter answers through the
 * IMessageView callbacks: onSuccess builds the list and reads the case's closed and survey state
 * from the first message, and refreshMessage reloads after a send. Every send goes through
 * messagePresenter.sendMessage with a JSON array of attachments, empty for plain text,
 * Base64-filled for files and recordings. Permission-ask flags and the login token share the
 * "keepLogged" preferences, and reloadCase goes back to the caller as CASE_REFRESH on exit.
 */
package com.alvonia.wovo.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.adapters.MessageListAdapter;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.CaseStatus;
import com.alvonia.wovo.model.CompanyModel;
import com.alvonia.wovo.model.MessageModel;
import com.alvonia.wovo.model.NewMessageModel;
import com.alvonia.wovo.presenter.MessagePresenterImpl;
import com.alvonia.wovo.util.AppUtils;
import com.alvonia.wovo.util.CheckPermission;
import com.alvonia.wovo.util.Config;
import com.alvonia.wovo.util.PermissionType;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IMessageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, as the click handler for the send, attach, voice and delete
 * buttons, and as the adapter's listener for the in-list rate button.
 */
public class MessageActivity extends MainActivity implements IMessageView, View.OnClickListener, MessageListAdapter.OnRateButtonActionListener {

    /**
     * Subfolder under the storage root picked in getFilename; it is created with mkdirs when
     * missing.
     */
    private static final String AUDIO_RECORDER_FOLDER = "WOVO/voice_note";
    /**
     * Both entries of file_exts point to this extension, so every recording is saved and named as
     * .mp4.
     */
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
    private static final String AUDIO_RECORDER_FILE_EXT_OGG = ".ogg";
    private static final String AUDIO_RECORDER_FILE_EXT_AMR = ".amr";
    /**
     * One request code serves both pickers, ACTION_OPEN_DOCUMENT and ACTION_GET_CONTENT, so
     * onActivityResult handles both results alike.
     */
    private static final int PICKFILE_RESULT_CODE = 9002;
    /**
     * Static, so the flag is shared by every instance of this activity. The record button reads it
     * to decide between start and stop, and stopAudioAndProcess clears it only after the recording
     * is stopped and sent.
     */
    private static boolean RECORDING = false;
    private RecyclerView mConvList;
    /**
     * Size of the list from the last load, before any synthetic rows are appended; the scroll
     * target when the list shrinks and after a refresh.
     */
    private int lastPosition = 0;
    /**
     * isClose, isSurveyCompleted and caseRating start from intent extras in initView and are
     * overwritten from the first loaded message in onSuccess.
     */
    private boolean isClose = false;
    private boolean isSurveyCompleted = false;
    private boolean caseRating = false;
    private MessagePresenterImpl messagePresenter;
    private MessageListAdapter messageListAdapter;
    private EditText messageEdit;
    private AppCompatImageButton sendMessage;
    private ImageButton attachBtn;
    private AppCompatImageButton voiceBtn;
    private CustomProgress progressBar;
    /**
     * Holds the most recent attachment object built by the file or voice path.
     */
    JSONObject objectAttach;
    /**
     * Read from the "caseID" extra, 0 when absent; passed to the survey and delete calls.
     */
    private int caseID;
    /**
     * One indefinite snackbar reused for upload progress, "Uploaded" and error text; each use
     * replaces its text and action.
     */
    Snackbar snackBar;
    /**
     * Sent back to the caller as CASE_REFRESH; cleared on every resume and set after a reload or a
     * survey submission.
     */
    private boolean reloadCase;
    private TextView toolbarTitle;
    private ImageButton deleteButton;
    private AppCompatCheckBox checkBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Order matters: initToolbar finds the checkbox that initView gives a listener, and
        // initView finds messageEdit before initText sets its hint.
        initToolbar();
        initView();
        initText();

        mConvList = findViewById(R.id.reyclerview_message_list);

        // The presenter gets the same "caseID" extra that getCaseID stored, with the same default
        // of 0.
        messagePresenter = new MessagePresenterImpl(this, getIntent().getIntExtra("caseID", 0));
        snackBar = Snackbar.make(findViewById(android.R.id.content), ResourceUtility.getString("uploadProgressTxt", "Upload is in progress"), Snackbar.LENGTH_INDEFINITE);

        // When no token is held in memory or the screen was opened from a notification, the token
        // is re-read from preferences before getMessages sends the first request.
        if (Config.TOKEN.equalsIgnoreCase("") || getIntent().hasExtra("notification")) {
            SharedPreferences sharedPreferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
            Config.TOKEN = sharedPreferences.getString("token", "");
        }

        messagePresenter.getMessages();

        SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
        String replaceCallTypeface = pref.getString("current_language", "en-US");

        // Any stored language tag containing "my" swaps the fonts of the whole content view; it
        // runs after inflation so every view already present is covered.
        if(replaceCallTypeface.contains("my")){
            WovoApplication.fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        }
    }

    /**
     * Blanks the toolbar and action-bar titles so only the custom toolbarTitle text shows, and
     * hides the delete icon and select-all checkbox until setDeleteButton(true).
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(null);
        }
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar above.
        getSupportActionBar().setTitle(null);

        // toolbarTitle starts empty; checkMessageTypeForToolbar relies on that to fill it only
        // once.
        toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        deleteButton = toolbar.findViewById(R.id.message_delete_icon);
        checkBox = toolbar.findViewById(R.id.message_checkbox);

        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Uses the "messageTypeName" extra as the title when the intent carries it, and leaves the
     * title unchanged otherwise.
     */
    private void setToolbarTitlebasedonCaseType() {
        if (getIntent().hasExtra("messageTypeName")) {
            toolbarTitle.setText(getIntent().getStringExtra("messageTypeName"));
        }

    }

    private void initView() {
        sendMessage = findViewById(R.id.button_chatbox_send);
        messageEdit = findViewById(R.id.edittext_chatbox);
        attachBtn = findViewById(R.id.button_chatbox_attach);
        voiceBtn = findViewById(R.id.button_chatbox_voice);
        // The input starts empty, so voice is shown and send hidden; the text watcher swaps them
        // as the user types.
        voiceBtn.setVisibility(View.VISIBLE);
        sendMessage.setVisibility(View.GONE);

        progressBar = new CustomProgress();
        // Not cancelable, so the user cannot dismiss the progress dialog while a request runs.
        progressBar.setCancelable(false);

        sendMessage.setOnClickListener(this);
        attachBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);

        // caseID must be set before any survey or delete call can use it.
        getCaseID();

        isClose = getIntent().getBooleanExtra("isClosed", false);
        isSurveyCompleted = getIntent().getBooleanExtra("isSurveyCompleted", false);
        caseRating = getIntent().getBooleanExtra("caseRating", false);

        // Disabling here blocks typing into a closed case while messages load; onSuccess checks
        // again with the loaded state.
        if (isClose) {
            disableMessageInput();
        }

        initMessageBox();

        // The checkbox stays hidden until setDeleteButton(true). Checking it flags every message
        // for deletion; unchecking clears the whole selection.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    messageListAdapter.setAllMessagesDeleted(true);
                } else {
                    messageListAdapter.clearSelectedDeleteMessages();
                }
            }
        });

    }

    private void initMessageBox() {
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: "   " keeps send hidden and voice and
                // attach visible. Send and the voice/attach pair are never visible together.
                if (s.toString().trim().length() == 0) {
                    sendMessage.setVisibility(View.GONE);
                    voiceBtn.setVisibility(View.VISIBLE);
                    attachBtn.setVisibility(View.VISIBLE);
                } else {
                    sendMessage.setVisibility(View.VISIBLE);
                    voiceBtn.setVisibility(View.GONE);
                    attachBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Locks every input and greys the voice and attach icons; a saturation of 0 turns their
     * drawables to greyscale.
     */
    private void disableMessageInput() {
        messageEdit.setEnabled(false);
        messageEdit.setHint(ResourceUtility.getString("closedTxt", "Closed"));
        sendMessage.setEnabled(false);
        voiceBtn.setEnabled(false);
        attachBtn.setEnabled(false);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        voiceBtn.getDrawable().setColorFilter(new ColorMatrixColorFilter(matrix));
        attachBtn.getDrawable().setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private void initText() {
        messageEdit.setHint(ResourceUtility.getString("MessagePlaceholder", "Write a message"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the application's context at this activity; getMimeType reads the content
        // resolver from it.
        WovoApplication.getInstance().setContext(this);
        reloadCase = false;
    }

    @Override
    public void onSuccess(List<MessageModel> model) {
        // Counted before showClosed may append a synthetic row, so it counts only loaded messages.
        this.lastPosition = model.size();


        // An empty list makes get(0) throw; the exception is caught and the three flags keep their
        // previous values.
        try {
            isClose = model.get(0).getCaseStatusId() == CaseStatus.CLOSED.value;
            isSurveyCompleted = model.get(0).isSurveyDone();
            caseRating = model.get(0).getCaseRating();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter on every load, so any earlier selection or appended rows are dropped.
        messageListAdapter = new MessageListAdapter(model, this);
        mConvList.setAdapter(messageListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mConvList.setLayoutManager(layoutManager);

        messageListAdapter.notifyDataSetChanged();

        // Anchors the items to the bottom so the newest message is visible first.
        layoutManager.setStackFromEnd(true);


        // When the list's bottom edge moves up, as when the soft keyboard opens, it scrolls to
        // lastPosition after 100 ms so the newest message stays in view.
        mConvList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    mConvList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mConvList.smoothScrollToPosition(lastPosition);
                        }
                    }, 100);
                }
            }
        });

        // Runs after the adapter is set because it may append a row to the adapter's list.
        showClosed();

        // The title comes from the second message's type; with exactly one message it falls back
        // to the "messageTypeName" extra. For an empty list get(1) throws and the catch leaves the
        // title as it is.
        try {
            if (model.size() == 1) {
                //checks for notification
                if (getIntent() != null && getIntent().hasExtra("messageTypeName")) {
                    checkMessageTypeForToolbar(getIntent().getStringExtra("messageTypeName"));
                }
            } else {

                checkMessageTypeForToolbar(model.get(1).getMessageTypeName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the title only while it is empty, so the first title set survives later reloads.
     */
    private void checkMessageTypeForToolbar(String messageTypeName) {
        if (toolbarTitle != null && toolbarTitle.getText().toString().isEmpty()) {
            toolbarTitle.setText(messageTypeName);
        }

    }

    /**
     * For a closed case: with no survey yet it opens the survey dialog; with the survey done it
     * appends a synthetic row that carries only the case rating and createdBy -3.
     */
    private void showClosed() {

        if (isClose) {
            disableMessageInput();
            if (!isSurveyCompleted) {
                showClosedSurvey();
            } else {

                MessageModel messageModel = new MessageModel();
                messageModel.setCaseRating(caseRating);
                messageModel.setCreatedBy(-3);

                messageListAdapter.mMessageList.add(messageModel);
                messageListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Builds the satisfaction dialog. Send stays disabled until one of the two smileys is picked,
     * and the smileys exclude each other through their selected state. Send submits the choice;
     * Cancel appends the feedback prompt row to the list.
     */
    private void showClosedSurvey() {
        Dialog dialog = new Dialog(this);

        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

        wlmp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_wovo_dialog_case_closed);

        TextView title = dialog.findViewById(R.id.questionTV);
        Button yes = dialog.findViewById(R.id.button_send);
        yes.setText(ResourceUtility.getString("send", "Send"));
        Button no = dialog.findViewById(R.id.button_cancel);
        no.setText(ResourceUtility.getString("cancel", "Cancel"));

        title.setText(ResourceUtility.getString("sendUsFeedbackTxt", "Send Us Feedback"));

        TextView subTitle = dialog.findViewById(R.id.subTitleTV);

        subTitle.setText(ResourceUtility.getString("caseClosedTxt", "Were you satisfied with our response?"));
        // Overridden further down: the dialog ends up not cancelable by touch outside or by back,
        // so it closes only through its buttons.
        dialog.setCanceledOnTouchOutside(true);


        ImageView satisfiedSmileyImage = dialog.findViewById(R.id.satisfiedSmileyImage);
        ImageView notsatisfiedSmileyImage = dialog.findViewById(R.id.notsatisfiedSmileyImage);


        Button buttonCancel = dialog.findViewById(R.id.button_cancel);
        Button buttonSend = dialog.findViewById(R.id.button_send);

        buttonSend.setEnabled(false);
        satisfiedSmileyImage.setOnClickListener(view -> {
            satisfiedSmileyImage.setSelected(true);
            notsatisfiedSmileyImage.setSelected(false);
            buttonSend.setEnabled(true);
        });
        notsatisfiedSmileyImage.setOnClickListener(view -> {
            satisfiedSmileyImage.setSelected(false);
            notsatisfiedSmileyImage.setSelected(true);
            buttonSend.setEnabled(true);
        });

        // Freshly inflated smileys are unselected, so this leaves Send disabled when the dialog
        // opens.
        if (satisfiedSmileyImage.isSelected() || notsatisfiedSmileyImage.isSelected()) {
            buttonSend.setEnabled(true);
        } else {
            buttonSend.setEnabled(false);
        }
        // submitSurvey also dismisses the dialog; a second dismiss on a dialog that is no longer
        // showing does nothing.
        buttonSend.setOnClickListener(view -> {

            if (satisfiedSmileyImage.isSelected()) {
                submitSurvey(true, dialog);
            } else if (notsatisfiedSmileyImage.isSelected()) {
                submitSurvey(false, dialog);
            }
            dialog.dismiss();
        });
        buttonCancel.setOnClickListener(v -> {
            dialog.dismiss();

            updateMessageTextForSendingFeedbaack();
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Appends a prompt row marked createdBy -2 and registers this activity as the rate-button
     * listener, so tapping the button in that row calls onRateButtonClicked and reopens the
     * survey.
     */
    private void updateMessageTextForSendingFeedbaack() {
        MessageModel messageModel = new MessageModel();
        messageModel.setCreatedBy(-2);
        messageListAdapter.mMessageList.add(messageModel);
        messageListAdapter.setButtonClickListener(this);
        mConvList.post(() -> mConvList.smoothScrollToPosition(messageListAdapter.mMessageList.size()));
        messageListAdapter.notifyDataSetChanged();
    }

    /**
     * Sleeps 10 ms on the calling thread before asking the presenter to submit. If the sleep is
     * interrupted, the submit call is skipped and only the dialog is closed.
     */
    private void submitSurvey(boolean isSatisfied, Dialog dialog) {

        try {
            Thread.sleep(10);
            messagePresenter.submitSurvey(caseID, isSatisfied);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        dialog.dismiss();
    }

    @Override
    public void getCaseID() {
        try {
            caseID = getIntent().getIntExtra("caseID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onEmptyMessage() {
        messageEdit.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
    }

    /**
     * Reloads the thread and marks the case list for refresh on exit. The snackbar text changes to
     * "Uploaded" only if it is already showing, so a plain text send shows no snackbar.
     */
    @Override
    public void refreshMessage() {
        messagePresenter.getMessages();
        reloadCase = true;
        mConvList.scrollToPosition(lastPosition + 1);
        if (snackBar == null) {
            return;
        } else if (snackBar.isShown()) {
            snackBar.setText(ResourceUtility.getString("Uploaded", "Uploaded"));
        }

    }

    @Override
    public void setProgressBarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                progressBar.show(getSupportFragmentManager(), "");
            } else if (visibility == View.INVISIBLE) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void onSubmitSurveySuccess(boolean isSatisfied) {
        reloadCase = true;
        if (isSatisfied) {

            Dialog dialog = new Dialog(this);

            WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

            wlmp.dimAmount = 0.1f;
            dialog.getWindow().setAttributes(wlmp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.case_rating_successful);
            TextView textView = dialog.findViewById(R.id.feedbackSuccessTV);

            textView.setText(ResourceUtility.getString("feedbackSuccessMgs", "FeedBack Successfully Recorded!"));


            // The width is set after show() so the dialog spans the screen width.
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // A Handler built with no arguments posts to the current thread's looper, the main
            // thread here.
            new Handler().postDelayed(this::onBackPressed, 1000);
        } else {
            updateMessageTextForSendingFeedbaack();
        }


    }


    @Override
    public void sessionExpiredError(String session_expired) {
        messagePresenter.onSessionExpiredShow(this, session_expired);
    }

    @Override
    public void onConnectionFailedError(String connectionFailedError) {
        messagePresenter.onConnectionFailedError(this, connectionFailedError);
    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onServerError(NewMessageModel.NETWORK_CALL_TYPE call_type) {

        if (snackBar != null) {
            snackBar.setText(ResourceUtility.getString("genericErrorMsg", "Sorry, an error occurred while processing your request."));
            snackBar.setAction(ResourceUtility.getString("ok", "OK"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            snackBar.show();
            if (call_type == NewMessageModel.NETWORK_CALL_TYPE.SUBMIT_SURVEY) {
                onSubmitSurveySuccess(false);
            }

        }
    }

    @Override
    public void setDeleteButton(boolean isDeleted) {
        try {
            if (isDeleted) {
                deleteButton.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);

            } else {
                deleteButton.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
            }
        } catch (Exception itemException) {
            itemException.printStackTrace();
        }


    }

    @Override
    public void callMessageDeleteAPI(JSONArray arrayDeletedCases) {
        messagePresenter.deleteMessagesFromApp(arrayDeletedCases, caseID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_chatbox_send:
                // Plain text goes with an empty attachment array; the presenter decides whether
                // the text is blank.
                JSONArray attachJsonArray = new JSONArray();

                messagePresenter.sendMessage(messageEdit.getText().toString(), attachJsonArray);

                hideSoftKeyboard(v);

                // Clearing the field fires the text watcher, which hides send and shows voice and
                // attach again.
                messageEdit.setText("");
                break;
            case R.id.button_chatbox_attach:

                // From Android 10 the document picker needs no storage permission, so the
                // permission path runs only on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    openFileUsingSAF();
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Check if the permission has been previously requested
                        boolean storagePermissionRequested = wasPermissionAskedBefore(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // Never asked gives the explanation dialog; asked before with rationale
                        // false, meaning "don't ask again" was chosen, gives the settings dialog;
                        // asked before with rationale true gives the explanation dialog again.
                        if (!storagePermissionRequested) {
                            // If the permission has not been asked before, show the permission dialog
                            showPermissionDialog(PermissionType.STORAGE_PERMISSION, false);
                        } else {
                            // If the permission has been asked before, show the permission dialog for "Go to Settings" if permanently denied
                            showPermissionDialog(PermissionType.STORAGE_PERMISSION, !shouldShowRationale);
                        }
                    } else {
                        showAttachmentPopup();
                    }
                }

                break;

            case R.id.button_chatbox_voice:

                // Same three-way flow as storage, for the microphone, on every Android version.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

                    // Check if the permission has been previously requested
                    boolean audioPermissionRequested = wasPermissionAskedBefore(Manifest.permission.RECORD_AUDIO);

                    if (!audioPermissionRequested) {
                        // If the permission has not been asked before, show the permission dialog
                        showPermissionDialog(PermissionType.AUDIO_PERMISSION, false);
                    } else {
                        // If the permission has been asked before, show the permission dialog for "Go to Settings" if permanently denied
                        showPermissionDialog(PermissionType.AUDIO_PERMISSION, !shouldShowRationale);
                    }
                } else {
                    showVoiceRecordPopup();
                }

                break;

            case R.id.message_delete_icon:
                showDeleteCaseConfirmation();

                break;
            default:
                break;
        }
    }

    /**
     * With isPermanentDenial it offers to open this app's settings page; otherwise it explains the
     * chosen permission, and its OK records the ask and then requests the permission. Both
     * permissions use request code 1, so onRequestPermissionsResult tells them apart by the
     * permission name.
     */
    private void showPermissionDialog(PermissionType permissionType, boolean isPermanentDenial) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (isPermanentDenial) {
            builder.setTitle(ResourceUtility.getString("permissionRequiredTxt", "Permission Required"))
                    .setMessage(ResourceUtility.getString("permanentlyDeniedTxt", "You have permanently denied the permission. Please enable it in settings."))
                    .setPositiveButton(ResourceUtility.getString("goToSettingsTxt", "Go to Settings"), (dialogInterface, i) -> {
                        // Open app settings
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI with this app's package name opens the app's own details
                        // page in settings.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);

                    });
        } else {
            switch (permissionType) {
                case STORAGE_PERMISSION:
                    builder.setTitle(ResourceUtility.getString("storagePermissionTitle", "Allow WOVO to access photos and media on your device?"))
                            .setMessage(ResourceUtility.getString("storagePermissionMessage", "WOVO will use photo library send images."))
                            .setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialogInterface, i) -> {
                                // Recorded before the request so the next tap knows a system
                                // prompt was already shown.
                                markPermissionAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                CheckPermission.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            });
                    break;
                case AUDIO_PERMISSION:
                    builder.setTitle(ResourceUtility.getString("audioPermissionTitle", "Allow WOVO to record audio?"))
                            .setMessage(ResourceUtility.getString("audioPermissionMessage", "WOVO will use microphone to send audio messages."))
                            .setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialogInterface, i) -> {
                                markPermissionAsked(Manifest.permission.RECORD_AUDIO);
                                CheckPermission.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            });
                    break;
                default:
                    break;
            }
        }

        builder.setNegativeButton(ResourceUtility.getString("cancel", "Cancel"), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Android returns empty result arrays when the request is interrupted, so the length
            // is checked before reading element 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAttachmentPopup();
                } else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                    showVoiceRecordPopup();
                }
            } else if (permissions.length > 0 && grantResults.length > 0) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    showPermissionDialog(getPermissionType(permissions[0]), true);
                } else {
                    showPermissionDeniedMessage();
                }
            }
        }
    }

    /**
     * Stores a flag keyed by the permission's name in the same "keepLogged" file as the token;
     * apply() writes it in the background.
     */
    private void markPermissionAsked(String permission) {
        SharedPreferences prefs = getSharedPreferences("keepLogged", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(permission, true);
        editor.apply();
    }

    private boolean wasPermissionAskedBefore(String permission) {
        // Defaults to false, so a permission never recorded counts as never asked.
        SharedPreferences prefs = getSharedPreferences("keepLogged", MODE_PRIVATE);
        return prefs.getBoolean(permission, false);
    }

    /**
     * Maps the two permission names used here to their type; any other name gives null.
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
                .setPositiveButton(ResourceUtility.getString("ok", "Ok"), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
    }

    private void openFileUsingSAF() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);
    }

    /**
     * Counts the rows flagged for deletion and asks only if there is at least one. The title
     * switches to the "delete all" text when every row in the list is flagged: 5 rows with 5
     * flagged gives it, 5 rows with 2 flagged keeps the default text.
     */
    private void showDeleteCaseConfirmation() {


        String dialogText = ResourceUtility.getString("deleteOneMessageTxt", "Delete 1 message?");

        boolean isCheckedAnyCB = false;
        int deleteItemCount = 0;

        for (int i = 0; i < messageListAdapter.mMessageList.size(); i++) {
            if (messageListAdapter.mMessageList.get(i).isDeletedFromApp()) {
                isCheckedAnyCB = true;
                deleteItemCount++;
            }
        }

        if (messageListAdapter.mMessageList.size() == deleteItemCount) {
            dialogText = ResourceUtility.getString("deleteAllMessagesTxt", "Delete all messages?");
        }
        if (isCheckedAnyCB) {
            new AlertDialog.Builder(this)
                    .setTitle(dialogText)
                    .setMessage(ResourceUtility.getString("deleteMessageConfirmationTxt", "Your managers will still have record of deleted messages"))
                    .setPositiveButton(ResourceUtility.getString("ok", "Yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The adapter performs the deletion only after the user confirms.
                            messageListAdapter.deleteMessages();
                        }

                    })
                    .setNegativeButton(ResourceUtility.getString("cancel", "No"), null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }


    }

    /**
     * Opens a picker for a file of any type to attach.
     */
    private void showAttachmentPopup() {

        // Any type is allowed; the result comes back under the same request code as the document
        // picker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_RESULT_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the picked file's name, type and bytes, rejects files over 2 MB, then sends the
        // Base64 content with whatever text is in the input. Any exception along the way is caught
        // and nothing is sent.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) {
            try {
                // A null data intent throws here and ends in the outer catch.
                Uri fileUri = data.getData();
                String filePath = fileUri.toString();
                File file = new File(filePath);
                String displayName = "file";
                if (filePath.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(fileUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Content URIs get the provider's display name; the cursor is closed
                            // in finally even if reading it throws.
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else if (filePath.startsWith("file://")) {
                    displayName = file.getName();
                }
                // The uploaded name is derived from displayName by
                // AppUtils.getRandomFileNameFromName.
                String fileName = AppUtils.getRandomFileNameFromName(displayName);
                String mType = getMimeType(fileUri);

                // Opened before the size check but read only afterwards, by getFileBinary.
                InputStream iStream = getContentResolver().openInputStream(fileUri);
                // The bytes are counted by reading a second stream to its end, as available() is
                // often 0 for a content provider. The limit uses 1024 * 1024 bytes per MB. For
                // example, 3,145,728 bytes gives 3.0 MB and is rejected, while exactly 2,097,152
                // bytes gives 2.0 MB and is accepted because the test is strictly greater than 2.
                double bytes = 0;
                InputStream counted = getContentResolver().openInputStream(fileUri);
                byte[] buffer = new byte[8192];
                for (int len; (len = counted.read(buffer)) != -1; ) {
                    bytes += len;
                }
                counted.close();

                double sizeInMb = bytes / (1024 * 1024);

                if (sizeInMb > 2) {
                    Toast.makeText(this, ResourceUtility.getString("fileSize2MbLimit", "File size is Large. Please select a file less than 2 mb"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // getFileBinary reads iStream to its end and closes it.
                String base64Text = getFileBinary(iStream);

                objectAttach = new JSONObject();
                objectAttach.put("fileName", fileName);
                objectAttach.put("attachmentBase64", base64Text);
                // The id of 1 and caseId of 0 are fixed values, the same as in the voice path.
                objectAttach.put("id", 1);
                // Under org.json, putting a null value removes the key, so an unknown MIME type
                // leaves "fileType" out of the object.
                objectAttach.put("fileType", mType);
                objectAttach.put("caseId", 0);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(objectAttach);

                // The input text is sent along with the file and is not cleared here.
                messagePresenter.sendMessage(messageEdit.getText().toString(), jsonArray);

                snackBar.setText(ResourceUtility.getString("uploadProgressTxt", "The file upload is in progress"));
                snackBar.setAction(ResourceUtility.getString("ok", "OK"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackBar.dismiss();
                    }
                });
                snackBar.show();
                // The adapter's upload view shows while the snackbar reports progress;
                // refreshMessage later changes the text to "Uploaded" if it is still showing.
                if (objectAttach != null && objectAttach.length() != 0) {
                    messageListAdapter.showUploadFileUI();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the content resolver behind the application's stored context for the URI's type; it can
     * be null when the provider does not know the type.
     */
    public static String getMimeType(Uri uri) {
        ContentResolver cr = WovoApplication.getInstance().getContext().getContentResolver();
        return cr != null ? cr.getType(uri) : null;
    }

    /**
     * Copies the stream in 8 KiB chunks, encodes it with Base64.DEFAULT, which wraps lines every
     * 76 characters, and closes the stream. A read error stops the copy, but the bytes read so far
     * are still encoded. "0" is returned only when the encoding step throws.
     */
    public static String getFileBinary(InputStream inputStream) {

        String fileBase64String = "0";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {

                for (int len; (len = inputStream.read(buffer)) != -1; ) {
                    bos.write(buffer, 0, len);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            fileBase64String = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileBase64String;
    }

    /**
     * The recording dialog: the first tap starts recording, a 2-minute countdown and a pulsing
     * button; a second tap, or the end of the countdown, stops the recording, sends it and closes
     * the dialog.
     */
    private void showVoiceRecordPopup() {
        final Dialog dialog = new Dialog(this);
        WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();

        wlmp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(wlmp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.wovo_voice_record_layout);


        dialog.setCanceledOnTouchOutside(true);
        final ImageButton recordBtn = dialog.findViewById(R.id.recordBtn);
        final TextView Timer = dialog.findViewById(R.id.Timer);
        final TextView tapTpRecord = dialog.findViewById(R.id.tapToRecordTv);
        // Matches the 120,000 ms countdown below, 2 minutes.
        Timer.setText("2:00");

        tapTpRecord.setText(ResourceUtility.getString("tapToRecordTxt", "Tap to Record"));

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!RECORDING) {
                    startRecording();
                    tapTpRecord.setText(ResourceUtility.getString("tapToStopRecordTxt", "Tap to Stop"));
                    RECORDING = true;
                    animateRecordButton(recordBtn);
                    // Kept in a field so a stop tap can cancel it. onTick writes minutes and
                    // leftover seconds without padding: 65,000 ms left gives minutes 1 and seconds
                    // 65 - 60 = 5, shown as "1 : 5".
                    recordTimer = new CountDownTimer(120000, 1000) { // adjust the milli seconds here

                        public void onTick(long millisUntilFinished) {

                            Timer.setText("" + String.format("%d : %d",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                        }

                        // Fires when the 2 minutes run out; it stops, sends and closes the dialog
                        // just as a stop tap does.
                        public void onFinish() {
                            stopAudioAndProcess();
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    }.start();


                } else {
                    // A tap stops this recording, so its countdown must not stop a later one
                    if (recordTimer != null) {
                        recordTimer.cancel();
                    }
                    stopAudioAndProcess();
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }

            }
        });


        dialog.show();

    }

    /**
     * Guarded by RECORDING so stopping and sending happen once even if the timer and a tap both
     * arrive; the flag is cleared only after the send is started.
     */
    private void stopAudioAndProcess() {
        if (RECORDING) {
            stopRecording();
            processAudio();
            RECORDING = false;
        }


    }

    /**
     * Fades the button from alpha 0.5 to 0.1 and back over 500 ms each, and the end listener
     * restarts the set, so it pulses in a loop with a one-second cycle.
     */
    private void animateRecordButton(ImageButton btn) {
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(btn, "alpha", 0.5f, 0.1f);
        animation1.setDuration(500);

        ObjectAnimator animation2 = ObjectAnimator.ofFloat(btn, "alpha", 0.1f, 0.5f);
        animation2.setDuration(500);
        final AnimatorSet mAnimationSet = new AnimatorSet();
        mAnimationSet.play(animation2).after(animation1);


        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationSet.start();
            }
        });
        mAnimationSet.start();
    }

    /**
     * Reads the file at audioFileName into memory, Base64-encodes it and sends it with the input
     * text. If stopRecording deleted the file, opening it throws, the catch runs and nothing is
     * sent.
     */
    private void processAudio() {

        try {
            double length = new File(audioFileName).length();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            FileInputStream fileInputStream;
            fileInputStream = new FileInputStream(new File(audioFileName));
            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = fileInputStream.read(buffer))) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            String base64MP3 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

            objectAttach = new JSONObject();
            objectAttach.put("fileName", fileNameToSend);
            objectAttach.put("caseId", 0);
            objectAttach.put("attachmentBase64", base64MP3);
            objectAttach.put("id", 1);
            // Matches the MPEG_4 container and AAC encoder that startRecording sets.
            objectAttach.put("fileType", "audio/mp4");

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(objectAttach);

            messagePresenter.sendMessage(messageEdit.getText().toString(), jsonArray);

            snackBar.setAction(ResourceUtility.getString("ok", "OK"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackBar.dismiss();
                }
            });
            // The text is not set here, so it keeps whatever the snackbar last showed, at first
            // the upload-progress text.
            snackBar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Non-null only between startRecording and stopRecording.
     */
    private MediaRecorder recorder = null;
    private CountDownTimer recordTimer;
    String fileNameToSend;
    String recorderPath;
    String audioFileName;
    /**
     * Index into output_formats and file_exts; both entries are alike, so recordings are always
     * MPEG-4 with a .mp4 name.
     */
    private int currentFormat = 0;
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.MPEG_4};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4,
            AUDIO_RECORDER_FILE_EXT_MP4};

    private void startRecording() {

        // MediaRecorder expects this order: source, output format, encoder, output file, then
        // prepare and start. Failures are only logged, and recorder stays set so stopRecording
        // still cleans up.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(output_formats[currentFormat]);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(getFilename());
        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Both recorder listeners only log the numeric codes they receive.
     */
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.d("Error: ", what + ", " + extra);
        }
    };

    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.d("Warning: ", what + ", " + extra);
        }
    };


    /**
     * Below Android 10 the folder sits at the external storage root; from 10 on it sits under the
     * public Documents directory. The file is named from the current time in milliseconds plus
     * ".mp4".
     */
    private String getFilename() {


        recorderPath = Environment.getExternalStorageDirectory().getPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recorderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        }


        File file = new File(recorderPath, AUDIO_RECORDER_FOLDER);

        if (!file.exists()) {
            file.mkdirs();
        }


        // One clock read names the file sent, the path read in processAudio and the recorder's path.
        fileNameToSend = System.currentTimeMillis() + file_exts[currentFormat];
        audioFileName = file.getPath() + "/" + fileNameToSend;
        return audioFileName;
    }

    /**
     * The order stop, reset, release is what MediaRecorder expects. stop throws when no sound was
     * recorded yet; the file is then not a valid recording and is deleted, so processAudio sends
     * nothing, and the recorder is still reset and released.
     */
    private void stopRecording() {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
                new File(audioFileName).delete();
            }
            recorder.reset();
            recorder.release();

            recorder = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only clears the selection and hides the delete controls.
        if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE) {
            messageListAdapter.clearSelectedDeleteMessages();
            setDeleteButton(false);
            return;
        }

        if (messageListAdapter != null) {
            messageListAdapter.stopMediaplayer();
        }

        // The result is set before any branch so every exit path returns CASE_REFRESH to the
        // caller.
        Intent intent = new Intent();
        intent.putExtra("CASE_REFRESH", reloadCase);
        setResult(RESULT_OK, intent);


        try {
            if (getIntent().hasExtra("startedFrom")) {
                // Class.toString() gives "class " followed by the fully qualified name, so the
                // caller must have put exactly that string in the "startedFrom" extra.
                if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(WelcomeActivity.class.toString())) {
                    Intent intent1 = new Intent(MessageActivity.this, HomeActivity.class);
                    intent1.putExtra("startedFrom", WelcomeActivity.class.toString());
                    // A missing CompanyModel extra throws here; the catch below then just
                    // finishes.
                    intent1.putExtra("companyid", String.valueOf(((CompanyModel) getIntent().getParcelableExtra("CompanyModel")).getId()));
                    intent1.putExtra("CompanyModel", (Parcelable) getIntent().getParcelableExtra("CompanyModel"));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();


                } else if (getIntent().getStringExtra("startedFrom").equalsIgnoreCase(HomeActivity.class.toString())) {
                    super.onBackPressed();

                }
            } else if (getIntent().hasExtra("notification")) {
                Intent intent1 = new Intent(MessageActivity.this, HomeActivity.class);
                intent1.putExtra("startedFrom", "notification");
                // Opened from a notification, the company ID comes from preferences and defaults
                // to "0".
                intent1.putExtra("companyid", WovoApplication.getInstance().getSharedPreferences("keepLogged", Context.MODE_PRIVATE).getString("companyID", "0"));
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    /**
     * Returns early when nothing has focus or the focused view has no window; otherwise hides the
     * keyboard through the focused window and then through v's window.
     */
    public void hideSoftKeyboard(View v) {

        if (v == null) {
            return;
        }
        InputMethodManager inputManager = null;
        try {
            inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                if (getCurrentFocus() == null) {
                    return;
                }
                if (getCurrentFocus().getWindowToken() == null) {
                    return;
                }
                inputManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0);
            }
            inputManager.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRateButtonClicked() {
        showClosedSurvey();
        messageListAdapter.removeLastItem();
    }


}
