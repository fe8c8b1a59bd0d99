/*
 * Carries the URI and path of a delete request from the cache service to FileCheckTask. Back on
 * the main thread, it turns the task's answer into updates on the service and a broadcast.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/**
 * Applies the result of deleting a cached file: the entry is marked missing and READY and the
 * service broadcasts DELETED; a file that could not be deleted is broadcast as an ERROR.
 */
public class ExistingFileHandler {
    private final AudioCacheService service;
    private final String uri;
    private final String path;

    public ExistingFileHandler(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onFileChecked(boolean deleted) {
        if (deleted) {
            // The file flag is cleared before READY is set, so anyone told of READY already sees
            // the file as gone.
            service.setFileExists(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "Cannot delete " + path);
        }
    }
}
