package com.syrevio.translate;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The app's start on this machine, not a test (a plain test run skips it; see README.md). Starts the
 * activity named by app.activity through the real Application under Robolectric, clicks the views
 * whose ids app.click lists once the first screen is printed, keeps the main looper running for app.seconds and prints what the
 * screen shows whenever it changes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // The name is relative to com.syrevio.translate, e.g. app.activity=DetailActivity.
        String name = System.getProperty("app.activity", "PushActivity");
        // app.seconds defaults to 600, ten minutes; e.g. 30 sets the end to now + 30000 ms.
        long end = System.currentTimeMillis() + 1000 * Long.getLong("app.seconds", 600);
        TestUtil.deviceStorage();
        Activity activity = Robolectric.buildActivity(Class.forName("com.syrevio.translate." + name)
                .asSubclass(Activity.class)).setup().get();
        System.out.println("apkFile folder: " + new File(Environment.getExternalStorageDirectory(), "apkFile"));
        System.out.println("Downloads folder: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        String clicks = System.getProperty("app.click", "");
        String shown = "";
        // Stops early once the activity finishes, e.g. after disagreeing or confirming leave.
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            Thread.sleep(100);
            TestUtil.idle();
            StringBuilder screen = new StringBuilder("screen: ").append(TestUtil.texts(activity.getWindow().getDecorView()));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    screen.append("\ndialog: ").append(TestUtil.texts(dialog.getWindow().getDecorView()));
                }
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                screen.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
            }
            // Printed only when something changed, so the 100 ms loop doesn't flood the output.
            if (!screen.toString().equals(shown)) {
                shown = screen.toString();
                System.out.println(shown);
            }
            // The ids are clicked in the listed order, once the first screen has been printed.
            for (String id : clicks.split(",")) {
                if (!id.isEmpty()) {
                    activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
                }
            }
            // Cleared so the clicks happen on the first pass only.
            clicks = "";
        }
    }
}
