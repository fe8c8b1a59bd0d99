/*
 * Relays the result of a stream metadata load for one AudioItem back to Audio102420. A successful
 * load is passed to postTrackInfo together with the item, while errors either record the failing
 * url or are dropped.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102420LoadCallback implements AudioLoadListener {
   final AudioItem item;
   final Audio102420 activity;

   Audio102420LoadCallback(Audio102420 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(StreamMetadata metadata) {
      Audio102420.postTrackInfo(this.activity, this.item, metadata);
   }

   @Override
   public final void onError(String url, int errorCode) {
      StringBuilder message = (new StringBuilder()).append("onError: ").append(errorCode).append(" for: ").append(url);
      // ERROR_UNPARSABLE and ERROR_NO_PAGE record the url in lastBadHtml. ERROR_INTERRUPTED and
      // any other code are ignored.
      switch(errorCode) {
      case TrackInfoFetcher.ERROR_UNPARSABLE:
      case TrackInfoFetcher.ERROR_NO_PAGE:
         // Only the latest failing url is kept, since each such error overwrites the one before.
         this.activity.lastBadHtml = url;
         return;
      case TrackInfoFetcher.ERROR_INTERRUPTED:
      default:
      }
   }
}
