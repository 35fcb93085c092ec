/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.mivorio.dev516441.app513259;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
