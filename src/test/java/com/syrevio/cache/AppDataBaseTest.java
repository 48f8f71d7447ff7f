/*
 * Robolectric tests of three DAOs from the database returned by AppDataBase.get. Each test drives
 * one DAO through insert, lookup and removal, and checks the returned counts, the ordering and the
 * null results.
 */
package com.syrevio.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDataBaseTest {

    private final AppDataBase db = AppDataBase.get(RuntimeEnvironment.getApplication());

    @Test
    public void cacheKeepsOneRowPerKey() {
        CacheDao dao = db.getCacheDao();
        Cache cache = new Cache();
        cache.key = "k";
        cache.data = new byte[]{1};
        dao.save(cache);
        cache.data = new byte[]{2};
        // Saving an existing key is ignored: the call returns -1 and the stored bytes stay {1}, so
        // replacing them needs update.
        assertEquals(-1, dao.save(cache));
        assertArrayEquals(new byte[]{1}, dao.getCache("k").data);
        assertEquals(1, dao.update(cache));
        assertArrayEquals(new byte[]{2}, dao.getCache("k").data);
        // Both update and delete report one affected row.
        assertEquals(1, dao.delete(cache));
        assertNull(dao.getCache("k"));
    }

    /**
     * Every record shares source key "s", so vodId alone tells the records apart.
     */
    private static VodRecord record(String vodId, long updateTime) {
        VodRecord record = new VodRecord();
        record.sourceKey = "s";
        record.vodId = vodId;
        record.updateTime = updateTime;
        return record;
    }

    @Test
    public void vodRecordsReplaceByIdAndListNewestFirst() {
        VodRecordDao dao = db.getVodRecordDao();
        dao.insert(record("a", 1));
        dao.insert(record("b", 3));
        VodRecord c = record("c", 2);
        dao.insert(c);
        VodRecord known = dao.getVodRecord("s", "a");
        known.updateTime = 4;
        // A record read back and inserted again replaces its row instead of adding one. With times
        // a=4, b=3 and c=2, a limit of 2 keeps a then b, and -1 lists all three.
        dao.insert(known);
        List<VodRecord> two = dao.getAll(2);
        assertEquals(2, two.size());
        assertEquals("a", two.get(0).vodId);
        assertEquals("b", two.get(1).vodId);
        assertEquals(3, dao.getAll(-1).size());
        assertNull(dao.getVodRecord("s", "x"));
    }

    @Test
    public void vodCollectsListNewestFirstAndDelete() {
        VodCollectDao dao = db.getVodCollectDao();
        for (String vodId : new String[]{"a", "b", "c"}) {
            VodCollect collect = new VodCollect();
            collect.sourceKey = "s";
            collect.vodId = vodId;
            // updateTime is the letter's char code, 97 to 99, so "c" is the newest and comes
            // first.
            collect.updateTime = vodId.charAt(0);
            dao.insert(collect);
        }
        assertEquals("c", dao.getAll().get(0).vodId);
        VodCollect b = dao.getVodCollect("s", "b");
        // Looking up by the generated id and by source key plus vod id both reach the same row.
        assertEquals("b", dao.getVodCollect(b.getId()).vodId);
        assertEquals(1, dao.delete(b));
        // Deleting by id, after b was deleted by entity, leaves only c.
        dao.delete(dao.getVodCollect("s", "a").getId());
        assertEquals(1, dao.getAll().size());
        assertNull(dao.getVodCollect("s", "a"));
    }
}
