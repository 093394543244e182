/*
 * updateClearIcon sets the clear icon as the right compound drawable only while the field is
 * focused and non-empty. It runs from the constructor, on every focus change and on every text
 * change. onTouchEvent treats a finger lift inside the right padding as a tap on the icon and
 * empties the text, which in turn removes the icon through onTextChanged.
 */
package com.zalvizo.calapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at the right while it has focus and text; touching the icon empties
 * it. The other compound drawables are kept.
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Bounds must be set because setCompoundDrawables draws the drawable with its bounds as
        // they are; one line height matches the icon to the text.
        int size = getLineHeight();
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon(isFocused());
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon(focused);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon(isFocused());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The whole right padding, icon included, is the hit area; super still gets the event so
        // cursor and focus handling carry on.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon(boolean focused) {
        // Runs from the super constructor too, before clearDrawable is made.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        Drawable right = focused && length() > 0 ? clearDrawable : null;
        if (d[2] != right) {
            setCompoundDrawables(d[0], d[1], right, d[3]);
        }
    }
}
