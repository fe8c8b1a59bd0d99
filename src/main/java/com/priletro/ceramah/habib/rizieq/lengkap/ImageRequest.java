/*
 * Immutable pair of a drawable index and the listener to notify, queued by ImageLoader.load.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/** One queued ImageLoader request: the index of a drawable in its typed array, and who gets it. */
final class ImageRequest {
    final int index;
    final ImageLoadListener listener;

    ImageRequest(int index, ImageLoadListener listener) {
        this.index = index;
        this.listener = listener;
    }
}
