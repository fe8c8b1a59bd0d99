/*
 * Static helpers for a screen's action bar title and the shared About menu item. Their only effect
 * on the bar is turning title display on and setting the title to the activity's title.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Screen look and the menu items every screen shares. There is one theme, index 0; the style and
 * theme index arguments are accepted and not otherwise used.
 */
final class ThemeUtil {
    /** Dialog id of the About dialog in the screens' onCreateDialog. */
    private static final int DIALOG_ABOUT = 0;

    private ThemeUtil() {
    }

    /**
     * Always 0, whatever the activity.
     */
    static int getThemeIndex(Activity activity) {
        return 0;
    }

    /** The screen's label (its title) for an activity, otherwise the app name. */
    static String getThemeLabel(Context context, int themeIndex) {
        if (context instanceof Activity) {
            // getTitle gives the manifest label unless the activity set another title.
            return ((Activity)context).getTitle().toString();
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Only turns title display on; isPodcastList and style are ignored.
     */
    static void applyActionBarStyle(ActionBar actionBar, boolean isPodcastList, int style) {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /** Titles the action bar with the screen's label. */
    static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex) {
        actionBar.setTitle(activity.getTitle());
    }

    static void updateActionBarTheme(ActionBar actionBar, int themeIndex) {
    }

    /** Shows the About dialog for the about item; returns whether the item was handled. */
    static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // showDialog asks the activity's onCreateDialog for id 0 the first time and reuses
            // that dialog on later calls.
            activity.showDialog(DIALOG_ABOUT);
            return true;
        }
        // False lets the caller go on to its own handling of the item.
        return false;
    }
}
