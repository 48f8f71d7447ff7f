/*
 * Room entity for the vodRecord table: a source key, an item id, a JSON string in dataJson, and
 * updateTime for recency. Room auto-generates id.
 */
package com.syrevio.cache;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "vodRecord")
public class VodRecord implements Serializable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo
    private int id;
    @ColumnInfo
    public String vodId;
    @ColumnInfo
    public String dataJson;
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
