/*
 * Robolectric tests of PushActivity: the server address text and its QR code, switching between
 * the address panel and the grid of pushed files, opening and clearing those files, the leave and
 * agreement dialogs, and uploads over HTTP to the activity's server. Each test starts with an
 * apkFile folder in external storage that holds note.txt, and most first reveal the grid by
 * clicking pushLocal.
 */
package com.syrevio.translate;

import static com.syrevio.translate.TestUtil.gridItem;
import static com.syrevio.translate.TestUtil.idle;
import static com.syrevio.translate.TestUtil.startPush;
import static com.syrevio.translate.TestUtil.texts;
import static com.syrevio.translate.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.orhanobut.hawk.Hawk;
import com.syrevio.server.ControlManager;
import com.syrevio.widgets.GetOutDialog;
import com.syrevio.widgets.UserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * The folder the grid lists and the uploads write into; note.txt is written into it before
     * each test.
     */
    private File apkDir;

    @Before
    public void setUp() throws Exception {
        apkDir = new File(Environment.getExternalStorageDirectory(), "apkFile");
        apkDir.mkdirs();
        Files.write(new File(apkDir, "note.txt").toPath(), "hello".getBytes());
    }

    /**
     * The grid stays hidden until pushLocal is clicked, and idle lets the file listing reach it.
     */
    private static ViewGroup showGrid(PushActivity activity) {
        activity.findViewById(R.id.pushLocal).performClick();
        idle();
        return activity.findViewById(R.id.vg_app_installed);
    }

    @Test
    public void startShowsAddressQrCodeAndPushedFiles() throws Exception {
        PushActivity activity = startPush();
        // getAddress(false) is the text that is shown and encoded in the QR code; getAddress(true)
        // is the base for the HTTP requests below.
        String address = ControlManager.get().getAddress(false);
        assertEquals("手机/电脑扫描上方二维码或者直接浏览器访问地址\n" + address,
                ((TextView) activity.findViewById(R.id.tvAddress)).getText().toString());
        // The displayed QR bitmap is decoded with ZXing to show that it encodes exactly the shown
        // address.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(address, new QRCodeReader().decode(binary).getText());
        // Only the file written in setUp is listed.
        assertEquals(Arrays.asList("note.txt"), texts(showGrid(activity)));
    }

    @Test
    public void pushLocalTogglesPanelsAndClearAllEmptiesThem() throws Exception {
        PushActivity activity = startPush();
        TextView pushLocal = activity.findViewById(R.id.pushLocal);
        View ip = activity.findViewById(R.id.ip_address);
        View clear = activity.findViewById(R.id.clear_all);
        ViewGroup grid = showGrid(activity);
        // After the first toggle the label offers the address again, the address panel is gone,
        // and the clear button and grid are shown.
        assertEquals("查看地址和二维码", pushLocal.getText().toString());
        assertEquals(View.GONE, ip.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());

        // Clear all deletes the files from disk as well as their grid rows.
        clear.performClick();
        idle();
        assertEquals(0, apkDir.list().length);
        assertEquals(0, grid.getChildCount());

        // A second click restores the label and reverses every visibility.
        pushLocal.performClick();
        assertEquals("查看已推送", pushLocal.getText().toString());
        assertEquals(View.VISIBLE, ip.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    /**
     * Returns the next intent the activity started, or null if the click started none.
     */
    private static Intent click(PushActivity activity, ViewGroup grid, String name) {
        View item = gridItem(grid, name);
        assertTrue(item.requestFocus());
        item.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clickingAFocusedItemOpensItByType() throws Exception {
        Files.write(new File(apkDir, "photo.png").toPath(), new byte[]{1});
        Files.write(new File(apkDir, "data.qzx").toPath(), new byte[]{1});
        PushActivity activity = startPush();
        ViewGroup grid = showGrid(activity);

        // As on a device from API 24, a file:// Uri handed to another app throws.
        StrictMode.enableDeathOnFileUriExposure();
        Intent text = click(activity, grid, "note.txt");
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/plain", text.getType());
        Intent image = click(activity, grid, "photo.png");
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());

        // An unknown type goes to the system chooser, or to a toast when no app can view files.
        assertNull(click(activity, grid, "data.qzx"));
        assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // Once a viewer for any type is registered, the same click opens the system chooser
        // instead of showing the toast.
        Intent chooser = click(activity, grid, "data.qzx");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped intent carries a content Uri from the app's file provider, so the StrictMode
        // check enabled above doesn't throw.
        assertEquals("content://com.syrevio.translate.fileprovider/external/apkFile/data.qzx", target.getDataString());
    }

    @Test
    public void apkShowsItsOwnIconAndOtherFilesThePlaceholder() throws Exception {
        // A package copied from the build output can be parsed, unlike the three-byte junk.apk.
        Files.copy(Paths.get("target/resources.ap_"), new File(apkDir, "app.apk").toPath());
        Files.write(new File(apkDir, "junk.apk").toPath(), new byte[]{1, 2, 3});
        ViewGroup grid = showGrid(startPush());
        int placeholder = R.drawable.ic_file;
        ImageView app = gridItem(grid, "app.apk").findViewById(R.id.iv_icon);
        // A parsed package shows its own icon, while an unreadable .apk falls back to ic_file like
        // any other file.
        assertNotEquals(placeholder, shadowOf(app.getDrawable()).getCreatedFromResId());
        ImageView junk = gridItem(grid, "junk.apk").findViewById(R.id.iv_icon);
        assertEquals(placeholder, shadowOf(junk.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backAsksBeforeLeavingAndCancelStays() throws Exception {
        PushActivity activity = startPush();
        // Back doesn't finish the activity at once; it shows GetOutDialog, and pressing cancel
        // keeps the activity running.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GetOutDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userAgreementShowsUntilAgreed() throws Exception {
        startPush();
        // The agreement dialog appears after start, not at once, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        // With isAgree stored, a second start shows no dialog even after ten idle rounds.
        assertTrue(Hawk.get("isAgree", false));

        ShadowDialog.reset();
        startPush();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void uploadedFilesLandInApkFileAndTheGrid() throws Exception {
        PushActivity activity = startPush();
        ViewGroup grid = showGrid(activity);
        OkHttpClient client = new OkHttpClient();
        // A multipart upload with two file parts, one of them named with a ../ prefix.
        String url = ControlManager.get().getAddress(true) + "upload";
        MediaType octet = MediaType.get("application/octet-stream");
        RequestBody files = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.txt", RequestBody.create("AAA", octet))
                .addFormDataPart("file", "../b.bin", RequestBody.create("BBBB", octet))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(files).build()).execute()) {
            assertEquals(200, response.code());
        }
        // The success toast comes asynchronously, so the test waits for it before reading the
        // files.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("AAA", new String(Files.readAllBytes(new File(apkDir, "a.txt").toPath())));
        // The ../ prefix is dropped, so b.bin lands inside apkFile and not in its parent.
        assertEquals("BBBB", new String(Files.readAllBytes(new File(apkDir, "b.bin").toPath())));
        idle();
        assertTrue(texts(grid).containsAll(Arrays.asList("a.txt", "b.bin", "note.txt")));

        ShadowToast.reset();
        RequestBody noFile = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", "value").build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(noFile).build()).execute()) {
            // A form with no file part is rejected with 400, writes nothing and shows no toast, so
            // the folder keeps its three files.
            assertEquals(400, response.code());
        }
        idle();
        assertEquals(3, apkDir.list().length);
        assertNull(ShadowToast.getTextOfLatestToast());
        // A GET on the base address returns the upload page, whose form uses multipart encoding.
        String page = client.newCall(new Request.Builder().url(ControlManager.get().getAddress(true)).build()).execute().body().string();
        assertTrue(page.contains("multipart/form-data"));
    }
}
