/*
 * Shows a list of categories under a fixed headline header and reports back to the hosting
 * activity, which must implement OnCategorySelectionListener or onAttach throws. Once the view
 * exists the activity is notified. Data then arrives through showCategories, which builds the
 * adapter, and later through updateCategories, which reuses that adapter. Row button events from
 * the adapter are forwarded as onCategoryChange, and tapping a locked row asks the activity to
 * show the pro dialog.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.jalviria.android.Adapters.CategoryListAdapter;
import de.jalviria.android.R;
import de.jalviria.android.Utils.CategoryListListener;
import de.jalviria.android.models.Category;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnCategorySelectionListener} interface
 * to handle interaction events.
 */
public class CategorySelection extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Holds the activity between onAttach and onDetach and is null outside that span, so callbacks
     * only work while the fragment is attached.
     */
    private OnCategorySelectionListener mListener;
    ListView lvCategories;
    CategoryListAdapter categoryListAdapter;
    /**
     * The list last passed in. onItemClick indexes into it, so it has to match the rows the
     * adapter currently shows.
     */
    List<Category> categoryList;

    // Required empty public constructor
    public CategorySelection() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_selection, container, false);
        initGuiElements(root);
        // Runs after initGuiElements, so lvCategories is already set if the activity answers by
        // calling showCategories.
        mListener.onCatSelectionResume();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCategorySelectionListener) {
            mListener = (OnCategorySelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCategorySelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View w) {
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnCategorySelectionListener {
        void onCatSelectionResume();
        void onCategoryChange(int categoryId, int enabled, View w);
        void showGetProDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // ListView positions count the header as 0, so valid rows are 1..size and row i maps to
        // categoryList.get(i - 1). For example, with 3 categories, i = 3 reads index 2, while i =
        // 0 (the header) is ignored.
        if (categoryList.size() > 0 && i > 0 && i <= categoryList.size()) {
            // Header view is on index 0!
            if (!categoryList.get(i - 1).isUnlocked()) {
                // Unlocked rows do nothing here; only a locked category leads to the pro dialog.
                mListener.showGetProDialog();
            }
        }
    }

    private void initGuiElements(View root) {
        lvCategories = root.findViewById(R.id.lvCategorySelection);
        View header = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
        TextView tvHeadline = header.findViewById(R.id.tvHeadlineListview);
        tvHeadline.setText(getActivity().getResources().getString(R.string.categoryListHeadline));
        // The header is added in onCreateView, before showCategories sets any adapter on the list.
        lvCategories.addHeaderView(header);
    }

    public void showCategories(List<Category> categories) {
        this.categoryList = categories;
        // Each call builds a fresh adapter. updateCategories relies on this field, so
        // showCategories must have run at least once before it.
        categoryListAdapter = new CategoryListAdapter(getActivity(), categories, new CategoryListListener() {
            @Override
            public void onBtnClickUnlock(int categoryId, int enabled, View w) {
                // The id from the adapter is passed on unchanged.
                mListener.onCategoryChange(categoryId, enabled, w);
            }
        });
        lvCategories.setAdapter(categoryListAdapter);
        lvCategories.setOnItemClickListener(this);
    }

    public void updateCategories(List<Category> categories) {
        this.categoryList = categories;
        // Swaps the data in the existing adapter, and notifyDataSetChanged makes the ListView
        // redraw with the new rows.
        categoryListAdapter.updateData(categories);
        categoryListAdapter.notifyDataSetChanged();
    }
}
