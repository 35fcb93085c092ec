/*
 * Holds one playlist track and carries it between components as a Parcelable. Type.fromCode maps
 * the screens' track type strings to the enum with FILE as the fallback, and the constructor
 * applies the same fallback to a null type. Two items are the same track by type plus uri, through
 * isSameAs and areSame, never by title or tags.
 */
package com.mivorio.dev516441.app513259;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: where its audio is (uri), what kind of track it is (type) and what the
 * list and the track info show for it.
 */
public class AudioItem implements Parcelable {

    /**
     * The kind of a track, as the screens' track_types arrays name it ("stream", "file", "asset",
     * "playlist"; .pls and .m3u are playlists too).
     */
    public enum Type {
        /** A live stream: played as it comes, never downloaded. */
        STREAM,
        /** An audio file at a URL. */
        FILE,
        /** An audio file among the app's assets, under the playlist's folder. */
        ASSET,
        /** A .pls or .m3u playlist at a URL, expanded into its tracks. */
        PLAYLIST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type a track_types entry names; an unknown or empty entry is a file. */
        public static Type fromCode(String code) {
            if (code != null) {
                // Trimmed and lower-cased in Locale.US, so for example " Stream " gives STREAM and
                // "M3U" gives PLAYLIST whatever the device locale.
                final String c = code.trim().toLowerCase(java.util.Locale.US);
                if ("pls".equals(c) || "m3u".equals(c)) {
                    return PLAYLIST;
                }
                // Compared with the lower-cased enum names, so "playlist" itself also gives
                // PLAYLIST.
                for (Type t : values()) {
                    if (t.name().toLowerCase(java.util.Locale.US).equals(c)) {
                        return t;
                    }
                }
            }
            return FILE;
        }
    }

    public String uri;
    public String title;
    public String description;
    public Type type;
    public String artist;
    public String album;
    public String year;
    /**
     * All fields are public and mutable; genre and songTitle are not written to the parcel, so
     * they come back null after a trip through one.
     */
    public String genre;
    public String songTitle;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = (type != null) ? type : Type.FILE;
    }

    /** An item that stands for no track: it is the same as no real item. */
    public static AudioItem empty() {
        return new AudioItem(null, null, null, Type.FILE);
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /** Whether the uri is a web address (http or https), one that can be shared. */
    public boolean hasUrl() {
        return (uri != null) && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Whether the audio cache can fetch the track: its audio is at a web address. */
    public boolean isDownloadable() {
        return hasUrl();
    }

    /** The same track: the same type and the same uri. An empty item is the same as no item. */
    public boolean isSameAs(AudioItem other) {
        // A null uri on this side makes the result false even against another null-uri item, so an
        // empty item matches nothing, itself included.
        return (other != null) && (uri != null) && (type == other.type) && TextUtils.equals(uri, other.uri);
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        // A null first item is never the same as anything; a null second item is handled by
        // isSameAs.
        return (a != null) && a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR must read in exactly this order. The type is written by its constant name, so
        // valueOf on the reading side needs the same names.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
                    Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
