package com.syrevio.bean;

import android.graphics.drawable.Drawable;

/**
 * A file shown in the grid; icon is set only for APKs.
 */
public class FileInfo {

    private String name;
    private String path;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
