package com.alvonia.wovo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the typeface of every TextView (buttons and edit texts included) under a view group
 * with fonts loaded from the app's assets, one per style: regular, bold, italic and bold italic.
 */
public class FontChangeCrawler {

    private static final String LOG_TAG = FontChangeCrawler.class.getSimpleName();

    private final Typeface regular;
    private final Typeface bold;
    private final Typeface italic;
    private final Typeface boldItalic;

    public FontChangeCrawler(Context context, AssetManager assets, String regularAsset, String boldAsset,
                             String italicAsset, String boldItalicAsset) {
        // One asset named for several styles is loaded once and shared.
        Map<String, Typeface> loaded = new HashMap<>();
        regular = load(assets, regularAsset, loaded);
        bold = load(assets, boldAsset, loaded);
        italic = load(assets, italicAsset, loaded);
        boldItalic = load(assets, boldItalicAsset, loaded);
    }

    private static Typeface load(AssetManager assets, String path, Map<String, Typeface> loaded) {
        // A null path leaves that style without a font, so it falls back to the regular one.
        if (path == null) {
            return null;
        }
        // containsKey rather than a null check, so a font that failed once is cached as null and
        // not retried.
        if (loaded.containsKey(path)) {
            return loaded.get(path);
        }
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(assets, path);
        } catch (Exception e) {
            // A missing or unreadable font leaves that style as it is.
            Logger.error(LOG_TAG, "load " + path + " : error : " + e.toString());
        }
        loaded.put(path, typeface);
        return typeface;
    }

    /**
     * Walks the whole tree under viewGroup. Each TextView keeps its style: a bold one gets the
     * bold font, and so on; a style with no font loaded falls back to the regular font.
     */
    public void replaceFonts(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // Groups are walked recursively, so text views at any depth are reached; the recursion
            // goes as deep as the tree.
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                replaceFont((TextView) child);
            }
        }
    }

    private void replaceFont(TextView textView) {
        Typeface current = textView.getTypeface();
        // getStyle gives NORMAL 0, BOLD 1, ITALIC 2 or BOLD_ITALIC 3. A view with no typeface
        // counts as NORMAL.
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        Typeface replacement;
        switch (style) {
            case Typeface.BOLD:
                replacement = bold;
                break;
            case Typeface.ITALIC:
                replacement = italic;
                break;
            case Typeface.BOLD_ITALIC:
                replacement = boldItalic;
                break;
            default:
                replacement = regular;
                break;
        }
        if (replacement == null) {
            replacement = regular;
        }
        // With no regular font either, the view keeps its own typeface.
        if (replacement != null) {
            textView.setTypeface(replacement);
        }
    }
}
