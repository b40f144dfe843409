/*
 * Carries one message text, with an optional female variant, plus its id, category and flags. The
 * five-argument constructor sets the core fields. The favorite flag, last execution value,
 * schedule id and repeat count are filled in through setters afterwards. The schedule id starts at
 * Constants.IDENTIFIER_DAILY.
 */
package de.jalviria.android.models;

import de.jalviria.android.Utils.Constants;

public class Message {
    private String message;
    private String message_female;
    private int message_id;
    private int category;
    /**
     * These are Integer and the no-argument constructor leaves them null, so getEnabled and
     * getPremium unbox them and throw NullPointerException unless a value was set.
     */
    private Integer enabled;
    private Integer premium;
    /**
     * Starting at 0 and being set only from int parameters keeps getFavorite and getLastExec from
     * ever unboxing null.
     */
    private Integer favorite = 0;
    private Integer last_exec = 0;
    private int scheduleTimeId = Constants.IDENTIFIER_DAILY;

    public Message() {
    }

    public Message(Integer message_id, String message, int category, Integer enabled, Integer premium) {
        this.message_id = message_id;
        this.message = message;
        this.category = category;
        this.enabled = enabled;
        this.premium = premium;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageFemale() {
        return message_female;
    }

    public int getMessageId() {
        return message_id;
    }

    public int getCategory() {
        return category;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getPremium() {
        return premium;
    }

    public int getLastExec() {
        return last_exec;
    }

    public int getFavorite() {
        return favorite;
    }

    public int getScheduleTimeId() {
        return scheduleTimeId;
    }

    /**
     * Package-private and 0 by default until setRepeats is called.
     */
    int repeats;
    public int getRepeats() {
        return repeats;
    }
    public void setRepeats(int rep) {
        this.repeats = rep;
    }

    public void setLastExec(int last_exec) {
        this.last_exec = last_exec;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setFemaleMessage(String message_female) {
        this.message_female = message_female;
    }

    public void setScheduleTimeId(int scheduleTimeId) {
        this.scheduleTimeId = scheduleTimeId;
    }

}
