/*
 * Replaces Activity's showDialog for tests that list this shadow, calling onPrepareDialog on a
 * dialog the activity already holds before the usual show.
 */
package com.mivorio.dev516441.app513259;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android prepares a managed dialog on every showDialog, Robolectric only when it creates it: this
 * prepares a dialog that is already there again before it shows, as Android does, so a screen that
 * shows its track info again with the tags its lookup brought shows them.
 */
@Implements(Activity.class)
public class ShadowPreparingActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // null on the first show, when super creates the dialog and prepares it itself, so it is
        // not prepared twice.
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            // Called reflectively because onPrepareDialog is protected on Activity; the screen's
            // override still runs by virtual dispatch.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
