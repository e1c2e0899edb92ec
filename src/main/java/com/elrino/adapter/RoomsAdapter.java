package com.elrino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elrino.R;
import com.elrino.cache.Cache;
import com.elrino.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms of the schedule, each with a check mark; the marks are the room filter, one flag per
 * room in the order of Cache.getRoomsList().
 */
public class RoomsAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Room> rooms;
	private final boolean[] selectionState;

	/**
	 * A null selection, or a room past its end, counts as checked.
	 */
	public RoomsAdapter(Context context, boolean[] selection) {
		inflater = LayoutInflater.from(context);
		// The rooms are read once. Rooms added to the cache later are not in this adapter.
		List<Room> roomsList = Cache.getInstance().getRoomsList();
		rooms = roomsList != null ? roomsList : new ArrayList<Room>();
		// The flags are sized to the rooms, so their length always equals getCount and a longer
		// selection is cut off.
		selectionState = new boolean[rooms.size()];
		for (int i = 0; i < selectionState.length; i++) {
			// With 3 rooms, a selection of {false} gives {false, true, true}.
			selectionState[i] = selection == null || i >= selection.length || selection[i];
		}
	}

	public void toggleSelection(int position) {
		selectionState[position] = !selectionState[position];
		notifyDataSetChanged();
	}

	public boolean[] getSelectionState() {
		// This is a copy, so changing it does not change the marks.
		return selectionState.clone();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Room getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return rooms.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_list_filter, parent, false);
		}
		CheckedTextView row = (CheckedTextView) convertView;
		row.setText(rooms.get(position).getTitle());
		row.setChecked(selectionState[position]);
		return row;
	}
}
