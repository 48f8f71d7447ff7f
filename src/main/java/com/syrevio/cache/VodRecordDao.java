/*
 * Room queries on vodRecord for inserting, deleting and reading rows by recency or by sourceKey
 * and vodId.
 */
package com.syrevio.cache;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VodRecordDao {
    /**
     * REPLACE means a row with an existing id is deleted and re-inserted rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(VodRecord vodRecord);

    @Delete
    int delete(VodRecord vodRecord);

    /**
     * Newest first, capped at limit. For example, limit 20 returns at most the 20 latest rows.
     */
    @Query("SELECT * from vodRecord order by updateTime desc limit :limit")
    List<VodRecord> getAll(int limit);

    /**
     * Returns null when no row matches the pair.
     */
    @Query("SELECT * FROM vodRecord WHERE sourceKey = :sourceKey AND vodId = :vodId LIMIT 1")
    VodRecord getVodRecord(String sourceKey, String vodId );
}
