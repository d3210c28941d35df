package com.cyviria.my.traq.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import unnamed.ClearButtonTextWatcher;
import unnamed.ClearTextTouchListener;

/**
 * An auto-complete field with a clear icon at its right end, shown while it holds text; a touch
 * on the icon empties the field.
 */
public class ClearableAutoCompleteEditText extends AutoCompleteTextView {

    private final Drawable clearIcon;

    public ClearableAutoCompleteEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Without bounds a drawable has zero size and draws nothing, so the intrinsic size is set
        // once here.
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setOnTouchListener(new ClearTextTouchListener(this));
        addTextChangedListener(new ClearButtonTextWatcher(this));
    }

    /**
     * Static access for the listeners, which read the icon's width to find a touch on it.
     */
    public static Drawable getClearIcon(ClearableAutoCompleteEditText view) {
        return view.clearIcon;
    }
}
