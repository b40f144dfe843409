/*
 * Message slots. Helper maps the first four to Constants identifiers and to default minutes.
 */
package de.jalviria.android.Utils;

public enum ScheduleTime {
    MORNING,
    AFTERNOON,
    EVENING,
    DAILY,
    DEFAULT_SCHEDULE_TIME
}
