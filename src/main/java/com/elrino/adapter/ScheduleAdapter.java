package com.elrino.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.cache.dao.UserScheduleDao;
import com.elrino.model.Room;
import com.elrino.model.ScheduleItem;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Schedule events in start-time order under pinned day headers. The "my" adapter
 * (onlyUsersSchedule) shows only the events the user added; a room filter hides the events of
 * unchecked rooms.
 */
public class ScheduleAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private static final int VIEW_TYPE_EVENT = 0;
	private static final int VIEW_TYPE_DAY_HEADER = 1;
	/**
	 * Month and weekday names follow the default locale, e.g. "5 March, Tuesday".
	 */
	private static final String DAY_HEADER_FORMAT = "d MMMM, EEEE";

	public interface OnScheduleAddClickListener {
		void onScheduleAddClick(ScheduleItem item);
	}

	private final LayoutInflater inflater;
	private final boolean onlyUsersSchedule;
	private List<ScheduleItem> schedule;
	private List<Room> rooms;
	/**
	 * One flag per room, in the order of rooms; null shows every room.
	 */
	private boolean[] filter;
	private boolean isTablet;
	private ScheduleItem selectedEvent;
	private OnScheduleAddClickListener listener;
	/**
	 * Ids of the user's own events, read with the rows, so a row's button needs no query.
	 */
	private Set<Long> usersSchedule;
	/**
	 * Rows as shown: a String is a day header, a ScheduleItem an event.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public ScheduleAdapter(Context context, List<ScheduleItem> schedule, List<Room> rooms, boolean onlyUsersSchedule) {
		this.inflater = LayoutInflater.from(context);
		this.schedule = schedule;
		this.rooms = rooms;
		this.onlyUsersSchedule = onlyUsersSchedule;
		// The fields above must be set first, because buildRows reads them. The filter is still
		// null here, so every room shows.
		buildRows();
	}

	/**
	 * A null argument keeps what the adapter holds, so (null, null) only re-reads the user's
	 * schedule.
	 */
	public void updateData(List<ScheduleItem> schedulesList, List<Room> roomsList) {
		if (schedulesList != null) {
			schedule = schedulesList;
		}
		if (roomsList != null) {
			rooms = roomsList;
		}
		// The rows are rebuilt before notifying, so the list reads the new rows.
		buildRows();
		notifyDataSetChanged();
	}

	public void setFilter(boolean[] filter) {
		this.filter = filter;
		buildRows();
		notifyDataSetChanged();
	}

	public boolean[] getFilter() {
		return filter;
	}

	public void setIsTabled(boolean isTablet) {
		// This takes effect at the next getView and does not redraw rows.
		this.isTablet = isTablet;
	}

	public void setOnScheduleButtonClickListener(OnScheduleAddClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Highlights the event on a tablet; the rows on screen are redrawn at once.
	 */
	public void setSelectedEvent(ScheduleItem event, ListView listView) {
		selectedEvent = event;
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	/**
	 * "09:30 - 10:15", or an empty string when the dates do not parse.
	 */
	public static String getTimeText(ScheduleItem item) {
		String start = item.getShortStartTimeStr();
		String end = item.getShortEndTimeStr();
		// If either part is empty the result is "", which setTextOrHide hides.
		if (start.isEmpty() || end.isEmpty()) {
			return "";
		}
		return start + " - " + end;
	}

	private void buildRows() {
		rows.clear();
		// With no schedule there are no rows, so getView never reads usersSchedule.
		if (schedule == null) {
			return;
		}
		// This is re-read on every build, which is how updateData(null, null) picks up added or
		// removed events.
		usersSchedule = UserScheduleDao.loadUserSchedule();
		List<ScheduleItem> shown = new ArrayList<ScheduleItem>();
		for (ScheduleItem item : schedule) {
			if ((!onlyUsersSchedule || usersSchedule.contains(item.getId())) && isRoomShown(item)) {
				shown.add(item);
			}
		}
		// Events whose start does not parse go last.
		Collections.sort(shown, new Comparator<ScheduleItem>() {
			@Override
			public int compare(ScheduleItem lhs, ScheduleItem rhs) {
				Date left = lhs.getStartTime();
				Date right = rhs.getStartTime();
				if (left == null || right == null) {
					// Events without a start compare equal to each other and come after every
					// dated event.
					return left == right ? 0 : (left == null ? 1 : -1);
				}
				return left.compareTo(right);
			}
		});
		SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_HEADER_FORMAT);
		String currentDay = null;
		for (ScheduleItem item : shown) {
			Date start = item.getStartTime();
			// Events without a start share one "" header at the end. That header still differs
			// from the initial null, so it is added.
			String day = start == null ? "" : dayFormat.format(start);
			if (!day.equals(currentDay)) {
				rows.add(day);
				currentDay = day;
			}
			rows.add(item);
		}
	}

	/**
	 * An event of a room that the filter does not know stays shown.
	 */
	private boolean isRoomShown(ScheduleItem item) {
		if (filter != null && rooms != null) {
			// The loop stops at the shorter of rooms and filter. A room past the filter's end
			// falls through and shows.
			for (int i = 0; i < rooms.size() && i < filter.length; i++) {
				// The first room with the matching id decides.
				if (rooms.get(i).getId() == item.getRoomId()) {
					return filter[i];
				}
			}
		}
		return true;
	}

	private Room findRoom(ScheduleItem item) {
		if (rooms != null) {
			for (Room room : rooms) {
				if (room.getId() == item.getRoomId()) {
					return room;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	/**
	 * Null for a day header.
	 */
	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof ScheduleItem ? row : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the filter or data changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof ScheduleItem ? VIEW_TYPE_EVENT : VIEW_TYPE_DAY_HEADER;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == VIEW_TYPE_DAY_HEADER;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == VIEW_TYPE_EVENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_DAY_HEADER) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.schedule_list_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.schedule_header_text)).setText((String) rows.get(position));
			return convertView;
		}

		final ScheduleItem item = (ScheduleItem) rows.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.schedule_description)).setText(item.getTitle());
		setTextOrHide((TextView) convertView.findViewById(R.id.schedule_speeker), item.getPersonName());
		setTextOrHide((TextView) convertView.findViewById(R.id.schedule_time), getTimeText(item));
		setTextOrHide((TextView) convertView.findViewById(R.id.schedule_location), item.getRoomTitle());

		// Room colors are stored without alpha, so force them opaque
		Room room = findRoom(item);
		// An event with no matching room gets a white bar.
		convertView.findViewById(R.id.schedule_room_color).setBackgroundColor(
				room != null ? 0xFF000000 | room.getColor() : Color.WHITE);

		ImageView button = (ImageView) convertView.findViewById(R.id.schedule_add_button);
		// The icon follows usersSchedule as read at the last build, and changes only after a
		// rebuild.
		button.setImageResource(usersSchedule.contains(item.getId()) ? R.drawable.schedule_remove_button
				: R.drawable.schedule_add_button);
		// A new listener is set on every bind, so a recycled row does not act on its previous
		// event.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still gets the
				// click.
				if (listener != null) {
					listener.onScheduleAddClick(item);
				}
			}
		});

		if (isTablet) {
			SelectedRow.show(convertView, selectedEvent != null && selectedEvent.getId() == item.getId());
		}
		return convertView;
	}

	private static void setTextOrHide(TextView textView, String text) {
		if (text == null || text.isEmpty()) {
			// GONE lets an empty field take no space. VISIBLE must be set again because a recycled
			// row may have been hidden.
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}
}
