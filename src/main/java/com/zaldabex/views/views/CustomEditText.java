/*
 * Gives an edit text the same attribute-driven Roboto font as CustomButton, reusing its static
 * typeface cache, and reduces error display to an icon at the end of the field.
 */
package com.zaldabex.views.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.zaldabex.R;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        parseAttributes(null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        // Defaults to index 0, Roboto Black, when the view is built in code or the attribute is
        // absent.
        int typeface = 0;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            typeface = arr.getInt(0, 0);
            arr.recycle();
        }
        setTypeface(CustomButton.getTypeface(getContext(), typeface));
    }

    // Shows only the error icon at the end of the field, without the error popup.
    @Override
    public void setError(CharSequence error, Drawable icon) {
        // Overwrites all four compound drawables, so any start, top or bottom drawable is cleared;
        // a null icon removes the end one, and the icon must already have bounds set to be drawn.
        setCompoundDrawables(null, null, icon, null);
    }
}
