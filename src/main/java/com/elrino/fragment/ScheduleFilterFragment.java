/*
 * Embedded list of rooms whose selection toggles on tap; setSelectionState supplies the starting
 * state before the view is created and getSelectionState reads the live state back from the
 * adapter.
 */
package com.elrino.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elrino.R;
import com.elrino.adapter.RoomsAdapter;

public class ScheduleFilterFragment extends ListFragment {

    private RoomsAdapter adapter;
    private boolean[] selectionState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule_filter, container, false);
        // Built from the stored state, so later setSelectionState calls no longer reach the
        // adapter.
        adapter = new RoomsAdapter(getActivity(), selectionState);
        setListAdapter(adapter);
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        adapter.toggleSelection(position);
    }

    public boolean[] getSelectionState() {
        // Null before the view is created; afterwards the adapter's current state, not the array
        // passed in.
        return adapter == null ? null : adapter.getSelectionState();
    }

    public void setSelectionState(boolean[] selectionState) {
        this.selectionState = selectionState;
    }
}
