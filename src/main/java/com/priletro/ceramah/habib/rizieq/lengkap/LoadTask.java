package com.priletro.ceramah.habib.rizieq.lengkap;

/** A background load the screen keeps so that cancelling its progress dialog can stop it. */
public interface LoadTask {
    /** AsyncTask's own cancel implements this. */
    boolean cancel(boolean mayInterruptIfRunning);
}
