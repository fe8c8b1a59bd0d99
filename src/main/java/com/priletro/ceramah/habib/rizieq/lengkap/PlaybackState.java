package com.priletro.ceramah.habib.rizieq.lengkap;

/** AudioService's player state; its name travels in the STATE extra of STATE_CHANGED. */
public enum PlaybackState { Stopped, Preparing, Playing, Paused }
