/*
 * Single-method callback that receives a category id, an enabled value and the clicked view.
 */
package de.jalviria.android.Utils;

import android.view.View;

public interface CategoryListListener {
    public void onBtnClickUnlock(int categoryId, int enabled, View v);
}
