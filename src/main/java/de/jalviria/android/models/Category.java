/*
 * Models a message category: an id, a name, four drawables that stay null until their setters run,
 * and two int flags. A flag counts as true only when it holds exactly 1, so isUnlocked and
 * isEnabled report false for 0 and for any other stored value.
 */
package de.jalviria.android.models;

import android.graphics.drawable.Drawable;

public class Category {
    private Integer id;
    private String name;
    private Drawable icon, icon_round, background, background_blur;
    /**
     * Both flags start at 0, so a new category reads as locked and disabled until setUnlocked(1)
     * or setEnabled(1) is called.
     */
    private Integer unlocked = 0;
    private int enabled = 0;

    public Category(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isUnlocked() {
        return unlocked == 1;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    /**
     * Returns the raw stored number rather than the boolean view, for callers that need the int
     * itself.
     */
    public int getEnabled() {
        return enabled;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Drawable getIconRound() {
        return icon_round;
    }

    public Drawable getBackground() {
        return background;
    }

    public Drawable getBackgroundBlur() {
        return background_blur;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIconRound(Drawable icon_round) {
        this.icon_round = icon_round;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackgroundBlur(Drawable background_blur) {
        this.background_blur = background_blur;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setUnlocked(int unlocked) {
        this.unlocked = unlocked;
    }

}
