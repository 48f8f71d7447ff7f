/*
 * A leanback VerticalGridView that can be inflated from layout XML, with setColumnNumbers as a
 * plain alias for setNumColumns.
 */
package com.syrevio.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.leanback.widget.VerticalGridView;

public class AppVerticalGridView extends VerticalGridView {

    public AppVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnNumbers(int columns) {
        setNumColumns(columns);
    }
}
