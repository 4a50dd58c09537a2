/*
 * Loads the app font from the assets once and sets it on text views, given directly or found by
 * walking a view tree. If loading fails, every call leaves the views unchanged.
 */
package app.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app font (assets/fonts/app_font.ttf) to text views. Without the asset the views
 * keep the system font.
 */
public class FontUtils {
    static final String FONT_PATH = "fonts/app_font.ttf";
    private static Typeface typeface;
    private static boolean loaded;

    private static synchronized Typeface getTypeface(AssetManager assets) {
        // loaded is set before the attempt, so a missing asset is tried only once and later calls
        // return null at once.
        if (!loaded) {
            loaded = true;
            try {
                typeface = Typeface.createFromAsset(assets, FONT_PATH);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }

    public static void applyFont(AssetManager assets, View... views) {
        Typeface font = getTypeface(assets);
        if (font == null) {
            return;
        }
        for (View view : views) {
            // Other views are skipped; subclasses of TextView such as Button and EditText get the
            // font.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(font);
            }
        }
    }

    public static void applyFonts(AssetManager assets, View... views) {
        applyFont(assets, views);
    }

    /** Applies the font to every text view under root. */
    public static void applyFontToTree(AssetManager assets, View root) {
        // Only leaves are passed to applyFont; a ViewGroup itself is never given the font.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFontToTree(assets, group.getChildAt(i));
            }
        } else {
            applyFont(assets, root);
        }
    }
}
