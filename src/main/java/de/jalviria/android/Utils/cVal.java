/*
 * Seven plain enum constants with no fields or behavior of their own.
 */
package de.jalviria.android.Utils;

public enum cVal {
    HISTORY,
    FAVORITES,
    PREVIOUS,
    NEXT,
    IMPRESSUM,
    AGB,
    DATENSCHUTZ
}
