/*
 * Shows a history of Message objects in a list view. Each row has shortened text, the
 * last-execution value converted with String.valueOf, a favourite icon and the icon of the
 * message's category. getView fills rows from messageHistoryList and looks up category icons in
 * categoryList. Taps on the favourite icon go to onClick, which inverts the stored favourite flag
 * and passes it to the HistoryListListener.
 */
package de.jalviria.android.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.HistoryListListener;
import de.jalviria.android.models.Category;
import de.jalviria.android.models.Message;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter implements View.OnClickListener {
    HistoryListListener mClickListener;
    private Activity activity;
    private List<Message> messageHistoryList;
    private List<Category> categoryList;
    LayoutInflater inflater;

    public HistoryListAdapter(Activity activity, List<Message> messageHistoryList, List<Category> categoryList, HistoryListListener listener) {
        this.activity = activity;
        this.mClickListener = listener;
        this.messageHistoryList = messageHistoryList;
        this.categoryList = categoryList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messageHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces only the message list; categoryList stays as given to the constructor.
     */
    public void updateData(List<Message> messageHistoryList) {
        this.messageHistoryList = messageHistoryList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Message message = messageHistoryList.get(position);
        // Recycled rows are overwritten field by field below, so each icon and text must be set on
        // every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_message, parent, false);
        }

        TextView name = convertView.findViewById(R.id.tvMessageName);
        TextView date = convertView.findViewById(R.id.tvMessageHistoryDate);
        ImageView favorite = convertView.findViewById(R.id.ivFavoriteIcon);
        ImageView category_icon = convertView.findViewById(R.id.ivMessageCatIcon);

        // Pin
        if (message.getFavorite() == 1) {
            // Reached only when the favourite value is exactly 1; any other value gets the plain
            // icon below.
            favorite.setImageDrawable(Helper.getThemedIconDrawable(activity, R.attr.favorite_active));
        } else {
            favorite.setImageDrawable(Helper.getThemedIconDrawable(activity, R.attr.favorite));
        }
        // The message id and current favourite value are stored on the icon so the shared onClick
        // can tell which row was tapped.
        favorite.setTag(R.id.message_id, message.getMessageId());
        favorite.setTag(R.id.position, position);
        favorite.setTag(R.id.enable, message.getFavorite());
        favorite.setOnClickListener(this);

        // Name
        name.setText(Helper.shortenMessage(message.getMessage()));

        // Date
        date.setText(String.valueOf(message.getLastExec()));

        // Category Icon
        int category = message.getCategory();
        // The category value is used as a list index, and a value outside the list shows no icon.
        if (category >= 0 && category < categoryList.size()) {
            category_icon.setImageDrawable(categoryList.get(category).getIconRound());
        } else {
            category_icon.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int messageId = (int) view.getTag(R.id.message_id);
        int fav = (int) view.getTag(R.id.enable);
        // Any value other than 1, such as 0 or 2, becomes 1, and 1 becomes 0, so the listener
        // receives the new favourite state.
        int toggle;
        if (fav == 1) {
            toggle = 0;
        } else {
            toggle = 1;
        }
        mClickListener.onBtnFavorite(messageId, toggle, view);
    }
}
