/*
 * Room queries for the Device table. getAll and getByMac read rows, insert replaces any row with
 * the same MAC, and update and delete match the given object's MAC key.
 */
package com.yd.ydlink.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DeviceDao {

    @Query("SELECT * FROM Device")
    List<Device> getAll();

    @Query("SELECT * FROM Device WHERE mac = :mac")
    Device getByMac(String mac);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Device device);

    @Update
    void update(Device device);

    @Delete
    void delete(Device device);
}
