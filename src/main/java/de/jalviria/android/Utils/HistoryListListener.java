/*
 * Single-method callback that receives a message id, a favorite value and the clicked view.
 */
package de.jalviria.android.Utils;

import android.view.View;

public interface HistoryListListener {
    public void onBtnFavorite(int messageId, int favorite, View v);
}
