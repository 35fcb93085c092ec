/*
 * Checks the launcher and the way back to it. The first test lays out MainActivity's list by hand,
 * checks the first row's title and clicks it to start the screen. The second registers bindings
 * for AudioService and AudioCacheService before opening Shoutcastradio_1578017459_f1fa0ec1ca, so
 * the screen's bindService calls connect. It then presses Up and expects the launcher, started
 * with CLEAR_TOP, while the screen finishes.
 */
package com.mivorio.dev516441.app513259;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheScreenByTitleAndOpensIt() {
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.recycler);
        // RecyclerView creates its rows only during layout, so the list is measured and laid out
        // before getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Each launcher row is a plain TextView, so its text is the screen title string.
        TextView row = (TextView) list.getChildAt(0);

        assertEquals(launcher.getString(R.string.Shoutcastradio_1578017459_f1fa0ec1ca_activity_title), row.getText().toString());
        row.performClick();
        assertEquals(Shoutcastradio_1578017459_f1fa0ec1ca.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upFromTheScreenReturnsToTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // The binding is looked up by intent, so the action and component must equal those the
        // screen passes to bindService.
        bind(new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, app, AudioService.class),
                Robolectric.setupService(AudioService.class));
        bind(new Intent(app, AudioCacheService.class), Robolectric.setupService(AudioCacheService.class));
        Shoutcastradio_1578017459_f1fa0ec1ca screen = Robolectric.setupActivity(Shoutcastradio_1578017459_f1fa0ec1ca.class);

        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes Up return to the existing launcher instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    /** Hands the screen's bindService(intent) the running service, as Android would. */
    private static void bind(Intent intent, Service service) {
        // The binder comes from the service's own onBind, so the screen talks to a real service
        // instance.
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }
}
