/*
 * Provides a six-box PIN entry in which each EditText holds one character and input focus moves
 * through the boxes automatically. Typing into a box moves focus forward; emptying a box, or
 * pressing delete on an empty box, moves focus back. Each box's background depends on whether it
 * holds text and on the shared showPassword flag, which passwordVisibility also uses to show or
 * hide the digits through their text size. When the sixth box gets text, the six trimmed values
 * are joined and reported to the IPinListener. setErrorPin marks every box red and shakes the row.
 */
package com.alvonia.wovo.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvonia.wovo.R;
import com.alvonia.wovo.util.KeyboardUtils;

public class PinView extends FrameLayout {

    private LinearLayout mPinParentLyt;
    private EditText ed1, ed2, ed3, ed4, ed5, ed6;
    /**
     * Read by every text watcher when choosing a background; while true, all boxes use
     * show_pin_view_bg whether or not they hold text.
     */
    private Boolean showPassword = false;

    /**
     * Created on the constructing thread, so the keyboard runnable posted in init runs on that
     * thread's looper.
     */
    private Handler mHandler;

    public PinView(@NonNull Context context) {
        super(context);
        mHandler = new Handler();
        init();
    }

    public PinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        init();
    }

    public PinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        init();
    }


   /**
    * Replaces any earlier listener. Null is accepted, and the PIN is then never reported.
    */
   public void setEventListener(IPinListener listener) {
        mEventListener = listener;
    }

    /**
     * Inflates the layout into this view, finds the six boxes, then wires the key, focus and text
     * listeners. The keyboard step is posted rather than run here.
     */
    private void init() {
        inflate(getContext(), R.layout.activity_pin_sceen, this);
        mPinParentLyt = findViewById(R.id.pinParentLayout);
        ed1 = findViewById(R.id.ed1);
        ed2 = findViewById(R.id.ed2);
        ed3 = findViewById(R.id.ed3);
        ed4 = findViewById(R.id.ed4);
        ed5 = findViewById(R.id.ed5);
        ed6 = findViewById(R.id.ed6);
        // Posting defers the keyboard request until after the constructor returns, giving the view
        // a chance to be attached and to have a window token.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // This call toggles the soft keyboard, so a keyboard that is already visible is
                // hidden by it.
                keyboard.toggleSoftInputFromWindow(ed1.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                ed1.requestFocus();
            }
        });
        setKeyListner();
        focusChangeListner();
        addTextChangeListner();
    }

    /**
     * Each box moves the caret to the end of its text when it gains focus, so new input goes after
     * any existing character.
     */
    private void focusChangeListner() {
        ed1.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed1.setSelection(ed1.getText().length());
            }
        });
        ed2.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed2.setSelection(ed2.getText().length());
            }
        });
        ed3.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed3.setSelection(ed3.getText().length());
            }
        });
        ed4.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed4.setSelection(ed4.getText().length());
            }
        });
        ed5.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed5.setSelection(ed5.getText().length());
            }
        });
        ed6.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) ed6.setSelection(ed6.getText().length());
            }
        });
    }

    /**
     * Delete on an already empty box moves focus to the previous box; ed1 has no handler because
     * nothing comes before it. Returning false lets the EditText still process the key.
     */
    private void setKeyListner() {
        ed6.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && ed6.getText().length() == 0) {
                    ed6.clearFocus();
                    ed5.requestFocus();
                }
                return false;
            }
        });
        ed5.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && ed5.getText().length() == 0) {
                    ed5.clearFocus();
                    ed4.requestFocus();
                }
                return false;
            }
        });
        ed4.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && ed4.getText().length() == 0) {
                    ed4.clearFocus();
                    ed3.requestFocus();
                }
                return false;
            }
        });
        ed3.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && ed3.getText().length() == 0) {
                    ed3.clearFocus();
                    ed2.requestFocus();
                }
                return false;
            }
        });
        ed2.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && ed2.getText().length() == 0) {
                    ed2.clearFocus();
                    ed1.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * Focus moves in onTextChanged, which fires while the text changes, so the next box gets focus
     * as soon as a character lands.
     */
    private void addTextChangeListner() {
        ed1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ed1 only moves forward; emptying it keeps focus where it is.
                if (s.length() > 0) {
                    ed1.clearFocus();
                    ed2.requestFocus();
                }
                // Background rule: showPassword gives show_pin_view_bg; otherwise a filled box is
                // highlighted and an empty one is normal. For example, with showPassword false,
                // typing "4" makes the box highlighted and deleting it makes it normal again.
                ed1.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "7" into ed2 sends focus to ed3, and deleting that "7" sends
                // focus back to ed1.
                if (s.length() == 0) {
                    ed2.clearFocus();
                    ed1.requestFocus();
                } else {
                    ed2.clearFocus();
                    ed3.requestFocus();
                }
                ed2.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    ed3.clearFocus();
                    ed2.requestFocus();
                } else {
                    ed3.clearFocus();
                    ed4.requestFocus();
                }
                ed3.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    ed4.clearFocus();
                    ed3.requestFocus();
                } else {
                    ed4.clearFocus();
                    ed5.requestFocus();
                }
                ed4.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    ed5.clearFocus();
                    ed4.requestFocus();
                } else {
                    ed5.clearFocus();
                    ed6.requestFocus();
                }
                ed5.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The background is updated before the focus branch, so it is already set when the
                // PIN is reported.
                ed6.setBackground(s.length() > 0 ? showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.highlighted_pin_view_bg) : showPassword ? getResources().getDrawable(R.drawable.show_pin_view_bg) : getResources().getDrawable(R.drawable.normal_pin_view_bg));
                if (s.length() == 0) {
                    ed6.clearFocus();
                    ed5.requestFocus();
                } else {
                    // Each part is trimmed, so a space or an empty box shortens the result; for
                    // example, boxes 1,2,3,(empty),5,6 give "12356", five characters.
                    String pin = getString(ed1) + getString(ed2) + getString(ed3) + getString(ed4) + getString(ed5) + getString(ed6);
                    // The PIN is reported and the keyboard closed only when a listener is set and
                    // all six characters are present. Otherwise the PIN is computed and dropped.
                    if (mEventListener != null && pin.length() == 6)
                    {
                        mEventListener.onEventOccurred(pin);
                        KeyboardUtils.forceCloseKeyboard(ed6);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the flag for the text watchers, sets the digit size on all six boxes, and redraws
     * every background with the same rule the watchers use.
     */
    public void passwordVisibility(Boolean status) {
        showPassword = status;
        setTextSize(ed1, status);
        setTextSize(ed2, status);
        setTextSize(ed3, status);
        setTextSize(ed4, status);
        setTextSize(ed5, status);
        setTextSize(ed6, status);
        // Example: status false with ed1 holding "3" gives the highlighted background; status true
        // gives show_pin_view_bg even when the box is empty.
        ed1.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed1.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
        ed2.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed2.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
        ed3.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed3.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
        ed4.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed4.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
        ed5.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed5.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
        ed6.setBackground(status ? getBackground(R.drawable.show_pin_view_bg) : ed6.getText().length() == 0 ? getBackground(R.drawable.normal_pin_view_bg) : getBackground(R.drawable.highlighted_pin_view_bg));
    }

    /**
     * Red backgrounds stay until a box's text changes or passwordVisibility is called, since both
     * of those redraw the backgrounds.
     */
    public void setErrorPin() {
        ed1.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        ed2.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        ed3.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        ed4.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        ed5.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        ed6.setBackground(getResources().getDrawable(R.drawable.red_circle_small));
        // The row shakes sideways through ±25 px twice, then ±15 and ±6, and ends at 0 after 1000
        // ms.
        ObjectAnimator
                .ofFloat(mPinParentLyt, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                .setDuration(1000)
                .start();
    }

    /**
     * Trimming drops surrounding whitespace, so a box holding only a space adds nothing to the
     * PIN.
     */
    private String getString(EditText ed) {
        return ed.getText().toString().trim();
    }

    private Drawable getBackground(int drawable) {
        return getResources().getDrawable(drawable);
    }

    /**
     * Returns the same concatenation the ed6 watcher reports, but with no length check, so it can
     * be shorter than six characters or empty.
     */
    public String getPin() {
        return getString(ed1) + getString(ed2) + getString(ed3) + getString(ed4) + getString(ed5) + getString(ed6);
    }

    private void setCursor(EditText editText) {
        editText.setSelection(editText.length());
    }

    private void setTextSize(EditText editText, Boolean status) {
        // A size of 0 dip makes the digits invisible while the background still shows whether a
        // box is filled; 30 dip makes them readable.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, status ? 30 : 0);
    }

    /**
     * Stays null until setEventListener is called; the ed6 watcher checks it for null before
     * reporting the PIN.
     */
    private IPinListener mEventListener;
    public interface IPinListener {
        void onEventOccurred(String code);
    }

}
