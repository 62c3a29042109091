/*
 * Gives a button a font taken from a bundled Roboto asset, picked by an integer attribute, and
 * provides the shared font lookup that CustomEditText also uses. Each constructor lets the
 * superclass apply its styles first. It then calls parseAttributes, which reads the font index and
 * passes it to getTypeface. getTypeface maps the index to an asset path under fonts/ and keeps the
 * loaded Typeface in a static field of Default. Because that cache lives as long as the process, a
 * font that has been loaded is reused by every later call instead of being read again.
 */
package com.zaldabex.views.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.zaldabex.R;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
        // With no attributes the index stays 0, so a button built in code gets Roboto Black.
        parseAttributes(null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        // Stays 0 (Roboto Black) when there are no attributes or the attribute is absent from the
        // layout.
        int typeface = 0;
        if (attrs != null) {
            // Reads the CustomTextView styleable, so this button and CustomEditText use the same
            // font attribute in layouts; index 0 is the first attribute of that styleable.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            typeface = arr.getInt(0, 0);
            // Recycling hands the array back to the framework, so arr must not be read after this
            // point.
            arr.recycle();
        }
        // This runs after super has applied styles, so the font set here replaces any typeface
        // from a style or text appearance.
        setTypeface(getTypeface(getContext(), typeface));
    }

    /**
     * Font indices 0 to 11 match the case labels in getTypeface; each private field below is the
     * lazily filled cache slot for one index.
     */
    public static class Default {
        public static final int ROBOTO_BLACK = 0;
        public static final int ROBOTO_BLACK_ITALIC = 1;
        public static final int ROBOTO_BOLD = 2;
        public static final int ROBOTO_BOLD_ITALIC = 3;
        public static final int ROBOTO_ITALIC = 4;
        public static final int ROBOTO_LIGHT = 5;
        public static final int ROBOTO_LIGH_ITALIC = 6;
        public static final int ROBOTO_MEDIUM = 7;
        public static final int ROBOTO_MEDIUM_ITALIC = 8;
        public static final int ROBOTO_REGULAR = 9;
        public static final int ROBOTO_THIN = 10;
        public static final int ROBOTO_THIN_ITALIC = 11;

        private static Typeface SRobotoBlack;
        private static Typeface SRobotoBlackItalic;
        private static Typeface SRobotoBold;
        private static Typeface SRobotoBoldItalic;
        private static Typeface SRobotoItalic;
        private static Typeface SRobotoLight;
        private static Typeface SRobotoLightItalic;
        private static Typeface SRobotoMedium;
        private static Typeface SRobotoMediumItalic;
        private static Typeface SRobotoRegular;
        private static Typeface SRobotoThin;
        private static Typeface SRobotoThinItalic;
    }

    /**
     * Returns the cached Typeface for the index, loading it from the asset manager on first use;
     * the context is only used for its assets, so any context of the app works.
     */
    public static Typeface getTypeface(Context context, int typeface) {
        switch (typeface) {
            case Default.ROBOTO_BLACK:
                if (Default.SRobotoBlack == null)
                    Default.SRobotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                return Default.SRobotoBlack;
            case Default.ROBOTO_BLACK_ITALIC:
                if (Default.SRobotoBlackItalic == null)
                    Default.SRobotoBlackItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
                return Default.SRobotoBlackItalic;
            case Default.ROBOTO_BOLD:
                if (Default.SRobotoBold == null)
                    Default.SRobotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
                return Default.SRobotoBold;
            case Default.ROBOTO_BOLD_ITALIC:
                if (Default.SRobotoBoldItalic == null)
                    Default.SRobotoBoldItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
                return Default.SRobotoBoldItalic;
            case Default.ROBOTO_ITALIC:
                if (Default.SRobotoItalic == null)
                    Default.SRobotoItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
                return Default.SRobotoItalic;
            case Default.ROBOTO_LIGHT:
                if (Default.SRobotoLight == null)
                    Default.SRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                return Default.SRobotoLight;
            case Default.ROBOTO_LIGH_ITALIC:
                if (Default.SRobotoLightItalic == null)
                    Default.SRobotoLightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
                return Default.SRobotoLightItalic;
            case Default.ROBOTO_MEDIUM:
                if (Default.SRobotoMedium == null)
                    Default.SRobotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                return Default.SRobotoMedium;
            case Default.ROBOTO_MEDIUM_ITALIC:
                if (Default.SRobotoMediumItalic == null)
                    Default.SRobotoMediumItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
                return Default.SRobotoMediumItalic;
            case Default.ROBOTO_REGULAR:
                if (Default.SRobotoRegular == null)
                    Default.SRobotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                return Default.SRobotoRegular;
            case Default.ROBOTO_THIN:
                if (Default.SRobotoThin == null)
                    Default.SRobotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
                return Default.SRobotoThin;
            case Default.ROBOTO_THIN_ITALIC:
                if (Default.SRobotoThinItalic == null)
                    Default.SRobotoThinItalic = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
                return Default.SRobotoThinItalic;
            // Any index outside 0 to 11, such as -1 or 12, falls back to Roboto Black and shares
            // the cache slot of case 0.
            default:
                if (Default.SRobotoBlack == null)
                    Default.SRobotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
                return Default.SRobotoBlack;
        }
    }
}
