/*
 * Builds a ServiceCacheListener around the service that the given loader receiver holds.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** The listener of a loaded cache: the same broadcasts, through the loader receiver's service. */
public class LoaderCacheListener extends ServiceCacheListener {

    public LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
