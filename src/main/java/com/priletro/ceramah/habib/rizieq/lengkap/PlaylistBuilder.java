package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;

import java.util.List;

// SKELETON: signatures only; the model issue fills the bodies.
public class PlaylistBuilder {
    public PlaylistBuilder(Context context) { }
    public PlaylistBuilder(String id, String name) { }
    static boolean isPlaylistEntry(String trackType, String file) { return false; }
    public PlaylistBuilder withKey(String key) { return this; }
    public PlaylistBuilder withResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) { return this; }
    public PlaylistBuilder withLoadPolicy(LoadPolicy policy) { return this; }
    public PlaylistBuilder withPlayMode(PlayMode mode) { return this; }
    public PlaylistBuilder withRepeatMode(RepeatMode mode) { return this; }
    public PlaylistBuilder withClassName(String className) { return this; }
    public PlaylistBuilder tracks(List<AudioItem> tracks) { return this; }
    public PlaylistBuilder with(int currentIndex) { return this; }
    public PlaylistBuilder with(long position) { return this; }
    public PlaylistBuilder with(RepeatMode mode) { return this; }
    public PlaylistBuilder expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) { return this; }
    public Playlist build() { return null; }
    public void cancel() { }
    public boolean isCancelled() { return false; }
    public boolean isPreparing() { return false; }
    public boolean isExpanding() { return false; }
}
