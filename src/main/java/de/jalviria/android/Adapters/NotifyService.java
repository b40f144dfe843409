/*
 * Empty class declaration; it holds no fields or methods.
 */
package de.jalviria.android.Adapters;

public class NotifyService {
}
