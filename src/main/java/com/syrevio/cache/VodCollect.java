/*
 * Room entity for the vodCollect table: one row per saved item. updateTime drives the DAO's
 * newest-first ordering.
 */
package com.syrevio.cache;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "vodCollect")
public class VodCollect implements Serializable {
    /**
     * The field is private, so Room reads and writes it through getId and setId. An id of 0 lets
     * Room assign a new one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    private int id;
    @ColumnInfo
    public String name;
    @ColumnInfo
    public String vodId;
    @ColumnInfo
    public String pic;
    @ColumnInfo
    public String sourceKey;
    @ColumnInfo
    public long updateTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
