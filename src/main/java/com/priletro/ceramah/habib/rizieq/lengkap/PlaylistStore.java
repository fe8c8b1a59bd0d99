package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;

import java.io.IOException;

// SKELETON: signatures only; the model issue fills the bodies.
public class PlaylistStore {
    volatile long timestamp;
    volatile CancelState state = CancelState.NONE;
    public PlaylistStore() { }
    public PlaylistStore(Playlist playlist) { }
    public void load(Context context, String filename) throws IOException { }
    public void save(Context context, String filename) throws IOException { }
    public Playlist toPlaylist(Context context) { return null; }
    public boolean isLoading() { return false; }
    public boolean isSaving() { return false; }
    public boolean isCancelled() { return false; }
    public boolean hasFailed() { return false; }
}
