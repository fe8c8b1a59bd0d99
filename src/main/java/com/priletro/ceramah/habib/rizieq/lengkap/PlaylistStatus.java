/*
 * Names each phase of a playlist manager's load, save and expand requests, together with how each
 * can end: finished, failed or cancelled.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** Status of a playlist manager's last request, kept in its preferences under STATUS. */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    SAVING, SAVED, ERROR_SAVING, EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING
}
