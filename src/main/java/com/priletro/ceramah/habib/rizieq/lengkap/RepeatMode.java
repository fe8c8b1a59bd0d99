package com.priletro.ceramah.habib.rizieq.lengkap;

/** What happens at a track's end: OFF stops after the last, ONE_TRACK repeats, ALL_TRACKS wraps. */
public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }
