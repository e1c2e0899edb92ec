/*
 * Caches a list of Member entries in the table derived from the members base name and reads them
 * back sorted by id. saveMembers clears the table and inserts title, both HTML fields and an
 * optional ext_url per member, but no id. The id that loadMembers reads is therefore whatever the
 * table itself holds for each row.
 */
package com.elrino.cache.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.elrino.cache.Cache;
import com.elrino.cache.db.DBOpenHelper;
import com.elrino.model.Member;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MembersDao {
	private static final String TAG = MembersDao.class.getSimpleName();
	
	public static void saveMembers(List<Member> membersList) {
		Cache.getDatabase().delete(DBOpenHelper.getLocalizedTableName("members"), null, null);
		Iterator<Member> membersIterator = membersList.iterator();
		while (membersIterator.hasNext()) {
			Member member = membersIterator.next();
			ContentValues cv = new ContentValues();
			cv.put("title", member.getTitle());
			cv.put("html_content_short", member.getHtmlContentShort());
			cv.put("html_content", member.getHtmlContent());
			if (member.getExtUrl() != null) {
				cv.put("ext_url", member.getExtUrl());
			}
			// insert returns -1 instead of throwing when a row fails, so that member is dropped
			// and the rest are still written.
			Cache.getDatabase().insert(DBOpenHelper.getLocalizedTableName("members"), null, cv);
		}
	}
	
	public static List<Member> loadMembers() {
		List<Member> result = null;
		Cursor c = Cache.getDatabase().query(DBOpenHelper.getLocalizedTableName("members"), null, null, null, null, null, "id");
		if (c != null) {
			// Created before the checks, so an empty table or an unresolved column returns an
			// empty list; null means no cursor.
			result = new ArrayList<Member>();
			if (c.getCount() > 0) {
				int columnId;
				int columnTitle;
				int columnHtmlContentShort;
				int columnHtmlContent;
				int columnExtUrl;
				try {
					columnId = c.getColumnIndexOrThrow("id");
					columnTitle = c.getColumnIndexOrThrow("title");
					columnHtmlContentShort = c.getColumnIndexOrThrow("html_content_short");
					columnHtmlContent = c.getColumnIndexOrThrow("html_content");
					columnExtUrl = c.getColumnIndexOrThrow("ext_url");
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "Failed to resolve column names");
					return result;
				}
				while (c.moveToNext()) {
					Member member = new Member();
					member.setId(c.getLong(columnId));
					member.setTitle(c.getString(columnTitle));
					member.setHtmlContentShort(c.getString(columnHtmlContentShort));
					member.setHtmlContent(c.getString(columnHtmlContent));
					// A NULL ext_url, stored when the member had none, leaves the field unset
					// rather than assigning it from the cursor.
					if (!c.isNull(columnExtUrl)) {
						member.setExtUrl(c.getString(columnExtUrl));
					}
					result.add(member);
				}
			}
			c.close();
		}
		return result;
	}
	
}
