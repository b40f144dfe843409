/*
 * Drives a five-button footer menu. Each button click passes its view id to the activity through
 * OnMenuListener, and setupFooterIcons marks the current item. initGuiElements loads an outline
 * and a filled drawable for every button from theme attributes and starts with button 3
 * highlighted. setupFooterIcons resets all five buttons to outline icons and then swaps in the
 * filled icon for the selected index. It first reloads every drawable when the theme reported by
 * Helper differs from the one last recorded. The buttons must exist, so onCreateView has to run
 * before setupFooterIcons.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.KyoTheme;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FooterMenu.OnMenuListener} interface
 * to handle interaction events.
 */
public class FooterMenu extends Fragment implements View.OnClickListener {


    private OnMenuListener mListener;
    ImageButton ibMenu1, ibMenu2, ibMenu3, ibMenu4, ibMenu5;
    LinearLayout fragmentFooterMenu;

    /**
     * Outline icons, shown for every item that is not selected.
     */
    Drawable DrMenu1, DrMenu2, DrMenu3, DrMenu4, DrMenu5;
    /**
     * Filled icons for the selected item; DrMenu n_full belongs to ibMenu n.
     */
    Drawable DrMenu1_full, DrMenu2_full, DrMenu3_full, DrMenu4_full, DrMenu5_full;

    /**
     * Code for the theme the drawables were last loaded under: 0 until setupFooterIcons first sees
     * LIGHT (1) or DARK (2).
     */
    int themeId = 0;
    // Required empty public constructor
    public FooterMenu() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_footer_menu, container, false);

        initGuiElements(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMenuListener) {
            mListener = (OnMenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMenuListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View w) {
        // Passes the raw view id, so the activity tells the five buttons apart by their R.id
        // values.
        mListener.menuItemSelected(w.getId());
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMenuListener {
        void menuItemSelected(int id);
    }


    public void setupFooterIcons(int selectedId) {
        // Initialize Icons
        int tmpId = themeId;
        KyoTheme theme = Helper.getThemeSelected(getActivity());
        if (theme == KyoTheme.DARK) {
            themeId = 2;
        }
        if (theme == KyoTheme.LIGHT) {
            themeId = 1;
        }

        // For any theme other than DARK or LIGHT, themeId keeps its old value, so no reload
        // happens.
        if (tmpId != themeId) {
            // Icons not initialized with theme drawables
            DrMenu1 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_settings);
            DrMenu2 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_cat);
            DrMenu3 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_home);
            DrMenu4 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_info);
            DrMenu5 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_messages);
            DrMenu1_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_settings_full);
            DrMenu2_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_cat_full);
            DrMenu3_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_home_full);
            DrMenu4_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_info_full);
            DrMenu5_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_messages_full);
        }
        // Highlight current menu item
        ibMenu1.setImageDrawable(DrMenu1);
        ibMenu2.setImageDrawable(DrMenu2);
        ibMenu3.setImageDrawable(DrMenu3);
        ibMenu4.setImageDrawable(DrMenu4);
        ibMenu5.setImageDrawable(DrMenu5);

        // Any value outside 1..5 leaves every button on its outline icon; selectedId 3, for
        // example, fills only ibMenu3.
        switch (selectedId) {
            case 1:
                ibMenu1.setImageDrawable(DrMenu1_full);
                break;
            case 2:
                ibMenu2.setImageDrawable(DrMenu2_full);
                break;
            case 3:
                ibMenu3.setImageDrawable(DrMenu3_full);
                break;
            case 4:
                ibMenu4.setImageDrawable(DrMenu4_full);
                break;
            case 5:
                ibMenu5.setImageDrawable(DrMenu5_full);
                break;
        }
    }

    public void refreshView() {
        // invalidate only schedules a redraw. Any exception thrown here, including one from an
        // unset fragmentFooterMenu, is swallowed.
        try {
            fragmentFooterMenu.invalidate();
        } catch (Exception e) {
            // Ignored
        }

    }

    private void initGuiElements(View root) {
        fragmentFooterMenu = root.findViewById(R.id.fragmentFooterMenu);
        ibMenu1 = root.findViewById(R.id.ibMenu1);
        ibMenu2 = root.findViewById(R.id.ibMenu2);
        ibMenu3 = root.findViewById(R.id.ibMenu3);
        ibMenu4 = root.findViewById(R.id.ibMenu4);
        ibMenu5 = root.findViewById(R.id.ibMenu5);
        ibMenu1.setOnClickListener(this);
        ibMenu2.setOnClickListener(this);
        ibMenu3.setOnClickListener(this);
        ibMenu4.setOnClickListener(this);
        ibMenu5.setOnClickListener(this);

        // Drawables are resolved from the current activity's theme attributes, so they match the
        // theme active when the view is inflated.
        DrMenu1 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_settings);
        DrMenu2 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_cat);
        DrMenu3 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_home);
        DrMenu4 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_info);
        DrMenu5 = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_messages);
        DrMenu1_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_settings_full);
        DrMenu2_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_cat_full);
        DrMenu3_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_home_full);
        DrMenu4_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_info_full);
        DrMenu5_full = Helper.getThemedIconDrawable(getActivity(), R.attr.menu_messages_full);

        // Highlight current menu item
        ibMenu3.setImageDrawable(DrMenu3_full);

    }
}
