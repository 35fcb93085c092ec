/*
 * Checks that SetRingtoneService copies a track and makes it a default sound, or reports an error
 * when the track cannot be read. setSound runs onHandleIntent directly on a created service and
 * collects the actions it broadcasts locally; the tests then read the default sound URIs from
 * RingtoneManager and the latest toast.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Returns the one action broadcast for a request, failing unless exactly one of the two
     * actions arrived.
     */
    private String setSound(String uri, int type) {
        final List<String> results = new ArrayList<String>();
        Context context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(SetRingtoneService.BROADCAST_RINGTONE_SET);
        filter.addAction(SetRingtoneService.BROADCAST_ERROR);
        // Broadcasts that carry the default category still match, since an intent matches only if
        // the filter holds all its categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        Intent intent = new Intent(context, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, new AudioItem(uri, "Bell", null, AudioItem.Type.FILE));
        intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
        // Called on the test thread, so the work is done when it returns.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        // LocalBroadcastManager delivers on the main looper, so idling it hands the broadcasts to
        // the receiver before results is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void copiesTheTrackAndMakesItTheDefaultSound() throws IOException {
        File source = File.createTempFile("bell", ".mp3");
        try (FileOutputStream out = new FileOutputStream(source)) {
            // Three known bytes, so the copy can be checked by length and content.
            out.write(new byte[] { 1, 2, 3 });
        }
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, setSound(source.getPath(), RingtoneManager.TYPE_ALARM));
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        byte[] copy = new byte[8];
        try (InputStream in = context.getContentResolver().openInputStream(alarm)) {
            // Reading into an eight-byte buffer returns 3, so the copy holds those three bytes and
            // no more.
            assertEquals(3, in.read(copy));
        }
        assertEquals(2, copy[1]);
        // Only the type asked for changes; the ringtone default stays unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        assertEquals(context.getString(R.string.ringtone_set, "Bell", context.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackThatCannotBeReadSetsNothing() {
        Context context = RuntimeEnvironment.getApplication();

        // A path that does not exist must broadcast the error and leave the notification default
        // unset.
        assertEquals(SetRingtoneService.BROADCAST_ERROR, setSound("/no/such/bell.mp3", RingtoneManager.TYPE_NOTIFICATION));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
    }
}
