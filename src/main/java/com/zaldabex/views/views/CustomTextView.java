/*
 * Each constructor hands its attribute set to parseAttributes, which reads an integer font choice
 * from the view's XML and sets the typeface that CustomButton.getTypeface returns for it.
 */
package com.zaldabex.views.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zaldabex.R;

/**
 * Text view that uses the same font attribute and font cache as CustomButton. It defaults to
 * Roboto Black.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        parseAttributes(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        // Index 0 is used when the view is built in code (attrs is null) or the XML sets no font.
        int typeface = 0;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            typeface = arr.getInt(0, 0);
            // The typed array goes back to the framework once its value is read, so it is not used
            // after this line.
            arr.recycle();
        }
        setTypeface(CustomButton.getTypeface(getContext(), typeface));
    }
}
