package com.syrevio.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syrevio.translate.R;

/**
 * Asks whether to leave: confirm closes the dialog and runs the given listener, cancel only closes.
 */
public class GetOutDialog extends Dialog {

    public GetOutDialog(Context context, View.OnClickListener onConfirm) {
        super(context);
        // Must come before setContentView, which is when the window features are fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tv_message)).setText("确定要退出文件推送吗？");
        findViewById(R.id.btn_positive).setOnClickListener(v -> {
            // Dismissed before the listener runs, so a listener that finishes the activity leaves
            // no dialog showing.
            dismiss();
            onConfirm.onClick(v);
        });
        findViewById(R.id.btn_negative).setOnClickListener(v -> dismiss());
    }
}
