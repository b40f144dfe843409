/*
 * Shows a list of past messages, or only favourites, that the host activity supplies, and sends
 * taps back to that activity. The host must implement OnMessageHistoryListener: onAttach stores
 * it, and onCreateView asks it to load data once the views exist. The activity then fills the list
 * with showMessageHistory, which creates the adapter, and refreshes it with updateMessageList,
 * which reuses that adapter. So showMessageHistory has to run before updateMessageList.
 * messageList and isFavorites are the shared state that onItemClick reads when a row is opened.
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

import de.jalviria.android.Adapters.HistoryListAdapter;
import de.jalviria.android.R;
import de.jalviria.android.Utils.HistoryListListener;
import de.jalviria.android.models.Category;
import de.jalviria.android.models.Message;

import java.util.List;

public class MessageHistory extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView lvMessageHistory;
    HistoryListAdapter messageListAdapter;
    /**
     * Backing list for onItemClick lookups; it is null until showMessageHistory runs, and
     * updateMessageList replaces it only with a non-empty list.
     */
    List<Message> messageList;
    List<Category> categoryList;
    TextView noResults;
    TextView tvHeadline;
    /**
     * Set by each updateMessageList call; it chooses the headline text and is passed on when a
     * message is opened, so the activity knows which list the tap came from.
     */
    boolean isFavorites = false;
    /**
     * Interface for navigation communication.
     */
    private OnMessageHistoryListener mListener;

    public MessageHistory() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_history, container, false);

        // The list view, empty-state text and header must exist before the listener call below,
        // because that call is where the activity is asked to supply the data shown here.
        initGuiElements(view);

        // call activity to load messages and show them in this fragment
        mListener.onMessageListResume();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mListener is already set when onCreateView uses
        // it; a host without the interface fails at once here instead of later.
        if (context instanceof OnMessageHistoryListener) {
            mListener = (OnMessageHistoryListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMessageHistoryListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // position 0 is the list header
        int selectedId = i - 1;
        // Positions count the header row added in initGuiElements, so tapping the first message
        // gives i = 1 and index 0, and tapping the header gives -1, which is ignored.
        if (selectedId >= 0 && messageList.size() >= selectedId) {
            Message m = messageList.get(selectedId);
            if (m != null) {
                // call navigation to open the selected message
                mListener.onOpenMessageFromList(m, isFavorites);
            }
        }
    }

    private void initGuiElements(View view) {
        lvMessageHistory = view.findViewById(R.id.lvMessageHistory);
        noResults = view.findViewById(R.id.tvNoResultsFav);

        // List header
        View hvMessageList = getLayoutInflater().inflate(R.layout.list_header, null);
        tvHeadline = hvMessageList.findViewById(R.id.tvHeadlineListview);
        // init default headline from R
        tvHeadline.setText(getActivity().getResources().getString(R.string.historyListHeadline));
        lvMessageHistory.addHeaderView(hvMessageList);
    }

    /**
     * Keeps both lists and builds a new adapter, whose favourite-button callback goes straight on
     * to the activity; updateMessageList depends on the adapter created here.
     */
    public void showMessageHistory(List<Message> messages, List<Category> categories) {

        // store data internally, use later for updates
        messageList = messages;
        categoryList = categories;

        // fill message list
        messageListAdapter = new HistoryListAdapter(getActivity(), messages, categoryList, new HistoryListListener() {
            @Override
            public void onBtnFavorite(int messageId, int favorite, View v) {
                // call navigation to change message filter and order (triggered by this listener)
                mListener.onMessageListFilterChange(messageId, favorite, v);
            }
        });

        lvMessageHistory.setAdapter(messageListAdapter);

        // set click listener
        lvMessageHistory.setOnItemClickListener(this);
    }

    public void updateMessageList(List<Message> mList, boolean isFavFilter) {
        // On a null or empty list only the visibility flips to the empty-state text; messageList
        // and the adapter keep their previous data.
        if (mList == null || mList.size() == 0) {
            noResults.setVisibility(View.VISIBLE);
            lvMessageHistory.setVisibility(View.GONE);
        } else {
            lvMessageHistory.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
            messageList = mList;
            messageListAdapter.updateData(mList);
            messageListAdapter.notifyDataSetChanged();
        }

        // The flag and headline are updated on both branches, so an empty favourites result still
        // shows the favourites headline.
        isFavorites = isFavFilter;

        if (isFavorites) {
            tvHeadline.setText(getActivity().getResources().getString(R.string.favoriteListHeadline));
        } else {
            tvHeadline.setText(getActivity().getResources().getString(R.string.historyListHeadline));
        }
    }

    public interface OnMessageHistoryListener {

        void onOpenMessageFromList(Message m, boolean isFavoritesList);

        void onMessageListResume();

        void onMessageListFilterChange(int messageId, int favorite, View v);
    }

}
