/*
 * Checks that DetailActivity's grid lists the regular files in the storage root named by
 * EXTERNAL_STORAGE and leaves out folders. It also checks that a file item consumes the menu key
 * but no other key.
 */
package com.syrevio.translate;

import static com.syrevio.translate.TestUtil.gridItem;
import static com.syrevio.translate.TestUtil.idle;
import static com.syrevio.translate.TestUtil.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void listsTheFilesOfExternalStorageAndConsumesMenu() throws Exception {
        File root = new File(System.getenv("EXTERNAL_STORAGE"));
        new File(root, "folder").mkdirs();
        Files.write(new File(root, "movie.mp4").toPath(), new byte[]{1});
        ViewGroup grid = Robolectric.buildActivity(DetailActivity.class).setup().get().findViewById(R.id.vg_app_installed);
        // This lets queued listing work land in the grid before the grid's texts are read.
        idle();
        assertTrue(texts(grid).contains("movie.mp4"));
        assertFalse(texts(grid).contains("folder"));

        View item = gridItem(grid, "movie.mp4");
        // true means the item's key listener consumed MENU; for KEYCODE_A it returns false, so
        // other keys fall through.
        assertTrue(item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(item.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }
}
