/*
 * Carries one stream-status request's outcome back to Audio102424. Success goes to postTrackInfo
 * with the captured item, and the two page errors only store the url in lastFetchedHtml.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

/**
 * Passes a live stream's status to the activity together with the item it was requested for.
 */
final class Audio102424LoadCallback implements AudioLoadListener {
   /**
    * Captured when the request starts, so the result stays attached to the track that was asked
    * about.
    */
   final AudioItem item;
   final Audio102424 activity;

   Audio102424LoadCallback(Audio102424 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(StreamMetadata metadata) {
      this.activity.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String url, int errorCode) {
      // ERROR_UNPARSABLE and ERROR_NO_PAGE record the url in lastFetchedHtml. Any other code is
      // ignored.
      switch (errorCode) {
      case TrackInfoFetcher.ERROR_UNPARSABLE:
      case TrackInfoFetcher.ERROR_NO_PAGE:
         this.activity.lastFetchedHtml = url;
         return;
      default:
      }
   }
}
