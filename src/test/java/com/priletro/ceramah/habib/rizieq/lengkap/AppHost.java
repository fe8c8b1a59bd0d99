/*
 * Test scaffolding that stands in for the device. The constructor configures Robolectric's
 * MediaPlayer, asset descriptors, AsyncTask executor, storage state and media provider, then binds
 * AudioService. Each interaction helper (open, optionsItem, contextItem) ends with run, which
 * alternates idling the main looper with delivering recorded start intents until none remain.
 * Plain services are kept one per class, so a later start intent reaches the same AudioService
 * instance the binding hands out.
 */
package com.priletro.ceramah.habib.rizieq.lengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Window;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.priletro.ceramah.habib.rizieq.lengkap.stubs.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Android plays on a device, for the start example and the tests: it binds
 * AudioService for the screens (Robolectric hands a null binder otherwise), delivers each intent
 * the app starts to its service (Robolectric only records them), gives Robolectric's MediaPlayer
 * media info for the app's data sources, runs AsyncTasks' background work in place, and idles the
 * main looper so broadcasts and posted work arrive.
 */
final class AppHost {
    /** What Robolectric's MediaPlayer takes each track's length to be. */
    static final int TRACK_MILLIS = 90_000;

    /**
     * The screens that the screen tests run over, by name (their classes are the sandbox's, so a
     * test looks them up there), each with the number of its lecture series.
     */
    static final List<Object[]> SCREENS = Arrays.asList(new Object[][] {
            {"Audio102419", 1}, {"Audio102420", 2}, {"Audio102421", 3}, {"Audio102424", 4}});

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance per service class, shared by service() and deliver. It is why the bound
     * AudioService and the one receiving start commands share state.
     */
    private final Map<Class<?>, Service> running = new HashMap<>();
    /**
     * Counts up across all plain services, giving each onStartCommand a fresh start id.
     */
    private int startId;

    AppHost() {
        // Every data source is reported as TRACK_MILLIS long with no preparation delay, so any URL
        // or asset the app plays prepares without being registered first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        // An asset's descriptor is a new object at each openFd; key it by its place in the APK.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // AsyncTask background work runs synchronously on the calling thread, leaving only its
        // main-thread callbacks for the looper to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Code that checks the external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaProvider under the authority "media", so queries and inserts on that
        // authority reach the provider below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Must happen before any screen calls bindService. The binder comes from the instance
        // service() keeps, so bound calls and later start intents act on one object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service(AudioService.class).onBind(null));
    }

    /** The one running instance of a started or bound service, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        // computeIfAbsent builds and runs onCreate once per class, and later calls return that
        // same instance.
        return (T) running.computeIfAbsent(type, t -> Robolectric.buildService(type).create().get());
    }

    /** Opens the screen as Android would and lets its first requests run. */
    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // setup drives create, start, postCreate, resume and visible, and run() then drains what
        // those lifecycle calls posted or started.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        run();
        return controller;
    }

    /** Picks an options menu item as a tap does: through the window to the screen's own handler. */
    void optionsItem(Activity activity, int id) {
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        run();
    }

    /** Long-presses a list row and picks its context menu entry of that group; false if it has none. */
    boolean contextItem(Activity activity, int row, int group) {
        // A fresh menu builder stands in for the popup. The menu info uses row as both position
        // and id, with no target view.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.findViewById(android.R.id.list),
                new AdapterView.AdapterContextMenuInfo(null, row, row));
        // Items are checked in the order the screen added them, and only the first with a matching
        // group is selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                activity.onContextItemSelected(menu.getItem(i));
                run();
                return true;
            }
        }
        return false;
    }

    /** Idles the main looper and delivers started services' intents until nothing is left. */
    void run() {
        // Each pass idles first, because a delivered intent can post work or send broadcasts, and
        // that work can start further services. The loop ends only when idling leaves no started
        // intent behind.
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) return;
            deliver(intent);
        }
    }

    private void deliver(Intent intent) {
        Class<? extends Service> type;
        try {
            // The target is resolved from the intent's component class name, so only explicit
            // intents can be delivered.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // An IntentService gets a new instance per intent, which handles it and is destroyed, as
        // its own queue would. Other services reuse the kept instance.
        if (IntentService.class.isAssignableFrom(type)) {
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                    .create().handleIntent().destroy();
        } else {
            // Pre-increment makes the first start id 1.
            service(type).onStartCommand(intent, 0, ++startId);
        }
    }

    /** Starts the content stand-in of stubs/; another run may hold its port for a while. */
    static ContentServer startContent() throws Exception {
        // Retries every 500 ms while start throws IOException. After 60 seconds the last
        // IOException is rethrown, and other exceptions pass through at once.
        for (long end = System.currentTimeMillis() + 60_000; ; Thread.sleep(500)) {
            try {
                return ContentServer.start();
            } catch (IOException busy) {
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
    }

    /**
     * The media store's part. Robolectric's own FakeMediaProvider refuses DATA ("Mutation of _data
     * is not allowed"), so this one takes its place: it keeps the inserted rows and answers a
     * row's query with its values.
     */
    public static final class MediaProvider extends ContentProvider {
        /**
         * Row n is stored at index n - 1. Rows are never removed, so ids stay valid.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes by the caller don't alter the row. The
            // returned id is the new row count, e.g. the third insert gives id 3.
            rows.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query addresses one row by the id at the end of the URI, and projection, selection
            // and order are ignored. An id not issued by insert throws IndexOutOfBoundsException.
            ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
            // The columns are the row's own keys, so every stored column comes back and the cursor
            // has exactly one row.
            MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
            List<Object> values = new ArrayList<>();
            for (String key : row.keySet()) {
                Object value = row.get(key);
                values.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value); // as SQLite keeps it
            }
            cursor.addRow(values);
            return cursor;
        }

        /**
         * getType, delete and update change nothing, reporting a null type and zero rows.
         */
        @Override public String getType(Uri uri) { return null; }

        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
