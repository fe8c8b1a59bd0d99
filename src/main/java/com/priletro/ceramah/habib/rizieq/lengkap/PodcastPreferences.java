/*
 * Reads the chosen player type from the default shared preferences, falling back to STREAM.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.preference.PreferenceManager;

/** Player settings kept in the default shared preferences. */
final class PodcastPreferences {
    /** Key of the player type, stored by enum name. */
    static final String KEY_PLAYER_TYPE = "player_type";

    private PodcastPreferences() {
    }

    /** The stored player type, STREAM when none is stored. */
    static PlayerType getPlayerType(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored text is not the name of a
        // PlayerType constant.
        return PlayerType.valueOf(name);
    }
}
