package com.syrevio.translate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app as it runs under Robolectric: start, main looper, what the screen shows. */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * Starts PushActivity as the launcher does, with storage access already granted, looking up its
     * outside IP at the given addresses only (with none it keeps 127.0.0.1).
     */
    public static PushActivity startPush(String... ipLookup) throws ReflectiveOperationException {
        deviceStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<PushActivity> start = Robolectric.buildActivity(PushActivity.class);
        // setup() runs the activity through create, start and resume, so the field is set on the
        // bare instance first. The array stands in whole for whatever the field held.
        Field platforms = PushActivity.class.getDeclaredField("platforms");
        platforms.setAccessible(true);
        platforms.set(start.get(), ipLookup);
        return start.setup().get();
    }

    /**
     * Lays out storage as on a device: the public Downloads folder inside external storage, and
     * FileProvider's roots, which it keeps for the life of the process, taken from this run's folders.
     */
    public static void deviceStorage() throws ReflectiveOperationException {
        // Points the public Downloads folder into this run's external storage, so files there stay
        // inside the folders FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // sCache is static and outlives a single test, while each test gets fresh folders. Without
        // the clear, content URIs would be resolved against an earlier test's paths.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper through 100 ms of its clock. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, because idle() only advances the looper's own clock.
        // Each round also gives server and worker threads 20 ms of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible and gone views are skipped together with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The grid item that shows the name. */
    public static View gridItem(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) {
                return grid.getChildAt(i);
            }
        }
        // Lists every shown text in the grid, so a failure shows what was there instead.
        throw new AssertionError(name + " not in " + texts(grid));
    }
}
