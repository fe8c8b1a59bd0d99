package com.priletro.ceramah.habib.rizieq.lengkap;

/** Where a PlaylistStore's load or save stands; CANCELLED asks a running one to stop. */
public enum CancelState { NONE, LOADING, SAVING, DONE, FAILED, CANCELLED }
