/*
 * Shows each Shareitem as one row with its name and icon, and reuses a recycled row view when the
 * list supplies one.
 */
package de.jalviria.android.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jalviria.android.R;
import de.jalviria.android.models.Shareitem;

import java.util.List;

public class ShareListAdapter extends ArrayAdapter<Shareitem> {

    List<Shareitem> items;

    public ShareListAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ShareListAdapter(Context context, int resource, List<Shareitem> items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View v = convertView;

        // items is set only by the three-argument constructor, and the row for pos is read from
        // it.
        Shareitem spinneritem = items.get(pos);

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.listitem_share, null);
        }

        // A null item leaves the view untouched, so a recycled row keeps the previous row's name
        // and icon.
        if (spinneritem != null) {

            TextView tv = v.findViewById(R.id.tvSharename);
            ImageView iv = v.findViewById(R.id.ivShareicon);

            tv.setText(spinneritem.getName());
            iv.setImageDrawable(spinneritem.getImage());
        }

        return v;
    }
}
