/*
 * Pairs a ScheduleTime key with an int time and an int enabled value. All three are fixed in the
 * constructor and only read afterwards.
 */
package de.jalviria.android.models;

import de.jalviria.android.Utils.ScheduleTime;

public class Schedule {
    private ScheduleTime key;
    private int time;
    private int enabled;

    public Schedule(ScheduleTime key, int time, int enabled) {
        this.key = key;
        this.time = time;
        this.enabled = enabled;
    }

    public ScheduleTime getKey() {
        return key;
    }

    public int getTime() {
        return time;
    }

    public int getEnabled() {
        return enabled;
    }

}
