/*
 * Stand-in for com.goodiebag.pinview.Pinview from the "Pinview" library (com.goodiebag:pinview),
 * which is not served on Maven Central. A working PIN widget with only the members the app calls:
 * a row of one-digit boxes that moves focus as digits are typed or deleted and tells the
 * PinViewEventListener when every box is filled.
 * From a layout it reads two attributes by name: "pinLength" (int, default 6) and "password"
 * (boolean, default false; android:password works without declaring an attribute).
 */
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Pinview extends LinearLayout {

    private static final int DEFAULT_PIN_LENGTH = 6;

    /**
     * Told when the last empty box gets its digit.
     */
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private final List<EditText> mBoxes = new ArrayList<>();
    private int mPinLength = DEFAULT_PIN_LENGTH;
    private boolean mPassword = false;
    private PinViewEventListener mListener;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        createBoxes();
    }

    public Pinview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        createBoxes();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("pinLength".equals(name)) {
                mPinLength = Math.max(1, attrs.getAttributeIntValue(i, DEFAULT_PIN_LENGTH));
            } else if ("password".equals(name)) {
                mPassword = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    private void createBoxes() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int boxWidth = dp(40);
        int margin = dp(4);
        for (int i = 0; i < mPinLength; i++) {
            final int index = i;
            final EditText box = new EditText(getContext());
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setSingleLine(true);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LayoutParams params = new LayoutParams(boxWidth, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            box.setLayoutParams(params);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 1) {
                        onDigitEntered(index);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete on an empty box clears the box before it and moves there.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0 && index > 0) {
                        EditText previous = mBoxes.get(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            box.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        return;
                    }
                    // Digits are entered in order: focus on a box after the first empty one goes
                    // back to that empty box.
                    int entryIndex = getEntryIndex();
                    if (entryIndex < index) {
                        mBoxes.get(entryIndex).requestFocus();
                    } else {
                        box.setSelection(box.getText().length());
                    }
                }
            });
            mBoxes.add(box);
            addView(box);
        }
        applyPassword();
    }

    private void onDigitEntered(int index) {
        if (index < mBoxes.size() - 1) {
            mBoxes.get(index + 1).requestFocus();
        }
        if (getValue().length() == mPinLength && mListener != null) {
            mListener.onDataEntered(this, true);
        }
    }

    /**
     * Index of the first empty box, or of the last box when all are filled.
     */
    private int getEntryIndex() {
        for (int i = 0; i < mBoxes.size(); i++) {
            if (mBoxes.get(i).getText().length() == 0) {
                return i;
            }
        }
        return mBoxes.size() - 1;
    }

    private void applyPassword() {
        for (EditText box : mBoxes) {
            box.setTransformationMethod(mPassword ? PasswordTransformationMethod.getInstance() : null);
            box.setSelection(box.getText().length());
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The digits entered so far, in box order.
     */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (EditText box : mBoxes) {
            value.append(box.getText());
        }
        return value.toString();
    }

    /**
     * true masks the digits, false shows them.
     */
    public void setPassword(boolean password) {
        mPassword = password;
        applyPassword();
    }

    /**
     * Focuses the first empty box and opens the soft keyboard for it.
     */
    public void requestPinEntryFocus() {
        final EditText box = mBoxes.get(getEntryIndex());
        box.requestFocus();
        box.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    box.requestFocus();
                    inputMethodManager.showSoftInput(box, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        mListener = listener;
    }
}
