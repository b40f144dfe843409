/*
 * Holds one user's account data. The no-argument constructor leaves name and email null, with
 * unlocked and gender at 0 and the language at "en". Name, email, gender and language can be
 * changed later, but unlocked, subscribed and rated are set only by the five-argument constructor.
 */
package de.jalviria.android.models;

public class User {
    private String name;
    private String email;
    private int unlocked = 0;
    private int subscribed;
    private int rated;
    private int gender = 0;
    /**
     * Defaults to "en" unless setLang replaces it; the five-argument constructor does not touch
     * it.
     */
    private String lang = "en";

    public User() {

    }

    public User(String name, String email, int unlocked, int subscribed, int rated) {
        this.name = name;
        this.email = email;
        this.unlocked = unlocked;
        this.subscribed = subscribed;
        this.rated = rated;
    }

    public String getName() {
        // Turns a null name into an empty string so callers can use it without a check. getEmail
        // has no such guard and can return null.
        return name == null ? "" : name;
    }

    public String getEmail() {
        return email;
    }

    public int getUnlocked() {
        return unlocked;
    }

    public int getSubscribed() {
        return subscribed;
    }

    public int getRated() {
        return rated;
    }

    public int getGender() {
        return gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

}
