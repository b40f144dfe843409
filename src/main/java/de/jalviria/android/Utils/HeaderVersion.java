/*
 * Enumerates five header variants, with no fields or behavior of their own.
 */
package de.jalviria.android.Utils;

public enum HeaderVersion {
    HOME,
    PAGE,
    MESSAGELIST,
    MESSAGES_FAV,
    MESSAGES_HISTORY
}
