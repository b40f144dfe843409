/*
 * Two app themes; Helper reads stored value 2 as DARK and any other value as LIGHT.
 */
package de.jalviria.android.Utils;

public enum KyoTheme {
    LIGHT,
    DARK
}
