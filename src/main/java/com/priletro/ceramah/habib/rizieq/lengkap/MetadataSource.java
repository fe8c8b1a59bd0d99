package com.priletro.ceramah.habib.rizieq.lengkap;

/** A cancellable fetch of a track's info: tags of a file or asset, or a live stream's status. */
public interface MetadataSource extends LoadTask {
}
