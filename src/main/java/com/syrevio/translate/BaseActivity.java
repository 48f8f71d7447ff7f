package com.syrevio.translate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syrevio.tv.library_http.listener.OnHttpListener;

public abstract class BaseActivity extends Activity implements OnHttpListener<Object> {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        mContext = this;
        init();
    }

    protected abstract int getLayoutResID();

    protected abstract void init();
}
