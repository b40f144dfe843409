package de.jalviria.android.Utils;

import android.view.View;

public interface HistoryListListener {
    public void onBtnFavorite(int position, int id, View v);
}
