/*
 * Each intent is handled on the IntentService worker thread, one at a time. onHandleIntent reads
 * the extras and checks the type. setSound then opens the source through open, removes any earlier
 * media-store row at the same place, inserts a new row, fills it through copy and sets it as the
 * default. Any IOException or RuntimeException on that path becomes the ERROR broadcast and an
 * error toast. The toast is posted to the main looper because the worker thread cannot show it.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies a track's audio into the Ringtones, Notifications or Alarms folder of the media store
 * and makes it the default sound of that type. It broadcasts RINGTONE_SET or ERROR
 * and tells the user with a toast.
 */
public class SetRingtoneService extends IntentService {
    static final String PREFIX = "com.mivorio.dev516441.app513259.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    private static final int TIMEOUT_MILLIS = 15000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra gives -1, which typeNameId maps to 0, so the request fails without
        // touching storage.
        final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, -1);
        final int typeNameId = typeNameId(type);
        // The title names the sound when present; otherwise the uri's file name is used, or
        // "sound.mp3" when there is no item.
        final String name = ((item != null) && (item.title != null) && (item.title.length() > 0))
                ? item.title : fileName(item);
        boolean done = false;

        if ((item != null) && (item.uri != null) && (typeNameId != 0)) {
            try {
                setSound(item, folder, type, name);
                done = true;
            } catch (IOException | RuntimeException e) {
                done = false;
            }
        }

        final Intent result = new Intent(done ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
        // A receiver's filter must list CATEGORY_DEFAULT for this intent to match, since every
        // category on an intent has to be in the filter.
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);

        // With an unknown type the message still gets two arguments, the second one empty.
        final String typeName = (typeNameId != 0) ? getString(typeNameId) : "";
        toast(getString(done ? R.string.ringtone_set : R.string.error_setting_ringtone, name, typeName));
    }

    /**
     * From Android 10 the copy goes through the media store into the type's folder; before, it is
     * written to the public folder and its path put in the store. A copy set before is replaced.
     */
    private void setSound(AudioItem item, String folder, int type, String name) throws IOException {
        // The source is opened first, so an unreachable URL or a missing file fails before the
        // media store is changed.
        final InputStream in = open(item, folder);
        final String fileName = fileName(item);
        final Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(fileName));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        File file = null;
        final String where;
        final String[] args;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example "Ringtones/" for TYPE_RINGTONE. The same value goes into the new row and
            // into the where clause, so a later call with the same file name finds the earlier
            // row.
            final String relativePath = directoryFor(type) + "/";
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            where = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND " + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            args = new String[] { relativePath, fileName };
        } else {
            final File directory = Environment.getExternalStoragePublicDirectory(directoryFor(type));
            if (!directory.isDirectory() && !directory.mkdirs()) {
                // The stream is closed here because it never reaches copy, which closes it on the
                // normal path.
                in.close();
                throw new IOException("Cannot create " + directory);
            }
            file = new File(directory, fileName);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            where = MediaStore.MediaColumns.DATA + "=?";
            args = new String[] { file.getAbsolutePath() };
        }

        // Deleting the earlier rows for the same location makes a repeat call replace the copy
        // rather than add a second entry.
        try (Cursor rows = getContentResolver().query(table, new String[] { MediaStore.MediaColumns._ID }, where, args, null)) {
            while ((rows != null) && rows.moveToNext()) {
                getContentResolver().delete(ContentUris.withAppendedId(table, rows.getLong(0)), null, null);
            }
        }
        final Uri uri = getContentResolver().insert(table, values);
        if (uri == null) {
            in.close();
            throw new IOException("Cannot add " + fileName + " to the media store");
        }
        try {
            // Before Android 10 the bytes go straight to the file whose path is in DATA; from
            // Android 10 they go through the stream the resolver opens for the new row.
            copy(in, (file != null) ? new FileOutputStream(file) : getContentResolver().openOutputStream(uri));
        } catch (IOException e) {
            // The new row is removed, so a failed copy leaves no empty entry behind.
            getContentResolver().delete(uri, null, null);
            throw e;
        }
        // The default is changed only after the copy has succeeded.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    }

    /** The audio of an asset (under folder), a web URL, a content uri or a file path. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(AudioService.assetPath(folder, item.uri));
        }
        if (item.uri.startsWith("http://") || item.uri.startsWith("https://")) {
            final HttpURLConnection connection = (HttpURLConnection) new URL(item.uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode makes the request; anything but 200 is an error, including a
            // redirect HttpURLConnection does not follow, such as http to https.
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + item.uri);
            }
            return connection.getInputStream();
        }
        if (item.uri.startsWith("content:")) {
            return getContentResolver().openInputStream(Uri.parse(item.uri));
        }
        return new FileInputStream(item.uri.startsWith("file:") ? Uri.parse(item.uri).getPath() : item.uri);
    }

    private static void copy(InputStream in, OutputStream to) throws IOException {
        // Both streams are closed when the copy ends or fails; when out is null, the throw still
        // closes the input.
        try (InputStream input = in; OutputStream out = to) {
            if (out == null) {
                throw new IOException("No place to copy to");
            }
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }

    /** The last part of the track's uri path, for example "track1.mp3" for ".../files/track1.mp3?x=1". */
    static String fileName(AudioItem item) {
        String name = ((item != null) && (item.uri != null)) ? Uri.parse(item.uri).getLastPathSegment() : null;
        if ((name == null) || name.isEmpty()) {
            name = "sound.mp3";
        }
        return name;
    }

    private static String mimeType(String fileName) {
        final int dot = fileName.lastIndexOf('.');
        // The extension is lower-cased first, so "Song.MP3" looks up "mp3"; no dot or an unknown
        // extension gives "audio/mpeg".
        final String type = (dot >= 0)
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(java.util.Locale.US))
                : null;
        return (type != null) ? type : "audio/mpeg";
    }

    private static String directoryFor(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case RingtoneManager.TYPE_ALARM:
                return Environment.DIRECTORY_ALARMS;
            // TYPE_RINGTONE and any other value use the Ringtones folder; onHandleIntent only
            // calls setSound with one of the three types.
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /** The string naming the sound type, or 0 for a type that is none of the three. */
    private static int typeNameId(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return R.string.ringtone;
            case RingtoneManager.TYPE_NOTIFICATION:
                return R.string.notification_sound;
            case RingtoneManager.TYPE_ALARM:
                return R.string.alarm_sound;
            default:
                return 0;
        }
    }

    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used because the service may be destroyed by the time
                // the posted toast runs.
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
