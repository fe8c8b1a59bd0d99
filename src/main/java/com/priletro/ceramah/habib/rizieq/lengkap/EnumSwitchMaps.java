/*
 * Maps each listed enum constant's ordinal to a case number starting at 1. Code can then switch on
 * an int that does not depend on declaration order. Constants that are not listed keep 0, which
 * reaches only the default case. Each assignment sits in its own try, so a missing constant raises
 * NoSuchFieldError for that one entry and the rest of the table still fills.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

// Ordinal lookup tables used by switch statements over the player enums.
final class EnumSwitchMaps
{

    /**
     * Every table is sized from values().length, so there is one slot per constant.
     */
    static final int PLAY_MODE[] = new int[PlayMode.values().length];
    static final int PLAYLIST_STATUS[];
    static final int PLAYBACK_STATE[];
    static final int REPEAT_MODE[];

    static 
    {
        try
        {
            // For example, if SHUFFLE were declared first, its ordinal would be 0, so PLAY_MODE[0]
            // would hold 2 and a switch on PLAY_MODE[mode.ordinal()] would still reach case 2.
            PLAY_MODE[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAY_MODE[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        // Only the three error statuses get numbers. Any other PlaylistStatus constant maps to 0.
        PLAYLIST_STATUS = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAYLIST_STATUS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
