package com.elrino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrino.R;
import com.elrino.model.News;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * News titles, newest first under headers that tell their age (today, yesterday, a week ago...).
 * Items without a date, such as the about-Kazakhstan sections, keep their order and get no header.
 */
public class NewsAdapter extends BaseAdapter {

	private static final int VIEW_TYPE_NEWS = 0;
	private static final int VIEW_TYPE_HEADER = 1;
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Context context;
	private final LayoutInflater inflater;
	private final boolean isTablet;
	private News selectedNews;
	/**
	 * Rows as shown: a String is an age header, a News a row.
	 */
	private final List<Object> rows = new ArrayList<Object>();

	public NewsAdapter(List<News> newsList, Context context, boolean isTablet) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.isTablet = isTablet;
		// A null list leaves no rows, and getFirstNews then gives null.
		if (newsList != null) {
			List<News> dated = new ArrayList<News>();
			for (News news : newsList) {
				if (news.getDate() == null) {
					// Undated items go in first, in their given order and before any header.
					rows.add(news);
				} else {
					dated.add(news);
				}
			}
			// This is the reverse of News' natural order; Collections.sort is stable, so equal
			// news keep their input order.
			Collections.sort(dated, Collections.reverseOrder());
			String currentGroup = null;
			for (News news : dated) {
				String group = context.getString(getAgeGroup(news));
				// Groups are compared by their text. A header is added each time the group
				// changes, so with the sort above each group gets one header.
				if (!group.equals(currentGroup)) {
					rows.add(group);
					currentGroup = group;
				}
				rows.add(news);
			}
		}
	}

	/**
	 * Whole days between the news' day and today: 0 (or a later day) is today, 1 yesterday, up to
	 * 7 a week ago, up to 14 two weeks ago, anything older old.
	 */
	private static int getAgeGroup(News news) {
		Calendar today = Calendar.getInstance();
		// This is midnight of today in the default time zone, so the age counts calendar days, not
		// 24-hour spans from now.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs the time of day and 23- or 25-hour days. For news at 18:00 yesterday, 6
		// h / 24 h = 0.25 rounds to 0, which is today. For news at 11:00 yesterday, 13 h gives
		// 0.54, which rounds to 1, yesterday. Later today gives a negative value.
		long days = Math.round((today.getTimeInMillis() - news.getDate().getTime()) / (double) DAY_MILLIS);
		if (days <= 0) {
			return R.string.news_group_today;
		} else if (days == 1) {
			return R.string.news_group_yesterday;
		} else if (days <= 7) {
			return R.string.news_group_one_week_ago;
		} else if (days <= 14) {
			return R.string.news_group_two_week_ago;
		}
		return R.string.news_group_old;
	}

	/**
	 * The first news row, or null when there is none.
	 */
	public News getFirstNews() {
		for (Object row : rows) {
			if (row instanceof News) {
				return (News) row;
			}
		}
		return null;
	}

	public News getSelectedNews() {
		return selectedNews;
	}

	/**
	 * Highlights the news on a tablet; the rows on screen are redrawn at once.
	 */
	public void setSelectedNews(News news, ListView listView) {
		selectedNews = news;
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	/**
	 * Null for a header.
	 */
	@Override
	public News getItem(int position) {
		Object row = rows.get(position);
		return row instanceof News ? (News) row : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the rows change.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof News ? VIEW_TYPE_NEWS : VIEW_TYPE_HEADER;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked or selected.
		return getItemViewType(position) == VIEW_TYPE_NEWS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_HEADER) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_list_header, parent, false);
			}
			((TextView) convertView.findViewById(R.id.news_header_text)).setText((String) rows.get(position));
			return convertView;
		}

		// This is never null, because header rows returned above.
		News news = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.news_list_item_textView)).setText(news.getTitle());
		if (isTablet) {
			SelectedRow.show(convertView, selectedNews != null && selectedNews.getId() == news.getId());
		}
		return convertView;
	}
}
