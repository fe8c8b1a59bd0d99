/*
 * Wraps a Service in a Binder, so a client in the same process can cast the binder it receives and
 * call getService().
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.app.Service;
import android.os.Binder;

/** Binder of an in-process service: clients that bind it get the service object itself. */
public class LocalBinder extends Binder {
    private final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
