/*
 * Binds a PlaylistAdapter to a real RecyclerView over a two-track playlist and checks each row's
 * title, cache-state label, selection and click callback. Cache states come from an AudioCacheMap
 * registered with AudioCacheService under the adapter's CACHE_FILE_NAME. That registration is
 * static, so the finally block clears it and later tests do not see this map.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    @Test
    public void rowsShowTheCacheStateAndTheCurrentTrackAndPassClicks() {
        // Wrapped in AppTheme so the row layout's theme attributes resolve.
        final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        final Playlist playlist = new Playlist.PlaylistExpander("id", "t").addTracks(
                new String[] {"http://127.0.0.1/a.mp3", "http://127.0.0.1/b.mp3"},
                new String[] {"A", "B"}, new String[0], new String[0]).build();
        // Index 1 is current, so only the second row should be selected.
        playlist.setCurrentIndex(1);
        final AudioCacheMap cache = new AudioCacheMap();
        // Only a.mp3 has a cache state. b.mp3 has none, and its label should be hidden.
        cache.setState("http://127.0.0.1/a.mp3", CacheItem.CacheState.DOWNLOADED);
        AudioCacheService.registerCache(PlaylistAdapter.CACHE_FILE_NAME, cache);
        // A one-element array, so the anonymous listener can record the clicked position.
        final int[] clicked = {-1};
        final RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new PlaylistAdapter(context, new PlaylistAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clicked[0] = position;
            }
        }, new PlaylistAdapter.ContextMenuListener() {
            @Override
            public void onCreateItemContextMenu(ContextMenu menu, int position) {
            }
        }, playlist, R.layout.audio_list_row_shoutcastradio_1578017459_f1fa0ec1ca));
        list.measure(0, 0);
        // Rows exist only after layout; a 1080 by 1920 area fits both.
        list.layout(0, 0, 1080, 1920);
        try {
            final View first = list.getChildAt(0);
            final View second = list.getChildAt(1);
            assertEquals("A", ((TextView) first.findViewById(R.id.row_title)).getText().toString());
            final TextView state = (TextView) first.findViewById(R.id.row_cache_state);
            assertEquals(View.VISIBLE, state.getVisibility());
            assertEquals(context.getString(R.string.cache_state_downloaded), state.getText().toString());
            // A track with no cache entry hides the label entirely (GONE), not just its text.
            assertEquals(View.GONE, second.findViewById(R.id.row_cache_state).getVisibility());
            assertFalse(first.isSelected());
            assertTrue(second.isSelected());
            second.performClick();
            assertEquals(1, clicked[0]);
        } finally {
            AudioCacheService.registerCache(PlaylistAdapter.CACHE_FILE_NAME, null);
        }
    }
}
