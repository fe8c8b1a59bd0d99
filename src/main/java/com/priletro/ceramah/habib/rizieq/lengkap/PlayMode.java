package com.priletro.ceramah.habib.rizieq.lengkap;

/** Order in which a playlist's tracks play. */
public enum PlayMode { SEQUENTIAL, SHUFFLE }
