/*
 * Checks that the cache database has tables for each locale and that a schedule saved under one
 * block is read back only for that block.
 */
package com.elrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.elrino.cache.Block;
import com.elrino.cache.Cache;
import com.elrino.cache.dao.SchedulesDao;
import com.elrino.model.ScheduleItem;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CacheDatabaseTest extends AppTest {

    @Test
    public void databaseOpensForBothLocalesAndAScheduleComesBackForItsBlock() {
        // Counting rows fails if a table is missing, so these calls check the schema without
        // asserting any number.
        for (String locale : App.LOCALES) {
            DatabaseUtils.queryNumEntries(Cache.getDatabase(), locale + "_schedule");
            DatabaseUtils.queryNumEntries(Cache.getDatabase(), locale + "_sponsor_category");
        }
        ScheduleItem item = new ScheduleItem();
        item.setId(9001);
        item.setTitle("Closing session");
        item.setStartDate("2030-05-21 17:00:00");
        item.setEndDate("2030-05-21 18:00:00");
        item.setHtmlContentShort("");
        item.setHtmlContent("<p>Closing</p>");
        item.setPersonName("");
        item.setPersonPosition("");
        item.setRoomTitle("Hall A");
        item.setNotificationTime(new Date(0));
        // The item is filed under RATE_THE_FORUM, not SCHEDULE, so the lines below can check that
        // blocks stay apart.
        SchedulesDao.saveSchedules(Collections.singletonList(item), Block.RATE_THE_FORUM);

        List<ScheduleItem> business = Cache.getInstance().getSchedulesList(null, Block.RATE_THE_FORUM);
        assertEquals(1, business.size());
        assertEquals("Closing session", business.get(0).getTitle());
        // The short start time is the hour and minute of the stored start, so 2030-05-21 17:00:00
        // gives 17:00.
        assertEquals("17:00", business.get(0).getShortStartTimeStr());
        // Whatever the server put in the main schedule, the id 9001 saved above must not appear in
        // it.
        for (ScheduleItem event : Cache.getInstance().getSchedulesList(null, Block.SCHEDULE)) {
            assertTrue(event.getId() != 9001);
        }
    }
}
