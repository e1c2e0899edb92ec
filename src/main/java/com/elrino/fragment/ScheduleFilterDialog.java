/*
 * Dialog that lists rooms, toggles a room's selection on tap, and hands the selection to a
 * listener when applied. The caller sets the initial selection with setFilter and the listener
 * before showing it; RoomsAdapter holds the live state, which is saved under "selection" across
 * rotation. After recreation the listener is taken from the target fragment, cast to
 * OnFilterDialogListener.
 */
package com.elrino.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrino.R;
import com.elrino.adapter.RoomsAdapter;

public class ScheduleFilterDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Holds the live selection from creation on; selection is only its starting value.
     */
    private RoomsAdapter adapter;
    private boolean[] selection;
    private OnFilterDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated after a rotation, the dialog takes back its selection and its target as listener.
        if (savedInstanceState != null) {
            selection = savedInstanceState.getBooleanArray("selection");
            // The listener set by the caller is lost on recreation, so the target fragment stands
            // in for it.
            listener = (OnFilterDialogListener) getTargetFragment();
        }
        View v = inflater.inflate(R.layout.dialog_schedule_filter_tablet, container, false);
        v.findViewById(R.id.schedule_apply).setOnClickListener(this);
        v.findViewById(R.id.schedule_cancel).setOnClickListener(this);
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        adapter = new RoomsAdapter(getActivity(), selection);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; requestFeature must run before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("selection", adapter.getSelectionState());
    }

    /**
     * Takes effect only if called before onCreateView builds the adapter.
     */
    public void setFilter(boolean[] selection) {
        this.selection = selection;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.toggleSelection(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schedule_apply:
                // Cancel dismisses without notifying, so the caller keeps its previous selection.
                if (listener != null) {
                    listener.onFilterDialogFinished(adapter.getSelectionState());
                }
                dismiss();
                break;
            case R.id.schedule_cancel:
                dismiss();
                break;
        }
    }

    public void setOnFilterDialogListener(OnFilterDialogListener listener) {
        this.listener = listener;
    }

    public interface OnFilterDialogListener {
        public void onFilterDialogFinished(boolean[] selection);
    }
}
