/*
 * Receives the result of loading an item's stream metadata for an Audio102421 activity. Success
 * passes the item and metadata to Audio102421.postTrackInfo. Failure records the url in
 * lastBad7Html only for the unparsable and no-page error codes.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class Audio102421TrackInfoCallback implements AudioLoadListener {
   final Audio102421 activity;
   final AudioItem item;

   Audio102421TrackInfoCallback(Audio102421 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(StreamMetadata metadata) {
      Audio102421.postTrackInfo(this.activity, this.item, metadata);
   }

   @Override
   public final void onError(String url, int errorCode) {
      // Any other error code leaves lastBad7Html unchanged.
      switch(errorCode) {
      case TrackInfoFetcher.ERROR_UNPARSABLE:
      case TrackInfoFetcher.ERROR_NO_PAGE:
         this.activity.lastBad7Html = url;
         break;
      default:
         break;
      }
   }
}
