package com.syrevio.translate;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.syrevio.bean.RequestHandler;
import com.syrevio.tv.launcher.library_toast.ToastUtils;
import com.syrevio.tv.library_http.MyConfig;

import okhttp3.OkHttpClient;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Hawk.init(this).build();
        ToastUtils.init(this);
        MyConfig.getInstance().init(new OkHttpClient(), getString(R.string.update_server), new RequestHandler(this));
    }
}
