/*
 * Runs a TV screen that starts a local push server through ControlManager and shows its address as
 * text and as a QR code. It lists the files that land in an apkFile folder on external storage in
 * a five-column grid, and opens, views or installs each one when it is clicked. The server gets
 * this activity as its TransCallback, so after each upload it can call refreshFileList, which
 * reloads the grid from disk. At start a background thread looks up the public IP by trying a list
 * of services in turn. It then switches to the UI thread to send an update check whose headers
 * carry that IP; an offered update shows a dialog, and the activity downloads and installs the
 * APK.
 */
package com.syrevio.translate;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;

import com.orhanobut.hawk.Hawk;
import com.syrevio.api.UpdateVersionApi;
import com.syrevio.bean.FileInfo;
import com.syrevio.bean.HttpData;
import com.syrevio.callback.TransCallback;
import com.syrevio.presenter.AppInstalledPresenter;
import com.syrevio.server.ControlManager;
import com.syrevio.tv.launcher.library_toast.ToastUtils;
import com.syrevio.tv.library_http.MyConfig;
import com.syrevio.tv.library_http.MyHttp;
import com.syrevio.tv.library_http.listener.HttpCallback;
import com.syrevio.tv.library_http.listener.OnDownloadListener;
import com.syrevio.tv.library_http.model.HttpMethod;
import com.syrevio.tv.library_permissions.OnPermissionCallback;
import com.syrevio.tv.library_permissions.XXPermissions;
import com.syrevio.ui.tv.QRCodeGen;
import com.syrevio.util.FileUtils;
import com.syrevio.util.FontDisplayUtil;
import com.syrevio.util.MD5;
import com.syrevio.util.SystemProperties;
import com.syrevio.util.SystemProperty;
import com.syrevio.widgets.GetOutDialog;
import com.syrevio.widgets.UpdateDialog;
import com.syrevio.widgets.UserDialog;
import com.syrevio.widgets.focus.MyItemBridgeAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.json.JSONObject;

public class PushActivity extends BaseActivity implements TransCallback {

    private ImageView ivQRCode;
    private TextView tvAddress;
    /**
     * Written by the background lookup thread and read on the UI thread by getHeaders, so volatile
     * makes the new value visible there; it keeps the loopback default when every lookup fails.
     */
    volatile String mineIp = "127.0.0.1";
    private LinearLayout  ipAdd;
    private TextView pushLocal;
    /**
     * Only postDelayed of isAgreeRun goes through this handler, and its handleMessage does
     * nothing.
     */
    private Handler mHandler = new MyHandler(this);

    private TextView clearAll;
    private VerticalGridView mVerticalGridView;
    private ItemBridgeAdapter itemBridgeAdapter;
    private ArrayObjectAdapter mAdapter;
    /**
     * Absolute path of the apkFile folder, set in init before initData runs; getApkFiles,
     * deleteFilesInDirectory and refreshFileList all work on it.
     */
    private String sdCardRoot;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void init() {
        // The permission request is asynchronous and init does not wait for the answer, so the
        // first listing of the folder may run before the user has granted access.
        verifyStoragePermissions();
        // Passing this as the callback is what lets the server trigger refreshFileList after an
        // upload.
        ControlManager.get().startServer(this);
        // 获取外置SD卡根目录
        File sdCardRootFile = new File(Environment.getExternalStorageDirectory(), "apkFile");
        // On first run this creates the folder and any missing parents, so that later listFiles
        // calls have a directory to read.
        if (!sdCardRootFile.exists()) {
            sdCardRootFile.mkdirs();
        }
        sdCardRoot = sdCardRootFile.getAbsolutePath();


        // Order matters: initView sets up the views that the QR code and the listeners use, and
        // initData calls initMyView, which creates mAdapter and the grid before anything is added
        // to them.
        initView();
        initData();
        // The field thread is a single Thread instance and a Thread can only be started once, so
        // init must run only once per activity instance.
        thread.start();
        // The 500 ms delay lets the layout appear before the consent dialog may be shown.
        mHandler.postDelayed(isAgreeRun, 500);
    }

    private void verifyStoragePermissions() {
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only asks when access is missing; REQUEST_EXTERNAL_STORAGE is just the request code that
        // comes back with the result.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);// 权限不够，申请权限
        }
    }

    private void initView() {
        ivQRCode = findViewById(R.id.ivQRCode);
        tvAddress = findViewById(R.id.tvAddress);
        ipAdd = findViewById(R.id.ip_address);
        clearAll = findViewById(R.id.clear_all);
        pushLocal = findViewById(R.id.pushLocal);
        // Must follow the two findViewById calls above, because it writes to both tvAddress and
        // ivQRCode.
        refreshQRCode();
        findViewById(R.id.pushLocal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three lines depend on their order: the grid reads ipAdd's old state, and
                // clearAll reads its new state. Example: with ipAdd visible, the grid becomes
                // VISIBLE, ipAdd becomes GONE, and clearAll then sees GONE and becomes VISIBLE.
                // mVerticalGridView is only assigned in initMyView, which init runs before any
                // click can arrive.
                mVerticalGridView.setVisibility(ipAdd.getVisibility()==View.VISIBLE? View.VISIBLE : View.GONE);
                ipAdd.setVisibility(ipAdd.getVisibility()==View.VISIBLE? View.GONE : View.VISIBLE);
                clearAll.setVisibility(ipAdd.getVisibility()==View.VISIBLE? View.GONE : View.VISIBLE);
                // The label always names the view that the next click will switch to.
                if (ipAdd.getVisibility()==View.VISIBLE){
                    pushLocal.setText("查看已推送");
                }else {
                    pushLocal.setText("查看地址和二维码");
                }
            }
        });
        findViewById(R.id.clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only regular files directly in the folder are removed from disk; the adapter is
                // then emptied whether or not every delete worked.
                deleteFilesInDirectory(sdCardRoot);
                mAdapter.clear();
                itemBridgeAdapter.notifyDataSetChanged();
            }
        });
    }


    private void refreshQRCode() {
        // The text and the QR code both show this same URL.
        String pushUrl = ControlManager.get().getAddress(false);
        tvAddress.setText(String.format("手机/电脑扫描上方二维码或者直接浏览器访问地址\n%s", pushUrl));
        // Width and height are both 300 units converted to pixels by AutoSizeUtils, so the code is
        // square.
        ivQRCode.setImageBitmap(QRCodeGen.generateBitmap(pushUrl, AutoSizeUtils.mm2px(this, 300), AutoSizeUtils.mm2px(this, 300),4));
    }

    private void initData() {
        // Scans the folder first, since the scan only needs sdCardRoot; initMyView must come
        // before clear and addAll because it is what creates mAdapter.
        List<FileInfo> dataList  = getApkFiles(sdCardRoot);
        initMyView();
        mAdapter.clear();
        mAdapter.addAll(0,dataList);
    }

    /**
     * Reads an APK that is not installed and returns its icon, or null if the archive cannot be
     * parsed or loading runs out of memory. sourceDir and publicSourceDir are set to the archive
     * path because loadIcon reads resources from there, and parsing an archive does not fill them
     * in.
     */
    public Drawable getApkIcon(String apkPath) {
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        // Confirming in the exit dialog finishes the activity and then ends the whole process with
        // System.exit, so the server and any background thread end too.
        new GetOutDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushActivity.this.finish();
                System.exit(0);
            }
        }).show();
    }


    private void initMyView() {
        mVerticalGridView = this.findViewById(R.id.vg_app_installed);
        // Five columns, with the spacing given in dp and converted to pixels for the current
        // screen.
        mVerticalGridView.setNumColumns(5);//设置列数为5
        mVerticalGridView.setHorizontalSpacing(FontDisplayUtil.dip2px(this,53));//设置水平间距
        mVerticalGridView.setVerticalSpacing(FontDisplayUtil.dip2px(this,20));//设置垂直间距
        mAdapter = new ArrayObjectAdapter(new AppInstalledPresenter());
        // The subclass supplies the listeners; the focus listener is empty, so focus changes
        // trigger only the zoom highlight set up below.
        itemBridgeAdapter = new MyItemBridgeAdapter(mAdapter) {
            @Override
            public MyItemBridgeAdapter.OnItemFocusChangedListener getOnItemFocusChangedListener() {
                return new MyItemBridgeAdapter.OnItemFocusChangedListener() {
                    @Override
                    public void onItemFocusChanged(View view, Presenter.ViewHolder viewHolder, Object item, boolean hasFocus, int position) {
                    }
                };
            }
            @Override
            public MyItemBridgeAdapter.OnItemViewClickedListener getOnItemViewClickedListener() {
                return new MyItemBridgeAdapter.OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(View view, Presenter.ViewHolder holder, Object data, int position) {
                        // A click only acts on an item that holds focus; a click reported for an
                        // unfocused view is ignored.
                        if (view.hasFocus()){
                            if(data instanceof FileInfo){
                                String  filePath = ((FileInfo) data).getPath();
                                // Picks the action by MIME type. Plain text opens in a viewer
                                // through a content URI, APKs get an install intent, and images
                                // open through a file URI. A null type goes to the system chooser,
                                // and any other non-null type does nothing.
                                String mimeType = FileUtils.getMimeTypeFromPath(filePath);
                                if (mimeType != null){
                                    if (mimeType.equals("text/plain")){
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The authority is the package name plus ".fileprovider";
                                        // FileProvider throws IllegalArgumentException if this
                                        // does not match a declared provider or the file lies
                                        // outside its paths.
                                        Uri fileUri = FileProvider.getUriForFile(PushActivity.this, getPackageName() + ".fileprovider", new File(filePath));
                                        intent.setDataAndType(fileUri, "text/plain");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(PushActivity.this, "无法找到适合的应用程序来处理文本文件", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }else if (mimeType.equals("application/vnd.android.package-archive")){
                                        try {
                                            File file = new File(filePath);
                                            // A file that has vanished since the list was built is
                                            // skipped without any message.
                                            if (!file.exists()) {
                                                return;
                                            }
                                            Intent install = new Intent(Intent.ACTION_VIEW);
                                            Uri uri = null;
                                            // Below Android N a plain file URI works. From N on,
                                            // handing a file URI to another app raises
                                            // FileUriExposedException, so a FileProvider content
                                            // URI with a read grant is used instead.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                uri = Uri.fromFile(file);
                                            } else {
                                                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                String packageName = mContext.getPackageName();
                                                String authority = packageName + ".fileprovider";
                                                uri = FileProvider.getUriForFile(mContext, authority, file);
                                            }
                                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                                            mContext.startActivity(install);
                                        }catch (Exception e){
                                            Toast.makeText(PushActivity.this, "无法安装此应用", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }else if (mimeType.startsWith("image/")){
                                        File file = new File(filePath);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // Installs an empty VM policy for the whole process,
                                            // which drops file URI exposure detection so that the
                                            // Uri.fromFile below can be handed to the viewer on N
                                            // and later; the policy stays in place after this
                                            // click.
                                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                            StrictMode.setVmPolicy(builder.build());
                                        }
                                        intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(PushActivity.this, "无法找到适合的应用程序来处理图片", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }else {
                                    // A null MIME type means the extension was not recognised, so
                                    // FileUtils is left to offer the system chooser.
                                    FileUtils.openFileWithSystemChooser(PushActivity.this,filePath);
                                }
                            }
                        }
                    }
                };
            }
        };
        mVerticalGridView.setAdapter(itemBridgeAdapter);
        // 设置ItemView的焦点放大效果
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter
                , FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
    }


    /**
     * Despite the name, this collects every regular file at the top level of the folder, whatever
     * its type, and skips subdirectories. Only APKs get an icon; the other entries keep a null
     * icon. listFiles returns null for a missing folder or an I/O error, which gives an empty
     * list. Entries stay in the order listFiles returns them, which is not sorted.
     */
    private List<FileInfo> getApkFiles(String sdCardRoot) {
        List<FileInfo> apkList = new ArrayList<>();
        File appFile = new File(sdCardRoot);
        File[] allfiles = appFile.listFiles();
        if (allfiles != null) {
            for (File file : allfiles) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setName(fileName);
                    fileInfo.setPath(filePath);
                    String mimeType = FileUtils.getMimeTypeFromPath(filePath);
                    if (mimeType != null && mimeType.equals("application/vnd.android.package-archive")){
                        fileInfo.setIcon(getApkIcon(filePath));
                    }
                    apkList.add(fileInfo);
                }
            }
        }
        return apkList;
    }

    /**
     * A path that does not exist, or is not a directory, does nothing. Subdirectories and their
     * contents are never touched, and each delete is logged as success or failure.
     */
    public void deleteFilesInDirectory(String directoryPath) {
        File directory = new File(directoryPath);

        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            System.out.println("文件 " + file.getName() + " 删除成功");
                        } else {
                            System.out.println("文件 " + file.getName() + " 删除失败");
                        }
                    }
                }
            }
        }
    }

    /**
     * This and onFail are left empty; on this screen only refreshFileList reacts to the server.
     */
    @Override
    public void onSucceed(Object data) {

    }

    @Override
    public void onFail(Exception e) {

    }

    /**
     * Rebuilds the grid from what is now on disk rather than adding the one new file, so files
     * deleted outside the app disappear as well. It touches the adapter and shows a toast, so it
     * must be called on the main thread.
     */
    @Override
    public void refreshFileList() {
        List<FileInfo> dataList  = getApkFiles(sdCardRoot);
        mAdapter.clear();
        mAdapter.addAll(0,dataList);
        itemBridgeAdapter.notifyDataSetChanged();
        ToastUtils.show("上传成功");
    }


    private static class MyHandler extends Handler {

        /**
         * A weak reference, so pending delayed posts do not keep a finished activity in memory.
         */
        private final WeakReference<PushActivity> mActivity;

        MyHandler(PushActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_push;
    }


    /**
     * The lookup runs off the main thread because Android rejects network calls there. The update
     * check then moves back to the UI thread because it shows dialogs. It waits for the lookup,
     * which with ten services, each allowed a 5 s connect timeout plus read timeouts, can take
     * well over a minute when none answer.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            mineIp = getOutNetIP(getApplicationContext(),0);
            // 获取到外网ip后再检查更新，请求头带上该ip
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initUpdate();
                }
            });
        }
    });

   /**
    * Hawk returns false when "isAgree" has never been stored, so the user dialog appears on first
    * run and on every start until that flag is saved as true.
    */
   Runnable isAgreeRun = new Runnable() {
        @Override
        public void run() {
            if(!Hawk.get("isAgree", false)){
                new UserDialog(PushActivity.this).show();
            }
        }
    };

    /**
     * The order of this array matters: getOutNetIP picks the parser by index. Index 0 has JSON
     * embedded in other text, indexes 1 to 7 return the bare IP as plain text, and 8 and 9 return
     * a JSON object with an "ip" field.
     */
    private String[] platforms = {"https://www.taobao.com/help/getip.php","http://ipinfo.io/ip", "http://ifconfig.me/ip",
            "https://ifconfig.co/ip", "https://checkip.amazonaws.com", "https://api64.ipify.org","https://api64.ipify.org/?format=txt",
            "https://api.ipify.org","https://ipinfo.io/json","https://ifconfig.co/json"};

    /**
     * Collects the MAC address, a fresh random UUID for each call and the channel tag, with "qzx"
     * when the system property is unset. It stores these as headers on the shared MyConfig
     * instance before building the update request.
     */
    private void initUpdate() {
        String address = SystemProperty.getDeviceMacAddress();
        //自定义参数上传
        UUID uuid = UUID.randomUUID();

        String channel = SystemProperties.get("sys.qzx.customerChannelsTag", "qzx");

        getHeaders(uuid,address,channel);
        MyHttp.get(this).api(new UpdateVersionApi()).request(new HttpCallback<HttpData<UpdateVersionApi.Bean>>(this) {
            @Override
            public void onSucceed(HttpData<UpdateVersionApi.Bean> data) {
                    // There are three outcomes: code 200 with data opens the update dialog, code
                    // 20003 clears the stored login state, and any other code shows the server's
                    // message if it is not empty.
                    if (data.getCode()== 200) {
                        if (data.getData()!=null) {
                            UpdateVersionApi.Bean bean = data.getData();
                            String versionApkDownUrl = bean.getVersionApkDownUrl();
                            String versionApkMd5 = bean.getVersionApkMd5();
                            String versionDesc = bean.getVersionDesc();
                            Integer versionCode = bean.getVersionCode();

                            StringBuilder stringBuilder = new StringBuilder();
                            // Each digit of versionCode becomes one dotted part, so 123 gives
                            // "V1.2.3" and 10 gives "V1.0".
                            char[] chars = versionCode.toString().toCharArray();
                            stringBuilder.append("V");
                            for (int i = 0; i < chars.length; i++) {
                                stringBuilder.append(chars[i]);
                                if(i != chars.length-1){
                                    stringBuilder.append(".");
                                }
                            }

                            StringBuilder sb = new StringBuilder();
                            // Each ";"-separated segment goes on its own line, so "fix a;fix b"
                            // becomes "fix a\nfix b\n".
                            String[] split = versionDesc.split(";");
                            for (String str : split
                                 ) {
                                sb.append(str).append("\n");
                            }

                            // A non-zero value starts the download as soon as the dialog is shown;
                            // zero waits for the positive button.
                            int isMandatoryUpdate = bean.getIsMandatoryUpdate();
                            UpdateDialog dialog = new UpdateDialog(isMandatoryUpdate,PushActivity.this);
                            dialog.setMyDes(sb.toString());
                            dialog.setMyTitle("版本更新"+stringBuilder.toString());
                            dialog.setOnClickBottomListener(new UpdateDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    downAndIns(versionApkDownUrl,versionApkMd5,dialog);
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();

                            if (isMandatoryUpdate != 0){
                                // The same dialog is passed to the download so that its progress
                                // bar and percentage text follow the transfer.
                                downAndIns(versionApkDownUrl,versionApkMd5,dialog);
                            }
                        }
                    }else {
                        if (data.getCode() == 20003) {
                            // Clears the saved login flag, the token and callbackCode when the
                            // server answers 20003.
                            Hawk.put("login_success", null);
                            Hawk.put("token", "");
                            Hawk.put("callbackCode", "");
                        }else {
                       if (data.getMessage()!= null && !data.getMessage().equals("")){
                           ToastUtils.show(data.getMessage());
                       }
                        }
                    }
            }
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }
        });
    }



    /**
     * Must run after the IP lookup has finished, because it copies mineIp into the "ip" header.
     * "ck" is the MD5 of tm, then the UUID text, then the channel tag joined with no separator;
     * for example tm 1000, UUID "u" and channel "c" hash the string "1000uc".
     */
    private void getHeaders(UUID uuid, String macAddress, String customerChannelsTag) {
        MyConfig.getInstance().addHeader("versionCode", String.valueOf(getAppVersionCode(this)));
        MyConfig.getInstance().addHeader("ip", mineIp);
        MyConfig.getInstance().addHeader("mac", macAddress);
        MyConfig.getInstance().addHeader("customerChannelsTag", customerChannelsTag);
        MyConfig.getInstance().addHeader("appType", "1");
        long tm = System.currentTimeMillis();
        MyConfig.getInstance().addHeader("tm", String.valueOf(tm));
        MyConfig.getInstance().addHeader("uuid", String.valueOf(uuid));
        MyConfig.getInstance().addHeader("ck", MD5.encode(tm + uuid.toString() + customerChannelsTag));
    }

    /**
     * 获取app版本号
     */
    public int getAppVersionCode(Context context) {
        // Stays 0 if the package lookup throws NameNotFoundException.
        int code = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            //getpackageName()是你当前类的包名，0代表是获取版本信息
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return code;
    }

    /**
     * 选择网络ip
     */
    public String getOutNetIP(Context context, int position) {
        // Tries service number position. A non-200 answer, an exception, or an empty or loopback
        // result all fall through to position + 1. Once all ten have been tried it returns the
        // loopback default, so the recursion is at most eleven calls deep.
        if (position < platforms.length) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(platforms[position]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    // readLine drops line breaks, so a plain-text body such as one IP followed by
                    // a newline arrives here without the newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();

                    String ip = "";
                    if (position == 0) {
                        // Cuts out the text from the first "{" to the first "}", so
                        // "prefix{...}suffix" becomes "{...}". With no braces, indexOf returns -1,
                        // substring throws, and the catch moves on to the next service.
                        String jsonString = result.substring(result.indexOf("{"), result.indexOf("}") + 1);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        ip = jsonObject.getString("ip");
                    } else if (position >= 1 && position <= 7) {
                        ip = result.toString();
                    } else {
                        // 解析JSON结果，通常包含IP地址字段
                        JSONObject jsonResult = new JSONObject(result.toString());
                        // A non-string "ip" value makes the cast throw ClassCastException, which
                        // the catch treats like any other failure.
                        ip = (String) jsonResult.get("ip");
                    } if (ip != null && !"".equals(ip) && !"127.0.0.1".equals(ip)) {
                        return ip;
                    } else {
                        return getOutNetIP(context, position + 1 );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached after a non-200 response or any caught exception, once the connection has
            // been closed in finally.
            return getOutNetIP(context, position + 1);
        }
        return "127.0.0.1";
    }

    /**
     * Holds the file of the latest download; it is replaced on every call to downAndIns.
     */
    private File updateFile = null;
    private void downAndIns(String apkDownUrl, String apkMd5, UpdateDialog dialog) {
        String externalStoragePath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        // Always the same fixed name in the public Downloads folder, and any old copy is deleted
        // first so the download writes a fresh file.
        String filePath = externalStoragePath + "/MineAppStore.apk";

        updateFile = new File(filePath);
        if (updateFile.exists()) {
            updateFile.delete();
        }

        MyHttp.download(this).method(HttpMethod.GET)
                .file(updateFile)
                .url(apkDownUrl)
                .md5(apkMd5)
                .listener(new OnDownloadListener() {

                    @Override
                    public void onStart(File file) {
                        ToastUtils.show("开始更新");
                    }


                    @Override
                    public void onProgress(File file, int percent) {
                        // The dialog and its progress views are checked for null before use, since
                        // either may be missing when a callback arrives.
                        if (dialog != null && dialog.update_item_progress != null){
                            dialog.update_item_progress.setProgress(percent);
                        }
                        if (dialog != null && dialog.progresstx != null){
                            dialog.progresstx.setText(percent + "%");
                        }
                    }

                    @Override
                    public void onEnd(File file) {

                    }

                    @Override
                    public void onComplete(File file) {
                        //下载完成安装
                        if (dialog != null){
                            // The dialog is dismissed before the install request so that it does
                            // not sit over the installer screen.
                            dialog.dismiss();
                        }
                        installAPP(PushActivity.this);
                    }

                    private void installAPP(Context context) {
                        // The install screen opens only when REQUEST_INSTALL_PACKAGES is granted;
                        // if it is denied, nothing happens. The context parameter is not used; the
                        // file comes from filePath captured by downAndIns.
                        XXPermissions.with(PushActivity.this)
                                .permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            // Checks the path again because the downloaded file
                                            // may have been removed between completion and the
                                            // permission answer.
                                            File file = new File(filePath);
                                            if (!file.exists()) {
                                                return;
                                            }
                                            Intent install = new Intent(Intent.ACTION_VIEW);
                                            Uri uri = null;
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                uri = Uri.fromFile(file);
                                            } else {
                                                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                String packageName = mContext.getPackageName();
                                                String authority = packageName + ".fileprovider";
                                                uri = FileProvider.getUriForFile(mContext, authority, file);
                                            }
                                            install.setDataAndType(uri, "application/vnd.android.package-archive");
                                            mContext.startActivity(install);
                                        }
                                    }
                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {

                                    }
                                });
                    }

                    @Override
                    public void onError(File file, Exception e) {
                        // Shows the exception's message, which may be null, in which case the
                        // toast reads "null" after the prefix.
                        ToastUtils.show("下载出错：" + e.getMessage());
                    }
                }).start();
    }

}
