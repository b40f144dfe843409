/*
 * Describes one share target: an id, a display name, a logo drawable, an app string and an int
 * format. All are set in the constructor and only read afterwards. The logo is returned by
 * getImage.
 */
package de.jalviria.android.models;

import android.graphics.drawable.Drawable;

public class Shareitem {
    private Integer id;
    private String name;
    private Drawable logo;
    private String app;
    private int format = 0;

    public Shareitem(Integer id, String name, Drawable logo, String app, int format) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.app = app;
        this.format = format;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Drawable getImage() {
        return logo;
    }

    public String getApp() {
        return app;
    }

    public int getFormat() {
        return format;
    }
}
