package com.syrevio.util;

import android.content.Context;

public final class FontDisplayUtil {

    private FontDisplayUtil() {
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
