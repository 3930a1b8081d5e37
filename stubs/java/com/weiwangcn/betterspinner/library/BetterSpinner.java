/*
 * Stand-in for the BetterSpinner library (com.weiwangcn.betterspinner), which no registry here
 * serves: an AutoCompleteTextView used as a spinner. It cannot be typed into, never filters its
 * list by the current text, drops the whole list down when tapped, and takes the picked item as
 * its text (so TextWatchers see each choice).
 */
package com.weiwangcn.betterspinner.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class BetterSpinner extends AutoCompleteTextView {

    public BetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No key listener: the text changes only by picking an item (or by setText).
        setKeyListener(null);
        setCursorVisible(false);
    }

    /**
     * Never enough to filter, so a text change never narrows the list. AutoCompleteTextView then
     * only dismisses the drop-down and resets the adapter's filter to the full list. A picked
     * item's text is set by performCompletion, which blocks that handling anyway.
     */
    @Override
    public boolean enoughToFilter() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (!isEnabled()) {
            return handled;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWindowToken() != null) {
            showDropDown();
        }
        // Consume the whole gesture so the ACTION_UP that opens the list always arrives.
        return true;
    }
}
