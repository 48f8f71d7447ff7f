/*
 * Room entity for the cache table: one binary blob per unique, non-null string key.
 */
package com.syrevio.cache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "cache")
public class Cache implements Serializable {
    @PrimaryKey
    @NonNull
    public String key;
    @ColumnInfo
    public byte[] data;//缓存的二进制数据
}
