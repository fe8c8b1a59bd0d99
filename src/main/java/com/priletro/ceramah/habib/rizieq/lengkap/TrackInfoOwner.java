package com.priletro.ceramah.habib.rizieq.lengkap;

/** Owner of a TrackInfoHolder; the holder keeps it but asks nothing of it. */
interface TrackInfoOwner {
}
