/*
 * A six-box PIN entry view. Each box's text watcher moves focus to the next box when a character
 * arrives and to the previous box when the box is emptied. Key listeners on boxes 2 to 6 also step
 * back when key code 67 arrives on an empty box. The real characters are cached in the edNValue
 * fields, and "*" is never cached, so passwordVisibility can swap the boxes between the cached
 * characters and "*" masks without losing them. When box 6 receives text, the trimmed texts of all
 * six boxes are joined and passed to the listener, and setErrorPin tints the boxes and shakes the
 * row.
 */
package com.alvonia.wovo.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvonia.wovo.R;
import com.alvonia.wovo.util.KeyboardUtils;

public class CursorPinView extends FrameLayout {

    /**
     * Callback that receives the joined text of the six boxes each time box 6 becomes non-empty.
     */
    public interface IPinListener {
        void onEventOccurred(String str);
    }

    private IPinListener mEventListener;
    private EditText ed1;
    private EditText ed2;
    private EditText ed3;
    private EditText ed4;
    private EditText ed5;
    private EditText ed6;
    /**
     * Cached character for a box: holds the last non-"*" text typed into it, and is reset to ""
     * when the box is emptied.
     */
    private String ed1Value = "";
    private String ed2Value = "";
    private String ed3Value = "";
    private String ed4Value = "";
    private String ed5Value = "";
    private String ed6Value = "";
    private boolean passwordVisibilityStatus;
    private LinearLayout mPinParentLyt;
    /**
     * Created with the constructing thread's looper. It is used only to defer opening the keyboard
     * until after init returns.
     */
    private Handler mHandler = new Handler();
    /**
     * Read by setErrorPin for color lookups. Each constructor assigns it before calling init,
     * because init calls setErrorPin and would otherwise dereference a null context.
     */
    private Context context;

    public CursorPinView(Context context) {
        super(context);
        // Must precede init(); see the field comment on context.
        this.context = context;
        init();
    }

    public CursorPinView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public CursorPinView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.context = context;
        init();
    }

    public void setEventListener(IPinListener iPinListener) {
        this.mEventListener = iPinListener;
    }

    /**
     * The boxes must be looked up before setErrorPin and the listener setup, because both
     * dereference every box.
     */
    private void init() {
        inflate(getContext(), R.layout.pin_sceen2, this);
        mPinParentLyt = (LinearLayout) findViewById(R.id.pinParentLayout);
        ed1 = (EditText) findViewById(R.id.ed1);
        ed2 = (EditText) findViewById(R.id.ed2);
        ed3 = (EditText) findViewById(R.id.ed3);
        ed4 = (EditText) findViewById(R.id.ed4);
        ed5 = (EditText) findViewById(R.id.ed5);
        ed6 = (EditText) findViewById(R.id.ed6);
        // Starts every box with the non-error blue tint.
        setErrorPin(false);
        // Posted rather than run inline, so the keyboard toggle and focus request happen on a
        // later message after construction has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) CursorPinView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(ed1.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                ed1.requestFocus();
            }
        });
        // The listeners are attached only after the initial state is set, so nothing above
        // triggers focus hops or caching.
        setKeyListner();
        focusChangeListner();
        addTextChangeListner();
    }

    /**
     * On gaining focus, a box clears any error tint and moves its cursor to the end, so a typed
     * character lands after any existing one.
     */
    private void focusChangeListner() {
        ed1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed1.setSelection(ed1.getText().length());
                }
            }
        });
        ed2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed2.setSelection(ed2.getText().length());
                }
            }
        });
        ed3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed3.setSelection(ed3.getText().length());
                }
            }
        });
        ed4.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed4.setSelection(ed4.getText().length());
                }
            }
        });
        ed5.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed5.setSelection(ed5.getText().length());
                }
            }
        });
        ed6.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setErrorPin(false);
                    ed6.setSelection(ed6.getText().length());
                }
            }
        });
    }

    /**
     * Box 1 gets no key listener because there is no earlier box. Each listener returns false, so
     * the box's own handling of the key still runs.
     */
    private void setKeyListner() {
        ed6.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Example: box 4 is empty and key code 67 arrives, so focus moves to box 3. If the
                // box still held text, its default handling removes it and the text watcher's
                // empty branch does the backward move instead.
                if (keyCode == 67 && ed6.getText().length() == 0) {
                    ed6.clearFocus();
                    ed5.requestFocus();
                }
                return false;
            }
        });
        ed5.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 67 && ed5.getText().length() == 0) {
                    ed5.clearFocus();
                    ed4.requestFocus();
                }
                return false;
            }
        });
        ed4.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 67 && ed4.getText().length() == 0) {
                    ed4.clearFocus();
                    ed3.requestFocus();
                }
                return false;
            }
        });
        ed3.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 67 && ed3.getText().length() == 0) {
                    ed3.clearFocus();
                    ed2.requestFocus();
                }
                return false;
            }
        });
        ed2.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == 67 && ed2.getText().length() == 0) {
                    ed2.clearFocus();
                    ed1.requestFocus();
                }
                return false;
            }
        });
    }


    /**
     * Every change in any box runs these watchers, including text set programmatically by
     * passwordVisibility.
     */
    private void addTextChangeListner() {
        ed1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Box 1 only moves forward, since there is no box before it.
                if (charSequence.length() > 0) {
                    ed1.clearFocus();
                    ed2.requestFocus();
                }
                // A "*" is skipped because passwordVisibility(false) writes "*" into filled boxes.
                // Caching it would overwrite the real character.
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed1Value = charSequence.toString();
                    }
                } else {
                    ed1Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ed2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // An empty box 2 (for example after a delete) sends focus back to box 1. Any other
                // text sends it on to box 3.
                if (charSequence.length() == 0) {
                    ed2.clearFocus();
                    ed1.requestFocus();
                } else {
                    ed2.clearFocus();
                    ed3.requestFocus();
                }
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed2Value = charSequence.toString();
                    }
                } else {
                    ed2Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ed3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() == 0) {
                    ed3.clearFocus();
                    ed2.requestFocus();
                } else {
                    ed3.clearFocus();
                    ed4.requestFocus();
                }
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed3Value = charSequence.toString();
                    }
                } else {
                    ed3Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ed4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() == 0) {
                    ed4.clearFocus();
                    ed3.requestFocus();
                } else {
                    ed4.clearFocus();
                    ed5.requestFocus();
                }
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed4Value = charSequence.toString();
                    }
                } else {
                    ed4Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ed5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() == 0) {
                    ed5.clearFocus();
                    ed4.requestFocus();
                } else {
                    ed5.clearFocus();
                    ed6.requestFocus();
                }
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed5Value = charSequence.toString();
                    }
                } else {
                    ed5Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ed6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Clearing the last box steps back to box 5. Any text in it completes the entry
                // and triggers the report.
                if (charSequence.length() == 0) {
                    ed6.clearFocus();
                    ed5.requestFocus();
                } else {
                    // Built from the trimmed text shown in each box, not from the cached values.
                    // Example: boxes "1","2","3","4","5","6" give "123456".
                    String string = getString(ed1);
                    string = string + getString(ed2);
                    string = string + getString(ed3);
                    string = string + getString(ed4);
                    string = string + getString(ed5);
                    string = string + getString(ed6);
                    // The keyboard is closed only when a listener is registered.
                    if (mEventListener != null) {
                        mEventListener.onEventOccurred(string);
                        KeyboardUtils.forceCloseKeyboard(ed6);
                    }
                }
                // The box-6 cache is updated after the callback, so getPin called from inside the
                // callback still holds the previous box-6 value.
                if (charSequence.length() > 0) {
                    if (!charSequence.toString().equals("*")) {
                        ed6Value = charSequence.toString();
                    }
                } else {
                    ed6Value = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * With true, the boxes are enabled and show their cached characters. With false, they are
     * disabled and each filled box shows "*" while each empty box shows "". Example: a cache of
     * "4" shows "*" under false and "4" again under true, because the watchers never cache "*".
     */
    public void passwordVisibility(Boolean mBoolean) {
        ed1.setEnabled(mBoolean);
        ed2.setEnabled(mBoolean);
        ed3.setEnabled(mBoolean);
        ed4.setEnabled(mBoolean);
        ed5.setEnabled(mBoolean);
        ed6.setEnabled(mBoolean);

        setTextToIndividualLabel(ed1, mBoolean ? !ed1Value.isEmpty() ? ed1Value : ""
                : !ed1Value.isEmpty() ? "*" : "");
        setTextToIndividualLabel(ed2, mBoolean ? !ed2Value.isEmpty() ? ed2Value : ""
                : !ed2Value.isEmpty() ? "*" : "");
        setTextToIndividualLabel(ed3, mBoolean ? !ed3Value.isEmpty() ? ed3Value : ""
                : !ed3Value.isEmpty() ? "*" : "");
        setTextToIndividualLabel(ed4, mBoolean ? !ed4Value.isEmpty() ? ed4Value : ""
                : !ed4Value.isEmpty() ? "*" : "");
        setTextToIndividualLabel(ed5, mBoolean ? !ed5Value.isEmpty() ? ed5Value : ""
                : !ed5Value.isEmpty() ? "*" : "");
        setTextToIndividualLabel(ed6, mBoolean ? !ed6Value.isEmpty() ? ed6Value : ""
                : !ed6Value.isEmpty() ? "*" : "");
    }

    /**
     * Tints every box red when hasError is true and blue otherwise. Only the error case adds the
     * shake.
     */
    public void setErrorPin(boolean hasError) {
        ed1.setBackgroundTintList(ColorStateList.valueOf(hasError ? context.getResources().getColor(R.color.red) : context.getResources().getColor(R.color.blue)));
        ed2.setBackgroundTintList(ColorStateList.valueOf(hasError ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.blue)));
        ed3.setBackgroundTintList(ColorStateList.valueOf(hasError ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.blue)));
        ed4.setBackgroundTintList(ColorStateList.valueOf(hasError ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.blue)));
        ed5.setBackgroundTintList(ColorStateList.valueOf(hasError ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.blue)));
        ed6.setBackgroundTintList(ColorStateList.valueOf(hasError ? this.context.getResources().getColor(R.color.red) : this.context.getResources().getColor(R.color.blue)));
        if (hasError) {
            // Keyframes for the shake run over 1000 ms, with the swing shrinking from 25 to 15 to
            // 6 pixels. The last keyframe is 0, so the row ends at its resting position.
            ObjectAnimator.ofFloat(mPinParentLyt, "translationX", new float[]{0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0f}).setDuration(1000).start();
        }
    }

    /**
     * Trimming drops surrounding whitespace, so a box holding only spaces adds nothing to the
     * reported string.
     */
    private String getString(EditText editText) {
        return editText.getText().toString().trim();
    }

    private Drawable getBackground(int i) {
        return getResources().getDrawable(i);
    }

    /**
     * Built from the cached characters, so the result is the same whether the boxes are masked or
     * not. Empty boxes add nothing, so four filled boxes yield a four-character string.
     */
    public String getPin() {
        return ed1Value + ed2Value + ed3Value + ed4Value + ed5Value + ed6Value;
    }

    private void setCursor(EditText v) {
        v.setSelection(v.length());
    }

    private void setTextToIndividualLabel(EditText editText, String str) {
        editText.setText(str);
    }

    /**
     * Clears focus from each box instead of calling the superclass implementation.
     */
    @Override
    public void clearFocus() {
        ed1.clearFocus();
        ed2.clearFocus();
        ed3.clearFocus();
        ed4.clearFocus();
        ed5.clearFocus();
        ed6.clearFocus();
    }
}
