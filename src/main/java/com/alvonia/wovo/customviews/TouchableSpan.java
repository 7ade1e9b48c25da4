package com.alvonia.wovo.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text that is drawn in one colour normally and in another colour, on a given
 * background, while it is pressed. The pressed state is set by {@link LinkTouchMovementMethod}.
 * The text is not underlined; callers that want a line add an UnderlineSpan.
 */
public abstract class TouchableSpan extends ClickableSpan {

    private boolean mIsPressed;
    private final int mNormalTextColor;
    private final int mPressedTextColor;
    private final int mPressedBackgroundColor;

    public TouchableSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
        mPressedBackgroundColor = pressedBackgroundColor;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }

    @Override
    public abstract void onClick(View widget);

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs on each redraw. The movement method invalidates the TextView after setPressed,
        // which makes the new colour appear.
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        // When not pressed, bgColor is left unchanged, so the paint's existing background stays.
        if (mIsPressed) {
            ds.bgColor = mPressedBackgroundColor;
        }
        // Turns off the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
    }
}
