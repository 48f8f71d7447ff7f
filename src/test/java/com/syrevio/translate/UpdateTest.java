/*
 * Runs the app's update flow against a local NanoHTTPD server, which answers the version check
 * with whatever checkAnswer holds, records that request's URI and headers, and serves a small APK
 * and an outside IP. Each test sets checkAnswer, mostly through answerRelease, before startPush,
 * because the check runs as PushActivity starts. It then drives the main looper until an
 * UpdateDialog, a toast or a Hawk change shows up. The downloaded file and the intents the
 * activity started are read back last.
 */
package com.syrevio.translate;

import static com.syrevio.translate.TestUtil.startPush;
import static com.syrevio.translate.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.syrevio.tv.library_http.MyConfig;
import com.syrevio.util.MD5;
import com.syrevio.widgets.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * These bytes are served as the release APK; only their content and their MD5 matter to the
     * tests.
     */
    private static final String APK = "release 211 bytes";

    /** Answers the version check with checkAnswer, serves APK at /app.apk and an outside IP at /getip. */
    private final NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            if (session.getUri().equals("/getip")) {
                return newFixedLengthResponse("{\"ip\":\"10.0.0.7\"}");
            }
            if (session.getUri().equals("/app.apk")) {
                byte[] bytes = APK.getBytes(StandardCharsets.UTF_8);
                return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                        new ByteArrayInputStream(bytes), bytes.length);
            }
            // Any other path is taken as the version check. NanoHTTPD keys headers in lower case,
            // so the tests look up versioncode and customerchannelstag that way.
            checkUri = session.getUri();
            checkHeaders = session.getHeaders();
            return newFixedLengthResponse(Response.Status.OK, "application/json", checkAnswer);
        }
    };
    /**
     * The three fields are volatile because serve runs on NanoHTTPD's threads, while the test
     * thread sets checkAnswer and reads the other two.
     */
    private volatile String checkAnswer;
    private volatile String checkUri;
    private volatile Map<String, String> checkHeaders;

    @Before
    public void setUp() throws Exception {
        server.start();
        MyConfig config = MyConfig.getInstance();
        // Port 0 lets the system pick a free port, so the base URL can only be built after start,
        // from the port actually bound. The client and handler are passed back unchanged.
        config.init(config.getClient(), "http://127.0.0.1:" + server.getListeningPort() + "/", config.getHandler());
        Hawk.put("isAgree", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a code-200 answer offering versionCode 211 at this server's /app.apk; mandatory is 1
     * or 0. The title shows 211 as V2.1.1, and the ';' separated parts of versionDesc become the
     * message's lines.
     */
    private void answerRelease(String md5, int mandatory) {
        checkAnswer = "{\"code\":200,\"message\":\"\",\"data\":{\"versionCode\":211,\"versionApkDownUrl\":\"http://127.0.0.1:"
                + server.getListeningPort() + "/app.apk\",\"versionApkMd5\":\"" + md5 + "\",\"isMandatoryUpdate\":"
                + mandatory + ",\"versionDesc\":\"修复问题;提升速度\"}}";
    }

    private static UpdateDialog updateDialog() throws Exception {
        // The answer arrives on another thread, so this polls, running the main looper between
        // tries.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static File download() {
        // startPush's deviceStorage puts the public Downloads folder inside this run's external
        // storage, and the tests read the release back from there.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MineAppStore.apk");
    }

    @Test
    public void checkSendsSignedHeadersAndOffersTheNewVersion() throws Exception {
        answerRelease(MD5.encode(APK), 0);
        startPush("http://127.0.0.1:" + server.getListeningPort() + "/getip");
        UpdateDialog dialog = updateDialog();
        assertEquals("/api/v1/version/checkRenewVersion", checkUri);
        assertEquals("10.0.0.7", checkHeaders.get("ip"));
        assertEquals("210", checkHeaders.get("versioncode"));
        assertEquals("qzx", checkHeaders.get("customerchannelstag"));
        // ck is the MD5 of tm, uuid and the channel tag joined in that order, so it is recomputed
        // here from the headers that came in.
        assertEquals(MD5.encode(checkHeaders.get("tm") + checkHeaders.get("uuid") + "qzx"), checkHeaders.get("ck"));
        assertEquals("版本更新V2.1.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("修复问题\n提升速度\n", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // With isMandatoryUpdate 0 the negative button stays; the mandatory test expects it gone.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_negative).getVisibility());
    }

    @Test
    public void failedCheckFallsBackToTheCachedAnswer() throws Exception {
        answerRelease(MD5.encode(APK), 0);
        startPush();
        updateDialog().dismiss();
        // Forgets the first dialog, so updateDialog waits for the one from the second start.
        ShadowDialog.reset();
        // With the server stopped, the second check cannot get through, so the dialog has to come
        // from what the first run left behind.
        server.stop();
        startPush();
        assertEquals("版本更新V2.1.1", ((TextView) updateDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void otherCodesClearTheLoginOrToastTheMessage() throws Exception {
        Hawk.put("token", "t");
        Hawk.put("callbackCode", "c");
        checkAnswer = "{\"code\":20003,\"message\":\"登录过期\"}";
        startPush();
        // With "t" as the default, the wait ends only once token is stored as an empty string, not
        // when the key is removed.
        waitFor(() -> "".equals(Hawk.get("token", "t")));
        assertEquals("", Hawk.get("callbackCode", "c"));

        checkAnswer = "{\"code\":500,\"message\":\"服务繁忙\"}";
        startPush();
        waitFor(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void positiveButtonDownloadsChecksAndInstalls() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The digest is upper-cased, so the install only happens if the app compares MD5s without
        // regard to case.
        answerRelease(MD5.encode(APK).toUpperCase(), 0);
        PushActivity activity = startPush();
        UpdateDialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        // The dialog closes once the download ends, so the file, the progress bar and the
        // percentage are checked after that.
        waitFor(() -> !dialog.isShowing());
        assertEquals(APK, new String(Files.readAllBytes(download().toPath()), StandardCharsets.UTF_8));
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.update_item_progress)).getProgress());
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.progresstx)).getText().toString());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer as a content URI under the app's FileProvider authority.
        assertTrue(install.getDataString().startsWith("content://com.syrevio.translate.fileprovider/"));
    }

    @Test
    public void wrongMd5ToastsAndInstallsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        answerRelease(MD5.encode("other"), 0);
        PushActivity activity = startPush();
        updateDialog().findViewById(R.id.btn_positive).performClick();
        // Before any toast exists the text is null; String.valueOf makes it "null" so startsWith
        // does not throw while waiting.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载出错："));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mandatoryUpdateDownloadsAtOnceAndAsksForInstallPermission() throws Exception {
        // Installs from unknown sources are refused here, which drives the app to the settings
        // screen instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        answerRelease(MD5.encode(APK), 1);
        PushActivity activity = startPush();
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        // No button is pressed, because a mandatory update downloads on its own and the dialog
        // closes when it is done.
        waitFor(() -> !dialog.isShowing());
        assertTrue(download().exists());
        // Installs from unknown sources are not allowed: the settings screen opens, no install.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
