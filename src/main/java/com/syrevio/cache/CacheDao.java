/*
 * Room queries for the cache table. Update and delete match rows by key, and getCache returns null
 * when no row matches.
 */
package com.syrevio.cache;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface CacheDao {
    /**
     * An insert with an existing key is skipped and returns -1, so replacing data needs update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long save( Cache cache );

    @Update
    int update( Cache cache );

    @Query("SELECT * FROM cache WHERE `key` = :key")
    Cache getCache( String key);

    @Delete
    int delete( Cache cache );
}
