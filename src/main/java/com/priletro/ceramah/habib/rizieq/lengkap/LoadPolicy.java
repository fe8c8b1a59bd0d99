package com.priletro.ceramah.habib.rizieq.lengkap;

/** How a playlist's tracks are loaded. */
public enum LoadPolicy { AUTOMATIC }
