package com.peldedex.android.salesforce;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldedex.android.salesforce.provider.DatabaseManager;
import com.peldedex.android.salesforce.ui.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SalesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every job test: the replacement server (fresh from its data file), the
 * permissions granted and GPS on with a fix, as a device gives them; and helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static SalesServer server;
    private static int port;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        startServer();
        // The app keeps its one database helper for the process; each test is a new process here.
        Field instance = DatabaseManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        setGps(true);
    }

    protected void startServer() {
        if (server != null) {
            server.stop();
        }
        server = SalesServer.start(port, Paths.get("stubs/server/data.json"));
        port = server.port();
        System.setProperty("salesforce.base_url", "http://127.0.0.1:" + port + "/smeapp/");
    }

    protected void setGps(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        if (on) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-1.2864);
            fix.setLongitude(36.8172);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /** A private field of the running server, for checking what it stored. */
    @SuppressWarnings("unchecked")
    protected static <T> T serverState(String name) throws Exception {
        Field field = SalesServer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(server);
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the activity that an intent of the app names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in on the login screen and returns the intent of the screen that opens next. */
    protected Intent logIn(String user, String password) {
        Activity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return nextStarted();
    }

    /** The next activity the app asked for, waiting for background work to ask. */
    protected Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps an item of the screen's navigation drawer. */
    protected static void drawer(Activity screen, int item) {
        ListView list = screen.findViewById(R.id.navdrawer_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(item), item, item);
    }

    /** Opens Posted forms from the main screen's drawer and returns its list once the server's rows are in. */
    protected static ListView postedForms(Activity main) {
        drawer(main, 5);
        waitFor(() -> ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
        ListView list = main.findViewById(R.id.listView);
        shadowOf(list).populateItems();
        return list;
    }

    /** Every text shown in the activity's window, in view order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
