/*
 * Composes a new Connect message. On create it reads the company id and the optional item title,
 * builds the form and asks NewMessagePresenterImpl for the message types and PIC categories, which
 * come back through onSuccess and fill the two spinners. Typing in the message box schedules a
 * delayed FAQ lookup by tag, and its results are listed under the box. Send gathers the selected
 * keys and the fields in onSendResponse, then validateData converts them to ints and calls
 * onMessageSubmit. The server's reply dialog ends the screen with a result Intent. The spinner
 * listeners, the send path and onSuccess all share the key and name lists, which stay
 * index-aligned.
 */
package com.alvonia.wovo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.customviews.CustomProgress;
import com.alvonia.wovo.model.FAQModel;
import com.alvonia.wovo.presenter.NewMessagePresenterImpl;
import com.alvonia.wovo.util.DialogUtility;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.INewMessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Writes a new Connect message, which opens a case. Extras: "companyid" (String, may be absent;
 * the stored "companyID" is used then) and "title" (the item a problem is reported about, from
 * PayslipInfoActivity and NewsLetterInfoActivity). Started for result by ConnectActivity, which
 * reloads its cases when a non-null result Intent comes back.
 */
public class ConnectNewMessageActivity extends MainActivity implements INewMessageView, View.OnClickListener {

    /** Message type id of a report, the only one with the report sub menu. */
    private static final String MESSAGE_TYPE_REPORT = "3";
    /**
     * A trimmed text shorter than this starts no FAQ search: "ab" is skipped, while "abc" is
     * searched.
     */
    private static final int FAQ_SEARCH_MIN_LENGTH = 3;
    /**
     * The quiet time after the last edit before the FAQ search runs. Each edit inside it restarts
     * the wait, so typing "hello" quickly sends one search, not five.
     */
    private static final long FAQ_SEARCH_DELAY_MILLIS = 800;

    private TextView toolbarTitle, messageTypeTextView, picTextView, whenTextView, whereTextView,
            messageBoxTitleTextView, faqSuggestionHeaderTextView;
    private Spinner messageTypeSpinner, picSpinner;
    private LinearLayout reportSubMenuLayout, faqSuggestionLayout, faqSuggestionListLayout;
    private EditText whenEditText, whereEditText;
    private TextInputLayout messageInputLayout;
    private TextInputEditText messageEditText;
    private CheckBox shareDetailsCheckBox;
    private Button sendMessageButton;
    private CustomProgress progressBar;

    private NewMessagePresenterImpl presenter;
    /**
     * Parsed from the "companyid" extra or the stored preference. It is 0 when neither parses as
     * an integer.
     */
    private int companyId;
    /**
     * The optional item title. When present, it prefills the message and preselects the report
     * type.
     */
    private String title;

    /** Keys and names of the spinners, in the order the presenter sorted them. */
    private final List<String> messageTypeKeys = new ArrayList<>();
    private final List<String> messageTypeNames = new ArrayList<>();
    private final List<String> picKeys = new ArrayList<>();
    private final List<String> picNames = new ArrayList<>();
    /**
     * Set once the report type has been preselected for a title. Later reloads of the type list
     * then keep the user's choice instead of forcing the report type again.
     */
    private boolean reportTypePreselected = false;

    /**
     * Bound to the main looper, so the delayed FAQ search runs on the UI thread, where it can read
     * the EditText.
     */
    private final Handler faqSearchHandler = new Handler(Looper.getMainLooper());
    private final Runnable faqSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is read when the search runs, not when it was scheduled, so only the text
            // left after the pause is searched.
            String text = messageEditText.getText() != null ? messageEditText.getText().toString().trim() : "";
            if (text.length() >= FAQ_SEARCH_MIN_LENGTH) {
                // The matches come back through onSuccessFAQByTag.
                presenter.getCompanyFAQbyTag(text, companyId);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_new_message);
        initExtras();
        initToolbar();
        initViews();
        initText();
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")) {
            WovoApplication.fontChanger.replaceFonts((ViewGroup) findViewById(android.R.id.content));
        }
        // The presenter is created after initViews has attached the listeners. The adapters are
        // still empty, so no spinner selection reaches it first, and the title's delayed search
        // runs only after the pause.
        presenter = new NewMessagePresenterImpl(this);
        // Starts loading the message types and PIC categories. Both arrive through onSuccess.
        presenter.getMessage_PIC();
    }

    private void initExtras() {
        title = getIntent().getStringExtra("title");
        String companyIdExtra = getIntent().getStringExtra("companyid");
        // An absent or empty extra falls back to "companyID" in the "keepLogged" preferences, or
        // to "0" when nothing is stored there.
        if (companyIdExtra == null || companyIdExtra.isEmpty()) {
            SharedPreferences pref = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE);
            companyIdExtra = pref.getString("companyID", "0");
        }
        try {
            // A non-numeric value such as "abc" leaves companyId at 0 rather than stopping the
            // screen.
            companyId = Integer.parseInt(companyIdExtra.trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            companyId = 0;
        }
    }

    private void initToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(null);
        setSupportActionBar(mToolbar);
        // The action bar title is cleared, so only the custom toolbarTitle view shows text.
        getSupportActionBar().setTitle(null);
        toolbarTitle = mToolbar.findViewById(R.id.toolbarTitle);
        // The up arrow is handled by onSupportNavigateUp, which finishes without a result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String lang = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", MODE_PRIVATE).getString("current_language", "en-US");
        if (lang.contains("my")) {
            changeToolBarFont(mToolbar);
        }
    }

    private void initViews() {
        messageTypeTextView = findViewById(R.id.messageTypeTextView);
        messageTypeSpinner = findViewById(R.id.messageTypeSpinner);
        reportSubMenuLayout = findViewById(R.id.reportSubMenuLayout);
        picTextView = findViewById(R.id.picTextView);
        picSpinner = findViewById(R.id.picSpinner);
        whenTextView = findViewById(R.id.whenTextView);
        whenEditText = findViewById(R.id.whenEditText);
        whereTextView = findViewById(R.id.whereTextView);
        whereEditText = findViewById(R.id.whereEditText);
        messageBoxTitleTextView = findViewById(R.id.messageBoxTitleTextView);
        messageInputLayout = findViewById(R.id.messageInputLayout);
        messageEditText = findViewById(R.id.messageEditText);
        faqSuggestionLayout = findViewById(R.id.faqSuggestionLayout);
        faqSuggestionHeaderTextView = findViewById(R.id.faqSuggestionHeaderTextView);
        faqSuggestionListLayout = findViewById(R.id.faqSuggestionListLayout);
        shareDetailsCheckBox = findViewById(R.id.shareDetailsCheckBox);
        sendMessageButton = findViewById(R.id.sendMessageButton);

        progressBar = new CustomProgress();
        progressBar.setCancelable(false);
        sendMessageButton.setOnClickListener(this);

        messageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only positions backed by the key list are passed on. The same index reads the
                // matching name because fillSpinner fills both lists together.
                if (position < messageTypeKeys.size()) {
                    presenter.onMessageSelected(messageTypeKeys.get(position), messageTypeNames.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        picSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same index guard as the type spinner, against picKeys and picNames.
                if (position < picKeys.size()) {
                    presenter.onPICSelected(picKeys.get(position), picNames.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // FAQs matching what is being written are looked up once typing pauses.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the blank-field error set by onEditTextEmptyError.
                messageInputLayout.setError(null);
                // Removing the pending run before posting again is what delays the search until
                // typing stops. Without it, every keystroke would fire its own search.
                faqSearchHandler.removeCallbacks(faqSearchRunnable);
                faqSearchHandler.postDelayed(faqSearchRunnable, FAQ_SEARCH_DELAY_MILLIS);
            }
        });

        // The item a problem is reported about starts the message.
        if (title != null && !title.isEmpty()) {
            // Setting the text triggers afterTextChanged as well, so a FAQ search for a title of
            // at least three characters is scheduled too.
            messageEditText.setText(title + "\n");
            // Places the cursor after the added newline, so typing continues on a new line below
            // the title.
            messageEditText.setSelection(messageEditText.getText().length());
        }
    }

    private void initText() {
        toolbarTitle.setText(ResourceUtility.getString("connectTxt", "Connect").toUpperCase());
        messageTypeTextView.setText(ResourceUtility.getString("messageTypeTxt", "Message type"));
        picTextView.setText(ResourceUtility.getString("picCategoryTxt", "Category"));
        whenTextView.setText(ResourceUtility.getString("supportWhenproblemTxt", "When did the problem occur?"));
        whereTextView.setText(ResourceUtility.getString("supportWhereproblemTxt", "Where did the problem occur?"));
        messageInputLayout.setHint(ResourceUtility.getString("MessagePlaceholder", "Write a message"));
        faqSuggestionHeaderTextView.setText(ResourceUtility.getString("faqTxt", "FAQ"));
        shareDetailsCheckBox.setText(ResourceUtility.getString("showMyDetailsTxt", "Show my details"));
        sendMessageButton.setText(ResourceUtility.getString("send", "Send").toUpperCase());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sendMessageButton) {
            onSendResponse();
        }
    }

    /**
     * Collects what was entered and hands it to validateData.
     */
    @Override
    public void onSendResponse() {
        int typePosition = messageTypeSpinner.getSelectedItemPosition();
        // When nothing is selected the position is -1, as before the types load. messageTypeId is
        // then null, which validateData handles by reloading.
        String messageTypeId = typePosition >= 0 && typePosition < messageTypeKeys.size() ? messageTypeKeys.get(typePosition) : null;
        String messageTypeName = messageTypeId != null ? messageTypeNames.get(typePosition) : null;
        String picId = null;
        // The PIC category is read only for the report type. For other types picId stays null even
        // if the PIC spinner holds a selection.
        if (MESSAGE_TYPE_REPORT.equals(messageTypeId)) {
            int picPosition = picSpinner.getSelectedItemPosition();
            if (picPosition >= 0 && picPosition < picKeys.size()) {
                picId = picKeys.get(picPosition);
            }
        }
        String message = messageEditText.getText() != null ? messageEditText.getText().toString() : "";
        // A new message has no case yet; the server opens one and returns its id.
        validateData(message, messageTypeName, messageTypeId, picId, null);
    }

    /**
     * message is the text, subject the message type name, categoryId the message type id,
     * subCategoryId the PIC category id (null when none is chosen) and issueId the case, which a
     * new message does not have. An empty text is reported by the presenter.
     */
    @Override
    public void validateData(String message, String subject, String categoryId, String subCategoryId, String issueId) {
        // This happens when no message type is selected yet.
        if (categoryId == null) {
            // The types are not loaded yet, or failed to load.
            presenter.getMessage_PIC();
            return;
        }
        int messageTypeId;
        try {
            // For example, the key "3" becomes 3.
            messageTypeId = Integer.parseInt(categoryId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            onError(ResourceUtility.getString("GenericErrorMsg", "Sorry, an error occurred while processing your request."));
            return;
        }
        // A value of -1 with an empty name is what the presenter receives when no PIC category
        // applies.
        int picCategoryId = -1;
        String picCategoryName = "";
        if (subCategoryId != null) {
            try {
                picCategoryId = Integer.parseInt(subCategoryId);
                // The name is found at the key's index in picKeys, because picNames is filled in
                // the same order.
                picCategoryName = picNames.get(picKeys.indexOf(subCategoryId));
            } catch (NumberFormatException e) {
                picCategoryId = -1;
            }
        }
        boolean isReport = MESSAGE_TYPE_REPORT.equals(categoryId);
        // When and where are sent only for reports. Other types send empty strings even if those
        // fields still hold text.
        String when = isReport ? whenEditText.getText().toString().trim() : "";
        String where = isReport ? whereEditText.getText().toString().trim() : "";
        // The submit call always passes an empty JSONArray.
        presenter.onMessageSubmit(companyId, subject, messageTypeId, picCategoryName, picCategoryId,
                when, where, message, shareDetailsCheckBox.isChecked(), new JSONArray());
    }

    @Override
    public void onEditTextEmptyError() {
        messageInputLayout.setError(ResourceUtility.getString("blankFieldTxt", "This field cannot be blank"));
    }

    @Override
    public void onConnectionFailedError(String message) {
        // Passes the message back to the presenter together with this activity.
        presenter.onConnectionFailedError(this, message);
    }

    /**
     * Called after each load step, so a list may still be null; the spinner keeps its selection
     * when it is filled again.
     */
    @Override
    public void onSuccess(HashMap<String, String> messageTypes, HashMap<String, String> subjects, FAQModel[] faQModels) {
        if (messageTypes != null) {
            // The selected key is read before the adapter is replaced, because the new adapter
            // resets the spinner's position.
            String selectedKey = selectedKey(messageTypeSpinner, messageTypeKeys);
            fillSpinner(messageTypeSpinner, messageTypes, messageTypeKeys, messageTypeNames, selectedKey);
            // A problem reported about an item starts as a report.
            if (!reportTypePreselected && title != null && !title.isEmpty() && messageTypeKeys.contains(MESSAGE_TYPE_REPORT)) {
                reportTypePreselected = true;
                // Setting the selection fires onItemSelected, which tells the presenter about the
                // report type as if the user had picked it.
                messageTypeSpinner.setSelection(messageTypeKeys.indexOf(MESSAGE_TYPE_REPORT));
            }
        }
        if (subjects != null) {
            String selectedKey = selectedKey(picSpinner, picKeys);
            fillSpinner(picSpinner, subjects, picKeys, picNames, selectedKey);
        }
        if (faQModels != null) {
            showFAQs(faQModels);
        }
    }

    private String selectedKey(Spinner spinner, List<String> keys) {
        int position = spinner.getSelectedItemPosition();
        // Maps a -1 position, or a position past the list, to null.
        return position >= 0 && position < keys.size() ? keys.get(position) : null;
    }

    private void fillSpinner(Spinner spinner, HashMap<String, String> values, List<String> keys, List<String> names, String selectedKey) {
        // Both lists are rebuilt in the map's iteration order, so index i of keys and index i of
        // names describe the same entry.
        keys.clear();
        names.clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            keys.add(entry.getKey());
            names.add(entry.getValue());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Restores the earlier choice by key. If key "3" now sits at index 1, setSelection(1) is
        // called. A key that is gone leaves the adapter's default selection.
        if (selectedKey != null && keys.contains(selectedKey)) {
            spinner.setSelection(keys.indexOf(selectedKey));
        }
    }

    @Override
    public void onSuccessFAQByTag(FAQModel[] faQModels) {
        showFAQs(faQModels);
    }

    /**
     * Lists the questions; a tap shows the answer.
     */
    private void showFAQs(FAQModel[] faqModels) {
        // Each result set replaces the previous list instead of adding to it.
        faqSuggestionListLayout.removeAllViews();
        for (final FAQModel faqModel : faqModels) {
            if (faqModel == null) {
                continue;
            }
            TextView questionTextView = new TextView(this);
            questionTextView.setText(faqModel.getQuestion());
            questionTextView.setTextColor(getResources().getColor(R.color.blue));
            // Converts 8 dp to pixels. At a density of 2.0 this gives 16 px above and below each
            // question.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            questionTextView.setPadding(0, padding, 0, padding);
            questionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ConnectNewMessageActivity.this)
                            .setTitle(faqModel.getQuestion())
                            .setMessage(faqModel.getAnswer())
                            .setPositiveButton(ResourceUtility.getString("ok", "OK"), null)
                            .show();
                }
            });
            faqSuggestionListLayout.addView(questionTextView);
        }
        // The section is hidden when no question was added, as with an empty array or one holding
        // only nulls.
        faqSuggestionLayout.setVisibility(faqSuggestionListLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String message) {
        if (message != null && !message.isEmpty()) {
            new DialogUtility().onNormalDialog(this, message);
        }
    }

    @Override
    public void onSetProgressbarVisibility(int visibility) {
        if (progressBar != null) {
            if (visibility == View.VISIBLE) {
                // The isAdded checks keep the dialog fragment from being shown twice or dismissed
                // before it was shown.
                if (!progressBar.isAdded()) {
                    progressBar.show(getSupportFragmentManager(), "");
                }
            } else if (progressBar.isAdded()) {
                progressBar.dismiss();
            }
        }
    }

    @Override
    public void onMessageSubmitSuccess(String message) {
        showSubmittedDialog(message);
    }

    @Override
    public void onMessageSubmitOoOfficeHoursSuccess(String message) {
        showSubmittedDialog(message);
    }

    /**
     * Shows the server's answer; OK returns a result Intent, which tells ConnectActivity to
     * reload its cases.
     */
    private void showSubmittedDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        // Not cancelable, so the screen closes only through OK, which sets the result.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ResourceUtility.getString("ok", "OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void setReportSubMenuVisibility(int visibility) {
        // The presenter passes INVISIBLE for other types; the block then takes no space.
        reportSubMenuLayout.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearText() {
        // Clearing the message also triggers the text watcher. The scheduled search finds empty
        // text and skips the lookup.
        messageEditText.setText("");
        whenEditText.setText("");
        whereEditText.setText("");
    }

    @Override
    public void setMessageBoxTitle(String string) {
        messageBoxTitleTextView.setText(string);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending FAQ search so it does not run after the activity is destroyed.
        faqSearchHandler.removeCallbacks(faqSearchRunnable);
        super.onDestroy();
    }
}
