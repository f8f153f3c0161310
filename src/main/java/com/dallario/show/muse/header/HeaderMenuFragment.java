/*
 * Shows a list of HeaderMenuItem titles and reports the user's choice to the host activity through
 * OnMenuItemClickListener. The items arrive as a parcelable list in the fragment arguments under
 * INTENT_KEY_ITEMS. onCreate reads that list, and onCreateView hands it to a private adapter.
 * Tapping a row passes that item to the host, while ACTION_DOWN on the root view passes null. The
 * host activity must implement the listener, which onAttach checks.
 */
package com.dallario.show.muse.header;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallario.show.muse.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderMenuFragment extends Fragment implements ListView.OnItemClickListener,
        View.OnTouchListener {

    private static final String DEBUG_TAG = "HeaderMenuFragment";

    /**
     * Arguments key holding a list of HeaderMenuItem. onCreate reads it, so the caller must set
     * arguments with this key before the fragment is created.
     */
    public static final String INTENT_KEY_ITEMS = "intentItems";

    private OnMenuItemClickListener mListener;  // callback handler
    private List<HeaderMenuItem> mItemList;

    private ListView mListView;
    private HeaderMenuListAdapter mListAdapter;

    /*
     * To define the callback interface for handling button click events
     * which should be implemented by the main screen.
     */
    public interface OnMenuItemClickListener {
        public void onHeaderMenuItemClick(HeaderMenuItem item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
        /*
         * This makes sure that the container activity has implemented
         * the callback interface. If not, it throws an exception.
         */
        if (!(activity instanceof OnMenuItemClickListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet OnMenuItemClickListener");
        }
        mListener = (OnMenuItemClickListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        Bundle args = getArguments();
        // This must run before onCreateView, which builds the adapter from this list.
        mItemList = args.getParcelableArrayList(INTENT_KEY_ITEMS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(DEBUG_TAG, "onCreateView");

        View menuView = inflater.inflate(R.layout.fragment_header_menu, container,
                false);
        menuView.setOnTouchListener(this);

        mListView = (ListView) menuView.findViewById(R.id.header_menu_list_view);
        mListView.setOnItemClickListener(this);

        mListAdapter = new HeaderMenuListAdapter(mItemList);
        mListView.setAdapter(mListAdapter);

        return menuView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the item up through the adapter, so the position indexes the adapter's own copy of
        // the list.
        HeaderMenuItem item = (HeaderMenuItem) parent.getAdapter().getItem(position);
        mListener.onHeaderMenuItemClick(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(DEBUG_TAG, "onTouch");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A null item is sent only on ACTION_DOWN, so the listener must accept null as well as
            // a real item.
            mListener.onHeaderMenuItemClick(null);
        }

        // Returning false leaves the event unconsumed.
        return false;
    }

    /*
     * Private class
     */
    private class HeaderMenuListAdapter extends BaseAdapter {

        private List<HeaderMenuItem> mList;

        public HeaderMenuListAdapter(List<HeaderMenuItem> list) {
            // Copies the list, so the adapter keeps its own order and size even if the caller's
            // list changes later.
            mList = new ArrayList<>(list);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public HeaderMenuItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick relies on the position, not on the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as it is and only a new one is styled, but both get their
            // text set below.
            if (view == null) {
                TextView textView = new TextView(parent.getContext());
                textView.setBackgroundColor(getResources().getColor(R.color.header_menu_bg));
                textView.setHeight(getResources().getDimensionPixelSize(R.dimen.header_menu_item_height));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                textView.setTextColor(getResources().getColor(R.color.white));
                view = textView;
            }

            /* Get item for current position. */
            HeaderMenuItem item = getItem(position);

            /* Fill in view content. */
            ((TextView)view).setText(item.getTitle());

            return view;
        }
    }
}
