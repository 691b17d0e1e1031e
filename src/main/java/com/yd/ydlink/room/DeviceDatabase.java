package com.yd.ydlink.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Built once for the application context. The view model and the delete dialog query it on the
 * main thread, so main-thread queries are allowed.
 */
@Database(entities = {Device.class}, version = 1, exportSchema = false)
public abstract class DeviceDatabase extends RoomDatabase {
    private static DeviceDatabase instance;

    public abstract DeviceDao deviceDao();

    public static synchronized DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), DeviceDatabase.class, "device.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
