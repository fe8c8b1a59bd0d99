/*
 * Connects a cache to AudioCacheService: every status change the cache reports for a URI is passed
 * straight to broadcastStatusChange.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** Sends each status change of the cache on as the service's STATUS_CHANGE broadcast. */
public class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
