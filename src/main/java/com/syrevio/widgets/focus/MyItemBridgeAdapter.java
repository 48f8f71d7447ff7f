/*
 * Per-view listeners are wired once, when each item's holder is created, from whatever the three
 * getters return at that moment. Each callback gets the row view, its presenter view holder, the
 * bound item and the adapter position.
 */
package com.syrevio.widgets.focus;

import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;

/**
 * An ItemBridgeAdapter whose subclasses hand out listeners for each item's clicks, focus changes and
 * keys; a getter that is not overridden gives none.
 */
public class MyItemBridgeAdapter extends ItemBridgeAdapter {

    public MyItemBridgeAdapter(ObjectAdapter adapter) {
        super(adapter);
    }

    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return null;
    }

    public OnItemFocusChangedListener getOnItemFocusChangedListener() {
        return null;
    }

    public OnItemOnKeyListener getOnItemOnKeyListener() {
        return null;
    }

    /**
     * Runs before ItemBridgeAdapter installs its own focus listener, which chains to the one set
     * here, so a focus highlight keeps working.
     */
    @Override
    protected void onCreate(ViewHolder viewHolder) {
        View view = viewHolder.getViewHolder().view;
        // Each getter is called once per created holder, so a listener that changes later reaches
        // only holders created after the change.
        OnItemViewClickedListener clicked = getOnItemViewClickedListener();
        OnItemFocusChangedListener focus = getOnItemFocusChangedListener();
        OnItemOnKeyListener key = getOnItemOnKeyListener();
        if (clicked != null) {
            // The item and the position are read when the event happens, not when the holder is
            // created, so a rebound holder reports what it shows now.
            view.setOnClickListener(v -> clicked.onItemClicked(v, viewHolder.getViewHolder(),
                    viewHolder.getItem(), viewHolder.getAdapterPosition()));
        }
        if (focus != null) {
            view.setOnFocusChangeListener((v, hasFocus) -> focus.onItemFocusChanged(v, viewHolder.getViewHolder(),
                    viewHolder.getItem(), hasFocus, viewHolder.getAdapterPosition()));
        }
        if (key != null) {
            // The boolean goes back to the view: true consumes the key and stops further handling,
            // false lets it propagate.
            view.setOnKeyListener((v, keyCode, event) -> key.onItemOnKeyListener(v, keyCode, event,
                    viewHolder.getViewHolder(), viewHolder.getItem(), viewHolder.getAdapterPosition()));
        }
    }

    public interface OnItemViewClickedListener {
        void onItemClicked(View view, Presenter.ViewHolder viewHolder, Object item, int position);
    }

    public interface OnItemFocusChangedListener {
        void onItemFocusChanged(View view, Presenter.ViewHolder viewHolder, Object item, boolean hasFocus, int position);
    }

    public interface OnItemOnKeyListener {
        boolean onItemOnKeyListener(View view, int keyCode, KeyEvent event, Presenter.ViewHolder viewHolder, Object item, int position);
    }
}
