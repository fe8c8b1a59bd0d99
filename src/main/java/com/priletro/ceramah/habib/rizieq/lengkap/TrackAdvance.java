package com.priletro.ceramah.habib.rizieq.lengkap;

/** Why a playlist moves to another track: the user asked, or the current track ended. */
public enum TrackAdvance { MANUAL, AUTOMATIC }
