package de.jalviria.android.Utils;

import android.view.View;

public interface CategoryListListener {
    public void onBtnClickUnlock(int position, int messageId, View v);
}
