/*
 * Room queries on vodCollect. Lookups by id or by sourceKey and vodId return null when nothing
 * matches.
 */
package com.syrevio.cache;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VodCollectDao {
    /**
     * Conflicts are ignored, so inserting a row that carries an existing id returns -1 and changes
     * nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(VodCollect vodCollect);

    @Delete
    int delete(VodCollect vodCollect);

    @Query("DELETE FROM vodCollect WHERE id = :id")
    void delete(int id);

    /**
     * Returns every row, most recent updateTime first.
     */
    @Query("SELECT * from vodCollect order by updateTime desc")
    List<VodCollect> getAll();

    /**
     * LIMIT 1 because nothing in the table prevents several rows with the same sourceKey and
     * vodId.
     */
    @Query("SELECT * FROM vodCollect WHERE sourceKey = :sourceKey AND vodId = :vodId LIMIT 1")
    VodCollect getVodCollect(String sourceKey, String vodId);

    @Query("SELECT * FROM vodCollect WHERE id = :id ")
    VodCollect getVodCollect(int id);
}
