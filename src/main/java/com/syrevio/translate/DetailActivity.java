/*
 * Lists the regular files directly inside the directory named by the EXTERNAL_STORAGE environment
 * variable and shows them in a six-column leanback grid whose items zoom on focus. init calls
 * initData, which scans the directory, then builds the grid through initView, and only then fills
 * the shared mAdapter, because mAdapter exists only after initView has run. Item clicks and focus
 * changes do nothing, and the key listener only consumes the MENU key.
 */
package com.syrevio.translate;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.Presenter;

import com.syrevio.bean.FileInfo;
import com.syrevio.presenter.AppInstalledPresenter;
import com.syrevio.util.FontDisplayUtil;
import com.syrevio.widgets.AppVerticalGridView;
import com.syrevio.widgets.focus.MyItemBridgeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {
    private static final String TAG = "DetailActivity" ;
    private AppVerticalGridView mVerticalGridView;
    //垂直GridView的Adapter
    private ArrayObjectAdapter mAdapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_detail;
    }

    @Override
    protected void init() {
        initData();
    }

    @Override
    public void onSucceed(Object result) {

    }

    @Override
    public void onFail(Exception e) {

    }

    private void initView() {
        mVerticalGridView = findViewById(R.id.vg_app_installed);
        //设置列数
        mVerticalGridView.setColumnNumbers(6);
        //设置间距
        mVerticalGridView.setHorizontalSpacing(FontDisplayUtil.dip2px(this, 53));
        mVerticalGridView.setVerticalSpacing(FontDisplayUtil.dip2px(this, 20));
        //GridView的Item的Presenter
        AppInstalledPresenter itemPresenter = new AppInstalledPresenter();
        //关联
        mAdapter = new ArrayObjectAdapter(itemPresenter);
        // The overridden getters supply the listeners, and each call returns a new listener
        // object.
        MyItemBridgeAdapter itemBridgeAdapter = new MyItemBridgeAdapter(mAdapter) {
            @Override
            public MyItemBridgeAdapter.OnItemViewClickedListener getOnItemViewClickedListener() {
                return new MyItemBridgeAdapter.OnItemViewClickedListener() {
                    @Override
                    public void onItemClicked(View itemView, Presenter.ViewHolder itemViewHolder, Object item, int position) {
                    }
                };
            }

            @Override
            public MyItemBridgeAdapter.OnItemFocusChangedListener getOnItemFocusChangedListener() {
                return new MyItemBridgeAdapter.OnItemFocusChangedListener() {
                    @Override
                    public void onItemFocusChanged(View itemView, Presenter.ViewHolder itemViewHolder, Object item, boolean hasFocus, int position) {
                    }
                };
            }
            @Override
            public MyItemBridgeAdapter.OnItemOnKeyListener getOnItemOnKeyListener() {
                return new MyItemBridgeAdapter.OnItemOnKeyListener() {
                    @Override
                    public boolean onItemOnKeyListener(View itemView, int keyCode, KeyEvent event, Presenter.ViewHolder itemViewHolder, Object item, int position) {
                        // Tests the event's own key code rather than the keyCode argument.
                        // Returning true for MENU consumes both its down and up events, while any
                        // other key returns false so the grid's default handling continues.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU){
                            return true;
                        }
                        return false;
                    }
                };
            }
        };
        mVerticalGridView.setAdapter(itemBridgeAdapter);
        // Focused items zoom by the medium factor, and false turns off dimming of unfocused items.
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter,
                FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // If the variable is unset, rootPath is null and the File constructor below throws
        // NullPointerException.
        String rootPath = System.getenv("EXTERNAL_STORAGE");
        List<FileInfo> appInfos = getApkFiles(rootPath);//拿到目录下的所有文件
        // Must come before mAdapter.clear, because mAdapter is null until initView creates it.
        initView();
        mAdapter.clear();
        // Inserts at index 0 into the adapter just cleared, so the grid shows the files in the
        // order listFiles returned them.
        mAdapter.addAll(0, appInfos);
    }

    /**
     * 列出目录下的所有文件(不含子目录)
     */
    private static List<FileInfo> getApkFiles(String rootPath) {
        List<FileInfo> fileList = new ArrayList<FileInfo>();
        File rootFile = new File(rootPath);
        // listFiles returns null when the path is not a directory or cannot be read, and the check
        // below then yields an empty list instead of failing. The order of the returned files is
        // not guaranteed.
        File[] files = rootFile.listFiles();

        if (files != null) {
            for (File file : files) {
                // Directories are skipped and every regular file is kept whatever its extension,
                // so a folder holding a.apk, notes.txt and sub/ yields two entries.
                if (file.isFile()) {
                    String fileName = file.getName();
                    String filePath = file.getAbsolutePath();
                    FileInfo model = new FileInfo();
                    model.setName(fileName);
                    model.setPath(filePath);

                    // 添加到列表中
                    fileList.add(model);
                }
            }
        }
        return fileList;
    }



}
