/*
 * The caller updates the public progress bar and progress text directly while a download runs;
 * both button clicks go to the one listener given to setOnClickBottomListener.
 */
package com.syrevio.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrevio.translate.R;

/**
 * Offers a new version with its description and shows the download's progress. A mandatory update
 * can't be cancelled and has no cancel button.
 */
public class UpdateDialog extends Dialog {

    public ProgressBar update_item_progress;
    public TextView progresstx;
    private final TextView mTitle;
    private final TextView mDes;
    /**
     * The click lambdas read this only when a button is pressed, so it must be set by then; a null
     * listener throws NullPointerException.
     */
    private OnClickBottomListener mListener;

    public UpdateDialog(int isMandatoryUpdate, Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        update_item_progress = findViewById(R.id.update_item_progress);
        progresstx = findViewById(R.id.progresstx);
        mTitle = findViewById(R.id.tv_title);
        mDes = findViewById(R.id.tv_message);
        ((TextView) findViewById(R.id.btn_positive)).setText("更新");
        findViewById(R.id.btn_positive).setOnClickListener(v -> mListener.onPositiveClick());
        findViewById(R.id.btn_negative).setOnClickListener(v -> mListener.onNegtiveClick());
        // Any nonzero value counts as mandatory: the back key no longer cancels, and the cancel
        // button is removed from the layout rather than just hidden.
        if (isMandatoryUpdate != 0) {
            setCancelable(false);
            findViewById(R.id.btn_negative).setVisibility(View.GONE);
        }
    }

    public void setMyTitle(String title) {
        mTitle.setText(title);
    }

    public void setMyDes(String des) {
        mDes.setText(des);
    }

    /**
     * Returns this, so the call can be chained right after construction.
     */
    public UpdateDialog setOnClickBottomListener(OnClickBottomListener listener) {
        mListener = listener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
