package com.priletro.ceramah.habib.rizieq.lengkap;

/** One queued ImageLoader request: the index of a drawable in its typed array, and who gets it. */
final class ImageRequest {
    final int resourceId;
    final ImageLoadListener listener;

    ImageRequest(int resourceId, ImageLoadListener listener) {
        this.resourceId = resourceId;
        this.listener = listener;
    }
}
