package com.mivorio.dev516441.app513259;

/**
 * How a screen's tracks are played; read from the preferences by PodcastPreferences.
 */
public enum PlayerType {
    /** Played straight from the track's uri as it arrives. */
    STREAM
}
