/*
 * Feeds a list of Category objects into a list view, one row per category, and turns taps on a
 * row's checkbox into enable or disable requests for the CategoryListListener. getView fills each
 * row from categoryList and stores the category id and current enabled flag on the checkbox as
 * view tags. onClick reads those tags back to build the request.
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
import de.jalviria.android.Utils.CategoryListListener;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.models.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter implements View.OnClickListener {
    CategoryListListener mClickListener;
    private Activity activity;
    private List<Category> categoryList;
    LayoutInflater inflater;

    public CategoryListAdapter(Activity activity, List<Category> categoryList, CategoryListListener listener) {
        this.activity = activity;
        this.mClickListener = listener;
        this.categoryList = categoryList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryList.size();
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
     * Only swaps the list that getCount and getView read; rows show the new data the next time the
     * list view redraws them.
     */
    public void updateData(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Category category = categoryList.get(position);

        // Rows are recycled, so the branches below set visibility and icons explicitly; otherwise
        // a reused row would keep the state of the category it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_category, parent, false);
        }

        TextView name = convertView.findViewById(R.id.tvCategoryName);
        ImageView locked = convertView.findViewById(R.id.ivCategoryLocked);
        ImageView icon = convertView.findViewById(R.id.ivCategoryListIcon);
        ImageView checkbox = convertView.findViewById(R.id.ivCheckbox);

        if (category.isUnlocked()) {
            locked.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            // The tags carry the row's category id and enabled flag to the single shared onClick,
            // since the clicked view is the only thing it receives.
            checkbox.setTag(R.id.category, category.getId());
            checkbox.setTag(R.id.position, position);
            checkbox.setTag(R.id.enable, category.isEnabled());
            checkbox.setOnClickListener(this);
        } else {
            locked.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
        }

        if (category.isEnabled()) {
            checkbox.setImageDrawable(Helper.getThemedIconDrawable(activity, R.attr.checkbox_active));
        } else {
            checkbox.setImageDrawable(Helper.getThemedIconDrawable(activity, R.attr.checkbox));
        }

        name.setText(category.getName());
        icon.setImageDrawable(category.getIconRound());

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int category = (int) view.getTag(R.id.category);
        // The stored flag is inverted, so an enabled category sends 0 and a disabled one sends 1
        // to the listener.
        boolean toggle = !(boolean) view.getTag(R.id.enable);
        mClickListener.onBtnClickUnlock(category, toggle ? 1 : 0, view);
    }
}
