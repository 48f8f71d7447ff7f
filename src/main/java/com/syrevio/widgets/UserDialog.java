/*
 * Agreement prompt built on the shared confirm layout; back doesn't close it, so one of its two
 * buttons must be pressed.
 */
package com.syrevio.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.syrevio.translate.R;

/**
 * The user agreement: agreeing stores Hawk "isAgree" = true, disagreeing leaves the activity.
 */
public class UserDialog extends Dialog {

    public UserDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_message)).setText("用户协议\n\n使用本应用前，请阅读并同意用户协议与隐私政策。");
        Button agree = findViewById(R.id.btn_positive);
        agree.setText("同意");
        agree.setOnClickListener(v -> {
            // The flag is written before the dialog closes, and it stays unset on every other
            // path.
            Hawk.put("isAgree", true);
            dismiss();
        });
        Button disagree = findViewById(R.id.btn_negative);
        disagree.setText("不同意");
        disagree.setOnClickListener(v -> {
            dismiss();
            // Only an Activity context can be finished; with any other context, disagreeing just
            // closes the dialog and leaves the flag unset.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }
}
