/*
 * Shows a title-less dialog with reminder choices and passes the chosen number of minutes (0 for
 * no reminder) to an optional listener, then closes; cancel closes without calling the listener.
 */
package com.elrino.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elrino.R;

public class ScheduleAddEventDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the minutes chosen by the user; it is never called when the dialog is cancelled.
     */
    public interface OnAddEventDialogListener {
        public void onAddEventDialogFinished(int reminderTime);
    }

	private OnAddEventDialogListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_add_event_tablet, container, false);
		v.findViewById(R.id.schedule_cancel).setOnClickListener(this);
		v.findViewById(R.id.schedule_5_min).setOnClickListener(this);
		v.findViewById(R.id.schedule_10_min).setOnClickListener(this);
		v.findViewById(R.id.schedule_30_min).setOnClickListener(this);
		v.findViewById(R.id.schedule_60_min).setOnClickListener(this);
		v.findViewById(R.id.schedule_dont_remind).setOnClickListener(this);
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature has to be requested before the dialog's content is shown, which is why
		// it is done here on the freshly created dialog.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_cancel:
			dismiss();
			break;
		case R.id.schedule_dont_remind:
			addToUsersSchedule(0);
			break;
		case R.id.schedule_5_min:
			addToUsersSchedule(5);
			break;
		case R.id.schedule_10_min:
			addToUsersSchedule(10);
			break;
		case R.id.schedule_30_min:
			addToUsersSchedule(30);
			break;
		case R.id.schedule_60_min:
			addToUsersSchedule(60);
			break;
		}
	}

	/**
	 * The listener may be unset; the dialog is dismissed either way, after the callback has run.
	 */
	private void addToUsersSchedule(int minutes) {
        if (listener != null) {
            listener.onAddEventDialogFinished(minutes);
        }
        dismiss();
	}
	
	public void setOnAddEventDialogListener(OnAddEventDialogListener listener) {
		this.listener = listener;
	}

}
