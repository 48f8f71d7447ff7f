package com.syrevio.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.syrevio.bean.FileInfo;
import com.syrevio.translate.R;

/**
 * Shows a FileInfo as its icon, or a placeholder when it has none, over its name.
 */
public class AppInstalledPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        FileInfo fileInfo = (FileInfo) item;
        View view = viewHolder.view;
        ((TextView) view.findViewById(R.id.tv_name)).setText(fileInfo.getName());
        ImageView icon = view.findViewById(R.id.iv_icon);
        if (fileInfo.getIcon() != null) {
            icon.setImageDrawable(fileInfo.getIcon());
        } else {
            icon.setImageResource(R.drawable.ic_file);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
