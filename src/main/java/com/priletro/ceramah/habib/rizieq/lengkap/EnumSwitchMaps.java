package com.priletro.ceramah.habib.rizieq.lengkap;

// Ordinal lookup tables used by switch statements over the player enums.
final class EnumSwitchMaps
{

    /**
     * Each array is indexed by an enum constant's ordinal and holds that constant's case number.
     * Slots left at 0 fall through to the default branch.
     */
    static final int $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlayMode[] = new int[PlayMode.values().length];
    static final int $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaylistStatus[];
    static final int $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState[];
    static final int $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$RepeatMode[];

    static 
    {
        // Catching NoSuchFieldError lets a constant that no longer exists leave its slot at 0
        // instead of failing class initialization. Ordinals are read at run time, so reordering
        // constants keeps the mapping right.
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlayMode[PlayMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlayMode[PlayMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Each array is sized from values() before it is filled. Adding a constant grows it
        // automatically, and the new slot stays 0 until a mapping is added.
        $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$priletro$ceramah$habib$rizieq$lengkap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
