/*
 * Maps the stored player-type string back to a PlayerType constant, with STREAM as the fallback.
 */
package com.mivorio.dev516441.app513259;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The playback settings kept in the app's default shared preferences.
 */
public class PodcastPreferences {
    static final String KEY_PLAYER_TYPE = "player_type";

    /**
     * The player type stored under "player_type"; STREAM when none or an unknown name is stored.
     */
    public static PlayerType getPlayerType(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String name = preferences.getString(KEY_PLAYER_TYPE, null);

        if (name != null) {
            // The match is an exact, case-sensitive compare with name(), so a value stored under a
            // renamed constant, or in other case, falls back to STREAM rather than failing.
            for (PlayerType type : PlayerType.values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        return PlayerType.STREAM;
    }
}
