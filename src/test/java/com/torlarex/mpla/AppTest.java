package com.torlarex.mpla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;


import com.torlarex.mpla.home.Home;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server on the port that ws_path names, serving a copy of
 * stubs/server/data that a test may change (it runs until the tests end), and the ways a user starts and drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static File data;

    /**
     * Robolectric loads the test classes anew for each test, so the running server is found
     * through a system property that names its data folder.
     */
    @Before
    public void startServer() throws IOException {
        String running = System.getProperty("standin.data");
        if (running != null) {
            data = new File(running);
            return;
        }
        data = Files.createTempDirectory("standin").toFile();
        Path from = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        int port = Uri.parse(context().getString(R.string.ws_path)).getPort();
        new StandInServer(port, data).start();
        System.setProperty("standin.data", data.getPath());
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds; Volley answers from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    protected static Home launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        return (Home) start(intent);
    }

    /** Starts the activity that the manifest resolves for the intent. */
    protected static Activity start(Intent intent) {
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers " + intent, info);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the activity asked for last. */
    protected static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return start(intent);
    }

    /** Starts the app (the drawer opens on the first launch) and taps a section of the menu. */
    protected static Home openSection(int menuId) {
        Home home = launch();
        home.simulateItemMenuClick(menuId);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    protected static Fragment section(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /** Waits until the section's loading view is gone, then gives the view with that id. */
    protected static <T extends View> T loaded(Home home, int id) {
        waitFor(() -> section(home).getView().findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return section(home).getView().findViewById(id);
    }

    /** Replaces a data file of the stand-in server and gives back its former content. */
    protected static String serve(String name, String content) {
        try {
            Path file = data.toPath().resolve(name);
            String old = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            Files.write(file, content.getBytes(StandardCharsets.UTF_8));
            return old;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void openDrawer(Home home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
    }

    /** Taps the button that shows the string, as a user finds it. */
    protected static void clickText(View root, int text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, root.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
