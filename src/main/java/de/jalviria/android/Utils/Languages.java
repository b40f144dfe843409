/*
 * Three language constants (DE, EN, FR) with no fields or behavior.
 */
package de.jalviria.android.Utils;

public enum Languages {
    DE,
    EN,
    FR
}
