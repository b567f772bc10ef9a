package com.almero.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.almero.filemanager.dialog.SortingLayoutHelper;

/**
 * Theme lookups for SkyEditText. initTheme keeps the context whose resources getDrawable and
 * getColor read, so it must run before either.
 */
public class ThemeManager {
    private static Context context;

    public static void initTheme(Context ctx) {
        context = ctx;
    }

    /**
     * 1 for a light theme, 2 or 3 for the dark ones: the same theme test as the sorting dialog's
     * layout mode.
     */
    public static int getStyleMode(Context ctx) {
        return SortingLayoutHelper.getLayoutMode(ctx);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        return context.getResources().getColor(id);
    }
}
