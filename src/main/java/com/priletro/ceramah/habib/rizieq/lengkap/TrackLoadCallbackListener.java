/*
 * Receives the result of a track metadata load for one item. Success is forwarded to
 * Audio102419.postTrackInfo with that item and the metadata. Errors only record the failing url,
 * and only for the two codes listed below.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

final class TrackLoadCallbackListener
    implements AudioLoadListener
{

    TrackLoadCallbackListener(Audio102419 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamMetadata metadata)
    {
        // The item captured at construction is passed along, so the result is tied to the track
        // that was requested.
        Audio102419.postTrackInfo(activity, item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        (new StringBuilder("onError: ")).append(code).append(" for: ").append(url);
        // Only ERROR_UNPARSABLE and ERROR_NO_PAGE store the url in lastHtml; others are ignored.
        switch(code)
        {
        case TrackInfoFetcher.ERROR_UNPARSABLE:
        case TrackInfoFetcher.ERROR_NO_PAGE:
            activity.lastHtml = url;
            break;

        default:
            break;
        }
    }

    final Audio102419 activity;
    final AudioItem item;
}
