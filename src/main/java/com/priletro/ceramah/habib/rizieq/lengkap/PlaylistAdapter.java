/*
 * Adapts a Playlist to a list view. getCount and getItem read through to the playlist, and getView
 * fills a recycled or newly inflated row with the title, the description and the current-track
 * marker. setPlaylist swaps the source and notifies the view to redraw.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** List adapter with one row per playlist track; the current track's row shows its marker. */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.layoutResId = layoutResId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows as an empty list.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not stay stable across setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves attaching the row to the list view.
        View row = convertView != null ? convertView : inflater.inflate(layoutResId, parent, false);
        AudioItem item = getItem(position);
        ((TextView)row.findViewById(R.id.track_row_title)).setText(item == null ? "" : item.getTitle());
        ((TextView)row.findViewById(R.id.track_row_description)).setText(item == null ? "" : item.getDescription());
        // INVISIBLE rather than GONE keeps the marker's space in the layout on every row.
        row.findViewById(R.id.current_track_marker).setVisibility(
                playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
