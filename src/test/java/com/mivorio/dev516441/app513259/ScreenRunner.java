/*
 * Drives the app's screens inside Robolectric for the tests. The constructor registers media
 * durations and ID3 tags, clears static state left by an earlier test, and creates one
 * AudioService and one AudioCacheService whose binders answer the screens' bindService calls. open
 * or start launches a screen and loops through await, whose runStartedServices hands each started
 * intent to the shared services or to a newly built service until a condition holds. click, menu,
 * choose and trackInfo act on the screen held in controller and then run whatever that started, so
 * a screen must be opened before any of them is called.
 */
package com.mivorio.dev516441.app513259;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import station.Station;

/**
 * Runs the app in Robolectric as Android would, for the tests that go through the launcher and a
 * screen: the screen binds to one running AudioService and AudioCacheService, and each service the
 * app starts gets its intent (an IntentService on a new instance, run to its end). MediaPlayer
 * prepares every track at once (a station file lasts FILE_SECONDS, anything else an hour), and
 * MediaMetadataRetriever reads a station file's ID3 tags (Station.FILES) from its URL.
 */
final class ScreenRunner {
    /**
     * The application every bind and started intent is registered on; runStartedServices drains
     * the started-service queue of this object's shadow.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The single instances the screens bind to and that runStartedServices hands their start
     * intents to, so tests read playback state from audio directly.
     */
    final AudioService audio;
    final AudioCacheService cache;
    /**
     * Intents registered by bind; isBind compares queued intents against them to skip binds.
     */
    private final List<Intent> bindIntents = new ArrayList<Intent>();
    /**
     * Set by start and null until then, so screen() and every helper built on it throw before a
     * screen is opened.
     */
    ActivityController<? extends MivorioActivity> controller;

    ScreenRunner() {
        // Duration in milliseconds by source: a source whose text contains /files/ lasts
        // FILE_SECONDS, any other an hour; the second argument is the preparation delay, 0, so
        // prepare completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.toString().contains("/files/") ? Station.FILE_SECONDS * 1000 : 3600000, 0));
        // Each Station.FILES entry is read as name, title, artist, album, year; the tags are keyed
        // on the URL fileUrl builds, so a retriever pointed at another host or port finds none.
        for (String[] file : Station.FILES) {
            DataSource url = DataSource.toDataSource(fileUrl(file[0]));
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, file[1]);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, file[2]);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, file[3]);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, file[4]);
        }
        // Nothing of an earlier test: its cache map in the static registry, its services' and
        // screens' receivers in the static LocalBroadcastManager.
        AudioCacheService.registerCache(PlaylistAdapter.CACHE_FILE_NAME, null);
        // With the singleton field cleared, the next getInstance builds a new manager; this runs
        // before the services below are created so any receiver they register lands in the fresh
        // one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // isBind skips only started intents equal to this in action, data, type, component and
        // categories, so a start intent with another action still reaches onStartCommand.
        audio = bind(AudioService.class, new Intent(AudioService.ACTION_START, null, app, AudioService.class));
        cache = bind(AudioCacheService.class, new Intent(app, AudioCacheService.class));
    }

    /**
     * Starts the station stand-in on its port, or plays the one already there (null: nothing to
     * stop here): a parameterized class starts it once for the suite and again for each screen.
     */
    static Station startStation() throws Exception {
        try {
            return Station.start(Station.DEFAULT_PORT);
        } catch (BindException e) {
            // null tells stop that this call started nothing, so a per-screen teardown leaves the
            // suite's station running.
            return null;
        }
    }

    static void stop(Station station) {
        if (station != null) {
            station.stop();
        }
    }

    /**
     * Must match the URLs the playlists use and the keys registered in the constructor;
     * ScreenWalkTest compares track uris against it.
     */
    static String fileUrl(String name) {
        return "http://127.0.0.1:" + Station.DEFAULT_PORT + "/files/" + name;
    }

    /**
     * filterEquals ignores extras, so a start intent that differs from a bind intent only in its
     * extras is skipped as a bind too.
     */
    private boolean isBind(Intent intent) {
        for (Intent bind : bindIntents) {
            if (bind.filterEquals(intent)) {
                return true;
            }
        }
        return false;
    }

    /** Hands the screens' bindService(intent) the running service, as Android would. */
    private <S extends Service> S bind(Class<S> type, Intent intent) {
        // setupService runs the service through onCreate, so the binder below comes from a created
        // service.
        S service = Robolectric.setupService(type);
        // From now on a bindService with a matching intent connects to this binder; Robolectric
        // also queues that bind among started services, hence the record below.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        bindIntents.add(intent);
        return service;
    }

    /**
     * Opens the screen from the launcher, by a click on the row of its title, and runs it until its
     * playlist shows. Fails when a row of that title starts another screen.
     */
    MivorioActivity open(String screenClass) throws Exception {
        // setupActivity takes the launcher through create, start and resume, so its list view
        // exists before it is laid out.
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // The label the manifest gives the activity, which the launcher row must show as its text.
        CharSequence title = app.getPackageManager().getActivityInfo(new ComponentName(app, screenClass), 0)
                .loadLabel(app.getPackageManager());
        // A RecyclerView has no child views until measured and laid out, so the rows are laid out
        // by hand.
        RecyclerView list = laidOut((RecyclerView) launcher.findViewById(R.id.recycler));
        Intent intent = null;
        // Every row whose text equals the title is clicked and checked, so two rows with the same
        // title must both open screenClass; intent keeps the last one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title.toString())) {
                list.getChildAt(i).performClick();
                intent = shadowOf(launcher).getNextStartedActivity();
                String started = intent == null ? null : intent.getComponent().getClassName();
                if (!screenClass.equals(started)) {
                    throw new AssertionError("The row " + title + " opens " + started + ", not " + screenClass);
                }
            }
        }
        // null here means no row's text equalled the title.
        if (intent == null) {
            throw new AssertionError("The launcher does not open " + title);
        }
        return start(intent);
    }

    /** Starts the screen the intent names, as Android would, and runs it until its playlist shows. */
    MivorioActivity start(Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible; the intent becomes the
        // screen's getIntent.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(MivorioActivity.class), intent).setup();
        // The playlist can fill after background work, so await pumps the looper and services
        // until at least one row is laid out.
        await(() -> rows().getChildCount() > 0);
        return controller.get();
    }

    /** The intent that a tap on the playback notification sends. */
    Intent notificationTap() {
        // Reads the PendingIntent of the last notification given to startForeground, so this
        // throws if the service never went to the foreground.
        return shadowOf(shadowOf(audio).getLastForegroundNotification().contentIntent).getSavedIntent();
    }

    MivorioActivity screen() {
        return controller.get();
    }

    /** The screen's playlist, laid out. */
    RecyclerView rows() {
        // Laid out again on each call, so rows added since the last call are children.
        return laidOut((RecyclerView) screen().findViewById(R.id.recycler));
    }

    View row(int position) {
        // A child index, which equals the adapter position only while every row fits the
        // 4000-pixel height and the list is not scrolled.
        return rows().getChildAt(position);
    }

    /** The text of the screen's view with this id. */
    String text(int id) {
        // Searches the whole window, so it finds views outside the playlist such as the
        // now-playing title.
        return text(screen().getWindow().getDecorView(), id);
    }

    String text(View parent, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // no view has the id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Exactly 1080 by 4000 pixels at the origin: the tall height lets a short playlist lay out
     * every row at once.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Clicks the control with this id and runs what it starts. */
    void click(int id) {
        screen().findViewById(id).performClick();
        runStartedServices();
    }

    /** Chooses an entry of the screen's options menu (in its toolbar) and runs what it starts. */
    void menu(int id) {
        ((Toolbar) screen().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        runStartedServices();
    }

    /** Long-presses a row: the context menu the window builds for it. */
    Menu longPress(int position) {
        // The long click makes the window build its context menu without showing it; the menu is
        // then read from the window's private field.
        row(position).performLongClick();
        return ReflectionHelpers.getField(screen().getWindow(), "mContextMenu");
    }

    /** Chooses the entry with this title in the row's context menu, as the menu's dialog does. */
    void choose(Menu menu, int titleId) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Titles are compared as text with the resource string, and the first match is chosen.
            if (item.getTitle().toString().equals(app.getString(titleId))) {
                // Called reflectively with flags 0, dispatching the item to the screen's context
                // item handling.
                ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
                        ClassParameter.from(MenuItem.class, item), ClassParameter.from(int.class, 0));
                runStartedServices();
                return;
            }
        }
        // Reached only when no entry's title matched.
        throw new AssertionError("no menu entry " + app.getString(titleId));
    }

    /** The track info dialog, once it shows, with the "getting track info" progress taken down. */
    Dialog trackInfo() {
        // Waits until the newest dialog is showing and holds a title_text view, so a progress
        // dialog shown first does not satisfy it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        // The screen's managed dialogs (Robolectric's removeDialog takes one out of them, not off the screen).
        Map<Integer, Dialog> managed = ReflectionHelpers.getField(shadowOf(screen()), "dialogForId");
        // A ProgressDialog still in the map means the screen never removed it before showing the
        // info.
        for (Dialog dialog : managed.values()) {
            if (dialog instanceof ProgressDialog) {
                throw new AssertionError("the progress dialog is still up under the track info");
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper, the started services and the background tasks until done holds. */
    void await(BooleanSupplier done) {
        // Up to 1000 rounds with 10 ms pauses, about ten seconds plus the work done, before it
        // times out.
        for (int i = 0; i < 1000; i++) {
            // Runs before the check so the condition sees what the looper and services just did.
            runStartedServices();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The pause lets background threads, which idling the main looper does not run,
                // make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Hands every started intent to its service, and runs the main looper after each. Robolectric
     * lists a bindService(intent) among them too: a bind starts nothing.
     */
    void runStartedServices() {
        // Idles first so posted work that starts services is queued before the loop drains it.
        shadowOf(Looper.getMainLooper()).idle();
        // Services started while an intent is handled join the queue and are handled in this same
        // loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (isBind(intent)) {
                continue;
            } else if (name.equals(AudioService.class.getName())) {
                // Every intent gets flags 0 and start id 1; the shared instance keeps its state
                // across intents.
                audio.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cache.onStartCommand(intent, 0, 1);
            } else {
                ServiceController<? extends Service> service;
                try {
                    // A new instance per intent, through onCreate, as an IntentService gets on
                    // Android.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                service.get().onStartCommand(intent, 0, 1);
                // Idling the service's private handler looper runs onHandleIntent to its end
                // before destroy; a service without that field fails here.
                shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
                service.destroy();
            }
            // Delivers what the service posted to the main thread, such as local broadcasts,
            // before the next intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
