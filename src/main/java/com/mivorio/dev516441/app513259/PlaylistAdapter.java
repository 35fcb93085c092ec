/*
 * Turns a Playlist into RecyclerView rows. getItemCount and getItem read the playlist and treat a
 * null one as empty, onCreateViewHolder inflates the layout id passed in, and onBindViewHolder
 * fills a row and asks cacheStateLabel for the track's cache state. The selection and the cache
 * label are worked out only when a row is bound, so they change on screen only when rows are
 * rebound, as setPlaylist does for all of them. Each RowHolder sends clicks and context-menu
 * requests to the adapter's listeners with its current adapter position.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a screen's playlist in its RecyclerView, one row (the screen's audio_list_row_ layout)
 * per track: the title, the description and the track's state in the shared audio cache. The
 * current track's row is selected. A click and a long press go to the screen's listeners.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /** The audio cache file all screens select, whose states the rows show. */
    static final String CACHE_FILE_NAME = "audio_cache.dat";

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener itemClickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayoutId;
    private Playlist playlist;

    /**
     * Either listener may be null, in which case that gesture is ignored; a null playlist shows an
     * empty list until setPlaylist is called.
     */
    public PlaylistAdapter(Context context, ItemClickListener itemClickListener,
            ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The whole list is redrawn, since the old and new playlists are not compared.
        notifyDataSetChanged();
    }

    /** The track at position, or null. */
    public AudioItem getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return (playlist != null) ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final AudioItem item = getItem(position);
        if (item == null) {
            return;
        }
        holder.title.setText(item.title);
        // The description and cache-state views are optional: findViewById gives null when the row
        // layout lacks them, so layouts without them still bind.
        if (holder.description != null) {
            holder.description.setText(item.description);
        }
        holder.itemView.setSelected(playlist.isCurrentIndex(position));
        if (holder.cacheState != null) {
            final int label = cacheStateLabel(item.uri);
            if (label != 0) {
                holder.cacheState.setText(label);
                holder.cacheState.setVisibility(View.VISIBLE);
            } else {
                // Clearing the text and hiding the view matters because rows are recycled;
                // otherwise a row that showed a state for one track would keep that label for a
                // track with no state.
                holder.cacheState.setText(null);
                holder.cacheState.setVisibility(View.GONE);
            }
        }
    }

    /** The string for the track's state in the audio cache; 0 when it has none to show. */
    private static int cacheStateLabel(String uri) {
        // Looked up on every bind; with no cache, a null uri or no state for the uri, the result
        // is 0 and the label is hidden.
        final AudioCacheMap cache = AudioCacheService.findCache(CACHE_FILE_NAME);
        final CacheItem.CacheState state = (cache != null && uri != null) ? cache.getState(uri) : null;
        if (state == null) {
            return 0;
        }
        switch (state) {
            case QUEUED:
                return R.string.cache_state_queued;
            case DOWNLOADED:
                return R.string.cache_state_downloaded;
            case PLAYING:
                return R.string.cache_state_playing;
            case STREAMING:
                return R.string.cache_state_streaming;
            case PAUSED:
                return R.string.cache_state_paused;
            case STOPPED:
                return R.string.cache_state_stopped;
            // Any other state gets 0, so it shows no label.
            default:
                return 0;
        }
    }

    class RowHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView cacheState;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.row_title);
            description = (TextView) row.findViewById(R.id.row_description);
            cacheState = (TextView) row.findViewById(R.id.row_cache_state);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before a pending update is laid out, so listeners can receive that
                // value.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (contextMenuListener != null) {
                contextMenuListener.onCreateItemContextMenu(menu, getAdapterPosition());
            }
        }
    }
}
