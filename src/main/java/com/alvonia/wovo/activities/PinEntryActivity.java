/*
 * Collects a six-digit PIN during sign-up and passes it, with the company, employee and avatar
 * data from the launching Intent, to SecurityQuestionActivity. The user types into one hidden
 * EditText. Its onTextChanged callback copies each character into six visible one-digit boxes and
 * enables the Next button only when the text reaches six characters. Focus on any visible box is
 * sent back to the hidden field, and delete key presses on that field are handled in onKey.
 * onCreate must run initViews before initText and initListeners, because both use the views and
 * the ProgressButton that initViews creates.
 */
package com.alvonia.wovo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonia.wovo.R;
import com.alvonia.wovo.customviews.ProgressButton;
import com.alvonia.wovo.util.ResourceUtility;
import com.alvonia.wovo.view.IPinEntryView;

/**
 * The activity acts as its own focus, key and text listener for the PIN fields. onClick(View),
 * beforeTextChanged and afterTextChanged are empty, so the input logic lives in onTextChanged,
 * onKey and onFocusChange, plus the anonymous click listeners set up in initListeners.
 */
public class PinEntryActivity extends MainActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher, View.OnClickListener, IPinEntryView {
    private EditText edt1;
    private EditText edt2;
    private EditText edt3;
    private EditText edt4;
    private EditText edt5;
    private EditText edt6;
    /**
     * Input lands here rather than in edt1 to edt6. Its whole text decides what each visible box
     * shows, while the Next handler rebuilds the PIN from the six boxes.
     */
    private EditText mPinHiddenEditText;
    private String otp;
    private TextView setPinTextView;
    private TextView companyLabelTextView;
    private TextView companyNameTextView;
    private TextView editCompanyTextView;
    private TextView employeeIDNameTextView;
    private TextView editemployeeIDTextView;

    private TextView letsSecureAccessTv;
    private TextView setUpDigitPinTv;

    private View pinProceedBtn;
    /**
     * Wraps pinProceedBtn so its text and enabled or progress state can be changed. Clicks are
     * still registered on the wrapped view itself.
     */
    private ProgressButton progressButton;
    private ImageButton avatarImage;
    private RequestOptions requestOptions;
    /**
     * These identity values are copied from Intent extras in initText and sent on both by the edit
     * links and by the Next button.
     */
    private String companyName;
    private String employeeId;
    private String companyID;
    private String avatarUrl;
    /**
     * Holds the int extra "avatarId" converted to a String, which is "-1" when the extra is
     * absent.
     */
    private String avatarID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainLayout inflates activity_pin_entry into itself, so every findViewById call in
        // initViews depends on this content view being set first.
        setContentView(new MainLayout(this,null));

        // Created before initViews because initViews configures it and initText hands it to Glide.
        requestOptions = new RequestOptions();
        initViews();
        initText();
        initListeners();

    }


    private void initViews(){
        // The placeholder shows while the avatar loads and the error drawable shows if loading
        // fails. DiskCacheStrategy.ALL caches both the original and the transformed image.
        requestOptions.placeholder(R.drawable.progress_animator_image);
        requestOptions.error(R.drawable.error_dummy);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);


        edt1 = (EditText) findViewById(R.id.edt1);
        edt2 = (EditText) findViewById(R.id.edt2);
        edt3 = (EditText) findViewById(R.id.edt3);
        edt4 = (EditText) findViewById(R.id.edt4);
        edt5 = (EditText) findViewById(R.id.edt5);
        edt6 = (EditText) findViewById(R.id.edt6);

        mPinHiddenEditText = (EditText) findViewById(R.id.mPinHiddenEditText);
        pinProceedBtn=findViewById(R.id.pinProceedBtn);
        progressButton=new ProgressButton(PinEntryActivity.this,pinProceedBtn);
        // Starts disabled; onTextChanged enables it only once six characters are present.
        progressButton.setEnabled(false);
        setPinTextView = (TextView) findViewById(R.id.setPinTextView);
        companyLabelTextView = (TextView) findViewById(R.id.companyLabelTextView);
        companyNameTextView = (TextView) findViewById(R.id.companyNameTextView);
        editCompanyTextView = (TextView) findViewById(R.id.editCompanyTextView);
        avatarImage=(ImageButton)findViewById(R.id.avatarImage);
        employeeIDNameTextView=(TextView)findViewById(R.id.employeeIDNameTextView);
        editemployeeIDTextView=(TextView)findViewById(R.id.editemployeeIDTextView);
        letsSecureAccessTv=(TextView)findViewById(R.id.letsSecureAccessTv);
        setUpDigitPinTv=(TextView)findViewById(R.id.setUpDigitPinTv);


    }

    private void initText(){
        Glide.with(this)
                .setDefaultRequestOptions(requestOptions)
                .load(getIntent().getStringExtra("avatarUrl"))
                .into(avatarImage);
        avatarUrl=getIntent().getStringExtra("avatarUrl");
        avatarID=String.valueOf(getIntent().getIntExtra("avatarId",-1));
        // Each label is looked up in ResourceUtility by key, with the English text passed as the
        // second argument.
        setPinTextView.setText(ResourceUtility.getString("setUpPinCodeText","Set up Pin Code"));
        companyLabelTextView.setText(ResourceUtility.getString("companyTxt","Company"));
        companyNameTextView.setText(getIntent().getStringExtra("companyName"));
        companyName=getIntent().getStringExtra("companyName");
        companyID=getIntent().getStringExtra("companyID");
        editCompanyTextView.setText(ResourceUtility.getString("Edit","Edit"));
        employeeIDNameTextView.setText(getIntent().getStringExtra("employeeID"));
        employeeId=getIntent().getStringExtra("employeeID");
        editemployeeIDTextView.setText(ResourceUtility.getString("edit","Edit"));
        letsSecureAccessTv.setText(ResourceUtility.getString("lsya","Let's Secure your access"));
        setUpDigitPinTv.setText(ResourceUtility.getString("6digit","Enter your 6 digit pin code"));
        progressButton.setText(ResourceUtility.getString("next","Next"));

    }
    private void initListeners(){
        // Both edit links reopen RegisterLoginActivity with the current identity extras.
        // navigationBackType ("editEmployeeId" or "editCompany") marks which value the user wants
        // to change, and finish() takes this screen off the back stack.
        editemployeeIDTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PinEntryActivity.this,RegisterLoginActivity.class)
                        .putExtra("companyId",companyID)
                        .putExtra("companyName",companyName)
                        .putExtra("employeeID",employeeId)
                        .putExtra("navigationBackType","editEmployeeId")

                );
                finish();
            }
        });
        editCompanyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PinEntryActivity.this,RegisterLoginActivity.class)
                        .putExtra("companyId",companyID)
                        .putExtra("companyName",companyName)
                        .putExtra("employeeID",employeeId)
                        .putExtra("navigationBackType","editCompany")

                );
                finish();
            }
        });
        pinProceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches to its progress state and "Please wait..." text before the
                // PIN is checked.
                progressButton.buttonActivated();
                progressButton.setText(ResourceUtility.getString("pleaseWaitTxt","Please wait..."));

                // Joins the six boxes in order; for example, boxes 1 through 6 holding "1".."6"
                // give "123456". If any box is empty the length is below 6, and the handler
                // returns without starting the next screen.
                String pinStr=edt1.getText().toString()+edt2.getText().toString()+edt3.getText().toString()+edt4.getText().toString()+edt5.getText().toString()+edt6.getText().toString();
                if(pinStr==null || pinStr.length()!=6){
                    return;
                }
                // The PIN goes on as the "pin" extra, and avatarId is sent as the String form
                // built in initText.
                startActivity(new Intent(PinEntryActivity.this,SecurityQuestionActivity.class)
                        .putExtra("companyId",companyID)
                        .putExtra("companyName",companyName)
                        .putExtra("employeeId",employeeId)
                        .putExtra("avatarUrl",avatarUrl)
                        .putExtra("avatarId",avatarID)
                        .putExtra("pin",pinStr));
                finish();
            }
        });

        // Every keystroke in the hidden field reaches onTextChanged, which keeps the visible boxes
        // in step.
        mPinHiddenEditText.addTextChangedListener(this);
        // If any visible box gains focus, onFocusChange moves focus and the keyboard back to the
        // hidden field.
        edt1.setOnFocusChangeListener(this);
        edt2.setOnFocusChangeListener(this);
        edt3.setOnFocusChangeListener(this);
        edt4.setOnFocusChangeListener(this);
        edt5.setOnFocusChangeListener(this);
        edt6.setOnFocusChangeListener(this);

        // For the visible boxes, onKey returns false, which leaves their key events to default
        // handling.
        edt1.setOnKeyListener(this);
        edt2.setOnKeyListener(this);
        edt3.setOnKeyListener(this);
        edt4.setOnKeyListener(this);
        edt5.setOnKeyListener(this);
        edt6.setOnKeyListener(this);

        // Only this registration lets onKey handle delete presses itself.
        mPinHiddenEditText.setOnKeyListener(this);

    }

    private void setDefaultPinBackground(EditText edt) {
        // Gives the next box to be filled the normal_pin drawable.
        setViewBackground(edt, getResources().getDrawable(R.drawable.normal_pin));
    }

    /**
     * Makes the view focusable in touch mode before requesting focus, so the request also works
     * after a touch. A null argument is ignored.
     */
    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Logs the box's resource entry name, for example "edt1", and then removes its background by
     * passing resource 0.
     */
    private void setFocusedPinBackground(EditText edt) {
        Log.d("---pinentry ","focussedpin "+getApplicationContext().getResources().getResourceEntryName( edt.getId()));

        edt.setBackgroundResource(0);

    }
    public void hideSoftKeyboard(EditText editText) {
        if (editText == null)
            return;
        // Hides the keyboard for the window that owns the given field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * s is the hidden field's full text after the change, and its length n chooses the branch. For
     * n from 1 to 6, character n-1 is written into box n and every later box is cleared. Box n
     * loses its background and box n+1 gets the normal one. For example, typing 4 then 7 gives
     * "47": edt2 shows "7", edt3 to edt6 are emptied, and edt3 is drawn as normal. Because the
     * button is disabled first, any length other than 6, including over 6, leaves it disabled.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        progressButton.setEnabled(false);

        if (s.length() == 0) {
            setDefaultPinBackground(edt1);
            edt1.setText("");
        } else if (s.length() == 1) {
            setDefaultPinBackground(edt2);
            setFocusedPinBackground(edt1);
            // Only this branch moves focus. Focus landing on edt2 fires onFocusChange, which
            // returns focus to the hidden field.
            edt2.requestFocus();
            edt1.setText(s.charAt(0) + "");
            edt2.setText("");
            edt3.setText("");
            edt4.setText("");
            edt5.setText("");
            edt6.setText("");

        } else if (s.length() == 2) {
            setDefaultPinBackground(edt3);
            setFocusedPinBackground(edt2);
            edt2.setText(s.charAt(1) + "");
            edt3.setText("");
            edt4.setText("");
            edt5.setText("");
            edt6.setText("");
        } else if (s.length() == 3) {
            setDefaultPinBackground(edt4);
            setFocusedPinBackground(edt3);
            edt3.setText(s.charAt(2) + "");
            edt4.setText("");
            edt5.setText("");
            edt6.setText("");
        } else if (s.length() == 4) {
            setDefaultPinBackground(edt5);
            setFocusedPinBackground(edt4);
            edt4.setText(s.charAt(3) + "");
            edt5.setText("");
            edt6.setText("");
        } else if (s.length() == 5) {
            setDefaultPinBackground(edt6);
            setFocusedPinBackground(edt5);
            edt5.setText(s.charAt(4) + "");
            edt6.setText("");
        } else if (s.length() == 6) {
            progressButton.setEnabled(true);
            setFocusedPinBackground(edt6);
            edt6.setText(s.charAt(5) + "");
            // A full PIN closes the keyboard and stores the six characters in otp.
            hideSoftKeyboard(edt6);
            setOTP(s.toString());

        }


    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Every case does the same thing. Focus goes straight back to the hidden field and the
        // keyboard is shown, so a tap on a box never lets the user type into it directly.
        switch (view.getId()) {
            case R.id.edt1:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.edt2:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.edt3:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.edt4:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.edt5:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;

            case R.id.edt6:
                if (hasFocus) {
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);
                }
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // Only key-down events from the hidden field are handled; everything else returns false so
        // the system processes it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (view.getId() != R.id.mPinHiddenEditText)
                return false;

            if (keyCode == KeyEvent.KEYCODE_DEL) {

                // A hidden-text length L clears box L. With "1234", edt4 is emptied.
                if (mPinHiddenEditText.getText().length() == 6) {
                    edt6.setText("");
                } else if (mPinHiddenEditText.getText().length() == 5) {
                    edt5.setText("");
                } else if (mPinHiddenEditText.getText().length() == 4) {
                    edt4.setText("");
                } else if (mPinHiddenEditText.getText().length() == 3) {
                    edt3.setText("");
                } else if (mPinHiddenEditText.getText().length() == 2) {
                    edt2.setText("");
                } else if (mPinHiddenEditText.getText().length() == 1) {
                    edt1.setText("");
                }

                // Cutting the last character calls onTextChanged with length L-1. With "1234",
                // that leaves "123", writes "3" into edt3 again and clears edt4 to edt6.
                if (this.mPinHiddenEditText.length() > 0) {
                    this.mPinHiddenEditText.setText(this.mPinHiddenEditText.getText().subSequence(0, this.mPinHiddenEditText.length() - 1));
                    // The cursor is moved back to the end of the shortened text in a posted
                    // runnable, which runs after setText has finished.
                    this.mPinHiddenEditText.post(new Runnable() {
                        public void run() {
                            mPinHiddenEditText.setSelection(mPinHiddenEditText.getText().toString().length());
                        }
                    });

                }

                // Consuming the delete stops the EditText from removing a character on its own as
                // well. On an empty field nothing is cleared, but the key is still consumed.
                return true;

            }

        }

        return false;
    }


    /**
     * Does nothing if either the view or the drawable is null.
     */
    public void setViewBackground(View view, Drawable background) {
        if (view == null || background == null)
            return;
        view.setBackground(background);
    }

    /**
     * Focus is requested first so that showSoftInput targets this field; SHOW_IMPLICIT asks for
     * the keyboard as an implicit request.
     */
    public void showSoftKeyboard(EditText editText) {
        if (editText == null)
            return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText,
                InputMethodManager.SHOW_IMPLICIT);

    }

    private void resetOTP() {
        // Clearing the hidden field also calls onTextChanged with length 0, which clears edt1
        // before the explicit box resets run.
        mPinHiddenEditText.setText("");
        edt1.setText("");
        edt2.setText("");
        edt3.setText("");
        edt4.setText("");
        edt5.setText("");
        edt6.setText("");
    }

    private void setOTP(String s) {
        otp = s;
    }

    @Override
    public void onClick(View v) {

    }




    /**
     * Root content view of the activity; its constructor inflates activity_pin_entry as its
     * children. onMeasure measures the layout exactly as LinearLayout does.
     */
    public class MainLayout extends LinearLayout{

        public MainLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.activity_pin_entry, this);

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int theight = MeasureSpec.getSize(heightMeasureSpec);

            int actualHeight = getHeight();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
